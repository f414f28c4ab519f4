package cn.zaldarix.app.net;

/**
 * 成功时还需要 code 和 msg 的回调: NetHelper 对它调用 onSuccess(code, msg, data) 而不是 onSuccess(data)
 */
public abstract class DefaultNetCallBack3 extends DefaultNetCallBack2 {

    /**
     * The inherited onSuccess(data) stays empty for these callbacks.
     */
    public abstract void onSuccess(String code, String msg, String data);
}
