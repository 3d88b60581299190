package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bean.User;
import com.example.bean.Utils.AuditUtil;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.xmpp.error.ErrorCodes;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * SearchRosterActivity as InvitationActivity's search row opens it: a user is searched by name and sent a friend
 * request from SearchRosterListActivity; the request waits in the other account's audits list on its phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRosterActivityTest {

    /** InvitationActivity as MainServerFragment's "invite" row opens it. */
    private static InvitationActivity openInvitation() {
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), InvitationActivity.class)
                .putExtra("serverNameKey", "local server");
        return Robolectric.buildActivity(InvitationActivity.class, invite).setup().get();
    }

    /** The search screen as InvitationActivity's "search" row starts it. */
    private static SearchRosterActivity openSearch() throws Exception {
        return openSearch(openInvitation());
    }

    private static SearchRosterActivity openSearch(InvitationActivity invitation) throws Exception {
        invitation.findViewById(R.id.rlSearch).performClick();
        Intent intent = shadowOf(invitation).getNextStartedActivity();
        assertEquals(SearchRosterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchRosterActivity.class, intent).setup().get();
    }

    private static void search(SearchRosterActivity screen, String name) {
        EditText field = screen.findViewById(R.id.etServerName);
        field.setText(name);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The request sent to the searched user by the "add" of its row in the search results. */
    private static void requestFriendship(User requester, User other) throws Exception {
        requestFriendship(openSearch(), requester, other);
    }

    private static void requestFriendship(SearchRosterActivity search, User requester, User other) throws Exception {
        search(search, other.getUserName());
        Intent found = TestAccounts.await(() -> shadowOf(search).getNextStartedActivity());
        assertEquals(SearchRosterListActivity.class.getName(), found.getComponent().getClassName());
        assertEquals(Collections.singletonList(other.getUserName()), found.getStringArrayListExtra("searchUserNames"));
        SearchRosterListActivity results = Robolectric.buildActivity(SearchRosterListActivity.class, found).setup().get();
        View name = TestAccounts.awaitText(results, R.id.tvUserName, other.getUserName());
        ((View) name.getParent()).findViewById(R.id.tvStatus).performClick();
        TestAccounts.awaitText(results, R.id.tvStatus, results.getString(R.string.added));
        assertNotNull(TestAccounts.await(() ->
                AuditUtil.hasUnaudited(other.getJid(), requester.getJid(), 5222, 0) ? Boolean.TRUE : null));
    }

    @Test
    public void aUserFoundBySearchAcceptsTheRequestFromTheAudits() throws Exception {
        User me = TestAccounts.newUser("seeker"), other = TestAccounts.newUser("found");
        SxtService myPhone = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        SxtService otherPhone = TestAccounts.loggedIn(other);
        requestFriendship(me, other);
        assertFalse("a request is no friendship yet", TestAccounts.hasRow(me, other) || TestAccounts.hasRow(other, me));

        TestAccounts.servesScreens(otherPhone);
        InvitationActivity invitation = openInvitation();
        // the search row's badge counts it (the row itself shows in admin mode only)
        assertNotNull(TestAccounts.await(() -> "1".equals(((TextView) invitation.findViewById(R.id.tvAuditFlag)).getText().toString()) ? Boolean.TRUE : null));
        SearchRosterActivity audits = openSearch(invitation);
        View requester = TestAccounts.awaitText(audits, R.id.tvName, me.getUserName());
        ((View) requester.getParent()).findViewById(R.id.btnAccept).performClick();

        assertNotNull(TestAccounts.await(() -> TestAccounts.hasRow(me, other) && TestAccounts.hasRow(other, me) ? Boolean.TRUE : null));
        assertNotNull("the accepted request leaves the list", TestAccounts.await(() ->
                ((ListView) audits.findViewById(R.id.auditList)).getAdapter().getCount() == 0 ? Boolean.TRUE : null));

        // searched again, the friend's row reads "added" and offers no second request
        TestAccounts.servesScreens(myPhone);
        SearchRosterActivity again = openSearch();
        search(again, other.getUserName());
        SearchRosterListActivity results = Robolectric.buildActivity(SearchRosterListActivity.class,
                TestAccounts.await(() -> shadowOf(again).getNextStartedActivity())).setup().get();
        View status = ((View) TestAccounts.awaitText(results, R.id.tvUserName, other.getUserName()).getParent()).findViewById(R.id.tvStatus);
        assertNotNull(TestAccounts.await(() -> results.getString(R.string.added).equals(((TextView) status).getText().toString())
                && !status.isEnabled() ? Boolean.TRUE : null));
    }

    /**
     * The server's admin on its phone, MainActivity opened on the contacts page as the login routes a main-server
     * account: the invite row's screen shows the search row; a user found there is sent a request, and the request
     * of a member who registered with the admin's invitation is accepted in the same screen.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void theAdminSearchesAndAcceptsItsInvitedMemberFromTheMainScreen() throws Exception {
        SxtService adminPhone = AndroidHost.provideService(SxtService.class);
        User admin = TestAccounts.loggedInAdmin(adminPhone), other = TestAccounts.newUser("found");
        TestAccounts.loggedIn(other);
        String serverId = admin.getServerInfo().getServerId();
        String invitation = adminPhone.getChatSession(serverId)
                .getCodeInfo(DisplayQRInvitationActivityTest.nickname(), adminPhone.getRegCode(serverId)).getContent();

        // the member's phone registers with the invitation (and asks its inviter to be friends)
        SxtService memberPhone = AndroidHost.provideService(SxtService.class);
        ChooseWayToLoginRegisterActivity chooser = ChooseWayToLoginRegisterActivityTest.openChooser();
        ChooseWayToLoginRegisterActivityTest.typeCode(chooser, invitation);
        Mall.next(DisplayQRInvitationActivityTest.registerThroughChooser(chooser), MainActivity.class);
        User member = memberPhone.findUserByJid(serverId);
        assertNotNull(TestAccounts.await(() -> AuditUtil.hasUnaudited(admin.getJid(), member.getJid(), 5222, 0) ? true : null));

        // the admin's phone: its account stored as the main server's, as its login stores it
        UserUtil.saveUserInfoToDB(admin);
        TestAccounts.servesScreens(adminPhone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("selectionPage", 11)).setup().get();
        assertNotNull(MainActivityTest.awaitShown(main, main.getString(R.string.invite_new_user)));
        MainActivityTest.tapRow(main.findViewById(R.id.phsmMainServerListView), main.getString(R.string.invite_new_user));
        InvitationActivity invite = Mall.next(main, InvitationActivity.class);
        assertTrue("the admin's invitation screen shows the search row", invite.findViewById(R.id.rlSearch).isShown());
        Mall.tap(invite.findViewById(R.id.rlSearch));
        SearchRosterActivity search = Mall.next(invite, SearchRosterActivity.class);
        requestFriendship(search, admin, other);

        View requester = TestAccounts.awaitText(search, R.id.tvName, member.getUserName());
        Mall.tap(((View) requester.getParent()).findViewById(R.id.btnAccept));
        assertNotNull(TestAccounts.await(() -> TestAccounts.hasRow(admin, member) && TestAccounts.hasRow(member, admin) ? Boolean.TRUE : null));
    }

    @Test
    public void aRequestSwipedAwayIsRejected() throws Exception {
        User me = TestAccounts.newUser("asker"), other = TestAccounts.newUser("refuser");
        me.setIsMainServer(true);
        SxtService myPhone = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        SxtService otherPhone = TestAccounts.loggedIn(other);
        requestFriendship(me, other);

        TestAccounts.servesScreens(otherPhone);
        SearchRosterActivity audits = openSearch();
        View requester = TestAccounts.awaitText(audits, R.id.tvName, me.getUserName());
        View row = (View) requester.getParent().getParent();
        swipeLeft((ListView) audits.findViewById(R.id.auditList), row);
        View reject = ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
        assertTrue("the swipe shows the reject action", reject.isShown());
        reject.performClick();

        assertNotNull(TestAccounts.await(() -> AuditUtil.hasUnaudited(other.getJid(), me.getJid(), 5222, 0) ? null : Boolean.TRUE));
        assertFalse(otherPhone.isRosterExists(me.getServerInfo().getServerId(), me.getJid()));
        assertNull("the requester (a main-server account) stays logged in", TestAccounts.await(() ->
                myPhone.getChatSession(me.getServerInfo().getServerId()) == null ? Boolean.TRUE : null, 2));
        assertFalse(TestAccounts.hasRow(me, other) || TestAccounts.hasRow(other, me));
    }

    @Test
    public void aRequestSentWhileTheOtherIsOfflineWaitsForItsLogin() throws Exception {
        User me = TestAccounts.newUser("early"), other = TestAccounts.newUser("away");
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        SxtService otherPhone = Robolectric.buildService(SxtService.class).create().get();
        assertEquals(success, otherPhone.register(other, false, null).getCode());
        TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        SearchRosterActivity search = openSearch();
        search(search, other.getUserName());
        SearchRosterListActivity results = Robolectric.buildActivity(SearchRosterListActivity.class,
                TestAccounts.await(() -> shadowOf(search).getNextStartedActivity())).setup().get();
        TestAccounts.click(((View) TestAccounts.awaitText(results, R.id.tvUserName, other.getUserName()).getParent()).findViewById(R.id.tvStatus));
        TestAccounts.awaitText(results, R.id.tvStatus, results.getString(R.string.added));
        assertFalse(AuditUtil.hasUnaudited(other.getJid(), me.getJid(), 5222, 0));

        // the server hands the pending request over when the other account logs in
        assertEquals(success, otherPhone.login(other).getCode());
        TestAccounts.servesScreens(otherPhone);
        TestAccounts.awaitText(openSearch(), R.id.tvName, me.getUserName());
    }

    @Test
    public void anEmptyNameIsRefusedAndAnUnknownOneFindsNobody() throws Exception {
        User me = TestAccounts.newUser("blank");
        TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        SearchRosterActivity search = openSearch();
        search(search, "   ");
        assertEquals(search.getString(R.string.user_name_not_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) search.findViewById(R.id.etServerName)).getText().toString());

        search(search, "nobody" + System.nanoTime());
        assertNotNull(TestAccounts.awaitDialog(search.getString(R.string.search_user_be_empty)));
        assertNull("nothing found opens no result list", shadowOf(search).getNextStartedActivity());
    }

    /** A finger moving from the row's right edge to its left, as a user swipes a row open. */
    private static void swipeLeft(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        float from = list.getWidth() - 5, to = 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from - (from - to) * i / 5, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, to, y, 0));
    }
}
