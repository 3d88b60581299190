package com.ljs.sxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, headless: does the host's part (Android under Robolectric) and no more. It starts the
 * Application of the manifest and its launcher activity (or the screen named by -Drun.open), lets the program
 * route as it does, and reports each screen reached: the activity, its visible texts and a PNG in target/run/.
 * Options: -Drun.open=<activity class> -Drun.action=<intent action> -Drun.data=<uri> -Drun.extra.<key>=<value>
 * (integers and true/false are passed as such), -Drun.wait=<seconds each screen runs, default 4>,
 * -Drun.account=<name>:<password> (a returning user with that account stored; registered if new).
 * Not a test: Surefire skips it (its name doesn't end in Test); the README's start command runs main().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * Runs the class through JUnitCore so the Robolectric runner sets up Android first. Each
     * failure's trace is printed, and the exit status is 1 on any failure, otherwise 0.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        com.shsy.syimpro.service.SxtService service = AndroidHost.provideService(com.shsy.syimpro.service.SxtService.class);
        Properties p = System.getProperties();
        if (p.getProperty("run.account") != null) {
            storeAccount(service, p.getProperty("run.account"));
        }
        // Without -Drun.action the intent uses ACTION_MAIN, as a launcher start does.
        Intent intent = new Intent(p.getProperty("run.action", Intent.ACTION_MAIN));
        String open = p.getProperty("run.open");
        if (open != null) {
            intent.setClassName(RuntimeEnvironment.getApplication(), open);
        } else {
            // The lookup is limited to the app's own package. The first match is taken, and with
            // no launcher activity launchers.get(0) throws.
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            intent.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        }
        if (p.getProperty("run.data") != null) intent.setData(Uri.parse(p.getProperty("run.data")));
        for (String key : p.stringPropertyNames()) {
            if (!key.startsWith("run.extra.")) continue;
            String name = key.substring("run.extra.".length());
            String value = p.getProperty(key);
            // "7" and "-12" become int extras. A longer number still matches the pattern but fails
            // in Integer.parseInt.
            if (value.matches("-?\\d+")) intent.putExtra(name, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(name, Boolean.parseBoolean(value));
            else intent.putExtra(name, value);
        }
        // Seconds per screen. The default of 4 gives 40 ticks of 100 ms.
        long wait = Long.parseLong(p.getProperty("run.wait", "4"));
        File out = new File("target/run");
        out.mkdirs();
        // At most 10 screens are followed, so a program that keeps starting activities still ends.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // Each tick moves the paused main looper on by 100 ms and also sleeps 100 ms of real
            // time, so background threads get as long as the posted work. With wait 4, both
            // advance about 4 s.
            for (long tick = 0; tick < wait * 10; tick++) { // the program's own clock and its worker threads both run
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            Activity activity = controller.get();
            report(activity, new File(out, screen + "-" + type.getSimpleName() + ".png"));
            // Only the activity that this screen started next is followed; null ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
            // A componentless intent names no class here, and Class.forName would fail on it, so
            // the walk stops.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("intent sent outside the app: " + intent);
                intent = null;
            }
        }
    }

    /**
     * A returning user's device: consent given, and the account name:password (registered on the XMPP stand-in
     * if new) logged in and stored as the login screen stores it.
     */
    private static void storeAccount(com.shsy.syimpro.service.SxtService service, String account) {
        app.util.VersionManager versionManager = app.util.VersionManager.getInstance(RuntimeEnvironment.getApplication());
        // Consent has to be marked before load(), so the stored state is what the app later reads.
        versionManager.setAgreed(true);
        versionManager.load();
        com.example.bean.ServerInfo info = new com.example.bean.ServerInfo("localhost", 5222, 7777, 9090);
        info.setKey("sxt-local-1,run");
        // The limit of 2 keeps later colons in the password: "bob:a:b" gives name "bob" and
        // password "a:b". With no colon the password is "secret".
        String[] parts = account.split(":", 2);
        com.example.bean.User user = new com.example.bean.User(parts[0], parts.length > 1 ? parts[1] : "secret", info);
        service.register(user, false, null); // an existing name is refused and logs in below
        System.out.println("account " + user.getJid() + ": login " + service.login(user).getMessage());
        com.example.bean.Utils.UserUtil.saveUserInfoToDB(user);
    }

    private static void report(Activity activity, File png) throws Exception {
        System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.print(texts);
        // A view that was never laid out has zero size, and createBitmap rejects a zero width or
        // height, so no PNG is written for it.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("picture: " + png.getAbsolutePath());
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
