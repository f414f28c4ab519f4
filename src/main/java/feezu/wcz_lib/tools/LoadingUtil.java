/*
 * Wraps one dialog holding a spinning image and a caption; the view is inflated once in the
 * constructor and the dialog is reused after that. Touches outside the dialog never close it.
 * Callers pair startShowLoading with stopShowLoading, and both check isShowing, so repeated calls
 * neither stack dialogs nor dismiss twice.
 */
package feezu.wcz_lib.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import feezu.wcz_lib.R;

/**
 * 加载中对话框: 转圈动画 + 提示文字
 */
public class LoadingUtil {

    private final Context context;
    private final Dialog dialog;
    private final TextView tv_loading;
    private final ImageView iv_loading;

    public LoadingUtil(Context context) {
        this(context, null, true);
    }

    public LoadingUtil(Context context, String title) {
        this(context, title, true);
    }

    /**
     * @param title     提示文字, 为空时用布局里默认的文字
     * @param canCancel 能否用返回键取消
     */
    public LoadingUtil(Context context, String title, boolean canCancel) {
        this.context = context;
        View view = View.inflate(context, R.layout.layout_loading, null);
        iv_loading = view.findViewById(R.id.loading);
        tv_loading = view.findViewById(R.id.tv_loading);
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(canCancel);
        // An empty or blank title keeps the caption text that the layout defines.
        setDialogTitle(title);
    }

    public void setCanCancel(boolean canCancel) {
        dialog.setCancelable(canCancel);
    }

    public void setDialogTitle(String title) {
        // Blank titles are ignored, so this cannot clear a caption that was set earlier.
        if (!StrUtil.isEmpty(title)) {
            tv_loading.setText(title);
        }
    }

    public void startShowLoading() {
        // Nothing is shown for an Activity that is already finishing. A non-Activity context skips
        // this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The image spins only if its drawable is an AnimationDrawable; any other drawable stays
        // still.
        Drawable drawable = iv_loading.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    public void stopShowLoading() {
        // The animation is stopped before the dialog goes away.
        Drawable drawable = iv_loading.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        if (dialog.isShowing()) {
            try {
                // Any exception from dismissing is printed and swallowed, so stopping never throws
                // to the caller.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShowLoading() {
        return dialog.isShowing();
    }
}
