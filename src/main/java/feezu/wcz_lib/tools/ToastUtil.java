/*
 * Shows short or long toasts from text or from string resources. It does nothing for a null
 * context or a blank message.
 */
package feezu.wcz_lib.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具, 空消息不提示
 */
public class ToastUtil {

    public static void show(Context context, String msg, int duration) {
        if (context == null || StrUtil.isEmpty(msg)) return;
        Toast.makeText(context, msg, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        if (context == null) return;
        // The resource is resolved to text first, so a blank resource string is caught by the same
        // check as the text overload.
        show(context, context.getString(resId), duration);
    }

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }
}
