package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import app.util.QrCodeParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** AccountInfoActivity as the settings tab opens it (an account page: the stored account as "user"). */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {
    private SxtService service;
    private User user;
    private AccountInfoActivity screen;

    @Before
    public void openAccount() throws Exception {
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
        user = TestAccounts.newUser("info");
        TestAccounts.loggedIn(service, user);
        UserUtil.saveUserInfoToDB(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class).putExtra("user", user);
        screen = Robolectric.buildActivity(AccountInfoActivity.class, intent).setup().get();
        assertNotNull(TestAccounts.await(() -> user.getUserName().equals(text(screen, R.id.tvAccount)) ? screen : null));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String nicknameOnServer(User user) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        try {
            connection.login(user.getUserName(), user.getPassword(), "check");
            VCard vCard = new VCard();
            vCard.load(connection, user.getJid());
            return vCard.getNickName();
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void newNicknameReachesTheServerAndShows() throws Exception {
        screen.findViewById(R.id.rlNickName).performClick();
        ShadowActivity.IntentForResult rename = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ServerNameActivity.class.getName(), rename.intent.getComponent().getClassName());
        assertEquals(2, rename.intent.getIntExtra("changeType", 0));

        ServerNameActivity editor = Robolectric.buildActivity(ServerNameActivity.class, rename.intent).setup().get();
        String nickname = "nk" + System.nanoTime() % 100000;
        ((EditText) editor.findViewById(R.id.etServerName)).setText(nickname);
        editor.findViewById(R.id.title_right_text).performClick();
        assertNotNull(TestAccounts.await(() -> editor.isFinishing() ? editor : null));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        shadowOf(screen).receiveResult(rename.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals(nickname, text(screen, R.id.tvNickName));
        assertEquals(nickname, nicknameOnServer(user));
        assertEquals(nickname, UserUtil.getUser(user.getServerInfo().getServerId()).getNickName());
    }

    @Test
    public void myQrCodeShowsTheAccountsAddFriendCode() throws Exception {
        screen.findViewById(R.id.rlMyQrCode).performClick();
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(DisplayQRInvitationActivity.class.getName(), shown.getComponent().getClassName());
        CodeInfo code = QrCodeParser.parseQrCode(shown.getStringExtra("codeContent"));
        assertEquals(CodeInfo.ACTION_ADD_FRIEND, code.getAction());
        assertEquals(user.getUserName(), code.getInviter());
        assertEquals(user.getServerInfo().getKey(), code.getUser().getServerInfo().getKey());

        DisplayQRInvitationActivity qr = Robolectric.buildActivity(DisplayQRInvitationActivity.class, shown).setup().get();
        assertTrue(TestAccounts.await(() -> ((ImageView) qr.findViewById(R.id.ivCodeContent)).getDrawable()) != null);
    }
}
