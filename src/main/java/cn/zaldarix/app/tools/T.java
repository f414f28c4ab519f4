/*
 * Shows a short Toast through the application's context, so callers need no Context of their own;
 * when MyApplication.getContext() returns null, nothing is shown.
 */
package cn.zaldarix.app.tools;

import android.content.Context;
import android.widget.Toast;

import cn.zaldarix.app.MyApplication;

/**
 * 不用传 Context 的 Toast, 显示在当前界面 (MyApplication.getContext()) 上; 没有界面时不显示
 */
public class T {

    public static void showShort(CharSequence msg) {
        Context context = MyApplication.getContext();
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
