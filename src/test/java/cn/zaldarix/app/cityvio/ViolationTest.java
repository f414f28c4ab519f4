/*
 * Robolectric tests cover violation records, paying fines and customer service. Before each test,
 * setUp seeds a user and two orders through Stub.call and keeps their ids. violation() then adds
 * records to those orders. center(), detailFrom(), orderDetail() and ordersViolations() walk the
 * UI from a logged-in home to the wanted screen. The tests click through and assert on view texts,
 * on started Intents, and on Stub state read back with Stub.call("state", ...).
 */
package cn.zaldarix.app.cityvio;

import static cn.zaldarix.app.AppHost.clickText;
import static cn.zaldarix.app.AppHost.listOnPage;
import static cn.zaldarix.app.AppHost.loggedInHome;
import static cn.zaldarix.app.AppHost.open;
import static cn.zaldarix.app.AppHost.rowOf;
import static cn.zaldarix.app.AppHost.text;
import static cn.zaldarix.app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.Stub;
import cn.zaldarix.app.activity.WaitressActivity;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.activity.order.ViolationActivity;
import cn.zaldarix.app.activity.order.ViolationCenterActivity;
import cn.zaldarix.app.activity.order.ViolationDetailActivity;
import cn.zaldarix.app.manager.AppManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Violations and customer service (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class ViolationTest {
    /**
     * Seeds the user, logs in, and is waited for on the Me page, so all three must match.
     */
    static final String PHONE = "13900000001";
    /**
     * Order ids returned by the stub, set anew in setUp before each test.
     */
    String shortOrder, longOrder;

    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    @Before
    public void setUp() throws Exception {
        // Stub.call takes a kind and then key and value pairs. The balance of 500.00 is what a
        // 200.00 fine later brings down to 300.00.
        Stub.call("user", "phone", PHONE, "idStatus", "1", "driverStatus", "1", "balance", "500.00");
        // Each order's id is read from the JSON the stub returns. The long-rent list shows records
        // of the second order.
        shortOrder = new JSONObject(Stub.call("order", "status", "3", "orderPayStatus", "1")).getString("orderId");
        longOrder = new JSONObject(Stub.call("order", "carTypeId", "1", "status", "6", "orderPayStatus", "1")).getString("orderId");
    }

    // ---- jobs ----

    @Test
    public void theCenterPagesShortRentRecordsAndListsLongRentOnes() throws Exception {
        // Twelve records is more than the first load of 10 shows, so paging can be checked.
        for (int i = 0; i < 12; i++) {
            violation(shortOrder);
        }
        violation(longOrder, "peccancyPlace", "北京市朝阳区建国路");
        Activity center = center();
        assertEquals(ViolationCenterActivity.class, center.getClass());
        RecyclerView shortRent = listOnPage(center, 0);
        // Each list's adapter holds one item beyond its records, hence the +1 in every count.
        assertEquals(10 + 1, shortRent.getAdapter().getItemCount());
        // A scroll far past the end makes the list load its next page, bringing the total to 12
        // records.
        shortRent.scrollBy(0, 100000);
        AppHost.run(2000);
        assertEquals(12 + 1, shortRent.getAdapter().getItemCount());

        // This radio switches the center to page 1, the long-rent list.
        center.findViewById(R.id.radio_cz).performClick();
        RecyclerView longRent = listOnPage(center, 1);
        assertEquals(1 + 1, longRent.getAdapter().getItemCount());
        assertTrue(AppHost.texts(longRent).contains("北京市朝阳区建国路"));
    }

    @Test
    public void anEmptyCenterReloadsWhenPulled() throws Exception {
        Activity center = center();
        RecyclerView list = listOnPage(center, 0);
        // The list's grandparent holds both the empty tip and the refresh view.
        View page = (View) list.getParent().getParent();
        waitFor("the empty tip", () -> AppHost.texts(page).contains("没有违章待查记录..."));
        // The record is added after the empty load, so only a reload can show it.
        violation(shortOrder, "peccancyPlace", "上海市静安区南京西路");
        AppHost.pull((ViewGroup) page.findViewById(R.id.base_list_refresh));
        waitFor("the new record", () -> AppHost.texts(list).contains("上海市静安区南京西路"));
    }

    @Test
    public void aRotatedCenterStillRefreshesBothListsOnResume() throws Exception {
        violation(longOrder, "peccancyPlace", "北京市朝阳区建国路");
        // Once recreated, the old reference is stale, so the live instance is fetched from
        // AppManager.
        center().recreate();
        AppHost.run(1000);
        Activity center = AppManager.getAppManager().currentActivity();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(center);
        AppHost.run(1000);
        assertTrue(AppHost.texts(listOnPage(center, 1)).contains("北京市朝阳区建国路"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aRecordOpensItsDetail() throws Exception {
        String id = violation(shortOrder, "peccancyCost", "150.00", "peccancyCore", "3", "peccancyTime", "2024-05-03 08:30");
        Activity detail = detailFrom(center());
        assertEquals(ViolationDetailActivity.class, detail.getClass());
        assertEquals("违章编号：WZ" + id, text(detail, R.id.tv_wzbh));
        // The plate and address are not passed to violation(), so they come from what the stub
        // fills in itself.
        assertEquals("违章车辆：沪A12345", text(detail, R.id.tv_wzcl));
        assertEquals("¥150.00", text(detail, R.id.tv_fk));
        assertEquals("3分", text(detail, R.id.tv_kf));
        assertEquals("2024年05月03日 星期五 08:30", text(detail, R.id.tv_time));
        assertEquals("上海市黄浦区人民大道", text(detail, R.id.tv_address));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_yijiao).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_qujiao).getVisibility());
    }

    @Test
    public void aRecordReportedHandledNoLongerOffersTheAction() throws Exception {
        violation(shortOrder);
        Activity center = center();
        Activity detail = detailFrom(center);
        // Reporting as handled shows a review notice. Confirming it finishes the detail screen and
        // sets the record's status to "1" in the stub.
        detail.findViewById(R.id.bt_yijiao).performClick();
        AppHost.run(2000);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(tip.getWindow().getDecorView()).toString().contains("我们将在2个工作日内对违章记录进行复查"));
        clickText(tip.getWindow().getDecorView(), "确定");
        assertTrue(detail.isFinishing());
        // With a single record seeded, index 0 of the stub's violations is this one.
        assertEquals("1", new JSONArray(Stub.call("state", "kind", "violations")).getJSONObject(0).getString("status"));

        // back on the center, which resumes and reloads
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(center);
        AppHost.run(1000);
        assertTrue(AppHost.texts(listOnPage(center, 0)).contains("复查中"));
        detail = detailFrom(center);
        assertEquals(View.GONE, detail.findViewById(R.id.bt_yijiao).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bt_qujiao).getVisibility());
    }

    @Test
    public void theFineIsPaidOnThePaymentScreen() throws Exception {
        String id = violation(shortOrder, "peccancyCost", "200.00");
        Activity detail = detailFrom(center());
        detail.findViewById(R.id.bt_qujiao).performClick();
        Activity pay = AppHost.follow(3000);
        assertEquals(DividTimePayActivity.class, pay.getClass());
        // The pay screen gets the record as a JSON "order" extra whose illegalRecordId is the
        // record's id.
        assertEquals(id, new JSONObject(pay.getIntent().getStringExtra("order")).getString("illegalRecordId"));
        // Chooses balance payment, then commits. That pays 200.00 from 500.00, leaving 300.00, and
        // sets the status to "3".
        pay.findViewById(R.id.rl_balance_pay).performClick();
        pay.findViewById(R.id.btn_commit).performClick();
        Intent next = AppHost.nextStarted(5000);
        assertEquals(ViolationCenterActivity.class.getName(), next.getComponent().getClassName());
        JSONObject v = new JSONArray(Stub.call("state", "kind", "violations")).getJSONObject(0);
        assertEquals("3", v.getString("status"));
        assertEquals("300.00", new JSONArray(Stub.call("state", "kind", "users")).getJSONObject(0).getString("balance"));
    }

    @Test
    public void aFineWithPointsSendsTheUserToCustomerServiceWhichDials() throws Exception {
        // Six penalty points make the pay button open a notice instead of the pay screen.
        violation(shortOrder, "peccancyCore", "6");
        Activity detail = detailFrom(center());
        detail.findViewById(R.id.bt_qujiao).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(tip.getWindow().getDecorView()).toString().contains("需要您持驾照到就近车管所处理违章记录"));
        clickText(tip.getWindow().getDecorView(), "联系客服");
        Activity waitress = AppHost.follow(3000);
        assertEquals(WaitressActivity.class, waitress.getClass());
        assertTrue(AppHost.texts(waitress.getWindow().getDecorView()).contains("400-800-0000"));
        waitress.findViewById(R.id.btn_call).performClick();
        Intent dial = AppHost.nextStarted(1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button only starts ACTION_DIAL with the number, so no call is placed.
        assertEquals("tel:400-800-0000", dial.getDataString());

        // The detail's own service button opens the same screen.
        detail.findViewById(R.id.kefu).performClick();
        assertEquals(WaitressActivity.class.getName(), AppHost.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void anOrdersViolationRowOpensTheOrdersViolations() throws Exception {
        violation(shortOrder, "peccancyPlace", "上海市静安区南京西路");
        // A record on another order must stay out of this order's list, so only 1 record plus the
        // extra item shows.
        violation(new JSONObject(Stub.call("order", "status", "6", "orderPayStatus", "1")).getString("orderId"),
                "peccancyPlace", "上海市徐汇区漕溪北路");
        Activity violations = ordersViolations(shortOrder);
        assertEquals("1", violations.getIntent().getStringExtra("rentType"));
        RecyclerView list = (RecyclerView) violations.findViewById(R.id.base_list_recycler);
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        assertTrue(AppHost.texts(list).contains("上海市静安区南京西路"));
        // Child 0 is the first record row.
        list.getChildAt(0).performClick();
        Activity record = AppHost.follow(3000);
        assertEquals(ViolationDetailActivity.class, record.getClass());
        assertEquals("上海市静安区南京西路", text(record, R.id.tv_address));
        assertEquals(View.VISIBLE, record.findViewById(R.id.bt_qujiao).getVisibility());
    }

    @Test
    public void afterPayingAFineFromTheOrdersListItShowsTheOrdersViolationsAgain() throws Exception {
        violation(shortOrder, "peccancyPlace", "上海市静安区南京西路");
        violation(shortOrder, "peccancyPlace", "上海市徐汇区漕溪北路");
        Activity violations = ordersViolations(shortOrder);
        ((RecyclerView) violations.findViewById(R.id.base_list_recycler)).getChildAt(0).performClick();
        AppHost.follow(3000).findViewById(R.id.bt_qujiao).performClick();
        Activity pay = AppHost.follow(3000);
        pay.findViewById(R.id.rl_balance_pay).performClick();
        pay.findViewById(R.id.btn_commit).performClick();
        // Paying from an order's list returns to that list, not to the center.
        Activity back = AppHost.follow(5000);
        assertEquals(ViolationActivity.class, back.getClass());
        RecyclerView list = (RecyclerView) back.findViewById(R.id.base_list_recycler);
        // Paying does not remove the record, so both remain: 2 records plus the extra item.
        waitFor("the order's two records", () -> list.getAdapter().getItemCount() == 2 + 1);
        list.getChildAt(1).performClick();
        assertEquals(ViolationDetailActivity.class, AppHost.follow(3000).getClass());
    }

    @Test
    public void aRecordReportedHandledFromTheOrdersListShowsThereOnReturn() throws Exception {
        violation(shortOrder);
        Activity violations = ordersViolations(shortOrder);
        RecyclerView list = (RecyclerView) violations.findViewById(R.id.base_list_recycler);
        // Before the report the row reads 未处理; after it and a resume it reads 复查中.
        assertTrue(AppHost.texts(list).contains("未处理"));
        list.getChildAt(0).performClick();
        Activity detail = AppHost.follow(3000);
        detail.findViewById(R.id.bt_yijiao).performClick();
        AppHost.run(2000);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(detail.isFinishing());

        // back on the order's list, which resumes and reloads
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(violations);
        waitFor("the record under review", () -> AppHost.texts(list).contains("复查中"));
    }

    @Test
    public void theViolationFeeRowOpensTheOrdersViolations() throws Exception {
        violation(shortOrder, "peccancyCost", "120.00");
        Activity detail = orderDetail(shortOrder);
        // rowOf finds the fee row by its label text inside the fee container.
        View row = rowOf(detail.findViewById(R.id.ll_fee_container), "违章费用");
        assertTrue(AppHost.texts(row).contains("进行中"));
        row.performClick();
        Activity violations = AppHost.follow(3000);
        assertEquals(ViolationActivity.class, violations.getClass());
        RecyclerView list = (RecyclerView) violations.findViewById(R.id.base_list_recycler);
        assertTrue(AppHost.texts(list).contains("¥120.00"));
    }

    // ---- helpers ----

    /** The order's detail, then its violation row: the order's violations. */
    static Activity ordersViolations(String orderId) throws Exception {
        // On the order detail, rl_order_status opens ViolationActivity.
        orderDetail(orderId).findViewById(R.id.rl_order_status).performClick();
        Activity violations = AppHost.follow(3000);
        assertEquals(ViolationActivity.class, violations.getClass());
        return violations;
    }

    /**
     * Builds orderId and its value, followed by the given fields. violation("7", "peccancyCost",
     * "150.00") sends ["orderId", "7", "peccancyCost", "150.00"] and returns the new peccancyId.
     */
    static String violation(String orderId, String... fields) throws Exception {
        String[] params = new String[fields.length + 2];
        params[0] = "orderId";
        params[1] = orderId;
        System.arraycopy(fields, 0, params, 2, fields.length);
        return new JSONObject(Stub.call("violation", params)).getString("peccancyId");
    }

    /** The Me page's violation record entry. */
    static Activity center() throws Exception {
        Activity me = open(loggedInHome(PHONE), R.id.me);
        // Waiting until Me shows the phone means the user has loaded before the record entry is
        // opened.
        waitFor("the user on Me", () -> PHONE.equals(text(me, R.id.tv_phone)));
        Activity center = open(me, R.id.itemview_illegal_log);
        AppHost.run(1500);
        return center;
    }

    /** The center's first short-rent record, once the list has it. */
    static Activity detailFrom(Activity center) throws Exception {
        RecyclerView list = listOnPage(center, 0);
        // Two items means at least one record besides the extra adapter item.
        waitFor("a record", () -> list.getAdapter().getItemCount() >= 2);
        list.getChildAt(0).performClick();
        return AppHost.follow(3000);
    }

    /** Orders from home, the "violation check" tab, then the order's row. */
    static Activity orderDetail(String orderId) throws Exception {
        Activity home = loggedInHome(PHONE);
        Activity orders = open(home, R.id.order);
        AppHost.run(1500);
        // Page 1 of the orders screen is its second tab, and its first row is clicked.
        RecyclerView rv = listOnPage(orders, 1);
        rv.getChildAt(0).performClick();
        Activity detail = AppHost.follow(3000);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        AppHost.run(1500);
        return detail;
    }
}
