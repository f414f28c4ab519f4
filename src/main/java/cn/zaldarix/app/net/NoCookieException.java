/*
 * Checked exception that HttpPost.sendWithConnecting throws before sending when no session cookie
 * exists.
 */
package cn.zaldarix.app.net;

/**
 * 还没有会话 cookie 时不能发送请求
 */
public class NoCookieException extends Exception {

    public NoCookieException(String msg) {
        super(msg);
    }
}
