/*
 * Runs room creation and roster reloading for a selection screen, passing results to the wrapped
 * presenter. createGroup asks the service to create a room with the given users and reports
 * through setSelectable. updateGroup asks for a multi-user chat and reports success, meaning a
 * non-null chat, through setMultiSelect. showGroupCreated reloads the adapter's rosters and then
 * calls refreshSelection. Service work runs in tasks posted with SyimApp.executeAsync, and a
 * missing service gives false at once.
 */
package app.presenter;

import com.example.adapter.RosterSelectionAdapter;
import com.example.app.SyimApp;
import com.example.mvp.base.LifecycleAwarePresenter;
import com.example.service.smack.ChatServiceApi;

import app.mvp.presenter.RosterSelectionPresenter;
import app.view.GroupCreateView;

import java.util.HashMap;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class MucRoomPresenter extends LifecycleAwarePresenter<RosterSelectionPresenter> implements GroupCreateView {
    public MucRoomPresenter(RosterSelectionPresenter presenter) {
        super(presenter);
    }

    @Override
    public void createGroup(final String roomName, final String naturalLanguageName, final String descript, final String[] users) {
        final ChatServiceApi chatService = presenter.getService();
        if (chatService == null) {
            // 更新数据失败
            showCreateResult(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccessful = chatService.createRoom(roomName, naturalLanguageName, descript, users);
                    showCreateResult(isSuccessful);
                }
            });
        }

    }

    @Override
    public void showGroupCreated() {
        final RosterSelectionAdapter adapter = presenter.getSelectionAdapter();
        // When the presenter has no adapter, nothing is loaded and refreshSelection is not called.
        if (adapter != null) {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    adapter.loadRosters();
                    // The refresh comes only after loadRosters returns, so the selection is
                    // redrawn from the reloaded rosters.
                    hideLoading();
                }
            });
        }
    }

    public void hideLoading() {
        presenter.refreshSelection();
    }

    public void showCreateResult(boolean b) {
        presenter.setSelectable(b);
    }

    @Override
    public void updateGroup(final String owner, final String name, final String room, final HashMap<String, String> rooms, final String[] users) {
        final ChatServiceApi chatService = presenter.getService();
        if (chatService == null) {
            // 更新数据失败
            showJoinResult(false);
        } else {
            SyimApp.executeAsync(new Runnable() {
                @Override
                public void run() {
                    MultiUserChat multiUserChat = chatService.createMultiUserChat(owner, name, room, rooms, users);
                    // Only the null check matters here; the returned chat object itself is not
                    // kept.
                    showJoinResult(!(multiUserChat == null));
                }
            });
        }
    }

    public void showJoinResult(boolean b) {
        presenter.setMultiSelect(b);
    }


}
