package backend;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.*;
import java.util.stream.Collectors;

import static backend.State.*;

/**
 * Backend stand-in, orders (hourly/daily rentals, kind "1", and long-rent reservations, kind "2"): submit, lists,
 * details, cancel with its penalty, renewals, invoices; car control of an order in use; and the
 * violation records kept against orders.
 * Status: 0 to pay, 1 paid (to pick up), 2 in use, 3 returned (violation check), 6 done, 7 cancelled.
 * Violation status: 0/2 unhandled, 1 reported handled (review), 3 handled (paid).
 */
public class OrderApi {
    static final Map<String, String> CHARGE = map("ORDERRENT", "租金", "ORDERINSURANCE", "基本保险", "ORDERMILEAGE", "里程费",
            "ORDERDEPOSIT", "押金", "ORDERSOFMP", "不计免赔").entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, e -> (String) e.getValue()));

    static void register() {
        Http.route("user/center/checkUserUsingOrder", OrderApi::usingOrder);
        Http.route("order/orderSubmit", OrderApi::submit);
        Http.route("order/reserve/orderSubmit", OrderApi::submitReserve);
        Http.route("order/orderList", r -> list(r, "1"));
        Http.route("order/reserve/orderList", r -> list(r, "2"));
        Http.route("order/orderCount", OrderApi::count);
        Http.route("order/orderDetail3", r -> detail(order(r.user(), r.need("orderId"))));
        Http.route("order/reserve/orderDetail", r -> detail(order(r.user(), r.need("orderId"))));
        Http.route("order/getLiquidatedDamage", r -> map("money", money(penalty(order(r.user(), r.need("orderId"))))));
        Http.route("order/cancleOrder", OrderApi::cancel);
        Http.route("order/reserve/cancleOrder", OrderApi::cancel);
        Http.route("order/delayValidate", OrderApi::delayValidate);
        Http.route("order/calDelayInfo", r -> delayInfo(r, false));
        Http.route("order/delayOrder", r -> delayInfo(r, true));
        Http.route("order/removeNopaid", OrderApi::removeNopaid);
        Http.route("order/getOrderInvoice", OrderApi::invoice);
        Http.route("order/requestInvoice", OrderApi::requestInvoice);
        for (String a : new String[]{"openDoor", "closeDoor", "closeDoor2", "whistled", "findCar", "returnCar"})
            Http.route("carControl/" + a, r -> control(r, a));
        Http.route("user/center/userPeccancyList2", r -> violationsOf(r, "1", null));
        Http.route("user/center/reserve/userPeccancyList", r -> violationsOf(r, "2", null));
        Http.route("order/peccancyDetail2", r -> violationsOf(r, "1", r.need("orderId")));
        Http.route("order/reserve/peccancyDetail", r -> violationsOf(r, "2", r.need("orderId")));
        Http.route("order/handledRecord", OrderApi::handled);
    }

    public static boolean unfinished(Map<String, Object> o) { return "012".contains(str(o, "status")); }

    static List<Map<String, Object>> ordersOf(Map<String, Object> u) {
        List<Map<String, Object>> l = orders.values().stream().filter(o -> str(u, "id").equals(str(o, "userId"))).collect(Collectors.toList());
        Collections.reverse(l);
        return l;
    }

    static Object usingOrder(Http.Req r) {
        for (Map<String, Object> o : ordersOf(r.user()))
            if ("1".equals(str(o, "kind")) && "12".contains(str(o, "status"))) return map("orderId", str(o, "orderId"));
        return map("orderId", "");
    }

    // ---- submit ----

    /** A new order of user u, kind "1" (car) or "2" (car type at a store), with its price items. */
    public static Map<String, Object> newOrder(Map<String, Object> u, String kind, LocalDateTime[] t, Map<String, BigDecimal> items) {
        String id = nextId();
        Map<String, Object> o = map("orderId", id, "orderNumber", now().toLocalDate().toString().replace("-", "") + id,
                "kind", kind, "userId", str(u, "id"), "status", "0", "orderPayStatus", "0", "orderTime", fmt(now()),
                "pickCarDate", fmt(t[0]), "returnCarDate", fmt(t[1]), "realPickDate", "", "realReturnDate", "",
                "comboId", "", "businessType", "3", "paid", "0.00", "returnViolationStatus", "", "invoice", "0",
                "liquidatedDamages", "0.00", "door", "locked", "useBond", "false", "renewals", new ArrayList<>());
        Map<String, Object> its = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> e : items.entrySet()) { its.put(e.getKey(), money(e.getValue())); total = total.add(e.getValue()); }
        o.put("items", its);
        o.put("orderAmount", money(total));
        orders.put(id, o);
        return o;
    }

    static void checkCanOrder(Map<String, Object> u) {
        for (Map<String, Object> o : ordersOf(u))
            if (unfinished(o)) throw new Http.Fail("ec00040", "您有尚未完结的订单");
        if (!AccountApi.verified(u)) throw new Http.Fail("ec00039", "您的证件尚未审核通过，不能租车");
    }

    /** Keeps the items the user chose: the excess waiver only when listed, no deposit with a paid bond. */
    static Map<String, BigDecimal> chosen(Map<String, BigDecimal> items, Http.Req r, Map<String, Object> u) {
        if (!Arrays.asList(r.s("itemIds").split(",")).contains("ORDERSOFMP")) items.remove("ORDERSOFMP");
        if ("true".equals(r.s("useBond")) && WalletApi.bondPaid(u)) items.remove("ORDERDEPOSIT");
        return items;
    }

    static Object submit(Http.Req r) {
        Map<String, Object> u = r.user(), c = CarApi.car(r.need("carId"));
        checkCanOrder(u);
        LocalDateTime[] t = CarApi.period(r);
        if (t[0].isBefore(now().minusMinutes(5)) && r.s("comboId").isEmpty()) throw new Http.Fail("ec00065", "取车时间已过，请重新选择");
        if (CarApi.busy(str(c, "carId"), t[0], t[1], null)) throw new Http.Fail("ec00041", "该车辆在所选时间已被预订");
        String business = r.s("businessType").isEmpty() ? "3" : r.s("businessType");
        Map<String, Object> o = newOrder(u, "1", t, chosen(CarApi.hourItems(c, t, business, r.s("comboId")), r, u));
        Map<String, Object> pick = CarApi.station(r.s("pickStationId").isEmpty() ? str(c, "stationId") : r.s("pickStationId"));
        Map<String, Object> ret = CarApi.station(r.s("returnStationId").isEmpty() ? str(pick, "stationId") : r.s("returnStationId"));
        o.putAll(pick(c, "carId", "carName", "license", "companyId"));
        o.put("pickStationId", str(pick, "stationId"));
        o.put("returnStationId", str(ret, "stationId"));
        o.put("comboId", r.s("comboId"));
        o.put("businessType", business);
        o.put("useBond", String.valueOf(!((Map<?, ?>) o.get("items")).containsKey("ORDERDEPOSIT")));
        if (num(o, "orderAmount").signum() == 0) { o.put("status", "1"); o.put("orderPayStatus", "1"); }
        return map("orderId", str(o, "orderId"), "orderNumber", str(o, "orderNumber"), "orderAmount", str(o, "orderAmount"),
                "needPay", "0".equals(str(o, "status")) ? str(o, "orderAmount") : "0.00");
    }

    static Object submitReserve(Http.Req r) {
        Map<String, Object> u = r.user(), t = CarApi.carType(r.need("carTypeId"));
        checkCanOrder(u);
        LocalDateTime[] p = CarApi.period(r);
        Map<String, Object> o = newOrder(u, "2", p, chosen(CarApi.typeItems(t, p), r, u));
        Map<String, Object> s = CarApi.store(str(t, "storeId"));
        o.putAll(pick(t, "carTypeId", "carTypeName"));
        o.put("storeId", str(s, "storeId"));
        o.put("companyId", str(s, "companyId"));
        o.put("type", r.s("type"));
        return detail(o);
    }

    // ---- lists and details ----

    /** orderType 5 ongoing (0-2), 6 waiting for the violation check (3), 7 history (6, 7). */
    static boolean ofType(Map<String, Object> o, String orderType) {
        String s = str(o, "status");
        switch (orderType) {
            case "5": return "012".contains(s);
            case "6": return "3".equals(s);
            case "7": return "67".contains(s);
            default: return true;
        }
    }

    static Object list(Http.Req r, String kind) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : ordersOf(r.user()))
            if (kind.equals(str(o, "kind")) && ofType(o, r.s("orderType"))) out.add(bean(o));
        return page(out, r.i("pageNum", 0), r.i("rows", 10));
    }

    static Object count(Http.Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String t : new String[]{"5", "6", "7"})
            m.put(t, String.valueOf(ordersOf(r.user()).stream().filter(o -> ofType(o, t)).count()));
        return m;
    }

    /** "1" unhandled violations, "2" all reported and under review, else "0". */
    static String peccancyStatus(Map<String, Object> o) {
        String st = "0";
        for (Map<String, Object> v : violations)
            if (str(o, "orderId").equals(str(v, "orderId"))) {
                if ("02".contains(str(v, "status"))) return "1";
                if ("1".equals(str(v, "status"))) st = "2";
            }
        return st;
    }

    /** The OrderBean fields of an order. */
    static Map<String, Object> bean(Map<String, Object> o) {
        Map<String, Object> m = pick(o, "orderId", "orderNumber", "orderAmount", "orderTime", "orderPayStatus", "status",
                "carName", "carTypeName", "license", "pickCarDate", "returnCarDate", "returnViolationStatus");
        m.put("peccancyStatus", peccancyStatus(o));
        m.put("totalRest", money(num(o, "paid").subtract(total(o))));
        if ("1".equals(str(o, "kind"))) {
            m.put("pickCarAddress", str(CarApi.station(str(o, "pickStationId")), "stationName"));
            m.put("returnCarAddress", str(CarApi.station(str(o, "returnStationId")), "stationName"));
        } else {
            String name = str(CarApi.store(str(o, "storeId")), "storeName");
            m.put("pickCarStoreName", name);
            m.put("returnCarStoreName", name);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> renewals(Map<String, Object> o) { return (List<Map<String, Object>>) o.get("renewals"); }

    /** The order amount plus paid renewals. */
    static BigDecimal total(Map<String, Object> o) {
        BigDecimal t = num(o, "orderAmount");
        for (Map<String, Object> s : renewals(o)) if ("true".equals(str(s, "paid"))) t = t.add(num(s, "amount"));
        return t;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> sonPrice(String type, String amount, String start, String end, Map<String, Object> items) {
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, Object> e : items.entrySet())
            l.add(map("amount", e.getValue(), "itemCode", e.getKey(), "chargeName", CHARGE.getOrDefault(e.getKey(), e.getKey())));
        return map("type", type, "actuallyAmount", amount, "startTime", start, "endTime", end, "mileage", "0", "orderSonPrices", l);
    }

    /** The OrderDetailBean of an order (both kinds). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> detail(Map<String, Object> o) {
        Map<String, Object> m = bean(o);
        Map<String, Object> items = (Map<String, Object>) o.get("items");
        String s = str(o, "status");
        m.putAll(pick(o, "carId", "invoice", "storeId", "useBond", "companyId"));
        m.put("businessType", str(o, "businessType"));
        m.put("isComboOrder", str(o, "comboId").isEmpty() ? "0" : "1");
        m.put("comboType", str(o, "comboId"));
        boolean beforePick = now().isBefore(time(str(o, "pickCarDate")));
        m.put("allowCancle", "0".equals(s) || ("1".equals(s) && beforePick) ? "1" : "0");
        m.put("allowRenewal", "12".contains(s) && "1".equals(str(o, "kind")) ? "1" : "0");
        m.put("mileage", "0");
        m.put("onLineAmount", str(o, "paid"));
        Map<String, Object> co = CarApi.company(str(o, "companyId"));
        m.put("companyName", str(co, "companyName"));
        m.put("companyContact", str(co, "companyContact"));
        if ("1".equals(str(o, "kind"))) {
            Map<String, Object> c = CarApi.car(str(o, "carId")), p = CarApi.station(str(o, "pickStationId")), rt = CarApi.station(str(o, "returnStationId"));
            m.putAll(pick(c, "power", "electricVolume"));
            m.put("pickCarStationAddress", str(p, "address"));
            m.put("returnCarStationAddress", str(rt, "address"));
            m.put("pickCarLatitude", str(p, "latitude"));
            m.put("pickCarLongitude", str(p, "longitude"));
            m.put("returnCarLatitude", str(rt, "latitude"));
            m.put("returnCarLongitude", str(rt, "longitude"));
        } else {
            Map<String, Object> st = CarApi.store(str(o, "storeId"));
            m.put("storeName", str(st, "storeName"));
            m.put("storeContract", str(st, "storeContact"));
            for (String w : new String[]{"pickCarStore", "returnCarStore"}) {
                m.put(w + "Name", str(st, "storeName"));
                m.put(w + "Address", str(st, "address"));
                m.put(w + "Latitude", str(st, "latitude"));
                m.put(w + "Longitude", str(st, "longitude"));
            }
        }
        List<Object> sons = new ArrayList<>();
        sons.add(sonPrice("1", str(o, "orderAmount"), str(o, "pickCarDate"), str(o, "returnCarDate"), items));
        // Fines of the order's violations not yet paid: the rental's PECCANCYFEE item (shown as in progress).
        BigDecimal fines = BigDecimal.ZERO;
        for (Map<String, Object> v : violations)
            if (str(o, "orderId").equals(str(v, "orderId")) && !"3".equals(str(v, "status"))) fines = fines.add(num(v, "peccancyCost"));
        if (fines.signum() > 0)
            ((List<Object>) ((Map<String, Object>) sons.get(0)).get("orderSonPrices")).add(map("amount", money(fines), "itemCode", "PECCANCYFEE", "chargeName", "违章费用"));
        for (Map<String, Object> r : renewals(o))
            if ("true".equals(str(r, "paid")))
                sons.add(sonPrice(str(r, "type"), str(r, "amount"), str(r, "start"), str(r, "end"), (Map<String, Object>) r.get("items")));
        BigDecimal tot = total(o), paid = num(o, "paid");
        Map<String, Object> totals = map("totalCoupon", "0.00", "totalAdvance", money(paid),
                "totalDeposit", str(items, "ORDERDEPOSIT").isEmpty() ? "0.00" : str(items, "ORDERDEPOSIT"),
                "totalRent", str(items, "ORDERRENT"), "totalRest", money(paid.subtract(tot)),
                "totalPeccancy", "0.00", "totalAmount", money(tot));
        m.put("detailPrice", map("totalPrice", totals, "orderSonPrice", sons, "deposit", totals.get("totalDeposit"),
                "sofmp", str(items, "ORDERSOFMP").isEmpty() ? "0.00" : str(items, "ORDERSOFMP"),
                "liquidatedDamages", str(o, "liquidatedDamages"), "wzDeposit", "0.00"));
        m.put("extrafees", new ArrayList<>());
        return m;
    }

    // ---- cancel ----

    /** A paid order cancelled less than two hours before pick-up costs a fifth of its rent. */
    @SuppressWarnings("unchecked")
    static BigDecimal penalty(Map<String, Object> o) {
        if (!"1".equals(str(o, "status")) || now().plusHours(2).isBefore(time(str(o, "pickCarDate")))) return BigDecimal.ZERO;
        return num(str((Map<String, Object>) o.get("items"), "ORDERRENT")).multiply(new BigDecimal("0.2"));
    }

    static Object cancel(Http.Req r) {
        Map<String, Object> u = r.user(), o = order(u, r.need("orderId"));
        String s = str(o, "status");
        if (!"01".contains(s) || ("1".equals(s) && "1".equals(str(o, "kind")) && !now().isBefore(time(str(o, "pickCarDate")))))
            throw new Http.Fail("ec00030", "该订单不能取消");
        BigDecimal fine = penalty(o), back = num(o, "paid").subtract(fine);
        o.put("liquidatedDamages", money(fine));
        o.put("status", "7");
        if (back.signum() > 0) WalletApi.refund(u, o, "订单取消退款", back);
        return "";
    }

    // ---- renewals ----

    static Map<String, Object> unpaidRenewal(Map<String, Object> o) {
        for (Map<String, Object> s : renewals(o)) if ("2".equals(str(s, "type")) && !"true".equals(str(s, "paid"))) return s;
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> sonInfo(Map<String, Object> s) {
        List<Object> l = new ArrayList<>();
        ((Map<String, Object>) s.get("items")).forEach((k, v) -> l.add(map("amount", v, "itemCode", k)));
        return map("orderSonId", str(s, "sonId"), "expectAmount", str(s, "amount"), "orderSonPriceEntities", l);
    }

    static Object delayValidate(Http.Req r) {
        Map<String, Object> o = order(r.user(), r.need("orderId"));
        if (!"1".equals(str(o, "kind")) || !"12".contains(str(o, "status"))) throw new Http.Fail("ec00047", "当前订单不能续租");
        if (!str(o, "comboId").isEmpty()) throw new Http.Fail("ec00053", "套餐订单不能续租，请联系客服");
        Map<String, Object> ren = unpaidRenewal(o);
        if (ren != null) {
            Map<String, Object> info = map("orderId", str(o, "orderId"), "startDate", str(ren, "start"), "endDate", str(ren, "end"));
            BigDecimal sum = num(ren, "amount");
            info.put("renewal", sonInfo(ren));
            for (Map<String, Object> s : renewals(o))
                if ("3".equals(str(s, "type")) && !"true".equals(str(s, "paid"))) { info.put("timeout", sonInfo(s)); sum = sum.add(num(s, "amount")); }
            info.put("priceSum", money(sum));
            return new Http.Coded("ec00058", "您有未支付的续租订单", info);
        }
        return map("renewalExist", "false", "rentHour", String.valueOf(CarApi.hours(new LocalDateTime[]{time(str(o, "pickCarDate")), time(str(o, "returnCarDate"))})),
                "type", str(o, "businessType"));
    }

    /** Prices a renewal to newReturnTime, with an overtime part when delayTime is past the return time; submit keeps it unpaid. */
    static Object delayInfo(Http.Req r, boolean submit) {
        Map<String, Object> o = order(r.user(), r.need("orderId"));
        if (!"1".equals(str(o, "kind")) || !"12".contains(str(o, "status"))) throw new Http.Fail("ec00047", "当前订单不能续租");
        if (submit && unpaidRenewal(o) != null) throw new Http.Fail("ec00058", "您有未支付的续租订单");
        LocalDateTime old = time(str(o, "returnCarDate")), base = time(r.s("delayTime")), to = time(r.s("newReturnTime"));
        if (base == null || base.isBefore(old)) base = old;
        if (to == null || !to.isAfter(base)) throw new Http.Fail("ec00048", "续租时间不正确");
        if (CarApi.busy(str(o, "carId"), base, to, str(o, "orderId"))) throw new Http.Fail("ec00048", "该车辆在续租时间内已被预订");
        Map<String, Object> c = CarApi.car(str(o, "carId"));
        Map<String, BigDecimal> ren = CarApi.hourItems(c, new LocalDateTime[]{base, to}, str(o, "businessType"), "");
        ren.remove("ORDERDEPOSIT");
        ren.remove("ORDERSOFMP");
        List<Object> info = new ArrayList<>();
        BigDecimal all = BigDecimal.ZERO;
        Map<String, Object> reply = map("orderId", str(o, "orderId"));
        for (int part = 0; part < 2; part++) {
            Map<String, BigDecimal> its = ren;
            LocalDateTime[] t = {base, to};
            if (part == 1) {
                if (!base.isAfter(old)) break;
                t = new LocalDateTime[]{old, base};
                its = new LinkedHashMap<>();
                its.put("ORDERRENT", CarApi.hourItems(c, t, "3", "").get("ORDERRENT"));
            }
            BigDecimal sum = its.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
            all = all.add(sum);
            List<Object> pi = new ArrayList<>();
            Map<String, Object> keep = new LinkedHashMap<>();
            its.forEach((k, v) -> { pi.add(map("amount", money(v), "itemCode", k)); keep.put(k, money(v)); });
            String type = part == 0 ? "2" : "3";
            info.add(map("type", type, "totalPrice", money(sum), "duration", CarApi.hours(t) + "小时", "priceItem", pi));
            if (submit) {
                Map<String, Object> son = map("sonId", nextId(), "type", type, "start", fmt(t[0]), "end", fmt(t[1]),
                        "amount", money(sum), "items", keep, "paid", "false");
                renewals(o).add(son);
                reply.put(part == 0 ? "sonRenewalId" : "sonTimeOutId", str(son, "sonId"));
            }
        }
        if (!submit) return map("orderRentCount", money(all), "priceInfo", info);
        reply.put("needPay", money(all));
        return reply;
    }

    static Object removeNopaid(Http.Req r) {
        Map<String, Object> o = order(r.user(), r.need("orderId"));
        renewals(o).removeIf(s -> !"true".equals(str(s, "paid")));
        // The app takes this answer in its tips path, as an info code.
        throw new Http.Fail("ic0017", "续租订单已取消");
    }

    /** Pays renewal parts (ids from "B<renewal>AND<timeout>"); the return time moves to the renewal's end. */
    public static BigDecimal renewalDue(Map<String, Object> o, List<String> sonIds, boolean settle) {
        BigDecimal due = BigDecimal.ZERO;
        for (Map<String, Object> s : renewals(o))
            if (sonIds.contains(str(s, "sonId")) && !"true".equals(str(s, "paid"))) {
                due = due.add(num(s, "amount"));
                if (settle) {
                    s.put("paid", "true");
                    if ("2".equals(str(s, "type"))) o.put("returnCarDate", str(s, "end"));
                }
            }
        return due;
    }

    // ---- invoice ----

    @SuppressWarnings("unchecked")
    static Object invoice(Http.Req r) {
        Map<String, Object> o = order(r.user(), r.need("orderId"));
        Map<String, Object> inv = (Map<String, Object>) o.get("invoiceInfo");
        return inv != null ? inv : map("title", "", "userName", "", "phone", "", "address", "", "postcode", "", "expressCompany", "", "expressId", "");
    }

    static Object requestInvoice(Http.Req r) {
        Map<String, Object> o = order(r.user(), r.need("orderId"));
        if (!"6".equals(str(o, "status"))) throw new Http.Fail("ec00049", "订单完成后才能申请发票");
        if ("1".equals(str(o, "invoice"))) throw new Http.Fail("ec00050", "该订单已申请发票");
        if (!r.need("postcode").matches("[1-9][0-9]{5}")) throw new Http.Fail("ec0000", "邮政编码不正确");
        if (!r.need("phone").matches("1[0-9]{10}")) throw new Http.Fail("ec0000", "联系电话不正确");
        o.put("invoiceInfo", map("title", r.need("title"), "userName", r.need("userName"), "phone", r.s("phone"),
                "address", r.need("address"), "postcode", r.s("postcode"), "expressCompany", "", "expressId", ""));
        o.put("invoice", "1");
        return "";
    }

    // ---- car control ----

    static Object control(Http.Req r, String action) {
        Map<String, Object> o = order(r.user(), r.need("orderId"));
        String s = str(o, "status");
        boolean ok = "1".equals(str(o, "kind")) && (action.equals("closeDoor2") ? "3".equals(s)
                : action.equals("openDoor") ? "12".contains(s) : "2".equals(s));
        if (!ok) throw new Http.Fail("ec00071", "订单不在使用中，不能控制车辆");
        Map<String, Object> c = CarApi.car(str(o, "carId"));
        switch (action) {
            case "openDoor":
                if ("1".equals(s)) {
                    if (now().isBefore(time(str(o, "pickCarDate")).minusMinutes(30))) throw new Http.Fail("ec00072", "未到取车时间，请在取车前30分钟内开锁");
                    o.put("status", "2");
                    o.put("realPickDate", fmt(now()));
                }
                o.put("door", "open");
                return "";
            case "closeDoor":
            case "closeDoor2":
                o.put("door", "locked");
                return "";
            case "findCar": {
                Map<String, Object> st = CarApi.station(str(c, "stationId"));
                return map("latitude", num(st, "latitude"), "longitude", num(st, "longitude"));
            }
            case "returnCar": {
                Map<String, Object> st = CarApi.station(str(o, "returnStationId"));
                double d = distance(num(r.s("latitude")).doubleValue(), num(r.s("longitude")).doubleValue(),
                        CarApi.lat(st), CarApi.lng(st));
                if (d > 1000) throw new Http.Fail("ec00066", "您不在还车网点(" + str(st, "stationName") + ")附近，请到网点还车");
                o.put("status", "3");
                o.put("realReturnDate", fmt(now()));
                o.put("returnViolationStatus", "2");
                c.put("stationId", str(st, "stationId"));
                @SuppressWarnings("unchecked")
                BigDecimal deposit = num(str((Map<String, Object>) o.get("items"), "ORDERDEPOSIT"));
                if (deposit.signum() > 0 && "1".equals(str(o, "orderPayStatus"))) WalletApi.refund(r.user(), o, "押金退还", deposit);
                throw new Http.Fail("ic0016", "还车成功");
            }
            default:
                return "";
        }
    }

    // ---- violations ----

    static Object violationsOf(Http.Req r, String kind, String orderId) {
        Map<String, Object> u = r.user();
        List<Object> out = new ArrayList<>();
        for (int i = violations.size() - 1; i >= 0; i--) {
            Map<String, Object> v = violations.get(i), o = orders.get(str(v, "orderId"));
            if (o == null || !str(u, "id").equals(str(o, "userId")) || !kind.equals(str(o, "kind"))) continue;
            if (orderId != null && !orderId.equals(str(o, "orderId"))) continue;
            out.add(pick(v, "peccancyId", "orderId", "peccancyCode", "plates", "peccancyCore", "peccancyCost",
                    "peccancyDescribe", "peccancyTime", "peccancyPlace", "status"));
        }
        return page(out, r.i("pageNum", 0), r.i("rows", 1000));
    }

    static Map<String, Object> violation(Map<String, Object> u, String id) {
        Map<String, Object> v = need(violations, "peccancyId", id.replaceFirst("^[A-Z]", ""), "违章记录");
        order(u, str(v, "orderId"));
        return v;
    }

    static Object handled(Http.Req r) {
        Map<String, Object> v = violation(r.user(), r.need("sorId"));
        if (!"02".contains(str(v, "status"))) throw new Http.Fail("ec00052", "该违章记录已处理");
        v.put("status", "1");
        // The app reads this answer in its tips path: msg "true" means accepted.
        throw new Http.Fail("ic0018", "true");
    }

    // ---- admin ----

    /**
     * /__stub/order: with orderId, sets the given fields of that order; else makes an order for
     * phone (default: the only user) of carId (kind 1, default car 1) or carTypeId (kind 2) from
     * pickCarDate to returnCarDate (default: now+10min .. +2h), then sets the other fields given
     * (e.g. status=2, orderPayStatus=1, paid=...). Answers the order record.
     */
    static Object admin(Http.Req r) {
        Map<String, Object> o;
        if (!r.s("orderId").isEmpty()) {
            o = orders.get(r.s("orderId"));
            if (o == null) throw new Http.Fail("ec0000", "no order " + r.s("orderId"));
        } else {
            Map<String, Object> u = r.s("phone").isEmpty() && users.size() == 1 ? users.values().iterator().next() : users.get(r.need("phone"));
            if (u == null) throw new Http.Fail("ec0000", "no user " + r.s("phone"));
            LocalDateTime from = time(r.s("pickCarDate")), to = time(r.s("returnCarDate"));
            if (from == null) from = now().plusMinutes(10);
            if (to == null) to = from.plusHours(2);
            LocalDateTime[] t = {from, to};
            if (!r.s("carTypeId").isEmpty()) {
                Map<String, Object> ct = CarApi.carType(r.s("carTypeId")), s = CarApi.store(str(ct, "storeId"));
                o = newOrder(u, "2", t, CarApi.typeItems(ct, t));
                o.putAll(pick(ct, "carTypeId", "carTypeName"));
                o.put("storeId", str(s, "storeId"));
                o.put("companyId", str(s, "companyId"));
            } else {
                Map<String, Object> c = CarApi.car(r.s("carId").isEmpty() ? "1" : r.s("carId"));
                Map<String, BigDecimal> items = CarApi.hourItems(c, t, "3", "");
                items.remove("ORDERSOFMP");
                o = newOrder(u, "1", t, items);
                o.putAll(pick(c, "carId", "carName", "license", "companyId"));
                o.put("pickStationId", str(c, "stationId"));
                o.put("returnStationId", str(c, "stationId"));
            }
        }
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (e.getKey().startsWith("invoice.")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> inv = (Map<String, Object>) o.computeIfAbsent("invoiceInfo", k -> invoiceBlank());
                inv.put(e.getKey().substring(8), e.getValue());
            } else if (!e.getKey().equals("phone")) o.put(e.getKey(), e.getValue());
        }
        return o;
    }

    static Map<String, Object> invoiceBlank() {
        return map("title", "", "userName", "", "phone", "", "address", "", "postcode", "", "expressCompany", "", "expressId", "");
    }

    /** /__stub/violation: with peccancyId sets its fields; else adds one to orderId with defaults. */
    static Object adminViolation(Http.Req r) {
        Map<String, Object> v = find(violations, "peccancyId", r.s("peccancyId"));
        if (v == null) {
            Map<String, Object> o = orders.get(r.need("orderId"));
            if (o == null) throw new Http.Fail("ec0000", "no order " + r.s("orderId"));
            String id = nextId();
            v = map("peccancyId", id, "orderId", str(o, "orderId"), "peccancyCode", "WZ" + id,
                    "plates", str(o, "license"), "peccancyCore", "0", "peccancyCost", "200.00",
                    "peccancyDescribe", "违反禁令标志指示", "peccancyTime", str(o, "pickCarDate"),
                    "peccancyPlace", "上海市黄浦区人民大道", "status", "0");
            violations.add(v);
        }
        v.putAll(r.p);
        return v;
    }
}
