/*
 * Tests of sending one message to many contacts: contacts are picked in MassSelectionActivity, and
 * a text or a voice clip is sent from MassSendActivity. Before each test, four friends log in on
 * their own services, befriend the account and are awaited as stored rosters, and only then is the
 * account stored. After each test, every service's session on the account's server is closed. A
 * test opens the selection, picks rows with tapRow, moves on with next, and checks delivery by
 * reading the Chats table through receivedChats. The static helpers disconnect, receivedChats,
 * received and tapRow serve other tests as well.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bean.Chat;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.RosterUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.db.syt.SytDbHelper;
import app.util.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The mass message as the contacts tab's "mass message" row starts it: contacts picked in MassSelectionActivity, one
 * text typed in MassSendActivity, sent over XMPP to each picked contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MassMessageTest {
    /**
     * The app's own service, which sends for the account; the friends receive on their own
     * services.
     */
    private SxtService service;
    private User me;
    private final List<User> friends = new ArrayList<>();
    /**
     * Every service the test used, the app's last, so disconnect can close each; the letter-bar
     * test extends it.
     */
    private SxtService[] services;

    @Before
    public void accountWithFourFriends() throws Exception {
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
        // each friend's own service, logged in before the account is stored (they share this process's database)
        List<SxtService> friendServices = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Names f0x to f3x give each account a distinct prefix that tapRow matches and the
            // recipients line is checked for.
            User friend = TestAccounts.newUser("f" + i + "x");
            friendServices.add(TestAccounts.loggedIn(friend));
            friends.add(friend);
        }
        me = TestAccounts.newUser("mass");
        TestAccounts.loggedIn(service, me);
        for (int i = 0; i < friends.size(); i++) {
            TestAccounts.befriend(service, me, friendServices.get(i), friends.get(i));
        }
        // the selection lists the stored contacts (stored after a vCard look-up: slow on a loaded machine)
        for (User friend : friends) {
            // Each roster is awaited up to 60, because the selection lists only stored contacts.
            assertNotNull(TestAccounts.await(() -> RosterUtil.getRoster(friend.getJid(), 5222), 60));
        }
        UserUtil.saveUserInfoToDB(me);
        // The app's service joins the friends' services so that disconnect closes its session too.
        friendServices.add(service);
        services = friendServices.toArray(new SxtService[0]);
    }

    @After
    public void disconnect() {
        disconnect(services, me);
    }

    /** The accounts' connections closed, so the next test starts clean. */
    static void disconnect(SxtService[] services, User anyAccount) {
        // One server id serves every account, so each service's session on that server is closed;
        // services that are null or hold no session are skipped.
        String serverId = anyAccount.getServerInfo().getServerId();
        for (SxtService service : services) {
            if (service != null && service.getChatSession(serverId) != null) {
                service.getChatSession(serverId).disconnectAll();
            }
        }
    }

    /** The messages the account received from the sender, as its service stored them. */
    static List<Chat> receivedChats(User owner, User sender) {
        List<Chat> chats = new ArrayList<>();
        // Only rows owned by the owner, from the sender, with direction 0 are read; the cursor
        // closes with the try, and no match gives an empty list.
        try (Cursor rows = SytDbHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT * FROM Chats WHERE ownerJid = ? AND jid = ? AND direction = 0",
                new String[]{owner.getJid(), sender.getJid()})) {
            while (rows.moveToNext()) {
                chats.add(ChatUtil.getChatByCursor(rows));
            }
        }
        return chats;
    }

    /** The texts (contents) of those messages. */
    static List<String> received(User owner, User sender) {
        List<String> texts = new ArrayList<>();
        for (Chat chat : receivedChats(owner, sender)) {
            texts.add(chat.getContent());
        }
        return texts;
    }

    private static MassSelectionActivity openSelection() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MassSelectionActivity.class);
        MassSelectionActivity selection = Robolectric.buildActivity(MassSelectionActivity.class, intent).setup().get();
        assertNotNull("the contacts are listed", TestAccounts.await(() -> {
            ListView list = selection.findViewById(R.id.phsmMassSelectionListView);
            // The selection loads its contacts later, so this polls up to 30 until the list has
            // any row.
            return list.getChildCount() > 0 ? list : null;
        }, 30));
        return selection;
    }

    /** Taps the contact's row as a finger does: the row shows the account's name (its random digits left out). */
    static String tapRow(ListView list, User contact) {
        // The search uses the first three characters of the jid's local part. It accepts a label
        // that is a prefix of that part: for "f2x123@host" it looks for "f2x", and a label "f2x"
        // matches.
        String name = contact.getJid().split("@")[0];
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = MainActivityTest.shown(list.getChildAt(i), name.substring(0, 3));
            if (label != null && name.startsWith(label.getText().toString())) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return label.getText().toString();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** MassSendActivity as the selection's "next" starts it. */
    private static MassSendActivity next(MassSelectionActivity selection) throws Exception {
        Button nextStep = selection.findViewById(R.id.btnNextStep);
        // The next button must already be enabled; it stays disabled until a contact is picked.
        assertTrue(nextStep.isEnabled());
        nextStep.performClick();
        // The send screen is built from the started intent, so its getIntent can be fed back to
        // the selection as the result's request.
        Intent intent = shadowOf(selection).getNextStartedActivityForResult().intent;
        assertEquals(MassSendActivity.class.getName(), intent.getComponent().getClassName());
        MassSendActivity send = Robolectric.buildActivity(MassSendActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return send;
    }

    @Test
    public void aTextPickedForThreeContactsReachesEachOfThemAndNoOther() throws Exception {
        MassSelectionActivity selection = openSelection();
        ListView list = selection.findViewById(R.id.phsmMassSelectionListView);
        Button nextStep = selection.findViewById(R.id.btnNextStep);
        // The next button starts disabled until a contact is picked.
        assertFalse("nothing picked yet", nextStep.isEnabled());
        for (int i = 0; i < 3; i++) {
            tapRow(list, friends.get(i));
        }
        MassSendActivity send = next(selection);
        assertFalse("the screen waits for the text", send.isFinishing());
        // The recipients line names the picked contacts, including the third, f2x.
        assertTrue(((TextView) send.findViewById(R.id.tvRosters)).getText().toString().contains("f2x"));

        TestAccounts.laidOut(send.findViewById(R.id.ibFaceIcon)).performClick();
        assertTrue("the emoji board opens", send.findViewById(R.id.emojiBoard).isShown());
        // The nanoTime suffix keeps the text unique, so a message from an earlier run can't
        // satisfy the check.
        String text = "to all of you " + System.nanoTime();
        ((EditText) send.findViewById(R.id.etInputChatText)).setText(text);
        send.findViewById(R.id.btnSend).performClick();

        for (int i = 0; i < 3; i++) {
            User friend = friends.get(i);
            assertNotNull(friend.getJid() + " got it", TestAccounts.await(() -> received(friend, me).contains(text) ? true : null, 30));
        }
        assertNotNull("the screen closes once sent", TestAccounts.await(() -> send.isFinishing() ? true : null, 30));
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // The result the send screen set is handed back to the selection, which must close with
        // it.
        shadowOf(selection).receiveResult(send.getIntent(), Activity.RESULT_OK, null);
        assertTrue("the selection closes with it", selection.isFinishing());
        // The fourth friend was never picked, so nothing reached it.
        assertTrue("the fourth contact was not picked", received(friends.get(3), me).isEmpty());
    }

    @Test
    public void allPickedFromTheTitleAndBackFromTheTextSendsNothing() throws Exception {
        MassSelectionActivity selection = openSelection();
        TextView checkAll = selection.findViewById(R.id.title_right_text);
        assertEquals(selection.getString(R.string.check_all), checkAll.getText().toString());
        // Picking all from the title must enable next; the send screen then counts "4" recipients.
        checkAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MassSendActivity send = next(selection);
        assertEquals(send.getString(R.string.will_send_message_some_friends, "4"),
                ((TextView) send.findViewById(R.id.tvCountHint)).getText().toString());
        // With no text typed the send button is disabled.
        assertFalse("an empty text can't be sent", send.findViewById(R.id.btnSend).isEnabled());

        ((EditText) send.findViewById(R.id.etInputChatText)).setText("not sent");
        // Backing out with text typed cancels. The selection stays open and no friend receives
        // anything.
        send.onBackPressed();
        assertTrue(send.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(send).getResultCode());
        shadowOf(selection).receiveResult(send.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse("the selection stays to pick again", selection.isFinishing());
        for (User friend : friends) {
            assertTrue(received(friend, me).isEmpty());
        }
    }

    /**
     * What the microphone recorded into the recording's file (Robolectric's recorder writes nothing), as long as the
     * player reads it.
     */
    private static File recordingFile(int millis) throws Exception {
        File recording = null;
        // The newest file in the voice directory is taken, the later one winning on equal times.
        // It must be called after the finger went down, when the recording's file exists.
        for (File file : FileUtils.getVoiceDir().listFiles()) {
            if (recording == null || file.lastModified() >= recording.lastModified()) {
                recording = file;
            }
        }
        assertNotNull("the recording's file", recording);
        // 4800 random bytes stand in as recorded audio, so the sent file can be compared byte for
        // byte.
        byte[] clip = new byte[4800];
        new Random().nextBytes(clip);
        Files.write(recording.toPath(), clip);
        // The player is told the clip lasts millis, so the screen reads that length, for example
        // 3000 ms, which arrives as a voice time of 3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return recording;
    }

    @Test
    public void aVoiceHeldAndReleasedReachesEachPickedContact() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MassSelectionActivity selection = openSelection();
        ListView list = selection.findViewById(R.id.phsmMassSelectionListView);
        tapRow(list, friends.get(0));
        tapRow(list, friends.get(1));
        MassSendActivity send = next(selection);
        // The voice button shows only after switching from text input to voice.
        TestAccounts.laidOut(send.findViewById(R.id.ibVoiceTextChange)).performClick();
        View voice = TestAccounts.laidOut(send.findViewById(R.id.btnVoice));
        touch(voice, MotionEvent.ACTION_DOWN);
        byte[] clip = Files.readAllBytes(recordingFile(3000).toPath());
        touch(voice, MotionEvent.ACTION_UP);

        for (int i = 0; i < 2; i++) {
            User friend = friends.get(i);
            Chat clipChat = TestAccounts.await(() -> {
                for (Chat chat : receivedChats(friend, me)) {
                    // The received chat of type 1 is taken as the clip, checked for its length and
                    // for the recorded bytes.
                    if (chat.getMessageType() == 1) return chat;
                }
                return null;
            }, 30);
            assertNotNull(friend.getJid() + " got the voice", clipChat);
            assertEquals(3, clipChat.getVoiceTime());
            assertArrayEquals(clip, Files.readAllBytes(new File(clipChat.getFileLocalPath()).toPath()));
        }
        assertNotNull("the screen closes once sent", TestAccounts.await(() -> send.isFinishing() ? true : null, 30));
        assertTrue(receivedChats(friends.get(2), me).isEmpty());
    }

    /** A microphone that hears the user (Robolectric's recorder reports silence). */
    @Implements(MediaRecorder.class)
    public static class HearingRecorder extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            // A constant non-zero amplitude keeps the silence check from stopping the recording.
            return 16000;
        }
    }

    @Test
    @Config(shadows = HearingRecorder.class)
    public void aVoiceStopsItselfAt55SecondsAndGoesWithItsLength() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MassSelectionActivity selection = openSelection();
        tapRow(selection.findViewById(R.id.phsmMassSelectionListView), friends.get(0));
        MassSendActivity send = next(selection);
        send.findViewById(R.id.ibVoiceTextChange).performClick();
        View voice = send.findViewById(R.id.btnVoice);
        touch(voice, MotionEvent.ACTION_DOWN);
        File recording = recordingFile(55_000);
        View recordingViews = send.findViewById(R.id.llRecordGroup);

        // After 50 s the recording shows 5 s remaining; 6 s more pass the limit, and the recording
        // stops before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(send.getString(R.string.time_remaining, 5), ((TextView) send.findViewById(R.id.tvRecordingText)).getText().toString());
        assertTrue(recordingViews.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse("stopped at 55 s", recordingViews.isShown());
        touch(voice, MotionEvent.ACTION_UP);

        Chat clip = TestAccounts.await(() -> {
            for (Chat chat : receivedChats(friends.get(0), me)) {
                if (chat.getMessageType() == 1) return chat;
            }
            return null;
        }, 30);
        assertNotNull("the friend got the voice", clip);
        // Lifting after the automatic stop still sends the clip, with the 55 s length the player
        // reported.
        assertEquals(55, clip.getVoiceTime());
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(new File(clip.getFileLocalPath()).toPath()));
    }

    /** The finger on the voice button (down) or lifted (up). */
    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // Each event's down time equals its own event time, at (10, 10) inside the button; the
        // idle runs what the touch posts.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVoiceAsksForTheMicrophoneAndASilentOneStopsWithTheHint() throws Exception {
        MassSelectionActivity selection = openSelection();
        tapRow(selection.findViewById(R.id.phsmMassSelectionListView), friends.get(0));
        MassSendActivity send = next(selection);
        send.findViewById(R.id.ibVoiceTextChange).performClick();
        View voice = send.findViewById(R.id.btnVoice);
        View recording = send.findViewById(R.id.llRecordGroup);
        assertTrue(voice.isShown());

        touch(voice, MotionEvent.ACTION_DOWN);
        // Without the permission, the first touch only asks for the microphone, and nothing
        // records.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(send).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse("nothing records without the microphone", recording.isShown());
        touch(voice, MotionEvent.ACTION_UP);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(voice, MotionEvent.ACTION_DOWN);
        assertTrue("recording", recording.isShown());
        // Robolectric's microphone hears nothing: after 3 s of silence the recording stops with the hint
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(send.getString(R.string.microphone_none_check_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(recording.isShown());
        touch(voice, MotionEvent.ACTION_UP);
        // The failed recording leaves the send screen open and sends nothing.
        assertFalse("the screen stays", send.isFinishing());
        assertTrue(received(friends.get(0), me).isEmpty());
    }

    @Test
    public void touchingALetterSelectsItsSectionsTitle() throws Exception {
        // contacts with the initials A, A and B before the four friends (F)
        List<SxtService> all = new ArrayList<>(Arrays.asList(services));
        for (String name : new String[]{"amy", "ann", "bob"}) {
            User other = TestAccounts.newUser(name);
            all.add(TestAccounts.loggedIn(other));
            TestAccounts.befriend(service, me, all.get(all.size() - 1), other);
        }
        // The new contacts' services replace the array so that the disconnect after the test
        // closes their sessions too.
        services = all.toArray(new SxtService[0]);
        MassSelectionActivity selection = openSelection();
        ListView list = selection.findViewById(R.id.phsmMassSelectionListView);
        // The bar's letters are A, B and F. B selects the title row "B" and F selects the friends'
        // title row "F".
        MainActivityTest.touchLetter(selection.findViewById(R.id.llv), "B", "A", "B", "F");
        assertEquals("B", MainActivityTest.selectedRow(list));
        MainActivityTest.touchLetter(selection.findViewById(R.id.llv), "F", "A", "B", "F");
        assertEquals("F", MainActivityTest.selectedRow(list));
    }
}
