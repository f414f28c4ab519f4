/*
 * Routes each payment call through due(), which works out what is being paid for and returns a
 * closure that marks it paid. The deposit is found by user, a violation by its first sor id, and a
 * renewal by its order or, failing that, by a renewal's sonId; anything else is the order itself.
 * due() also checks ownership when a user is given and refuses amounts of zero or less. balancePay
 * settles at once. unionOrder and recharge instead store their parameters in State.pending, and
 * unionPaid or the notify call later removes and settles them. Settling runs the closure and then
 * appends a trade. Refunds and withdrawals move money between balance, frozen and bond, and record
 * it in refunds, ransoms and trades.
 */
package backend;

import java.math.BigDecimal;
import java.security.KeyPairGenerator;
import java.util.*;

import static backend.State.*;

/**
 * Backend stand-in, money: paying orders, renewals, violations and the deposit (by balance, Alipay notify or a
 * UnionPay order), top-ups, the account, trades, refunds and withdrawals.
 * consumType: 5 order, 6 renewal, 7 arrears, 8/9 violation, 10 reservation, 16 deposit; Alipay trade numbers
 * carry the same as a first letter (A order, B renewal, C arrears, D/E violation, F reservation, G deposit).
 */
public class WalletApi {
    static final String KEY;

    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            KEY = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register() {
        Http.route("payment/getPaymentConfig", r -> { due(r.user(), r.s("consumType"), r.need("orderId"), r.s("sorId")); return alipay(); });
        Http.route("payment/remaining/pay", WalletApi::balancePay);
        Http.route("payment/unionpay/createOrder", WalletApi::unionOrder);
        Http.route("payment/ali/notifyByAlipay", WalletApi::alipayNotify);
        Http.route("payment/ali/recharge", WalletApi::recharge);
        Http.route("payment/ali/rechargeNotifyByAlipay", WalletApi::rechargeNotify);
        Http.route("user/center/userAccountInfo", r -> map("availableFunds", money(num(r.user(), "balance")),
                "freezingFunds", money(num(r.user(), "frozen"))));
        Http.route("user/center/getRechargeBond", r -> map("paied", money(num(r.user(), "bond")),
                "needPay", money(num(r.user(), "bondNeed").subtract(num(r.user(), "bond")).max(BigDecimal.ZERO))));
        Http.route("user/center/request4Bond", WalletApi::bondBack);
        Http.route("user/center/userTradeInfo", r -> mine(r, trades));
        Http.route("user/center/userRefundList", r -> mine(r, refunds));
        Http.route("user/center/userRefundDetail", WalletApi::refundDetail);
        Http.route("user/center/ransom", WalletApi::ransom);
        Http.route("user/center/userRansomDetail", r -> { Map<String, Object> m = mineOne(r, ransoms, "tradeId", r.need("tradeId")); m.remove("userId"); return m; });
    }

    static Map<String, Object> alipay() {
        return map("partner", "2088000000000000", "account", "pay@rental.example", "privateKey", KEY, "signType", "RSA");
    }

    public static boolean bondPaid(Map<String, Object> u) {
        return num(u, "bond").signum() > 0 && num(u, "bond").compareTo(num(u, "bondNeed")) >= 0;
    }

    /** What a payment is for, how much it is, and how to settle it. */
    static class Due {
        Map<String, Object> user, order;
        BigDecimal amount;
        Runnable settle;
    }

    static String bare(String id) { return id == null ? "" : id.trim().replaceFirst("^[A-Z]", ""); }

    /** Resolves a payment; user may be null (Alipay's server calling), else it must own the target. */
    static Due due(Map<String, Object> user, String consumType, String orderId, String sorId) {
        Due d = new Due();
        List<String> sors = Arrays.asList(bare(sorId).split("AND"));
        String id = bare(orderId).split("AND")[0];
        if ("16".equals(consumType)) {
            Map<String, Object> u = user != null ? user : userById(id);
            if (u == null) throw new Http.Fail("ec0002", "用户不存在");
            d.user = u;
            d.amount = num(u, "bondNeed").subtract(num(u, "bond"));
            d.settle = () -> u.put("bond", str(u, "bondNeed"));
        } else if ("8".equals(consumType) || "9".equals(consumType)) {
            Map<String, Object> v = need(violations, "peccancyId", sors.get(0), "违章记录");
            d.order = orders.get(str(v, "orderId"));
            d.amount = "3".equals(str(v, "status")) ? BigDecimal.ZERO : num(v, "peccancyCost");
            d.settle = () -> v.put("status", "3");
        } else {
            Map<String, Object> o = orders.get(id);
            if (o == null && "6".equals(consumType))
                for (Map<String, Object> x : orders.values())
                    for (Map<String, Object> s : OrderApi.renewals(x)) if (sors.contains(str(s, "sonId"))) o = x;
            if (o == null) throw new Http.Fail("ec0000", "订单不存在");
            Map<String, Object> or = o;
            d.order = o;
            if ("7".equals(str(o, "status"))) throw new Http.Fail("ec00030", "该订单已经取消");
            if ("6".equals(consumType)) {
                d.amount = OrderApi.renewalDue(o, sors, false);
                d.settle = () -> { OrderApi.renewalDue(or, sors, true); or.put("paid", money(num(or, "paid").add(d.amount))); };
            } else if ("7".equals(consumType)) {
                // arrears of a returned order: what its total exceeds the paid amount by
                d.amount = OrderApi.total(o).subtract(num(o, "paid"));
                d.settle = () -> { or.put("paid", money(num(or, "paid").add(d.amount))); or.put("returnViolationStatus", "2"); };
            } else {
                d.amount = "0".equals(str(o, "status")) ? num(o, "orderAmount").subtract(num(o, "paid")) : BigDecimal.ZERO;
                d.settle = () -> {
                    or.put("paid", money(num(or, "paid").add(d.amount)));
                    or.put("orderPayStatus", "1");
                    or.put("status", "1");
                };
            }
        }
        if (d.user == null) d.user = userById(str(d.order, "userId"));
        if (user != null && d.user != user) throw new Http.Fail("ec0000", "订单不存在");
        if (d.amount.signum() <= 0) throw new Http.Fail("ec00031", "该订单无需支付");
        return d;
    }

    static void settle(Due d, String how) {
        d.settle.run();
        trade(d.user, d.order, d.order == null ? "保证金" : how, d.amount.negate());
    }

    /** A trade record; its amount is kept unsigned, as the app puts its own sign in front of it. */
    static void trade(Map<String, Object> u, Map<String, Object> o, String name, BigDecimal amount) {
        String car = o == null ? "" : str(o, "carName").isEmpty() ? str(o, "carTypeName") : str(o, "carName");
        trades.add(map("tradeId", nextId(), "userId", str(u, "id"), "orderId", o == null ? "" : str(o, "orderId"),
                "orderNumber", o == null ? name : str(o, "orderNumber"), "carBrandName", car.isEmpty() ? name : car,
                "carSubBrandName", "", "carTypeName", car, "tradeAmount", money(amount.abs()), "tradeDate", fmtSec(now())));
    }

    static Object balancePay(Http.Req r) {
        Map<String, Object> u = r.user();
        Due d = due(u, r.s("consumType"), r.need("orderId"), r.s("sorId"));
        if (num(u, "balance").compareTo(d.amount) < 0) throw new Http.Fail("ec00032", "账户余额不足");
        u.put("balance", money(num(u, "balance").subtract(d.amount)));
        settle(d, "余额支付");
        return "";
    }

    static Object unionOrder(Http.Req r) {
        Map<String, Object> u = r.user();
        due(u, r.s("consumType"), r.need("orderId"), r.s("sorId"));
        String tn = "TN" + nextId();
        Map<String, String> p = new HashMap<>(r.p);
        pending.put(tn, p);
        return map("tn", tn);
    }

    /** Settles a UnionPay order as its server would (admin call /__stub/unionpay?tn=). */
    static Object unionPaid(String tn) {
        Map<String, String> p = pending.remove(tn);
        if (p == null) throw new Http.Fail("ec0000", "no union order " + tn);
        settle(due(null, p.get("consumType"), p.get("orderId"), p.get("sorId")), "银联支付");
        return "ok";
    }

    static final String LETTERS = "ABCDEFG";
    static final String[] TYPES = {"5", "6", "7", "8", "9", "10", "16"};

    /** Alipay's server reporting a paid trade: out_trade_no is the app's trade number. */
    static Object alipayNotify(Http.Req r) {
        String no = r.need("out_trade_no");
        if (!r.s("trade_status").matches("TRADE_SUCCESS|TRADE_FINISHED")) return new Http.Raw("text/plain", "fail".getBytes());
        int k = LETTERS.indexOf(no.charAt(0));
        String type = k < 0 ? "5" : TYPES[k], rest = bare(no);
        boolean bySor = "6".equals(type) || "8".equals(type) || "9".equals(type);
        settle(due(null, type, bySor ? "" : rest, bySor ? rest : ""), "支付宝支付");
        return new Http.Raw("text/plain", "success".getBytes());
    }

    static Object recharge(Http.Req r) {
        String no = "R" + nextId();
        pending.put(no, Collections.singletonMap("userId", str(r.user(), "id")));
        Map<String, Object> m = alipay();
        m.put("orderId", no);
        return m;
    }

    static Object rechargeNotify(Http.Req r) {
        Map<String, String> p = pending.get(r.need("out_trade_no"));
        BigDecimal fee = num(r.s("total_fee"));
        if (p == null || !r.s("trade_status").matches("TRADE_SUCCESS|TRADE_FINISHED") || fee.signum() <= 0)
            return new Http.Raw("text/plain", "fail".getBytes());
        pending.remove(r.s("out_trade_no"));
        Map<String, Object> u = userById(p.get("userId"));
        u.put("balance", money(num(u, "balance").add(fee)));
        trade(u, null, "余额充值", fee);
        return new Http.Raw("text/plain", "success".getBytes());
    }

    /** Money back to the balance for an order (cancellation, deposit after return). */
    public static void refund(Map<String, Object> u, Map<String, Object> o, String title, BigDecimal amount) {
        u.put("balance", money(num(u, "balance").add(amount)));
        addRefund(u, o, title, amount, "5", "4");
        trade(u, o, title, amount);
    }

    static void addRefund(Map<String, Object> u, Map<String, Object> o, String title, BigDecimal amount, String account, String status) {
        String t = fmtSec(now());
        refunds.add(map("refundId", nextId(), "userId", str(u, "id"), "orderId", o == null ? "" : str(o, "orderId"),
                "orderNumber", o == null ? "" : str(o, "orderNumber"), "title", title, "refundPrice", money(amount), "refundDate", t,
                "consumerType", o == null ? "" : String.valueOf(Integer.parseInt(str(o, "kind")) - 1),
                "carName", o == null ? "" : str(o, "carName") + str(o, "carTypeName"),
                "details", new ArrayList<>(Collections.singletonList(map("accountType", account, "refundPrice", money(amount),
                        "refundStatus", status, "createTime", t, "successTime", "4".equals(status) ? t : "")))));
    }

    static Object bondBack(Http.Req r) {
        Map<String, Object> u = r.user();
        for (Map<String, Object> o : OrderApi.ordersOf(u))
            if (OrderApi.unfinished(o) || "3".equals(str(o, "status"))) throw new Http.Fail("ec00061", "您有未完结的订单，暂不能退还保证金，请先查看订单");
        if (num(u, "bond").signum() <= 0) throw new Http.Fail("ec00064", "没有可退还的保证金");
        addRefund(u, null, "保证金", num(u, "bond"), "1", "2");
        u.put("bond", "0.00");
        return "";
    }

    static Object mine(Http.Req r, List<Map<String, Object>> all) {
        String id = str(r.user(), "id");
        List<Object> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--)
            if (id.equals(str(all.get(i), "userId"))) out.add(all.get(i));
        return page(out, r.i("pageNum", 0), r.i("rows", 10));
    }

    static Map<String, Object> mineOne(Http.Req r, List<Map<String, Object>> all, String key, String id) {
        Map<String, Object> m = find(all, key, id);
        if (m == null || !str(r.user(), "id").equals(str(m, "userId"))) throw new Http.Fail("ec0000", "记录不存在");
        return new LinkedHashMap<>(m);
    }

    static Object refundDetail(Http.Req r) {
        Map<String, Object> f = mineOne(r, refunds, "refundId", r.need("refundId"));
        return map("consumerType", str(f, "consumerType"), "totalRefund", str(f, "refundPrice"),
                "orderNumber", str(f, "orderNumber"), "carName", str(f, "carName"), "details", f.get("details"));
    }

    static Object ransom(Http.Req r) {
        Map<String, Object> u = r.user();
        BigDecimal amount = num(r.need("money").replace("￥", ""));
        if (amount.signum() <= 0 || amount.compareTo(num(u, "balance")) > 0) throw new Http.Fail("ec00034", "提现金额超出可用余额");
        String account = r.need("accountNumber");
        r.need("credentials");
        u.put("balance", money(num(u, "balance").subtract(amount)));
        u.put("frozen", money(num(u, "frozen").add(amount)));
        String id = nextId();
        ransoms.add(map("tradeId", id, "userId", str(u, "id"), "amount", money(amount), "tradeName", "余额提现",
                "tradeNumber", "TX" + id, "tradeDate", fmtSec(now()), "accountType", "1", "account", account, "status", "1",
                "operationDate", fmt(now().plusDays(2)), "realOperationDate", fmt(now().plusDays(5)), "remark", ""));
        trades.add(map("tradeId", nextId(), "userId", str(u, "id"), "orderId", "", "orderNumber", "TX" + id,
                "carBrandName", "余额提现", "carSubBrandName", "", "carTypeName", "", "tradeAmount", money(amount),
                "tradeDate", fmtSec(now())));
        return "";
    }
}
