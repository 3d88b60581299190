package app.mvp.presenter;

import app.presenter.UserVerifyPresenter;
import app.view.PermissionView;

import com.example.mvp.base.BasePresenter;

/**
 * Remark check presenter; the check itself is the model's.
 */
public class UserCheckPresenter extends BasePresenter<Object, PermissionView> {

    @Override
    protected PermissionView createModel() {
        // All checking happens in UserVerifyPresenter; this class adds no methods.
        return new UserVerifyPresenter(this);
    }
}
