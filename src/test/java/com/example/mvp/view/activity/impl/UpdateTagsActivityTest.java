/*
 * Checks that saving a new tag in UpdateTagsActivity adds it to a contact while the contact's
 * existing tags stay. The test puts the friend into school through the service and opens the
 * screen for that friend with school preselected. It then types work and saves, and reads the
 * friend's and the account's tags back from the service.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.example.bean.Roster;
import com.example.bean.User;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UpdateTagsActivity (from RosterInfoActivity): the contact's tags are the account's roster groups it is in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTagsActivityTest {

    @Test
    public void aNewTagIsAddedToTheContactsOthersKept() throws Exception {
        User me = TestAccounts.newUser("tags"), friend = TestAccounts.newUser("friend");
        SxtService service = TestAccounts.loggedIn(AndroidHost.provideService(SxtService.class), me);
        SxtService friendService = TestAccounts.loggedIn(friend);
        String serverId = me.getServerInfo().getServerId();
        TestAccounts.befriend(service, me, friendService, friend);
        // The friend gets school before the screen opens, so the save has an existing tag to keep.
        assertTrue(service.updateRosterTags(serverId, friend.getJid(), Collections.singletonList("school"), null));

        // Only the jid, the owner's jid and the port are set on the Roster passed in the
        // rosterInfo extra.
        Roster roster = new Roster();
        roster.setJid(friend.getJid());
        roster.setOwnerJid(me.getJid());
        roster.setPort(5222);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateTagsActivity.class)
                .putExtra("rosterInfo", roster).putExtra("selectedTags", "school");
        UpdateTagsActivity screen = Robolectric.buildActivity(UpdateTagsActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etNewTags)).setText("work");
        // the save action of the screen's title bar
        TestAccounts.click(screen.findViewById(R.id.title_right_text));

        // The screen finishes on save, and the next await covers the tag reaching the service
        // after that.
        assertNotNull(TestAccounts.await(() -> screen.isFinishing() ? Boolean.TRUE : null));
        // the friend request put the contact into 好友; the saved tags come on top of it
        assertNotNull(TestAccounts.await(() -> service.getRosterTags(serverId, friend.getJid()).contains("work") ? Boolean.TRUE : null));
        // Sorted, so the check covers the whole set: school, work and 好友, and nothing else.
        assertEquals(Arrays.asList("school", "work", "好友"), sorted(service.getRosterTags(serverId, friend.getJid())));
        // The account-wide list, read with a null jid, must hold both saved tags but may hold
        // others.
        assertTrue(sorted(service.getRosterTags(serverId, null)).containsAll(Arrays.asList("school", "work")));
    }

    /**
     * Copies before sorting, so the list from getRosterTags is left as it was.
     */
    private static java.util.List<String> sorted(java.util.List<String> tags) {
        java.util.List<String> copy = new java.util.ArrayList<>(tags);
        Collections.sort(copy);
        return copy;
    }
}
