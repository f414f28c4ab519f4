// Part of the rental backend stand-in (stubs/backend), which replaces the backend the app cannot reach here.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Backend stand-in, its HTTP plumbing: the http and https servers, request parameters
 * (query string, url-encoded and multipart bodies), sessions by cookie, the reply envelope
 * {"status":{"success","code","msg"},"data"} and a small JSON writer/reader.
 */
public class Http {

    /** One endpoint: returns the reply's data, or throws Fail for a failure envelope. */
    public interface Handler { Object handle(Req r) throws Exception; }

    /** A failure answer: status.success false with this code and message. */
    public static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        public Fail(String code, String msg) { super(msg); this.code = code; }
    }

    /** Raw bytes answered as they are (images, files). */
    public static class Raw {
        final String type; final byte[] body;
        public Raw(String type, byte[] body) { this.type = type; this.body = body; }
    }

    /** A parsed request: its parameters, uploaded files and session. */
    public static class Req {
        public final String path;
        public final Map<String, String> p = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public Session session;
        public String newCookie;
        Req(String path) { this.path = path; }
        public String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        public String need(String k) {
            String v = s(k);
            if (v.isEmpty()) throw new Fail("ec0001", "缺少参数:" + k);
            return v;
        }
        public int i(String k, int dflt) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return dflt; }
        }
        /** The logged-in user of this session, or ic0002 (ec00045 once a later login took the user away). */
        public Map<String, Object> user() {
            if (session.kicked) {
                session.kicked = false;
                throw new Fail("ec00045", "您的账号已在其他设备登录，请重新登录");
            }
            Map<String, Object> u = session.phone == null ? null : State.users.get(session.phone);
            if (u == null) throw new Fail("ic0002", "请先登录");
            return u;
        }
    }

    public static class Session { public String phone; boolean kicked; }

    /** Logs the user in on this request's session and out of any other session. */
    public static void login(Req r, String phone) {
        synchronized (sessions) {
            for (Session s : sessions.values())
                if (s != r.session && phone.equals(s.phone)) { s.phone = null; s.kicked = true; }
        }
        r.session.phone = phone;
    }

    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, Handler> routes = new HashMap<>();

    public static void route(String path, Handler h) { routes.put(path, h); }

    public static void start(String keystore, String pass) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("0.0.0.0", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("0.0.0.0", 443), 50);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keystore)) { ks.load(in, pass.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", Http::serve);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("backend stand-in listening on :80 and :443");
    }

    static void serve(HttpExchange ex) {
        try {
            Req r = parse(ex);
            String path = r.path.replaceAll("/+$", "").replaceFirst("^/(app/)?", "");
            Handler h = routes.get(path);
            Object out;
            if (h == null && path.startsWith("__stub/")) h = routes.get("__stub/*");
            if (h == null && path.startsWith("pic/")) h = routes.get("pic/*");
            if (h == null) {
                System.out.println("404 " + r.path);
                send(ex, 404, "application/json", envelope(false, "ec0000", "no such endpoint: " + r.path, null));
                return;
            }
            synchronized (State.class) {
                if (!(ex instanceof HttpsExchange)) State.plain.add(path);
                try {
                    Object data = h.handle(r);
                    out = data instanceof Raw ? data : envelope(true, "ic0001", "成功", data);
                } catch (Fail f) {
                    out = envelope(false, f.code, f.getMessage(), null);
                }
                System.out.println(r.path + " " + r.p + " -> " + (out instanceof Raw ? "raw" : ((String) out).replaceAll(".*\"code\":\"([^\"]*)\".*", "$1")));
            }
            if (r.newCookie != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newCookie + "; Path=/");
            if (out instanceof Raw) send(ex, 200, ((Raw) out).type, ((Raw) out).body);
            else send(ex, 200, "application/json;charset=UTF-8", (String) out);
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(t)); } catch (Exception ignored) { }
        }
    }

    /** The reply envelope; Coded data brings its own status code and message. */
    static String envelope(boolean ok, String code, String msg, Object data) {
        if (data instanceof Coded) { code = ((Coded) data).code; msg = ((Coded) data).msg; data = ((Coded) data).data; }
        Map<String, Object> st = new LinkedHashMap<>();
        st.put("success", ok); st.put("code", code); st.put("msg", msg);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", st); m.put("data", data);
        return json(m);
    }

    /** Success data with its own status code and message (e.g. ec00058: an unpaid renewal exists). */
    public static class Coded {
        final String code, msg; final Object data;
        public Coded(String code, String msg, Object data) { this.code = code; this.msg = msg; this.data = data; }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws Exception {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req(ex.getRequestURI().getPath());
        form(r.p, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/form-data")) multipart(r, body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        else if (body.length > 0) form(r.p, new String(body, StandardCharsets.UTF_8));
        String cookie = null;
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
            for (String part : h.split(";"))
                if (part.trim().startsWith("JSESSIONID=")) cookie = part.trim().substring(11);
        synchronized (sessions) {
            if (cookie != null) r.session = sessions.computeIfAbsent(cookie, k -> new Session());
            else r.session = new Session();
        }
        return r;
    }

    /** Starts a new session for this request and answers its cookie (sys/getSession). */
    public static void newSession(Req r) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        synchronized (sessions) { sessions.put(id, r.session = new Session()); }
        r.newCookie = id;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static void form(Map<String, String> p, String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1); // byte-preserving
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int he = part.indexOf("\r\n\r\n");
            if (he < 0) continue;
            String head = part.substring(0, he), val = part.substring(he + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) r.files.put(name, bytes);
            else r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---- JSON ----

    public static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object e : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Parses JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as BigDecimal. */
    public static Object parseJson(String s) {
        int[] at = {0};
        return read(s, at);
    }

    static Object read(String s, int[] at) {
        skip(s, at);
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            at[0]++;
            while (true) {
                skip(s, at);
                if (s.charAt(at[0]) == '}') { at[0]++; return m; }
                String k = (String) read(s, at);
                skip(s, at); at[0]++; // ':'
                m.put(k, read(s, at));
                skip(s, at);
                if (s.charAt(at[0]) == ',') at[0]++;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            at[0]++;
            while (true) {
                skip(s, at);
                if (s.charAt(at[0]) == ']') { at[0]++; return l; }
                l.add(read(s, at));
                skip(s, at);
                if (s.charAt(at[0]) == ',') at[0]++;
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char ch = s.charAt(at[0]);
                if (ch == '\\') {
                    ch = s.charAt(++at[0]);
                    if (ch == 'u') { ch = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16); at[0] += 4; }
                    else if (ch == 'n') ch = '\n';
                    else if (ch == 't') ch = '\t';
                }
                sb.append(ch);
            }
            at[0]++;
            return sb.toString();
        }
        int st = at[0];
        while (at[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String w = s.substring(st, at[0]);
        return w.equals("null") ? null : w.equals("true") ? Boolean.TRUE : w.equals("false") ? Boolean.FALSE : new java.math.BigDecimal(w);
    }

    static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }
}
