/*
 * Shows an invitation to a chat, with the sender's id and a reason.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;

public interface InviteView extends MvpView {

    void showInvite(String chatId, String fromId, String reason);
}
