/*
 * Runs each request on a new background thread with HttpURLConnection and posts the outcome to the
 * main thread. send copies the caller's parameters into a form list, appends comCode, and calls
 * onStart on the caller's thread. In the worker it first fetches a session when
 * JsonObjectPostRequest.cookieStr is empty. request encodes and writes the form, stores the
 * name=value part of any Set-Cookie header in that shared static cookie, and returns the body.
 * send parses the body as JSON and chooses onsuccess or onTips from its status object, and any
 * exception, from the network or from parsing, ends in onFailure.
 */
package cn.zaldarix.app.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.zaldarix.app.net.JsonObjectPostRequest;
import cn.zaldarix.app.net.NetHelper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求 (xUtils 风格的接口): 在后台线程用 HttpURLConnection 发送请求, 结果回到主线程.
 * 参数以表单形式发送, 带上会话 cookie (JsonObjectPostRequest.cookieStr) 和 comCode;
 * 没有 cookie 时先请求 sys/getSession 取得会话. 返回的 json 中 status.success 为 true 时
 * onsuccess 收到 data 部分的字符串, 否则 onTips 收到 status 的 code 和 msg;
 * 网络或解析失败时 onFailure.
 */
public class XutilHttpClient {

    private static final String TAG = "XutilHttpClient";
    private static final String URL_SESSION = "http://demo.example/app/sys/getSession";
    /**
     * Used for both the connect timeout and the read timeout, 15 seconds each.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Bound to the main Looper, so every callback after onStart runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 请求的回调, 都在主线程执行.
     */
    public static abstract class JsonResponseHandler {
        /** 请求开始前 */
        public abstract void onStart();

        /** 读取返回数据的进度 */
        public abstract void onloading(long total, long current, boolean isUploading);

        /** status.success 为 true: data 部分 */
        public abstract void onsuccess(String res);

        /** status.success 为 false: status 的 code 和 msg */
        public abstract void onTips(String code, String msg);

        /** 网络连接失败或返回的不是 json */
        public abstract void onFailure(HttpException error, String msg);
    }

    public static void send(Context context, final HttpRequest.HttpMethod method, final String url,
                            RequestParams params, final JsonResponseHandler handler) {
        final List<Map.Entry<String, String>> form = new ArrayList<>();
        if (params != null) {
            form.addAll(params.getQueryStringParams());
        }
        // A null context still sends the comCode field, with an empty value.
        final String comCode = context == null ? "" : NetHelper.getComCode(context);
        form.add(new AbstractMap.SimpleEntry<>("comCode", comCode));

        // Runs synchronously on whatever thread called send, before the worker starts.
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The session request is made only for its Set-Cookie header; its body is
                    // thrown away, and request has already stored the cookie when the next call
                    // sends it.
                    if (StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {
                        LogUtil.i(TAG, "没有cookie信息, 获取jessionId");
                        List<Map.Entry<String, String>> sessionForm = new ArrayList<>();
                        sessionForm.add(new AbstractMap.SimpleEntry<>("comCode", comCode));
                        request(URL_SESSION, "POST", sessionForm);
                    }
                    // The enum constant's name is used as the HTTP verb.
                    final String body = request(url, method.name(), form);
                    // A body that is not JSON throws here, and the catch below turns that into
                    // onFailure.
                    final JSONObject response = new JSONObject(body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is reported once, already complete, with the body's
                            // character count as both total and current.
                            handler.onloading(body.length(), body.length(), false);
                            JSONObject status = response.optJSONObject("status");
                            // Only an explicit status.success of true counts as success. A missing
                            // status object gives onTips with two empty strings, and a status
                            // without success gives its code and msg, which are empty when absent.
                            if (status != null && status.optBoolean("success")) {
                                // optString gives an object or array under data as its JSON text,
                                // and gives an empty string when data is missing.
                                handler.onsuccess(response.optString("data"));
                            } else {
                                handler.onTips(status == null ? "" : status.optString("code"),
                                        status == null ? "" : status.optString("msg"));
                            }
                        }
                    });
                } catch (final Exception e) {
                    LogUtil.e(TAG, url + " : " + e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every failure reaches the caller with the same fixed message; the
                            // cause is kept inside the HttpException.
                            handler.onFailure(new HttpException(e.getMessage(), e), "网络连接异常");
                        }
                    });
                }
            }
        }).start();
    }

    /** 发送表单, 返回响应正文; 响应设置了 cookie 时记下会话. */
    private static String request(String url, String method, List<Map.Entry<String, String>> form) throws IOException {
        // Builds key=value pairs joined by &, with both sides URL-encoded as UTF-8; e.g. a key
        // comCode with value "a b" becomes comCode=a+b. Null values are sent as empty.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        byte[] body = sb.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends whatever cookie the static field holds when the call is made; every request on
            // every thread reads and writes that same field.
            if (!StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {
                conn.setRequestProperty("Cookie", JsonObjectPostRequest.cookieStr);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int code = conn.getResponseCode();
            // Keeps only the part before the first semicolon; e.g. "sid=abc; Path=/" is stored as
            // "sid=abc".
            String setCookie = conn.getHeaderField("Set-Cookie");
            if (!StrUtil.isEmpty(setCookie)) {
                int end = setCookie.indexOf(';');
                JsonObjectPostRequest.cookieStr = end < 0 ? setCookie : setCookie.substring(0, end);
            }
            // The cookie is stored before this check, so even an error response can replace the
            // session.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // The whole body is collected first and then decoded as UTF-8, whatever charset the
            // response declares.
            return buf.toString("UTF-8");
        } finally {
            // Runs both on return and on every exception, releasing the connection.
            conn.disconnect();
        }
    }
}
