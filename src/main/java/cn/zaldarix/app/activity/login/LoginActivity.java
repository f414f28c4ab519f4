/*
 * Signs a user in with a phone number and password. initWidget reads the intent extras, binds the
 * views and wires the three clickable views. A login click runs validInput, which stores phone and
 * pwd and allows reqNet2Login only when both pass. A successful response is saved and
 * getLoginResponse chooses where to go; the ec00044 tip code sends the credentials and target on
 * to InputValidCodeActivity instead. When back2homePage is set, both the system back and the
 * toolbar back go to HomeActivity instead of simply closing.
 */
package cn.zaldarix.app.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;

import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * title:登陆
 */
public class LoginActivity extends BaseActivity {

    /**
     * Log tag used by getBundleArgs and getLoginResponse.
     */
    private static final Object TAG = LoginActivity.class.getSimpleName();
    private static final String no_null = "请填写完整信息";
    private static final String tip_err_phone = "请填写正确的手机号码";
    private static final String tip_err_pwd = "请填写6~16位密码";
    private static final String tip_err_pwd2 = "请输入正确格式的密码";

    private TextView et_phone;
    private TextView et_pwd;
    private Button btn_login;
    private Toolbar toolbar;
    /**
     * Stays false when the extra is missing, because Bundle.getBoolean defaults to false.
     */
    private boolean back2homePage = false;
    private TextView tv_regist;
    private LoadingUtil loadingUtil;
    private boolean isSavePhone = false;

    private TextView tv_forget_pwd;
    private String contentPwdErr = "密码输入错误,1小时内有4次输入机会.";
    private String contentPwdErrEnd = "账号已被锁定.请一小时后重试";
    /**
     * Compared with the typed phone after login; null is treated the same as a match.
     */
    private String lastPhone;    // 上次登陆的手机号
    private String pwd;
    private String phone;
    private ImageView iv_wrong_tip_4phone;
    private ImageView iv_wrong_tip_4pwd;
    /**
     * Fully qualified activity class name, resolved with Class.forName after a successful login.
     */
    private String target;

    @Override
    protected int initContentView() {
        return R.layout.activity_login;
    }

    @Override
    public void initWidget() {
        getBundleArgs();
        findView();
        initSetView();
    }

    @Override
    protected void getData() {
        // Reads the "phone" extra to prefill the field, a different key from the "user_phone"
        // extra stored in lastPhone.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            et_phone.setText(bundle.getString("phone"));
        }
    }

    private void getBundleArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                back2homePage = extras.getBoolean("back2homePage");
                lastPhone = extras.getString("user_phone");
                target = extras.getString("target");
                LogUtil.i(TAG, "target = = " + target);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (back2homePage) {
            startActivity(HomeActivity.class);
        } else {
            super.onBackPressed();
        }
    }

    private void initSetView() {
        // Created here because reqNet2Login and its callbacks start and stop this loader.
        loadingUtil = new LoadingUtil(this, "正在登陆中...");
        // The toolbar is looked up by id and may be absent from the layout, so the back handler is
        // only attached when it exists.
        if (toolbar != null) {
            ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.login, new ToolbarHelper.OnBackClickListener() {
                @Override
                public void onBackClick() {
                    if (back2homePage) {
                        startActivityClearTop(LoginActivity.this, HomeActivity.class, null);
                    } else
                        finish();
                }
            });
        }

        // Each of these ids is a case in widgetClick; other clicks fall through the switch.
        btn_login.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
    }

    private void findView() {
        toolbar = find(R.id.toolbar);
        et_phone = find(R.id.et_phone);
        et_pwd = find(R.id.et_pwd);
        btn_login = find(R.id.btn_login);
        tv_regist = find(R.id.tv_regist);
        tv_forget_pwd = find(R.id.tv_forget_pwd);

        iv_wrong_tip_4phone = find(R.id.iv_wrong_tip_4phone);
        iv_wrong_tip_4pwd = find(R.id.iv_wrong_tip_4pwd);


        // Both button callbacks are empty, so either button only dismisses whatever DialogUtils
        // does by default.
        DialogUtils dialogPwdErr = new DialogUtils(this, true, new DialogUtils.DialogClickListener() {
            @Override
            public void leftEvent() {
            }

            @Override
            public void rightEvent() {
            }
        });
        dialogPwdErr.setDialog("提示", R.drawable.tip_red, contentPwdErr, "确定", "忘记密码");
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (validInput())
                    reqNet2Login();
                break;
            case R.id.tv_regist:
                startActivity(RegistStepOneActivity.class);
                break;
            case R.id.tv_forget_pwd:
                startActivity(ForgetPwdActivity.class);
                break;
        }
    }

    /**
     * Counts passing fields in i and returns true only when i reaches 2. At most one toast is
     * shown: once the phone check toasts, isShow blocks the password toast, while the error icons
     * are still updated for both. Example: empty phone with a 5-character password shows the
     * no_null toast and both icons, and returns false.
     */
    private boolean validInput() {
        int i = 0;// 作为验证结果 自增
        // Stores phone and pwd in fields because reqNet2Login, onTips and getLoginResponse read
        // them later.
        phone = et_phone.getText().toString();
        pwd = et_pwd.getText().toString();

        boolean isShow = false;

        if (!StrUtil.isEmpty(phone)){
            if (StrUtil.isMobileNumber(phone)){i++; iv_wrong_tip_4phone.setVisibility(View.INVISIBLE);}
            else{
                iv_wrong_tip_4phone.setVisibility(View.VISIBLE);
                if (! isShow) {
                    ToastUtil.showShort(getApplicationContext(), tip_err_phone);
                    isShow = true;
                }
            }

        }else {
            iv_wrong_tip_4phone.setVisibility(View.VISIBLE);
            if (! isShow) {
                ToastUtil.showShort(getApplicationContext(), no_null);
                isShow = true;
            }
        }

        if (!StrUtil.isEmpty(pwd)){
            if (StrUtil.isPwd(pwd)){i++; iv_wrong_tip_4pwd.setVisibility(View.INVISIBLE);}
            else{
                iv_wrong_tip_4pwd.setVisibility(View.VISIBLE);
                if (! isShow) {
                    // A length outside 6 to 16 gets the range tip, and any other isPwd failure
                    // gets the format tip. For example, 20 characters gives tip_err_pwd, and 8
                    // characters rejected by isPwd gives tip_err_pwd2.
                    if (pwd.length() < 6 || pwd.length() > 16){
                        ToastUtil.showShort(getApplicationContext(), tip_err_pwd);
                    }else{
                        ToastUtil.showShort(getApplicationContext(), tip_err_pwd2);
                    }
                }
            }
        }else {
            iv_wrong_tip_4pwd.setVisibility(View.VISIBLE);
            if (! isShow) ToastUtil.showShort(getApplicationContext(), no_null);
        }

        return (i == 2) ? true : false;// true说明 账号信息充分合格

    }

    private void reqNet2Login() {
        String url = "https://demo.carrental.example/app/user/login";
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", pwd);
        params.put("commonDevice", MyApplication.getDeviceId(this));
        params.put("deviceType", MyApplication.getDeviceType(this));

        // The static flag is cleared for the request and set back to true only in onSuccess; on
        // the tip path it is left false.
        NetHelper.blockBeenLogout = false;
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(this, url, params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                NetHelper.blockBeenLogout = true;
                getLoginResponse(data);
            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                // This code opens InputValidCodeActivity with the phone, password and target so
                // the login can continue there.
                if ("ec00044".equals(code)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    bundle.putString("pwd", pwd);
                    bundle.putString("target", target);
                    boolean isLastPhone = false;
                    // isLastPhone follows the same rule as getLoginResponse: no stored phone, or
                    // the same phone, counts as the last account.
                    if (phone.equals(lastPhone) || lastPhone == null)
                        isLastPhone = true;
                    bundle.putBoolean("isLastPhone", isLastPhone);

                    startActivity(InputValidCodeActivity.class, bundle);
                    // Cleared so the toast below is skipped for this code.
                    msg = "";
                }
                if (!StrUtil.isEmpty(msg))
                    ToastUtil.showShort(getApplicationContext(), msg);
            }
        });
    }

    /**
     * Does nothing when data is empty: nothing is saved, there is no toast and the screen stays
     * open.
     */
    private void getLoginResponse(String data) {
        LogUtil.i(TAG, "获得返回的数据：" + data);
        if (!StrUtil.isEmpty(data)) {
            // The raw response and the phone are persisted under fixed keys, and the phone key
            // matches the user_phone extra name.
            SPUtils.saveString(this, "login_user", data);
            SPUtils.saveString(this, "user_phone", phone);

            UserBean bean = GsonUtils.parse2Bean(data, UserBean.class);
            ToastUtil.showShort(this, "登录成功！");
            // For the same account, it goes to target and closes, or just closes to return to the
            // caller. For a different account, it restarts at HomeActivity with the stack cleared.
            // If target cannot be loaded, only the stack trace is printed and the screen remains.
            if (phone.equals(lastPhone) || lastPhone == null) {
                if (! StrUtil.isEmpty(target)){
                    try {
                        startActivityAndFinish(Class.forName(target));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }else
                    finish();
            } else {
                startActivityClearTop(this, HomeActivity.class, null);
            }

        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
}
