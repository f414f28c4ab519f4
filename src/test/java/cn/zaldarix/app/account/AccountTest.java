/*
 * Robolectric tests that drive the account screens as a user would. Each test first sets up a user
 * record on the stub backend with Stub.call("user", ...), then clicks through home, Me, login,
 * registration, password reset, identity upload and profile screens with AppHost.open and follow.
 * Results are checked three ways: on screen, in toasts and dialogs; in the app's saved
 * preferences, through sp; and in the backend's own record, through stateOfUser. SMS codes are
 * fetched from the stub with Stub.call("code", ...), and each code step is tried once with
 * wrong(code) before the real code. The freshStart rule resets the backend before each test and
 * finishes every activity afterwards.
 */
package cn.zaldarix.app.account;

import static cn.zaldarix.app.AppHost.home;
import static cn.zaldarix.app.AppHost.loggedInHome;
import static cn.zaldarix.app.AppHost.open;
import static cn.zaldarix.app.AppHost.popup;
import static cn.zaldarix.app.AppHost.text;
import static cn.zaldarix.app.AppHost.waitFor;
import static cn.zaldarix.app.Stub.stateOfUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.Stub;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.WaitressActivity;
import cn.zaldarix.app.activity.login.AuthenticateActivity;
import cn.zaldarix.app.activity.login.BeenLogoutActivity;
import cn.zaldarix.app.activity.login.ForgetPwdActivity;
import cn.zaldarix.app.activity.login.InputValidCodeActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.login.ProtocolActivity;
import cn.zaldarix.app.activity.login.RegistStepOneActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.ViolationCenterActivity;
import cn.zaldarix.app.activity.person.AccountInfoActivity;
import cn.zaldarix.app.activity.person.MimeActivity;
import cn.zaldarix.app.activity.person.ProfileActivity;
import cn.zaldarix.app.manager.AppManager;
import cn.zaldarix.app.net.JsonObjectPostRequest;

import feezu.wcz_lib.tools.SPUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account (issue 3): log in, new-device code, register, forgotten password, identity photos, session end, Me, Profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The number most tests use. Its masked form on screen is 139****0001, which keeps the first 3
     * and last 4 digits.
     */
    static final String PHONE = "13900000001";

    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    // ---- jobs ----

    @Test
    public void logInFromMeSavesTheUser() throws Exception {
        // The password abc123 matches the one AppHost.logInAs types.
        Stub.call("user", "phone", PHONE, "password", "abc123");
        Activity login = open(open(home(), R.id.me), R.id.btn_login);
        assertEquals(LoginActivity.class, login.getClass());

        // Only the phone is filled in, so the first press must be refused on the device. The
        // result is a toast, with the password's warning mark shown and the phone's mark hidden.
        type(login, R.id.et_phone, PHONE);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_wrong_tip_4pwd).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.iv_wrong_tip_4phone).getVisibility());

        type(login, R.id.et_pwd, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        // The login reply takes real time, so the test polls until the login screen finishes
        // itself.
        waitFor(login::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        // After login, the user JSON is saved under login_user and the number under user_phone,
        // while user_pwd stays empty. sp turns a missing key into "", so storing no password at
        // all also passes.
        assertEquals(PHONE, new JSONObject(sp("login_user")).getString("phone"));
        assertEquals(PHONE, sp("user_phone"));
        assertEquals("", sp("user_pwd"));
    }

    @Test
    public void logInOnANewDeviceAsksForASmsCode() throws Exception {
        // The devices list holds only another id, so this device is unknown to the account and the
        // login must ask for a code.
        Stub.call("user", "phone", PHONE, "devices", "an-older-phone");
        Activity login = open(open(home(), R.id.me), R.id.btn_login);
        type(login, R.id.et_phone, PHONE);
        type(login, R.id.et_pwd, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        Activity valid = AppHost.follow(20000);
        assertEquals(InputValidCodeActivity.class, valid.getClass());
        // The code screen shows the number with a country prefix, grouped 3-4-4.
        assertEquals("+86 139 0000 0001", text(valid, R.id.tv_phone));
        // Reads the code the stub issued for this number. This flow uses type 2, while
        // registration reads type 0 and password reset reads type 1.
        String code = Stub.call("code", "phone", PHONE, "type", "2");

        type(valid, R.id.et_valid_code, wrong(code));
        valid.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must not save any login.
        assertEquals("", sp("login_user"));

        type(valid, R.id.et_valid_code, code);
        valid.findViewById(R.id.btn_login).performClick();
        waitFor(valid::isFinishing);
        // Confirming the code closes both the code screen and the login screen under it.
        assertTrue(login.isFinishing());
        assertEquals(PHONE, new JSONObject(sp("login_user")).getString("phone"));
        // The id this device saved under device_id must now be one of the account's devices on the
        // backend.
        assertTrue(stateOfUser(PHONE).getJSONArray("devices").toString().contains(sp("device_id")));
        assertEquals("", sp("user_pwd"));
    }

    @Test
    public void registerWithACodeOpensIdentityVerification() throws Exception {
        String phone = "13900000009";
        // While logged out, tv_menu on Me leads to registration.
        Activity regist = open(open(home(), R.id.me), R.id.tv_menu);
        assertEquals(RegistStepOneActivity.class, regist.getClass());
        // The protocol screen opens on top. The test keeps typing into regist, which stays alive
        // beneath it.
        Activity protocol = open(regist, R.id.tv_protocol);
        assertEquals(ProtocolActivity.class, protocol.getClass());
        assertTrue(AppHost.texts(protocol.getWindow().getDecorView()).contains("用户服务协议"));

        type(regist, R.id.et_phone, phone);
        // Focus moves from the phone field to the password field before the code button is
        // expected to be enabled.
        regist.findViewById(R.id.et_phone).requestFocus();
        regist.findViewById(R.id.et_pwd).requestFocus();
        assertTrue(regist.findViewById(R.id.btn_get_valid_code).isEnabled());
        regist.findViewById(R.id.btn_get_valid_code).performClick();
        // The toast confirms that the code request was accepted; only after it does the backend
        // hold a code to read.
        waitFor(() -> "验证码会以短信的形式发送到您输入的手机号，请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
        String code = Stub.call("code", "phone", phone, "type", "0");
        type(regist, R.id.et_pwd, "pass1234");
        type(regist, R.id.et_reped_pwd, "pass1234");

        // A wrong code first, so the next step must not start.
        type(regist, R.id.et_valid_code, wrong(code));
        regist.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(regist, R.id.et_valid_code, code);
        regist.findViewById(R.id.btn_next).performClick();
        // Registration goes on to identity verification, which offers a skip, and the new user is
        // already logged in.
        Activity auth = AppHost.follow(20000);
        assertEquals(AuthenticateActivity.class, auth.getClass());
        assertEquals("跳过", text(auth, R.id.tv_menu));
        assertEquals(phone, new JSONObject(sp("login_user")).getString("phone"));
        assertEquals("", sp("user_pwd"));
        // The backend keeps the password that was typed at registration.
        assertEquals("pass1234", stateOfUser(phone).getString("password"));
    }

    @Test
    public void aForgottenPasswordIsResetWithACode() throws Exception {
        Stub.call("user", "phone", PHONE, "password", "abc123");
        // Password reset starts from tv_forget_pwd on the login screen.
        Activity forget = open(open(open(home(), R.id.me), R.id.btn_login), R.id.tv_forget_pwd);
        assertEquals(ForgetPwdActivity.class, forget.getClass());
        type(forget, R.id.et_phone, PHONE);
        assertTrue(forget.findViewById(R.id.btn_get_valid_code).isEnabled());
        forget.findViewById(R.id.btn_get_valid_code).performClick();
        waitFor(() -> "验证码会以短信的形式发送到您输入的手机号，请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
        String code = Stub.call("code", "phone", PHONE, "type", "1");
        type(forget, R.id.et_pwd, "newpass1");
        type(forget, R.id.et_newpwd, "newpass1");

        type(forget, R.id.et_valid_code, wrong(code));
        forget.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the backend's password unchanged.
        assertEquals("abc123", stateOfUser(PHONE).getString("password"));

        type(forget, R.id.et_valid_code, code);
        forget.findViewById(R.id.btn_next).performClick();
        // Success is shown in a dialog rather than a toast, so the test waits for any showing
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(done.getWindow().getDecorView()).contains("密码修改成功"));
        assertEquals("newpass1", stateOfUser(PHONE).getString("password"));
        // The left button leads to login, with the number already filled in.
        done.findViewById(R.id.dialog_textView_left).performClick();
        Activity login = AppHost.follow(20000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(PHONE, text(login, R.id.et_phone));
    }

    @Test
    public void identityPhotosAreTakenOrPickedAndUploaded() throws Exception {
        // A user with no photos, so Profile reports the identity papers as incomplete.
        Stub.call("user", "phone", PHONE);
        Activity profile = open(open(loggedInHome(PHONE), R.id.me), R.id.rl_head2);
        assertEquals(ProfileActivity.class, profile.getClass());
        assertEquals("证件信息不全", text(profile, R.id.tv_idcard_status));
        Activity auth = open(profile, R.id.rl_id_card);
        assertEquals(AuthenticateActivity.class, auth.getClass());
        // Done stays disabled until both photos are in.
        assertFalse(auth.findViewById(R.id.btn_done).isEnabled());

        // the ID card from the camera: the camera app writes its photo where the app asked
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Tapping the ID card's camera icon opens a popup whose buttons choose between camera and
        // gallery.
        auth.findViewById(R.id.iv_camera_4id).performClick();
        popupClick(R.id.btn_to_camera);
        // The app asks for a result, so the intent is taken from the shadow's queue of result
        // requests instead of being started.
        ShadowActivity.IntentForResult camera = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo must be written to the file the app named in EXTRA_OUTPUT before RESULT_OK
        // arrives. The reply intent stays empty because the picture is already in that file.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(out.getPath()));
        shadowOf(auth).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // the driving licence from the gallery
        auth.findViewById(R.id.iv_camera_4drivecard).performClick();
        popupClick(R.id.btn_to_gallery);
        ShadowActivity.IntentForResult gallery = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = photo(new File(AppHost.app().getCacheDir(), "licence.png"));
        // A gallery reply carries the chosen file's uri as its data.
        shadowOf(auth).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertTrue(auth.findViewById(R.id.btn_done).isEnabled());
        auth.findViewById(R.id.btn_done).performClick();
        // Both pictures go up over the network, and the upload ends in a dialog with this title,
        // so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("身份认证提醒"));
        JSONObject u = stateOfUser(PHONE);
        // After the upload, both statuses read 0 on the backend.
        assertEquals("0", u.getString("idStatus"));
        assertEquals("0", u.getString("driverStatus"));
        // Uploaded pictures are stored under /pic/upload/ paths.
        assertTrue(u.getString("idPic").startsWith("/pic/upload/"));
        assertTrue(u.getString("driverCardPic").startsWith("/pic/upload/"));
    }

    @Test
    public void anUploadLeftForAMomentStillEndsWithItsDialog() throws Exception {
        Stub.call("user", "phone", PHONE, "driverStatus", "1");     // only the ID card is asked for
        Activity profile = open(open(loggedInHome(PHONE), R.id.me), R.id.rl_head2);
        // Waits for the profile's data to arrive before opening the identity screen.
        waitFor(() -> "139****0001".equals(text(profile, R.id.tv_phone_value)));
        Activity auth = open(profile, R.id.rl_id_card);
        auth.findViewById(R.id.iv_camera_4id).performClick();
        popupClick(R.id.btn_to_gallery);
        ShadowActivity.IntentForResult gallery = shadowOf(auth).getNextStartedActivityForResult();
        File picked = photo(new File(AppHost.app().getCacheDir(), "card.png"));
        shadowOf(auth).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Only the ID card is picked here, and done is pressed without checking that it is
        // enabled.
        auth.findViewById(R.id.btn_done).performClick();
        // the user leaves while the picture goes up, and comes back after it arrived
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(auth);
        waitFor(() -> stateOfUser(PHONE).optString("idPic").startsWith("/pic/upload/"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(auth);
        AppHost.dialogShowing("身份认证提醒");
    }

    @Test
    public void meShowsTheUserAndItsMenuAndProfileChangesTheHeadPicture() throws Exception {
        // gender 1 and both statuses 1 should make Profile check the male button and show the
        // approved labels.
        Stub.call("user", "phone", PHONE, "name", "张三", "gender", "1", "idStatus", "1", "driverStatus", "1");
        Activity me = open(loggedInHome(PHONE), R.id.me);
        assertEquals(MimeActivity.class, me.getClass());
        // Me fills its fields from the network, so the test waits for the number to appear.
        waitFor(() -> PHONE.equals(text(me, R.id.tv_phone)));
        assertEquals("租客已认证", text(me, R.id.tv_auth));
        assertEquals("退出登录", text(me, R.id.tv_menu));
        // Each item is checked only for the activity it asks for. Nothing is started, so Me stays
        // in front for the next click.
        assertStarts(me, R.id.itemview_order_manage, OrdersManageActivity.class);
        assertStarts(me, R.id.itemview_my_account, AccountInfoActivity.class);
        assertStarts(me, R.id.itemview_illegal_log, ViolationCenterActivity.class);
        assertStarts(me, R.id.itemview_contact_waitress, WaitressActivity.class);

        Activity profile = open(me, R.id.rl_head2);
        assertEquals("张三", text(profile, R.id.tv_username_value));
        assertEquals(R.id.rbn_male, ((RadioGroup) profile.findViewById(R.id.rg_gender)).getCheckedRadioButtonId());
        assertEquals("139****0001", text(profile, R.id.tv_phone_value));
        assertEquals("审核通过", text(profile, R.id.tv_idcard_status));

        profile.findViewById(R.id.civ_head).performClick();
        // Here the first popup item picks from the gallery.
        popupClick(R.id.views_popup_item_one);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        File picked = photo(new File(AppHost.app().getCacheDir(), "face.png"));
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The upload starts on its own once the picture comes back, and the toast marks its end.
        waitFor(() -> "恭喜您，成功上传头像！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stateOfUser(PHONE).getString("headPic").startsWith("/pic/upload/"));

        // the Me page opened again shows the new head picture
        Activity me2 = open(AppManager.getAppManager().findActivity(HomeActivity.class), R.id.me);
        // The head image counts as loaded once its drawable is a BitmapDrawable.
        waitFor(() -> ((ImageView) me2.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aHeadPictureThatIsNoImageIsReportedOnMe() throws Exception {
        Stub.call("user", "phone", PHONE, "headPic", "/pic/download/head.jpg");   // the server answers a file, no image
        open(loggedInHome(PHONE), R.id.me);
        // A reply that is not an image must be reported with the network-error toast instead of
        // being drawn.
        AppHost.waitForToast("网络连接异常");
    }

    @Test
    public void logOutFromMe() throws Exception {
        Stub.call("user", "phone", PHONE);
        Activity me = open(loggedInHome(PHONE), R.id.me);
        waitFor(() -> PHONE.equals(text(me, R.id.tv_phone)));
        me.findViewById(R.id.tv_menu).performClick();
        // The confirmation dialog shows at once, so no waiting is needed.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains("您确定要退出登录吗？"));
        // right_btn confirms the logout.
        ask.findViewById(R.id.right_btn).performClick();
        Activity home = AppHost.follow(20000);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(me.isFinishing());
        assertEquals("", sp("login_user"));
        // Logout also drops the session cookie kept on JsonObjectPostRequest.
        assertEquals(null, JsonObjectPostRequest.cookieStr);
    }

    @Test
    public void aLostSessionSendsTheUserToLogIn() throws Exception {
        Stub.call("user", "phone", PHONE);
        Activity home = loggedInHome(PHONE);
        Stub.call("reset");                       // the server forgot its sessions
        // The reset also removes users, so the same user is added again, without any session.
        Stub.call("user", "phone", PHONE);
        open(home, R.id.me);
        // Opening Me must now lead to login.
        assertLoggedOutToLogIn();
    }

    @Test
    public void aDeviceNoLongerCommonSendsTheUserToLogIn() throws Exception {
        Stub.call("user", "phone", PHONE);
        Activity home = loggedInHome(PHONE);
        Stub.call("user", "phone", PHONE, "devices", "other-phone");    // the account now trusts another phone only
        open(home, R.id.me);
        assertLoggedOutToLogIn();
    }

    @Test
    public void aLoginElsewhereEndsThisSessionWithAMessage() throws Exception {
        Stub.call("user", "phone", PHONE);
        Activity home = loggedInHome(PHONE);
        // This device stays in the list, so only the session can end; the other phone's login
        // below takes it over.
        Stub.call("user", "phone", PHONE, "devices", sp("device_id") + ",other-phone");
        otherPhoneLogsIn();
        open(home, R.id.me);
        // The app first opens BeenLogoutActivity, whose dialog explains why the session ended.
        Activity gone = AppHost.follow(20000);
        assertEquals(BeenLogoutActivity.class, gone.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("您的账号已在其他设备登录，请重新登录"));
        // The dialog's left button leads to login and finishes BeenLogoutActivity.
        dialog.findViewById(R.id.dialog_textView_left).performClick();
        Activity login = AppHost.follow(20000);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(gone.isFinishing());
        // The saved login is dropped as well.
        assertEquals("", sp("login_user"));
    }

    // ---- helpers ----

    /** The phone's media scanner, as far as a camera intent needs it: a scanned file keeps its file uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any call with a Bundle whose EXTRA_STREAM is the file uri of the path given as
         * arg, so the uri the app reads back points at the same file. All the other operations
         * return nothing.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider load.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    /**
     * Clicks, then waits up to 2000 ms of app time for an activity intent. It compares only the
     * intent's class name and does not start the activity.
     */
    static void assertStarts(Activity from, int id, Class<?> target) {
        from.findViewById(id).performClick();
        Intent next = AppHost.nextStarted(2000);
        assertNotNull(next);
        assertEquals(target.getName(), next.getComponent().getClassName());
    }

    /**
     * Clicks a button in the popup window that was opened last.
     */
    static void popupClick(int id) {
        popup().findViewById(id).performClick();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The app dropped the saved login and sent the user to log in, back to home afterwards. */
    static void assertLoggedOutToLogIn() {
        // Waits up to 20 s for the login intent. Its back2homePage extra must be true, and the
        // saved login must be empty.
        Intent next = AppHost.nextStarted(20000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("back2homePage", false));
        assertEquals("", sp("login_user"));
    }

    static String sp(String key) {
        // Reads the same preferences the app uses. A missing key and a stored empty string both
        // give "".
        String v = SPUtils.getString(AppHost.app(), key, "");
        return v == null ? "" : v;
    }

    /** Another six digits than the code. */
    static String wrong(String code) {
        // Returns six digits that differ from the code: "123456" gives "000000", and "000000"
        // gives "111111".
        return code.equals("000000") ? "111111" : "000000";
    }

    /** A photo file, as a camera or gallery app would leave it. */
    static File photo(File file) throws Exception {
        // Creates the parent directory, since a cache subfolder or the path a camera intent named
        // may not exist yet.
        file.getParentFile().mkdirs();
        // A 200 by 120 picture with a filled 160 by 80 rectangle, so it is not blank. It is
        // written as PNG whatever the file name ends in.
        BufferedImage img = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(20, 20, 160, 80);
        ImageIO.write(img, "png", file);
        return file;
    }

    /** The same user logging in on another phone (its own session). */
    static void otherPhoneLogsIn() throws Exception {
        // A session cookie comes first from the backend's session path, as the app also does.
        HttpURLConnection session = (HttpURLConnection) new URL("http://demo.example/app/sys/getSession").openConnection();
        session.getResponseCode();
        // Keeps only the name=value pair before the first ;, dropping attributes such as Path.
        String cookie = session.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection login = (HttpURLConnection) new URL("http://demo.example/app/user/login").openConnection();
        login.setDoOutput(true);
        login.setRequestProperty("Cookie", cookie);
        try (OutputStream out = login.getOutputStream()) {
            // Posts the login form with commonDevice set to other-phone, so the backend records a
            // login from another device.
            out.write(("phone=" + PHONE + "&password=abc123&commonDevice=other-phone").getBytes("UTF-8"));
        }
        // The backend's reply must report success.
        assertTrue(new JSONObject(new String(readAll(login), "UTF-8")).getJSONObject("status").getBoolean("success"));
    }

    static byte[] readAll(HttpURLConnection conn) throws Exception {
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try (java.io.InputStream in = conn.getInputStream()) {
            // Reads in 4 KB chunks until the stream ends.
            for (int n; (n = in.read(buf)) > 0; ) {
                bo.write(buf, 0, n);
            }
        }
        return bo.toByteArray();
    }
}
