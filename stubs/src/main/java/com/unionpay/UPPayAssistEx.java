// Stand-in for the UnionPay payment plugin (billing): startPay() starts nothing and takes no money;
// it hands the calling Activity's onActivityResult (from the main Looper) an Intent whose extra
// "pay_result" is "cancel" (UNPAID) unless a test has set the next answer with setNextResult
// ("success" / "fail" / "cancel").
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    /** Request code given to onActivityResult. */
    public static final int REQUEST_CODE = 10;

    private static String nextResult;

    /** Test hook: the pay_result of the next startPay() only. */
    public static synchronized void setNextResult(String payResult) {
        nextResult = payResult;
    }

    /**
     * @return 0: the payment screen was "started" (the plugin is always present here)
     */
    public static int startPay(final Activity activity, String spId, String sysProvider, String tn, String mode) {
        final String payResult;
        synchronized (UPPayAssistEx.class) {
            payResult = nextResult != null ? nextResult : "cancel";
            nextResult = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", payResult);
                deliver(activity, data);
            }
        });
        return 0;
    }

    /** The stand-in plugin is always installed; nothing to do. */
    public static void installUPPayPlugin(Context context) {
    }

    private static void deliver(Activity activity, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
