package cn.zaldarix.app.net;

import cn.zaldarix.app.MyApplication;

import com.android.volley.VolleyError;

import feezu.wcz_lib.tools.ToastUtil;

/**
 * NetCallBack2 的默认实现, 使用时重写需要的方法.
 * 默认: onTips(msg) 在当前界面 Toast 提示 msg; 其他方法什么都不做.
 * NetHelper 对它调用的是 onTips(code, msg).
 */
public class DefaultNetCallBack2 implements NetCallBack2 {

    @Override
    public void onSuccess(String data) {
    }

    @Override
    public void onTips(String msg) {
        // Uses the application context, so the toast works without a visible activity.
        ToastUtil.showShort(MyApplication.getContext(), msg);
    }

    @Override
    public void onTips(String code, String msg) {
    }

    @Override
    public void onErr(VolleyError err) {
    }
}
