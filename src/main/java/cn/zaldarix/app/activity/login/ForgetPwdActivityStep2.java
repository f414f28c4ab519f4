/*
 * Second step of password recovery: it takes the phone number and verification code passed from
 * the previous screen, lets the user type a new password twice, and submits it with the device id
 * to the server. Two text watchers copy the fields into pwd and rePwd on every keystroke and
 * enable the next button when the texts match. A click on that button sends the request. A success
 * reply opens a dialog that leads back to the login screen, while a tips reply only toasts the
 * server message.
 */
package cn.zaldarix.app.activity.login;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;

import com.android.volley.VolleyError;

import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:找回密码第二步：设置新密码
 */

public class ForgetPwdActivityStep2 extends BaseActivity {
    private static final Object TAG = "ForgetPwdActivitySetp2";
    private Toolbar toolbar;
    /**
     * Set once in getData from the launching intent's extras and sent unchanged with the reset
     * request.
     */
    private String phone;
    private String validCode;
    private String pwd;

    private EditText et_pwd;
    private EditText et_newpwd;
    private Button btn_next;
    /**
     * rePwd stays null until the confirm field first changes, so pwd.equals(rePwd) is false and
     * the button stays disabled while only the first field has text.
     */
    private String rePwd;
    private PopupWindow window;
    private View popupView;


    private boolean pwd_ok;
    private boolean newpwd_ok;
    private ImageView iv_pwd_new1;
    private ImageView iv_pwd_new;
    @Override
    protected void getData() {
        // Expects both "phone" and "validCode" extras; a missing key leaves the matching field
        // null.
        Bundle bundle = getIntent().getExtras();
        phone = bundle.getString("phone");
        validCode = bundle.getString("validCode");
    }

    @Override
    protected int initContentView() {
        return R.layout.activity_forget_pwd_step2;
    }

    @Override
    public void initWidget() {
        // findView must run first, because initSetView uses toolbar and btn_next, which stay null
        // until the lookups are done.
        findView();

        initSetView();

    }

    private void initSetView() {

        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.title_setNewPwd);

        btn_next.setOnClickListener(this);


    }

    private void findView() {
        toolbar = find(R.id.toolbar);
        et_pwd = find(R.id.et_pwd);
        et_newpwd = find(R.id.et_newpwd);
        btn_next = find(R.id.btn_next);
        iv_pwd_new1 = find(R.id.iv_pwd_new1);
        iv_pwd_new = find(R.id.iv_pwd_new);

        et_pwd.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Button state here depends only on equality with the confirm text, with no
            // password-rule check; whichever field changed last decides whether the button is
            // enabled.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pwd = s.toString();
                if (pwd.equals(rePwd)){
                    btn_next.setBackgroundResource(R.drawable.selector_btn_green);
                    btn_next.setEnabled(true);
                }else {
                    btn_next.setBackgroundResource(R.drawable.selector_btn_newgray);
                    btn_next.setEnabled(false);
                }
                // The tick or cross icon reflects StrUtil.isPwd for this field alone and is hidden
                // while the field is empty, so a blank field shows no verdict.
                if (StrUtil.isPwd(s.toString())){
                    iv_pwd_new.setImageResource(R.drawable.icon_answer_right);

                }else {
                    iv_pwd_new.setImageResource(R.drawable.icon_answer_wrong);
                }
                if (!StrUtil.isEmpty(s.toString())) {
                    iv_pwd_new.setVisibility(View.VISIBLE);
                }else {
                    iv_pwd_new.setVisibility(View.INVISIBLE);
                }


            }
            public void afterTextChanged(Editable s) {
            }
        });
        et_newpwd.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // The confirm field is stricter: the button turns green and enabled only when this
            // text passes StrUtil.isPwd and equals pwd. For example, with "abc123" in the first
            // field, typing "abc12" shows a cross and disables the button, and the final "3" flips
            // both if the rule accepts it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rePwd = s.toString();
                if (StrUtil.isPwd(s.toString()) && rePwd.equals(pwd)){
                    iv_pwd_new1.setImageResource(R.drawable.icon_answer_right);
                    btn_next.setBackgroundResource(R.drawable.selector_btn_green);
                    btn_next.setEnabled(true);
                }else {
                    iv_pwd_new1.setImageResource(R.drawable.icon_answer_wrong);
                    btn_next.setBackgroundResource(R.drawable.selector_btn_newgray);
                    btn_next.setEnabled(false);
                }
                if (!StrUtil.isEmpty(s.toString())) {
                    iv_pwd_new1.setVisibility(View.VISIBLE);
                }else {
                    iv_pwd_new1.setVisibility(View.INVISIBLE);
                }


            }
            public void afterTextChanged(Editable s) {
            }
        });




    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            // btn_next is clickable only while enabled, which the watchers allow only when both
            // fields hold the same text.
            case R.id.btn_next:
                reqNet4GetBackPwd();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * 找回密码 重置密码
     */
    private void reqNet4GetBackPwd() {

        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("phone", phone);
        reqParams.put("validCode", validCode);
        // pwd holds the text last seen in the first field; the confirm text is never sent.
        reqParams.put("password", pwd);
        reqParams.put("commonDevice", MyApplication.getDeviceId(this));
        NetCallBack callback = new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                System.out.println(data);
                // Only a success reply reaches the dialog; on a tips reply the user stays on this
                // screen and can retry.
                showDialog();

            }

            @Override
            public void onTips(String msg) {
                ToastUtil.showShort(ForgetPwdActivityStep2.this, msg);
            }

            @Override
            public void onErr(VolleyError err) {

            }
        };
        NetHelper.reqNet4Data(this, "https://demo.carshare.example/app/user/changePwd",
                reqParams, callback);

    }


    /**
     * 修改密码成功之后的弹出框
     */
    private void showDialog() {
        // Only the left button does anything: it reopens LoginActivity through
        // startActivityClearTop and finishes this screen, while rightEvent is empty.
        DialogUtils dialog = new DialogUtils(this, false, new DialogUtils.DialogClickListener() {

            @Override
            public void leftEvent() {
                startActivityClearTop(ForgetPwdActivityStep2.this, LoginActivity.class, null);
                finish();
            }

            @Override
            public void rightEvent() {

            }
        });

        // Title, message and left button text; null is passed for the right button's text.
        dialog.setDialog("温馨提示", "密码修改成功", "现在登录", null);
        dialog.showProcessDialog();
    }


}
