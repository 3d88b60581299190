/*
 * Checks the complaint path from a room's info screen. Before each test, a fresh owner account
 * creates a uniquely named multi-user chat on its server and stores a matching Room locally. Each
 * test clicks the complaint row in RoomInfoActivity and builds ComplaintActivity from the intent
 * that was started. It then types unique text and submits. keptReport reads the mall's shop.json
 * to see whether a report with that exact text was stored.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.bean.Room;
import com.example.bean.User;
import com.example.bean.Utils.RoomUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ComplaintActivity for a room, as RoomInfoActivity's complaint row opens it: the complaint of a phone logged in to the
 * mall reaches the mall stand-in; without a mall login the mall refuses it and the form stays with the mall's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintActivityTest {
    /**
     * Set afresh by aRoom before every test, so neither test sees the other's room.
     */
    private User owner;
    private SxtService service;
    private Room room;

    @Before
    public void aRoom() throws Exception {
        owner = TestAccounts.newUser("roomer");
        service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), owner);
        // The nanoTime suffix keeps the chat name unique across runs, so creation does not clash
        // with an existing room.
        String name = "complained" + System.nanoTime();
        // A null result from creation fails setup before any screen is opened.
        assertNotNull(service.createMultiUserChat(owner.getServerInfo().getServerId(), name, owner.getUserName(), null, null));
        room = new Room();
        // The room's jid is the created chat's name at the conference.localhost domain, tying the
        // local record to the server room.
        room.setJid(name + "@conference.localhost");
        room.setOwnerJid(owner.getJid());
        room.setP5222(5222);
        room.setAdmin(true);
        // Stores the room locally, with the owner's jid, port 5222 and the admin flag, before any
        // screen is opened.
        RoomUtil.saveRoomToDB(room);
    }

    /** The complaint of that content as the mall stand-in keeps it (shop.json's reports), or null. */
    static JSONObject keptReport(String content) throws Exception {
        // Reads the whole file as UTF-8 JSON and scans its "reports" array. It returns the first
        // report whose content equals the argument exactly. It returns null when the file is
        // absent, the array is missing, or nothing matches.
        File shop = new File(Mall.state(), "shop.json");
        if (!shop.exists()) {
            return null;
        }
        JSONArray reports = JSON.parseObject(new String(Files.readAllBytes(shop.toPath()), StandardCharsets.UTF_8)).getJSONArray("reports");
        // The null check sits in the loop condition, so a missing "reports" key skips the loop and
        // falls through to null.
        for (int i = 0; reports != null && i < reports.size(); i++) {
            if (content.equals(reports.getJSONObject(i).getString("content"))) {
                return reports.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aRoomsComplaintReachesTheServer() throws Exception {
        // A new phone number logged in to the mall through the service, which the kept report must
        // carry.
        String phone = Mall.newPhone();
        Mall.logIn(service, phone);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RoomInfoActivity.class).putExtra("roomInfo", room);
        RoomInfoActivity info = Robolectric.buildActivity(RoomInfoActivity.class, open).setup().get();
        TestAccounts.click(info.findViewById(R.id.rlComplaint));
        Intent intent = shadowOf(info).getNextStartedActivity();
        // Confirms the route before building ComplaintActivity from that same intent, so it
        // receives the extras RoomInfoActivity put in.
        assertEquals(ComplaintActivity.class.getName(), intent.getComponent().getClassName());
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, intent).setup().get();

        // The nanoTime suffix makes the text unique, so keptReport finds only this run's report.
        String text = "这个群一直在发违规广告内容 " + System.nanoTime();
        ((EditText) complaint.findViewById(R.id.etContent)).setText(text);
        TestAccounts.click(complaint.findViewById(R.id.btnSubmit));
        TestAccounts.confirm(complaint.getString(R.string.complaint_succeed));
        // Waits until the activity is finishing, which happens after the success dialog is
        // confirmed.
        assertNotNull(TestAccounts.await(() -> complaint.isFinishing() ? Boolean.TRUE : null));
        JSONObject kept = keptReport(text);
        assertNotNull("the mall keeps the complaint", kept);
        // The kept report holds the room's jid under userId, the owner's jid under targetId, and
        // the logged-in phone number.
        assertEquals(room.getJid(), kept.getString("userId"));
        assertEquals(owner.getJid(), kept.getString("targetId"));
        assertEquals(phone, kept.getString("phone"));
    }

    /** Without a mall login the mall refuses the complaint: the failure shows with the mall's reason, the form stays. */
    @Test
    public void aComplaintWithoutAMallLoginKeepsTheForm() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RoomInfoActivity.class).putExtra("roomInfo", room);
        RoomInfoActivity info = Robolectric.buildActivity(RoomInfoActivity.class, open).setup().get();
        TestAccounts.click(info.findViewById(R.id.rlComplaint));
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        String text = "没有登录商城的投诉不会被受理 " + System.nanoTime();
        ((EditText) complaint.findViewById(R.id.etContent)).setText(text);
        TestAccounts.click(complaint.findViewById(R.id.btnSubmit));
        // The expected dialog text is the complaint_failed string directly followed by the mall's
        // reason, with no separator.
        assertNotNull(TestAccounts.awaitDialog(complaint.getString(R.string.complaint_failed) + "请先登录商城"));
        assertFalse(complaint.isFinishing());
        // The typed text is still in the field, so the user can submit again without retyping.
        assertEquals(text, ((EditText) complaint.findViewById(R.id.etContent)).getText().toString());
        assertNull("nothing was kept", keptReport(text));
    }
}
