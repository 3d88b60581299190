package app.chat.view;

import com.example.adapter.RoomRosterAdapter;
import com.example.mvp.base.MvpView;
import com.example.service.smack.ChatServiceApi;

/**
 * RoomInfoActivity as its presenter sees it: the member grid's adapter and the outcome of each room
 * action (true when it succeeded); the outcomes may arrive off the main thread.
 */
public interface RoomRosterView extends MvpView {
    /** The grid's members changed. */
    void refreshMembers();

    void onMembersLoaded(boolean loaded);

    void onKickResult(boolean kicked);

    void onExitResult(boolean left);

    /** 2: the member is this account, 1: a friend, 0: neither. */
    void onFriendStatus(int status);

    void onMuteResult(boolean changed);

    void onDissolveResult(boolean dissolved);

    @Override
    ChatServiceApi getService();

    RoomRosterAdapter getRosterAdapter();

    void onHistoryCleared(boolean cleared);
}
