/*
 * Builds and shows one Android dialog at a time from stored strings, an optional title icon or a
 * view the caller supplies. Callers first store the title, body, time and button texts (and
 * listeners) through setDialog or setButtonText, then call showProcessDialog, showDiscountDialog
 * or showTipsDialog. Each show method cancels any dialog still held in mDialog, inflates its
 * layout, hides each text view whose string is empty, wires the buttons and keeps the new dialog
 * in mDialog. The first two send button taps to DialogClickListener after closing the dialog,
 * while the tips dialog calls CommonDialogClickListenter and CommonDialogRightClickListenter,
 * which setEventListener can create as adapters onto a DialogClickListener.
 */
package cn.zaldarix.app.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;

import com.balysv.materialripple.MaterialRippleLayout;

import feezu.wcz_lib.tools.ScreenUtils;
import feezu.wcz_lib.tools.StrUtil;

/**
 * One instance holds at most one live dialog in mDialog. The string fields start empty, so a show
 * method hides their views until a setter fills them, and values from earlier setter calls stay in
 * place until overwritten.
 */
public class DialogUtils {
    /**
     * Receives button taps from showProcessDialog and showDiscountDialog; when null, a tap only
     * closes the dialog.
     */
    private DialogClickListener eventListener;
    private Context context;
    private String title = "";
    private String content = "";
    private String leftText = "";
    private String rightText = "";
    /**
     * The dialog currently on screen; every show method replaces it, and closeProgressDilog sets
     * it back to null.
     */
    private Dialog mDialog;
    /**
     * View placed in the tips dialog body; showTipsDialog overwrites it with an inflated text view
     * whenever content is non-empty.
     */
    private View contentView;
    private String content2 = "";
    private String time = "";
    private String time2 = "";
    private String content3 = "";
    /**
     * -1 means no icon; only values above zero are drawn next to the title.
     */
    private int resIconId = -1;
    private RelativeLayout dialog_content_rl;
    //title
    private TextView dialog_tips_title;
    private View center_line;
    private MaterialRippleLayout bt_ok, bt_right;
    private TextView left_btn, right_btn;
    //提示框witchIsCancel
    private boolean isCancelable;
    //通用
    private LinearLayout dialog_layout_button;
    private TextView dialog_textView_left;
    private MaterialRippleLayout mrl_left, mrl_right;
    private TextView dialog_textView_right;
    private TextView dialog_textView_title;
    private TextView dialog_textView_content;
    private TextView dialog_textView_content2;
    private TextView dialog_textView_time;
    private TextView dialog_textView_time2;
    private TextView dialog_textView_content3;
    private ImageView icon_dialog_car;
    /**
     * Used only by showTipsDialog: commonListenter drives the OK button, and a non-null
     * rightListenter is what makes the right button appear.
     */
    private CommonDialogClickListenter commonListenter;
    private CommonDialogRightClickListenter rightListenter;

    /**
     * No click listener is set here, so process and discount dialog buttons only close the dialog
     * until setEventListener is called.
     */
    public DialogUtils(Context context, boolean isCancelable) {
        this.context = context;
        this.isCancelable = isCancelable;

    }

    public DialogUtils(Context context, boolean isCancelable, DialogClickListener listener) {
        this.context = context;
        this.isCancelable = isCancelable;
        this.eventListener = listener;
    }

    /**
     * Adapters are created only where no tips listener exists yet, so listeners passed in through
     * setDialog survive. Each adapter captures the listener given to the call that created it; a
     * later call with another listener replaces eventListener but leaves the adapters bound to the
     * old one until a view-based setDialog clears them to null.
     */
    public void setEventListener(final DialogClickListener listener) {
        this.eventListener = listener;
        if (rightListenter == null) {
            rightListenter = new CommonDialogRightClickListenter() {

                @Override
                public void rightClick() {
                    // Closing before the callback lets the callback open a new dialog through this
                    // object without that dialog being dismissed right after.
                    closeProgressDilog();
                    if (listener != null) {
                        listener.rightEvent();
                    }
                }
            };
        }
        if (commonListenter == null) {
            commonListenter = new CommonDialogClickListenter() {

                @Override
                public void confirm() {
                    closeProgressDilog();
                    if (listener != null) {
                        listener.leftEvent();
                    }
                }
            };
        }
    }

    /**
     * 设置用车流程发送完订单弹框内容
     *
     * @param title
     * @param content
     * @param content2
     * @param time
     * @param time2
     * @param leftText
     * @param rightText
     */
    public void setDialog(String title,
                          String content,
                          String content2,
                          String time,
                          String time2,
                          String leftText,
                          String rightText) {
        // Feeds showDiscountDialog, the only show method that reads content2, time and time2.
        this.title = title;
        this.content = content;
        this.content2 = content2;
        this.time = time;
        this.time2 = time2;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public void setDialog(String title,
                          String content3,
                          String leftText) {
        // content3 is read only by showDiscountDialog; rightText is left untouched, so an earlier
        // right label still shows.
        this.title = title;
        this.content3 = content3;
        this.leftText = leftText;
    }


    /**
     * 提示框
     *
     * @param title
     * @param content
     * @param leftText
     * @param rightText
     */
    public void setDialog(String title, String content,
                          String leftText, String rightText) {
        // content2, content3, the times and all listeners keep whatever earlier calls stored.
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    /**
     * 提示框
     *
     * @param title
     * @param resIconId
     * @param content
     * @param leftText
     * @param rightText
     */
    public void setDialog(String title, int resIconId, String content,
                          String leftText, String rightText) {
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        // The icon is drawn only by showProcessDialog and showDiscountDialog, and only when the
        // title is non-empty.
        this.resIconId = resIconId;

    }

    public void setDialog(String title, View contentView) {
        // Clearing both tips listeners makes showTipsDialog hide the right button and makes OK
        // just dismiss, unless setEventListener runs afterwards. A non-empty content stored
        // earlier still replaces this view when the dialog is shown.
        this.title = title;
        this.contentView = contentView;
        this.commonListenter = null;
        this.rightListenter = null;
    }

    public void setDialog(String title, View view, CommonDialogClickListenter listenter) {
        // With rightListenter null, showTipsDialog shows only the OK button.
        this.commonListenter = listenter;
        this.title = title;
        this.contentView = view;
        rightListenter = null;
    }

    public void setDialog(String title, View view,
                          CommonDialogClickListenter listenter, CommonDialogRightClickListenter rightlistenter) {
        this.commonListenter = listenter;
        this.title = title;
        this.contentView = view;
        this.rightListenter = rightlistenter;
    }

    /**
     * 带提示弹框
     */
    public void setDialog(String title, String content,
                          String leftText, String rightText, CommonDialogClickListenter listenter,
                          CommonDialogRightClickListenter rightlistenter) {
        // If content is non-empty, showTipsDialog shows it as indented text in place of any stored
        // contentView.
        this.commonListenter = listenter;
        this.title = title;
        this.content = content;
        this.rightListenter = rightlistenter;

        this.leftText = leftText;
        this.rightText = rightText;
    }


    public void setButtonText(String leftText, String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
    }

    /**
     * Shows common_dialog centred at 70% of the display width; for example a display 1080 px wide
     * gives p.width = (int) 756.0 = 756.
     */
    public void showProcessDialog() {
        // A failure while cancelling the old dialog is only logged, so the new dialog is still
        // built.
        try {
            if (mDialog != null) {
                mDialog.cancel();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Returning true consumes the key, so home and search are swallowed; every other key,
        // including back, goes to default handling, which a non-cancelable dialog does not act on.
        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        try {
            View view = View.inflate(context, R.layout.common_dialog, null);
            dialog_layout_button = view.findViewById(R.id.dialog_layout_button);
            dialog_textView_title = view.findViewById(R.id.dialog_textView_title);
            dialog_textView_content = view.findViewById(R.id.dialog_textView_content);
            dialog_textView_left = view.findViewById(R.id.dialog_textView_left);
            dialog_textView_right = view.findViewById(R.id.dialog_textView_right);

            // The icon appears only alongside a non-empty title, drawn to its left with a 4 dp gap
            // converted to pixels.
            if (!StrUtil.isEmpty(title)) {
                dialog_textView_title.setText(title);

                if (resIconId > 0) {
                    Resources res = context.getResources();
                    if (res != null) {
                        Drawable drawable = res.getDrawable(resIconId);
                        // setCompoundDrawables draws using the drawable's bounds, so they must be
                        // set to its size first or it would not appear.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                        if (drawable != null) {
                            dialog_textView_title.setCompoundDrawables(drawable, null, null, null);
                            int padding = ScreenUtils.getInstance(context).dip2px(4f);
                            dialog_textView_title.setCompoundDrawablePadding(padding);
                        }

                    }
                }

            } else {
                dialog_textView_title.setVisibility(View.GONE);
            }
            if (content != null && !"".equals(content)) {
                dialog_textView_content.setText(content);
            } else {
                dialog_textView_content.setVisibility(View.GONE);
            }
            // The whole button row hides only when both labels are null or empty; with one label
            // present, only the other button hides.
            if ((leftText == null || "".equals(leftText)) && (rightText == null || "".equals(rightText))) {
                dialog_layout_button.setVisibility(View.GONE);
            }
            if (leftText != null && !"".equals(leftText)) {
                dialog_textView_left.setText(leftText);
            } else {
                dialog_textView_left.setVisibility(View.GONE);
            }
            if (rightText != null && !"".equals(rightText)) {
                dialog_textView_right.setText(rightText);
            } else {
                dialog_textView_right.setVisibility(View.GONE);
            }

            dialog_textView_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Detaching the other button's listener keeps a quick tap on it, before the
                    // dismiss takes effect, from firing a second event.
                    dialog_textView_right.setOnClickListener(null);
                    // Like right, left closes before the callback, so a left callback that shows
                    // a new dialog through this object keeps it.
                    closeProgressDilog();
                    if (eventListener != null) {
                        eventListener.leftEvent();
                    }
                }
            });
            // Mirrors the left button: detach the opposite listener, close, then notify.
            dialog_textView_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_textView_left.setOnClickListener(null);
                    closeProgressDilog();
                    if (eventListener != null) {
                        eventListener.rightEvent();
                    }
                }
            });

            mDialog = new Dialog(context, R.style.dialog_background_dimEnabled);
            mDialog.setContentView(view);
            Window dialogWindow = mDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            Display d = dialogWindow.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值

            p.width = (int) (d.getWidth() * 0.7); //宽度设置为屏幕的0.7
            dialogWindow.setAttributes(p);
            // The same flag governs both the back key and touches outside the window.
            mDialog.setCancelable(isCancelable);
            mDialog.setCanceledOnTouchOutside(isCancelable);
            if (!isCancelable) {
                // The key filter is attached only to non-cancelable dialogs.
                mDialog.setOnKeyListener(onKeyListener);
            }
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showProcessDialog but with discount_dialog, an image resource passed straight
     * to setImageResource, extra content2, content3, time and time2 rows, and the full display
     * width.
     */
    public void showDiscountDialog(int icon_dialog_car_id) {
        try {
            if (mDialog != null) {
                mDialog.cancel();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        try {
            View view = View.inflate(context, R.layout.discount_dialog, null);

            icon_dialog_car = view.findViewById(R.id.icon_dialog_car);
            icon_dialog_car.setImageResource(icon_dialog_car_id);
            dialog_layout_button = view.findViewById(R.id.dialog_layout_button);
            dialog_textView_title = view.findViewById(R.id.dialog_textView_title);
            dialog_textView_content = view.findViewById(R.id.dialog_textView_content);
            dialog_textView_content2 = view.findViewById(R.id.dialog_textView_content2);

            dialog_textView_time = view.findViewById(R.id.dialog_textView_time);
            dialog_textView_time2 = view.findViewById(R.id.dialog_textView_time2);

            dialog_textView_left = view.findViewById(R.id.dialog_textView_left);
            mrl_left = view.findViewById(R.id.mrl_left);
            dialog_textView_right = view.findViewById(R.id.dialog_textView_right);
            mrl_right = view.findViewById(R.id.mrl_right);
            dialog_textView_content3 = view.findViewById(R.id.dialog_textView_content3);

            if (!StrUtil.isEmpty(title)) {
                dialog_textView_title.setText(title);

                if (resIconId > 0) {
                    Resources res = context.getResources();
                    if (res != null) {
                        Drawable drawable = res.getDrawable(resIconId);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                        if (drawable != null) {
                            dialog_textView_title.setCompoundDrawables(drawable, null, null, null);
                            int padding = ScreenUtils.getInstance(context).dip2px(4f);
                            dialog_textView_title.setCompoundDrawablePadding(padding);
                        }

                    }
                }

            } else {
                dialog_textView_title.setVisibility(View.GONE);
            }
            if (content != null && !"".equals(content)) {
                dialog_textView_content.setText(content);
            } else {
                dialog_textView_content.setVisibility(View.GONE);
            }

            if (content2 != null && !"".equals(content2)) {
                dialog_textView_content2.setText(content2);
            } else {
                dialog_textView_content2.setVisibility(View.GONE);
            }

            if (content3 != null && !"".equals(content3)) {
                dialog_textView_content3.setText(content3);
            } else {
                dialog_textView_content3.setVisibility(View.GONE);
            }

            if (time != null && !"".equals(time)) {
                dialog_textView_time.setText(time);
            } else {
                dialog_textView_time.setVisibility(View.GONE);
            }

            if (time2 != null && !"".equals(time2)) {
                dialog_textView_time2.setText(time2);
            } else {
                dialog_textView_time2.setVisibility(View.GONE);
            }

            if ((leftText == null || "".equals(leftText)) && (rightText == null || "".equals(rightText))) {
                dialog_layout_button.setVisibility(View.GONE);
            }
            // The ripple wrapper is hidden along with the text, so no empty tappable area is left
            // where the button was.
            if (leftText != null && !"".equals(leftText)) {
                dialog_textView_left.setText(leftText);
            } else {
                dialog_textView_left.setVisibility(View.GONE);
                mrl_left.setVisibility(View.GONE);
            }
            if (rightText != null && !"".equals(rightText)) {
                dialog_textView_right.setText(rightText);
            } else {
                dialog_textView_right.setVisibility(View.GONE);
                mrl_right.setVisibility(View.GONE);
            }

            dialog_textView_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_textView_right.setOnClickListener(null);
                    closeProgressDilog();
                    if (eventListener != null) {
                        eventListener.leftEvent();
                    }
                }
            });
            dialog_textView_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog_textView_left.setOnClickListener(null);
                    closeProgressDilog();
                    if (eventListener != null) {
                        eventListener.rightEvent();
                    }
                }
            });

            mDialog = new Dialog(context, R.style.dialog_background_dimEnabled);
            mDialog.setContentView(view);
            Window dialogWindow = mDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            Display d = dialogWindow.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值

            // Full display width, unlike the 70% used by showProcessDialog.
            p.width = d.getWidth(); //宽度设置为屏幕宽度
            dialogWindow.setAttributes(p);
            mDialog.setCancelable(isCancelable);
            mDialog.setCanceledOnTouchOutside(isCancelable);
            if (!isCancelable) {
                mDialog.setOnKeyListener(onKeyListener);
            }
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other show methods, the build is not wrapped in a try block, so exceptions reach
     * the caller; gravity, width and key handling are left to the style's defaults, and
     * isCancelable is applied only to setCancelable.
     */
    public void showTipsDialog() {
        try {
            if (mDialog != null) {
                mDialog.cancel();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        View view = View.inflate(context, R.layout.common_tips_dialog, null);
        dialog_content_rl = view.findViewById(R.id.dialog_content_rl);
        // A view can have only one parent, so its previous container, from an earlier show, is
        // emptied before the view is added to the new layout.
        if (contentView != null) {
            ViewGroup contentParent = (ViewGroup) contentView.getParent();
            if (contentParent != null) {
                contentParent.removeAllViews();
            }
        }
        // A non-empty content replaces contentView with an inflated text view, and that
        // replacement stays stored for later shows. The eight leading spaces indent the first
        // line.
        if (!StrUtil.isEmpty(content)) {
            contentView = View.inflate(context, R.layout.dialog_common_tips, null);
            TextView tv_content_tips = contentView.findViewById(R.id.tv_content_tips);
            //首行缩进两格
            tv_content_tips.setText("        " + content);
        }
        dialog_content_rl.addView(contentView);
        dialog_tips_title = view.findViewById(R.id.dialog_tips_title);
        if (!StrUtil.isEmpty(title)) {
            dialog_tips_title.setText(title);
        } else {
            dialog_tips_title.setVisibility(View.GONE);
        }
        center_line = view.findViewById(R.id.center_line);
        right_btn = view.findViewById(R.id.right_btn);
        bt_right = view.findViewById(R.id.bt_right);
        // The right button and its divider show only when a right listener exists; an empty
        // rightText keeps the label from the layout.
        if (rightListenter != null) {
            if (!StrUtil.isEmpty(rightText)) {
                right_btn.setText(rightText);
            }
            center_line.setVisibility(View.VISIBLE);
            bt_right.setVisibility(View.VISIBLE);
            // This tap does not dismiss the dialog by itself; the listener must close it, as the
            // adapters from setEventListener do through closeProgressDilog.
            bt_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rightListenter.rightClick();
                }
            });
        } else {
            center_line.setVisibility(View.GONE);
            bt_right.setVisibility(View.GONE);
        }
        left_btn = view.findViewById(R.id.left_btn);
        if (!StrUtil.isEmpty(leftText)) {
            left_btn.setText(leftText);
        }

        bt_ok = view.findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a confirm listener, OK only dismisses; mDialog stays set, and the next
                // show call cancels it again.
                if (commonListenter == null) {
                    mDialog.dismiss();
                } else {
                    commonListenter.confirm();
                }
            }
        });


        // The click handlers read mDialog when tapped, so they act on this dialog, which is
        // created after the views are wired.
        mDialog = new Dialog(context, R.style.dialog_background_dimEnabled);
        mDialog.setCancelable(isCancelable);
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Dismisses the current dialog and clears mDialog so the next show call skips the cancel; with
     * no dialog stored it does nothing.
     */
    public void closeProgressDilog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
                mDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Receives taps from the left and right buttons of the process and discount dialogs, called
     * after the dialog has closed.
     */
    public interface DialogClickListener { //弹框左右点击事件
        public void leftEvent();

        public void rightEvent();
    }

    /**
     * Called for the tips dialog's OK button, which otherwise just dismisses the dialog.
     */
    public interface CommonDialogClickListenter { //确定按钮点击事件
        public void confirm();
    }

    /**
     * Called for the tips dialog's right button; setting one is what makes that button visible.
     */
    public interface CommonDialogRightClickListenter {
        public void rightClick();
    }

}
