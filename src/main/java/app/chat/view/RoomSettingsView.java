/*
 * Contract for room settings: the edit permission, password and member flags, and the mute
 * control, with getService redeclared to return ChatServiceApi.
 */
package app.chat.view;

import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

public interface RoomSettingsView extends MvpView {
    void setCanEdit(boolean canEdit);

    @Override
    ChatServiceApi getService();

    void setHasPassword(boolean hasPassword);

    void setAllowMembers(boolean allowMembers);

    void setMuteEnabled(boolean isOwner);
}
