/*
 * Shows an empty state and redeclares MvpView's getService to return ChatServiceApi.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

public interface ReloadView extends MvpView {
    @Override
    ChatServiceApi getService();

    void showEmptyView();
}
