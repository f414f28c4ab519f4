/*
 * Volley request that sends params as a form-encoded POST body and parses the reply into a
 * JSONObject. parseNetworkResponse, which Volley runs off the main thread, first stores any
 * JSESSIONID from Set-Cookie in the static cookieStr and in preferences, then parses;
 * deliverResponse hands the result to the listener on the main thread. A cookie goes out only when
 * the caller passes it through setSendCookie.
 */
package cn.zaldarix.app.net;

import android.content.Context;

import cn.zaldarix.app.MyApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单方式 POST 参数, 返回 JSONObject 的请求; 带上并保存会话 cookie (JSESSIONID=...)
 */
public class JsonObjectPostRequest extends Request<JSONObject> {

    /* 会话 cookie, 形如 JSESSIONID=xxx */
    public static String cookieStr;

    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;
    /**
     * Cookie header value for this request only; when null or empty, getHeaders sends no Cookie
     * header.
     */
    private String sendCookie;

    public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
        // POST 的回复不缓存
        setShouldCache(false);
    }

    public void setSendCookie(String cookie) {
        this.sendCookie = cookie;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes this map into the request body; a null or empty map sends no body.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        if (!StrUtil.isEmpty(sendCookie)) {
            headers.put("Cookie", sendCookie);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cookie is saved before parsing, so it is kept even when the body is not valid
            // JSON.
            saveCookie(response.headers);
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Both failures reach the ErrorListener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    /* 从 Set-Cookie 中取出 JSESSIONID=xxx, 保存到 cookieStr 和偏好(cookie) */
    private static void saveCookie(Map<String, String> headers) {
        if (headers == null) return;
        String setCookie = headers.get("Set-Cookie");
        if (StrUtil.isEmpty(setCookie)) return;
        // Example: "JSESSIONID=ab12; Path=/; HttpOnly" splits into three parts and
        // "JSESSIONID=ab12" is stored; a header without JSESSIONID changes nothing.
        for (String part : setCookie.split(";")) {
            String pair = part.trim();
            if (pair.startsWith("JSESSIONID=")) {
                cookieStr = pair;
                Context context = MyApplication.getContext();
                // With no application context the preference is skipped, but cookieStr is still
                // updated.
                if (context != null) {
                    SPUtils.saveString(context, "cookie", pair);
                }
                return;
            }
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
