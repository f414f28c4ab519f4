/*
 * Robolectric tests of the app's start, run against the stub backend over HTTP. They cover the
 * normal path to home, an update offer that stops at its dialog, a missing network, and how a
 * failure reply reaches NetCallBack2. The freshStart rule resets the stub before each test and
 * finishes all activities afterwards, so no test sees another's state.
 */
package cn.zaldarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.net.NetCallBack2;
import cn.zaldarix.app.net.NetHelper;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: splash, update check, then home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    @Test
    public void startReachesHomeWithItsCarousel() throws Exception {
        AppHost.launch();
        Activity home = AppHost.follow(20000);
        assertEquals(HomeActivity.class, home.getClass());
        // Once home is up, the view with id tv_fenmu must read 3.
        assertEquals("3", ((TextView) home.findViewById(R.id.tv_fenmu)).getText().toString());
        assertTrue(AppHost.texts(home.getWindow().getDecorView()).contains("上海市"));
    }

    @Test
    public void anOfferedUpdateShowsItsDialogInsteadOfHome() throws Exception {
        // Before the launch asks for updates, tells the stub to offer version 9.9 with code 99 and
        // a description.
        Stub.call("version", "versionCode", "99", "versionName", "9.9", "newVersionDesc", "修复问题。");
        AppHost.launch();
        // No activity starts within 5000 ms of app time, so the launcher stays on the update
        // dialog.
        assertNull(AppHost.nextStarted(5000));
        Dialog update = ShadowDialog.getLatestDialog();
        assertNotNull(update);
        // The dialog's title is built from the offered versionName.
        assertEquals("发现新版本9.9", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void noNetworkShowsTheSettingsDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppHost.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is read straight after launch, without running the looper any further.
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("未连接网络，请检查WIFI或数据是否开启"));
        assertNull(AppHost.nextStarted(3000));
    }

    @Test
    public void aFailureReplyReachesOnTipsWithItsCode() throws Exception {
        // An array lets the anonymous callback store its results in spite of Java's
        // effectively-final rule.
        final String[] tips = new String[2];
        Map<String, String> params = new HashMap<>();
        params.put("phone", "13900000000");
        params.put("pwd", "abc123");
        NetHelper.reqNet4Data(AppHost.app(), "http://demo.carrental.example/app/user/login", params, new NetCallBack2() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onTips(String msg) {
            }

            @Override
            public void onErr(VolleyError err) {
            }

            @Override
            public void onTips(String code, String msg) {
                tips[0] = code;
                tips[1] = msg;
            }
        });
        // Polls up to 100 times at 100 ms each, 10 seconds of app time, and stops as soon as a
        // code arrives.
        for (int i = 0; i < 100 && tips[0] == null; i++) {
            AppHost.run(100);
        }
        // The failure code must come through the two-argument onTips unchanged.
        assertEquals("ec0002", tips[0]);
    }
}
