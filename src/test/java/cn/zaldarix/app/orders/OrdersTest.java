/*
 * Drives the app's order screens end to end under Robolectric: the tabbed orders list, an order's
 * detail, cancelling, renewing and the invoice request. Each test seeds orders through Stub, walks
 * the UI with AppHost from the home screen, and checks both the shown text and the stub's own
 * record of the order (stateOfOrder). The helpers chain: orders() logs in and opens the list,
 * tab() waits for a tab's rows, open() taps a row, and shown() waits for the detail to load. A
 * rule gives every test a fresh start, and setUp seeds the test user before any screen opens.
 */
package cn.zaldarix.app.orders;

import static cn.zaldarix.app.AppHost.dialogShowing;
import static cn.zaldarix.app.AppHost.home;
import static cn.zaldarix.app.AppHost.listOnPage;
import static cn.zaldarix.app.AppHost.logInAs;
import static cn.zaldarix.app.AppHost.pressDialogButton;
import static cn.zaldarix.app.AppHost.text;
import static cn.zaldarix.app.AppHost.views;
import static cn.zaldarix.app.AppHost.waitFor;
import static cn.zaldarix.app.AppHost.waitForToast;
import static cn.zaldarix.app.Stub.order;
import static cn.zaldarix.app.Stub.stateOfOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.Stub;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.activity.order.DelayOrderActivity;
import cn.zaldarix.app.activity.order.DelayOrderUnPaidActivity;
import cn.zaldarix.app.activity.order.InvoiceActivity;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.ViolationActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders: the list, the order detail, cancel, renew, invoice (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * The user every test logs in as; setUp seeds it, and login types it.
     */
    static final String PHONE = "13900000001";
    /**
     * Orders are seeded with pick-up and return times in this minute-precision form, so values
     * produced here can also be compared to what the screens show, as the renewal tests do with
     * the return time.
     */
    static final SimpleDateFormat MIN = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    /**
     * Runs before each test: the user has both verification statuses set to "1" and a 5000.00
     * balance, which lets the balance payments in the pay and renew tests go through.
     */
    @Before
    public void setUp() throws Exception {
        Stub.call("user", "phone", PHONE, "idStatus", "1", "driverStatus", "1", "balance", "5000.00");
    }

    // ---- helpers ----

    /** Home, its "order" button, the login it asks for, then the orders screen. */
    static Activity orders() throws Exception {
        // Home's order button leads to the login screen first; after logging in, the next activity
        // started is the orders screen.
        Activity login = AppHost.open(home(), R.id.order);
        logInAs(login, PHONE);
        // Waits up to 10 seconds for that activity, then runs the app for 1.5 seconds so the first
        // list request can start before any tab is read.
        Activity orders = AppHost.follow(10000);
        AppHost.run(1500);
        return orders;
    }

    /**
     * Formats the current time shifted by the given minutes, for example -60 gives the time one
     * hour ago. The L suffix makes the product a long, so large offsets such as -9000 minutes
     * (-540,000,000 ms) are computed without any risk of int overflow.
     */
    static String minutesFromNow(int minutes) {
        return MIN.format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /** A stand-in order in use: paid, picked up an hour ago, due back in an hour; more fields may follow. */
    static JSONObject orderInUse(String... more) throws Exception {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and addAll
        // on it would throw; the extra fields are appended after the defaults.
        List<String> fields = new ArrayList<>(Arrays.asList("status", "2", "orderPayStatus", "1", "paid", "540.00",
                "pickCarDate", minutesFromNow(-60), "returnCarDate", minutesFromNow(60)));
        fields.addAll(Arrays.asList(more));
        return order(fields.toArray(new String[0]));
    }

    /** Shows a tab of the orders screen and answers its list, once rows are in. */
    static RecyclerView tab(Activity orders, int tab) throws Exception {
        // listOnPage returns the tab's RecyclerView; the wait below is what makes the returned
        // list usable.
        RecyclerView list = listOnPage(orders, tab);
        // Waits for more than one item, because the adapter also counts a footer: the history test
        // sees ten rows and the footer as 11 items.
        waitFor("rows on tab " + tab, () -> list.getAdapter().getItemCount() > 1);
        // Lets the new rows lay out, since open() searches only the attached child views.
        AppHost.run(200);
        return list;
    }

    /** Taps the row showing the text and answers the order detail it opens, once shown. */
    static Activity open(RecyclerView list, String text) throws Exception {
        // Only the rows currently attached are searched, so the wanted row must lie in the
        // laid-out part of the list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.texts(row).contains(text)) {
                row.performClick();
                // The tap starts the detail screen, which is followed and then waited on until it
                // has loaded its order.
                return shown(AppHost.follow(10000));
            }
        }
        // Fails with the texts actually listed, which shows which rows were present.
        throw new AssertionError(text + " not in " + AppHost.texts(list));
    }

    /** An order detail, once its order is shown. */
    static Activity shown(Activity detail) throws Exception {
        // The class is checked first so that a wrong screen fails at once instead of timing out on
        // a view it lacks.
        assertEquals(OrderDetailActivity.class, detail.getClass());
        // The order number field starts empty and is filled once the order has loaded.
        waitFor("the order's detail", () -> text(detail, R.id.tv_order_number_value).length() > 0);
        return detail;
    }

    /** The orders screen, then the ongoing order's detail. */
    static Activity detail(JSONObject order) throws Exception {
        // Tab 0 holds the ongoing orders, so this helper only works for orders in that tab; the
        // tests for returned and finished orders open tabs 1 and 2 directly.
        return open(tab(orders(), 0), order.getString("orderNumber"));
    }

    static void awaitState(String orderId, String key, String value) throws Exception {
        // Polls the stub's copy of the order; optString yields an empty string for a missing key,
        // so the wait keeps going instead of throwing.
        waitFor("order " + key + " " + value, () -> value.equals(stateOfOrder(orderId).optString(key)));
    }

    /** Pays the pay screen's amount from the account balance. */
    static void payByBalance(Activity pay) {
        // Chooses the balance as the payment method before committing, which relies on the 5000.00
        // balance from setUp.
        pay.findViewById(R.id.rl_balance_pay).performClick();
        pay.findViewById(R.id.btn_commit).performClick();
    }

    /** Renews the order from its detail up to the submitted renewal (the pay screen is asked for next); answers the new return time. */
    static String submitRenewal(Activity detail) throws Exception {
        // On an order in use the menu action is the renewal (see the 续租 check in the renewal
        // test).
        detail.findViewById(R.id.tv_menu).performClick();
        Activity delay = AppHost.follow(5000);
        assertEquals(DelayOrderActivity.class, delay.getClass());
        // The renewal screen opens with a notice about the limit on renewals per order, and its
        // left button dismisses it.
        dialogShowing("每个订单仅可续租两次");
        pressDialogButton(R.id.left_btn);
        delay.findViewById(R.id.in_return_car_time).performClick();
        Dialog selector = ShadowDialog.getLatestDialog();
        // Each wheel of the time selector is set to its maximum, which picks the latest return
        // time offered.
        for (NumberPicker wheel : views(selector.getWindow().getDecorView(), NumberPicker.class)) {
            wheel.setValue(wheel.getMaxValue());
        }
        // The first Button in the selector's view tree is the one pressed to confirm the choice.
        views(selector.getWindow().getDecorView(), Button.class).get(0).performClick();
        // The pattern needs a nonzero leading digit and two decimals, so a zero or empty price
        // does not end the wait; ¥45.00 matches, ¥0.00 does not.
        waitFor("the renewal's price", () -> text(delay, R.id.realPay).matches("¥[1-9][0-9]*\\.[0-9]{2}"));
        // Read before confirming, so the caller can compare it with the return time the stub
        // stores after payment.
        String newReturn = text(delay, R.id.tv_car_time1);
        delay.findViewById(R.id.tv_confirm).performClick();
        return newReturn;
    }

    // ---- the list ----

    @Test
    public void theListShowsEachTabWithTheViolationBadgeAndATapOpensTheOrder() throws Exception {
        // One order of each kind: ongoing, returned with returnViolationStatus "2", finished
        // (status 6), and a long-rent order marked by carTypeId "1".
        JSONObject ongoing = order("status", "1", "orderPayStatus", "1", "paid", "540.00");
        JSONObject returned = order("carId", "2", "status", "3", "orderPayStatus", "1", "returnViolationStatus", "2",
                "pickCarDate", minutesFromNow(-600), "returnCarDate", minutesFromNow(-300));
        JSONObject done = order("carId", "3", "status", "6", "orderPayStatus", "1",
                "pickCarDate", minutesFromNow(-6000), "returnCarDate", minutesFromNow(-5800));
        JSONObject longRent = order("carTypeId", "1", "status", "1", "orderPayStatus", "1");
        Activity orders = orders();
        assertEquals(OrdersManageActivity.class, orders.getClass());
        List<String> ongoingRow = AppHost.texts(tab(orders, 0));
        assertTrue(ongoingRow.toString(), ongoingRow.contains(ongoing.getString("orderNumber")));
        assertTrue(ongoingRow.contains("待取车"));
        // The long-rent order stays out of the default list until the long-rent switch is pressed
        // below.
        assertFalse(ongoingRow.contains(longRent.getString("orderNumber")));
        // the violations tab's badge counts the returned orders waiting for the violation check
        View tabs = orders.findViewById(R.id.indicator);
        // The tab strip's texts include the badge's count, here 1 for the single returned order,
        // placed after the second tab's title.
        waitFor("the badge", () -> "[进行中, 违章查询, 1, 历史订单]".equals(AppHost.texts(tabs).toString()));
        assertTrue(AppHost.texts(tab(orders, 1)).contains(returned.getString("orderNumber")));
        assertTrue(AppHost.texts(tab(orders, 2)).contains(done.getString("orderNumber")));

        // Switches the list to long-rent orders, and the tabs reload for that kind.
        orders.findViewById(R.id.radio_cz).performClick();
        String longNumber = longRent.getString("orderNumber");
        waitFor("the long-rent order", () -> AppHost.texts(tab(orders, 0)).contains(longNumber));
        assertTrue(AppHost.texts(tab(orders, 0)).contains(longRent.getString("carTypeName")));
        // With long-rent orders shown, the strip no longer contains the badge.
        assertEquals("[进行中, 违章查询, 历史订单]", AppHost.texts(tabs).toString());

        Activity detail = open(tab(orders, 0), longNumber);
        assertEquals("待取车", text(detail, R.id.tv_order_status_value));
        assertEquals("取车门店", text(detail, R.id.tv_pick_car_loc));
    }

    @Test
    public void theHistoryLoadsItsNextPageAtTheEnd() throws Exception {
        // Twelve finished orders, each 100 minutes long and starting 300 minutes after the
        // previous one, so that they have distinct dates.
        for (int i = 0; i < 12; i++) {
            order("status", "6", "orderPayStatus", "1",
                    "pickCarDate", minutesFromNow(-9000 + i * 300), "returnCarDate", minutesFromNow(-8900 + i * 300));
        }
        RecyclerView history = tab(orders(), 2);
        // The first page holds ten of the twelve orders.
        assertEquals(11, history.getAdapter().getItemCount()); // ten rows and the footer
        // Scrolling far past the end reaches the footer, which asks for the next page: the
        // remaining 2 rows plus the footer make 13 items.
        history.scrollBy(0, 100000);
        waitFor("the second page", () -> history.getAdapter().getItemCount() == 13);
    }

    @Test
    public void aTapOnTheEmptyTipReachesNoRowLeftBeneathIt() throws Exception {
        order("status", "1", "orderPayStatus", "1", "paid", "540.00");
        Activity orders = orders();
        // The first row's window position is recorded while it is still shown, so the same point
        // can be tapped once the row is gone.
        View row = tab(orders, 0).getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        orders.findViewById(R.id.radio_cz).performClick(); // no ongoing long-rent order
        // The tab's page is two levels above its list, and the empty tip is looked for in the
        // whole page, not just in the list.
        View page = (View) listOnPage(orders, 0).getParent().getParent();
        waitFor("the empty tip", () -> AppHost.texts(page).contains("没有进行中的订单..."));
        // Taps the centre of where the row was, and asserts below that nothing is started within
        // 500 ms.
        AppHost.tap(orders, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        assertNull(AppHost.nextStarted(500));
    }

    // ---- the detail ----

    @Test
    public void theDetailShowsStateAndFeesAndPaysWhatIsOwed() throws Exception {
        // An order with no fields given is expected to be unpaid.
        JSONObject o = order();
        String id = o.getString("orderId");
        Activity detail = detail(o);
        assertEquals("待支付", text(detail, R.id.tv_order_status_value));
        assertEquals("¥" + o.getString("orderAmount"), text(detail, R.id.tv_price_total));
        List<String> fees = AppHost.texts(detail.findViewById(R.id.ll_fee_container));
        assertTrue(fees.toString(), fees.contains("租车订单"));

        detail.findViewById(R.id.tv_confirm).performClick();
        Activity pay = AppHost.follow(5000);
        assertEquals(DividTimePayActivity.class, pay.getClass());
        // The pay screen uses the full-width ￥ sign while the detail uses ¥, so the two texts must
        // be built with different characters.
        assertEquals("￥" + o.getString("orderAmount"), text(pay, R.id.tv_amount));
        payByBalance(pay);
        // Status "1" after payment is what the detail then shows as waiting for pick-up.
        awaitState(id, "status", "1");
        // After payment the app opens the order's detail again, and the test follows it.
        assertEquals("待取车", text(shown(AppHost.follow(5000)), R.id.tv_order_status_value));
    }

    @Test
    public void aReturnedOrderInArrearsPaysWhatItOwes() throws Exception {
        JSONObject o = order("status", "3", "orderPayStatus", "1", "returnViolationStatus", "1", "paid", "500.00",
                "pickCarDate", minutesFromNow(-300), "returnCarDate", minutesFromNow(-180));
        String id = o.getString("orderId");
        // BigDecimal keeps two decimals, so an orderAmount of 620.00 gives 120.00, which is the
        // text the detail and pay screens show.
        String owed = new BigDecimal(o.getString("orderAmount")).subtract(new BigDecimal("500.00")).toPlainString();
        // Returned orders are listed on tab 1, not in the ongoing tab that detail() uses.
        Activity detail = open(tab(orders(), 1), o.getString("orderNumber"));
        assertEquals("欠费", text(detail, R.id.tv_order_status_value));
        assertEquals("¥" + owed, text(detail, R.id.tv_price_total));

        detail.findViewById(R.id.tv_confirm).performClick();
        Activity pay = AppHost.follow(5000);
        assertEquals("￥" + owed, text(pay, R.id.tv_amount));
        payByBalance(pay);
        // Paying the arrears moves returnViolationStatus from "1" to "2".
        awaitState(id, "returnViolationStatus", "2");
        // The stub's paid amount becomes the full order amount: the 500.00 already paid plus the
        // arrears.
        assertEquals(o.getString("orderAmount"), stateOfOrder(id).getString("paid"));
    }

    @Test
    public void theDetailLeadsToThePlacesTheReturnStationChoiceAndThePhone() throws Exception {
        JSONObject o = order("status", "1", "orderPayStatus", "1", "paid", "540.00");
        Activity detail = detail(o);
        assertEquals("人民广场站", text(detail, R.id.tv_get_car_loc));

        detail.findViewById(R.id.rl_get_car_loc).performClick();
        Activity pick = AppHost.follow(5000);
        assertEquals(CarOrStationLocActivity2.class, pick.getClass());
        // The pick-up place screen receives the station's coordinates as a string extra.
        assertEquals("31.2317", pick.getIntent().getStringExtra("latitude"));
        pick.finish();

        detail.findViewById(R.id.rl_return_car_loc).performClick();
        Activity stations = AppHost.follow(5000);
        // The return-station screen is started with type "3".
        assertEquals("3", stations.getIntent().getStringExtra("type"));
        stations.findViewById(R.id.rl_change_station).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        View wheel = chooser.findViewById(R.id.pv_station_list);
        long t = SystemClock.uptimeMillis();
        // A drag from y 100 to y -10000 spins the station wheel to its end, which selects the
        // city's last station, whose id is 5.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, -10000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, -10000, 0));
        chooser.findViewById(R.id.tv_sure1).performClick(); // the last station of the city
        awaitState(o.getString("orderId"), "returnStationId", "5");
        stations.finish();

        detail.findViewById(R.id.rl_telephone).performClick();
        // The dialog shows the number with its hyphen.
        dialogShowing("021-60000001");
        pressDialogButton(R.id.right_btn); // 呼出
        Intent call = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the number with the hyphen removed.
        assertEquals("tel:02160000001", call.getDataString());
    }

    @Test
    public void aReturnedOrderWithAViolationLeadsToItsViolations() throws Exception {
        JSONObject o = order("status", "3", "orderPayStatus", "1", "returnViolationStatus", "2",
                "pickCarDate", minutesFromNow(-600), "returnCarDate", minutesFromNow(-300));
        Stub.call("violation", "orderId", o.getString("orderId"));
        Activity detail = open(tab(orders(), 1), o.getString("orderNumber"));
        assertEquals("待处理", text(detail, R.id.tv_order_status_value));
        detail.findViewById(R.id.rl_order_status).performClick();
        Activity violations = AppHost.follow(5000);
        assertEquals(ViolationActivity.class, violations.getClass());
        assertEquals(o.getString("orderId"), violations.getIntent().getStringExtra("orderId"));
    }

    // ---- cancel ----

    @Test
    public void cancellingShowsThePenaltyFirst() throws Exception {
        JSONObject o = order("status", "1", "orderPayStatus", "1", "paid", "540.00");
        String id = o.getString("orderId");
        Activity detail = detail(o);
        assertEquals("取消订单", text(detail, R.id.tv_menu));
        detail.findViewById(R.id.tv_menu).performClick();
        // Captures the penalty amount from the dialog's text so it can be compared with what the
        // stub records.
        Matcher fine = Pattern.compile("取消订单需缴纳([0-9.]+)元").matcher(dialogShowing("取消订单需缴纳"));
        assertTrue(fine.find());
        // Showing the penalty alone does not cancel: the stub still has status "1".
        assertEquals("1", stateOfOrder(id).getString("status"));

        pressDialogButton(R.id.right_btn); // 继续
        // Status "7" is cancelled, and the stub stores the same penalty that was shown.
        awaitState(id, "status", "7");
        assertEquals(fine.group(1), stateOfOrder(id).getString("liquidatedDamages"));
        waitForToast("取消订单成功");
        waitFor("the cancelled state", () -> "已取消".equals(text(detail, R.id.tv_order_status_value)));
        List<String> fees = AppHost.texts(detail.findViewById(R.id.ll_fee_container));
        // After cancelling, the fee list shows the penalty as a line of its own.
        assertTrue(fees.toString(), fees.contains("违约金") && fees.contains("¥" + fine.group(1)));
    }

    @Test
    public void anUnpaidOrderCancelsAfterTheDailyLimitWarning() throws Exception {
        JSONObject o = order();
        Activity detail = detail(o);
        detail.findViewById(R.id.tv_menu).performClick();
        // An unpaid order shows the daily cancel limit warning in place of a penalty, and its
        // right button goes on to cancel.
        dialogShowing("每日取消订单累计达到5次");
        pressDialogButton(R.id.right_btn);
        awaitState(o.getString("orderId"), "status", "7");
    }

    @Test
    public void aLongRentOrderCancelsAtItsStoreAfterTheWarning() throws Exception {
        JSONObject o = order("carTypeId", "1");
        Activity orders = orders();
        // Long-rent orders are listed only after switching the list to them.
        orders.findViewById(R.id.radio_cz).performClick();
        String number = o.getString("orderNumber");
        waitFor("the long-rent order", () -> AppHost.texts(tab(orders, 0)).contains(number));
        Activity detail = open(tab(orders, 0), number);
        detail.findViewById(R.id.tv_menu).performClick();
        dialogShowing("每日取消订单累计达到5次");
        pressDialogButton(R.id.right_btn);
        awaitState(o.getString("orderId"), "status", "7");
        waitFor("the cancelled state", () -> "已取消".equals(text(detail, R.id.tv_order_status_value)));
    }

    // ---- renew ----

    @Test
    public void aRenewalPicksATimeShowsItsPriceAndIsPaid() throws Exception {
        JSONObject o = orderInUse();
        Activity detail = detail(o);
        // For an order in use the menu action is 续租 instead of cancel.
        assertEquals("续租", text(detail, R.id.tv_menu));
        String newReturn = submitRenewal(detail);
        Activity pay = AppHost.follow(5000);
        assertEquals(DividTimePayActivity.class, pay.getClass());
        payByBalance(pay);
        // Payment succeeds once the stub's return time equals the time the renewal screen showed.
        awaitState(o.getString("orderId"), "returnCarDate", newReturn);
    }

    @Test
    public void anUnpaidRenewalIsOfferedForPaymentAndCanBeCancelled() throws Exception {
        JSONObject o = orderInUse();
        Activity detail = detail(o);
        String newReturn = submitRenewal(detail);
        // The pay screen is only captured, never followed, so the renewal stays unpaid.
        assertNotNull(AppHost.nextStarted(5000)); // the pay screen, left unpaid

        // With a renewal pending, the menu action asks whether to pay it or cancel it.
        detail.findViewById(R.id.tv_menu).performClick();
        dialogShowing("您有未支付的续租订单");
        pressDialogButton(R.id.right_btn); // 支付订单
        Activity unpaid = AppHost.follow(5000);
        assertEquals(DelayOrderUnPaidActivity.class, unpaid.getClass());
        assertEquals(newReturn, text(unpaid, R.id.tv_car_time1));
        String due = text(unpaid, R.id.realPay);
        unpaid.findViewById(R.id.tv_confirm).performClick();
        Activity pay = AppHost.follow(5000);
        // Strips the ¥ from the renewal screen's price and adds the pay screen's full-width ￥, for
        // example ¥45.00 becomes ￥45.00.
        assertEquals("￥" + due.substring(1), text(pay, R.id.tv_amount));
        pay.finish();

        detail.findViewById(R.id.tv_menu).performClick();
        dialogShowing("您有未支付的续租订单");
        pressDialogButton(R.id.right_btn);
        unpaid = AppHost.follow(5000);
        // Cancelling from the unpaid renewal screen removes the renewal from the stub's order.
        unpaid.findViewById(R.id.cancle).performClick();
        waitForToast("续租订单已取消");
        assertEquals(0, stateOfOrder(o.getString("orderId")).getJSONArray("renewals").length());
    }

    @Test
    public void anUnpaidRenewalCancelledOfflineIsNotToldCancelled() throws Exception {
        JSONObject o = orderInUse();
        Activity detail = detail(o);
        submitRenewal(detail);
        assertNotNull(AppHost.nextStarted(5000)); // the pay screen, left unpaid
        detail.findViewById(R.id.tv_menu).performClick();
        dialogShowing("您有未支付的续租订单");
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting no active network makes the app act offline from here on.
        shadowOf(cm).setActiveNetworkInfo(null);
        pressDialogButton(R.id.left_btn); // 取消订单
        assertEquals("当前网络不可用，请检查网络。", ShadowToast.getTextOfLatestToast());
        // The offline cancel leaves the pending renewal in place.
        assertEquals(1, stateOfOrder(o.getString("orderId")).getJSONArray("renewals").length());
    }

    @Test
    public void aRenewalScreenStopsLoadingWhenTheOrderHasNoReturnTime() throws Exception {
        JSONObject o = orderInUse();
        detail(o).findViewById(R.id.tv_menu).performClick();
        // The renewal screen's intent is captured without being followed, so the order can be
        // changed before the screen loads.
        Intent renew = AppHost.nextStarted(5000);
        // Seeds under the same order id with an empty return time, so the renewal screen started
        // next reads an order without one.
        order("orderId", o.getString("orderId"), "returnCarDate", "");
        AppHost.start(renew);
        waitForToast("原还车时间为null");
        // The latest dialog is the loading indicator, and it must be closed after the error toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading
    }

    @Test
    public void aDayRenewalIntoTheCarsNextBookingClosesInsteadOfAskingAgain() throws Exception {
        JSONObject o = orderInUse("businessType", "2");
        // A second user, whose order below takes the same car from 10 to 12 hours from now.
        Stub.call("user", "phone", "13900000002"); // who booked the car for tonight
        order("phone", "13900000002", "status", "1", "orderPayStatus", "1",
                "pickCarDate", minutesFromNow(600), "returnCarDate", minutesFromNow(720));
        detail(o).findViewById(R.id.tv_menu).performClick();
        Activity delay = AppHost.follow(5000);
        assertEquals(DelayOrderActivity.class, delay.getClass());
        // The screen finishes by itself because the renewal would run into that booking, and it
        // shows the toast below.
        waitFor("the renewal screen to close", delay::isFinishing);
        waitForToast("该车辆在续租时间内已被预订");
    }

    // ---- invoice ----

    @Test
    public void anInvoiceRequestChecksItsFormAndIsKept() throws Exception {
        JSONObject o = order("status", "6", "orderPayStatus", "1", "paid", "540.00",
                "pickCarDate", minutesFromNow(-600), "returnCarDate", minutesFromNow(-300));
        String id = o.getString("orderId");
        Activity detail = open(tab(orders(), 2), o.getString("orderNumber"));
        assertEquals("未申请", text(detail, R.id.tv_need_invoice));
        detail.findViewById(R.id.rl_need_invoice).performClick();
        Activity invoice = AppHost.follow(5000);
        assertEquals(InvoiceActivity.class, invoice.getClass());
        ((TextView) invoice.findViewById(R.id.et_username)).setText("张三");
        ((TextView) invoice.findViewById(R.id.et_invoice_head)).setText("上海某某有限公司");
        ((TextView) invoice.findViewById(R.id.et_post_number)).setText("012345");
        ((TextView) invoice.findViewById(R.id.et_contact_phone)).setText("13900000001");
        ((TextView) invoice.findViewById(R.id.et_detail_address)).setText("上海市黄浦区人民大道200号");
        // "012345" is refused as a postcode, so the request is not sent and the stub's invoice
        // flag stays "0".
        invoice.findViewById(R.id.btn_submit).performClick();
        AppHost.run(1000);
        assertEquals("邮编不正确！", ShadowToast.getTextOfLatestToast());
        assertEquals("0", stateOfOrder(id).getString("invoice"));

        ((TextView) invoice.findViewById(R.id.et_post_number)).setText("200001");
        invoice.findViewById(R.id.btn_submit).performClick();
        waitForToast("申请成功");
        assertEquals("1", stateOfOrder(id).getString("invoice"));
        assertEquals("200001", stateOfOrder(id).getJSONObject("invoiceInfo").getString("postcode"));
    }

    @Test
    public void aRequestedInvoiceShowsItsDelivery() throws Exception {
        // Seeds an invoice already requested, with its delivery details, through the invoice.*
        // fields.
        JSONObject o = order("status", "6", "orderPayStatus", "1", "paid", "540.00",
                "pickCarDate", minutesFromNow(-600), "returnCarDate", minutesFromNow(-300), "invoice", "1",
                "invoice.title", "上海某某有限公司", "invoice.userName", "张三", "invoice.postcode", "200001",
                "invoice.phone", "13900000001", "invoice.address", "上海市黄浦区人民大道200号",
                "invoice.expressCompany", "顺丰速运", "invoice.expressId", "SF1234567");
        Activity detail = open(tab(orders(), 2), o.getString("orderNumber"));
        assertEquals("已申请", text(detail, R.id.tv_need_invoice));
        detail.findViewById(R.id.rl_need_invoice).performClick();
        Activity invoice = AppHost.follow(5000);
        // The form is filled from the stored invoice once it loads.
        waitFor("the invoice", () -> "上海某某有限公司".equals(text(invoice, R.id.et_invoice_head)));
        assertEquals("顺丰速运", text(invoice, R.id.tv_express_company));
        assertEquals("运单编号: SF1234567", text(invoice, R.id.tv_express_number));
        // An invoice already requested cannot be submitted again.
        assertEquals(View.GONE, invoice.findViewById(R.id.btn_submit).getVisibility());
    }
}
