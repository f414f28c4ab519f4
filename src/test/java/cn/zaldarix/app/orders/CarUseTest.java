/*
 * Robolectric tests of the vehicle control screen reached from an order's detail: unlocking,
 * locking, honking, finding the car, returning it, and the toolbar menu's cancel or renew. Before
 * each test a user is set in the backend stub. A test makes an order there, opens it through
 * OrdersTest.detail and presses use the car; control and inUse hand back the screen only after
 * shown sees its menu text. Results are read on screen through toasts and labels, and in the stub
 * through stateOfOrder, keyed by the control screen's orderId extra.
 */
package cn.zaldarix.app.orders;

import static cn.zaldarix.app.AppHost.dialogShowing;
import static cn.zaldarix.app.AppHost.pressDialogButton;
import static cn.zaldarix.app.AppHost.text;
import static cn.zaldarix.app.AppHost.waitFor;
import static cn.zaldarix.app.AppHost.waitForToast;
import static cn.zaldarix.app.Stub.order;
import static cn.zaldarix.app.Stub.stateOfOrder;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.Stub;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.order.DelayOrderActivity;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.activity.order.VehicleControlActivity2;
import cn.zaldarix.app.manager.AppManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Use the car: unlock, lock, honk, find it, return it (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class CarUseTest {
    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    @Before
    public void setUp() throws Exception {
        // The user is set before each test, ahead of any order the test creates.
        Stub.call("user", "phone", OrdersTest.PHONE, "idStatus", "1", "driverStatus", "1");
    }

    /** An order of the user (pick-up in ten minutes unless set), its detail, then "use the car". */
    static Activity control(String... fields) throws Exception {
        // order builds the order in the stub from field and value pairs; follow takes the activity
        // that use the car starts.
        JSONObject o = order(fields);
        Activity detail = OrdersTest.detail(o);
        detail.findViewById(R.id.btn_use_car).performClick();
        return shown(AppHost.follow(5000));
    }

    /** The control screen, once its order is shown (the menu names cancel or renew). */
    static Activity shown(Activity control) throws Exception {
        assertEquals(VehicleControlActivity2.class, control.getClass());
        // The right toolbar text stays empty until the order is loaded, so waiting for it keeps
        // tests from acting on a screen with no order yet.
        waitFor("the order to control", () -> text(control, R.id.toolbar_right_tv).length() > 0);
        return control;
    }

    static Activity inUse() throws Exception {
        // Status 2 and paid, picked up 60 minutes ago with the return due in 60: the state in
        // which the menu offers renewal.
        return control("status", "2", "orderPayStatus", "1", "paid", "540.00", "realPickDate", OrdersTest.minutesFromNow(-60),
                "pickCarDate", OrdersTest.minutesFromNow(-60), "returnCarDate", OrdersTest.minutesFromNow(60));
    }

    static String orderId(Activity control) {
        // The id comes from the intent, so it is known even when the order failed to load.
        return control.getIntent().getStringExtra("orderId");
    }

    static JSONObject state(Activity control) throws Exception {
        return stateOfOrder(orderId(control));
    }

    @Test
    public void unlockingStartsTheRental() throws Exception {
        Activity control = control("status", "1", "orderPayStatus", "1", "paid", "540.00");
        assertEquals("取车", text(control, R.id.tv_car_time));
        // Before pick-up the time label reads 取车; unlocking moves the stub's order from status 1
        // to 2 with the door open, and the label then turns to 还车.
        control.findViewById(R.id.control_open_door_image).performClick();
        waitForToast("开锁成功");
        assertEquals("2", state(control).getString("status"));
        assertEquals("open", state(control).getString("door"));
        waitFor("the return time", () -> "还车".equals(text(control, R.id.tv_car_time)));
    }

    @Test
    public void lockingLocksTheCar() throws Exception {
        Activity control = inUse();
        // The door is opened in the stub first, so a locked door afterwards can only come from the
        // lock button.
        Stub.call("order", "orderId", orderId(control), "door", "open");
        control.findViewById(R.id.control_close_door_image).performClick();
        waitForToast("锁车成功");
        assertEquals("locked", state(control).getString("door"));
    }

    @Test
    public void honkingSendsTheMessage() throws Exception {
        inUse().findViewById(R.id.control_whistle_image).performClick();
        waitForToast("消息已发送");
    }

    @Test
    public void findingTheCarShowsItOnTheMap() throws Exception {
        inUse().findViewById(R.id.control_find_car_image).performClick();
        Activity map = AppHost.follow(5000);
        assertEquals(CarOrStationLocActivity2.class, map.getClass());
        assertEquals("4", map.getIntent().getStringExtra("type"));
        // The finder gets the car's position and plate as string extras with type 4; the latitude
        // equals PEOPLES_SQUARE's in the map tests.
        assertEquals(31.2317, Double.parseDouble(map.getIntent().getStringExtra("latitude")), 1e-6);
        assertEquals("沪A12345", map.getIntent().getStringExtra("license"));
    }

    @Test
    public void findingTheCarWorksAfterTheOrderFailedToLoad() throws Exception {
        Activity detail = OrdersTest.detail(OrdersTest.orderInUse());
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Dropping the active network while the control screen opens makes its order load fail;
        // the saved NetworkInfo is put back before find car is pressed, so only that first load is
        // affected.
        shadowOf(cm).setActiveNetworkInfo(null);
        detail.findViewById(R.id.btn_use_car).performClick();
        Activity control = AppHost.follow(5000);
        shadowOf(cm).setActiveNetworkInfo(network);
        control.findViewById(R.id.control_find_car_image).performClick();
        assertEquals(CarOrStationLocActivity2.class, AppHost.follow(5000).getClass());
    }

    @Test
    public void returningTheCarHereThenLockingItEndsTheRental() throws Exception {
        Activity control = inUse();
        String id = orderId(control);
        control.findViewById(R.id.control_return_car_image).performClick();
        dialogShowing("您确定要还车吗？");
        pressDialogButton(R.id.left_btn); // 确定: locates the user, then returns the car there
        OrdersTest.awaitState(id, "status", "3");
        // The lock question is a PopupWindow, not a dialog, so it is found as the application's
        // latest popup window and must be showing before its button is pressed.
        waitFor("the lock question", () -> shadowOf(AppHost.app()).getLatestPopupWindow() != null
                && shadowOf(AppHost.app()).getLatestPopupWindow().isShowing());
        PopupWindow lockAsk = shadowOf(AppHost.app()).getLatestPopupWindow();
        lockAsk.getContentView().findViewById(R.id.btn_lock_car).performClick();
        OrdersTest.awaitState(id, "door", "locked");
        waitFor("the control screen to close", control::isFinishing);
        // back on the order's detail, which heard the order id and shows the returned order
        Activity detail = AppManager.getAppManager().findActivity(OrderDetailActivity.class);
        // The detail is resumed by hand, and the wait then expects its status label to show 待查违章中.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        waitFor("the returned state", () -> "待查违章中".equals(text(detail, R.id.tv_order_status_value)));
    }

    @Test
    public void theMenuCancelsBeforePickUpAfterShowingThePenalty() throws Exception {
        Activity control = control("status", "1", "orderPayStatus", "1", "paid", "540.00");
        // Before pick-up the menu offers cancel; continuing past the penalty dialog sets status 7
        // and leads to the order's detail showing 已取消.
        assertEquals("取消订单", text(control, R.id.toolbar_right_tv));
        control.findViewById(R.id.toolbar_right_tv).performClick();
        dialogShowing("取消订单需缴纳");
        pressDialogButton(R.id.left_btn); // 继续
        OrdersTest.awaitState(orderId(control), "status", "7");
        Activity detail = OrdersTest.shown(AppHost.follow(5000));
        assertEquals("已取消", text(detail, R.id.tv_order_status_value));
    }

    @Test
    public void theMenuRenewsAnOrderInUse() throws Exception {
        Activity control = inUse();
        assertEquals("续租", text(control, R.id.toolbar_right_tv));
        control.findViewById(R.id.toolbar_right_tv).performClick();
        Activity delay = AppHost.follow(5000);
        assertEquals(DelayOrderActivity.class, delay.getClass());
        assertEquals(orderId(control), delay.getIntent().getStringExtra("orderId"));
    }

    @Test
    public void controlIsRefusedForAnOrderNoLongerInUse() throws Exception {
        Activity control = inUse();
        // The stub ends the order behind the screen's back, so the screen still shows it in use;
        // unlocking must be refused by the order's current status, and the stub's status stays 3.
        Stub.call("order", "orderId", orderId(control), "status", "3");
        control.findViewById(R.id.control_open_door_image).performClick();
        waitForToast("订单不在使用中，不能控制车辆");
        assertEquals("3", state(control).getString("status"));
    }

    @Test
    public void homesCarKeyOpensTheOrderInUse() throws Exception {
        JSONObject o = OrdersTest.orderInUse();
        OrdersTest.orders(); // logs in
        // Finishing every activity and opening home again leaves a logged-in user with an order in
        // use, for whom home shows the car key.
        AppManager.getAppManager().finishAllActivity();
        Activity home = AppHost.home(); // the app started again, logged in
        assertEquals(HomeActivity.class, home.getClass());
        waitFor("the car key", () -> home.findViewById(R.id.bt_key).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.bt_key).performClick();
        Activity control = shown(AppHost.follow(5000));
        // The key leads to that same order's control screen, already in the 还车 state.
        assertEquals(o.getString("orderId"), orderId(control));
        assertEquals("还车", text(control, R.id.tv_car_time));
    }
}
