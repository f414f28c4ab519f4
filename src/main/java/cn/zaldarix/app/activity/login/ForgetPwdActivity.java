/*
 * Runs the password-reset screen: the user enters a phone number, asks for an SMS code, types a
 * new password twice and submits all of it to the server. Text watchers store each field into a
 * member and show a wrong-mark icon beside invalid input, and `validInput` checks everything again
 * before `reqNet4GetBackPwd` sends the request. After a code is sent, a one-second handler message
 * (what 7) keeps the get-code button disabled for sixty seconds, counting from a static start
 * time. On success a dialog sends the user to `LoginActivity` with the phone number.
 */
package cn.zaldarix.app.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.order.ViolationActivity;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;

import com.android.volley.VolleyError;

import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {
    private static final Object TAG = ForgetPwdActivity.class.getSimpleName();
    private static final String tip4ErrPwd = "请输入6-16位字母、数字组合的密码";
    private Toolbar toolbar;
    private EditText et_phone;
    private EditText et_newpwd;
    private EditText et_pwd;
    private EditText et_valid_code;
    private Button btn_get_valid_code;
    private Button btn_next;
    /**
     * Length of the resend lock in milliseconds, checked against the time since the code was sent.
     */
    private long sixtySeconds = 60 * 1000;
    private String phone;
    private String validCode;
    private String pwd;
    private String rePwd;
    /**
     * Static, so it is shared by every instance of this activity; -1 means no countdown. It is set
     * when the code request succeeds and cleared in `onDestroy` or when the sixty seconds are up.
     */
    private static long countDownStartTimeStramp = -1;
    private ImageView iv_phone;
    private ImageView iv_valid_code;
    /**
     * True while message 7 is still counting down; the phone watcher reads it so that typing a
     * valid number doesn't re-enable the button too early.
     */
    private boolean isCountDown = false;
    private ImageView iv_pwd_new;
    private ImageView iv_pwd_new1;
    /**
     * Read from the launching intent; when true, both back paths go to `HomeActivity` with the
     * back stack cleared instead of just closing this screen.
     */
    private boolean back2homePage = false;
    /**
     * Counters used only by `MyThread` and handler cases 5 and 6: `threadSize` goes up per
     * constructed runnable and case 6 resets it; `secs` is counted down once a second.
     */
    private static int threadSize = 0;
    private static long currentTimeMillis = -1;
    private static int secs = 0;
    /**
     * `getValidCode` sends a request only while this is true; a successful send clears it and a
     * finished countdown or `onResume` sets it back.
     */
    private boolean canClickGetValidCode = true;

    @Override
    protected int initContentView() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    public void initWidget() {
        // Extras are read first, so `back2homePage` is set before the toolbar back listener is
        // built.
        getBundleArgs();
        findView();
        initSetView();
    }

    /**
     * Hardware back follows the same rule as the toolbar back arrow set up in `initSetView`.
     */
    @Override
    public void onBackPressed() {
        //返回首页
        if (back2homePage) {
            startActivityClearTop(this, HomeActivity.class, null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leaves `back2homePage` false when there is no intent or no extras.
     */
    private void getBundleArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                back2homePage = extras.getBoolean("back2homePage", false);
            }
        }
    }

    private void initSetView() {
        // The toolbar arrow finishes this screen directly unless the return-home flag is set.
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.forget_pwd2, new ToolbarHelper.OnBackClickListener() {
            @Override
            public void onBackClick() {
                //返回首页
                if (back2homePage) {
                    startActivityClearTop(ForgetPwdActivity.this, HomeActivity.class, null);
                } else {
                    finish();
                }
            }
        });
        btn_get_valid_code.setOnClickListener(this);//获取验证码
        // Starts disabled; the phone watcher enables it once the field holds a valid mobile
        // number.
        btn_get_valid_code.setEnabled(false);
        btn_next.setOnClickListener(this);//下一步验证
    }

    private void findView() {
        toolbar = find(R.id.toolbar);
        et_phone = find(R.id.et_phone);
        et_valid_code = find(R.id.et_valid_code);
        btn_get_valid_code = find(R.id.btn_get_valid_code);
        btn_next = find(R.id.btn_next);
        iv_phone = find(R.id.iv_phone);
        iv_valid_code = find(R.id.iv_valid_code);
        //密码输入框
        et_pwd = find(R.id.et_pwd);
        //再次密码输入框
        et_newpwd = find(R.id.et_newpwd);
        iv_pwd_new = find(R.id.iv_pwd_new);//密码格式验证提示
        iv_pwd_new1 = find(R.id.iv_pwd_new1);

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // `phone` is updated on every keystroke; `getValidCode` and `validInput` read the
                // field again anyway.
                phone = s.toString();
                //设置图标状态
                if (setState(s, StrUtil.isMobileNumber(s.toString()), iv_phone)) {
                    btn_get_valid_code.setEnabled(true);
                    if (isCountDown) {
                        btn_get_valid_code.setEnabled(false);
                    } else {
                        btn_get_valid_code.setEnabled(true);
                    }
                } else {
                    btn_get_valid_code.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_valid_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps `validCode` current and shows the wrong-mark icon while the code fails
                // `StrUtil.isValidCode`.
                validCode = s.toString();
                setState(s, StrUtil.isValidCode(s.toString()), iv_valid_code);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //密码输入框监听
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first password's icon reflects only its format; when both fields are
                // non-empty and equal, both icons are hidden again.
                pwd = s.toString();
                //设置状态
                setState(s, StrUtil.isPwd(s.toString()), iv_pwd_new);

                //判断两次输入的密码是否一致
                if (!StrUtil.isEmpty(pwd) && !StrUtil.isEmpty(rePwd)) {
                    if (pwd.equals(rePwd)) {
                        iv_pwd_new1.setImageResource(R.drawable.icon_answer_right);
                        iv_pwd_new1.setVisibility(View.INVISIBLE);
                        iv_pwd_new.setImageResource(R.drawable.icon_answer_right);
                        iv_pwd_new.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //确认密码框监听
        et_newpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                rePwd = s.toString();
                // The confirm field counts as right only if it has valid format and the first
                // password is not empty; e.g. typing into it before the first field shows the
                // wrong mark.
                setState(s, s == null || !StrUtil.isPwd(s.toString()) || StrUtil.isEmpty(pwd) ? false : true, iv_pwd_new1);
                //判断两次输入的密码是否一致
                if (!StrUtil.isEmpty(rePwd) && !StrUtil.isEmpty(pwd)) {
                    // Once both fields have text, matching and valid format hide the icon, and
                    // anything else shows the wrong mark even if the format check just passed.
                    if (pwd.equals(rePwd) && StrUtil.isPwd(rePwd)) {
                        iv_pwd_new1.setImageResource(R.drawable.icon_answer_right);
                        iv_pwd_new1.setVisibility(View.INVISIBLE);
                    } else {
                        iv_pwd_new1.setImageResource(R.drawable.icon_answer_wrong);
                        iv_pwd_new1.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows the wrong-mark icon only when `right_state` is false; a right state only sets the tick
     * and keeps the icon invisible. It returns true only for a right state with non-empty text, so
     * a null `s` (as `validInput` passes) updates the icon but always returns false.
     */
    private boolean setState(CharSequence s, boolean right_state, ImageView iv) {
        boolean result = false;
        if (right_state && s != null && !StrUtil.isEmpty(s.toString())) {
            result = true;
            iv.setImageResource(R.drawable.icon_answer_right);
            iv.setVisibility(View.INVISIBLE);
        } else if (right_state) {
            iv.setImageResource(R.drawable.icon_answer_right);
            iv.setVisibility(View.INVISIBLE);
        } else {
            iv.setImageResource(R.drawable.icon_answer_wrong);
            iv.setVisibility(View.VISIBLE);
        }
        return result;
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_valid_code:
                // Disabled at once so a second tap can't send a second request while this one is
                // pending; the error and tips callbacks re-enable it.
                btn_get_valid_code.setEnabled(false);
                getValidCode();
                break;
            case R.id.btn_next:
                // The reset request is sent only after every field passes `validInput`, which
                // shows its own toast when one fails.
                if (validInput()) {
                    reqNet4GetBackPwd();
                }
                break;
        }
    }

    /**
     * Non-cancelable dialog closed only by its OK button; `getValidCode` shows it for one server
     * error code.
     */
    private void showDiaolog_Forbid() {
        final Dialog dialog = new Dialog(this, R.style.update_dialog);
        dialog.setContentView(R.layout.dialog_forbid);
        Button button = dialog.findViewById(R.id.bt_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * 验证点击时间判断是否进入禁用
     */
    private boolean validClickTime() {
        // Counts taps within one hour, stored through `SPUtils` as strings under "firstTime" and
        // "clickTime".
        boolean canClick = true;
        Long firstTime = Long.parseLong(SPUtils.getString(getApplicationContext(), "firstTime", "0"));
        Long nowTime = System.currentTimeMillis();
        // Inside the hour the stored count is incremented and saved before the check, so after the
        // first tap stores 1, the sixth tap in the window makes it 6 and returns false. After the
        // hour a new window starts with the count at 1.
        if (firstTime != 0 && nowTime - firstTime < 60*60*1000) {
            int time = Integer.parseInt(SPUtils.getString(getApplicationContext(), "clickTime", "0"));
            SPUtils.saveString(getApplicationContext(),"clickTime",String.valueOf(++time));
            if (time > 5){
                canClick = false;
            }
        } else {
            SPUtils.saveString(getApplicationContext(), "firstTime", String.valueOf(System.currentTimeMillis()));
            SPUtils.saveString(getApplicationContext(), "clickTime","1");
        }
        return canClick;
    }

    /**
     * Reads both fields again so the request uses the text as it is at the moment of the click.
     */
    private void getValidCode() {
        phone = et_phone.getText().toString();
        validCode = et_valid_code.getText().toString();
        // Does nothing while a code has just been sent; then the button is already disabled, so it
        // is not re-enabled here.
        if (canClickGetValidCode) {
            Map<String, String> reqParams = new HashMap<String, String>();
            reqParams.put("phone", phone);
            reqParams.put("type", "1");
            NetCallBack2 callback = new NetCallBack2() {
                @Override
                public void onErr(VolleyError err) {
                    btn_get_valid_code.setEnabled(true);
                }

                @Override
                public void onSuccess(String data) {
                    ToastUtil.showShort(ForgetPwdActivity.this, "验证码会以短信的形式发送到您输入的手机号，请注意查收!");
                    // Stores the send time in the static field so the countdown can go on from it
                    // after `onResume`.
                    countDownStartTimeStramp = System.currentTimeMillis();
                    // Starts the message-7 loop one second after the send; each tick schedules the
                    // next one.
                    handler.sendEmptyMessageDelayed(7, 1000);//倒计时
                    canClickGetValidCode = false;
                }

                @Override
                public void onTips(String msg) {
                    btn_get_valid_code.setEnabled(true);
                }

                @Override
                public void onTips(String code, String msg) {
                    btn_get_valid_code.setEnabled(true);
                    // This server code opens the forbid dialog; every other code with a message
                    // shows that message as a toast.
                    if (code.equals("ec00046")){
                        showDiaolog_Forbid();
                    }else {
                        ToastUtil.showShort(getApplicationContext(), msg);
                    }

                }

            };
            NetHelper.reqNet4Data(this, "https://api.rental.example/app/user/getValidateCode", reqParams, callback);
        }
    }

    /**
     * Background loop that counts `secs` down and posts what 5 each second while `secs` is not
     * negative, then posts 6 once and stops. It only runs while `canRun` is true, which starts
     * false and is cleared again in `onPause`.
     */
    public class MyThread implements Runnable {
        private MyThread() {
            ++threadSize;
        }

        @Override
        public void run() {
            while (canRun && handler != null) {
                try {
                    Thread.sleep(1000);
                    // Decrements before the check, so a starting `secs` of 3 yields messages for
                    // 2, 1 and 0 and then message 6.
                    --secs;
                    Message message = new Message();
                    if (secs >= 0) {
                        message.what = 5;
                        handler.sendMessage(message);
                    } else {
                        message.what = 6;
                        handler.sendMessage(message);
                        canRun = false;
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Built on the thread that constructs the activity, so all three cases run on the UI thread
     * even when `MyThread` posts from the background.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the `MyThread` countdown value and blocks taps by making the button
                // unclickable rather than disabled.
                case 5:
                    canClickGetValidCode = false;
                    btn_get_valid_code.setClickable(false);
                    btn_get_valid_code.setTextColor(getResources().getColor(R.color.color_grays));
                    btn_get_valid_code.setText(secs + "秒后获取");
                    break;
                // Ends the `MyThread` countdown: restores the button's look and label and resets
                // the shared counters.
                case 6:
                    btn_get_valid_code.setClickable(true);
                    btn_get_valid_code.setEnabled(true);
                    btn_get_valid_code.setBackgroundResource(R.drawable.selector_btn_green);
                    canClickGetValidCode = true;
                    threadSize = 0;
                    btn_get_valid_code.setTextColor(getResources().getColor(R.color.white));
                    btn_get_valid_code.setText("获取验证码");
                    currentTimeMillis = -1;
                    break;
                case 7:
                    // Time since the code was sent; it is recomputed each tick instead of
                    // decremented, so delayed ticks don't make the displayed value drift.
                    long diff = System.currentTimeMillis() - countDownStartTimeStramp;
                    // The countdown ends when there is no start time, sixty seconds have passed or
                    // the clock has gone backwards; the button is then enabled only if the phone
                    // field holds a valid mobile number.
                    if (countDownStartTimeStramp < 0 || diff > sixtySeconds || diff < 0) {
                        countDownStartTimeStramp = -1;
                        btn_get_valid_code.setText("获取验证码");
                        String s = et_phone.getText().toString();
                        if (StrUtil.isEmpty(s) || !StrUtil.isMobileNumber(s)) {
                            btn_get_valid_code.setEnabled(false);
                        } else {
                            btn_get_valid_code.setEnabled(true);
                        }
                        canClickGetValidCode = true;
                        isCountDown = false;
                    } else {
                        // Whole seconds left, e.g. a diff of 12500 ms gives 12 elapsed and shows
                        // 48.
                        long sec = 60 - (diff / 1000);
                        btn_get_valid_code.setEnabled(false);
                        btn_get_valid_code.setText(sec + "秒后获取");
                        handler.sendEmptyMessageDelayed(7, 1000);
                        isCountDown = true;
                    }
                    break;
            }
        }
    };
    /**
     * Loop flag for `MyThread`; nothing shown here sets it to true.
     */
    boolean canRun = false;

    @Override
    public void onResume() {
        super.onResume();
        // Both flags are reset, so a countdown still in progress is rebuilt from the static start
        // time and not from stale flags.
        isCountDown = false;
        canClickGetValidCode = true;
        // Within sixty seconds of the send, the tick loop is restarted one second later and the
        // button stays disabled; otherwise the start time is cleared and the button follows the
        // phone field.
        if (countDownStartTimeStramp > 0) {
            long diff = System.currentTimeMillis() - countDownStartTimeStramp;
            if (diff < sixtySeconds && diff > 0) {
                handler.sendEmptyMessageDelayed(7, 1000);
                btn_get_valid_code.setEnabled(false);
            } else {
                setValidBtnStatus();
                countDownStartTimeStramp = -1;
            }
        } else {
            setValidBtnStatus();
        }
    }

    /**
     * Resets the label and enables the button only for a valid mobile number in the phone field.
     */
    private void setValidBtnStatus() {
        btn_get_valid_code.setText("获取校验码");
        String s = et_phone.getText().toString();
        if (!StrUtil.isMobileNumber(s)) {
            btn_get_valid_code.setEnabled(false);
        } else {
            btn_get_valid_code.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        canRun = false;
        // Removes every pending countdown tick. The start time is kept until the screen is
        // destroyed, so onResume picks up a countdown that is still running.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared start time means a new instance of this screen starts with no
        // countdown.
        countDownStartTimeStramp = -1;
        super.onDestroy();
    }

    /**
     * Returns true only when three checks pass: phone format, code format, and password format
     * with matching confirmation; `isShow` lets only the first failure show a toast.
     */
    private boolean validInput() {
        boolean result = false;
        int index = 0;
        boolean isShow = false;
        phone = et_phone.getText().toString();
        validCode = et_valid_code.getText().toString();
        // With any of the four values empty, every icon is refreshed and a single toast asks for
        // complete input, so the other checks are skipped.
        if (StrUtil.isEmpty(phone) || StrUtil.isEmpty(validCode) || StrUtil.isEmpty(rePwd) || StrUtil.isEmpty(pwd)) {
            // Passing null for the text makes each call only update the icon by format; the return
            // value is ignored.
            setState(null, StrUtil.isPwd(rePwd), iv_pwd_new1);
            setState(null, StrUtil.isPwd(pwd), iv_pwd_new);
            setState(null, StrUtil.isMobileNumber(phone), iv_phone);
            setState(null, StrUtil.isValidCode(validCode), iv_valid_code);
            ToastUtil.showShort(this, "请填写完整信息");
        } else {
            if (StrUtil.isMobileNumber(phone)) {
                index++;
            } else {
                if (!isShow) {
                    isShow = true;
                    ToastUtil.showShort(this, "请输入正确的手机号码");
                }
            }
            if (!StrUtil.isEmpty(validCode)) {
                // For example, a valid phone and a too-short code give a code-format toast and
                // `index` 1, so the result is false whatever the passwords are.
                if (StrUtil.isValidCode(validCode)) {
                    index++;
                } else {
                    if (!isShow) {
                        ToastUtil.showShort(this, "请输入6位数字的验证码");
                        isShow = true;
                    }
                }
            } else {
                if (!isShow) {
                    isShow = true;
                    ToastUtil.showShort(this, "请输入验证码");
                }
            }
            // `isShow` is passed by value, so `validPwd` can show a toast without changing it
            // here.
            if (validPwd(pwd, rePwd, isShow)) {
                // The match check ignores leading and trailing spaces, while the format check in
                // `validPwd` looks at the first password only.
                if (pwd.trim().equals(rePwd.trim())) {
                    index++;
                } else {
                    if (!isShow) {
                        ToastUtil.showShort(this, "两次输入密码不一致,请重试");
                    }
                }
            }
            // All three checks must add to `index`; each failure leaves it short of 3.
            if (index == 3) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends the values `validInput` just checked, along with the device id from `MyApplication`.
     */
    private void reqNet4GetBackPwd() {
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("phone", phone);
        reqParams.put("validCode", validCode);
        reqParams.put("password", pwd);
        reqParams.put("commonDevice", MyApplication.getDeviceId(this));
        NetCallBack callback = new NetCallBack() {
            @Override
            public void onErr(VolleyError err) {
            }

            // On success the response is printed and the success dialog is shown; the server
            // message from `onTips` is shown as a toast.
            @Override
            public void onSuccess(String data) {
                System.out.println(data);
                showDialog();
            }

            @Override
            public void onTips(String msg) {
                ToastUtil.showShort(ForgetPwdActivity.this, msg);
            }
        };
        NetHelper.reqNet4Data(this, "https://api.rental.example/app/user/changePwd", reqParams, callback);
    }

    /**
     * Only the left button has a label and an action; it goes to login.
     */
    private void showDialog() {
        DialogUtils dialog = new DialogUtils(this, false, new DialogUtils.DialogClickListener() {
            @Override
            public void leftEvent() {
                Bundle bundle = new Bundle();
                bundle.putString("phone", phone);
                Intent intent = new Intent();
                // `FLAG_ACTIVITY_CLEAR_TOP` closes screens above an existing `LoginActivity`,
                // which gets the phone number in the "phone" extra, and this screen finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(ForgetPwdActivity.this, LoginActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

            @Override
            public void rightEvent() {
            }
        });
        dialog.setDialog("温馨提示", "密码修改成功", "现在登录", null);
        dialog.showProcessDialog();
    }

    /**
     * Checks in order: password present, confirmation present, password format; it stops at the
     * first failure and shows its toast only when no earlier toast was shown.
     */
    public boolean validPwd(String password, String repeatPwd, boolean isShow) {
        boolean result = false;
        if (StrUtil.isEmpty(password)) {
            if (!isShow) {
                ToastUtil.showShort(this, "请输入密码");
            }
            return result;
        }
        if (StrUtil.isEmpty(repeatPwd)) {
            if (!isShow) {
                ToastUtil.showShort(this, "请输入确认密码");
            }
            return result;
        }
        if (!StrUtil.isPwd(password)) {
            if (!isShow) {
                ToastUtil.showShort(this, tip4ErrPwd);
            }
            return result;
        }
        result = true;
        return result;
    }

    /**
     * Opens `ViolationActivity`; the `View` parameter fits the form Android uses for a layout
     * click handler.
     */
    public void test(View view) {
        startActivity(ViolationActivity.class);
    }
}
