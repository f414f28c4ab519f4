/*
 * Tests booking a car type by the day at a store, from its detail screen through the reservation
 * to the success screen and the payment and place screens it leads to. The login, time choice,
 * submit, and order lookups come from RentCarTest, and the stub's orders are what each test checks
 * after booking. The book() helper chains login, opening the type, choosing times and submitting,
 * and returns the success screen that the payment and map tests start from. A rule gives each test
 * a fresh start.
 */
package cn.zaldarix.app.rent;

import static cn.zaldarix.app.AppHost.dialogTexts;
import static cn.zaldarix.app.AppHost.home;
import static cn.zaldarix.app.AppHost.text;
import static cn.zaldarix.app.rent.RentCarTest.PHONE;
import static cn.zaldarix.app.rent.RentCarTest.chooseTimes;
import static cn.zaldarix.app.rent.RentCarTest.logIn;
import static cn.zaldarix.app.rent.RentCarTest.login;
import static cn.zaldarix.app.rent.RentCarTest.onlyOrder;
import static cn.zaldarix.app.rent.RentCarTest.openRow;
import static cn.zaldarix.app.rent.RentCarTest.orders;
import static cn.zaldarix.app.rent.RentCarTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.Stub;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.activity.order.PreOrderSuccessActivity;
import cn.zaldarix.app.activity.order.ShopOrderNoticeActivity;
import cn.zaldarix.app.activity.reserve.ReserveCarDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Booking a car type by the day at a store: its detail screen, the reservation and its success screens. */
@RunWith(RobolectricTestRunner.class)
public class BookCarTest {
    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    @Test
    public void aCarTypeIsBookedAndItsSuccessScreenShows() throws Exception {
        login();
        // Reached from home's book button, then from the named type's row.
        Activity detail = openType("大众朗逸");
        assertEquals(ReserveCarDetailActivity.class, detail.getClass());
        List<String> texts = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("大众朗逸", "¥150.00", "/日", "人民广场门店",
                "畅行租车", "021-61000001", "上海市黄浦区西藏中路268号")));
        // the calendar of day prices
        detail.findViewById(R.id.show_day_rent_price_details).performClick();
        AppHost.run(1000);
        List<String> days = AppHost.texts(detail.findViewById(R.id.price_details_recyclerview));
        // The price calendar includes today's day of the month as two digits.
        assertTrue(days.toString(), days.contains(new SimpleDateFormat("dd").format(new Date())));
        // The calendar lists day prices as whole amounts, both ¥150 and ¥180.
        assertTrue(days.toString(), days.contains("¥150") && days.contains("¥180"));

        // the store's phone and place
        detail.findViewById(R.id.tv_telephone_num).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        // Unlike the orders detail, this dial keeps the hyphen in the store's number.
        assertEquals("tel:021-61000001", AppHost.nextStarted(1000).getDataString());
        detail.findViewById(R.id.car_station_rl).performClick();
        Intent place = AppHost.nextStarted(1000);
        assertEquals(CarOrStationLocActivity2.class.getName(), place.getComponent().getClassName());
        assertEquals("31.2330", place.getStringExtra("latitude"));

        // Both screens reckon the booked day from five minutes after now, so the weekend check
        // below uses the same day as the app.
        chooseTimes(detail);
        // a day from the first pick-up time offered: its day price, insurance and deposit
        Calendar pick = Calendar.getInstance();
        pick.add(Calendar.MINUTE, 5);
        boolean weekend = pick.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || pick.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        assertEquals(weekend ? "¥180.00" : "¥150.00", text(detail, R.id.car_price));
        // The total is the day price plus 2030.00 of insurance and deposit: 150 + 2030 = 2180 on a
        // weekday, and 180 + 2030 = 2210 at the weekend.
        assertEquals(weekend ? "¥2210.00" : "¥2180.00", text(detail, R.id.tv_total_price));
        // with the excess waiver
        detail.findViewById(R.id.swithButton).performClick();
        String total = text(detail, R.id.tv_total_price);
        // The switch adds 20.00, for example 2180.00 to 2200.00, and the stub later records that
        // amount under ORDERSOFMP.
        assertEquals(weekend ? "¥2230.00" : "¥2200.00", total);

        Activity success = submit(detail);
        assertEquals(PreOrderSuccessActivity.class, success.getClass());
        assertEquals("大众朗逸", text(success, R.id.tv_car_type));
        assertEquals("人民广场门店", text(success, R.id.tv_get_car_loc));
        // The success screen shows the same total that the detail showed with the waiver.
        assertEquals(total, text(success, R.id.tv_order_amount));
        JSONObject order = onlyOrder();
        assertEquals(order.getString("orderNumber"), text(success, R.id.tv_order_number_value));
        assertEquals("20.00", order.getJSONObject("items").getString("ORDERSOFMP"));
    }

    @Test
    public void theUserIsCheckedBeforeBooking() throws Exception {
        Activity detail = openType("大众朗逸");
        chooseTimes(detail);
        // Not logged in, so the booking button leads to login first.
        detail.findViewById(R.id.commit).performClick();
        Activity login = AppHost.follow(5000);
        assertEquals(LoginActivity.class, login.getClass());
        // a new user who has not sent the papers
        Stub.call("user", "phone", PHONE);
        logIn(login);
        // Resumes the detail screen by hand so it picks up the login before booking again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        AppHost.run(1000);
        detail.findViewById(R.id.commit).performClick();
        AppHost.run(1500);
        assertTrue(dialogTexts().toString().contains("您提交的证件信息不全"));
        // The incomplete papers stop the booking, and no order is created.
        assertEquals(0, orders().length());
    }

    @Test
    public void aBookingIsRefusedWhileAnotherIsUnfinished() throws Exception {
        login();
        // An existing order of another car type for the same user, which blocks the new booking.
        Stub.call("order", "phone", PHONE, "carTypeId", "2");
        Activity detail = openType("大众朗逸");
        chooseTimes(detail);
        detail.findViewById(R.id.commit).performClick();
        AppHost.run(1500);
        // Confirms the first dialog, after which the unfinished order notice appears; the order
        // count stays at the one seeded.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        AppHost.run(1500);
        assertTrue(dialogTexts().toString().contains("您有尚未完结的订单,是否立即查看"));
        assertEquals(1, orders().length());
    }

    @Test
    public void payAtTheStore() throws Exception {
        Activity success = book();
        success.findViewById(R.id.btn_shop_pay).performClick();
        Activity notice = AppHost.follow(5000);
        assertEquals(ShopOrderNoticeActivity.class, notice.getClass());
        List<String> texts = AppHost.texts(notice.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("畅行租车", "人民广场门店", "上海市黄浦区西藏中路268号",
                "021-61000001")));
        notice.findViewById(R.id.rl_shop_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        Intent dial = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02161000001", dial.getDataString());
        notice.findViewById(R.id.btn_sure).performClick();
        assertEquals(HomeActivity.class, AppHost.follow(5000).getClass());
    }

    @Test
    public void payOnline() throws Exception {
        Activity success = book();
        // The balance is seeded after booking, so the balance payment covers the order.
        Stub.call("user", "phone", PHONE, "balance", "5000.00");
        success.findViewById(R.id.btn_online_pay).performClick();
        Activity pay = AppHost.follow(5000);
        assertEquals(DividTimePayActivity.class, pay.getClass());
        assertEquals("￥" + onlyOrder().getString("orderAmount"), text(pay, R.id.tv_amount));
        pay.findViewById(R.id.rl_balance_pay).performClick();
        pay.findViewById(R.id.btn_commit).performClick();
        Intent next = AppHost.nextStarted(5000);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail is started for a day rental, with rentType 2.
        assertEquals(2, next.getIntExtra("rentType", 0));
        // Status "1" shows that the stub took the payment.
        assertEquals("1", onlyOrder().getString("status"));
    }

    @Test
    public void theStoreOnTheMapAndTheOrder() throws Exception {
        Activity success = book();
        success.findViewById(R.id.rl_get_car_loc).performClick();
        Activity map = AppHost.follow(5000);
        assertEquals(CarOrStationLocActivity2.class, map.getClass());
        assertTrue(AppHost.texts(map.getWindow().getDecorView()).contains("取车门店"));
        success.findViewById(R.id.rl_order_number).performClick();
        Intent next = AppHost.nextStarted(5000);
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // Tapping the order number starts that order's detail, keyed by the order id.
        assertEquals(onlyOrder().getString("orderId"), next.getStringExtra("orderId"));
    }

    // ---- helpers ----

    /** Logs in and books car type 1 for a day; returns the success screen. */
    static Activity book() throws Exception {
        // Uses the logged-in user from RentCarTest's login.
        login();
        Activity detail = openType("大众朗逸");
        chooseTimes(detail);
        return submit(detail);
    }

    /** Home, its book button (the long-rent car types list), then the named type's row: its detail screen. */
    static Activity openType(String name) throws Exception {
        home().findViewById(R.id.book).performClick();
        return openRow(name);
    }
}
