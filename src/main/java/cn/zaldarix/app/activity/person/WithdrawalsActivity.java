/*
 * Shows a refund request screen: the name and available funds passed in the starting Intent are
 * displayed read-only, the user types an ID number and an Alipay account, and the button posts the
 * request. initWidget reads the extras, binds the views and then sets them up, in that order,
 * because the setup step reads fields the first two fill. Each onResume reloads user info, and
 * when both identity and licence statuses are 1 it rewrites the amount and name and enables the
 * button according to the checkbox. A success reply, or the code ec00035, opens a dialog whose
 * confirm button closes the screen.
 */
package cn.zaldarix.app.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.zaldarix.app.R;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;

import com.android.volley.VolleyError;

import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @类名：申请退款的申请金额界面
 */
public class WithdrawalsActivity extends BaseActivity {

    private static final Object TAG = "WithdrawalsActivity";
    private Toolbar toolbar;
    private EditText et_withdraws_money;
    private EditText et_name;
    private EditText et_auth_card;
    private CheckBox cbx_alipay;
    private RelativeLayout rl_input_ali_account;
    private EditText et_ali_account;
    private View view_deadline;
    private Button btn_ransom;
    /**
     * Kept as the raw string from the extras; it is shown with a "￥" prefix and later sent
     * unchanged as the request's money value.
     */
    private String availableFunds;
    private String name;
    private DialogUtils successDialog;
    /**
     * Both fields are filled by validInput just before reqNet4Ransom reads them, so they always
     * hold the values that were checked.
     */
    private String accountNumber;
    private String credentials;
    private LoadingUtil loadingUtil;
    private String inputMoney;

    @Override
    protected int initContentView() {
        return R.layout.activity_withdrawals;
    }

    @Override
    public void initWidget() {
        toolbar = find(R.id.toolbar);
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.withdrawals);

        // Extras must be read before initSetViews displays them, and findViews must run before
        // initSetViews because that method uses every view field.
        getBundleArgs();

        findViews();

        initSetViews();
    }

    /**
     * @说明 获得传递过来的姓名和可用金额
     */
    private void getBundleArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                name = extras.getString("name");
                // If either key is missing the field stays null; a null amount later makes
                // validInput refuse the request.
                availableFunds = extras.getString("availableFunds");

                LogUtil.i(TAG, "传递过来的name = " + name);
                LogUtil.i(TAG, "传递过来的availableFunds = " + availableFunds);
            }
        }
    }

    /**
     * @说明 设置view的属性集合
     */
    private void initSetViews() {
        // Caps the ID number at 20 characters before the character filter below runs.
        et_auth_card.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et_auth_card.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes every character that is not an ASCII letter or digit, so "12-3x" becomes
                // "123x". setText only runs when something was removed, so the listener call it
                // triggers sees an already clean string and does not call setText again.
                String   tmp = s.toString();
                StringBuilder sb  = new StringBuilder();
                //只允许字母和数字
                char c;
                if (tmp.length() > 0) {
                    for (int i = 0; i < tmp.length(); i++) {
                        c = tmp.charAt(i);
                        if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
                            sb.append(c);
                        }
                    }
                    if (!tmp.equals(sb.toString())) {
                        et_auth_card.setText(sb.toString());
                    }
                }
            }
        });

        successDialog = new DialogUtils(this, false, new DialogUtils.DialogClickListener() {
            @Override
            public void leftEvent() {

            }

            @Override
            public void rightEvent() {

            }
        });
        String message = this.getResources().getString(R.string.withdraws_success);
        // Only the confirm action does anything: it finishes the activity once the user
        // acknowledges a successful request.
        successDialog.setDialog("提示", message, "确定", null, new DialogUtils.CommonDialogClickListenter() {
            @Override
            public void confirm() {
                finish();
            }
        }, null);

        // initData in onResume uses this loader, so it has to exist before the first onResume
        // call.
        loadingUtil = new LoadingUtil(WithdrawalsActivity.this);

        // The account input row and its divider follow the checkbox, so unchecking the box hides
        // the Alipay account field.
        cbx_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rl_input_ali_account.setVisibility(View.VISIBLE);
                    view_deadline.setVisibility(View.VISIBLE);
                } else {
                    rl_input_ali_account.setVisibility(View.GONE);
                    view_deadline.setVisibility(View.GONE);
                }
            }
        });

        // The box is checked after the listener is attached, so the listener runs and shows the
        // account row from the start.
        cbx_alipay.setChecked(true);
        // The amount and name fields are display only and come from the extras, never from typing.
        et_withdraws_money.setEnabled(false);
        et_withdraws_money.setFocusable(false);
        et_name.setEnabled(false);
        et_name.setFocusable(false);

        btn_ransom.setOnClickListener(this);

        if (!StrUtil.isEmpty(availableFunds)) {
        	et_withdraws_money.setText("￥" + availableFunds);
        }

        if (!StrUtil.isEmpty(name)) {
            // Masks the first character: "Wang" becomes "*ang". The field itself is overwritten,
            // so masking it again in initData still gives "*ang".
            name = "*" + name.substring(1);
            et_name.setText(name);
        }
    }

    /**
     * @说明 找控件
     */
    private void findViews() {
        et_withdraws_money = find(R.id.et_withdraws_money);
        et_name = find(R.id.et_name);
        et_auth_card = find(R.id.et_auth_card);
        cbx_alipay = find(R.id.cbx_alipay);
        rl_input_ali_account = find(R.id.rl_input_ali_account);
        et_ali_account = find(R.id.et_ali_account);
        view_deadline = find(R.id.view_deadline);
        btn_ransom = find(R.id.btn_ransom);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ransom://申请退款
                // The request is sent only after every check passes; each failed check shows its
                // own toast.
                if (validInput()) {
                    reqNet4Ransom();
                }
                break;
        }
    }

    //判断前台属性
    private boolean validInput() {
        //判断提现方式
        if (!cbx_alipay.isChecked()) {
            ToastUtil.showShort(this, "请选择提现方式");
            return false;
        }

        //判断可退款金额
        Double fundsNumber = StrUtil.getNumber(availableFunds);
        // A missing amount, or one that parses to zero or less, blocks the request.
        if (fundsNumber == null || fundsNumber <= 0) {
            ToastUtil.showShort(WithdrawalsActivity.this, "您的可退款金额不可以操作");
            return false;
        }
        credentials = et_auth_card.getText().toString();
        if (StrUtil.isEmpty(credentials)) {
            ToastUtil.showShort(WithdrawalsActivity.this, "请输入您的证件号");
            return false;
        }
        accountNumber = et_ali_account.getText().toString();
        if (StrUtil.isEmpty(accountNumber)) {
            ToastUtil.showShort(WithdrawalsActivity.this, "请输入您的支付宝账户");
            return false;

        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User info is fetched again every time the screen returns to the foreground, not only on
        // first creation.
        initData();
    }

    //提交申请退款
    private void reqNet4Ransom() {
        // The button stays disabled until a reply arrives, which prevents a second submission;
        // both callbacks below re-enable it.
        btn_ransom.setEnabled(false);
        loadingUtil.startShowLoading();
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("type", "2");
        // The whole available amount is sent; the user cannot choose a smaller sum.
        reqParams.put("money", availableFunds);
        reqParams.put("accountNumber", accountNumber);
        reqParams.put("credentials", credentials);
        LogUtil.showMap(TAG, reqParams);
        NetHelper.reqNet4Data(WithdrawalsActivity.this, "https://demo.carshare.example/app/user/center/ransom", reqParams, new DefaultNetCallBack2() {

            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                successDialog.showTipsDialog();
                btn_ransom.setEnabled(true);
            }


            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                btn_ransom.setEnabled(true);
                // This server code gets the same success dialog as a normal success. Any other
                // code shows its message, if there is one, as a toast.
                if("ec00035".equals(code)){//该错误码也按成功弹框提示
                    successDialog.showTipsDialog();
                }else if(!StrUtil.isEmpty(msg)){
                    ToastUtil.showShort(WithdrawalsActivity.this,msg);
                }
            }


        });
    }


    public void initData() {
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(this, "https://demo.carshare.example/app/user/center/userInfo", null, new NetCallBack2() {

            @Override
            public void onTips(String str) {
                loadingUtil.stopShowLoading();
            }

            @Override
            public void onErr(VolleyError err) {
                loadingUtil.stopShowLoading();
            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
            }

            @Override
            public void onSuccess(String data) {
                // An empty body only stops the loader and leaves the screen as it was.
                if (StrUtil.isEmpty(data)) {
                    loadingUtil.stopShowLoading();
                    return;
                }
                try {
                    JSONObject jobj = new JSONObject(data);
                    int idStatus = jobj.optInt("idStatus");//身份认证是否
                    int driverStatus = jobj.optInt("driverStatus");//驾驶证认证是否
                    // When either status is not 1, the fields and the button keep whatever state
                    // they already had.
                    if (idStatus == 1 && driverStatus == 1) {//都已认证
                        if (!StrUtil.isEmpty(availableFunds)) {
                        	et_withdraws_money.setText("￥" + availableFunds);
                        }

                        if (!StrUtil.isEmpty(name)) {
                            name = "*" + name.substring(1);
                            et_name.setText(name);
                        }
                        //判断是否选择支付宝
                        if (cbx_alipay.isChecked()) {
                            btn_ransom.setEnabled(true);
                        } else {
                            btn_ransom.setEnabled(false);
                        }
                    }
                    // The loader is stopped on every path, including after a JSON parse failure.
                    loadingUtil.stopShowLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingUtil.stopShowLoading();
                }
            }
        });
    }
}
