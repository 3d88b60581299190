package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.bean.Room;
import com.example.bean.User;
import com.example.bean.Utils.RoomUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ComplaintActivity for a room, as RoomInfoActivity's complaint row opens it: the complaint reaches the mall
 * stand-in; one the server refuses leaves the form open with the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintActivityTest {
    private User owner;
    private Room room;

    @Before
    public void aRoom() throws Exception {
        owner = TestAccounts.newUser("roomer");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), owner);
        String name = "complained" + System.nanoTime();
        assertNotNull(service.createMultiUserChat(owner.getServerInfo().getServerId(), name, owner.getUserName(), null, null));
        room = new Room();
        room.setJid(name + "@conference.localhost");
        room.setOwnerJid(owner.getJid());
        room.setP5222(5222);
        room.setAdmin(true);
        RoomUtil.saveRoomToDB(room);
    }

    private static String keptReport(String text) throws Exception {
        String stubs = System.getenv("SXT_STUBS_DIR") != null ? System.getenv("SXT_STUBS_DIR") : "/tmp/sxt-stubs";
        Path reports = Paths.get(stubs, "http", "reports.jsonl");
        String kept = null;
        if (Files.exists(reports)) {
            for (String line : Files.readAllLines(reports, StandardCharsets.UTF_8)) {
                kept = line.contains(text) ? line : kept;
            }
        }
        return kept;
    }

    @Test
    public void aRoomsComplaintReachesTheServer() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RoomInfoActivity.class).putExtra("roomInfo", room);
        RoomInfoActivity info = Robolectric.buildActivity(RoomInfoActivity.class, open).setup().get();
        TestAccounts.click(info.findViewById(R.id.rlComplaint));
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(ComplaintActivity.class.getName(), intent.getComponent().getClassName());
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, intent).setup().get();

        String text = "这个群一直在发违规广告内容 " + System.nanoTime();
        ((EditText) complaint.findViewById(R.id.etContent)).setText(text);
        TestAccounts.click(complaint.findViewById(R.id.btnSubmit));
        TestAccounts.confirm(complaint.getString(R.string.complaint_succeed));
        assertNotNull(TestAccounts.await(() -> complaint.isFinishing() ? Boolean.TRUE : null));
        String kept = keptReport(text);
        assertNotNull("the stand-in keeps the complaint", kept);
        assertTrue(kept, kept.contains("\"userId\":\"" + room.getJid() + "\"") && kept.contains("\"targetId\":\"" + owner.getJid() + "\""));
    }

    /** Without the complainant (a caller that sends no "cfrom") the mall refuses it: the failure and its reason show. */
    @Test
    public void aComplaintTheServerRefusesKeepsTheForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplaintActivity.class).putExtra("cto", room.getJid());
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, intent).setup().get();
        String text = "没有投诉人的投诉不会被受理 " + System.nanoTime();
        ((EditText) complaint.findViewById(R.id.etContent)).setText(text);
        TestAccounts.click(complaint.findViewById(R.id.btnSubmit));
        assertNotNull(TestAccounts.awaitDialog(complaint.getString(R.string.complaint_failed) + "no targetId"));
        assertFalse(complaint.isFinishing());
        assertEquals(text, ((EditText) complaint.findViewById(R.id.etContent)).getText().toString());
        assertEquals("nothing was kept", null, keptReport(text));
    }
}
