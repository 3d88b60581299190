package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.example.bean.Room;
import com.example.bean.User;
import com.example.bean.Utils.RoomUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RoomInfoActivity: the owner dissolves the room; it is gone from the server and from this device. */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoActivityTest {

    private static boolean roomExists(User asUser, String roomJid) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        connection.login(asUser.getUserName(), asUser.getPassword(), "check");
        try {
            MultiUserChat.getRoomInfo(connection, roomJid);
            return true;
        } catch (XMPPException e) {
            return false;
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void ownerDissolvesTheRoom() throws Exception {
        User owner = TestAccounts.newUser("owner");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), owner);
        String name = "room" + System.nanoTime();
        assertNotNull(service.createMultiUserChat(owner.getServerInfo().getServerId(), name, owner.getUserName(), null, null));
        Room room = new Room();
        room.setJid(name + "@conference.localhost");
        room.setOwnerJid(owner.getJid());
        room.setP5222(5222);
        room.setAdmin(true);
        RoomUtil.saveRoomToDB(room);
        assertEquals(true, roomExists(owner, room.getJid()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomInfoActivity.class).putExtra("roomInfo", room);
        RoomInfoActivity screen = Robolectric.buildActivity(RoomInfoActivity.class, intent).setup().get();
        // the owner's screen offers "dissolve" once the members are loaded (the owner among them)
        android.widget.Button action = screen.findViewById(R.id.btnDeleteRoster);
        assertNotNull(TestAccounts.await(() -> screen.getString(R.string.dissolve_room).equals(action.getText().toString()) ? action : null));
        action.performClick();
        TestAccounts.confirm(screen.getString(R.string.dissolve_room_hint));

        assertNotNull(TestAccounts.await(() -> RoomUtil.getRoom(room.getJid(), 5222) == null ? Boolean.TRUE : null));
        assertEquals(false, roomExists(owner, room.getJid()));
    }
}
