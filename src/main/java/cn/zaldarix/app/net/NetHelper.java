/*
 * Sends the app's form-style POST requests through one shared Volley queue and turns each JSON
 * reply's status block into calls on a NetCallBack. Every entry point needs a session cookie held
 * in JsonObjectPostRequest.cookieStr. When that is empty, the code first tries the copy saved in
 * SharedPreferences, then posts to a getSession endpoint and, if the cookie is set after that
 * reply, re-enters the same entry point. Plain data requests go through reqNet and handleResponse,
 * while uploads and downloads run an HttpPost on an AsyncTask and feed their JSON into
 * handleResponse or handleDownFileResponse. Static state shared by all calls covers the queue, a
 * timeout override and the blockBeenLogout flag, and some server codes log the user out and open a
 * login or notice screen via startNewActivity.
 */
package cn.zaldarix.app.net;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.login.BeenLogoutActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.manager.AppManager;
import cn.zaldarix.app.manager.BaseActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import feezu.wcz_lib.net.NetUtils;
import feezu.wcz_lib.tools.BitmapUtils;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the queue, timeout and flags are process-wide and shared by every
 * caller.
 */
public class NetHelper {

    /*一周*/
    private static final long SEVEN_DAY = 1000 * 60 * 60 * 24 * 7;
    private static final Object TAG = "NetHelper";
    /**
     * One queue for all requests, created lazily by reqNet from the first Context it is given, and
     * the only queue cancelAllReq acts on.
     */
    private static RequestQueue requestQueue = null;
    private static final int default_timeout = 15 * 1000;
    //默认请求超时时间 15s
    public static  boolean hasStopped = false;
    /**
     * Timeout override in milliseconds set by setTimeout; any value of 0 or below means
     * default_timeout. handleCallback and the success path of handleResponse put it back to -1, so
     * an override lasts only until a result reaches a callback.
     */
    private static int timeout = -1;
    //标志ec00044时是否允许跳转登录, 默认是true(允许)
    public static boolean blockBeenLogout = true;

    /**
     * Public entry for data requests; validation, session setup and sending all happen in
     * volleyReq.
     */
    public static void reqNet4Data(Context cxt, String url, Map<String, String> params, NetCallBack callback) {
        volleyReq(cxt, url, params, callback);
    }

    /**
     * 先判断是否有cookie再执行请求
     */
    private static void volleyReq(final Context cxt, final String url, final Map<String, String> params
            , final NetCallBack callback) {
        // A null context or an empty URL is only logged: the callback is never called, so a caller
        // waiting on it gets no reply.
        if (cxt == null) {
            LogUtil.w(TAG, "参数错误：cxt == null,");
            return;
        }
        if (StrUtil.isEmpty(url)) {
            LogUtil.w(TAG, "参数错误：url ==" + url);
            return;
        }

        // When offline, the callback gets code -1 through handleCallback, which also applies the
        // activityState check, and nothing is queued.
        if (!NetUtils.isConnnected(cxt)) {
            handleCallback(cxt, callback, "当前网络不可用，请检查网络。", "-1");
            return;
        }

        // If the in-memory cookie is empty, getCookieFromSP may restore it from preferences, but
        // only when it is at most seven days old.
        if (StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {
            getCookieFromSP(cxt);
        }
        Map<String, String> mParams = params;
        // A null or empty map is replaced by a new HashMap, but a non-empty caller map is written
        // into directly, so the caller's own map gains a comCode entry.
        if (mParams == null || mParams.size() == 0) {
            mParams = new HashMap<>();
        }
        mParams.put("comCode", getComCode(cxt));

        final Map<String, String> params0 = mParams;
        // Still no cookie after the preference lookup: fetch a session first, sending the same
        // params, comCode included, to getSession.
        if (StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {
            LogUtil.i(TAG, "没有cookie信息, 获取jessionId");
            final String urlSession = "https://demo.example/app/sys/getSession";
            //先获取jessionId
            NetHelper.reqNet(cxt, urlSession, params0, new NetCallBack() {

                @Override
                public void onSuccess(String data) {
                    // The session call succeeded, but only a now-filled cookieStr lets the
                    // original request go ahead. Re-entering reqNet4Data repeats the checks and,
                    // with a cookie, goes straight to reqNet; comCode is simply put again under
                    // the same key.
                    if (!StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {
                        reqNet4Data(cxt, url, params0, callback);
                    } else {
                        if (callback != null) {
                            callback.onTips("不能获取网络连接会话，请稍后重试！");
                        }
                    }
                }

                // Session failures reach the caller through this plain NetCallBack, so even a
                // NetCallBack2 caller receives the one-argument onTips(msg) here, without the
                // code.
                @Override
                public void onTips(String msg) {
                    if (callback != null) {
                        callback.onTips(msg);
                    }
                }

                @Override
                public void onErr(VolleyError error) {
                    if (callback != null) {
                        callback.onErr(error);
                    }
                }
            });

        } else {
            reqNet(cxt, url, mParams, callback);
        }
    }

    /* 从SharePreference中获取cookie信息 */
    private static void getCookieFromSP(Context cxt) {
        // Both keys default to an empty string, so a missing entry skips the whole check and
        // leaves cookieStr as it was.
        String cookie = SPUtils.getString(cxt, "cookie", "");
        String cookie_time = SPUtils.getString(cxt, "cookie_time", "");
        if (!StrUtil.isEmpty(cookie) && !StrUtil.isEmpty(cookie_time)) {
            // cookie_time holds System.currentTimeMillis() as text, written by reqNet on each
            // successful response; an unparsable value returns without clearing anything.
            Double number = StrUtil.getNumber(cookie_time);
            if (number == null) return;
            long saveCookieTime = number.longValue();
            long currentTimeMillis = System.currentTimeMillis();
            // Example: saved at 1,000,000,000 and now 1,500,000,000 gives a 500,000,000 ms gap,
            // which is under 604,800,000, so the cookie is reused; a gap of 700,000,000 clears
            // both keys instead. Because reqNet rewrites cookie_time on every success, the window
            // counts from the last successful response.
            boolean cookieFlag = (currentTimeMillis - saveCookieTime) <= SEVEN_DAY;
            if (cookieFlag) { //没有超过7天
                //从SharePreference中拿去cookie信息
                LogUtil.i(TAG, "从SharePreference中拿去cookie信息");
                LogUtil.i(TAG, "已拿去cookie");
                JsonObjectPostRequest.cookieStr = cookie;
            } else {
                LogUtil.i(TAG, "超过7天,清空保存的sessionId");
                SPUtils.saveString(cxt, "cookie", "");
                SPUtils.saveString(cxt, "cookie_time", "");
            }
        }
    }

    @NonNull
    public static String getComCode(Context cxt) {
        // Returns the comCode string resource, or an empty string when no Resources object is
        // available; volleyReq, uploadFile and downFile's session request all add this value to
        // their parameters.
        Resources res = cxt.getResources();
        String comCode = "";
        if (res != null) {
            String tmp = res.getString(R.string.comCode);
            if (tmp != null) {
                comCode = tmp;
            }
        }
        return comCode;
    }

    /*
    * tag|是给请求设置标签, 可以设置多个.
    * 来唯一标识一个请求, 可以根据这个标记来cancel请求. 标签都是字符串的形式,
    * 如果没有指定标签, 可以默认用url来表示.
    * */
    public static void cancelAllReq(String... tag) {
        // There is nothing to cancel before the first reqNet call creates the queue.
        if (requestQueue != null) {
            // With tags, only requests whose tag matches are cancelled. reqNet tags each request
            // with its URL, so passing a URL cancels the pending requests to it; empty strings are
            // skipped.
            if (tag != null && tag.length > 0) {
                for (String t : tag) {
                    if (!StrUtil.isEmpty(t)) {
                        requestQueue.cancelAll(t);
                        LogUtil.i(TAG, "requestQueue.cancelAll(t) ===tag =  " + t);
                    }
                }
            } else {
                // With no tags the whole queue is stopped rather than cancelled; reqNet starts it
                // again only when the public hasStopped flag is true.
                requestQueue.stop();
            }
        }
    }

    /* 请求网络 */
    private static void reqNet(final Context context, final String url, final Map body, final NetCallBack
            callBack) {
        LogUtil.i(TAG, "启动网络连接");
        // Creates the shared queue on first use; an existing queue is restarted only if hasStopped
        // was set, and the flag is cleared before start.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        } else {
            if (hasStopped) {
                hasStopped = false;
                requestQueue.start();
                LogUtil.i(TAG, "请求队列.start方法");
            }
        }

        // The success listener saves cookie_time before handing the JSON to handleResponse, which
        // keeps the stored cookie within getCookieFromSP's seven-day window.
        JsonObjectPostRequest jsonObjectRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG, "正确的获取到网络连接数据");
                SPUtils.saveString(context, "cookie_time", System.currentTimeMillis() + "");
                handleResponse(context, url, body, response, callBack, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.i(TAG, "ErrorListener ==========" + error.toString());

                // Logs the raw error body when the server sent one.
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        LogUtil.e("LOGIN - ERROR", new String(error.networkResponse.data));
                    }
                }

                if (callBack != null) {
                    LogUtil.i(TAG, "message == " + error.getMessage());
                    // Maps the error to a code by exact class, so subclasses of these Volley
                    // errors fall into the -5 branch. Example: a TimeoutError gives code -3 with
                    // its message, while a NetworkError gives code -6 with a null message.
                    String errMsg;
                    String code;
                    if (error == null) {
                        errMsg = "网络不能访问";
                        code = "-1";
                    } else if (error.getClass() == ServerError.class) {
                        errMsg = "服务器无法连接";
                        code = "-2";
                    } else if (error.getClass() == TimeoutError.class) {
                        errMsg = "网络连接超时";
                        code = "-3";
                    } else if (error.getClass() == NoConnectionError.class) {
                        errMsg = "网络连接不可用请稍候再试";
                        code = "-4";
                    } else if (error.getClass() == NetworkError.class) {
                        errMsg = null;//volley无网络时就默认的提示消息.
                        code = "-6";
                    } else {//其他异常
                        errMsg = "网络连接异常";
                        code = "-5";
                    }

                    // Tips go first, then onErr with the original error. handleCallback may hold
                    // back the tips for a finished activity, but onErr is still delivered.
                    handleCallback(context, callBack, errMsg, code);
                    callBack.onErr(error);
                }
            }
        }, body);


        /* 设置请求标记,其实就是URL */
        jsonObjectRequest.setTag(url);

        /* 设置cookie */
        if (!StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {
            // Attaches the shared session cookie when one is known; the getSession call from
            // volleyReq runs only when none is known, so it goes out without one.
            jsonObjectRequest.setSendCookie(JsonObjectPostRequest.cookieStr);
        }

        // Both branches allow zero retries, so each request is tried once and the backoff
        // multiplier never comes into play.
        if (timeout <= 0) {
            LogUtil.i(TAG, "设置超时时间 15秒,不运行连接重试");
            //设置超时时间
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    default_timeout,
                    0, //最大尝试次
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //超时乘数。
            //默认的超时乘数。

        } else {
            // A custom timeout from setTimeout, e.g. 30000 for 30 seconds; it is cleared again
            // once a result reaches the callback.
            LogUtil.i(TAG, "设置超时时间 " + timeout / 1000 + "秒");
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    timeout,
                    0, //不尝试
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //超时乘数。
            //默认的超时乘数。
        }

        // With the default queue from Volley.newRequestQueue, both listeners are delivered on the
        // main thread, so handleResponse and the callbacks run there.
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Sets the timeout in milliseconds for the requests that follow; it stays until a delivered
     * result resets it to -1.
     */
    public static void setTimeout(int millis) {
        timeout = millis;
    }

    /**
     * Shared by Volley replies and parsed upload results. A reply without a status object returns
     * with no callback at all.
     */
    private static void handleResponse(Context context, String url, Map<String, Object> params,
                                       JSONObject response, NetCallBack callBack, boolean
                                               isUploadFile) {
        LogUtil.i(TAG, "onResponse_listener ======" + response.toString());
        JSONObject jsonStatus = response.optJSONObject("status");
        if (jsonStatus == null) {
            return;
        }
        // optBoolean gives false when success is missing, so such a reply takes the failure
        // branch, with msg and code as empty strings.
        boolean isSuccess = jsonStatus.optBoolean("success");
        String msg = jsonStatus.optString("msg");
        String code = jsonStatus.optString("code");

        if (isSuccess) {//正确的获取到了数据
            String data = response.optString("data");
            LogUtil.i(TAG, "正确的获取到了data部分的数据.");

            if (callBack != null) {
                // The timeout override is cleared before the state check, so it is reset even when
                // the reply is then dropped.
                timeout = -1;
                // A BaseActivity whose activityState is 3 or higher gets no success callback;
                // startNewActivity treats only state 0 as ready.
                if (context instanceof BaseActivity) {
                    BaseActivity ba = (BaseActivity) context;
                    if (ba != null) {
                        if (ba.activityState >= 3) {
                            return;
                        }
                    }
                }
                if (callBack != null) {
                    // DefaultNetCallBack3 receives code and msg alongside the data. Other
                    // callbacks receive only the data field as a string, which is empty if the
                    // field is absent.
                    if (callBack instanceof DefaultNetCallBack3) {
                        ((DefaultNetCallBack3) callBack).onSuccess(code, msg, data);
                    } else {
                        callBack.onSuccess(data);
                    }
                }
            }
        } else {//没有获取到数据
            // ic0002: calls MyApplication.unlogin on the application context, sends the server
            // message as tips, then opens the login screen with back2homePage=true. The return
            // skips the shared tips below and also the blockBeenLogout reset.
            if ("ic0002".equals(code)) {//登录过期,重新登录!
                LogUtil.e(TAG, "请先登录再操作!");
                MyApplication.unlogin(MyApplication.getContext());

                handleCallback(context, callBack, msg, code);

                //跳转到登录界面
                LogUtil.i(TAG, "跳转到登录界面");
                Bundle bundle = new Bundle();
                bundle.putBoolean("back2homePage", true);
                startNewActivity(context, LoginActivity.class, bundle);
                return;

            } else if ("ic0003".equals(code)) {

                // ic0003 and ec0000 to ec0003 only log here, then fall through to the shared
                // handleCallback with the server's msg and code.
                LogUtil.e(TAG, "响应的code：" + code + ", sessioinId超时，需要重新获取sessionId~");

            } else if ("ec0000".equals(code)) {
                LogUtil.e(TAG, "响应的code：" + code + ", 参数错误，请重试");
            } else if ("ec0001".equals(code)) {
                LogUtil.e(TAG, "响应的code：" + code + ", 缺少参数，或参数为空");
            } else if ("ec0002".equals(code)) {
                LogUtil.e(TAG, "响应的code：" + code + ", 用户不存在," +
                        "需要删除掉保存的用户信息," +
                        "提示用户");
                // ec0002 also calls MyApplication.unlogin before the shared tips.
                MyApplication.unlogin(context);
            } else if ("ec0003".equals(code)) {
                LogUtil.e(TAG, "响应的code：" + code + ", 系统错误，请稍后重试！");
            } else if ("ec00045".equals(code)) {
                // ec00045 sends tips with an empty message and passes the server msg to
                // BeenLogoutActivity instead. The early return skips both the shared tips and the
                // blockBeenLogout reset.
                handleCallback(context, callBack, "", code);
                LogUtil.i(TAG, "ec00045:msg:" + msg + "启动一个透明的activity," +
                        "在这个透明的activity中显示一个对话框,");
                Bundle bundle = new Bundle();
                bundle.putString("msg", msg);
                startNewActivity(context, BeenLogoutActivity.class, bundle);

                return;
            } else if ("ec00044".equals(code)) {

                // ec00044 opens the login screen only while blockBeenLogout is true. When a caller
                // has set it to false, this branch falls through to the shared tips with the real
                // message. The flag is set back to true by this branch and by the shared path
                // below, but not by the ic0002 or ec00045 returns.
                if (blockBeenLogout) {
                    handleCallback(context, callBack, "", code);

                    LogUtil.i(TAG, "ec00044:msg:" + msg);

                    MyApplication.unlogin(context);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("back2homePage", true);
                    startNewActivity(context, LoginActivity.class, bundle);
                    //放开对弹窗的阻断
                    blockBeenLogout = true;
                    return;//跳转登录后, 不执行下面的回调了.
                }
            }
            /*重置弹窗阻断, 放开弹窗*/
            blockBeenLogout = true;

            // Shared end of the failure path: the server's msg and code go to the callback.
            handleCallback(context, callBack, msg, code);
        }
    }

    /**
     * Delivers a notice to the callback unless the context is a BaseActivity in state 3 or higher.
     * Both branches reset timeout to -1. Callbacks of type NetCallBack2 or DefaultNetCallBack2
     * receive the code as well as the message, through a cast to NetCallBack2.
     */
    private static void handleCallback(Context cxt, NetCallBack callBack, String msg, String code) {
        if (callBack != null) {
            if (cxt instanceof BaseActivity) {
                BaseActivity ba = (BaseActivity) cxt;
                if (ba != null) {
                    if (ba.activityState >= 3) {
                        return;
                    }
                }
            }
            if (callBack instanceof NetCallBack2 || callBack instanceof DefaultNetCallBack2) {
                ((NetCallBack2) callBack).onTips(code, msg);
                timeout = -1;
            } else {
                callBack.onTips(msg);
                timeout = -1;
            }
        }
    }

    /**
     * Sends a multipart upload on an AsyncTask. reqParams must be non-null and mutable, because
     * comCode is put into it first; a session retry just overwrites that entry. Unlike volleyReq,
     * there is no connectivity check here.
     */
    public static void uploadFile(final Context cxt, final String urlStr, final Map<String, Object> reqParams,
                                  final NetCallBack callBack) {
        reqParams.put("comCode", getComCode(cxt));
        if (StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {
            getCookieFromSP(cxt);
        }
        if (!StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {

            //直接上传文件
            new AsyncTask<Void, Void, JSONObject>() {

                String errMsg = null;
                VolleyError error = null;

                @Override
                protected JSONObject doInBackground(Void... params) {
                    try {
                        HttpPost post = new HttpPost(urlStr);
                        // File values become file parts and String values become text parts;
                        // values of any other type are left out without notice.
                        Iterator<Map.Entry<String, Object>> it = reqParams.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Object> entry = it.next();
                            String key = entry.getKey();
                            Object value = entry.getValue();
                            if (value instanceof File) {
                                File file = (File) value;
                                LogUtil.i(TAG, "添加文件" + file.getAbsolutePath());
                                post.addFileParameter(key, file);
                            } else if (value instanceof String) {
                                String str = (String) value;
                                LogUtil.i(TAG, "添加字符串：" + str);
                                post.addTextParameter(key, str);
                            }
                        }

                        LogUtil.i(TAG, "发送上传文件的网络请求");
                        // A blocking send on the worker thread. The reply is decoded as UTF-8 and
                        // must be a JSON object; otherwise the JSONException falls into the
                        // generic catch.
                        byte[] response = post.sendWithConnecting();
                        String res = new String(response, "utf-8");
                        LogUtil.i(TAG, "上传文件的返回数据：" + res);
                        return new JSONObject(res);
                    } catch (NoCookieException ex) {
                        // Each failure becomes a message plus a Volley error type for
                        // onPostExecute: NoCookieException gives ServerError, a socket timeout
                        // gives TimeoutError, and anything else gives NoConnectionError.
                        ex.printStackTrace();
                        errMsg = "不能获取网络连接会话，请稍后重试！";
                        error = new ServerError();
                    } catch (SocketTimeoutException ex) {
                        ex.printStackTrace();
                        errMsg = "网络连接超时";
                        error = new TimeoutError();
                    } catch (Exception e) {
                        e.printStackTrace();
                        errMsg = "网络访问异常";
                        error = new NoConnectionError();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    super.onPostExecute(jsonObject);
                    // A parsed reply goes through handleResponse like a Volley reply. On failure,
                    // onErr comes before onTips, the reverse of reqNet's order, and neither goes
                    // through handleCallback, so timeout is not reset.
                    if (jsonObject != null) {
                        handleResponse(cxt, urlStr, reqParams, jsonObject, callBack, true);
                    } else {
                        if (callBack != null) {
                            callBack.onErr(error);
                            callBack.onTips(errMsg);
                        }
                    }

                }
            }.execute();
        } else {
            // No cookie even after the preference lookup: request a session with an empty map, so
            // no comCode is sent, and once cookieStr is set, run uploadFile again with the same
            // map and callback.
            LogUtil.i(TAG, "没有cookie信息,重新拿去cookie信息");
            final Map<String, String> params0 = new HashMap<String, String>();
            String sessionUrl = "http://demo.example/app/sys/getSession";
            reqNet(cxt, sessionUrl, params0, new NetCallBack() {

                @Override
                public void onSuccess(String data) {
                    if (!StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {
                        uploadFile(cxt, urlStr, reqParams, callBack);
                    } else {
                        if (callBack != null) {
                            callBack.onTips("不能获取网络连接会话，请稍后重试！");
                        }
                    }
                }

                @Override
                public void onTips(String msg) {
                    if (callBack != null) {
                        callBack.onTips(msg);
                    }
                }

                @Override
                public void onErr(VolleyError error) {
                    if (callBack != null) {
                        callBack.onErr(error);
                    }
                }
            });
        }
    }

    /* 下载文件
    * reqParams|请求的参数
    * savefileName|保存的文件名
    * */
    public static void downFile(final Context cxt, final String urlStr, final Map<String, String> reqParams,
                                final String savefileName, final NetCallBack callBack) {

        // Only the in-memory cookie is checked here; the copy saved in preferences is not loaded
        // first.
        if (!StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {

            new AsyncTask<Void, Void, String>() {

                String errMsg = null;
                VolleyError error = null;

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        HttpPost post = new HttpPost(urlStr);
                        // Parameters are optional here, and all of them are sent as text parts.
                        if (reqParams != null && reqParams.size() > 0) {
                            Iterator<Map.Entry<String, String>> it = reqParams.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, String> entry = it.next();
                                post.addTextParameter(entry.getKey(), entry.getValue());
                            }
                        }
                        byte[] response = post.sendWithConnecting();
                        String path = null;
                        // A body longer than 100 bytes is tried as an image; if it decodes, it is
                        // saved under savefileName and the saved path is returned. Example: a
                        // 20,000-byte image comes back as the path from saveBitmap, while a
                        // 60-byte JSON error skips decoding and is returned as text.
                        if (response != null) {
                            //response比较长
                            if (response.length > 100) {
                                //下载的是图片
                                Bitmap bmp = BitmapUtils.getBitmapFromBytes(response);
                                if (bmp != null) {
                                    path = BitmapUtils.saveBitmap(bmp, savefileName);//保存图片
                                }
                            }
                        }

                        // Without a saved path, the body is returned as UTF-8 text for JSON
                        // parsing. A null body reaches new String(null, ...), and that
                        // NullPointerException lands in the generic catch as a NoConnectionError.
                        if (!StrUtil.isEmpty(path)) {
                            return path;
                        } else {
                            String res = new String(response, "utf-8");
                            if (!StrUtil.isEmpty(res)) {
                                return res;
                            }
                        }
                    } catch (NoCookieException ex) {
                        ex.printStackTrace();
                        errMsg = "不能获取网络连接会话，请稍后重试！";
                        error = new ServerError();
                    } catch (SocketTimeoutException ex) {
                        ex.printStackTrace();
                        errMsg = "网络连接超时";
                        error = new TimeoutError();
                    } catch (Exception e) {
                        e.printStackTrace();
                        errMsg = "网络访问异常";
                        error = new NoConnectionError();
                    }
                    // An empty text body also ends here, with null returned and error still null.
                    return null;
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    // Errors from the worker are reported as onErr, then onTips. A null result
                    // without an error passes this check and goes on to the JSON branch below.
                    if (response == null && error != null && callBack != null) {
                        callBack.onErr(error);
                        callBack.onTips(errMsg);
                        return;
                    }
                    // A result that starts with the path separator is taken as the saved file's
                    // path. It is reported with onSuccess only if the file exists; otherwise the
                    // string is tried as JSON.
                    boolean isStartWith = !StrUtil.isEmpty(response) && response.startsWith(File.separator);

                    if (isStartWith) {
                        File file = new File(response);
                        if (file.exists()) {
                            if (callBack != null) {
                                callBack.onSuccess(response);
                            }
                        } else {
                            try {
                                if (!StrUtil.isEmpty(response)) {
                                    JSONObject resJson = new JSONObject(response);
                                    handleDownFileResponse(cxt, urlStr, reqParams, savefileName, resJson, callBack);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (callBack != null) {
                                    callBack.onErr(new ParseError());
                                    callBack.onTips("网络连接异常");
                                }
                            }
                        }
                    } else {

                        // Any other text must be a JSON object for handleDownFileResponse; a parse
                        // failure gives the callback a ParseError and a generic tip.
                        try {
                            if (!StrUtil.isEmpty(response)) {
                                JSONObject resJson = new JSONObject(response);
                                handleDownFileResponse(cxt, urlStr, reqParams, savefileName, resJson, callBack);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callBack != null) {
                                callBack.onErr(new ParseError());
                                callBack.onTips("网络连接异常");
                            }
                        }

                    }

                }
            }.execute();

        } else {
            // No cookie: fetch a session with comCode, then run downFile again with the same
            // arguments once cookieStr is set.
            LogUtil.i(TAG, "没有cookie信息,重新拿取cookie信息");
            final String urlSession = "http://demo.example/app/sys/getSession";
            final Map<String, String> params0 = new HashMap<String, String>();
            params0.put("comCode", getComCode(cxt));

            NetCallBack callBack0 = new NetCallBack() {

                @Override
                public void onSuccess(String data) {
                    if (!StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {
                        downFile(cxt, urlStr, reqParams, savefileName, callBack);
                    } else {
                        if (callBack != null) {
                            callBack.onTips("不能获取网络连接会话，请稍后重试！");
                        }
                    }
                }

                @Override
                public void onTips(String msg) {
                    if (callBack != null) {
                        callBack.onTips(msg);
                    }
                }

                @Override
                public void onErr(VolleyError error) {
                    if (callBack != null) {
                        callBack.onErr(error);
                    }
                }
            };
            reqNet(cxt, urlSession, params0, callBack0);
        }
    }

    /**
     * Reads the JSON reply of a download that returned text instead of a file. Unlike
     * handleResponse, there is no activityState check and no handleCallback; the callback is
     * called directly.
     */
    private static void handleDownFileResponse(final Context context, final String url, final Map<String, String>
            params, final  String saveName, JSONObject response, NetCallBack callBack) {
        LogUtil.i(TAG, "onResponse_listener ======" + response.toString());
        JSONObject jsonStatus = response.optJSONObject("status");
        if (jsonStatus == null) {
            return;
        }
        boolean isSuccess = jsonStatus.optBoolean("success");
        String msg = jsonStatus.optString("msg");
        String code = jsonStatus.optString("code");

        if (isSuccess) {//正确的获取到了数据
            // On success, only code ic0001 is reported, passing the data field to onSuccess; any
            // other success code produces no callback at all.
            if ("ic0001".equals(code)) {//下载文件居然返回json

                LogUtil.i(TAG, "下载文件居然返回json数据，而且code==ic00001");
                String data = response.optString("data");
                LogUtil.i(TAG, "正确的获取到了data部分的数据.");
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }
        } else {//没有获取到数据
            // ic0002 logs out, sends tips (with the code for NetCallBack2 types) and opens the
            // login screen. It does not return, so the callback also receives the plain onTips
            // below.
            if ("ic0002".equals(code)) {//登录过期,重新登录!
                LogUtil.e(TAG, "请先登录再操作!");
                MyApplication.unlogin(MyApplication.getContext());

                if (callBack != null) {
                    if (callBack instanceof NetCallBack2 || callBack instanceof DefaultNetCallBack2) {
                        ((NetCallBack2) callBack).onTips(code, msg);
                        timeout = -1;
                    } else {
                        callBack.onTips(msg);
                        timeout = -1;
                    }
                }

                //跳转到登录界面
                LogUtil.i(TAG, "跳转到登录界面");
                Bundle bundle = new Bundle();
                bundle.putBoolean("back2homePage", true);

                startNewActivity(context, LoginActivity.class, bundle);

            } else if ("ic0003".equals(code)) {

                // These codes only log; ec0002 here does not call unlogin, unlike in
                // handleResponse.
                LogUtil.e(TAG, "响应的code：" + code + ", sessioinId超时，需要重新获取sessionId~");

            } else if ("ec0000".equals(code)) {
                LogUtil.e(TAG, "响应的code：" + code + ", 参数错误，请重试");
            } else if ("ec0001".equals(code)) {
                LogUtil.e(TAG, "响应的code：" + code + ", 缺少参数，或参数为空");
            } else if ("ec0002".equals(code)) {
                LogUtil.e(TAG, "响应的code：" + code + ", 用户不存在," +
                        "需要删除掉保存的用户信息," +
                        "提示用户");
            } else if ("ec0003".equals(code)) {
                LogUtil.e(TAG, "响应的code：" + code + ", 系统错误，请稍后重试！");
            }

            // Every failed reply ends with onTips carrying the server msg; timeout is reset only
            // in the ic0002 branch.
            if (callBack != null) {
                callBack.onTips(msg);
            }
        }
    }

    /**
     * Opens a screen through BaseActivity.startActivity. A BaseActivity context is used directly,
     * whatever its state. Any other context falls back to AppManager's current activity, and the
     * screen opens only if that activity exists and its activityState is 0; otherwise the attempt
     * is only logged.
     */
    private static void startNewActivity(Context context, Class clazz, Bundle bundle) {
        if (!(context instanceof  BaseActivity)) {
            BaseActivity baseActivity = AppManager.getAppManager().currentActivity();
            if (baseActivity != null && baseActivity.activityState == 0) {
                LogUtil.i(TAG, "在NetHelper中启动跳转到" + clazz.getName() + "成功");
                baseActivity.startActivity(clazz, bundle);
            } else {
                LogUtil.i(TAG, "在NetHelper中启动跳转到" + clazz.getName() + "失败");
            }
        } else {
            ((BaseActivity) context).startActivity(clazz, bundle);
            LogUtil.i(TAG, "在NetHelper中启动跳转到" + clazz.getName() + "成功");
        }
    }

}
