/*
 * Runs the payment screen for one order, which arrives as JSON in the intent extras and is
 * normalised into orderBean before the layout is filled. The user picks a payment row and presses
 * commit. That sends a chain: user verification, then doPay, then either a server payment-config
 * query or a direct UnionPay or balance request, then the Alipay SDK, the UnionPay plugin or a
 * server balance charge. orderBean.orderType decides the consumType code, the id prefix and how
 * sorId is composed. Results from background threads and plugins reach the UI through mHandler or
 * onActivityResult, and end in handleOnSuccess or a delayed failure dialog.
 */
package cn.zaldarix.app.activity.divid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.activity.order.ShopOrderNoticeActivity;
import cn.zaldarix.app.activity.order.ViolationActivity;
import cn.zaldarix.app.activity.order.ViolationCenterActivity;
import cn.zaldarix.app.alipay.Result;
import cn.zaldarix.app.alipay.Rsa;
import cn.zaldarix.app.bean.CanPayBean;
import cn.zaldarix.app.bean.DividOrderBean;
import cn.zaldarix.app.bean.UnionBean;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.bean.UserDetailBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.unionpay.UPPayAssistEx;

import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付界面
 */
public class DividTimePayActivity extends BaseActivity {

    /**
     * Shows orderBean.needPay after StrUtil.getTwodecimal formatting; it is written only in
     * refreshUI.
     */
    private TextView tv_amount;
    private Button btn_commit;
    private CheckBox cb_visa;
    private RelativeLayout layout;
    /**
     * Becomes true only when a signed Alipay result parses to 9000. Nothing in this class resets
     * it, so it stays true for the rest of the activity's life.
     */
    private boolean isPaySuccess = false;


    private static final String TAG = "PayActivity";
    /**
     * Passed unchanged as the mode argument to UPPayAssistEx.startPay in doStartUnionPayPlugin.
     */
    private final String mMode = "00";
    /**
     * Message codes read by mHandler. RQF_PAY carries the Alipay result string. The value 100 is
     * used separately for the delayed failure dialog, so these two must stay distinct from 100.
     */
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;

    /**
     * Read from the extras. Together with a matching "longOrderId" preference, it sends an
     * abandoned payment to ShopOrderNoticeActivity instead of the order detail.
     */
    private boolean isComeFromPreOrderSuccessActivity;

    /**
     * Parsed from the getPaymentConfig response when accountType is 1. getNewOrderInfo and pay
     * read its partner, account and privateKey, so it must be set before pay() runs.
     */
    private CanPayBean aliPayModel;
    /**
     * Copy of needPay as a BigDecimal. Its toString becomes total_fee; for example, needPay
     * "120.50" gives total_fee="120.50".
     */
    private BigDecimal aliPayAmount;
    /**
     * The row layouts are wired to widgetClick in findView. cb_yes_no belongs to the Alipay row
     * and cb_yes_no1 to the UnionPay row; widgetClick sets their checked state.
     */
    private RelativeLayout rl_alipay;
    private RelativeLayout rl_unionpay;
    private CheckBox cb_yes_no;
    private CheckBox cb_yes_no1;

    /**
     * Created in initWidget and not cancelable. Every request method starts it, and each callback
     * of those requests stops it again.
     */
    private LoadingUtil loadingUtil;

    /***
     * 是否是续租/续时支付
     */
    private boolean isPayDelay;
    /**
     * 是否是新订单支付成功后要跳转到订单详情
     */
    @Deprecated
    private boolean newOrder = false;

    /**
     * 必填参数_数据类型int
     */
    private int payType = 5;

    /**
     * 支付宝支付
     */
    private int paymentAlipay = 1;
    /**
     * 银联支付
     */
    private int paymentUpop = 2;
    /**
     * VISA支付
     */
    private int paymentVisa = 3;

    /**
     * 余额支付
     */
    private int paymentBalance = 5;

    /**
     * Shared by payFailerTip, which replaces it on every call, and payErrTip(String), which
     * creates it only when it is null.
     */
    private DialogUtils dialogUtils;
    /**
     * Checkbox of the balance row; widgetClick checks it when payType becomes 5.
     */
    private CheckBox cb_yes_no0;
    /**
     * Hidden in findView and never shown again in this class.
     */
    private RelativeLayout rl_deposit_pay;
    /**
     * Both tip texts are visible only for orderType 1, 2 or 3 (see refreshUI).
     */
    private TextView tv_tip1;
    private TextView tv_tip2;
    /**
     * Built in getBundle from the "order" extra. It stays null when that extra is absent. Most
     * payment methods read its fields directly and expect it to be set.
     */
    private DividOrderBean orderBean;

    // 返回的地址
    private String rtnUrl = "http://demo.rentcar.example/app/payment/ali/notifyByAlipay";

    /**
     * Created on the thread that constructs the activity, so handleMessage and every posted
     * Runnable run on the UI thread. This is how the Alipay worker thread and the network
     * callbacks reach views and toasts.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Built from msg.obj for every message code; only the RQF_LOGIN branch reads it.
            @SuppressWarnings("unused")
            Result result = new Result((String) msg.obj);
            switch (msg.what) {
                case RQF_PAY:
                    // A null result means the worker thread sent no string, so a toast is shown at
                    // once instead of the delayed dialog.
                    if (msg.obj == null) {
                        LogUtil.i(TAG, "msg.obj == null");
                        ToastUtil.showShort(DividTimePayActivity.this, "支付失败,请稍后重试");
                    } else {
                        Result payResult = new Result(msg.obj.toString());
                        // parseResult fills resultStatus and isSignOk, which the checks below
                        // read.
                        payResult.parseResult();

                        // Any status containing "6001" goes straight to the delayed failure
                        // message; the signature check is skipped.
                        if (!StrUtil.isEmpty(payResult.resultStatus)
                                && (payResult.resultStatus.contains("6001"))) {
                            LogUtil.i(
                                TAG,
                                "theResult.resultStatus.contains(\"6001\") or theResult.resultStatus is null or empty");
                            // 延迟1秒提示支付失败
                            mHandler.sendEmptyMessageDelayed(100, 1000);
                            return;
                        }
                        if (payResult.isSignOk) {
                            @SuppressWarnings("unused")
                            String tvResult = Result.sResultStatus.get(payResult.resultStatus);
                            // The status string becomes a Double and is unboxed for the comparison
                            // with 9000. For example, "9000" gives 9000.0 and marks success; any
                            // other number leaves isPaySuccess as it was.
                            Double tagValue = StrUtil.getNumber(payResult.resultStatus);

                            if (tagValue == 9000) {
                                isPaySuccess = true;
                            }
                            if (isPaySuccess) {
                                handleOnSuccess();
                            } else {
                                LogUtil.i(TAG, "isPaySuccess is false");
                                // 延迟1秒提示支付失败
                                mHandler.sendEmptyMessageDelayed(100, 1000);
                            }
                        } else {
                            // A failed signature check is treated like a failed payment, whatever
                            // the status says.
                            LogUtil.i(TAG, "theResult.isSignOk is false");
                            // 延迟1秒提示支付失败
                            mHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                    }
                    break;
                case RQF_LOGIN:

                    // Toasts the text that Result extracted from msg.obj.
                    Toast.makeText(DividTimePayActivity.this, result.getResult(), Toast.LENGTH_SHORT)
                        .show();
                    break;
                // Target of every sendEmptyMessageDelayed(100, 1000) in this class: the Alipay
                // failure paths and a non-success UnionPay result from onActivityResult.
                case 100:
                    // 支付失败
                    payFailerTip();
                    break;
            }
        }

    };

    @Override
    protected int initContentView() {
        return R.layout.activity_divid_time_pay;
    }

    @Override
    public void initWidget() {
        // Order matters. getBundle fills orderBean, findView assigns tv_amount and the tip views,
        // and only then can refreshUI read both.
        getBundle();
        findView();
        refreshUI();

        // Created after the views exist. No request can start before the commit button is pressed,
        // so it is ready in time.
        loadingUtil = new LoadingUtil(this, "请稍后...");
        // 不可以取消
        loadingUtil.setCanCancel(false);

    }

    /**
     * Order types 1–3 show both tips, and any other type hides them. The amount text is left at
     * its layout default when needPay is empty.
     */
    private void refreshUI() {
        if (orderBean != null) {
            if (1 == orderBean.orderType || 2 == orderBean.orderType
                    || 3 == orderBean.orderType) {
                tv_tip1.setVisibility(View.VISIBLE);
                tv_tip2.setVisibility(View.VISIBLE);
            } else {
                tv_tip1.setVisibility(View.GONE);
                tv_tip2.setVisibility(View.GONE);
            }
        }
        if (orderBean != null && !StrUtil.isEmpty(orderBean.needPay)) {
            tv_amount.setText("￥" + StrUtil.getTwodecimal(orderBean.needPay));
        }

    }

    /**
     * Normalises orderBean so the later methods can switch on orderType alone. Renewal or timeout
     * ids force type 3 and turn on delay mode. An illegalRecordId then overrides the type to 5.
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            newOrder = bundle.getBoolean("newOrder", false);
            String order = bundle.getString("order");
            // Only presence matters: any non-empty "fromeDelay" value turns on delay mode.
            String fromeDelay = bundle.getString("fromeDelay");

            isComeFromPreOrderSuccessActivity = bundle.getBoolean(
                "comeFromPreOrderSuccessActivity", false);
            if (!StrUtil.isEmpty(fromeDelay)) {
                this.isPayDelay = true;
            }
            if (!StrUtil.isEmpty(order)) {
                orderBean = GsonUtils.parse2Bean(order, DividOrderBean.class);
                // 来自余额转账Activity ,orderId为null
                if (StrUtil.isEmpty(orderBean.orderId) && orderBean.orderType == 8) {
                    orderBean.orderId = getUserId(this);
                }
                // 没有orderNumber字段时, 给付款编号一个默认的值
                if (StrUtil.isEmpty(orderBean.orderNumber)) {
                    orderBean.orderNumber = orderBean.orderId;
                }

                // Checked before the illegalRecordId test. An order with both a sonRenewalId and
                // an illegalRecordId ends as type 5 with isPayDelay still true, so the balance and
                // UnionPay requests treat it as a renewal.
                if (!StrUtil.isEmpty(orderBean.sonRenewalId)
                        || !StrUtil.isEmpty(orderBean.sonTimeOutId) || orderBean.orderType == 3) {
                    isPayDelay = true;
                    orderBean.orderType = 3;
                }
                if (!StrUtil.isEmpty(orderBean.illegalRecordId)) {
                    // 违章
                    orderBean.orderType = 5;
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // A local DialogUtils is used, not the dialogUtils field. The left button only closes the
        // dialog; the right button abandons the payment and picks where to go.
        final DialogUtils dialogUtils = new DialogUtils(DividTimePayActivity.this, false, null);
        dialogUtils.setDialog("温馨提示", "是否放弃本次支付?", "取消", "确定",
            new DialogUtils.CommonDialogClickListenter() {
                @Override
                public void confirm() {
                    dialogUtils.closeProgressDilog();
                }
            }, new DialogUtils.CommonDialogRightClickListenter() {
                @Override
                public void rightClick() {
                    dialogUtils.closeProgressDilog();

                    // Saved elsewhere under "longOrderId". handleOnSuccess clears it after this
                    // order is paid.
                    String longOrderId = SPUtils.getString(
                        DividTimePayActivity.this.getApplicationContext(),
                        "longOrderId", "");

                    // 长租订单
                    if (isComeFromPreOrderSuccessActivity && !StrUtil.isEmpty(longOrderId)
                            && orderBean.orderId.equals(longOrderId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderBean.orderId);
                        startActivity(ShopOrderNoticeActivity.class, bundle);
                    } else if (newOrder) {
                        // 先跳到订单详情,再finish
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderBean.orderId);
                        bundle.putInt("rentType", 1);
                        startActivityAndFinish(OrderDetailActivity.class, bundle);
                    } else {
                        // 不是新增订单时, 直接finish()
                        finish();
                    }

                }
            });
        dialogUtils.showTipsDialog();
    }

    private void findView() {
        // The toolbar back arrow calls onBackPressed, so both back paths show the same abandon
        // dialog.
        ToolbarHelper.OnBackClickListener onBackClickListener = new ToolbarHelper.OnBackClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        };
        Toolbar toolBar = find(R.id.toolbar);
        if (null != toolBar)
            ToolbarHelper.setNormalTitleAndBack(this, toolBar, R.string.pay, onBackClickListener);
        tv_amount = find(R.id.tv_amount);
        btn_commit = find(R.id.btn_commit);
        // The activity itself is the listener; BaseActivity passes the click on to widgetClick.
        btn_commit.setOnClickListener(this);
        cb_visa = find(R.id.cb_visa);
        // The visa row is kept in layout; no click listener is set on it in findView.
        layout = find(R.id.rl_visa);

        rl_alipay = find(R.id.rl_alipay);
        rl_alipay.setOnClickListener(this);
        rl_unionpay = find(R.id.rl_unionpay);
        rl_unionpay.setOnClickListener(this);

        cb_yes_no = find(R.id.cb_yes_no);
        cb_yes_no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        cb_yes_no1 = find(R.id.cb_yes_no1);
        cb_yes_no1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        RelativeLayout rl_balance_pay = find(R.id.rl_balance_pay);
        this.cb_yes_no0 = this.find(R.id.cb_yes_no0);
        // The balance row is made visible here whatever the order type.
        rl_balance_pay.setVisibility(View.VISIBLE);
        rl_balance_pay.setOnClickListener(this);

        this.rl_deposit_pay = this.find(R.id.rl_deposit_pay);
        this.rl_deposit_pay.setVisibility(View.GONE);

        this.tv_tip1 = this.find(R.id.tv_tip1);
        this.tv_tip2 = this.find(R.id.tv_tip2);

        // Must exist before any verification result arrives, because showCheckDialog does nothing
        // while helpDialog is null.
        helpDialog = new DialogUtils(this, false);
    }

    @Override
    public void widgetClick(View v) {

        // Each payment row sets payType and checks only its own box while clearing the other
        // three, so the four boxes act as one radio group. Commit goes through reqNet4UserInfo
        // first, so doPay runs only for a verified user.
        switch (v.getId()) {

            case R.id.rl_alipay:
                this.payType = paymentAlipay;
                cb_yes_no0.setChecked(false);
                cb_yes_no.setChecked(true);
                cb_yes_no1.setChecked(false);
                cb_visa.setChecked(false);
                break;

            case R.id.rl_unionpay:
                this.payType = paymentUpop;
                cb_yes_no0.setChecked(false);
                cb_yes_no.setChecked(false);
                cb_yes_no1.setChecked(true);
                cb_visa.setChecked(false);
                break;

            case R.id.rl_balance_pay:
                this.payType = paymentBalance;
                cb_yes_no0.setChecked(true);
                cb_yes_no.setChecked(false);
                cb_yes_no1.setChecked(false);
                cb_visa.setChecked(false);
                break;

            case R.id.rl_visa:
                this.payType = paymentVisa;
                cb_yes_no0.setChecked(false);
                cb_yes_no.setChecked(false);
                cb_yes_no1.setChecked(false);
                cb_visa.setChecked(true);
                break;

            case R.id.btn_commit:
                reqNet4UserInfo();
                break;
        }

    }

    /**
     * 去支付
     */
    private void doPay() {
        if (null != orderBean) {

            // Types 1–3 and 7 always query the payment config first, whatever payType is, and
            // reqNet4IsCanPay's onSuccess then dispatches on the same payType. Other types call
            // the matching request directly. A payType of 3 matches no case here, and for the
            // first group the config callback also matches nothing, so no payment starts.
            if (orderBean.orderType <= 3 || orderBean.orderType == 7) {

                reqNet4IsCanPay(this.payType);

            } else {
                switch (this.payType) {
                    case 1: // 支付宝
                        reqNet4IsCanPay(this.payType);

                        break;
                    case 2: // 银联, 不需要验证是否可以支付
                        reqNet4UnionPay();
                        break;
                    case 5:// 余额
                        reqNet4BalancePay();
                        break;
                }

            }
        }
    }

    /****
     * 查询是否可以支付
     *
     * @param pay_from
     *            1:支付宝 2: 银联 5: 余额
     *
     *            续租/续时订单传 sonRenewalId[AND sonTimeOutId] 作为 sorId, 违章订单传 illegalRecordId
     */
    private void reqNet4IsCanPay(final int pay_from) {
        // Asks the server whether this order can be paid through the chosen account type. For
        // Alipay the response also carries the keys that pay() needs.
        String url = "http://demo.rentcar.example/app/payment/getPaymentConfig";
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("orderId", orderBean.orderId);
        reqParams.put("accountType", "" + pay_from);
        reqParams.put("consumType", "" + getConsumTpye());
        // For type 3, sorId is sonRenewalId, with "AND" and sonTimeOutId appended when both exist.
        // For example, "101" and "202" give "101AND202"; a timeout id without a renewal id is
        // ignored. Types 5 and 6 send illegalRecordId. sorId is left out when nothing was
        // appended.
        StringBuilder sorId = new StringBuilder();
        if (orderBean.orderType == 3) {
            // 处理续租和续时
            if (!StrUtil.isEmpty(orderBean.sonRenewalId)) {
                sorId.append(orderBean.sonRenewalId);

                if (!StrUtil.isEmpty(orderBean.sonTimeOutId)) {
                    sorId.append("AND").append(orderBean.sonTimeOutId);
                }
            }
        } else if (orderBean.orderType == 5 || orderBean.orderType == 6) {
            // 违章

            if (!StrUtil.isEmpty(orderBean.illegalRecordId)) {
                sorId.append(orderBean.illegalRecordId);
            }
        }
        // 传入Sorid , 付款编号
        if (sorId.length() > 0) {
            reqParams.put("sorId", sorId.toString());
        }
        LogUtil.i(TAG, "查询是否可以支付 , 参数列表:");
        LogUtil.showMap(TAG, reqParams);

        loadingUtil.startShowLoading();

        NetCallBack2 callback = new NetCallBack2() {
            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                // The code is compared ignoring case. A cancelled order jumps to its detail page
                // with delay=true (and rentType 2 for transfer orders), and this screen is
                // finished.
                if ("ec00030".equalsIgnoreCase(code)) {// 该订单已经取消
                    ToastUtil.showShort(getApplicationContext(), "您的订单已经取消");
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderBean.orderId);
                    bundle.putBoolean("delay", true);
                    if (orderBean.orderType == 7) {
                        bundle.putInt("rentType", 2);
                    }
                    startActivityClearTop(DividTimePayActivity.this, OrderDetailActivity.class,
                        bundle);
                    finish();
                } else if (!StrUtil.isEmpty(msg)) {
                    ToastUtil.showShort(getApplicationContext(), msg);
                }
            }

            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                // The next step uses the same pay_from that was sent. needPay must be a plain
                // decimal string, because new BigDecimal throws NumberFormatException on anything
                // else, and that would happen inside this callback.
                if (pay_from == 1) {
                    if (!StrUtil.isEmpty(data)) {
                        aliPayModel = GsonUtils.parse2Bean(data, CanPayBean.class);
                        if (null != aliPayModel) {
                            aliPayAmount = new BigDecimal("0");
                            BigDecimal bdNeedPay = new BigDecimal(orderBean.needPay);
                            aliPayAmount = bdNeedPay;// 默认支付价格

                            pay();
                        }
                    }
                } else if (pay_from == 2) {
                    reqNet4UnionPay();
                } else if (pay_from == 5) {
                    // 余额支付
                    reqNet4BalancePay();
                }
            }

            // The message-only variant just stops the loading indicator and shows nothing.
            @Override
            public void onTips(String msg) {
                loadingUtil.stopShowLoading();
            }

            @Override
            public void onErr(VolleyError err) {
                loadingUtil.stopShowLoading();
            }
        };
        NetHelper.reqNet4Data(this, url, reqParams, callback);
    }

    /***
     * 余额支付
     */
    private void reqNet4BalancePay() {
        // Builds orderId and sorId by case. Types 7 and 8 send the bare orderId. Delay mode sends
        // the bare orderId plus getOutTradeNo as sorId; for example, renewal "101" gives sorId
        // "B101". The other cases prefix orderId with getPreOfOrderId: type 5 with orderId "123"
        // sends "D123" and the illegalRecordId, and type 1 sends "A123".
        try {

            String url = "http://demo.rentcar.example/app/payment/remaining/pay";
            Map<String, String> reqParams = new HashMap<String, String>();
            // 转账界面传过来, 用户直接输入预存
            if (orderBean.orderType == 8) {
                reqParams.put("orderId", orderBean.orderId);
            } else if (orderBean.orderType == 7)
                // 转让订单
            {
                reqParams.put("orderId", orderBean.orderId);
            } else {

                if (isPayDelay) {
                    reqParams.put("orderId", orderBean.orderId);
                    // isPayDelay is tested before the type checks, so a delay-mode order always
                    // takes this branch, even when its type was later set to 5.
                    reqParams.put("sorId", getOutTradeNo().toString() + "");
                } else if (orderBean.orderType == 5 || orderBean.orderType == 6) {
                    // 违章

                    reqParams.put("orderId", getPreOfOrderId() + orderBean.orderId);
                    reqParams.put("sorId", orderBean.illegalRecordId);
                } else if (orderBean.orderType == 4) {
                    // ---救援需要传入付款编号---
                    reqParams.put("orderId", getPreOfOrderId() + orderBean.orderId);
                    // 付款编号
                    if (!StrUtil.isEmpty(orderBean.extrafees)) {
                        // Rescue orders (type 4) send extrafees as sorId only when it is
                        // non-empty.
                        reqParams.put("sorId", orderBean.extrafees);
                    }

                } else
                // 常规订单 , 押金,租车
                {
                    reqParams.put("orderId", getPreOfOrderId() + orderBean.orderId);
                }

            }
            // 消费类别
            reqParams.put("consumType", "" + getConsumTpye());

            LogUtil.i(TAG, "余额支付 : 参数列表: ");
            LogUtil.showMap(TAG, reqParams);
            loadingUtil.startShowLoading();

            // Success goes straight to handleOnSuccess. The other two callbacks post their toasts
            // through mHandler so they run on the UI thread.
            NetHelper.reqNet4Data(this, url, reqParams, new DefaultNetCallBack2() {
                @Override
                public void onSuccess(String data) {
                    loadingUtil.stopShowLoading();
                    // 处理成功 后续操作
                    handleOnSuccess();

                }

                // Shows the server's message as it is, even when it is empty.
                public void onTips(String code, String msg) {
                    loadingUtil.stopShowLoading();
                    final String tmp = msg;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(DividTimePayActivity.this, tmp);
                        }
                    });
                };

                public void onErr(VolleyError err) {
                    loadingUtil.stopShowLoading();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            payErrTip();
                        }
                    });
                };
            });

        } catch (Exception ex) {
            // Any exception while building the parameters, such as one from getOutTradeNo, ends
            // here and shows its message as a toast.
            ex.printStackTrace();
            ToastUtil.showShort(this, ex.getMessage());
        }
    }

    /****
     * 支付成功后 处理
     */
    private void handleOnSuccess() {
        // Both branches put the same orderId; delay mode only adds the renewal-success toast.
        Bundle bundle = new Bundle();

        if (isPayDelay) {
            bundle.putString("orderId", orderBean.orderId);
            ToastUtil.showShort(getApplicationContext(), "续租成功");
        } else {
            bundle.putString("orderId", orderBean.orderId);
        }
        // 如果是违章 支付
        if (orderBean.orderType == 5) {
            // 如果是订单违章, 则返回订单详情的违章支付
            if (orderBean.illegalRecordFromOrder == true) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("orderId", orderBean.orderId);
                // 只有短租违章能去缴, 返回订单的短租违章列表
                bundle2.putString("rentType", "1");
                startActivityClearTop(getApplicationContext(), ViolationActivity.class, bundle2);
            } else {
                startActivityClearTop(getApplicationContext(), ViolationCenterActivity.class, null);
            }
        } else
        // 余额转账,
            if (orderBean.orderType == 8) {
                // 退出当前界面
                this.finish();

            } else {
                // When the paid order is the stored long-rent order, both preferences are reset,
                // so a later back press or notice no longer matches it.
                String longOrderId = SPUtils.getString(this, "longOrderId", "");

                // 还原参数
                if (!StrUtil.isEmpty(longOrderId) && orderBean.orderId.equals(longOrderId)) {
                    SPUtils.saveString(this, "longOrderId", "");
                    SPUtils.saveBoolean(this, "longOrderNotice", false);
                }
                if (orderBean.orderType == 7) {
                    bundle.putInt("rentType", 2);
                }
                if (orderBean.orderType == 1 || orderBean.orderType == 2) {
                    bundle.putBoolean("isNormalOrder", true);
                }

                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                // OrderDetailActivity instead of stacking a new copy, and this screen finishes
                // too. isClear and delay are passed to the detail page.
                bundle.putBoolean("isClear", true);
                bundle.putBoolean("delay", true);
                Intent intent = new Intent();
                // 将此Activity之上的所有Activity都关闭
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                intent.setClass(this, OrderDetailActivity.class);
                startActivity(intent);
                finish();
            }
    }

    /***
     * 银联支付
     */
    private void reqNet4UnionPay() {
        // Creates a UnionPay order on the server and starts the plugin with the returned tn; the
        // payment outcome comes back through onActivityResult. A missing order shows a toast and
        // sends no request.
        String url = null;
        Map<String, String> reqParams = new HashMap<String, String>();
        if (orderBean == null || StrUtil.isEmpty(orderBean.orderId)) {
            ToastUtil.showShort(this, "无网络");
            return;
        }
        reqParams.put("orderId", orderBean.orderId);
        // 续租/续时
        if (isPayDelay) {
            // 处理续租和续时
            StringBuilder sb = new StringBuilder();
            if (!StrUtil.isEmpty(orderBean.sonRenewalId)) {
                sb.append(orderBean.sonRenewalId);

                if (!StrUtil.isEmpty(orderBean.sonTimeOutId)) {
                    sb.append("AND").append(orderBean.sonTimeOutId);
                }
            }
            // In delay mode sorId is always sent, even as an empty string when there is no
            // sonRenewalId, unlike reqNet4IsCanPay, which leaves it out.
            reqParams.put("sorId", sb.toString());
        } else if (orderBean.orderType == 5 || orderBean.orderType == 6) {
            if (!StrUtil.isEmpty(orderBean.illegalRecordId)) {
                reqParams.put("sorId", orderBean.illegalRecordId);
            }
        }
        // accountType is fixed to 2 here, whatever payType holds.
        reqParams.put("accountType", "2");
        reqParams.put("consumType", "" + getConsumTpye());

        LogUtil.showMap(TAG, reqParams);
        url = "http://demo.rentcar.example/app/payment/unionpay/createOrder";
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(this, url, reqParams, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                System.out.println(data);
                if (!StrUtil.isEmpty(data)) {
                    // Only the tn field of the response is used, and mMode is passed on with it.
                    String tn = GsonUtils.parse2Bean(data, UnionBean.class).tn;
                    doStartUnionPayPlugin(DividTimePayActivity.this, tn, mMode);
                }
            }

            // Server tips and network errors both show the same generic failure toast; the
            // server's message is not shown.
            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        payErrTip();
                    }
                });
            }

            @Override
            public void onErr(VolleyError err) {
                loadingUtil.stopShowLoading();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        payErrTip();
                    }
                });
            }
        });
    }

    /**
     * Maps orderType to the consumType code sent with every payment request. Types 1 and 2 share
     * 5, and 3–7 map to 6–10. Type 8 maps to 16, and any other type sends -1.
     */
    private int getConsumTpye() {
        int index = -1;
        switch (orderBean.orderType) {
            case 1:
                index = 5;
                break;
            case 2:
                index = 5;
                break;
            case 3:
                index = 6;
                break;
            case 4:
                index = 7;
                break;
            case 5:
                index = 8;
                break;
            case 6:
                index = 9;
                break;
            case 7: // 转让
                index = 10;
                break;
            case 8: // 预存
                index = 16;
                break;
        }
        return index;
    }

    /***
     * 支付失败 提示
     */
    private void payFailerTip() {

        // The dialog is shown only while activityState, kept by BaseActivity, is 0. Otherwise the
        // failure is dropped silently.
        if (this == null || activityState != 0)
            return;

        // A new dialog each time, with a single confirm button and no listener.
        dialogUtils = new DialogUtils(this, false, null);
        dialogUtils.setDialog("提示", "支付失败", "确定", null, null, null);
        dialogUtils.showTipsDialog();
    }

    /***
     * 支付错误 提示
     */
    private void payErrTip() {
        ToastUtil.showShort(this, "支付失败");
    }

    /***
     * 支付错误 提示
     */
    private void payErrTip(String msg) {

        // Reuses the shared dialog when one exists. "重新支付" closes it and calls doPay again, which
        // skips reqNet4UserInfo; the cancel button has no listener.
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils(this, false, null);
        }

        dialogUtils.setDialog("支付异常", msg, "取消支付", "重新支付", null,
            new DialogUtils.CommonDialogRightClickListenter() {
                @Override
                public void rightClick() {
                    dialogUtils.closeProgressDilog();
                    doPay();
                }
            });
        dialogUtils.showTipsDialog();
    }

    /***
     * 银联付款
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {

        // Returns at once; the payment result arrives later in onActivityResult. The labels are
        // swapped against the slots: the negative button is labelled "确定" and installs the plugin,
        // and the positive one is labelled "取消" and only dismisses.
        int ret = UPPayAssistEx.startPay(activity, null, null, tn, mode);

        // 控件未安装或需要升级时提示
        if (ret == 2 || ret == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(DividTimePayActivity.this);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }

    /**
     * Signs the order string with the privateKey from aliPayModel and URL-encodes the signature.
     * The final string takes the form info&sign="…"&sign_type="RSA". PayTask.pay blocks until the
     * Alipay screen returns, so it runs on a new thread, and the result string reaches mHandler as
     * an RQF_PAY message.
     */
    private void pay() {
        try {
            String info = getNewOrderInfo();
            LogUtil.i(TAG, "info-1---------" + info);
            // getNewOrderInfo returns null when orderId or orderNumber is empty, and that case
            // stops here with a toast.
            if (StrUtil.isEmpty(info)) {
                ToastUtil.showShort(this, "订单信息不完整,请稍后重试");
                return;
            }
            String sign = Rsa.sign(info, aliPayModel.privateKey);

            LogUtil.i(TAG, "sign-1---------" + sign);

            sign = URLEncoder.encode(sign);

            LogUtil.i(TAG, "sign-2---------" + sign);

            info += "&sign=\"" + sign + "\"&" + getSignType();
            Log.i("ExternalPartner", "start pay");

            Log.i(TAG, "info = " + info);
            final String orderInfo = info;
            // start the pay.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(DividTimePayActivity.this);
                        // 调用支付接口，获取支付结果

                        String version = alipay.getVersion();
                        System.out.println(version);

                        // Blocks this worker thread; the UI thread stays free while the SDK screen
                        // is up.
                        String result = alipay.pay(orderInfo);
                        loadingUtil.stopShowLoading();
                        LogUtil.v("》》》》》》》》》》》》", result);
                        Message msg = new Message();
                        msg.what = RQF_PAY;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        loadingUtil.stopShowLoading();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                payErrTip();
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception ex) {
            // Covers exceptions from building or signing the order string.
            loadingUtil.stopShowLoading();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    payErrTip();
                }
            });
            ex.printStackTrace();
        }
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    private String getNewOrderInfo() throws Exception {
        // Builds the Alipay order string as key="value" pairs joined by &. The notify and return
        // addresses are URL-encoded. aliPayModel and aliPayAmount must already be set, which
        // reqNet4IsCanPay's success path does before calling pay().
        String orderInfo = null;
        if (orderBean == null
         || StrUtil.isEmpty(orderBean.orderId) || StrUtil.isEmpty(orderBean.orderNumber)
                )
        {
            return orderInfo;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append(this.aliPayModel.partner);
        sb.append("\"&out_trade_no=\"");
        // The prefixed trade number from getOutTradeNo, for example "A123" for a type 1 order with
        // orderId "123".
        sb.append(getOutTradeNo());
        sb.append("\"&subject=\"");
        sb.append("微租车");

        sb.append("\"&body=\"");
        sb.append("online-pay-goods-detail" + orderBean.orderId);

        sb.append("\"&total_fee=\"");
        sb.append(this.aliPayAmount.toString());

        sb.append("\"&notify_url=\"");

        // 网址需要做URL编码
        String theRtnUrl = URLEncoder.encode(this.rtnUrl);
        sb.append(theRtnUrl);
        LogUtil.i(this, "支付回调地址:" + theRtnUrl);
        sb.append("\"&service=\"mobile.securitypay.pay");
        sb.append("\"&_input_charset=\"UTF-8");
        sb.append("\"&return_url=\"").append(URLEncoder.encode("http://m.alipay.com"));
        sb.append("\"&payment_type=\"1");
        sb.append("\"&seller_id=\"");
        sb.append(this.aliPayModel.account);

        // The quote that closes each value is written at the start of the next append, so this
        // last one needs its own closing quote.
        sb.append("\"&it_b_pay=\"1d");

        sb.append("\"");
        orderInfo = sb.toString();
        return orderInfo;
    }

    /**
     * Builds the trade number as a letter prefix plus ids. Type 3 gives "B101" or "B101AND202".
     * Type 4 gives "C123ANDE9" when extrafees is "E9", or "C123AND" plus six random digits. Type 5
     * gives "D" plus illegalRecordId, type 8 gives "G" plus userId plus "AND" plus six random
     * digits, and any other type gives prefix plus orderId.
     */
    private Object getOutTradeNo() throws Exception {
        StringBuilder retVal = new StringBuilder();
        String pre = getPreOfOrderId();
        if (orderBean.orderType == 3) {
            // 处理续租和续时
            if (!StrUtil.isEmpty(orderBean.sonRenewalId)) {

                // Empty when sonRenewalId is empty, because a timeout id alone is never used.
                retVal.append(pre).append(orderBean.sonRenewalId);
                if (!StrUtil.isEmpty(orderBean.sonTimeOutId)) {

                    retVal.append("AND").append(orderBean.sonTimeOutId);
                }
            }
        } else if (orderBean.orderType == 4) {
            // 救援,传入付款编号
            if (!StrUtil.isEmpty(orderBean.extrafees)) {

                retVal.append(pre).append(orderBean.orderId).append("AND").append(orderBean.extrafees);
            } else {

                // 无付款编号时
                retVal.append(pre).append(orderBean.orderId).append("AND").append(randSixNumber());
            }
        } else
        // 违章,传入违章id
            if (orderBean.orderType == 5) {

                if (!StrUtil.isEmpty(orderBean.illegalRecordId)) {
                    retVal.append(pre).append(orderBean.illegalRecordId);
                }
            } else if (orderBean.orderType == 8) {
                // 预存款, 传入userId
                String userId = DividTimePayActivity.getUserId(this);
                // With no logged-in user the result stays empty, and getNewOrderInfo then sends an
                // empty out_trade_no.
                if (!StrUtil.isEmpty(userId)) {

                    retVal.append(pre).append(userId).append("AND").append(randSixNumber());
                }

            } else {
                retVal.append(pre).append(orderBean.orderId);
            }
        // Returned as a StringBuilder; callers use it through toString or append.
        return retVal;
    }

    public static String getUserId(BaseActivity act) {
        // Reads the saved "login_user" JSON. Returns null when it is missing or does not parse to
        // a UserBean.
        String data = SPUtils.getString(act, "login_user", null);
        String userId = null;
        if (!StrUtil.isEmpty(data)) {
            UserBean userBean = GsonUtils.parse2Bean(data, UserBean.class);
            if (userBean != null) {
                userId = userBean.id;
            }
        }
        return userId;
    }

    /****
     * 返回6位的随机数字字符串
     *
     * @return
     */
    public static String randSixNumber() {
        // 返回值
        String retVal = "";
        // 生成6位随机数
        int random = (int)((Math.random()) * 1000000);
        // 结果
        retVal = String.valueOf(random);
        // 不满6位的补0
        while (retVal.length() < 6) {
            // Math.random is below 1, so the number ranges from 0 to 999999. For example,
            // 0.0042173 gives 4217, which is padded to "004217".
            retVal = "0" + retVal;
        }
        return retVal;
    }

    @Nullable
    private String getPreOfOrderId() {
        // Maps orderType to the letter put in front of ids: types 1 and 2 share "A", and 3–8 map
        // to "B" through "G". Any other type returns null, which the @Nullable marks.
        String pre = null;
        switch (orderBean.orderType) {
            case 1:
                pre = "A";
                break;
            case 2:
                pre = "A";
                break;
            case 3:
                pre = "B";
                break;
            case 4:
                pre = "C";
                break;
            case 5:
                pre = "D";
                break;
            case 6:
                pre = "E";
                break;
            case 7:
                pre = "F";
                break;

            case 8:
                pre = "G";
                break;

        }
        return pre;
    }

    private String getSignType() {
        // Appended after the signature in pay() as the last pair of the Alipay string.
        return "sign_type=\"RSA\"";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data is read as a UnionPay result, whatever the requestCode.
        // "success" matches ignoring case and leads to handleOnSuccess; any other value leads to
        // the delayed failure dialog.
        if (data != null) {
            // 银联支付返回结果
            String str = data.getExtras().getString("pay_result");
            System.out.println("2222222222222222222222222" + str);
            Log.v("zftphone", "2 " + data.getExtras().getString("merchantOrderId"));
            if (str.equalsIgnoreCase("success")) {
                handleOnSuccess();
            } else {
                // 延迟1秒提示支付失败
                mHandler.sendEmptyMessageDelayed(100, 1000);
            }
        }
    }

    // 点击支付-获取用户信息-查询该用户是否通过审核认证
    private void reqNet4UserInfo() {
        // Without a saved login the user is sent to LoginActivity and payment does not start.
        // Otherwise the server's user profile is fetched with no parameters. Only a parsed profile
        // that passes userInfoCheck continues to doPay.
        String data = SPUtils.getString(getApplicationContext(), "login_user", "");
        // 用户没有登陆
        if (StrUtil.isEmpty(data)) {
            startActivity(LoginActivity.class);
        } else {
            DefaultNetCallBack2 callBack = new DefaultNetCallBack2() {
                @Override
                public void onTips(String code, String msg) {
                    loadingUtil.stopShowLoading();
                    if (!StrUtil.isEmpty(msg)) {
                        ToastUtil.showShort(DividTimePayActivity.this, msg);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    loadingUtil.stopShowLoading();
                    if (!StrUtil.isEmpty(data)) {
                        UserDetailBean userDetailBean = GsonUtils.parse2Bean(data,
                            UserDetailBean.class);
                        if (null != userDetailBean) {
                            if (userInfoCheck(userDetailBean)) {
                                doPay();
                            }
                        }
                    }
                }
            };
            loadingUtil.startShowLoading();
            NetHelper.reqNet4Data(this, "http://demo.rentcar.example/app/user/center/userInfo", null, callBack);
        }
    }

    /**
     * Checks statuses in a fixed order, "2" then "0" then "3", each against idStatus or
     * driverStatus. The first match shows its dialog and returns false. For example, idStatus "1"
     * with driverStatus "0" hits the second branch. Any other pair of values passes.
     */
    private boolean userInfoCheck(UserDetailBean userDetailBean) {
        boolean userCheck = false;

        if ("2".equals(userDetailBean.idStatus) || "2".equals(userDetailBean.driverStatus)) {
            showCheckDialog(getApplicationContext().getResources().getString(R.string.app_name)
                    + "提醒您", "\t\t\t\t您的证件信息审核未通过，无法租用车辆，您可以到“个人中心”了解详情，如疑问请联系客服："
                    + getApplicationContext().getResources().getString(R.string.contact_phone),
                Gravity.LEFT, null);
        } else if ("0".equals(userDetailBean.idStatus) || "0".equals(userDetailBean.driverStatus)) {
            showCheckDialog(getApplicationContext().getResources().getString(R.string.app_name)
                    + "提醒您", "\t\t\t\t您的证件信息正在审核中，无法租用车辆，您可以到“个人中心”了解详情，如疑问请联系客服："
                    + getApplicationContext().getResources().getString(R.string.contact_phone),
                Gravity.LEFT, null);
        } else if ("3".equals(userDetailBean.idStatus) || "3".equals(userDetailBean.driverStatus)) {
            showCheckDialog(getApplicationContext().getResources().getString(R.string.app_name)
                    + "提醒您", "\t\t\t\t您提交的证件信息不全，无法租用车辆，您可以到“个人中心”了解详情，如疑问请联系客服："
                    + getApplicationContext().getResources().getString(R.string.contact_phone),
                Gravity.LEFT, null);
        } else {
            userCheck = true;
        }

        return userCheck;
    }

    /**
     * helpDialog is created in findView; the content view and its text view are created on the
     * first showCheckDialog call and reused after that.
     */
    private DialogUtils helpDialog;
    private View car_check_contentView;
    private TextView tv_content_tips;

    /**
     * 显示提交信息的对话框
     *
     */
    private void showCheckDialog(String title, String content, int gravity,
            DialogUtils.CommonDialogClickListenter commonClickListenter) {
        // Does nothing while helpDialog is null. The inflated view is kept, so each call only
        // updates the gravity and text before the dialog is shown again.
        if (helpDialog != null) {
            if (car_check_contentView == null) {
                car_check_contentView = View.inflate(this, R.layout.dialog_common_tips, null);
                tv_content_tips = ((TextView)car_check_contentView
                    .findViewById(R.id.tv_content_tips));
            }
            tv_content_tips.setGravity(gravity);
            tv_content_tips.setText(content);
            helpDialog.setDialog(title, car_check_contentView, commonClickListenter);
            helpDialog.showTipsDialog();
        }
    }

}
