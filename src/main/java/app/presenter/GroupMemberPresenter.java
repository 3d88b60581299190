/*
 * Loads the members of a room through the chat service, removes the room owner from the list, and
 * hands the rest to the wrapped presenter's showRoster. The service call runs in a task posted
 * with SyimApp.executeAsync. When there is no service, null is shown instead of a list.
 */
package app.presenter;

import com.example.app.SyimApp;
import com.example.bean.Room;
import com.example.bean.Roster;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;

import app.mvp.presenter.RoomJoinPresenter;
import app.view.RoomInfoView;

import java.util.List;

public class GroupMemberPresenter extends LifecycleAwarePresenter<RoomJoinPresenter> implements RoomInfoView {
    public GroupMemberPresenter(RoomJoinPresenter presenter) {
        super(presenter);
    }

    @Override
    public void updateRoomInfo(final Room room) {
        final ChatServiceApi chatService = presenter.getService();
        if (chatService == null) {
            showMembers(null);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    List<Roster> rosters = chatService.getRoomRosters(room);
                    // At most one entry is removed: the first whose jid equals the owner jid.
                    for (Roster roster : rosters) {
                        if (roster.getJid().equals(room.getOwnerJid())) {
                            rosters.remove(roster);
                            // The loop has to stop right after remove. Continuing a for-each over
                            // a list that was just changed can throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                    showMembers(rosters);
                }
            });
        }
    }

    public void showMembers(List<Roster> list) {
        presenter.showRoster(list);
    }


}
