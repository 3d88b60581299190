/*
 * A presenter whose model type is MessageView and which has no model, because createModel returns
 * null.
 */
package app.mvp.presenter;

import app.view.MessageView;

import com.example.mvp.base.BasePresenter;

public class ContactListPresenter extends BasePresenter<Object, MessageView> {

    @Override
    protected MessageView createModel() {
        return null;
    }
}
