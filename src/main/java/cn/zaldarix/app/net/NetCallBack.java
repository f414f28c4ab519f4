package cn.zaldarix.app.net;

import com.android.volley.VolleyError;

/**
 * NetHelper 的请求回调
 */
public interface NetCallBack {

    /* 请求成功, data 是返回json的 data 部分 */
    void onSuccess(String data);

    /* 失败时的提示信息 */
    void onTips(String msg);

    /* 网络错误 */
    void onErr(VolleyError err);
}
