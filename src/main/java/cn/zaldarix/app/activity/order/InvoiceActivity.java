/*
 * Shows an order's invoice in one of two modes, chosen by the boolean "submit" extra. In submit
 * mode the user fills in five fields and sends an invoice request. In view mode the fields are
 * locked and the saved invoice, with its shipping state, is loaded from the server. onResume
 * applies the mode each time the screen resumes, and canSubmit is the flag that onResume,
 * afterTextChanged and the submit callback all read. The button becomes clickable through the
 * non-empty check in afterTextChanged, then validInput checks formats and fills inputs, and
 * reqNet4SubmitInvoice posts those values.
 */
package cn.zaldarix.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.bean.InvoiceProgressBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;

import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class InvoiceActivity extends BaseActivity implements TextWatcher {
    private static final Object TAG = "InvoiceActivity";
    private TextView tv_back;
    private EditText et_username, et_contact_phone, et_detail_address, et_post_number, et_invoice_head;
    private Button btn_submit;
    private View view_line, iv_pot_post;
    private RelativeLayout rl_express;
    /**
     * Read from the "submit" extra; stays false when the Intent has no extras, which gives view
     * mode.
     */
    private boolean canSubmit;
    private TextView tv_express_company, tv_express_number;
    /**
     * validInput fills inputs in the fixed order username, title, postcode, phone, address, and
     * reqNet4SubmitInvoice reads them by those indexes, so validInput must run before each submit.
     */
    private String orderId, inputs[];
    private LoadingUtil loadingUtil;
    private InvoiceProgressBean invoice;

    @Override
    protected int initContentView() {
        return R.layout.activity_invoice;
    }

    @Override
    public void initWidget() {
        // The arguments are read first so that canSubmit and orderId are set before onResume uses
        // them.
        getBundleArgs();
        findViews();
        initSetViews();
    }

    private void initSetViews() {
        loadingUtil = new LoadingUtil(this);
        tv_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Submit mode: fields are editable, and the button is enabled only while afterTextChanged
        // sees all five fields non-empty.
        if (canSubmit) {
            view_line.setBackgroundColor(getResources().getColor(R.color.deadline_color));
            iv_pot_post.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_invoice_gray));
            rl_express.setVisibility(View.GONE);
            btn_submit.setVisibility(View.VISIBLE);
            // afterTextChanged ignores its argument, so calling it with null sets the starting
            // button state from the text already in the fields.
            afterTextChanged(null);
            btn_submit.setOnClickListener(this);
            et_contact_phone.setEnabled(true);
            et_detail_address.setEnabled(true);
            et_invoice_head.setEnabled(true);
            et_post_number.setEnabled(true);
            et_username.setEnabled(true);
            // Each resume in submit mode adds this watcher again; extra registrations only repeat
            // the same enabled-state check.
            et_contact_phone.addTextChangedListener(this);
            et_detail_address.addTextChangedListener(this);
            et_invoice_head.addTextChangedListener(this);
            et_post_number.addTextChangedListener(this);
            et_username.addTextChangedListener(this);
        } else {
            view_line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            iv_pot_post.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_invoice_green));
            rl_express.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.GONE);
            // In view mode the fields are made non-focusable rather than disabled, so they cannot
            // take input while still showing the loaded values.
            et_contact_phone.setFocusable(false);
            et_detail_address.setFocusable(false);
            et_contact_phone.setFocusable(false);
            et_invoice_head.setFocusable(false);
            et_post_number.setFocusable(false);
            et_username.setFocusable(false);
            et_contact_phone.setFocusableInTouchMode(false);
            et_detail_address.setFocusableInTouchMode(false);
            et_contact_phone.setFocusableInTouchMode(false);
            et_invoice_head.setFocusableInTouchMode(false);
            et_post_number.setFocusableInTouchMode(false);
            et_username.setFocusableInTouchMode(false);
        }
        // View mode reloads the invoice on every resume, so returning to the screen shows the
        // current shipping state.
        if (!canSubmit) {
            reqNet4InvoiceInfo();
            hasData = true;
        }
    }

    boolean hasData = false;

    private void reqNet4InvoiceInfo() {
        loadingUtil.startShowLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        NetHelper.reqNet4Data(InvoiceActivity.this, "https://app.carrental.example/app/order/getOrderInvoice", params, new DefaultNetCallBack2() {

            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                // A null parse result is treated as a parse failure: it is logged and the views
                // keep their previous text.
                invoice = GsonUtils.parse2Bean(data, InvoiceProgressBean.class);
                if (invoice != null) {
                    refreshView();
                } else {
                    LogUtil.e(TAG, "解析获取发票接口的数据时,解析失败");
                }
            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                if (!StrUtil.isEmpty(msg))
                    ToastUtil.showShort(InvoiceActivity.this, msg);

            }
        });
    }

    private void refreshView() {
        showText(et_contact_phone, invoice.phone);
        showText(et_detail_address, invoice.address);
        showText(et_post_number, invoice.postcode);
        showText(et_invoice_head, invoice.title);
        showText(et_username, invoice.userName);

        // When a waybill id exists, the company and number are shown; otherwise the number line is
        // hidden and the company line shows the no-waybill text.
        if (!StrUtil.isEmpty(invoice.expressId)) {
            showText(tv_express_company, invoice.expressCompany);
            tv_express_number.setVisibility(View.VISIBLE);
            showText(tv_express_number, "运单编号: " + invoice.expressId);
        } else {
            tv_express_number.setVisibility(View.GONE);
            tv_express_company.setText("无运单编号");
        }

    }

    private void getBundleArgs() {
        Intent i = getIntent();
        if (i != null) {
            Bundle extras = i.getExtras();
            if (extras != null) {
                canSubmit = extras.getBoolean("submit");
                orderId = extras.getString("orderId");
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_submit:
                // The button is disabled at once so a second tap cannot start another request
                // while this one is running.
                if (validInput() && activityState == 0) {
                    btn_submit.setEnabled(false);
                    reqNet4SubmitInvoice();
                }
                break;
        }
    }

    private void reqNet4SubmitInvoice() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // The indexes follow the order in which validInput builds inputs.
        params.put("userName", inputs[0]);
        params.put("title", inputs[1]);
        params.put("postcode", inputs[2]);
        params.put("phone", inputs[3]);
        params.put("address", inputs[4]);
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(InvoiceActivity.this, "https://app.carrental.example/app/order/requestInvoice", params, new DefaultNetCallBack2() {

            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                ToastUtil.showShort(InvoiceActivity.this, "申请成功");
                // The button stays disabled after success so the invoice request is not sent
                // twice: the screen leaves submit mode. It is re-enabled only in onTips.
                canSubmit = false;
                btn_submit.setEnabled(false);
            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                // On a refusal the button is re-enabled and its listener attached again so the
                // user can correct the fields and retry.
                btn_submit.setEnabled(true);
                btn_submit.setOnClickListener(InvoiceActivity.this);
                if (msg != null)
                    ToastUtil.showShort(InvoiceActivity.this, msg);
            }
        });
    }

    /**
     * Adds one point for each of the five non-empty fields, one for a valid postcode and one for a
     * valid phone, and passes only at 7. Only the first problem found raises a toast, because
     * canShowTip turns false after it. For example, all fields filled with postcode 12345 and a
     * valid phone gives 5 + 0 + 1 = 6, so it fails with the postcode toast.
     */
    private boolean validInput() {
        String username = et_username.getText().toString();
        String invoiceHead = et_invoice_head.getText().toString();
        String postNumber = et_post_number.getText().toString();
        String phone = et_contact_phone.getText().toString();
        String detailAddress = et_detail_address.getText().toString();
        inputs = new String[]{username, invoiceHead, postNumber, phone, detailAddress};
        String emptyInputTips = "请完善发票信息！";
        int count = 0;
        boolean canShowTip = true;
        for (int i = 0; i < inputs.length; i++) {
            if (!isEditTextEmpty(inputs[i], canShowTip, emptyInputTips)) {
                count++;
            } else {
                canShowTip = false;
            }
        }
        // The postcode must parse to a whole number from 100000 to 999999, which means six digits
        // with no leading zero.
        if (!StrUtil.isEmpty(postNumber)) {
            Integer postNumberInt = StrUtil.getInteger(postNumber);
            if (postNumberInt != null && postNumberInt >= 100000 && postNumberInt <= 999999) {
                count++;
            } else {
                // When the postcode fails, the toast also reports a bad phone number, and
                // canShowTip is cleared so the phone check below does not toast a second time.
                if (canShowTip) {
                    if (!StrUtil.isMobileNumber(phone))
                        ToastUtil.showShort(this, "邮编、手机号码不正确！");
                    else
                        ToastUtil.showShort(this, "邮编不正确！");
                    canShowTip = false;
                }
            }
        }
        if (!StrUtil.isEmpty(phone)) {
            if (StrUtil.isMobileNumber(phone)) {
                count++;
            } else {
                if (canShowTip) {
                    ToastUtil.showShort(this, "手机号码不正确！");
                }
            }
        }
        return count == 7;
    }

    /**
     * Returns true for empty input and shows the tip only when no earlier field has already shown
     * one.
     */
    private boolean isEditTextEmpty(String input, boolean canShowTip, String emptyTipInfo) {
        if (StrUtil.isEmpty(input)) {
            if (canShowTip) {
                ToastUtil.showShort(this, emptyTipInfo);
            }
            return true;
        } else {
            return false;
        }
    }

    private void findViews() {
        view_line = find(R.id.view_line);
        iv_pot_post = find(R.id.iv_pot_post);
        rl_express = find(R.id.rl_express);
        tv_express_company = find(R.id.tv_express_company);
        tv_express_number = find(R.id.tv_express_number);
        et_invoice_head = find(R.id.et_invoice_head);
        et_detail_address = find(R.id.et_detail_address);
        et_post_number = find(R.id.et_post_number);
        et_username = find(R.id.et_username);
        et_contact_phone = find(R.id.et_contact_phone);
        btn_submit = find(R.id.btn_submit);
        tv_back = find(R.id.tv_back);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any watched field change re-checks that all five fields are non-empty, while in submit mode.
     * Format is checked only on submit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String invoice_head = et_invoice_head.getText().toString();
        String address = et_detail_address.getText().toString();
        String post_number = et_post_number.getText().toString();
        String username = et_username.getText().toString();
        String contact_phone = et_contact_phone.getText().toString();
        // Checking canSubmit keeps the button disabled after a successful submit, or in view mode,
        // even when the field text changes.
        if (canSubmit && !StrUtil.isEmpty(invoice_head) && !StrUtil.isEmpty(address) && !StrUtil.isEmpty(post_number) &&
                !StrUtil.isEmpty(username) && !StrUtil.isEmpty(contact_phone)) {
            btn_submit.setEnabled(true);
        } else {
            btn_submit.setEnabled(false);
        }
    }
}
