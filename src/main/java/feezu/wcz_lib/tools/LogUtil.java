/*
 * Thin wrappers over android.util.Log that go silent when isDebug is false. Each one derives its
 * tag from an Object and turns a null message into the text "null".
 */
package feezu.wcz_lib.tools;

import android.util.Log;

import java.util.Map;

/**
 * 日志工具: tag 可以是字符串, 也可以是任意对象(取其类名).
 */
public class LogUtil {

    /**
     * Public and mutable, so any caller can switch logging off for the whole process.
     */
    public static boolean isDebug = true;

    private static String tag(Object tag) {
        if (tag == null) return "LogUtil";
        if (tag instanceof String) return (String) tag;
        // An anonymous class has an empty simple name, which gives an empty tag.
        return tag.getClass().getSimpleName();
    }

    public static void v(Object tag, String msg) {
        if (isDebug) Log.v(tag(tag), String.valueOf(msg));
    }

    public static void d(Object tag, String msg) {
        if (isDebug) Log.d(tag(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        if (isDebug) Log.i(tag(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg) {
        if (isDebug) Log.w(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg) {
        if (isDebug) Log.e(tag(tag), String.valueOf(msg));
    }

    /* 逐行打印请求参数 */
    public static void showMap(Object tag, Map<String, ?> map) {
        if (!isDebug || map == null) return;
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // Each entry becomes its own info line of the form key = value, in the map's iteration
            // order.
            Log.i(tag(tag), entry.getKey() + " = " + entry.getValue());
        }
    }
}
