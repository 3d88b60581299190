/*
 * Tests the screen that takes a server code three ways (typed text, camera scan, picture from the
 * gallery) and checks where each read code leads: the login form, backup restore, or an error
 * dialog. Each test opens the chooser, drives a child screen built by hand, and passes that
 * screen's result back to the chooser with receiveResult, because Robolectric starts no activities
 * by itself. Accounts come from newAccount or registered, and the picture path and the camera path
 * share the Gallery provider and the frame builder. The Gallery list is static, so saveQrPicture
 * resets it before each use.
 */
package com.example.mvp.view.activity.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.example.bean.CodeInfo;
import com.example.bean.User;
import com.example.bean.Utils.UserUtil;
import com.ljs.sxt.AndroidHost;
import com.ljs.sxt.Mall;
import com.ljs.sxt.R;
import com.shsy.syimpro.service.SxtService;
import com.shsy.syimpro.service.TestAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.xmpp.error.ErrorCodes;

/** ChooseWayToLoginRegisterActivity as DispenseActivity opens it: a server code typed, scanned from a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures keep their pixels, so a QR code can be read back
public class ChooseWayToLoginRegisterActivityTest {
    /**
     * The app's shared service, fetched again in each setup. The login, binding and online checks
     * go through it.
     */
    private SxtService service;

    @Before
    public void startChatService() {
        // Starts with no accounts stored on the device, so an account left behind by an earlier
        // test cannot change which screen opens.
        UserUtil.deleteAllUsers();
        service = AndroidHost.provideService(SxtService.class);
    }

    /** A new account of the stand-in's server with a name and password the screens accept (2-16, 8-20 characters). */
    static User newAccount(String prefix) {
        User user = TestAccounts.newUser(prefix);
        // The remainder keeps at most nine digits, so the longest prefix used here, "campic" (6
        // characters), gives at most 15 characters. The name changes on each call, so
        // registrations made by earlier runs on the server do not clash with it.
        user.setUserName(prefix + System.nanoTime() % 1_000_000_000L);
        // Eight characters, the shortest password the screens accept.
        user.setPassword("secret12");
        return user;
    }

    static ChooseWayToLoginRegisterActivity openChooser() {
        // Every chooser in these tests is opened with intention type 3. The binding screen opens
        // it with 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseWayToLoginRegisterActivity.class)
                .putExtra("intentionType", 3);
        // setup() takes the activity through create, start and resume, so its views can be tapped
        // at once.
        return Robolectric.buildActivity(ChooseWayToLoginRegisterActivity.class, intent).setup().get();
    }

    /** Types the code into InputStringCodeActivity, opened from the chooser's text row, and hands its answer back. */
    static void typeCode(ChooseWayToLoginRegisterActivity chooser, String code) throws InterruptedException {
        Mall.tap(chooser.findViewById(R.id.llTextCode));
        // Robolectric records a start-for-result in two queues. This reads the one that keeps the
        // request, and the next line takes the same start off the plain queue, so that nextScreen
        // later sees only what the chooser opens after the code has been read.
        ShadowActivity.IntentForResult asked = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(InputStringCodeActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(chooser).getNextStartedActivity();
        InputStringCodeActivity input = Robolectric.buildActivity(InputStringCodeActivity.class, asked.intent).setup().get();
        // The commit button starts disabled and is enabled only once the field holds text, as the
        // next assertions show.
        assertFalse("nothing to send while the field is empty", input.findViewById(R.id.btnCommit).isEnabled());
        Mall.dwell(input);
        ((EditText) input.findViewById(R.id.etStringCode)).setText(code);
        assertTrue(input.findViewById(R.id.btnCommit).isEnabled());
        Mall.tap(input.findViewById(R.id.btnCommit));
        assertTrue(input.isFinishing());
        // Delivers the input screen's result code and intent to the chooser's onActivityResult, as
        // Android would when the input screen finishes.
        shadowOf(chooser).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    private static Intent nextScreen(Activity from, Class<?> expected) throws Exception {
        // The next screen is looked for through TestAccounts.await with a limit of 30, not by a
        // single read, in case the start comes later. A null result fails here and names the
        // screen that opened nothing.
        Intent next = TestAccounts.await(() -> shadowOf(from).getNextStartedActivity(), 30);
        assertNotNull("nothing opened after " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The device's picture gallery (MediaStore's images), holding what the test saved into it. */
    public static final class Gallery extends ContentProvider {
        /**
         * Static and shared by every instance the provider is built into. saveQrPicture clears it,
         * so the picker shows exactly one picture, at grid position 0.
         */
        static final List<File> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns are those the caller asked for, and each row is filled by position. The
            // projection must therefore list six columns in this order: path, name, size in bytes,
            // width, height, date in seconds. If the counts differ, MatrixCursor.addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File picture : pictures) {
                // Width and height are always reported as 400, the side saveQrPicture encodes at.
                // lastModified is in milliseconds and is divided by 1000 to give seconds.
                cursor.addRow(new Object[]{picture.getAbsolutePath(), picture.getName(), picture.length(), 400, 400,
                        picture.lastModified() / 1000});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The code as a QR picture (zxing, through the app's encoder) saved to the gallery. */
    private static void saveQrPicture(String code) throws Exception {
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(code, 400);
        File png = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "code" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        // Empties the list first, so a picture saved by an earlier test is never offered.
        Gallery.pictures.clear();
        Gallery.pictures.add(png);
        // "media" is MediaStore's authority, so queries the picker makes on MediaStore URIs reach
        // Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("media");
    }

    /** Picks the gallery's picture through the photo row: QRScanActivity, then the picture picker. */
    static void pickQrPicture(ChooseWayToLoginRegisterActivity chooser) {
        Mall.tap(chooser.findViewById(R.id.llScanCodePhoto));
        ShadowActivity.IntentForResult scan = shadowOf(chooser).getNextStartedActivityForResult();
        shadowOf(chooser).getNextStartedActivity();
        assertEquals(QRScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, scan.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).getNextStartedActivity();
        com.lzy.imagepicker.ui.ImageGridActivity picker =
                Robolectric.buildActivity(com.lzy.imagepicker.ui.ImageGridActivity.class, pick.intent).setup().get();
        GridView grid = picker.findViewById(R.id.gridView);
        // Selects position 0, the only picture saved. The view argument is null because no item
        // view is needed for the click.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.tvComplete).performClick();
        // Results pass up a chain: from picker to scanner, then in the line below from scanner to
        // chooser. The scanner must already have decoded the picture and finished before its
        // result is passed on.
        shadowOf(scanner).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(scanner.isFinishing());
        shadowOf(chooser).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The camera the scanner view opened (BGAQRCode's QRCodeView holds it in mCamera), to show it a frame. */
    private static Camera cameraOf(View scanView) throws Exception {
        // Reflection on the library's private field. getDeclaredField throws NoSuchFieldException
        // if the field is absent. The scanner view must have been set up first, or the field may
        // not hold a camera yet.
        java.lang.reflect.Field field = cn.bingoogolapple.qrcode.core.QRCodeView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(scanView);
    }

    /** A preview frame (NV21, gray chroma) of a white card, with the code's QR picture in its middle when code is given. */
    private static byte[] cameraFrame(String code, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code covers three quarters of the shorter side and sits centred. Example for a
        // 640x480 preview: side is 480*3/4 = 360, left is (640-360)/2 = 140, top is (480-360)/2 =
        // 60.
        int side = Math.min(size.width, size.height) * 3 / 4;
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        Bitmap qr = code == null ? null : QRCodeEncoder.syncEncodeQRCode(code, side);
        // NV21 layout: a full-size luminance plane followed by interleaved chroma at half
        // resolution in each direction. For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the picture has no colour. Only the luminance bytes, which the
        // loop below overwrites, carry the picture.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean onCode = qr != null && x >= left && x < left + side && y >= top && y < top + side;
                int pixel = onCode ? qr.getPixel(x - left, y - top) : 0xffffffff;
                // Luminance is the plain average of red, green and blue. A white pixel gives
                // (255+255+255)/3 = 255. Only indexes below width*height are written, which is
                // exactly the luminance plane.
                frame[y * size.width + x] = (byte) (((pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) + (pixel & 0xff)) / 3);
            }
        }
        return frame;
    }

    /** The account's login code, as the product builds it. */
    private static String loginCode(User account) {
        return new CodeInfo.LoginCodeBuilder().userName(account.getUserName())
                .serverInfo(account.getServerInfo()).key(account.getServerInfo().getKey()).build().getContent();
    }

    /** The account registered on the server (not on this device). */
    static User registered(String prefix) {
        User account = newAccount(prefix);
        // Uses a separately built SxtService rather than the shared one, so the account exists on
        // the server but is neither logged in nor stored by the shared service.
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS),
                Robolectric.buildService(SxtService.class).create().get().register(account, false, null).getCode());
        return account;
    }

    @Test
    public void bindingABackupServerIsForTheServerItWasAskedFor() throws Exception {
        User first = newAccount("bind");
        // The first account is logged in to one server and the second to another, so the device
        // has two sessions and the binding must choose by serverId.
        TestAccounts.loggedIn(service, first);
        User second = RestoreAccountActivityTest.registeredOnSecondServer("bind");
        assertEquals(ErrorCodes.codeOf(ErrorCodes.ErrorCode.SUCCESS), service.login(second).getCode());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        Intent bind = new Intent(RuntimeEnvironment.getApplication(), BindBackupServerActivity.class)
                .putExtra("serverId", second.getServerInfo().getServerId());
        BindBackupServerActivity binding = Robolectric.buildActivity(BindBackupServerActivity.class, bind).setup().get();
        Intent choose = nextScreen(binding, ChooseWayToLoginRegisterActivity.class);
        assertEquals(1, choose.getIntExtra("intentionType", -1));
        ChooseWayToLoginRegisterActivity chooser = Robolectric.buildActivity(ChooseWayToLoginRegisterActivity.class, choose).setup().get();
        android.widget.TextView hint = chooser.findViewById(R.id.tvHint);
        // Waits until the hint shows the text for binding a new server, because it may change
        // after the screen appears. The lambda returns null until the text matches.
        assertNotNull(TestAccounts.await(() -> chooser.getString(R.string.exist_bind_new_server_hint).equals(hint.getText().toString()) ? true : null, 30));
        assertEquals(chooser.getString(R.string.binding_my_server), chooser.getTitleCenterText().getText().toString());
        // After binding is opened, the service's current user is still the second account.
        assertEquals(second.getUserName(), service.getCurrentUser().getUserName());
    }

    @Test
    public void typedBackupCodeAsksItsPasswordBeforeTheRestore() throws Exception {
        User account = registered("bak");
        String code = new CodeInfo.BackupBuilder().setPrivateKey("pass1234").setUsers(java.util.Collections.singletonList(account))
                .build().getContent();
        ChooseWayToLoginRegisterActivity chooser = openChooser();
        typeCode(chooser, code);
        // The first password is wrong. The screen must ask again with the retry prompt before the
        // right password leads to the restore.
        RestoreAccountActivityTest.enterPassword(chooser.getString(R.string.input_backup_password), "pass4321");
        RestoreAccountActivityTest.enterPassword(chooser.getString(R.string.password_error_retry), "pass1234");
        Intent restore = nextScreen(chooser, LoginRegisterActivity.class);
        CodeInfo read = restore.getParcelableExtra("codeContent");
        // Action 3 is the value a backup code carries into LoginRegisterActivity.
        assertEquals(3, read.getAction());
        assertEquals(account.getUserName(), read.getUser().getUserName());
        // The code that is read carries the account's password as well as its name.
        assertEquals(account.getPassword(), read.getUser().getPassword());
    }

    @Test
    public void aCopiedCodeIsFilledInAndOtherCopiedTextIsNamedNoCode() throws Exception {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        String code = loginCode(newAccount("clip"));
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("code", code));
        // Built with no intent: the clipboard check runs when the input screen opens.
        InputStringCodeActivity input = Robolectric.buildActivity(InputStringCodeActivity.class).setup().get();
        EditText field = input.findViewById(R.id.etStringCode);
        assertNotNull("filled in a second after the screen shows",
                Mall.await(() -> code.equals(field.getText().toString()) ? true : null));

        // Plain text that is not a code. The fresh screen must show a toast naming the app and
        // leave the field empty.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("text", "see you at eight"));
        InputStringCodeActivity again = Robolectric.buildActivity(InputStringCodeActivity.class).setup().get();
        String notACode = again.getString(R.string.illegal_string_code, again.getString(R.string.app_name));
        Mall.awaitToast(notACode);
        assertEquals("", ((EditText) again.findViewById(R.id.etStringCode)).getText().toString());
    }

    @Test
    public void malformedCodesGetTheParsersMessage() throws Exception {
        ChooseWayToLoginRegisterActivity chooser = openChooser();
        String unknown = chooser.getString(R.string.unknown_code);
        // Four inputs: blank, a single word, a longer slash-separated string, and a short
        // slash-separated string. Each must produce the unknown-code dialog.
        for (String code : new String[]{"   ", "hello", "SXT/1/2/localhost@x@7777@9090/sxt-local-1,test/alice/0", "SXT/1/2"}) {
            typeCode(chooser, code);
            android.app.Dialog shown = Mall.awaitDialog(unknown);
            assertNotNull("refused: " + code, shown);
            // Each dialog is dismissed so that the next awaitDialog finds the dialog for the next
            // input. The same chooser is reused, because typeCode drains the start queues it uses
            // each time.
            shown.dismiss();
        }
        // No input reached any screen.
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());
    }

    @Test
    public void codeOfANewerServerAsksToUpdateTheClientAndChecksForIt() throws Exception {
        CodeInfo newer = new CodeInfo.LoginCodeBuilder().userName("alice").serverInfo(TestAccounts.newUser("x").getServerInfo())
                .key("sxt-local-1,test").build();
        // The version is raised one above what the client builds, so the client reads the code as
        // coming from a newer server and refuses it.
        newer.setVersion(newer.getVersion() + 1);
        ChooseWayToLoginRegisterActivity chooser = openChooser();
        typeCode(chooser, newer.getContent());
        android.app.Dialog tooLow = Mall.awaitDialog(chooser.getString(R.string.sxt_client_too_low));
        assertNotNull(tooLow);
        assertEquals(null, shadowOf(chooser).getNextStartedActivity());
        // The positive button starts an update check. The expected toast says the installed client
        // is already the latest.
        tooLow.findViewById(R.id.positiveButton).performClick();
        Mall.awaitToast(chooser.getString(R.string.update_latest)); // the download site publishes no newer client
    }

    @Test
    public void cameraScanOfLoginCodeIsReadIntoTheLogin() throws Exception {
        User account = registered("cam");

        ChooseWayToLoginRegisterActivity chooser = openChooser();
        Mall.tap(chooser.findViewById(R.id.llScanCode));
        // The camera permission has not been granted yet, so tapping the scan row only requests
        // it.
        ShadowActivity.PermissionsRequest asked = shadowOf(chooser).getLastRequestedPermission();
        assertNotNull("the system is asked for the camera", asked);
        assertEquals(android.Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests itself, so the grant is passed to the
        // chooser by hand. Only then does it start the scanner.
        chooser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(chooser).getNextStartedActivityForResult();
        shadowOf(chooser).getNextStartedActivity();
        assertEquals(QRScanActivity.class.getName(), scan.intent.getComponent().getClassName());

        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, scan.intent).setup().get();
        Camera camera = cameraOf(scanner.findViewById(R.id.xvScan));
        assertTrue("the camera previews", shadowOf(camera).isPreviewing());
        // A blank white frame. The scanner must ignore it and stay open.
        shadowOf(camera).invokePreviewCallback(cameraFrame(null, camera));
        assertFalse("a frame without a code is passed over", scanner.isFinishing());
        // The same camera with the login code drawn in. Decoding it must finish the scanner
        // straight away, inside the preview callback.
        shadowOf(camera).invokePreviewCallback(cameraFrame(loginCode(account), camera));
        assertTrue(scanner.isFinishing());
        shadowOf(chooser).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        CodeInfo read = nextScreen(chooser, LoginRegisterActivity.class).getParcelableExtra("codeContent");
        assertEquals(account.getUserName(), read.getUser().getUserName());
        assertEquals(account.getServerInfo().getServerId(), read.getUser().getServerInfo().getServerId());
    }

    @Test
    public void pictureOfLoginCodeIsReadIntoTheLogin() throws Exception {
        User account = registered("pic");
        saveQrPicture(loginCode(account));

        ChooseWayToLoginRegisterActivity chooser = openChooser();
        pickQrPicture(chooser);
        Intent login = nextScreen(chooser, LoginRegisterActivity.class);
        CodeInfo read = login.getParcelableExtra("codeContent");
        assertEquals(account.getUserName(), read.getUser().getUserName());
        assertEquals(account.getServerInfo().getServerId(), read.getUser().getServerInfo().getServerId());
    }

    /** In camera mode the title bar's action opens the picture picker; the code picked there is the scan's result. */
    @Test
    public void pictureChosenInTheCameraScannerIsReadIntoTheLogin() throws Exception {
        User account = registered("campic");
        saveQrPicture(loginCode(account));
        // The permission is granted before the tap, so the scan row opens the scanner directly and
        // no request has to be answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        ChooseWayToLoginRegisterActivity chooser = openChooser();
        Mall.tap(chooser.findViewById(R.id.llScanCode));
        ShadowActivity.IntentForResult scan = shadowOf(chooser).getNextStartedActivityForResult();
        shadowOf(chooser).getNextStartedActivity();
        ActivityController<QRScanActivity> camera = Robolectric.buildActivity(QRScanActivity.class, scan.intent).setup();
        QRScanActivity scanner = camera.get();
        Mall.tap(scanner.getTitleRightImage());
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).getNextStartedActivity();
        // The scanner is paused and stopped, as Android does when the picker covers it. It must
        // stay open while it waits for the result.
        camera.pause().stop(); // the picker covers the scanner
        assertFalse("the scanner waits for the picked picture", scanner.isFinishing());

        com.lzy.imagepicker.ui.ImageGridActivity picker =
                Robolectric.buildActivity(com.lzy.imagepicker.ui.ImageGridActivity.class, pick.intent).setup().get();
        ((GridView) picker.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.tvComplete).performClick();
        // restart, then receiveResult, then resume. This is the order Android uses when returning
        // to the scanner, where the result arrives before onResume.
        camera.restart();
        shadowOf(scanner).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        camera.resume();
        // Decoding the picked picture can finish after resume returns, so the test waits for the
        // scanner to close.
        assertNotNull(Mall.await(() -> scanner.isFinishing() ? true : null));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(chooser).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        CodeInfo read = nextScreen(chooser, LoginRegisterActivity.class).getParcelableExtra("codeContent");
        assertEquals(account.getUserName(), read.getUser().getUserName());
    }

    @Test
    public void typedLoginCodeLogsTheAccountInAndOpensMain() throws Exception {
        User account = registered("code");

        ChooseWayToLoginRegisterActivity chooser = openChooser();
        typeCode(chooser, loginCode(account));
        Intent login = nextScreen(chooser, LoginRegisterActivity.class);
        LoginRegisterActivity screen = Robolectric.buildActivity(LoginRegisterActivity.class, login).setup().get();
        assertEquals(account.getUserName(), ((EditText) screen.findViewById(R.id.etAccount)).getText().toString());
        // The confirm-password field is hidden, so a login code shows the form for logging in, not
        // for registering.
        assertFalse("a login asks the password once", screen.findViewById(R.id.etConfirmPassword).isShown());
        ((EditText) screen.findViewById(R.id.etPassword)).setText(account.getPassword());
        Mall.dwell(screen);
        Mall.tap(screen.findViewById(R.id.btnCommit));

        Intent main = nextScreen(screen, MainActivity.class);
        // The main screen is opened on selection page 12.
        assertEquals(12, main.getIntExtra("selectionPage", -1));
        assertTrue(service.isOnline(account.getServerInfo().getServerId()));
        // After login, the account is stored on the device under localhost, port 5222, the usual
        // XMPP client port. Storing may come late, so the lookup goes through the wait helper.
        assertNotNull(TestAccounts.await(() -> UserUtil.getUser("localhost", 5222), 30));
    }

    @Test
    public void wrongPasswordGetsTheLoginFailureText() throws Exception {
        User account = registered("wrong");

        ChooseWayToLoginRegisterActivity chooser = openChooser();
        typeCode(chooser, loginCode(account));
        LoginRegisterActivity screen = Robolectric.buildActivity(LoginRegisterActivity.class,
                nextScreen(chooser, LoginRegisterActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.etPassword)).setText(account.getPassword() + "x");
        // The password has an extra "x" added, so the server refuses it.
        Mall.tap(screen.findViewById(R.id.btnCommit));

        android.app.Dialog failed = Mall.awaitDialog(screen.getString(R.string.password_mismatching));
        assertNotNull("the server's refusal in the app's words", failed);
        // The dialog names the account that failed to log in.
        assertTrue(Mall.shows(failed.getWindow().getDecorView(), screen.getString(R.string.login_failed, account.getUserName())));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // The refusal started no screen and left the account offline.
        assertFalse(service.isOnline(account.getServerInfo().getServerId()));
    }
}
