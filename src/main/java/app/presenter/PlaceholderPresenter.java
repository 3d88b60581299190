/*
 * Ties app.mvp.presenter.PlaceholderPresenter to EmptyView; beyond passing it to
 * LifecycleAwarePresenter, it adds nothing.
 */
package app.presenter;

import app.view.EmptyView;
import com.example.mvp.base.LifecycleAwarePresenter;

public class PlaceholderPresenter extends LifecycleAwarePresenter<app.mvp.presenter.PlaceholderPresenter> implements EmptyView {
    public PlaceholderPresenter(app.mvp.presenter.PlaceholderPresenter presenter) {
        super(presenter);
    }
}
