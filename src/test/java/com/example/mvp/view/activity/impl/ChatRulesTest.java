/*
 * Exercises ChatActivity's send rules through the shared ChatScreens fixture, which holds both
 * accounts, their services and the app context and supplies the await, idle and row helpers. Each
 * test gets a fresh fixture. Input comes either from picking a file through the chat's options,
 * with the picker's result fed back by Robolectric, or from writing an outgoing Chat row straight
 * into the database at a given send status. Tests then open my chat and poll both the database
 * rows and the rendered rows. Closing one side's connection holds delivery back, so the in-between
 * statuses can be observed.
 */
package com.example.mvp.view.activity.impl;

import static com.example.mvp.view.activity.impl.ChatScreens.await;
import static com.example.mvp.view.activity.impl.ChatScreens.idle;
import static com.example.mvp.view.activity.impl.ChatScreens.pickMenu;
import static com.example.mvp.view.activity.impl.ChatScreens.rowShows;
import static com.example.mvp.view.activity.impl.ChatScreens.rowText;
import static com.example.mvp.view.activity.impl.ChatScreens.rows;
import static com.example.mvp.view.activity.impl.ChatScreens.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.example.bean.Chat;
import com.example.bean.OfflineFileMessageContent;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.VASUtil;
import com.example.bean.ValueAddedService;
import com.lzy.imagepicker.ui.FileListActivity;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.chat.xmpp.BaseXmppSession;

/**
 * The chat screen's rules that break easily: the offline file's size quota (the server's file service, C02, or
 * 5 MB), a message's status (sending spins, sent reads unread until the receiver's receipt, queued while offline,
 * failed is sent again by a tap).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    private ChatScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new ChatScreens();
    }

    @After
    public void tearDown() {
        // Guarded because a failure in the fixture's constructor leaves screens null, and tearDown
        // would otherwise throw over the real error.
        if (screens != null) {
            screens.tearDown();
        }
    }

    /** The file, picked in FileListActivity as the user picks it from the chat's options. */
    private void pickFile(ChatActivity chat, File file) {
        chat.findViewById(R.id.ibMoreIcon).performClick();
        // The options panel must be laid out before its file entry can take the click.
        ChatScreens.layOut(chat);
        chat.findViewById(R.id.tvMoreFile).performClick();
        // Captures the picker the screen started for a result and hands back one path under the
        // picker's own result code, as if the user chose it.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        shadowOf(chat).receiveResult(picker.intent, FileListActivity.RESULT_CODE_FILES,
                new Intent().putStringArrayListExtra(FileListActivity.EXTRA_RESULT_ITEMS, paths));
        // Runs the screen's result handling, which checks the quota and sends or refuses.
        idle();
    }

    private File fileOf(String name, long size) throws Exception {
        File file = new File(screens.app.getExternalFilesDir(null), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact size without writing every byte; the three bytes
            // then go at the start and leave the length unchanged.
            out.setLength(size);
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /** The rows of my chat with the peer, in my account. */
    private java.util.List<Chat> myRows() {
        java.util.List<Chat> mine = new ArrayList<>();
        // The conversation is keyed by the peer's JID plus "@5222"; rows are filtered by owner,
        // because the peer's copies of the same messages are stored too.
        for (Chat chat : ChatUtil.getChats(screens.peer.getJid() + "@5222", Long.MAX_VALUE, 0, 50)) {
            if (screens.me.getJid().equals(chat.getOwnerJid())) {
                mine.add(chat);
            }
        }
        return mine;
    }

    private Chat peersRowOf(String packageId) {
        // Looks up the same package ID under the peer as owner; a non-null result means the
        // message reached the peer.
        return ChatUtil.getChatByPackageId(packageId, screens.peer.getJid());
    }

    @Test
    public void withoutTheFileServiceAFileOverFiveMegabytesIsRefused() throws Exception {
        ChatActivity mine = screens.openMine();
        // 5 * 1024 * 1024 + 1 = 5,242,881 bytes is one byte over the default quota, so the dialog
        // names 5.
        pickFile(mine, fileOf("big" + System.nanoTime() + ".zip", 5L * 1024 * 1024 + 1));
        assertNotNull(TestAccounts.awaitDialog(screens.app.getString(R.string.offline_file_limiting, "5")));
        // Simply lets a second pass with the looper running, so a send that wrongly went ahead
        // would have time to leave a row.
        await(() -> false, 1);
        assertTrue("nothing is sent", myRows().isEmpty());

        // Exactly 5,242,880 bytes is accepted: the limit includes the bound.
        pickFile(mine, fileOf("fits" + System.nanoTime() + ".zip", 5L * 1024 * 1024));
        assertTrue("five megabytes go", await(() -> myRows().size() == 1, 5));
    }

    @Test
    public void theServersFileServiceSetsTheQuota() throws Exception {
        // the server's file service as bought: files up to 8 MB
        VASUtil.saveVas(screens.serverId(), ValueAddedService.newValueAddedService(ValueAddedService.TYPE_FILE, 8, Long.MAX_VALUE));
        ChatActivity mine = screens.openMine();
        // 9 MB is over the purchased 8, so the dialog now names 8 rather than 5.
        pickFile(mine, fileOf("more" + System.nanoTime() + ".zip", 9L * 1024 * 1024));
        assertNotNull(TestAccounts.awaitDialog(screens.app.getString(R.string.offline_file_limiting, "8")));

        File file = fileOf("within" + System.nanoTime() + ".zip", 6L * 1024 * 1024);
        pickFile(mine, file);
        // Six megabytes exceed the default quota but fit the purchased one; 60 seconds covers
        // upload and delivery.
        assertTrue("six megabytes reach the peer", await(() -> myRows().size() == 1 && peersRowOf(myRows().get(0).getPackageID()) != null, 60));
        // The peer's row records the full 6,291,456 bytes.
        assertEquals(6L * 1024 * 1024, peersRowOf(myRows().get(0).getPackageID()).getFileSize());
    }

    @Test
    public void aCallWithoutTheServersCallServiceIsRefused() throws Exception {
        // The microphone permission is granted so the refusal can only come from the missing call
        // service.
        shadowOf(screens.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ChatActivity mine = screens.openMine();
        mine.findViewById(R.id.ibMoreIcon).performClick();
        ChatScreens.layOut(mine);
        mine.findViewById(R.id.tvMoreVoiceCall).performClick();
        idle();
        assertEquals(screens.app.getString(R.string.calling_not_pay), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageBeingSentSpins() throws Exception {
        // Type 0 text row saved directly and never sent, so it stays in the sending state.
        Chat sending = BaseXmppSession.newOutgoingChat(screens.me.getJid(), 5222, screens.peer.getJid(), false, 0, "on its way");
        assertTrue(ChatUtil.saveMessageInfoToDB(sending));
        ChatActivity mine = screens.openMine();
        assertTrue(await(() -> rowShows(mine, "on its way"), 10));
        View spinner = ChatScreens.shown(mine, R.id.ivRightSendStatus);
        // A non-null animation on the right-hand status icon is what marks it as turning.
        assertNotNull("the sending icon turns", spinner.getAnimation());
    }

    @Test
    public void sentReadsUnreadUntilTheReceiversReceiptComes() throws Exception {
        ChatActivity mine = screens.openMine();
        // With the peer offline the message cannot be delivered, so it stays at 164, sent but
        // unread.
        screens.peerService.getChatSession(screens.serverId()).closeConnection();
        send(mine, "while you were out");
        String unread = screens.app.getString(R.string.unread);
        assertTrue("sent, not yet received", await(() -> rowShows(mine, unread), 10));
        assertEquals(164, myRows().get(0).getSendStatus());

        // the peer comes back: the server hands over the message, the peer's client answers with a receipt
        assertEquals(app.xmpp.error.ErrorCodes.codeOf(app.xmpp.error.ErrorCodes.ErrorCode.SUCCESS), screens.peerService.login(screens.peer).getCode());
        assertTrue("received", await(() -> myRows().get(0).getSendStatus() == 166, 20));
        assertTrue(await(() -> !rowShows(mine, unread), 5));
        assertNotNull(peersRowOf(myRows().get(0).getPackageID()));
    }

    @Test
    public void aMessageTypedOfflineGoesOnceLoggedInAgain() throws Exception {
        ChatActivity mine = screens.openMine();
        // Here my own connection is closed; the test never logs back in, so the message goes only
        // if my session reconnects on its own within the wait.
        screens.myService.getChatSession(screens.serverId()).closeConnection();
        send(mine, "typed offline");
        assertTrue(await(() -> myRows().size() == 1, 5));
        assertTrue("the peer gets it once my account is back", await(() -> peersRowOf(myRows().get(0).getPackageID()) != null, 40));
        assertTrue(await(() -> myRows().get(0).getSendStatus() == 166, 20));
    }

    @Test
    public void aFailedFileIsSentAgainByTappingFail() throws Exception {
        // a file whose upload was cut off (the app stopped; on the next start its row reads failed)
        byte[] bytes = new byte[30_000];
        new Random().nextBytes(bytes);
        File file = new File(screens.app.getExternalFilesDir(null), "cut" + System.nanoTime() + ".txt");
        Files.write(file.toPath(), bytes);
        OfflineFileMessageContent content = new OfflineFileMessageContent(file.getName(), "txt", file.length());
        // A type 4 file row with content, local path and size, set to 165 as a cut-off upload
        // would leave it, so the screen shows fail.
        Chat failed = BaseXmppSession.newOutgoingChat(screens.me.getJid(), 5222, screens.peer.getJid(), false, 4, content.toString());
        failed.setFileLocalPath(file.getAbsolutePath());
        failed.setFileSize(file.length());
        failed.setSendStatus(165);
        assertTrue(ChatUtil.saveMessageInfoToDB(failed));

        ChatActivity mine = screens.openMine();
        String fail = screens.app.getString(R.string.fail);
        assertTrue(await(() -> rowShows(mine, fail), 10));
        // Tapping the shown fail label is what resends the row.
        ChatScreens.shown(mine, R.id.tvRightMsgStatus).performClick();
        assertTrue("it reaches the peer", await(() -> peersRowOf(failed.getPackageID()) != null, 20));
        assertTrue(await(() -> ChatUtil.getChatByPackageId(failed.getPackageID(), screens.me.getJid()).getSendStatus() == 166, 10));
        assertTrue("the row reads the new status", await(() -> !rowShows(mine, fail), 10));
        // rowText returns null when no row text contains fail.
        assertNull(ChatScreens.rowText(mine, fail));
    }

    @Test
    public void tappingUnreadSendsNoFailedMessageTheRowShowedBefore() throws Exception {
        Chat failed = BaseXmppSession.newOutgoingChat(screens.me.getJid(), 5222, screens.peer.getJid(), false, 0, "never went");
        failed.setSendStatus(165);
        assertTrue(ChatUtil.saveMessageInfoToDB(failed));
        ChatActivity mine = screens.openMine();
        assertTrue(await(() -> rowShows(mine, screens.app.getString(R.string.fail)), 10));
        // The peer goes offline so the new message stays unread and its status label stays
        // tappable.
        screens.peerService.getChatSession(screens.serverId()).closeConnection();
        send(mine, "while you were out");
        String unread = screens.app.getString(R.string.unread);
        assertTrue(await(() -> rowShows(mine, unread), 10));

        // the failed one deleted: the unread one moves up into its row
        rowText(mine, "never went").performLongClick();
        pickMenu(screens.app.getString(R.string.delete));
        assertTrue(await(() -> !rowShows(mine, "never went") && rowShows(mine, unread), 10));
        // After the delete this label belongs to the unread message; the tap must resend nothing
        // tied to the deleted failed row.
        ChatScreens.shown(mine, R.id.tvRightMsgStatus).performClick();
        idle();

        assertEquals(app.xmpp.error.ErrorCodes.codeOf(app.xmpp.error.ErrorCodes.ErrorCode.SUCCESS), screens.peerService.login(screens.peer).getCode());
        assertTrue("the unread one comes", await(() -> myRows().size() == 1 && peersRowOf(myRows().get(0).getPackageID()) != null, 20));
        // Waits the full five seconds; the deleted message's package ID must never appear at the
        // peer.
        assertFalse("the deleted failed one is not sent", await(() -> peersRowOf(failed.getPackageID()) != null, 5));
    }
}
