/*
 * Common base for screens: onCreate sets the layout from initContentView(), registers the activity
 * with AppManager, then calls initWidget() and getData() in that order. Lifecycle callbacks keep
 * activityState current, and onDestroy unregisters from AppManager. Views that use the activity as
 * their click listener are routed to widgetClick. Helpers cover view lookup, starting activities,
 * dialing, a full-screen no-data message and showing request errors as a retry dialog or a toast.
 */
package cn.zaldarix.app.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.tools.DialogUtils;

import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

/**
 * 所有界面的基类: onCreate 中设置 initContentView() 的布局, 加入 AppManager,
 * 然后调用 initWidget() 和 getData(); 点击事件交给 widgetClick().
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 界面状态: 0 在前台(onResume 之后), 1 已暂停(onPause), 2 已停止(onStop), 3 已销毁(onDestroy)
     */
    public int activityState = 0;

    /* 点击事件的回调, 例如提示框中"重试"按钮 */
    public interface BtnCallBack {
        void onClick(View view);
    }

    /* 布局id */
    protected abstract int initContentView();

    /* 初始化控件 */
    public abstract void initWidget();

    /* 控件的点击事件 */
    public abstract void widgetClick(View v);

    /* 获取数据, 在 initWidget 之后调用 */
    protected void getData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityState = 0;
        // The layout must be set before initWidget so find() can resolve views; registering first
        // means AppManager already lists this activity while widgets are set up.
        setContentView(initContentView());
        AppManager.getAppManager().addActivity(this);
        initWidget();
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityState = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityState = 1;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityState = 2;
    }

    @Override
    protected void onDestroy() {
        // Set to 3 before unregistering, so handleTip, which ignores calls at 3 or above, shows
        // nothing once teardown has started.
        activityState = 3;
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @SuppressWarnings("unchecked")
    public <E extends View> E find(int id) {
        return (E) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <E extends View> E find(View parent, int id) {
        return (E) parent.findViewById(id);
    }

    /* 显示文字, null 显示为空 */
    public void showText(TextView tv, String text) {
        if (tv != null) {
            tv.setText(text == null ? "" : text);
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void startActivityAndFinish(Class<?> cls) {
        startActivityAndFinish(cls, null);
    }

    public void startActivityAndFinish(Class<?> cls, Bundle bundle) {
        // The next screen is started before this one finishes.
        startActivity(cls, bundle);
        finish();
    }

    /* 启动界面, 并关闭栈中它上面的界面 */
    public void startActivityClearTop(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /* 打开拨号界面 */
    public void start2tel(String phone) {
        if (StrUtil.isEmpty(phone)) return;
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. Spaces around the number are trimmed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        startActivity(intent);
    }

    /* 没有数据时在界面中间显示提示文字, 点击时调用 callBack(可为 null) */
    public void showNoDataView(String msg, String btnText, final BtnCallBack callBack) {
        // The TextView is created once and added over the content root with MATCH_PARENT, so it
        // covers the whole layout; later calls reuse it and only replace its text and click
        // handling.
        if (noDataView == null) {
            noDataView = new TextView(this);
            noDataView.setGravity(android.view.Gravity.CENTER);
            ((android.view.ViewGroup) findViewById(android.R.id.content)).addView(noDataView,
                    new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                            android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Example: msg "No data" with btnText "Retry" shows two lines; an empty btnText shows msg
        // alone.
        noDataView.setText(StrUtil.isEmpty(btnText) ? msg : msg + "\n" + btnText);
        noDataView.setOnClickListener(callBack == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onClick(v);
            }
        });
        noDataView.setVisibility(View.VISIBLE);
    }

    private TextView noDataView;

    /**
     * 处理请求失败的提示: 网络错误(code 为负数)弹框, 可以"重试"(调用 callBack);
     * 其他错误只提示 msg. msg 为空时不提示.
     */
    public void handleTip(String code, String msg, final BtnCallBack callBack) {
        // Nothing is shown for an empty msg or once the activity is destroyed, so no dialog is
        // opened on a dead window.
        if (StrUtil.isEmpty(msg) || activityState >= 3) return;
        // Example: code "-1" with a callback opens a dialog whose right button closes it and calls
        // callBack.onClick(null); "-1" without a callback, or "500", only toasts msg.
        if (code != null && code.startsWith("-") && callBack != null) {
            final DialogUtils dialog = new DialogUtils(this, true);
            dialog.setDialog("温馨提示", msg, "取消", "重试", new DialogUtils.CommonDialogClickListenter() {
                @Override
                public void confirm() {
                    dialog.closeProgressDilog();
                }
            }, new DialogUtils.CommonDialogRightClickListenter() {
                @Override
                public void rightClick() {
                    dialog.closeProgressDilog();
                    callBack.onClick(null);
                }
            });
            dialog.showTipsDialog();
        } else {
            ToastUtil.showShort(this, msg);
        }
    }
}
