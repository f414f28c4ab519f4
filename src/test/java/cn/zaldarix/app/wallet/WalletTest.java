/*
 * Checks the wallet screens against the backend stub: balance and frozen funds, top-up by Alipay,
 * paying and refunding the deposit, the bills and refunds lists, and withdrawal. Each test seeds a
 * verified user with user() and enters the account screen through account(), which logs in via the
 * me page. It then asserts on screen texts and on the stub's stored state through stateOfUser and
 * Stub.call state queries. A top-up only raises the balance once alipayNotifies posts the server
 * notification built from the order the app logged.
 */
package cn.zaldarix.app.wallet;

import static cn.zaldarix.app.AppHost.dialogTexts;
import static cn.zaldarix.app.AppHost.home;
import static cn.zaldarix.app.AppHost.listOnPage;
import static cn.zaldarix.app.AppHost.logInAs;
import static cn.zaldarix.app.AppHost.open;
import static cn.zaldarix.app.AppHost.text;
import static cn.zaldarix.app.AppHost.waitFor;
import static cn.zaldarix.app.Stub.stateOfUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.Stub;
import cn.zaldarix.app.activity.BillDetailActivity;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.person.AccountAddMoneyActivity;
import cn.zaldarix.app.activity.person.AccountInfoActivity;
import cn.zaldarix.app.activity.person.BailActivity;
import cn.zaldarix.app.activity.person.TradeDetailActivity;
import cn.zaldarix.app.activity.person.WithDrawActivity;
import cn.zaldarix.app.activity.person.WithdrawalsActivity;

import com.alipay.sdk.app.PayTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Wallet: balance, top-up, deposit, bills, refunds, withdrawal (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    static final String PHONE = "13900000011";
    /** Alipay's answer to a paid order. */
    static final String PAID = "resultStatus={9000};memo={};result={success=\"true\"&sign_type=\"RSA\"&sign=\"s\"}";

    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    /** A verified user with the given account fields (name, value, ...). */
    static void user(String... fields) throws Exception {
        // Base fields come first and the caller's after. For example, user("balance", "20.00")
        // sends phone, idStatus, driverStatus and then balance, eight strings in all.
        String[] p = new String[fields.length + 6];
        String[] base = {"phone", PHONE, "idStatus", "1", "driverStatus", "1"};
        System.arraycopy(base, 0, p, 0, 6);
        System.arraycopy(fields, 0, p, 6, fields.length);
        Stub.call("user", p);
    }

    /**
     * Shared between account() and accountAgain(). account() sets it, so accountAgain() needs
     * account() to have run first in the same test.
     */
    static Activity home;

    /** Home, "me", "my account" (asks for the login), log in, then "me" and "my account" again. */
    static Activity account() throws Exception {
        home = home();
        // Opening my account while logged out lands on the login screen, so the activity returned
        // here is the login form.
        Activity login = open(open(home, R.id.me), R.id.itemview_my_account);
        logInAs(login, PHONE);
        AppHost.run(3000);
        // The login screen closing itself shows the login went through.
        assertTrue(login.isFinishing());
        return accountAgain();
    }

    /** The account screen opened anew from the "me" page (as when coming back to it). */
    static Activity accountAgain() throws Exception {
        Activity mime = open(home, R.id.me);
        // Waits until the phone number shows on the me page, so the account screen opens with the
        // user loaded.
        waitFor("the user on Me", () -> texts(mime).contains(PHONE));
        Activity account = open(mime, R.id.itemview_my_account);
        AppHost.run(2000);
        assertEquals(AccountInfoActivity.class, account.getClass());
        return account;
    }

    static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    @Test
    public void theAccountShowsAvailableAndFrozenFunds() throws Exception {
        user("balance", "120.50", "frozen", "30.00");
        Activity account = account();
        assertEquals("￥120.50", text(account, R.id.tv_money_can_get_value));
        assertEquals("￥30.00", text(account, R.id.tv_money_cannot_get_value));
    }

    /** Top up the amount by Alipay with the top-up screen open. */
    static Activity topUp(Activity account, String amount) throws Exception {
        Activity add = open(account, R.id.tv_add_money);
        assertEquals(AccountAddMoneyActivity.class, add.getClass());
        ((TextView) add.findViewById(R.id.et_add_money)).setText(amount);
        add.findViewById(R.id.rl_alipay).performClick();
        // The Alipay answer is whatever PayTask.setNextResult set beforehand; 3000 ms lets the app
        // handle it.
        add.findViewById(R.id.btn_add_money).performClick();
        AppHost.run(3000);
        return add;
    }

    @Test
    public void anUnpaidTopUpLeavesTheBalanceAsItWas() throws Exception {
        // Without PAID the payment fails. The top-up screen stays open, the balance stays 20.00
        // and no trade is recorded.
        user("balance", "20.00");
        Activity add = topUp(account(), "100");
        assertFalse(add.isFinishing());
        assertEquals("20.00", stateOfUser(PHONE).getString("balance"));
        assertEquals("[]", Stub.call("state", "kind", "trades"));
    }

    /** Alipay's server telling the backend that the signed order the app handed to PayTask was paid. */
    static void alipayNotifies() throws Exception {
        // Keeps the last log message for the tag that carries the top-up order, so the most recent
        // top-up wins. A top-up must have logged one; otherwise order stays null and matcher
        // throws.
        String order = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AccountAddMoneyActivity")) {
            if (item.msg.contains("充值订单最终信息")) {
                order = item.msg;
            }
        }
        // Reads the two quoted fields out of the order string and posts them back the way the
        // server notification would.
        Matcher no = Pattern.compile("out_trade_no=\"([^\"]+)\"").matcher(order);
        Matcher fee = Pattern.compile("total_fee=\"([^\"]+)\"").matcher(order);
        assertTrue(order, no.find() && fee.find());
        HttpURLConnection conn = (HttpURLConnection) new URL(
                "http://demo.carrental.example/app/payment/ali/rechargeNotifyByAlipay").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("out_trade_no=" + no.group(1) + "&total_fee=" + fee.group(1) + "&trade_status=TRADE_SUCCESS")
                    .getBytes("UTF-8"));
        }
        // Only the HTTP status is checked here; the callers assert the balance changes.
        assertEquals(200, conn.getResponseCode());
        conn.disconnect();
    }

    @Test
    public void aPaidTopUpRaisesTheBalanceAndIsListedInItsRecords() throws Exception {
        user("balance", "20.00");
        PayTask.setNextResult(PAID);
        Activity add = topUp(account(), "100");
        assertTrue(add.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        alipayNotifies();

        Activity account = accountAgain();
        assertEquals("￥120.00", text(account, R.id.tv_money_can_get_value));
        add = open(account, R.id.tv_add_money);
        Toolbar toolbar = (Toolbar) add.findViewById(R.id.toolbar);
        // The records entry is a toolbar menu item, so it is fired through the menu rather than by
        // a click on a view.
        toolbar.getMenu().performIdentifierAction(R.id.action_add_money_detail, 0);
        Activity records = AppHost.follow(5000);
        assertEquals(TradeDetailActivity.class, records.getClass());
        AppHost.run(2000);
        List<String> texts = texts(records);
        assertTrue(texts.toString(), texts.contains("￥100.00"));
    }

    @Test
    public void anEmptyBillsListShowsANewTopUpWhenPulled() throws Exception {
        user("balance", "0.00");
        Activity account = account();
        Activity bills = open(account, R.id.tv_trade_detail);
        RecyclerView trades = listOnPage(bills, 0);
        // The list's grandparent is the whole page, which holds the empty text and the refresh
        // layout.
        View page = (View) trades.getParent().getParent();
        assertTrue(AppHost.texts(page).contains("您没有交易记录..."));
        PayTask.setNextResult(PAID);
        topUp(account, "75");
        alipayNotifies();
        AppHost.pull((ViewGroup) page.findViewById(R.id.base_list_refresh));
        waitFor("the top-up", () -> AppHost.texts(trades).contains("余额充值"));
        // After the refresh, the adapter reports two items with the single top-up listed.
        assertEquals(1 + 1, trades.getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.base_list_empty).getVisibility());
    }

    @Test
    public void theDepositIsPaidFromTheBalanceAndListedInTheBills() throws Exception {
        user("balance", "1500.00");
        Activity account = account();
        Activity bail = open(account, R.id.ll_bail);
        assertEquals(BailActivity.class, bail.getClass());
        assertEquals("￥0", text(bail, R.id.tv_bail));
        assertEquals("充值", text(bail, R.id.tv_value));
        Activity pay = open(bail, R.id.tv_value);
        assertEquals(DividTimePayActivity.class, pay.getClass());
        assertEquals("￥1000.00", text(pay, R.id.tv_amount));
        pay.findViewById(R.id.rl_balance_pay).performClick();
        pay.findViewById(R.id.btn_commit).performClick();
        AppHost.run(3000);
        assertTrue(pay.isFinishing());
        assertEquals("1000.00", stateOfUser(PHONE).getString("bond"));
        assertEquals("500.00", stateOfUser(PHONE).getString("balance"));

        // Opened again from the account so it reflects the new bond.
        bail = open(account, R.id.ll_bail);
        assertEquals("￥1000.00", text(bail, R.id.tv_bail));
        assertEquals("退款", text(bail, R.id.tv_value));
        Activity bills = open(account, R.id.tv_trade_detail);
        // both tab titles whole from the first frame, the shown page's marked
        View window = bills.getWindow().getDecorView();
        for (String title : new String[]{"交易明细", "退款记录"}) {
            TextView tab = (TextView) AppHost.findText(window, title);
            int[] at = new int[2];
            tab.getLocationInWindow(at);
            // Each tab must be laid out, be wide enough for its whole title as measured with its
            // own paint, and lie inside the window.
            assertTrue(title, tab.getHeight() > 0 && tab.getWidth() >= tab.getPaint().measureText(title)
                    && at[0] >= 0 && at[0] + tab.getWidth() <= window.getWidth());
        }
        // The selected state sits on the title's parent, the tab itself.
        assertTrue(((View) AppHost.findText(window, "交易明细").getParent()).isSelected());
        List<String> trades = AppHost.texts(listOnPage(bills, 0));
        assertTrue(trades.toString(), trades.contains("保证金") && trades.contains("-¥1000.00"));
    }

    @Test
    public void theDepositIsNotGivenBackWhileAnOrderIsOpen() throws Exception {
        user("bond", "1000.00");
        Stub.call("order", "phone", PHONE, "status", "1", "orderPayStatus", "1", "paid", "100.00");
        Activity bail = open(account(), R.id.ll_bail);
        bail.findViewById(R.id.tv_value).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppHost.run(2000);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("查看订单"));
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        Intent next = AppHost.nextStarted(2000);
        assertEquals(OrdersManageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("bail", false));
        assertEquals("1000.00", stateOfUser(PHONE).getString("bond"));
    }

    @Test
    public void theDepositAskedBackIsListedUnderRefundsWithItsDetail() throws Exception {
        user("bond", "1000.00");
        Activity account = account();
        Activity bail = open(account, R.id.ll_bail);
        bail.findViewById(R.id.tv_value).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppHost.run(2000);
        assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("退款申请已提交"));
        assertEquals("0.00", stateOfUser(PHONE).getString("bond"));
        assertEquals("￥0", text(bail, R.id.tv_bail));

        Activity bills = open(account, R.id.tv_trade_detail);
        RecyclerView refunds = listOnPage(bills, 1);
        List<String> texts = AppHost.texts(refunds);
        assertTrue(texts.toString(), texts.contains("保证金") && texts.contains("-¥1000.00"));
        refunds.getChildAt(0).performClick();
        Activity detail = AppHost.follow(5000);
        assertEquals(WithDrawActivity.class, detail.getClass());
        AppHost.run(1000);
        texts = texts(detail);
        assertTrue(texts.toString(), texts.contains("￥1000.00") && texts.contains("支付宝") && texts.contains("已申请"));
    }

    @Test
    public void theBalanceIsWithdrawnToAnAlipayAccount() throws Exception {
        user("balance", "200.00");
        Activity form = open(account(), R.id.tv_getout_money);
        assertEquals(WithdrawalsActivity.class, form.getClass());
        assertEquals("￥200.00", text(form, R.id.et_withdraws_money));
        ((TextView) form.findViewById(R.id.et_auth_card)).setText("310101199001011234");
        ((TextView) form.findViewById(R.id.et_ali_account)).setText("pay@user.example");
        form.findViewById(R.id.btn_ransom).performClick();
        AppHost.run(2000);
        assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("提现申请已提交"));
        assertEquals("0.00", stateOfUser(PHONE).getString("balance"));
        assertEquals("200.00", stateOfUser(PHONE).getString("frozen"));
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        assertTrue(form.isFinishing());

        // The withdrawal's timeline: no screen starts it (no list carries a tradeId), so it is opened here.
        String tradeId = new JSONArray(Stub.call("state", "kind", "ransoms")).getJSONObject(0).getString("tradeId");
        Activity timeline = AppHost.start(new Intent(AppHost.app(), BillDetailActivity.class).putExtra("tradeId", tradeId));
        AppHost.run(2000);
        List<String> texts = texts(timeline);
        assertTrue(texts.toString(), texts.contains("¥200.00") && texts.contains("支付宝") && texts.contains("已申请"));
    }

    @Test
    public void theWithdrawalFormWantsTheIdAndNoMoreThanTheBalance() throws Exception {
        user("balance", "200.00");
        Activity form = open(account(), R.id.tv_getout_money);
        ((TextView) form.findViewById(R.id.et_ali_account)).setText("pay@user.example");
        form.findViewById(R.id.btn_ransom).performClick();
        AppHost.run(1000);
        assertEquals("请输入您的证件号", ShadowToast.getTextOfLatestToast());

        user("balance", "50.00");
        ((TextView) form.findViewById(R.id.et_auth_card)).setText("310101199001011234");
        form.findViewById(R.id.btn_ransom).performClick();
        AppHost.run(2000);
        assertEquals("提现金额超出可用余额", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", Stub.call("state", "kind", "ransoms"));
        assertEquals("50.00", stateOfUser(PHONE).getString("balance"));
    }

    @Test
    public void theBalanceTopUpDepositAndWithdrawalGoOverHttps() throws Exception {
        user("balance", "200.00", "bond", "1000.00");
        Activity account = account();
        topUp(account, "100");
        open(account, R.id.ll_bail).findViewById(R.id.tv_value).performClick();
        AppHost.pressDialogButton(R.id.right_btn);
        AppHost.dialogShowing("退款申请已提交");
        Activity form = open(account, R.id.tv_getout_money);
        ((TextView) form.findViewById(R.id.et_auth_card)).setText("310101199001011234");
        ((TextView) form.findViewById(R.id.et_ali_account)).setText("pay@user.example");
        form.findViewById(R.id.btn_ransom).performClick();
        AppHost.dialogShowing("提现申请已提交");
        // The stub keeps, under the kind plain, the calls that came over plain http. Its JSON
        // escapes slashes as \/, so they are turned back before matching the quoted paths.
        String plain = Stub.call("state", "kind", "plain").replace("\\/", "/");
        for (String path : new String[]{"payment/ali/recharge", "user/center/userAccountInfo", "user/center/getRechargeBond",
                "user/center/request4Bond", "user/center/userInfo", "user/center/ransom"}) {
            // Each listed wallet path must be absent from the plain-http record.
            assertFalse(path + " over http", plain.contains("\"" + path + "\""));
        }
    }
}
