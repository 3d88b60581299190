/*
 * Tests the tag screens against logged-in accounts whose tags are stored as roster groups in the
 * service. TagsActivity lists the account's tags, and each create, rename, delete or member change
 * goes through TagEditActivity, with SelectorRosterActivity for picking members. started and
 * returnResult replay each startActivityForResult round trip by hand. started builds the screen
 * the caller asked for, and returnResult delivers its result back once it finishes. After each
 * step the test checks both the list on screen and the service's getRosterTags, read for one
 * contact or, with a null jid, for the whole account.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bean.User;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * TagsActivity as MainServerFragment's "tags" row opens it (serverId): a tag is created with a member picked in
 * SelectorRosterActivity, renamed and deleted in TagEditActivity; the tags are the account's roster groups.
 */
@RunWith(RobolectricTestRunner.class)
public class TagsActivityTest {

    /**
     * Takes the intent the caller last started for a result, checks it names the expected class
     * and builds that activity from it; it fails if something else was started.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, next.intent).setup().get();
    }

    /**
     * Waits for the opened screen to finish, then hands its result code and result intent to the
     * caller as the answer to the intent that opened it.
     */
    private static void returnResult(Activity caller, Activity opened) throws Exception {
        assertNotNull(TestAccounts.await(() -> opened.isFinishing() ? Boolean.TRUE : null));
        shadowOf(caller).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** The tag's row of the list once it shows (name and member count), for a click. */
    private static View tagRow(TagsActivity tags, String tag, int members) throws Exception {
        // A row shows the name, two spaces and the count in brackets, so 同事 with one member reads
        // "同事  (1)"; the text view's parent is the clickable row.
        return (View) TestAccounts.awaitText(tags, R.id.tvTag, tag + "  (" + members + ")").getParent();
    }

    @Test
    public void aTagIsCreatedWithAMemberRenamedAndDeleted() throws Exception {
        User me = TestAccounts.newUser("tagger"), friend = TestAccounts.newUser("member");
        SxtService myPhone = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        // After befriending, the friend is already in 好友, which later checks expect to survive
        // every tag change.
        TestAccounts.befriend(myPhone, me, TestAccounts.loggedIn(friend), friend);
        String serverId = me.getServerInfo().getServerId();
        // TagsActivity takes the server from the serverId extra, as the caller's row passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagsActivity.class).putExtra("serverId", serverId);
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();

        // The create row is found by its create_tag text, laid out like a tag row.
        TestAccounts.click((View) TestAccounts.awaitText(tags, R.id.tvTag, tags.getString(R.string.create_tag)).getParent());
        TagEditActivity create = started(tags, TagEditActivity.class);
        ((EditText) create.findViewById(R.id.cetTagName)).setText("同事");
        RecyclerView members = create.findViewById(R.id.rvTagRemember);
        // A new tag's member grid starts with a single cell, and clicking it opens the roster
        // picker.
        assertNotNull(TestAccounts.await(() -> members.getChildCount() == 1 ? Boolean.TRUE : null));
        TestAccounts.click(members.getChildAt(0));
        SelectorRosterActivity selector = started(create, SelectorRosterActivity.class);
        TestAccounts.click((View) TestAccounts.awaitText(selector, R.id.tvName, friend.getUserName()).getParent());
        TestAccounts.click(selector.findViewById(R.id.btnConfirmSelection));
        // The picked friend comes back to the edit screen, whose count then reads one member.
        returnResult(create, selector);
        TestAccounts.awaitText(create, R.id.tvMember, create.getString(R.string.member, 1));
        // The title bar's right text saves; the edit screen finishes, and its result refreshes the
        // list.
        TestAccounts.click(create.findViewById(R.id.title_right_text));
        returnResult(tags, create);
        tagRow(tags, "同事", 1);
        // the member joins the tag and keeps the tags it had
        assertEquals(Arrays.asList("同事", "好友"), sorted(myPhone.getRosterTags(serverId, friend.getJid())));

        // Opening an existing tag reuses TagEditActivity, this time loaded with the tag's one
        // member.
        TestAccounts.click(tagRow(tags, "同事", 1));
        TagEditActivity edit = started(tags, TagEditActivity.class);
        TestAccounts.awaitText(edit, R.id.tvMember, edit.getString(R.string.member, 1));
        ((EditText) edit.findViewById(R.id.cetTagName)).setText("同学");
        TestAccounts.click(edit.findViewById(R.id.title_right_text));
        returnResult(tags, edit);
        // Clicking the renamed row both proves the new name shows and opens the screen used for
        // deleting.
        TestAccounts.click(tagRow(tags, "同学", 1));

        TagEditActivity delete = started(tags, TagEditActivity.class);
        TestAccounts.click(delete.findViewById(R.id.btnDeleteTag));
        // Deleting asks for confirmation first, and the tag goes only after it is confirmed.
        TestAccounts.confirm(delete.getString(R.string.delete_tag_hint));
        returnResult(tags, delete);
        // With a null jid, getRosterTags lists the account's tags, so 同学 must leave the account
        // and not just the friend.
        assertNotNull(TestAccounts.await(() -> myPhone.getRosterTags(serverId, null).contains("同学") ? null : Boolean.TRUE));
        // shownText yields null once no 同学 row is visible, and the friend still keeps 好友.
        assertNotNull(TestAccounts.await(() -> TestAccounts.shownText(tags.getWindow().getDecorView(), R.id.tvTag, "同学  (1)") == null ? Boolean.TRUE : null));
        assertTrue(myPhone.getRosterTags(serverId, friend.getJid()).contains("好友"));
    }

    @Test
    public void aMemberIsRemovedFromItsTagAndARenameNeedsTheConnection() throws Exception {
        User me = TestAccounts.newUser("pruner"), friend = TestAccounts.newUser("pruned");
        SxtService myPhone = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        TestAccounts.befriend(myPhone, me, TestAccounts.loggedIn(friend), friend);
        String serverId = me.getServerInfo().getServerId();
        // The friend is put into 球友 through the service before the list opens, so the list starts
        // with that tag.
        assertTrue(myPhone.addRostersToGroup(serverId, "球友", java.util.Collections.singletonList(friend.getJid())));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagsActivity.class).putExtra("serverId", serverId);
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();

        TestAccounts.click(tagRow(tags, "球友", 1));
        TagEditActivity edit = started(tags, TagEditActivity.class);
        TestAccounts.awaitText(edit, R.id.tvMember, edit.getString(R.string.member, 1));
        RecyclerView members = edit.findViewById(R.id.rvTagRemember);
        // the member, the add cell and the remove cell; the remove cell turns the members into delete mode
        assertNotNull(TestAccounts.await(() -> members.getChildCount() == 3 ? Boolean.TRUE : null));
        // Index 2 is the remove cell; afterwards only two cells remain, with the member first.
        TestAccounts.click(members.getChildAt(2));
        assertNotNull(TestAccounts.await(() -> members.getChildCount() == 2 ? Boolean.TRUE : null));
        // In delete mode a click on the member removes it: the count drops to zero, and the
        // service takes 球友 from the friend.
        TestAccounts.click(members.getChildAt(0));
        TestAccounts.awaitText(edit, R.id.tvMember, edit.getString(R.string.member, 0));
        assertNotNull(TestAccounts.await(() -> myPhone.getRosterTags(serverId, friend.getJid()).contains("球友") ? null : Boolean.TRUE));
        assertTrue("its other tags stay", myPhone.getRosterTags(serverId, friend.getJid()).contains("好友"));

        // with the connection gone a rename fails: the screen stays with a toast, the tag keeps its name
        TestAccounts.click(tagRow(tags, "好友", 1));
        TagEditActivity rename = started(tags, TagEditActivity.class);
        TestAccounts.awaitText(rename, R.id.tvMember, rename.getString(R.string.member, 1));
        // The connection is dropped only after the screen has loaded the member, so the load
        // succeeds and the save is the first call to meet the loss.
        myPhone.getChatSession(serverId).disconnectAll();
        ((EditText) rename.findViewById(R.id.cetTagName)).setText("老朋友");
        TestAccounts.click(rename.findViewById(R.id.title_right_text));
        // The save shows the failed toast, the screen stays open, and the friend's only tag is
        // still 好友.
        assertNotNull(TestAccounts.await(() ->
                rename.getString(R.string.failed).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null));
        assertFalse(rename.isFinishing());
        assertEquals(java.util.Collections.singletonList("好友"), myPhone.getRosterTags(serverId, friend.getJid()));
    }

    @Test
    public void aTagNeedsANameAndAMember() throws Exception {
        User me = TestAccounts.newUser("lonely");
        TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        // Built straight from an intent with type 1 and the serverId, without going through the
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagEditActivity.class).putExtra("type", 1)
                .putExtra("serverId", me.getServerInfo().getServerId());
        TagEditActivity create = Robolectric.buildActivity(TagEditActivity.class, intent).setup().get();
        // An empty name is refused first; with a name but no member the add_member toast shows,
        // and the screen never finishes.
        TestAccounts.click(create.findViewById(R.id.title_right_text));
        assertEquals(create.getString(R.string.tag_name_not_be_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.cetTagName)).setText("空标签");
        TestAccounts.click(create.findViewById(R.id.title_right_text));
        assertEquals(create.getString(R.string.add_member), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    /**
     * Sorts a copy so the checks do not depend on the order getRosterTags returns, leaving the
     * returned list as it was.
     */
    private static java.util.List<String> sorted(java.util.List<String> tags) {
        java.util.List<String> copy = new java.util.ArrayList<>(tags);
        java.util.Collections.sort(copy);
        return copy;
    }
}
