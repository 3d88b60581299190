package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.ChatUtil;
import com.example.bean.Utils.UserUtil;
import com.example.mvp.view.fragment.impl.AddressBookFragment;
import com.example.mvp.view.fragment.impl.PrivateCloudLoginFragment;
import com.example.mvp.view.fragment.impl.PrivateStoreFragment;
import com.example.mvp.view.fragment.impl.RecentSessionLoginFragment;
import com.example.mvp.view.fragment.impl.SettingFragment;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.xmpp.error.ErrorCodes;

/** MainActivity as DispenseActivity opens it, with the chat service bound later as Android binds it. */
@RunWith(RobolectricTestRunner.class)

public class MainActivityTest {
    private SxtService service;

    @Before
    public void startChatService() {
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
    }

    private static User newUser() {
        ServerInfo info = new ServerInfo("localhost", 5222, 7777, 9090);
        info.setKey("sxt-local-1,test");
        return new User("main" + System.nanoTime(), "secret", info);
    }

    /** Registers and logs in as LoginRegisterActivity's model does, and stores the account as it does. */
    private static void registerAndLogIn(SxtService chatService, User user) {
        int success = ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS);
        assertEquals(success, chatService.register(user, false, null).getCode());
        assertEquals(success, chatService.login(user).getCode());
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean awaitShown(MainActivity main, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (shows(main.getWindow().getDecorView(), text)) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void tabsShowOnceBoundWithReceivedMessageAndAccount() throws Exception {
        // two services share this process's database here: the peer logs in before the account is stored
        User peer = newUser();
        SxtService peerService = Robolectric.buildService(SxtService.class).create().get();
        registerAndLogIn(peerService, peer);
        User me = newUser();
        registerAndLogIn(service, me);
        // friends first: the sessions tab lists the conversations of the roster's contacts
        String serverId = me.getServerInfo().getServerId();
        com.shsy.syimpro.service.TestAccounts.befriend(service, me, peerService, peer);
        assertTrue(peerService.sendTextMessage(serverId, me.getJid(), "hello main", false, null));
        for (int i = 0; i < 100 && ChatUtil.getLastChat(peer.getJid(), 5222) == null; i++) {
            Thread.sleep(100);
        }
        UserUtil.saveUserInfoToDB(me);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectionPage", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue("the sessions tab lists the received message", awaitShown(main, "hello main"));

        int[] tabs = {R.id.rlAddressBook, R.id.rlSetting, R.id.rlStore, R.id.rlCloud, R.id.rlRecentlySession};
        Class<?>[] fragments = {AddressBookFragment.class, SettingFragment.class, PrivateStoreFragment.class,
                PrivateCloudLoginFragment.class, RecentSessionLoginFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag(fragments[i].getName());
            assertTrue(fragments[i].getSimpleName() + " shows", tab != null && tab.isVisible());
            if (tabs[i] == R.id.rlSetting) {
                assertTrue("the settings tab lists the account", awaitShown(main, me.getUserName()));
            }
        }
    }
}
