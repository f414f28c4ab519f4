/*
 * Bottom sheet with two choices and a cancel button, shown in a focusable full-width PopupWindow
 * that closes on outside touches. Each button click first dismisses the window and then goes to
 * the OnItemClickListener given to setOnItemClickListener: the first item, the second item, or
 * onCancelListener for anything else. With no listener set, a click only dismisses the window.
 */
package cn.zaldarix.app.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.zaldarix.app.R;

/**
 * 底部弹出的两项选择菜单 (第一项: 从相册选择, 第二项: 拍照, 以及取消)
 */
public class PopupUtils implements View.OnClickListener {

    /**
     * Callbacks for the three buttons; each one runs after the window has already been dismissed.
     */
    public interface OnItemClickListener {
        void onItemOneClickListener(View view);

        void onItemTwoClickListener(View view);

        void onCancelListener();
    }

    private final PopupWindow popupWindow;
    /**
     * Optional; stays null until setOnItemClickListener is called.
     */
    private OnItemClickListener listener;

    public PopupUtils(Activity activity) {
        View view = View.inflate(activity, R.layout.layout_views_popup_choose, null);
        view.findViewById(R.id.views_popup_item_one).setOnClickListener(this);
        view.findViewById(R.id.views_popup_item_two).setOnClickListener(this);
        view.findViewById(R.id.views_popup_cancel).setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 在 parent 所在窗口的底部显示
     */
    public void showPopupWindow(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (listener == null) return;
        int id = v.getId();
        if (id == R.id.views_popup_item_one) {
            listener.onItemOneClickListener(v);
        } else if (id == R.id.views_popup_item_two) {
            listener.onItemTwoClickListener(v);
        } else {
            listener.onCancelListener();
        }
    }
}
