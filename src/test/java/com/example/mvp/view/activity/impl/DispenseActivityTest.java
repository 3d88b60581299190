package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.example.bean.ServerInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.VersionManager;

/** The program's start: SyimApp, then the launcher routes by consent and stored accounts. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the app's version record lives on in its singleton, as across real starts
public class DispenseActivityTest {

    @Before
    public void startChatService() {
        // Every test starts with no stored account, which is what routes the launcher to the
        // chooser.
        UserUtil.deleteAllUsers();
        AndroidHost.provideService(SxtService.class);
    }

    /** Runs the launcher as Android starts it and returns the screen it routes to after its countdown. */
    private static Intent routeFromLauncher() throws InterruptedException {
        Activity launcher = Robolectric.buildActivity(DispenseActivity.class).setup().get();
        Intent next = null;
        // At most 50 rounds, each advancing one simulated second, with 50 ms of real sleep between
        // them for the worker thread.
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(launcher).getNextStartedActivity();
            if (next == null) Thread.sleep(50); // the stored accounts are read on a worker thread
        }
        assertNotNull("the launcher routed nowhere", next);
        return next;
    }

    /** A second start of the app: the version was recorded and the privacy policy agreed. */
    private static void startedBefore() {
        VersionManager versionManager = VersionManager.getInstance(RuntimeEnvironment.getApplication());
        // Once agreed and loaded, the launcher routes on the stored accounts, as the two routing
        // tests expect.
        versionManager.setAgreed(true);
        versionManager.load();
    }

    /** The consent dialog that the guide's way on (开始) shows. */
    private static DialogFragment consent(GuideActivity guide) throws Exception {
        Mall.click(guide.getWindow().getDecorView(), "开始");
        DialogFragment consent = null;
        // The last DialogFragment found is taken as the consent dialog; if there is none, the
        // assertion below fails.
        for (Fragment fragment : guide.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) consent = (DialogFragment) fragment;
        }
        assertNotNull("no consent dialog", consent);
        return consent;
    }

    /**
     * A new phone's first start as its user goes through it: the launcher of the manifest, then the guide (ticked,
     * 开始, the privacy policy agreed), each screen read for ten seconds before its tap; the chooser it ends in.
     */
    static ChooseWayToLoginRegisterActivity firstLaunchToChooser() throws Exception {
        Intent start = AndroidHost.launcher();
        assertEquals(DispenseActivity.class.getName(), start.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(DispenseActivity.class, start).setup().get();
        GuideActivity guide = Mall.next(launcher, GuideActivity.class);
        Mall.dwell(guide);
        // The box is ticked before 开始, the order in which the guide is used.
        Mall.tap(guide.findViewById(R.id.cbAgreement));
        assertTrue(Mall.shows(guide.findViewById(R.id.tvUserAgreement), guide.getString(R.string.service_agreement)));
        DialogFragment consent = consent(guide);
        Mall.dwell(guide);
        Mall.tap(consent.getDialog().findViewById(R.id.btnAgree));
        ChooseWayToLoginRegisterActivity chooser = Mall.next(guide, ChooseWayToLoginRegisterActivity.class);
        // Agreeing in the dialog records the consent in VersionManager.
        assertTrue(VersionManager.getInstance(guide).isAgreed());
        return chooser;
    }

    /**
     * Sorted first by name, so it runs before any test has called startedBefore.
     */
    @Test
    public void consentsPrivacyLinkOpensThePrivacyPolicy() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)).setup().get();
        TextView digest = consent(guide).getDialog().findViewById(R.id.tvPrivacyPolicyDigest);
        // the link's tap, as the text's LinkMovementMethod hands it on
        Spanned text = (Spanned) digest.getText();
        // Takes the span under the first character of the privacy link text. The [0] throws if no
        // clickable span is there.
        int at = text.toString().indexOf(guide.getString(R.string.privacy_agreement));
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(digest);
        Intent opened = shadowOf(guide).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), opened.getComponent().getClassName());

        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, opened).setup().get();
        // the page the WebView loads, as it fetches it
        HttpURLConnection fetch = (HttpURLConnection) new URL(shadowOf((WebView) page.findViewById(R.id.wbAgreement)).getLastLoadedUrl()).openConnection();
        assertEquals(200, fetch.getResponseCode());
        // The \A delimiter makes the whole response a single token.
        String html = new java.util.Scanner(fetch.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("<h1>隐私政策</h1>"));
    }

    @Test
    public void noStoredAccountOpensLoginChoice() throws Exception {
        startedBefore();
        Intent next = routeFromLauncher();
        assertEquals(ChooseWayToLoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("intentionType", -1));
    }

    @Test
    public void storedAccountOpensMainScreen() throws Exception {
        startedBefore();
        // A stored account alone sends the launcher to MainActivity's first page.
        UserUtil.saveUserInfoToDB(new User("alice", "secret", new ServerInfo("localhost", 5222, 7777, 9090)));

        Intent next = routeFromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("selectionPage", -1));
    }
}
