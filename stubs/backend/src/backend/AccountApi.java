/*
 * Serves the account endpoints of an in-memory backend once register() has bound each path to a
 * handler. Each handler reads the request, checks users and codes held in the shared State maps,
 * and either answers a user map or throws Http.Fail with an error code. Validation codes are
 * random six-digit strings keyed by phone and type, printed to standard output, and removed once
 * checkCode accepts them. A login from a device the user does not have fails with ec00044, unless
 * the user has no devices yet or logs in with an SMS code; sessionDevice then lets userOnDevice
 * reject a session whose device is no longer in the user's list.
 */
package backend;

import java.util.*;

import static backend.State.*;

/**
 * Backend stand-in, account endpoints: validation codes, log in (with the new-device code), register, change the
 * password, log out, user info and the identity / head picture uploads.
 * Code types: 0 register, 1 forgotten password, 2 new device.
 */
public class AccountApi {

    static void register() {
        Http.route("user/getValidateCode", AccountApi::validateCode);
        Http.route("user/login", AccountApi::login);
        Http.route("user/messageValiLogin", AccountApi::messageLogin);
        Http.route("user/register", AccountApi::registerUser);
        Http.route("user/changePwd", AccountApi::changePwd);
        Http.route("user/logout", r -> { r.session.phone = null; r.session.kicked = false; return ""; });
        Http.route("user/getUserBaseInfo", r -> userBean(userOnDevice(r)));
        Http.route("user/center/userInfo", r -> userDetail(userOnDevice(r)));
        Http.route("user/center/picUpload", AccountApi::picUpload);
        Http.route("user/center/uploadIDCardAndDL", AccountApi::uploadIdAndDl);
    }

    /** The common device each session logged in from. */
    static final Map<Http.Session, String> sessionDevice = new WeakHashMap<>();

    /** Logs the user in on this session, remembering its device if that is a common one. */
    @SuppressWarnings("unchecked")
    static void login(Http.Req r, Map<String, Object> u) {
        Http.login(r, str(u, "phone"));
        String device = r.s("commonDevice");
        if (((List<String>) u.get("devices")).contains(device)) sessionDevice.put(r.session, device);
        else sessionDevice.remove(r.session);
    }

    /** The session's user; ec00044 once its device is no longer one of the user's common devices. */
    static Map<String, Object> userOnDevice(Http.Req r) {
        Map<String, Object> u = r.user();
        String device = sessionDevice.get(r.session);
        if (device != null && !((List<?>) u.get("devices")).contains(device))
            throw new Http.Fail("ec00044", "您的设备不是常用设备，需要短信验证");
        return u;
    }

    /** A new user with defaults; the caller may set further fields. */
    public static Map<String, Object> newUser(String phone, String password) {
        Map<String, Object> u = map("id", nextId(), "phone", phone, "password", password,
                "userName", phone, "name", "", "gender", "", "headPic", "", "idPic", "", "driverCardPic", "",
                "idStatus", "3", "driverStatus", "3", "devices", new ArrayList<String>(),
                "balance", "0.00", "frozen", "0.00", "bond", "0.00", "bondNeed", "1000.00", "bondRefund", "0");
        users.put(phone, u);
        return u;
    }

    static Object validateCode(Http.Req r) {
        String phone = r.need("phone"), type = r.need("type");
        boolean known = users.containsKey(phone);
        if ("0".equals(type) && known) throw new Http.Fail("ec0003", "该手机号已注册");
        if (!"0".equals(type) && !known) throw new Http.Fail("ec0002", "用户不存在");
        String key = phone + "/" + type;
        int n = codeCount.merge(key, 1, Integer::sum);
        if ("1".equals(type) && n > 5) throw new Http.Fail("ec00046", "获取验证码过于频繁，请稍后再试");
        String code = String.format("%06d", new Random().nextInt(1000000));
        codes.put(key, code);
        System.out.println("validate code " + key + " = " + code);
        return "";
    }

    static void checkCode(Http.Req r, String type) {
        String key = r.s("phone") + "/" + type;
        if (!r.need("validCode").equals(codes.get(key))) throw new Http.Fail("ec0005", "验证码错误");
        codes.remove(key);
    }

    static Map<String, Object> checkPassword(Http.Req r) {
        Map<String, Object> u = users.get(r.need("phone"));
        if (u == null) throw new Http.Fail("ec0002", "用户不存在");
        if (!r.need("password").equals(str(u, "password"))) throw new Http.Fail("ec0004", "密码错误");
        return u;
    }

    @SuppressWarnings("unchecked")
    static Object login(Http.Req r) {
        Map<String, Object> u = checkPassword(r);
        List<String> devices = (List<String>) u.get("devices");
        String device = r.s("commonDevice");
        if (devices.isEmpty()) devices.add(device);
        else if (!devices.contains(device)) throw new Http.Fail("ec00044", "您在新设备上登录，需要短信验证");
        login(r, u);
        return userBean(u);
    }

    @SuppressWarnings("unchecked")
    static Object messageLogin(Http.Req r) {
        Map<String, Object> u = checkPassword(r);
        checkCode(r, "2");
        List<String> devices = (List<String>) u.get("devices");
        if ("true".equals(r.s("isCommon")) && !devices.contains(r.s("commonDevice"))) devices.add(r.s("commonDevice"));
        login(r, u);
        return userBean(u);
    }

    @SuppressWarnings("unchecked")
    static Object registerUser(Http.Req r) {
        String phone = r.need("phone"), pwd = r.need("password");
        if (users.containsKey(phone)) throw new Http.Fail("ec0003", "该手机号已注册");
        checkCode(r, "0");
        Map<String, Object> u = newUser(phone, pwd);
        if (!r.s("commonDevice").isEmpty()) ((List<String>) u.get("devices")).add(r.s("commonDevice"));
        login(r, u);
        return userBean(u);
    }

    static Object changePwd(Http.Req r) {
        Map<String, Object> u = users.get(r.need("phone"));
        if (u == null) throw new Http.Fail("ec0002", "用户不存在");
        String pwd = r.need("password");
        checkCode(r, "1");
        u.put("password", pwd);
        return "";
    }

    public static Map<String, Object> userBean(Map<String, Object> u) {
        Map<String, Object> m = pick(u, "id", "userName", "phone", "headPic");
        m.put("status", verified(u) ? "3" : "1");
        return m;
    }

    public static boolean verified(Map<String, Object> u) {
        return "1".equals(str(u, "idStatus")) && "1".equals(str(u, "driverStatus"));
    }

    static Object userDetail(Map<String, Object> u) {
        Map<String, Object> m = pick(u, "name", "gender", "idPic", "driverCardPic", "idStatus", "driverStatus");
        m.put("phoneNum", str(u, "phone"));
        return m;
    }

    /** Keeps an uploaded picture and answers its path under /app. */
    static String keep(Map<String, Object> u, String kind, byte[] bytes) {
        if (bytes == null || bytes.length == 0) throw new Http.Fail("ec0001", "缺少图片");
        String path = "/pic/upload/" + str(u, "id") + "_" + kind + "_" + nextId() + ".jpg";
        uploads.put(path, bytes);
        return path;
    }

    static Object picUpload(Http.Req r) {
        Map<String, Object> u = r.user();
        String type = r.need("picType"), path = keep(u, type, r.files.get("pic"));
        if ("1".equals(type)) { u.put("idPic", path); u.put("idStatus", "0"); }
        else if ("2".equals(type)) { u.put("driverCardPic", path); u.put("driverStatus", "0"); }
        else if ("3".equals(type)) u.put("headPic", path);
        else throw new Http.Fail("ec0000", "图片类型错误");
        return path;
    }

    static Object uploadIdAndDl(Http.Req r) {
        Map<String, Object> u = r.user();
        String id = keep(u, "1", r.files.get("idCardPic")), dl = keep(u, "2", r.files.get("dlPic"));
        u.put("idPic", id); u.put("idStatus", "0");
        u.put("driverCardPic", dl); u.put("driverStatus", "0");
        return "";
    }
}
