/*
 * Second login step by SMS code. It receives a phone number, a password, an optional target class
 * name and an isLastPhone flag, and shows the formatted number. It requests a code and runs a
 * sixty-second resend countdown, then sends the phone, password, code and device info to log in.
 * The countdown start time and the phone it belongs to are static, so a new instance of this
 * screen for the same phone resumes the running countdown instead of requesting again. A Handler
 * ticks once per second to relabel the button; onPause drops pending ticks and onResume restarts
 * them.
 */
package cn.zaldarix.app.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.manager.AppManager;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.ToolbarHelper;

import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:输入验证码 登录
 */
public class InputValidCodeActivity extends BaseActivity {

    private static final Object TAG = "InputValidCodeActivity";
    private static final String tip_err_code = "请填写正确的验证码";
    private static final String tip_null = "请填写完整信息";
    private Toolbar toolbar;

    /**
     * One minute in milliseconds; every countdown check compares elapsed milliseconds against it.
     */
    private static final long sixtySeconds = 1000*60;// 一分钟
    /**
     * Static, so these outlive this activity instance; -1 means no countdown is running. Both are
     * cleared together when the countdown ends or the phone changes.
     */
    private static long countDownStartTimeStramp = -1;//开始倒计时的时间戳
    private static String lastPhone = null;//最后一次获取验证码的手机号
    private String phone;
    private String pwd;
    private Button btn_get_valid_code;
    private CheckBox cbx;
    private Button btn_login;
    private EditText et_valid_code;
    private TextView tv_phone;
    private String target;//登录后要跳转的Activity
    private boolean isLastPhone;
    /**
     * Instance flag, false on a fresh instance, so initWidget requests a code when no countdown is
     * running.
     */
    private boolean hadData = false;//判断是否已经请求数据
    private LoadingUtil loadingUtil;

    @Override
    protected int initContentView() {
        return R.layout.activity_input_valid_code;
    }

    @Override
    public void initWidget() {

        getBundleArgs();
        findViews();
        initSetViews();


        // A different phone discards the earlier countdown, so the checks below start fresh and a
        // code is requested for this number.
        if (!phone.equals(lastPhone)) {
            countDownStartTimeStramp = -1;
            lastPhone = null;
        }


        // Inside the window of an earlier request (0 < elapsed < 60000 ms, e.g. 20000 ms leaves 40
        // s) only the ticks resume. The elapsed > 0 test also rejects a clock set backwards;
        // otherwise a new code is requested at once.
        if(countDownStartTimeStramp > 0){
            long timeDelta = System.currentTimeMillis() - countDownStartTimeStramp;
            if(timeDelta < sixtySeconds && timeDelta > 0){
                handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_VALID_CODE_GET_UI,1000);
                btn_get_valid_code.setEnabled(false);
            }else {
                reqNet4ValidCode();

                // The countdown starts locally before any reply arrives. onSuccess restamps it,
                // and onTips sets it back to -1 so the next tick re-enables the button.
                btn_get_valid_code.setEnabled(false);
                countDownStartTimeStramp = System.currentTimeMillis();
                lastPhone = phone;
                handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_VALID_CODE_GET_UI,1000);
            }

        }else {

            if (!hadData) {
                reqNet4ValidCode();

                btn_get_valid_code.setEnabled(false);
                countDownStartTimeStramp = System.currentTimeMillis();
                lastPhone = phone;
                handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_VALID_CODE_GET_UI,1000);
                hadData = true;
            }else {
                // Reached when hadData is already true and no countdown runs: the button is simply
                // made available for a manual request.
                btn_get_valid_code.setEnabled(true);
                btn_get_valid_code.setText("获取校验码");
            }

        }

    }




    private void initSetViews() {
        loadingUtil = new LoadingUtil(this,"正在登陆...");
        ToolbarHelper.setNormalTitleAndBack(this,toolbar, R.string.validMsgCode);
        btn_get_valid_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        // Formats an 11-digit number: "13812345678" becomes "138 12345678". The insert at index 8
        // counts the space just added, giving "138 1234 5678", and the prefix gives "+86 138 1234
        // 5678". The phone needs at least seven characters for the second insert.
        StringBuilder sb = new StringBuilder(phone);
        sb.insert(3, " ");
        sb.insert(8, " ");
        sb.insert(0, "+86 ");
        tv_phone.setText(sb.toString());
    }

    private void findViews() {
        toolbar = find(R.id.toolbar);
        btn_get_valid_code = find(R.id.btn_get_valid_code);
        cbx = find(R.id.cbx);
        // Checked by default, so the login request sends isCommon "true" unless the user unticks
        // it.
        cbx.setChecked(true);
        btn_login = find(R.id.btn_login);
        et_valid_code = find(R.id.et_valid_code);
        tv_phone = find(R.id.tv_phone);
    }

    private void getBundleArgs() {
        Intent intent = getIntent();
        if (intent!= null){
            Bundle extras = intent.getExtras();
            if (extras!=null){

                phone = extras.getString("phone");
                pwd = extras.getString("pwd");
                target = extras.getString("target");
                // getBoolean yields false when the key is absent, which selects the HomeActivity
                // route after login.
                isLastPhone = extras.getBoolean("isLastPhone");

                LogUtil.i(TAG, "target = = "+target);
                LogUtil.i(TAG, "isLastPhone = = "+isLastPhone);

                //防止为空
                if (StrUtil.isEmpty(phone) || StrUtil.isEmpty(pwd) ){
                    LogUtil.e(TAG,"传递过来的参数 phone= "+phone +", pwd empty == "+StrUtil.isEmpty(pwd));
                    // Both phone and pwd are required; missing either aborts the screen instead of
                    // going on to requests that need them.
                    throw new RuntimeException() ;
                }
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_valid_code:
                reqNet4ValidCode();
                // Disabled right away to block repeat taps; only the network callbacks start the
                // countdown or re-enable the button.
                btn_get_valid_code.setEnabled(false);


                break;
            case R.id.btn_login:
                String validCode = et_valid_code.getText().toString();
                // Empty input and a malformed code are rejected locally with different toasts
                // before any request is made.
                if (StrUtil.isEmpty(validCode)) {
                    ToastUtil.showShort(this, tip_null);
                    return;
                }
                if (!StrUtil.isValidCode(validCode)) {
                    ToastUtil.showShort(this, tip_err_code);
                    return;
                }

                // 请求网络二次登录
                reqNet4LoginAgain(validCode);

                break;


        }
    }

    private void reqNet4LoginAgain(final String validCode) {

        Map<String, String> params = new HashMap<String, String>();

        // The server receives the checkbox state as the string "true" or "false".
        String isCommon = cbx.isChecked() ? "true" : "false";
        params.put("phone", phone);
        params.put("password", pwd);
        params.put("validCode", validCode);
        params.put("isCommon", isCommon);
        params.put("commonDevice", MyApplication.getDeviceId(this));
        params.put("deviceType", MyApplication.getDeviceType(this));
        // 日志中不输出密码
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("password");
        LogUtil.showMap(TAG,logParams);

        // The loading indicator is stopped in both onSuccess and onTips.
        loadingUtil.startShowLoading();

        NetHelper.reqNet4Data(this, "https://demo.carshare.example/app/user/messageValiLogin", params,
                new DefaultNetCallBack2() {

                    @Override
                    public void onSuccess(String data) {
                        loadingUtil.stopShowLoading();
                        // The raw reply is stored as the login record under "login_user", and the
                        // phone under "user_phone".
                        SPUtils.saveString(getApplicationContext(), "login_user", data);// 保存登录信息
                        SPUtils.saveString(getApplicationContext(), "user_phone", phone);// 保存登录信息

                        // isLastPhone picks the exit route. When it is true, an optional target
                        // class name is loaded by reflection and started, and finishValidLogin
                        // runs whether or not the class exists. When it is false, HomeActivity is
                        // opened via startActivityClearTop.
                        if(isLastPhone){
                            if(!StrUtil.isEmpty(target)){

                                try {
                                    startActivity(Class.forName(target));
                                    AppManager.getAppManager().finishValidLogin();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                    AppManager.getAppManager().finishValidLogin();
                                }

                            }else {
                                AppManager.getAppManager().finishValidLogin();
                            }
                        }else {
                            startActivityClearTop(getApplicationContext(), HomeActivity.class,null);
                        }
                    }

                    @Override
                    public void onTips(String code,String msg) {
                        loadingUtil.stopShowLoading();
                        super.onTips(code,msg);

                        ToastUtil.showShort(InputValidCodeActivity.this, msg);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes ticking only inside the sixty-second window; otherwise the button is re-enabled,
        // since onPause removed any pending tick.
        if (countDownStartTimeStramp > 0) {
            long delta = System.currentTimeMillis() - countDownStartTimeStramp;
            if (delta<sixtySeconds && delta > 0) {
                handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_VALID_CODE_GET_UI,1000);
                btn_get_valid_code.setEnabled(false);
                return;
            }
        }

        btn_get_valid_code.setEnabled(true);
        btn_get_valid_code.setText("获取校验码");



    }
    @Override
    public void onPause() {
        // Removing every callback stops the tick loop while paused. The static timestamp keeps the
        // real start, so onResume recovers the right remaining time.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private final static int MSG_WHAT_UPDATE_VALID_CODE_GET_UI = 7;//刷新获取验证码
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_UPDATE_VALID_CODE_GET_UI://更新验证码获取按钮的显示

                    // Each tick recomputes from the stored timestamp instead of decrementing a
                    // counter, so delayed ticks cause no drift. When there is no timestamp, or
                    // elapsed is negative or over 60000 ms, the statics are cleared and the button
                    // is restored.
                    long timeDelta = System.currentTimeMillis() - countDownStartTimeStramp;
                    if(countDownStartTimeStramp < 0 || timeDelta > sixtySeconds || timeDelta < 0){//不在倒计时
                        countDownStartTimeStramp = -1;
                        lastPhone = null;
                        btn_get_valid_code.setText("获取验证码");
                        btn_get_valid_code.setEnabled(true);
                    }else {
                        // Whole seconds left = 60 - elapsed/1000, using integer division; for
                        // example, 12500 ms elapsed shows "48秒后获取".
                        long leftSeconds = sixtySeconds/1000 - (timeDelta)/1000;

                        btn_get_valid_code.setEnabled(false);
                        btn_get_valid_code.setText(leftSeconds+"秒后获取");

                        // Reschedules itself one second later, forming the loop that runs until
                        // the window closes or onPause clears the queue.
                        handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_VALID_CODE_GET_UI, 1000);

                    }
                    break;
            }
        }
    };
    private boolean canClickGetValidCode = false;


    /**
     * 请求网络获取验证码
     */
    private void reqNet4ValidCode() {

        // Returns without sending anything when the phone is empty or is not a mobile number.
        if(StrUtil.isEmpty(phone) || ! StrUtil.isMobileNumber(phone.trim())){
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone",phone);
        params.put("type", "2");//验证码类型
        NetHelper.reqNet4Data(this, "https://demo.carshare.example/app/user/getValidateCode", params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                LogUtil.i(TAG,"获取校验码获得的数据："+data);
                ToastUtil.showShort(InputValidCodeActivity.this, "验证码会以短信的形式发送到您输入的手机号，请注意查收!");
                // Restamps the countdown at the confirmed send time, binds it to this phone, and
                // queues another tick.
                countDownStartTimeStramp = System.currentTimeMillis();
                lastPhone = phone;
                handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_VALID_CODE_GET_UI, 1000);
            }
            @Override
            public void onTips(String code,String msg) {
                countDownStartTimeStramp = -1;// 请求被拒时不倒计时, 可以重新获取
                btn_get_valid_code.setEnabled(true);
                if(!StrUtil.isEmpty(msg)){
                    ToastUtil.showShort(InputValidCodeActivity.this,msg);
                }
            }
        });

    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
