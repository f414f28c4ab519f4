package cn.zaldarix.app.net;

/**
 * 提示信息带上返回的 code 的回调; NetHelper 对它调用 onTips(code, msg)
 */
public interface NetCallBack2 extends NetCallBack {

    void onTips(String code, String msg);
}
