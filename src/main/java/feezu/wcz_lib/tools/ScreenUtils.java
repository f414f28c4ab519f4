/*
 * Lazily keeps one process-wide instance that holds the application context's display metrics. It
 * serves the screen width and dp-to-pixel conversion.
 */
package feezu.wcz_lib.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

    private static ScreenUtils instance;
    private final DisplayMetrics dm;

    private ScreenUtils(Context context) {
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
    }

    public static synchronized ScreenUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenUtils(context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return dm.widthPixels;
    }

    public int dip2px(float dip) {
        // Adding 0.5 before truncating rounds the result: 1.3 dip at density 1.5 is 1.95 + 0.5 =
        // 2.45, which gives 2.
        return (int) (dip * dm.density + 0.5f);
    }
}
