/*
 * Contract for a share screen: it shows suggestions, a message by id, a filename hint and an audit
 * count, and exposes a ChatServiceApi.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

import java.util.List;

public interface ShareView extends MvpView {

    void showSuggestions(List<String> suggestionList);

    void showMessage(String messageId);

    void showHint(String filename);

    void showAuditCount(int progress);

    ChatServiceApi getChatService2();
}
