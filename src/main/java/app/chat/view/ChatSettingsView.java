/*
 * Contract for chat settings: mute and invite switches, whether admin tools are visible, and a
 * ChatServiceApi accessor.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

public interface ChatSettingsView extends MvpView {
    /**
     * Unlike setMuted, this also carries whether the user is an admin or owner.
     */
    void setMuteState(boolean isMuted, boolean isAdminOrOwner);

    void showAdminTools(boolean show);

    ChatServiceApi getChatService();

    void setAllowInvite(boolean allowed);

    void setMuted(boolean muted);
}
