package cn.zaldarix.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.Stub;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.person.MimeActivity;
import cn.zaldarix.app.manager.AppManager;

import feezu.wcz_lib.tools.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void setUp() throws Exception {
        Stub.call("reset");
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().finishAllActivity();
    }

    @Test
    public void login() throws Exception {
        Stub.call("user", "phone", "13900000001", "password", "abc123");
        AppHost.launch();
        Activity home = AppHost.follow(20000);
        home.findViewById(R.id.me).performClick();
        Activity me = AppHost.follow(3000);
        assertEquals(MimeActivity.class, me.getClass());
        System.out.println("ME " + AppHost.texts(me.getWindow().getDecorView()));
        me.findViewById(R.id.btn_login).performClick();
        Activity login = AppHost.follow(3000);
        assertEquals(LoginActivity.class, login.getClass());
        System.out.println("LOGIN " + AppHost.texts(login.getWindow().getDecorView()));
        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        AppHost.run(3000);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("SP " + SPUtils.getString(login, "login_user", ""));
        System.out.println("finishing " + login.isFinishing());
        System.out.println("USERS " + Stub.call("state", "kind", "users"));
    }
}
