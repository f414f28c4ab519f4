// Part of the rental backend stand-in (stubs/backend), which replaces the backend the app cannot reach here.
package backend;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.*;

import static backend.State.*;

/**
 * Backend stand-in: start-up, the sys/ endpoints, pictures under /app/pic/ and the admin calls
 * under /__stub/ that tests use to set up and observe state.
 * Usage: java [-Dbackend.token=T] backend.Main KEYSTORE PASSWORD DATA_DIR  (/__stub/ping answers T)
 */
public class Main {

    public static void main(String[] args) throws Exception {
        State.dataDir = args[2];
        State.reset();
        Http.route("sys/getSession", r -> { Http.newSession(r); return ""; });
        Http.route("sys/serverTime", r -> fmtSec(now()));
        Http.route("sys/updateVersion", Main::updateVersion);
        Http.route("sys/queryComboList", r -> Arrays.asList(map("comboId", "1", "comboName", "夜间套餐"),
                map("comboId", "2", "comboName", "午间套餐")));
        Http.route("pic/*", Main::picture);
        Http.route("__stub/*", Main::admin);
        AccountApi.register();
        CarApi.register();
        OrderApi.register();
        WalletApi.register();
        Http.start(args[0], args[1]);
    }

    static Object updateVersion(Http.Req r) {
        int offered = Integer.parseInt(str(version, "versionCode"));
        boolean newer = offered > r.i("currentVersion", Integer.MAX_VALUE);
        Map<String, Object> m = pick(version, "forceUpdate", "downloadUrl", "newVersionDesc", "versionName");
        m.put("needUpdate", newer ? "true" : "false");
        if (!newer) m.put("forceUpdate", "false");
        return m;
    }

    /** Uploaded pictures, and drawn placeholder pictures of cars and car types. */
    static Object picture(Http.Req r) throws Exception {
        String path = r.path.substring(r.path.indexOf("/pic/"));
        byte[] up = uploads.get(path);
        if (up != null) return new Http.Raw("image/jpeg", up);
        if (path.startsWith("/pic/download/")) return new Http.Raw("application/octet-stream", "not a package".getBytes());
        if (!path.startsWith("/pic/car")) throw new Http.Fail("ec0000", "图片不存在");
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRoundRect(30, 80, 260, 70, 30, 30);
        g.fillRoundRect(90, 45, 140, 50, 30, 30);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(60, 130, 50, 50);
        g.fillOval(210, 130, 50, 50);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return new Http.Raw("image/png", bo.toByteArray());
    }

    /**
     * Admin calls for tests (any method, params in query or form body), answered in the same
     * envelope: ping, reset, code (phone, type), version (versionCode, forceUpdate, versionName,
     * newVersionDesc, downloadUrl), user (phone + any fields), unionpay (tn: settles that UnionPay
     * order as its server would), car (carId + any fields: activeInfos "a,b" gives the car's
     * promotions, sofmpRequired "1" makes its excess waiver required), order (see OrderApi.admin),
     * violation (see OrderApi.adminViolation), state (kind: users, orders, violations, trades,
     * refunds, ransoms, plain: the paths asked over http).
     */
    @SuppressWarnings("unchecked")
    static Object admin(Http.Req r) throws Exception {
        String what = r.path.replaceAll("^/__stub/|/+$", "");
        switch (what) {
            case "ping": return System.getProperty("backend.token", "ok");
            case "reset": State.reset(); return "ok";
            case "code": {
                String code = codes.get(r.need("phone") + "/" + r.need("type"));
                if (code == null) throw new Http.Fail("ec0000", "no code");
                return code;
            }
            case "version": version.putAll(r.p); return version;
            case "user": {
                String phone = r.need("phone");
                Map<String, Object> u = users.get(phone);
                if (u == null) u = AccountApi.newUser(phone, "abc123");
                for (Map.Entry<String, String> e : r.p.entrySet())
                    if (e.getKey().equals("devices")) u.put("devices", new ArrayList<>(Arrays.asList(e.getValue().split(","))));
                    else u.put(e.getKey(), e.getValue());
                return u;
            }
            case "unionpay": return WalletApi.unionPaid(r.need("tn"));
            case "car": { Map<String, Object> c = CarApi.car(r.need("carId")); c.putAll(r.p); return c; }
            case "order": return OrderApi.admin(r);
            case "violation": return OrderApi.adminViolation(r);
            case "state": {
                switch (r.need("kind")) {
                    case "users": return new ArrayList<>(users.values());
                    case "orders": return new ArrayList<>(orders.values());
                    case "violations": return violations;
                    case "trades": return trades;
                    case "refunds": return refunds;
                    case "ransoms": return ransoms;
                    case "plain": return plain;
                }
            }
        }
        throw new Http.Fail("ec0000", "unknown admin call " + what);
    }
}
