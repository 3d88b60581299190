/*
 * Joins a filter screen (FilterView) with a ChatListView model built as ChatListPresenter.
 * copyText hands its text to the model's deleteChats, and openSettings calls clearAll.
 * refreshList, reset and getAdapter work on the view, doing nothing or returning null when no view
 * is attached.
 */
package app.mvp.presenter;

import app.view.ChatListView;
import app.presenter.ChatListPresenter;
import app.server.view.FilterView;

import com.example.adapter.Refreshable;
import com.example.mvp.base.BasePresenter;

public class MessageListPresenter extends BasePresenter<FilterView, ChatListView> {
    public void copyText(String text) {
        model.deleteChats(text);
    }

    public Refreshable getAdapter() {
        FilterView view = getView();

        return view != null ? view.getFilterAdapter() : null;
    }

    @Override
    protected ChatListView createModel() {
        return new ChatListPresenter(this);
    }

    public void refreshList() {
        FilterView view = getView();

        if (view != null) {
            view.notifyDataSetChanged();
        }
    }

    public void reset() {
        FilterView view = getView();

        if (view != null) {
            view.refreshFilter();
        }
    }

    public void openSettings() {
        model.clearAll();
    }
}
