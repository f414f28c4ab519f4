/*
 * Base for popup windows built from a layout resource. The constructor inflates the layout and
 * wraps it in a focusable full-width PopupWindow that closes on outside touches, then passes the
 * inflated root to the subclass's findAndSetView. showPop places the window at the bottom or the
 * centre of the parent's window, and hiddenPop dismisses it.
 */
package cn.zaldarix.app.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹窗基类: 用 layoutId 的布局做内容, 子类在 findAndSetView 里找控件、设置点击.
 * 默认从屏幕底部弹出; center 为 true 时显示在屏幕中间. 点弹窗外面关闭.
 */
public abstract class PopupSuperClass {

    private final PopupWindow popupWindow;
    private final boolean center;

    public PopupSuperClass(Activity activity, int layoutId) {
        this(activity, layoutId, false, null);
    }

    /**
     * @param center    true: 显示在屏幕中间; false: 从底部弹出
     * @param onDismiss 弹窗关闭时的回调, 可为 null
     */
    public PopupSuperClass(Activity activity, int layoutId, boolean center, PopupWindow.OnDismissListener onDismiss) {
        this.center = center;
        View view = View.inflate(activity, layoutId, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even a transparent one, works together with setOutsideTouchable
        // so that touches outside dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(onDismiss);
        // This runs inside the base constructor, so subclass fields set by their own initialisers
        // or constructors are not yet assigned when it runs.
        findAndSetView(view);
    }

    protected abstract void findAndSetView(View view);

    /**
     * 在 parent 所在窗口里显示
     */
    public void showPop(View parent) {
        popupWindow.showAtLocation(parent, center ? Gravity.CENTER : Gravity.BOTTOM, 0, 0);
    }

    public void hiddenPop() {
        popupWindow.dismiss();
    }
}
