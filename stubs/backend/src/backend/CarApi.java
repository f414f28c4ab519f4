/*
 * Answers place, car, store and price queries from the shared in-memory State lists once
 * register() has bound each path. The listing handlers first check the request point. They keep
 * the cars or car types whose station or store is in the requested city, or near the point when no
 * city is given, and which pass the type, gearbox and price filters; hourly cars must also not be
 * busy. The results are then sorted by distance or price and paged. The price handlers turn a
 * pick-up and return period into named BigDecimal items, which priceReply sums without the excess
 * waiver. Picture links use a fixed prefix, and the insurance, deposit and detail figures are
 * constants in the code.
 */
package backend;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.*;
import java.util.stream.Collectors;

import static backend.State.*;

/**
 * Backend stand-in, places, cars, stores and prices: cities and districts, hourly cars near a point (filters, sort,
 * paging), long-rent stores and car types, car details, return stations and price calculations.
 * Cars stand at their station; a car is busy while an unfinished order holds it.
 */
public class CarApi {
    static final String PIC = "http://demo.rental.example/app/pic/";
    static final String[] PERIOD_PRICE = {"", "", "dayPrice", "monthPrice", "quarterPrice", "halfYearPrice", "yearPrice"};
    static final int[] PERIOD_DAYS = {0, 0, 1, 30, 90, 180, 365};

    static void register() {
        Http.route("location/cityList", r -> cities(false));
        Http.route("location/hotCityList", r -> cities(true));
        Http.route("location/districtInfo", CarApi::districtInfo);
        Http.route("location/returnStations", CarApi::returnStations);
        Http.route("location/changeStation", CarApi::changeStation);
        Http.route("car/hr/queryList2", CarApi::hourCars);
        Http.route("car/reserve/queryList", r -> page(carTypesNear(r), r.i("pageNum", 0), r.i("rows", 1000)));
        Http.route("car/reserve/map/queryList", CarApi::storesOnMap);
        Http.route("car/hr/carDetail2", CarApi::carDetail);
        Http.route("car/hr/priceDetail2", CarApi::hourPrice);
        Http.route("car/reserve/carDetail", CarApi::typeDetail);
        Http.route("car/reserve/priceDetail", CarApi::typePrice);
    }

    static Object cities(boolean hotOnly) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : cities) {
            if (hotOnly && !Boolean.TRUE.equals(c.get("hot"))) continue;
            Map<String, Object> m = pick(c, "cityId", "cityName", "pinyin");
            m.put("initial", str(c, "pinyin").substring(0, 1).toUpperCase());
            m.put("latitude", c.get("latitude"));
            m.put("longitude", c.get("longitude"));
            out.add(m);
        }
        return out;
    }

    static double lat(Map<String, Object> m) { return num(m, "latitude").doubleValue(); }
    static double lng(Map<String, Object> m) { return num(m, "longitude").doubleValue(); }

    static Object districtInfo(Http.Req r) {
        double la = num(r.s("latitude")).doubleValue(), lo = num(r.s("longitude")).doubleValue();
        Map<String, Object> best = null;
        for (Map<String, Object> c : cities)
            if (distance(la, lo, lat(c), lng(c)) < 100000 && (best == null || distance(la, lo, lat(c), lng(c)) < distance(la, lo, lat(best), lng(best))))
                best = c;
        if (best == null || ((List<?>) best.get("districts")).isEmpty()) throw new Http.Fail("ec00042", "该城市暂无区域信息");
        return map("cityId", str(best, "cityId"), "cityName", str(best, "cityName"), "districts", best.get("districts"));
    }

    // ---- cars ----

    public static Map<String, Object> station(String id) { return need(stations, "stationId", id, "网点"); }
    public static Map<String, Object> company(String id) { return need(companies, "companyId", id, "公司"); }
    public static Map<String, Object> store(String id) { return need(stores, "storeId", id, "门店"); }
    public static Map<String, Object> car(String id) { return need(cars, "carId", id, "车辆"); }
    public static Map<String, Object> carType(String id) { return need(carTypes, "carTypeId", id, "车型"); }

    /** True when an unfinished order holds the car in [from, to) (or now, without times). */
    public static boolean busy(String carId, LocalDateTime from, LocalDateTime to, String exceptOrder) {
        if (from == null || to == null) { from = now(); to = from.plusMinutes(1); }
        for (Map<String, Object> o : orders.values()) {
            if (!carId.equals(str(o, "carId")) || o.get("orderId").equals(exceptOrder) || !OrderApi.unfinished(o)) continue;
            if ("2".equals(str(o, "status"))) return true;
            if (time(str(o, "pickCarDate")).isBefore(to) && from.isBefore(time(str(o, "returnCarDate")))) return true;
        }
        return false;
    }

    /** The point a list is asked for, and the cityId check (ec00012 / ec00042). */
    static double[] point(Http.Req r) {
        double la = num(r.s("latitude")).doubleValue(), lo = num(r.s("longitude")).doubleValue();
        if (la <= 0 || lo <= 0) throw new Http.Fail("ec00012", "未能获取您的位置");
        if (!r.s("cityId").isEmpty() && find(cities, "cityId", r.s("cityId")) == null)
            throw new Http.Fail("ec00042", "您所在的城市尚不支持此业务");
        return new double[]{la, lo};
    }

    static boolean near(Http.Req r, double[] at, Map<String, Object> place) {
        if (!r.s("cityId").isEmpty()) return r.s("cityId").equals(str(place, "cityId"));
        return distance(at[0], at[1], lat(place), lng(place)) < 50000;
    }

    /** Car type (comma list), gearbox ("00" manual, "01" auto fuel, "02" electric) and price filters. */
    static boolean filtered(Http.Req r, Map<String, Object> car, BigDecimal price) {
        if (!r.s("carType").isEmpty() && !Arrays.asList(r.s("carType").split(",")).contains(str(car, "carType"))) return false;
        String t = r.s("transmission");
        if (t.equals("00") && !str(car, "transmission").equals("0")) return false;
        if (t.equals("01") && !(str(car, "transmission").equals("1") && str(car, "power").equals("0"))) return false;
        if (t.equals("02") && !str(car, "power").equals("1")) return false;
        if (r.s("minPrice").matches("[0-9.]+") && price.compareTo(num(r.s("minPrice"))) < 0) return false;
        return !(r.s("maxPrice").matches("[0-9.]+") && price.compareTo(num(r.s("maxPrice"))) > 0);
    }

    static BigDecimal comboPrice(Map<String, Object> car, String comboId) {
        return "1".equals(comboId) ? num(car, "dayPrice").multiply(new BigDecimal("0.6"))
                : num(car, "hourPrice").multiply(new BigDecimal("2.5"));
    }

    static BigDecimal listPrice(Map<String, Object> car, String type, String comboId) {
        if (!comboId.isEmpty()) return comboPrice(car, comboId);
        return num(car, "2".equals(type) ? "dayPrice" : "hourPrice");
    }

    static Object hourCars(Http.Req r) {
        double[] at = point(r);
        LocalDateTime from = time(r.s("pickCarDate")), to = time(r.s("returnCarDate"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : cars) {
            Map<String, Object> st = station(str(c, "stationId"));
            BigDecimal price = listPrice(c, r.s("type"), r.s("comboId"));
            if (!near(r, at, st) || !filtered(r, c, price) || busy(str(c, "carId"), from, to, null)) continue;
            Map<String, Object> m = pick(c, "carId", "carName", "license", "transmission", "power", "electricVolume", "electricPercent");
            double d = distance(at[0], at[1], lat(st), lng(st));
            m.put("carPic", PIC + "car/" + str(c, "carId") + ".png");
            m.put("companyName", str(company(str(c, "companyId")), "companyName"));
            m.put("stationName", str(st, "stationName"));
            m.put("price", money(price));
            m.put("priceType", "2".equals(r.s("type")) ? "1" : "0");
            m.put("distance", km(d));
            m.put("metres", d);
            m.put("latitude", str(st, "latitude"));
            m.put("longitude", str(st, "longitude"));
            out.add(m);
        }
        if (out.isEmpty()) throw new Http.Fail("ec00043", "亲，对不起，未能找到可租车辆");
        sort(out, r.s("orderBy"));
        return page(out, r.i("pageNum", 0), r.i("rows", 1000));
    }

    /** "1" by distance, "2" by price, else overall (distance, then price). Drops the sort key. */
    static void sort(List<Map<String, Object>> out, String orderBy) {
        Comparator<Map<String, Object>> byDist = Comparator.comparingDouble(m -> (Double) m.get("metres"));
        Comparator<Map<String, Object>> byPrice = Comparator.comparing(m -> num(m, "price"));
        out.sort("2".equals(orderBy) ? byPrice.thenComparing(byDist) : byDist.thenComparing(byPrice));
        out.forEach(m -> m.remove("metres"));
    }

    /** Car types of the stores near the point, as ReserveCarBean entries; type picks the period. */
    static List<Map<String, Object>> carTypesNear(Http.Req r) {
        double[] at = point(r);
        String type = r.s("type").matches("[2-6]") ? r.s("type") : "2";
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : carTypes) {
            Map<String, Object> s = store(str(t, "storeId"));
            BigDecimal price = num(t, PERIOD_PRICE[Integer.parseInt(type)]);
            if (!near(r, at, s) || !filtered(r, t, price)) continue;
            Map<String, Object> m = pick(t, "carTypeId", "carTypeName", "transmission", "power", "storeId");
            double d = distance(at[0], at[1], lat(s), lng(s));
            m.put("carTypePic", PIC + "cartype/" + str(t, "carTypeId") + ".png");
            m.put("companyName", str(company(str(s, "companyId")), "companyName"));
            m.put("storeName", str(s, "storeName"));
            m.put("price", money(price));
            m.put("priceType", type);
            m.put("distance", km(d));
            m.put("metres", d);
            out.add(m);
        }
        if (out.isEmpty()) throw new Http.Fail("ec00043", "亲，对不起，未能找到可租车型");
        sort(out, r.s("orderBy"));
        return out;
    }

    @SuppressWarnings("unchecked")
    static Object storesOnMap(Http.Req r) {
        Map<String, Map<String, Object>> byStore = new LinkedHashMap<>();
        for (Map<String, Object> t : carTypesNear(r)) {
            Map<String, Object> s = store((String) t.remove("storeId"));
            Map<String, Object> m = byStore.computeIfAbsent(str(s, "storeId"), k ->
                    map("storeId", k, "storeName", str(s, "storeName"), "latitude", str(s, "latitude"),
                            "longitude", str(s, "longitude"), "carTypes", new ArrayList<Object>()));
            ((List<Object>) m.get("carTypes")).add(t);
        }
        for (Map<String, Object> m : byStore.values()) m.put("carTypeCount", String.valueOf(((List<?>) m.get("carTypes")).size()));
        return new ArrayList<>(byStore.values());
    }

    // ---- details and prices ----

    static Object carDetail(Http.Req r) {
        Map<String, Object> c = car(r.need("carId")), st = station(str(c, "stationId")), co = company(str(c, "companyId"));
        Map<String, Object> m = pick(c, "carId", "carName", "license", "hourPrice", "dayPrice");
        m.put("carBigPic", PIC + "car/" + str(c, "carId") + ".png");
        m.putAll(pick(co, "companyName", "companyContact"));
        m.put("stationId", str(st, "stationId"));
        m.put("pickCarStationName", str(st, "stationName"));
        m.put("returnCarStationName", str(st, "stationName"));
        m.put("pickCarAddress", str(st, "address"));
        m.put("latitude", str(st, "latitude"));
        m.put("longitude", str(st, "longitude"));
        m.put("oneInsurance", "10.00");
        m.put("dayInsurance", "40.00");
        m.put("convertTime", "8");
        m.put("advTimeMax", "10080");
        m.put("fullCut", "");
        m.put("rentDay", "30");
        m.put("rentTime", "1");
        Map<String, Object> info = pick(c, "license", "power", "sweptVolume", "electricVolume", "capacity");
        info.put("fuel", "1".equals(str(c, "power")) ? "电" : "92#");
        info.put("age", "1");
        m.put("carInfo", info);
        m.put("pickCarDate", "");
        m.put("returnCarDate", "");
        if (c.containsKey("activeInfos")) {
            List<Object> active = new ArrayList<>();
            for (String a : str(c, "activeInfos").split(",")) if (!a.isEmpty()) active.add(map("activeDescription", a));
            m.put("activeInfos", active);
        }
        String combo = r.s("comboId");
        if (!combo.isEmpty()) {
            LocalDateTime[] t = comboTimes(combo);
            m.put("pickCarDate", fmt(t[0]));
            m.put("returnCarDate", fmt(t[1]));
            m.put("comboInfo", map("price", money(comboPrice(c, combo)), "pickTime", "1".equals(combo) ? "20:00" : "11:00",
                    "hireTime", "1".equals(combo) ? "12" : "3"));
        }
        return m;
    }

    /** Today's package period: night 20:00 + 12 h, noon 11:00 + 3 h. */
    static LocalDateTime[] comboTimes(String combo) {
        LocalDateTime day = now().toLocalDate().atStartOfDay();
        LocalDateTime from = day.plusHours("1".equals(combo) ? 20 : 11);
        return new LocalDateTime[]{from, from.plusHours("1".equals(combo) ? 12 : 3)};
    }

    static LocalDateTime[] period(Http.Req r) {
        LocalDateTime from = time(r.s("pickCarDate")), to = time(r.s("returnCarDate"));
        if (from == null || to == null || !to.isAfter(from)) throw new Http.Fail("ec00065", "请选择正确的取还车时间");
        return new LocalDateTime[]{from, to};
    }

    static long hours(LocalDateTime[] t) { return (Duration.between(t[0], t[1]).toMinutes() + 59) / 60; }

    /**
     * The price items of an hourly/daily rental. businessType "2" bills whole days; "3" bills
     * hours, a day at most the day price. A package (comboId) costs its fixed price.
     */
    public static Map<String, BigDecimal> hourItems(Map<String, Object> c, LocalDateTime[] t, String businessType, String comboId) {
        long h = hours(t), days = (h + 23) / 24;
        BigDecimal rent;
        if (!comboId.isEmpty()) rent = comboPrice(c, comboId);
        else if ("2".equals(businessType)) rent = num(c, "dayPrice").multiply(BigDecimal.valueOf(days));
        else rent = num(c, "dayPrice").multiply(BigDecimal.valueOf(h / 24))
                .add(num(c, "hourPrice").multiply(BigDecimal.valueOf(h % 24)).min(num(c, "dayPrice")));
        Map<String, BigDecimal> items = new LinkedHashMap<>();
        items.put("ORDERRENT", rent);
        items.put("ORDERINSURANCE", "2".equals(businessType) ? new BigDecimal("40").multiply(BigDecimal.valueOf(days)) : new BigDecimal("10"));
        items.put("ORDERMILEAGE", BigDecimal.ZERO);
        items.put("ORDERDEPOSIT", num(c, "deposit"));
        items.put("ORDERSOFMP", new BigDecimal("20").multiply(BigDecimal.valueOf(days)));
        return items;
    }

    /** The price items of a long rental of a car type: the day prices, or whole periods. */
    public static Map<String, BigDecimal> typeItems(Map<String, Object> t, LocalDateTime[] p) {
        long days = (hours(p) + 23) / 24;
        int type = 2;
        for (int i = 6; i > 2; i--) if (days >= PERIOD_DAYS[i]) { type = i; break; }
        BigDecimal rent = BigDecimal.ZERO;
        if (type == 2) for (int d = 0; d < days; d++) rent = rent.add(dayPrice(t, p[0].toLocalDate().plusDays(d)));
        else rent = num(t, PERIOD_PRICE[type]).multiply(BigDecimal.valueOf((days + PERIOD_DAYS[type] - 1) / PERIOD_DAYS[type]));
        Map<String, BigDecimal> items = new LinkedHashMap<>();
        items.put("ORDERRENT", rent);
        items.put("ORDERINSURANCE", num(t, "insurance").multiply(BigDecimal.valueOf(days)));
        items.put("ORDERMILEAGE", BigDecimal.ZERO);
        items.put("ORDERDEPOSIT", new BigDecimal("2000"));
        items.put("ORDERSOFMP", new BigDecimal("20").multiply(BigDecimal.valueOf(days)));
        return items;
    }

    /** Weekend days cost a fifth more. */
    static BigDecimal dayPrice(Map<String, Object> t, java.time.LocalDate d) {
        BigDecimal p = num(t, "dayPrice");
        return d.getDayOfWeek().getValue() >= 6 ? p.multiply(new BigDecimal("1.2")) : p;
    }

    /** The DividPriceDetailBean reply: items, total (excess waiver left out) and free deposit. */
    static Object priceReply(Map<String, BigDecimal> items, Http.Req r) {
        return priceReply(items, r, "0");
    }

    /** sofmpRequired: "1" when the excess waiver is required. */
    static Object priceReply(Map<String, BigDecimal> items, Http.Req r, String sofmpRequired) {
        List<Object> list = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<String, BigDecimal> e : items.entrySet()) {
            list.add(map("itemId", e.getKey(), "price", money(e.getValue()), "required", "ORDERSOFMP".equals(e.getKey()) ? sofmpRequired : "1"));
            if (!"ORDERSOFMP".equals(e.getKey())) total = total.add(e.getValue());
        }
        list.add(map("itemId", "FIIRSTRENT", "price", "0.00", "required", "0"));
        Map<String, Object> u = r.session.phone == null ? null : users.get(r.session.phone);
        return map("totalPrice", money(total), "allowFreeDeposit", u != null && WalletApi.bondPaid(u) ? "1" : "0", "priceItem", list);
    }

    static Object hourPrice(Http.Req r) {
        Map<String, Object> c = car(r.need("carId"));
        return priceReply(hourItems(c, period(r), r.s("type"), r.s("comboId")), r, "1".equals(str(c, "sofmpRequired")) ? "1" : "0");
    }

    static Object typeDetail(Http.Req r) {
        Map<String, Object> t = carType(r.need("carTypeId")), s = store(str(t, "storeId")), co = company(str(s, "companyId"));
        String type = r.s("type").matches("[2-6]") ? r.s("type") : "2";
        Map<String, Object> m = pick(t, "carTypeId", "carTypeName", "insurance");
        m.put("carBigPic", PIC + "cartype/" + str(t, "carTypeId") + ".png");
        m.put("price", money(num(t, PERIOD_PRICE[Integer.parseInt(type)])));
        List<Object> prices = new ArrayList<>();
        for (int d = 0; d < 30; d++) {
            java.time.LocalDate day = now().toLocalDate().plusDays(d);
            prices.add(map("date", day.toString(), "price", money(dayPrice(t, day))));
        }
        m.put("prices", prices);
        m.putAll(pick(s, "storeId", "storeName", "storeContact", "latitude", "longitude"));
        m.put("storeAddress", str(s, "address"));
        m.put("companyId", str(co, "companyId"));
        m.put("companyName", str(co, "companyName"));
        Map<String, Object> info = pick(t, "power", "sweptVolume", "capacity");
        info.put("fuel", "1".equals(str(t, "power")) ? "电" : "92#");
        info.put("age", "1");
        m.put("carInfo", info);
        return m;
    }

    static Object typePrice(Http.Req r) {
        return priceReply(typeItems(carType(r.need("carTypeId")), period(r)), r);
    }

    // ---- stations ----

    static Object returnStations(Http.Req r) {
        String city = str(station(str(car(r.need("carId")), "stationId")), "cityId");
        return stations.stream().filter(s -> city.equals(str(s, "cityId")))
                .map(s -> pick(s, "stationId", "stationName", "address", "latitude", "longitude")).collect(Collectors.toList());
    }

    static Object changeStation(Http.Req r) {
        Map<String, Object> o = order(r.user(), r.need("orderId")), st = station(r.need("stationId"));
        if (!"1".equals(str(o, "status")) && !"2".equals(str(o, "status"))) throw new Http.Fail("ec00047", "当前订单不能修改还车网点");
        o.put("returnStationId", str(st, "stationId"));
        o.put("returnCarAddress", str(st, "stationName"));
        return "";
    }
}
