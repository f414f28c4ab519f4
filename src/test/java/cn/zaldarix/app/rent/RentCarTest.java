/*
 * Drives the rental flow under Robolectric against a backend stub. Each test seeds users, cars or
 * orders through Stub.call, taps through the screens with AppHost, and then checks both the
 * visible texts and the orders the stub has stored. The helpers chain in a fixed order: login
 * seeds a verified user and logs in, openCar goes from home through the car list to the detail
 * screen, chooseTimes fills both times, and submit confirms the order and returns the next screen.
 * Every test runs under the freshStart rule.
 */
package cn.zaldarix.app.rent;

import static cn.zaldarix.app.AppHost.dialogTexts;
import static cn.zaldarix.app.AppHost.home;
import static cn.zaldarix.app.AppHost.logInAs;
import static cn.zaldarix.app.AppHost.text;
import static cn.zaldarix.app.AppHost.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.Stub;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.common.NaviGuideActivity;
import cn.zaldarix.app.activity.divid.DivideCarDetailActivity2;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.person.BailActivity;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Renting a car: its detail screen, times, return station, map and navigation, the order and paying it. */
@RunWith(RobolectricTestRunner.class)
public class RentCarTest {
    /**
     * One phone number for the whole class; login, logIn and the user seeds all use it, so the
     * seeded user and the logged-in user are the same account.
     */
    static final String PHONE = "13900000001";

    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    /**
     * The detail screen shows the car's name, prices, plate, station and contact. After
     * chooseTimes the total is ¥525.00 and the pay screen shows the same amount. The stub then
     * holds one order with status 0 (unpaid), returning to station 1 when no other station is
     * chosen.
     */
    @Test
    public void aCarIsOrderedAndItsPaymentOpens() throws Exception {
        login();
        Activity detail = openCar("大众朗逸");
        assertEquals(DivideCarDetailActivity2.class, detail.getClass());
        List<String> texts = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("大众朗逸", "¥15.00", "¥150.00",
                "牌照号:沪A**345", "人民广场站", "畅行租车", "021-60000001")));
        chooseTimes(detail);
        assertEquals("¥525.00", text(detail, R.id.tv_total_price));
        Activity pay = submit(detail);
        assertEquals(DividTimePayActivity.class, pay.getClass());
        // The pay screen writes the amount with a full-width yen sign and the detail screen with
        // the half-width one, so the two asserts use different characters.
        assertEquals("￥525.00", text(pay, R.id.tv_amount));
        JSONObject order = onlyOrder();
        assertEquals("0", order.getString("status"));
        assertEquals("525.00", order.getString("orderAmount"));
        assertEquals("1", order.getString("returnStationId"));
    }

    /**
     * The night discount opens its own car list, so openRow is used instead of openCar. The
     * package fixes the pick-up at 20:00 today, and the expected text is built from the device's
     * current date as MM-dd.
     */
    @Test
    public void aNightPackageCarHasThePackagesTimesAndPrice() throws Exception {
        login();
        home().findViewById(R.id.taocan).performClick();
        AppHost.follow(5000).findViewById(R.id.discount_night).performClick();
        Activity detail = openRow("大众朗逸");
        assertEquals("夜间套餐", text(detail, R.id.tv_night_name));
        assertEquals("¥90.00", text(detail, R.id.tv_night_price));
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()) + " 20:00", text(detail, R.id.in_take_car_time));
        // the package fixes the times
        detail.findViewById(R.id.in_return_car_time_click).performClick();
        assertTrue(dialogTexts().toString().contains("夜间套餐的取车和还车时间由套餐固定，不能修改。"));
        assertEquals("¥600.00", text(detail, R.id.tv_total_price));
        assertEquals("￥600.00", text(submit(detail), R.id.tv_amount));
        // comboId 1 records that the order was placed under the package.
        assertEquals("1", onlyOrder().getString("comboId"));
    }

    /**
     * Nobody is logged in at first, so pressing submit leads to LoginActivity instead of placing
     * an order.
     */
    @Test
    public void theUserIsCheckedBeforeTheOrder() throws Exception {
        Activity detail = openCar("大众朗逸");
        chooseTimes(detail);
        detail.findViewById(R.id.commit).performClick();
        Activity login = AppHost.follow(5000);
        assertEquals(LoginActivity.class, login.getClass());
        // a user whose papers are still being checked
        Stub.call("user", "phone", PHONE, "idStatus", "0", "driverStatus", "0");
        logIn(login);
        // Resuming the detail screen by hand stands for coming back to it after the login, so it
        // picks up the new user before submit is pressed again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        AppHost.run(1000);
        detail.findViewById(R.id.commit).performClick();
        AppHost.run(1500);
        assertTrue(dialogTexts().toString().contains("您的证件信息正在审核中"));
        // The warning dialog is all that happens; no order reaches the stub.
        assertEquals(0, orders().length());
    }

    /**
     * Worked numbers: the waiver switch lifts the total from 525.00 to 545.00, a 20.00 item that
     * the order later carries as ORDERSOFMP.
     */
    @Test
    public void theSwitchesChangeTheTotalAndTheOrder() throws Exception {
        login();
        Activity detail = openCar("大众朗逸");
        chooseTimes(detail);
        // the excess waiver adds its price
        detail.findViewById(R.id.swithButton).performClick();
        assertEquals("¥545.00", text(detail, R.id.tv_total_price));
        // no free deposit without the bond: the app offers to pay it
        detail.findViewById(R.id.free_cash_swithButton).performClick();
        AppHost.run(1500);
        assertTrue(dialogTexts().toString().contains("您的账户尚未充值保证金"));
        // right_btn on the bond dialog is the button that leads to BailActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        assertEquals(BailActivity.class, AppHost.follow(5000).getClass());
        // with the bond paid, the deposit is waived on return
        Stub.call("user", "phone", PHONE, "bond", "1000.00");
        // The bond is seeded and the detail screen is then resumed so it reloads the account.
        // After that, the deposit shows as waived.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        AppHost.run(1500);
        assertEquals("已免", text(detail, R.id.car_cash_price));
        detail.findViewById(R.id.swithButton).performClick();
        // With the deposit waived, the total is 45.00. That is the amount the order stores,
        // together with the 20.00 waiver item and useBond true.
        assertEquals("¥45.00", text(detail, R.id.tv_total_price));
        assertEquals(DividTimePayActivity.class, submit(detail).getClass());
        JSONObject order = onlyOrder();
        assertEquals("45.00", order.getString("orderAmount"));
        assertEquals("20.00", order.getJSONObject("items").getString("ORDERSOFMP"));
        assertEquals("true", order.getString("useBond"));
    }

    @Test
    public void aReturnStationIsChosenOnTheMap() throws Exception {
        login();
        Activity detail = openCar("大众朗逸");
        detail.findViewById(R.id.in_return_car_station_click).performClick();
        Activity map = AppHost.follow(5000);
        assertEquals(CarOrStationLocActivity2.class, map.getClass());
        map.findViewById(R.id.rl_change_station).performClick();
        Dialog stations = ShadowDialog.getLatestDialog();
        View picker = stations.findViewById(R.id.pv_station_list);
        // Drags the station picker upward by 40 dp converted to pixels (density 2 gives -80 px).
        // Confirming afterwards yields the second station, stored as station 2 in the order.
        drag(picker, -picker.getResources().getDisplayMetrics().density * 40);
        stations.findViewById(R.id.tv_sure1).performClick();
        // The chosen station travels back to the detail screen, which still exists beneath the
        // map.
        AppHost.run(500);
        assertEquals("南京东路站", text(detail, R.id.in_return_car_station));
        chooseTimes(detail);
        submit(detail);
        assertEquals("2", onlyOrder().getString("returnStationId"));
    }

    @Test
    public void theCarsStationIsShownAndNavigatedTo() throws Exception {
        // the phone has its storage card, which navigation needs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity detail = openCar("大众朗逸");
        detail.findViewById(R.id.car_station_rl).performClick();
        Activity map = AppHost.follow(5000);
        assertEquals(CarOrStationLocActivity2.class, map.getClass());
        // the window gets its focus once shown; the station's marker and address follow
        map.onWindowFocusChanged(true);
        AppHost.run(3000);
        List<String> texts = AppHost.texts(map.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("取车网点", "上海市黄浦区人民大道185号",
                "上海市黄浦区人民大道地铁站")));
        // rl_go_there starts NaviGuideActivity, whose end node is the station address shown on the
        // map.
        map.findViewById(R.id.rl_go_there).performClick();
        Activity guide = AppHost.follow(5000);
        assertEquals(NaviGuideActivity.class, guide.getClass());
        assertEquals("上海市黄浦区人民大道地铁站", text(guide, R.id.tv_end_node));
    }

    @Test
    public void aNamelessFirstReturnStationCanBeConfirmed() throws Exception {
        // the return stations as the car's detail screen hands them on, the first without a name
        Activity map = AppHost.start(new Intent(AppHost.app(), CarOrStationLocActivity2.class).putExtra("type", "0")
                .putExtra("stationId", "1").putExtra("data", "[{\"stationId\":\"1\",\"latitude\":\"31.2317\","
                        + "\"longitude\":\"121.4757\"},{\"stationId\":\"2\",\"stationName\":\"南京东路站\"}]"));
        // With no drag the picker stays on the first, nameless station, and confirming must still
        // close the dialog.
        map.findViewById(R.id.rl_change_station).performClick();
        Dialog stations = ShadowDialog.getLatestDialog();
        stations.findViewById(R.id.tv_sure1).performClick();
        assertFalse(stations.isShowing());
    }

    /**
     * Takes the same route as the navigation test but with no position. The app must show a toast
     * and start no navigation screen.
     */
    @Test
    public void withoutTheUsersPositionNavigationWaitsForIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity detail = openCar("大众朗逸");
        // the phone has no fix of its position
        MyApplication.location = null;
        // A system property lives for the whole JVM, so the finally block clears it even when an
        // assert fails, keeping it out of later tests.
        System.setProperty("location.lat", "0");
        try {
            detail.findViewById(R.id.car_station_rl).performClick();
            Activity map = AppHost.follow(5000);
            map.onWindowFocusChanged(true);
            AppHost.run(3000);
            map.findViewById(R.id.rl_go_there).performClick();
            AppHost.run(1000);
            assertEquals("暂时没有获取到您的地理位置,请稍后重试!", ShadowToast.getTextOfLatestToast());
            // A null from nextStarted within 1000 ms means no further activity was started.
            assertNull(AppHost.nextStarted(1000));
        } finally {
            System.clearProperty("location.lat");
        }
    }

    @Test
    public void theCarsPromotionsTakeTurnsOnlyWhileItsScreenIsOpen() throws Exception {
        // an empty list shows none
        Stub.call("car", "carId", "1", "activeInfos", "");
        Activity detail = openCar("大众朗逸");
        AppHost.run(3000);
        assertEquals(View.GONE, detail.findViewById(R.id.ad_article).getVisibility());

        // Two promotions separated by a comma; the switcher shows them in turn.
        Stub.call("car", "carId", "1", "activeInfos", "满100减10,首租立减20");
        detail = openCar("大众朗逸");
        TextSwitcher active = (TextSwitcher) detail.findViewById(R.id.tv_active);
        // Waits until one of the switcher's two children holds the first promotion, showing that
        // the rotation has started.
        AppHost.waitFor("the second", () -> promotions(active).contains("满100减10"));
        // Destroying the screen must stop the rotation. The two texts captured right after it must
        // stay the same for three more seconds.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
        List<String> last = promotions(active);
        AppHost.run(3000);
        assertEquals(last, promotions(active));
    }

    /** The texts the switcher's two views hold (the one shown, the one coming or gone). */
    static List<String> promotions(TextSwitcher switcher) {
        // A TextSwitcher holds at most two TextViews, so children 0 and 1 are all of them.
        return Arrays.asList(((TextView) switcher.getChildAt(0)).getText().toString(),
                ((TextView) switcher.getChildAt(1)).getText().toString());
    }

    /**
     * With sofmpRequired set, the waiver switch starts checked and its 20.00 is already in the
     * total: 525.00 + 20.00 = 545.00.
     */
    @Test
    public void aRequiredExcessWaiverIsInTheTotal() throws Exception {
        Stub.call("car", "carId", "1", "sofmpRequired", "1");
        Activity detail = openCar("大众朗逸");
        chooseTimes(detail);
        assertTrue(((CompoundButton) detail.findViewById(R.id.swithButton)).isChecked());
        assertEquals("¥545.00", text(detail, R.id.tv_total_price));
    }

    /**
     * Two rounds on one order. With no result set, PayTask's answer makes the app show a failure
     * and the order stays at status 0. With a 9000 answer the app opens the order detail, but the
     * status only becomes 1 once the backend receives the server notification.
     */
    @Test
    public void alipayLeavesTheOrderUnpaidUntilItPays() throws Exception {
        Activity pay = orderAndPay("0.00");
        pay.findViewById(R.id.rl_alipay).performClick();
        pay.findViewById(R.id.btn_commit).performClick();
        AppHost.run(3000);
        assertTrue(dialogTexts().toString().contains("支付失败"));
        assertEquals("0", onlyOrder().getString("status"));

        PayTask.setNextResult("resultStatus={9000};memo={};result={partner=\"p\"&success=\"true\"&sign=\"s\"}");
        pay.findViewById(R.id.btn_commit).performClick();
        assertEquals(OrderDetailActivity.class, AppHost.follow(5000).getClass());
        // Alipay's server then tells the backend
        String orderId = onlyOrder().getString("orderId");
        // The backend replies success to the notification, which names the order by its id with an
        // A prefix; only then is the order marked paid.
        assertEquals("success", post("payment/ali/notifyByAlipay", "out_trade_no=A" + orderId + "&trade_status=TRADE_SUCCESS"));
        assertEquals("1", onlyOrder().getString("status"));
    }

    /**
     * Same rounds as the Alipay case, driven through UPPayAssistEx. There is no server
     * notification step, so only the screen change is checked.
     */
    @Test
    public void unionPayLeavesTheOrderUnpaidUntilItPays() throws Exception {
        Activity pay = orderAndPay("0.00");
        pay.findViewById(R.id.rl_unionpay).performClick();
        pay.findViewById(R.id.btn_commit).performClick();
        AppHost.run(3000);
        assertTrue(dialogTexts().toString().contains("支付失败"));
        assertEquals("0", onlyOrder().getString("status"));

        UPPayAssistEx.setNextResult("success");
        pay.findViewById(R.id.btn_commit).performClick();
        assertEquals(OrderDetailActivity.class, AppHost.follow(5000).getClass());
    }

    /**
     * Worked numbers: 500.00 is below the 525.00 order, so the low-balance toast shows and the
     * order stays 0. Raising the balance to 600.00 lets it pay, leaving 600.00 - 525.00 = 75.00.
     */
    @Test
    public void theBalancePaysUnlessItIsTooLow() throws Exception {
        Activity pay = orderAndPay("500.00");
        pay.findViewById(R.id.rl_balance_pay).performClick();
        pay.findViewById(R.id.btn_commit).performClick();
        AppHost.run(2000);
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("0", onlyOrder().getString("status"));

        Stub.call("user", "phone", PHONE, "balance", "600.00");
        pay.findViewById(R.id.btn_commit).performClick();
        assertEquals(OrderDetailActivity.class, AppHost.follow(5000).getClass());
        assertEquals("1", onlyOrder().getString("status"));
        assertEquals("75.00", new JSONArray(Stub.call("state", "kind", "users")).getJSONObject(0).getString("balance"));
    }

    /**
     * An order already seeded for car 2 makes the backend refuse a second one. The dialog's left
     * button opens the order list, and the stub still holds only the seeded order.
     */
    @Test
    public void anUnfinishedOrderRefusesANewOne() throws Exception {
        login();
        Stub.call("order", "phone", PHONE, "carId", "2");
        Activity detail = openCar("大众朗逸");
        chooseTimes(detail);
        detail.findViewById(R.id.commit).performClick();
        AppHost.run(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        AppHost.run(1500);
        assertTrue(dialogTexts().toString().contains("您有尚未完结的订单,是否立即查看"));
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        assertEquals(OrdersManageActivity.class, AppHost.follow(5000).getClass());
        assertEquals(1, orders().length());
    }

    // ---- helpers ----

    /** Logs in, orders car 1 for an hour and opens its payment screen; the user has the given balance. */
    static Activity orderAndPay(String balance) throws Exception {
        login();
        Stub.call("user", "phone", PHONE, "balance", balance);
        Activity detail = openCar("大众朗逸");
        chooseTimes(detail);
        return submit(detail);
    }

    /** Home, its rent button (the nearby cars list), then the named car's row: the car's detail screen. */
    static Activity openCar(String name) throws Exception {
        home().findViewById(R.id.bt_wyzc).performClick();
        return openRow(name);
    }

    /** The list the app opens next, then a tap on the row showing the name. */
    static Activity openRow(String name) throws Exception {
        // Waits up to 5000 ms for the list activity, then runs 1500 ms so its rows can load.
        Activity list = AppHost.follow(5000);
        AppHost.run(1500);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.my_recycler);
        // Only rows the RecyclerView has laid out are its children, so the car must be among them.
        // The first matching row is clicked and the loop stops.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHost.texts(rows.getChildAt(i)).contains(name)) {
                rows.getChildAt(i).performClick();
                break;
            }
        }
        Activity detail = AppHost.follow(5000);
        AppHost.run(1500);
        return detail;
    }

    /** Picks the first pick-up time the selector offers and the first return time after it. */
    static void chooseTimes(Activity detail) {
        // One click opens the pick-up selector, and the two confirms then set the pick-up time and
        // the return time in that order.
        detail.findViewById(R.id.in_take_car_time_click).performClick();
        AppHost.run(1000);
        confirmTimeSelector();
        confirmTimeSelector();
        AppHost.run(1500);
    }

    static void confirmTimeSelector() {
        // Presses the first Button found in the latest dialog's view tree, which serves as the
        // confirm button.
        Dialog d = ShadowDialog.getLatestDialog();
        views(d.getWindow().getDecorView(), Button.class).get(0).performClick();
        AppHost.run(300);
    }

    /** Presses submit, confirms the order dialog, and returns the screen the app opens next. */
    static Activity submit(Activity detail) throws Exception {
        detail.findViewById(R.id.commit).performClick();
        // The confirmation dialog needs time to appear after submit, hence the wait before bt_ok
        // is pressed.
        AppHost.run(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        return AppHost.follow(5000);
    }

    static JSONArray orders() throws Exception {
        return Stub.state("orders");
    }

    static JSONObject onlyOrder() throws Exception {
        // Asserts that exactly one order exists before returning it, so a test that made none or
        // two fails here.
        JSONArray all = orders();
        assertEquals(1, all.length());
        return all.getJSONObject(0);
    }

    /** Drags a view vertically by dy pixels. */
    static void drag(View v, float dy) {
        // All three events share one downTime, as a single gesture does. x stays at 10 and only y
        // moves, from 100 to 100 + dy.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    /** A verified user, logged in through the login screen. */
    static void login() throws Exception {
        // idStatus and driverStatus 1 mark the papers as checked; theUserIsCheckedBeforeTheOrder
        // seeds 0 instead to get the checking dialog.
        Stub.call("user", "phone", PHONE, "idStatus", "1", "driverStatus", "1");
        logIn(AppHost.start(new Intent(AppHost.app(), LoginActivity.class)));
    }

    static void logIn(Activity login) {
        logInAs(login, PHONE);
        AppHost.run(2000);
    }

    /** A call to the backend as another server would make it (form POST), returning the raw reply. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1/app/" + path).openConnection();
        // A form body needs doOutput set before getOutputStream is called.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // The \A delimiter makes the whole body one token. An empty body has no token, so an empty
        // string is returned. disconnect runs in finally whether or not the read succeeds.
        try (Scanner s = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        } finally {
            conn.disconnect();
        }
    }
}
