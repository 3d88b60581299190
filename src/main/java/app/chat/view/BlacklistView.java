/*
 * Contract for a blacklist screen: an on/off state, the entries as strings, and its
 * ChatServiceApi.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

import java.util.List;

public interface BlacklistView extends MvpView {
    void setBlacklistEnabled(boolean status);

    ChatServiceApi getChatService();

    void showBlacklist(List<String> blacklist);
}
