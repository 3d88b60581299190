/*
 * Drives the chat screen end to end in Robolectric with two logged-in accounts, me and peer, each
 * with its own service and its own ChatActivity, built fresh through ChatScreens for every test.
 * Tests act through clicks, raw touch events, picker results and menu picks, then poll with await
 * until the other screen or the message store shows the outcome. Both accounts' rows sit in one
 * ChatUtil store: the key names the other party plus "@5222", and the owner jid tells whose row it
 * is. Several tests seed rows with saveMessageInfoToDB before opening a screen, to reach history,
 * deletion and preview without sending.
 */
package com.example.mvp.view.activity.impl;

import static com.example.mvp.view.activity.impl.ChatScreens.await;
import static com.example.mvp.view.activity.impl.ChatScreens.idle;
import static com.example.mvp.view.activity.impl.ChatScreens.pickMenu;
import static com.example.mvp.view.activity.impl.ChatScreens.rowShows;
import static com.example.mvp.view.activity.impl.ChatScreens.rowText;
import static com.example.mvp.view.activity.impl.ChatScreens.rows;
import static com.example.mvp.view.activity.impl.ChatScreens.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bean.Chat;
import com.example.bean.Utils.ChatUtil;
import com.lzy.imagepicker.bean.MediaData;
import com.lzy.imagepicker.ui.FileListActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.TestAccounts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat screen's jobs between two friends, each with the screen open as the program opens it, driven by taps and
 * typed text: text, pictures and files go across through the stand-ins and show in the other's open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Made anew for each test; tearDown checks for null because setUp can throw before assigning
     * it.
     */
    private ChatScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new ChatScreens();
    }

    @After
    public void tearDown() {
        if (screens != null) {
            screens.tearDown();
        }
    }

    /** My rows of the chat (the peer's rows hold the same packet ids under the peer's account). */
    private Chat myRow(String text) {
        // My side's rows sit under the peer's key. Only the first 50 rows the call returns are
        // searched, and null means no row of mine has that exact text yet.
        for (Chat chat : ChatUtil.getChats(screens.peer.getJid() + "@5222", Long.MAX_VALUE, 0, 50)) {
            if (text.equals(chat.getContent()) && screens.me.getJid().equals(chat.getOwnerJid())) {
                return chat;
            }
        }
        return null;
    }

    /**
     * Types "hello ", puts in the first face, appends "there", and expects the peer to see the
     * face's tag between the words, drawn as one ImageSpan. Last it waits for my stored row's send
     * status to reach 166, the value the assertion message ties to the peer's receipt.
     */
    @Test
    public void textSentArrivesInThePeersOpenChatWithFaces() throws Exception {
        ChatActivity mine = screens.openMine();
        ChatActivity peers = screens.openPeers();

        TextView input = mine.findViewById(R.id.etInputChatText);
        input.setText("hello ");
        ((android.widget.EditText) input).setSelection(input.length());
        mine.findViewById(R.id.ibFaceIcon).performClick();
        // Lays the screen out after the face board opens, before the board is searched for its
        // grid.
        ChatScreens.layOut(mine);
        android.widget.GridView faces = findGrid(mine.findViewById(R.id.emojiBoard));
        // Clicks grid position 0 with a view the grid's own adapter made for that position.
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        input.append("there");
        mine.findViewById(R.id.btnSend).performClick();
        // Runs the main looper's queued work, so the send goes out before polling starts.
        idle();
        assertTrue("the peer's open chat shows it", await(() -> rowShows(peers, "hello [微笑] there"), 15));
        // Read again through findViewById to show the send emptied the field.
        assertEquals("the input is emptied", "", ((TextView) mine.findViewById(R.id.etInputChatText)).getText().toString());
        TextView shown = rowText(peers, "hello");
        android.text.Spanned text = (android.text.Spanned) shown.getText();
        assertEquals("the face is a picture", 1, text.getSpans(0, text.length(), android.text.style.ImageSpan.class).length);
        assertTrue("my row: the peer's receipt came", await(() -> myRow("hello [微笑] there").getSendStatus() == 166, 10));
    }

    /**
     * The peer's screen is opened as the contact details open it, with fromInfoAct set; sending
     * from it must still reach my screen.
     */
    @Test
    public void openedFromTheContactsDetailsItSends() throws Exception {
        ChatActivity peers = screens.openPeersFromDetails();
        assertTrue(peers.getIntent().getBooleanExtra("fromInfoAct", false));
        ChatActivity mine = screens.openMine();
        send(peers, "from your details");
        assertTrue(await(() -> rowShows(mine, "from your details"), 15));
    }

    @Test
    public void openedFromTheSessionsListItShowsAndSends() throws Exception {
        // The peer sends before my screen exists. Opening waits until the store has a last chat
        // with the peer on 5222, so the sessions list has an entry to open from.
        assertTrue(screens.peerService.sendTextMessage(screens.serverId(), screens.me.getJid(), "are you there", false, null));
        assertTrue(await(() -> ChatUtil.getLastChat(screens.peer.getJid(), 5222) != null, 15));
        // Opened as the sessions list opens it, so the intent carries a sessionRoster rather than
        // a plain contact.
        ChatActivity mine = screens.openMineFromSessions("are you there");
        assertNotNull(mine.getIntent().getParcelableExtra("sessionRoster"));
        assertTrue(await(() -> rowShows(mine, "are you there"), 10));
        ChatActivity peers = screens.openPeers();
        send(mine, "yes, here");
        assertTrue(await(() -> rowShows(peers, "yes, here"), 15));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        ChatActivity mine = screens.openMine();
        // Whitespace-only text counts as empty: a toast is shown and nothing is sent.
        send(mine, "   ");
        assertEquals(screens.app.getString(R.string.chat_not_empty), ShadowToast.getTextOfLatestToast());
        // The condition never holds, so this always waits the full second, giving a wrongly sent
        // message time to land before the count is checked.
        await(() -> false, 1);
        assertEquals(0, ChatUtil.getChatCountByJidAndPort(screens.peer.getJid() + "@5222", 0));
    }

    /**
     * A 640×480 picture goes through the picker result. Steps: the peer's row reaches status 213;
     * tapping the thumbnail opens the preview; View Original brings the status to 209 and hides
     * the button; the downloaded file equals the sent one byte for byte; saving copies it under
     * the same name into the pictures folder.
     */
    @Test
    public void pictureFromThePickerArrivesAndOpensInThePreview() throws Exception {
        ChatActivity mine = screens.openMine();
        ChatActivity peers = screens.openPeers();
        File photo = ChatScreens.picture("photo" + System.nanoTime() + ".jpg", 640, 480);

        // The more panel must be open and laid out before its picture item can be clicked.
        mine.findViewById(R.id.ibMoreIcon).performClick();
        ChatScreens.layOut(mine);
        mine.findViewById(R.id.tvMorePicture).performClick();
        // The picker is started for a result; answering it with one MediaData stands for the
        // user's choice of one picture.
        ShadowActivity.IntentForResult picker = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        MediaData picked = new MediaData();
        picked.path = photo.getAbsolutePath();
        ArrayList<MediaData> items = new ArrayList<>();
        items.add(picked);
        shadowOf(mine).receiveResult(picker.intent, ImageGridActivity.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImageGridActivity.EXTRA_RESULT_ITEMS, items));

        // the peer's chat lists it and fetches its thumbnail at once
        assertTrue(await(() -> receivedPicture() != null && receivedPicture().getMessageStatus() == 213, 30));
        await(() -> false, 1); // the open chat reads the row again
        View image = ChatScreens.shown(peers, R.id.ivLeftImageContent);
        // Drops earlier started intents, so the next one read is the one the tap starts.
        shadowOf(screens.app).clearNextStartedActivities();
        image.performClick();
        Intent previewIntent = shadowOf(peers).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), previewIntent.getComponent().getClassName());

        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, previewIntent).setup().get();
        idle();
        View save = TestAccounts.laidOut(preview.findViewById(R.id.ibSaveToLocal));
        View original = preview.findViewById(R.id.btnViewOriginal);
        original.performClick();
        assertTrue("the original is in", await(() -> receivedPicture().getMessageStatus() == 209, 30));
        assertTrue("the preview shows the original", await(() -> original.getVisibility() == View.GONE, 10));
        Chat row = receivedPicture();
        // Equal bytes show the original arrives unchanged, not as a re-encoded copy.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(row.getFileLocalPath()).toPath()));

        save.performClick();
        File saved = new File(app.util.ImageUtils.getPictureDir(), photo.getName());
        // Polled, because the save completes later rather than within the click.
        assertTrue("saved to the phone's pictures", await(saved::isFile, 10));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved.toPath()));
    }

    /** The peer's row of the picture I sent. */
    private Chat receivedPicture() {
        // The peer's side keeps its rows under my key. Type 3 owned by the peer is the received
        // picture, and the first match is returned.
        for (Chat chat : ChatUtil.getChats(screens.me.getJid() + "@5222", Long.MAX_VALUE, 0, 50)) {
            if (chat.getMessageType() == 3 && screens.peer.getJid().equals(chat.getOwnerJid())) {
                return chat;
            }
        }
        return null;
    }

    /**
     * 250,000 random bytes, more than one upload block by the video test's note. The peer's row
     * first shows the name and un_download; tapping the bubble asks for confirmation with the name
     * and formatted size; after download_succeed, the stored file must equal the sent bytes.
     */
    @Test
    public void fileOfSeveralBlocksIsUploadedAndDownloadedIntact() throws Exception {
        ChatActivity mine = screens.openMine();
        ChatActivity peers = screens.openPeers();
        byte[] bytes = new byte[250_000];
        new Random().nextBytes(bytes);
        // Written into the app's external files folder before the file picker's result names it.
        File file = new File(screens.app.getExternalFilesDir(null), "report" + System.nanoTime() + ".pdf");
        Files.write(file.toPath(), bytes);

        mine.findViewById(R.id.ibMoreIcon).performClick();
        ChatScreens.layOut(mine);
        mine.findViewById(R.id.tvMoreFile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(FileListActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        shadowOf(mine).receiveResult(picker.intent, FileListActivity.RESULT_CODE_FILES,
                new Intent().putStringArrayListExtra(FileListActivity.EXTRA_RESULT_ITEMS, paths));

        String notYet = screens.app.getString(R.string.un_download);
        assertTrue("the peer's chat lists the file", await(() -> rowShows(peers, file.getName()) && rowShows(peers, notYet), 30));
        ChatScreens.bubble(peers, file.getName()).performClick();
        // The question must name the file and its size as FileUtils.formatFileSize gives it for
        // 250,000 bytes.
        TestAccounts.confirm(screens.app.getString(R.string.download_file_ask, file.getName(), app.util.FileUtils.formatFileSize(bytes.length)));
        String done = screens.app.getString(R.string.download_succeed);
        assertTrue("the peer's row shows it downloaded", await(() -> rowShows(peers, done), 30));
        Chat row = null;
        // Keeps the last type-4 row the peer owns, unlike receivedPicture, which returns the
        // first.
        for (Chat chat : ChatUtil.getChats(screens.me.getJid() + "@5222", Long.MAX_VALUE, 0, 50)) {
            if (chat.getMessageType() == 4 && screens.peer.getJid().equals(chat.getOwnerJid())) {
                row = chat;
            }
        }
        assertNotNull(row);
        assertArrayEquals(bytes, Files.readAllBytes(new File(row.getFileLocalPath()).toPath()));
    }

    /**
     * Two clips, 50,000 and 250,000 bytes, are sent in one file pick. Each must end as a type-8
     * row at status 213 on the peer's side, with a bitmap thumbnail on the peer's screen.
     */
    @Test
    public void shortAndLongVideosShowTheirThumbnailsAtThePeer() throws Exception {
        ChatActivity mine = screens.openMine();
        ChatActivity peers = screens.openPeers();
        ArrayList<String> paths = new ArrayList<>();
        for (int size : new int[]{50_000, 250_000}) { // one upload block, then three
            File clip = new File(screens.app.getExternalFilesDir(null), "clip" + size + "_" + System.nanoTime() + ".mp4");
            byte[] bytes = new byte[size];
            new Random().nextBytes(bytes);
            Files.write(clip.toPath(), bytes);
            // the phone's decoder gives the clip's frame (MediaMetadataRetriever.getFrameAtTime)
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(229, 57, 53));
            // Registers the frame for the clip's path at time 1, so a frame request for that file
            // yields the red 64×48 bitmap.
            ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 1, frame);
            paths.add(clip.getAbsolutePath());
        }

        mine.findViewById(R.id.ibMoreIcon).performClick();
        ChatScreens.layOut(mine);
        mine.findViewById(R.id.tvMoreFile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(mine).getNextStartedActivityForResult();
        shadowOf(mine).receiveResult(picker.intent, FileListActivity.RESULT_CODE_FILES,
                new Intent().putStringArrayListExtra(FileListActivity.EXTRA_RESULT_ITEMS, paths));

        assertTrue("both thumbnails come (213)", await(() -> {
            int shown = 0;
            for (Chat chat : ChatUtil.getChats(screens.me.getJid() + "@5222", Long.MAX_VALUE, 0, 50)) {
                // Counts only type-8 rows at 213; the total must reach exactly 2.
                shown += chat.getMessageType() == 8 && chat.getMessageStatus() == 213 ? 1 : 0;
            }
            return shown == 2;
        }, 30));
        assertTrue("the peer's chat shows both", await(() -> {
            int shown = 0;
            RecyclerView rows = rows(peers);
            // Only attached child rows are counted, so both video rows must be on screen, each
            // with a BitmapDrawable in its image view.
            for (int i = 0; i < rows.getChildCount(); i++) {
                ImageView image = rows.getChildAt(i).findViewById(R.id.ivLeftImageContent);
                shown += image.isShown() && image.getDrawable() instanceof BitmapDrawable ? 1 : 0;
            }
            return shown == 2;
        }, 15));
    }

    /**
     * One message is revoked and one deleted. Revocation replaces the text with a notice on both
     * screens, each in its own wording. Deletion removes it from my screen and my store only,
     * while the peer's screen keeps it.
     */
    @Test
    public void revokedAtBothEndsAndAnotherDeletedHereOnly() throws Exception {
        ChatActivity mine = screens.openMine();
        ChatActivity peers = screens.openPeers();
        send(mine, "take this back");
        send(mine, "delete this");
        assertTrue(await(() -> rowShows(peers, "take this back") && rowShows(peers, "delete this"), 15));
        // Waits for the same send status as the text test before the long press.
        assertTrue(await(() -> myRow("take this back").getSendStatus() == 166, 10));

        rowText(mine, "take this back").performLongClick();
        pickMenu(screens.app.getString(R.string.revocation));
        String mineSays = screens.app.getString(R.string.you_revocation_a_message);
        String peerSees = screens.app.getString(R.string.opposite_revocation_a_message);
        assertTrue("my chat says I took it back", await(() -> rowShows(mine, mineSays) && !rowShows(mine, "take this back"), 15));
        assertTrue("the peer's chat says so too", await(() -> rowShows(peers, peerSees) && !rowShows(peers, "take this back"), 15));

        rowText(mine, "delete this").performLongClick();
        pickMenu(screens.app.getString(R.string.delete));
        assertTrue("gone from my chat", await(() -> !rowShows(mine, "delete this"), 10));
        // Deleting removes my stored row, not just the shown one.
        assertNull(myRow("delete this"));
        assertTrue("the peer keeps it", rowShows(peers, "delete this"));
    }

    /**
     * A long press then copy puts the plain text on the clipboard. A long press then forward
     * starts ForwardSelectionServerActivity with fromSyim set and the row itself as forwardChat.
     */
    @Test
    public void longPressCopiesAndForwards() throws Exception {
        ChatActivity mine = screens.openMine();
        send(mine, "worth keeping");
        assertTrue(await(() -> myRow("worth keeping") != null && rowShows(mine, "worth keeping"), 10));

        rowText(mine, "worth keeping").performLongClick();
        pickMenu(screens.app.getString(R.string.copy));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                screens.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("worth keeping", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the forward goes on in ForwardSelectionServerActivity (a server, then a session)
        rowText(mine, "worth keeping").performLongClick();
        pickMenu(screens.app.getString(R.string.forward_to));
        Intent forward = shadowOf(mine).getNextStartedActivity();
        assertEquals(ForwardSelectionServerActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue(forward.getBooleanExtra("fromSyim", false));
        Chat chosen = forward.getParcelableExtra("forwardChat");
        // Same package id: the very stored row is forwarded, not a new message.
        assertEquals(myRow("worth keeping").getPackageID(), chosen.getPackageID());
        assertEquals("worth keeping", chosen.getContent());
    }

    /** A picture received and opened earlier: its thumbnail and original kept where the downloads put them. */
    private Chat receivedPicture(String id, long time) throws Exception {
        File thumbnail = new File(app.util.ImageUtils.getDownloadThumbDir(), "small_" + id + ".jpg");
        File original = new File(app.util.ImageUtils.getDownloadImagesDir(), id + ".jpg");
        for (File file : new File[]{thumbnail, original}) {
            // Makes the folders, since they may not exist yet in a fresh test.
            file.getParentFile().mkdirs();
            Files.copy(ChatScreens.picture(file.getName(), 40, 30).toPath(), file.toPath());
        }
        com.example.bean.OfflineFileMessageContent content = new com.example.bean.OfflineFileMessageContent(original.getName(), "jpg", original.length());
        content.setId(id);
        String peerJid = screens.peer.getJid();
        Chat picture = new Chat(id, false, peerJid, peerJid, screens.me.getJid(), content.toString(), 0, 5222, time, 3, 1);
        picture.setMessageStatus(209);
        picture.setThumbnailPath(thumbnail.getAbsolutePath());
        picture.setFileLocalPath(original.getAbsolutePath());
        assertTrue(ChatUtil.saveMessageInfoToDB(picture));
        return picture;
    }

    /**
     * Deleting a received picture must take its thumbnail and original off the disk as well as its
     * row out of the store.
     */
    @Test
    public void aDeletedPictureTakesItsFiles() throws Exception {
        String id = "p" + System.nanoTime();
        Chat picture = receivedPicture(id, System.currentTimeMillis());
        File thumbnail = new File(picture.getThumbnailPath());
        File original = new File(picture.getFileLocalPath());

        ChatActivity mine = screens.openMine();
        // llLeftContent is a received message's bubble; its presence means the seeded row is
        // shown.
        assertTrue(await(() -> ChatScreens.shown(mine, R.id.llLeftContent) != null, 10));
        ChatScreens.shown(mine, R.id.llLeftContent).performLongClick();
        pickMenu(screens.app.getString(R.string.delete));
        assertTrue("gone from the chat", await(() -> ChatScreens.shown(mine, R.id.llLeftContent) == null, 10));
        assertNull(ChatUtil.getChatByPackageId(id, screens.me.getJid()));
        assertFalse("its thumbnail deleted", thumbnail.exists());
        assertFalse("its original deleted", original.exists());
    }

    /**
     * Two seeded pictures, 2 s and 1 s old. The list holds them oldest first, so child 1 is the
     * newer one. The preview opens on it as "2/2", and a drag to the right goes back to "1/2",
     * page 0.
     */
    @Test
    public void thePreviewSwipesBetweenTheChatsPictures() throws Exception {
        long now = System.currentTimeMillis();
        receivedPicture("p" + System.nanoTime(), now - 2000);
        Chat second = receivedPicture("p" + System.nanoTime(), now - 1000);
        ChatActivity mine = screens.openMine();
        assertTrue(await(() -> rows(mine).getAdapter().getItemCount() == 2, 10));
        // the newest picture, tapped
        View newest = ((android.view.ViewGroup) rows(mine).getChildAt(1)).findViewById(R.id.ivLeftImageContent);
        newest.performClick();
        Intent intent = shadowOf(mine).getNextStartedActivity();
        assertEquals(second.getPackageID(), ((Chat) intent.getParcelableExtra("chat")).getPackageID());
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();
        TextView location = preview.findViewById(R.id.tvLocation);
        assertEquals("2/2", location.getText().toString());

        // a finger drags the picture to the right: the one before
        View root = preview.getWindow().getDecorView();
        // Measures and lays the window out at 480×800, so the pager has a width for the fake drag
        // to move against.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        androidx.viewpager.widget.ViewPager pager = preview.findViewById(R.id.mViewPager);
        pager.beginFakeDrag();
        // Ten moves of 40 px drag 400 px to the right, well past half of the 480 px page, so the
        // pager settles on the previous page.
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(40);
        }
        pager.endFakeDrag();
        // One second lets the settle finish and the location label update.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("1/2", location.getText().toString());
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * 25 rows seeded 1 s apart. The first load shows the 10 newest, so 25 is shown and 15 is not.
     * Each pull adds up to 10 older rows: 10, then 20, then 25, with only 5 in the last page. A
     * fourth pull finds nothing, shows no_more_data, and changes no count.
     */
    @Test
    public void historyPagesBackPastTenRows() throws Exception {
        String peerKey = screens.peer.getJid() + "@5222";
        long start = System.currentTimeMillis() - 100_000;
        for (int i = 1; i <= 25; i++) {
            // Each text ends in a period, so "old message 1." cannot also be the start of "old
            // message 10." and the like.
            Chat chat = new Chat("old" + i + "-" + System.nanoTime(), false, screens.peer.getJid(), screens.peer.getJid(),
                    screens.me.getJid(), "old message " + i + ".", 0, 5222, start + i * 1000L, 0, 1);
            assertTrue(ChatUtil.saveMessageInfoToDB(chat));
        }
        ChatActivity mine = screens.openMine();
        assertTrue(await(() -> rowShows(mine, "old message 25."), 10));
        assertEquals(10, rows(mine).getAdapter().getItemCount());
        assertFalse(rowShows(mine, "old message 15."));

        pullDown(mine);
        assertTrue(await(() -> rows(mine).getAdapter().getItemCount() == 20, 10));
        pullDown(mine);
        assertTrue(await(() -> rows(mine).getAdapter().getItemCount() == 25, 10));
        // Scrolls to the top, so the oldest row is bound and its text can be found.
        rows(mine).scrollToPosition(0);
        assertTrue(await(() -> rowShows(mine, "old message 1."), 5));
        pullDown(mine);
        assertTrue(await(() -> screens.app.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()), 10));
        assertEquals(25, rows(mine).getAdapter().getItemCount());
        assertEquals(25, ChatUtil.getChatCountByJidAndPort(peerKey, 0));
    }

    /** The list pulled down at its top, as a finger does. */
    static void pullDown(ChatActivity chat) {
        com.scwang.smart.refresh.layout.SmartRefreshLayout refresh = chat.findViewById(R.id.smartRefreshLayout);
        refresh.autoRefresh();
        idle();
    }

    /**
     * The voice button is held for 3 s of looper time. While it is down, the record group shows,
     * and the newest file in the voice folder gets 1,600 random bytes. On release, the peer's
     * screen must list a 3 s voice, and its type-1 row's file must hold the same bytes.
     */
    @Test
    public void voiceHeldRecordedAndReceived() throws Exception {
        // Granted first, so starting the recording meets no permission prompt.
        shadowOf(screens.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ChatActivity mine = screens.openMine();
        ChatActivity peers = screens.openPeers();
        mine.findViewById(R.id.ibVoiceTextChange).performClick();
        View hold = mine.findViewById(R.id.btnVoice);
        assertTrue(hold.isShown());

        long now = android.os.SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(mine.findViewById(R.id.llRecordGroup).isShown());
        // the microphone (Robolectric's recorder writes nothing): what it recorded lands in the recording's file
        File recording = newestVoiceFile();
        byte[] voice = new byte[1600];
        new Random().nextBytes(voice);
        Files.write(recording.toPath(), voice);
        // Looper time, not wall time: this 3 s advance is what makes the message's duration 3.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        now = android.os.SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 10, 10, 0));

        String seconds = screens.app.getString(R.string.voice_time, 3);
        assertTrue("the peer's chat lists a 3 s voice", await(() -> rowShows(peers, seconds), 15));
        Chat row = null;
        for (Chat chat : ChatUtil.getChats(screens.me.getJid() + "@5222", Long.MAX_VALUE, 0, 50)) {
            // Keeps the last type-1 row under my key, with no owner check.
            if (chat.getMessageType() == 1) {
                row = chat;
            }
        }
        assertArrayEquals(voice, Files.readAllBytes(new File(row.getFileLocalPath()).toPath()));
    }

    /**
     * Picks the file whose name sorts last by string comparison. listFiles returns null when the
     * folder is missing; that is treated as empty, and the assertion then fails.
     */
    private static File newestVoiceFile() {
        File newest = null;
        File[] files = app.util.FileUtils.getVoiceDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (newest == null || file.getName().compareTo(newest.getName()) > 0) {
                newest = file;
            }
        }
        assertNotNull("the recording's file", newest);
        return newest;
    }

    /**
     * The peer's screen is closed before my message comes, so the message counts as unread (1).
     * Reopening the chat reads it (0). Text left in the input when the screen closes is back on
     * the next open.
     */
    @Test
    public void draftKeptAndUnreadCleared() throws Exception {
        ChatActivity peers = screens.openPeers();
        screens.close(peers);
        assertTrue(screens.myService.sendTextMessage(screens.serverId(), screens.peer.getJid(), "unread one", false, null));
        String peersKey = screens.me.getJid() + "@5222";
        assertTrue(await(() -> ChatUtil.getUnReadMessageCount(peersKey) == 1, 10));

        ChatActivity again = screens.openPeers();
        assertTrue(await(() -> rowShows(again, "unread one"), 10));
        assertTrue("opening the chat reads it", await(() -> ChatUtil.getUnReadMessageCount(peersKey) == 0, 10));
        ((TextView) again.findViewById(R.id.etInputChatText)).setText("half typed");
        screens.close(again);

        ChatActivity later = screens.openPeers();
        assertTrue("the draft is back", await(() -> "half typed".equals(((TextView) later.findViewById(R.id.etInputChatText)).getText().toString()), 10));
    }

    /**
     * Seeds a text with a link (3 s old) and a downloaded video row with a 2,048-byte file (2 s
     * old). It then checks what each part of the list opens: a double tap on the text, the link
     * inside it, the sender's avatar and the video.
     */
    @Test
    public void messagesOpenTheirScreensFromTheList() throws Exception {
        long now = System.currentTimeMillis();
        String peerJid = screens.peer.getJid();
        Chat text = new Chat("t" + System.nanoTime(), false, peerJid, peerJid, screens.me.getJid(),
                "see http://www.cloudapp.example/page", 0, 5222, now - 3000, 0, 1);
        assertTrue(ChatUtil.saveMessageInfoToDB(text));
        File clip = new File(screens.app.getExternalFilesDir(null), "clip" + System.nanoTime() + ".mp4");
        Files.write(clip.toPath(), new byte[2048]);
        com.example.bean.OfflineFileMessageContent content = new com.example.bean.OfflineFileMessageContent(clip.getName(), "mp4", 2048);
        content.setId("v" + System.nanoTime());
        Chat video = new Chat("v" + System.nanoTime(), false, peerJid, peerJid, screens.me.getJid(), content.toString(),
                0, 5222, now - 2000, 8, 1);
        video.setMessageStatus(209);
        video.setFileLocalPath(clip.getAbsolutePath());
        assertTrue(ChatUtil.saveMessageInfoToDB(video));
        ChatActivity mine = screens.openMine();
        assertTrue(await(() -> rowShows(mine, "see http"), 10));

        // a double tap on the text: the text on its own
        TextView shown = rowText(mine, "see http");
        long t = android.os.SystemClock.uptimeMillis();
        // Two 20 ms presses 60 ms apart at the same point make a double tap.
        for (int i = 0; i < 2; i++) {
            shown.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            shown.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
            t += 60;
        }
        Intent textIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals(ViewTextActivity.class.getName(), textIntent.getComponent().getClassName());
        ViewTextActivity textScreen = Robolectric.buildActivity(ViewTextActivity.class, textIntent).setup().get();
        assertEquals(text.getContent(), ((TextView) textScreen.findViewById(R.id.tvContent)).getText().toString());

        // the link in the text: the web page
        android.text.Spanned spans = (android.text.Spanned) shown.getText();
        // The first ClickableSpan in the shown text is the link; clicking it directly opens
        // WebActivity with the URL.
        spans.getSpans(0, spans.length(), android.text.style.ClickableSpan.class)[0].onClick(shown);
        Intent webIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), webIntent.getComponent().getClassName());
        assertEquals("http://www.cloudapp.example/page", webIntent.getStringExtra("url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, webIntent).setup().get();
        // The web screen's WebView has loaded exactly the URL from the intent.
        assertEquals("http://www.cloudapp.example/page", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // the sender's avatar: its large view
        View avatar = ChatScreens.shown(mine, R.id.ivLeftAvatar);
        t = android.os.SystemClock.uptimeMillis();
        avatar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        avatar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        // A single tap can wait out the double-tap window, so 300 ms of looper time passes before
        // the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent avatarIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals(AvatarActivity.class.getName(), avatarIntent.getComponent().getClassName());
        assertEquals(peerJid, avatarIntent.getStringExtra("jid"));
        assertNotNull(avatarIntent.getParcelableExtra("serverInfo"));
        Robolectric.buildActivity(AvatarActivity.class, avatarIntent).setup();

        // the video: its player
        ChatScreens.shown(mine, R.id.ivLeftImageContent).performClick();
        Intent videoIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), videoIntent.getComponent().getClassName());
        assertEquals(video.getPackageID(), ((Chat) videoIntent.getParcelableExtra("video_chat")).getPackageID());
        Robolectric.buildActivity(VideoPreviewActivity.class, videoIntent).setup();
    }

    /**
     * The peer makes a room, adds me and sends to it; a message there vibrates. The room's details
     * are opened from the chat title and its switchRemind turned on, after which the stored room
     * reports isRemind. Then a message vibrates nothing, and the details opened again show the
     * switch on.
     */
    @Test
    public void aRoomMutedInItsDetailsStaysMutedAndItsMessagesRaiseNoAlert() throws Exception {
        String serverId = screens.serverId();
        String name = "room" + System.nanoTime();
        org.jivesoftware.smackx.muc.MultiUserChat muc = screens.peerService.createMultiUserChat(serverId, name, screens.peer.getUserName(), null, null);
        assertNotNull(muc);
        String roomJid = muc.getRoom();
        assertTrue(screens.peerService.addRoomMembers(serverId, roomJid, java.util.Arrays.asList(screens.me.getJid())));
        com.example.bean.Room room = new com.example.bean.Room();
        room.setJid(roomJid);
        room.setOwnerJid(screens.me.getJid());
        room.setP5222(5222);
        assertTrue(screens.myService.joinRoom(serverId, room));
        // Saved, so RoomUtil.getRoom can later read back the switch's state.
        com.example.bean.Utils.RoomUtil.saveRoomToDB(room);
        // as RoomActivity opens a room's chat
        ChatActivity mine = screens.open(screens.myService, new Intent(screens.app, ChatActivity.class)
                .putExtra("sessionRoom", room).putExtra("adminInfo", false));
        android.os.Vibrator vibrator = (android.os.Vibrator) screens.app.getSystemService(android.content.Context.VIBRATOR_SERVICE);

        // Clears any earlier pattern, so getPattern afterwards tells only whether this message
        // vibrated.
        org.robolectric.shadows.ShadowVibrator.reset();
        assertTrue(screens.peerService.sendTextMessage(serverId, roomJid, "to everyone", true, null));
        assertTrue(await(() -> rowShows(mine, "to everyone"), 15));
        assertNotNull("the room's message alerts", shadowOf(vibrator).getPattern());

        // the room's details from the chat's title, its mute switch on
        mine.findViewById(R.id.title_right_image).performClick();
        // The title button starts the details for a result.
        Intent details = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(RoomInfoActivity.class.getName(), details.getComponent().getClassName());
        RoomInfoActivity info = Robolectric.buildActivity(RoomInfoActivity.class, details).setup().get();
        idle();
        ((android.widget.CompoundButton) info.findViewById(R.id.switchRemind)).setChecked(true);
        assertTrue("stored", await(() -> com.example.bean.Utils.RoomUtil.getRoom(roomJid, 5222).isRemind(), 10));

        org.robolectric.shadows.ShadowVibrator.reset();
        assertTrue(screens.peerService.sendTextMessage(serverId, roomJid, "quietly", true, null));
        assertTrue(await(() -> rowShows(mine, "quietly"), 15));
        assertNull("a muted room's message does not", shadowOf(vibrator).getPattern());
        // the details opened from the chat again show it muted
        mine.findViewById(R.id.title_right_image).performClick();
        // A new details screen built from the chat's next intent must read the stored state and
        // show the switch on.
        RoomInfoActivity again = Robolectric.buildActivity(RoomInfoActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.switchRemind)).isChecked());
    }

    /**
     * Depth-first search in child order. Returns the first GridView found, or null when none is
     * below the view.
     */
    private static android.widget.GridView findGrid(View view) {
        if (view instanceof android.widget.GridView) {
            return (android.widget.GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.GridView grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
