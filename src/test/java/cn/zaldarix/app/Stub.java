package cn.zaldarix.app;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/** A test's own calls to the backend stand-in's admin paths (/__stub/...). */
public final class Stub {
    private Stub() {
    }

    /** Calls /__stub/PATH with name, value, name, value ... and returns the reply's data. */
    public static String call(String path, String... params) throws Exception {
        // Names and values alternate, and an odd last name is dropped. Only the values are
        // URL-encoded.
        StringBuilder query = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // The stub server listens on the local host's default HTTP port.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1/__stub/" + path + query).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The reply must be a JSON object; a missing data field gives "".
            return new JSONObject(out.toString("UTF-8")).optString("data");
        } finally {
            conn.disconnect();
        }
    }

    /** The stand-in's records of a kind (users, orders, violations, trades, ransoms...). */
    public static JSONArray state(String kind) throws Exception {
        // The data field must hold JSON array text.
        return new JSONArray(call("state", "kind", kind));
    }

    public static JSONObject stateOfUser(String phone) throws Exception {
        return find(state("users"), "phone", phone);
    }

    public static JSONObject stateOfOrder(String orderId) throws Exception {
        return find(state("orders"), "orderId", orderId);
    }

    private static JSONObject find(JSONArray records, String key, String value) throws Exception {
        for (int i = 0; i < records.length(); i++) {
            // The first record whose key equals value wins. A record without the key throws a
            // JSONException.
            if (value.equals(records.getJSONObject(i).getString(key))) {
                return records.getJSONObject(i);
            }
        }
        throw new AssertionError("no record with " + key + " " + value);
    }

    /** A new stand-in order with the given fields (name, value, ...), or with orderId a change of that one; answers its record. */
    public static JSONObject order(String... fields) throws Exception {
        // fields pass straight through as the query pairs of call.
        return new JSONObject(call("order", fields));
    }
}
