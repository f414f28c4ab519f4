/*
 * Screen whose only content is a DialogUtils dialog showing the "msg" extra. Its left button
 * clears the login state through MyApplication.unlogin, then opens LoginActivity with
 * back2homePage set to true and finishes this screen. The right button does nothing.
 */
package cn.zaldarix.app.activity.login;

import android.os.Bundle;
import android.view.View;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.DialogUtils;

/**
 * 透明的activity: 账号已在别处登录(ec00045)时由NetHelper启动,
 * 用对话框显示传来的 "msg", 确定后清除登录信息并跳转到登录界面.
 */
public class BeenLogoutActivity extends BaseActivity {

    @Override
    protected int initContentView() {
        return R.layout.activity_been_logout;
    }

    @Override
    public void initWidget() {
        // Stays null when the Intent has no extras, and the dialog is then given a null message.
        String msg = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            msg = extras.getString("msg");
        }
        DialogUtils dialog = new DialogUtils(this, false, new DialogUtils.DialogClickListener() {
            @Override
            public void leftEvent() {
                MyApplication.unlogin(getApplicationContext());
                Bundle bundle = new Bundle();
                bundle.putBoolean("back2homePage", true);
                startActivityAndFinish(LoginActivity.class, bundle);
            }

            @Override
            public void rightEvent() {
            }
        });
        dialog.setDialog("提示", msg, "确定", null);
        dialog.showProcessDialog();
    }

    @Override
    public void widgetClick(View v) {
    }
}
