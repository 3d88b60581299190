package app.chat.view;

import com.example.adapter.RoomRosterAdapter;
import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

/**
 * Screen contract for room roster details and room configuration flags such as joinable, public,
 * searchable, locked and admin-only.
 */
public interface RoomRosterView extends MvpView {
    void showEmptyRoom();

    void setJoinable(boolean joinable);

    void setPublic(boolean value);

    void setSearchable(boolean value);

    /**
     * Shows the room's current occupant count.
     */
    void setMemberCount(int numOccupants);

    void setLocked(boolean locked);

    void setBannerVisible(boolean flag);

    @Override
    ChatServiceApi getService();

    RoomRosterAdapter getRosterAdapter();

    void setAdminOnly(boolean adminOnly);
}
