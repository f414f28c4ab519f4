// Part of the rental backend stand-in (stubs/backend), which replaces the backend the app cannot reach here.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * Backend stand-in, its in-memory state: the shipped data (cities, companies, stations, cars,
 * stores, car types from stubs/backend/data) and what the calls create (users, codes, orders,
 * violations, trades, uploads). Records are plain maps so the admin calls can set any field.
 * All access happens under the lock Http takes on State.class.
 */
public class State {
    public static String dataDir = "stubs/backend/data";

    public static Map<String, Map<String, Object>> users;      // by phone
    public static Map<String, String> codes;                    // "phone/type" -> last code
    public static Map<String, Integer> codeCount;               // "phone/type" -> codes asked
    public static Map<String, Object> version;                  // offered by sys/updateVersion
    public static List<Map<String, Object>> cities, companies, stations, cars, stores, carTypes;
    public static Map<String, Map<String, Object>> orders;     // by orderId, in creation order
    public static List<Map<String, Object>> violations, trades, refunds, ransoms;
    public static Map<String, byte[]> uploads;                  // path under /app -> bytes
    public static Map<String, Map<String, String>> pending;     // union tn / recharge no -> payment params
    public static List<String> plain;                           // paths asked over http, not https
    static int seq;

    @SuppressWarnings("unchecked")
    public static void reset() throws Exception {
        users = new LinkedHashMap<>();
        codes = new HashMap<>();
        codeCount = new HashMap<>();
        version = new LinkedHashMap<>();
        version.put("versionCode", "0");
        version.put("forceUpdate", "false");
        version.put("versionName", "");
        version.put("newVersionDesc", "");
        version.put("downloadUrl", "http://demo.rental.example/app/pic/download/app.apk");
        cities = (List<Map<String, Object>>) load("cities.json");
        Map<String, Object> cars0 = (Map<String, Object>) load("cars.json");
        companies = (List<Map<String, Object>>) cars0.get("companies");
        stations = (List<Map<String, Object>>) cars0.get("stations");
        cars = (List<Map<String, Object>>) cars0.get("cars");
        stores = (List<Map<String, Object>>) cars0.get("stores");
        carTypes = (List<Map<String, Object>>) cars0.get("carTypes");
        orders = new LinkedHashMap<>();
        violations = new ArrayList<>();
        trades = new ArrayList<>();
        refunds = new ArrayList<>();
        ransoms = new ArrayList<>();
        uploads = new HashMap<>();
        pending = new HashMap<>();
        plain = new ArrayList<>();
        seq = 1000;
        synchronized (Http.sessions) { Http.sessions.clear(); }
    }

    static Object load(String name) throws Exception {
        return Http.parseJson(new String(Files.readAllBytes(Paths.get(dataDir, name)), StandardCharsets.UTF_8));
    }

    public static String nextId() { return String.valueOf(++seq); }

    // ---- lookups ----

    public static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) if (value != null && value.equals(str(m, key))) return m;
        return null;
    }

    public static Map<String, Object> need(List<Map<String, Object>> list, String key, String value, String what) {
        Map<String, Object> m = find(list, key, value);
        if (m == null) throw new Http.Fail("ec0000", what + "不存在");
        return m;
    }

    public static Map<String, Object> userById(String id) {
        for (Map<String, Object> u : users.values()) if (id.equals(str(u, "id"))) return u;
        return null;
    }

    /** An order of this user, else ec0000. */
    public static Map<String, Object> order(Map<String, Object> user, String orderId) {
        Map<String, Object> o = orders.get(orderId);
        if (o == null || !str(user, "id").equals(str(o, "userId"))) throw new Http.Fail("ec0000", "订单不存在");
        return o;
    }

    // ---- small helpers ----

    public static String str(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    public static BigDecimal num(Map<String, Object> m, String k) { return num(str(m, k)); }

    public static BigDecimal num(String s) {
        try { return new BigDecimal(s.trim()); } catch (Exception e) { return BigDecimal.ZERO; }
    }

    public static String money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Copies the named fields of src (as strings) into a new map. */
    public static Map<String, Object> pick(Map<String, Object> src, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, str(src, k));
        return m;
    }

    static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public static LocalDateTime now() { return LocalDateTime.now().withNano(0); }
    public static String fmt(LocalDateTime t) { return t.format(MIN); }
    public static String fmtSec(LocalDateTime t) { return t.format(SEC); }

    /** Parses "yyyy-MM-dd HH:mm[:ss]"; null when empty or malformed. */
    public static LocalDateTime time(String s) {
        if (s == null) return null;
        s = s.trim();
        try {
            return s.length() > 16 ? LocalDateTime.parse(s, SEC) : LocalDateTime.parse(s, MIN);
        } catch (Exception e) {
            return null;
        }
    }

    /** Distance in metres between two points (haversine). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    public static String km(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
    }

    /** One page of a list: pageNum counts from 0. */
    public static <T> List<T> page(List<T> all, int pageNum, int rows) {
        int from = Math.max(0, pageNum) * rows;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }
}
