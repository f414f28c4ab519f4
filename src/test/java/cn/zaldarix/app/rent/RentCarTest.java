package cn.zaldarix.app.rent;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.Stub;
import cn.zaldarix.app.activity.divid.DivideCarDetailActivity2;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.manager.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Renting a car by the hour: its detail screen, times, return station, the order and paying it. */
@RunWith(RobolectricTestRunner.class)
public class RentCarTest {
    static final String PHONE = "13900000001";

    @Before
    public void setUp() throws Exception {
        Stub.call("reset");
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().finishAllActivity();
    }

    @Test
    public void explore() throws Exception {
        login();
        Intent intent = new Intent(AppHost.app(), DivideCarDetailActivity2.class);
        intent.putExtra("carId", "1");
        intent.putExtra("comboId", "");
        intent.putExtra("businessType", "3");
        Activity detail = AppHost.start(intent);
        AppHost.run(2000);
        System.out.println("TEXTS " + AppHost.texts(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.in_take_car_time_click).performClick();
        AppHost.run(1000);
        pickTime();
        pickTime();
        AppHost.run(2000);
        System.out.println("TEXTS " + AppHost.texts(detail.getWindow().getDecorView()));
        detail.findViewById(R.id.commit).performClick();
        AppHost.run(2000);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + AppHost.texts(d.getWindow().getDecorView()));
        d.findViewById(R.id.bt_ok).performClick();
        Activity pay = AppHost.follow(5000);
        assertEquals(DividTimePayActivity.class, pay.getClass());
        System.out.println("PAY " + AppHost.texts(pay.getWindow().getDecorView()));
    }

    /** Confirms the time selector now showing with its first choice. */
    static void pickTime() {
        Dialog d = ShadowDialog.getLatestDialog();
        Button ok = find(d.getWindow().getDecorView(), Button.class);
        ok.performClick();
        AppHost.run(500);
    }

    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A verified user logged in through the login screen. */
    static void login() throws Exception {
        Stub.call("user", "phone", PHONE, "idStatus", "1", "driverStatus", "1");
        Activity login = AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        AppHost.run(2000);
    }
}
