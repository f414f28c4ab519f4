/*
 * Lets the user top up their account balance by picking a payment row, typing an amount and
 * pressing the button. For the first option it asks the server for seller credentials, a private
 * key, a sign type and an order id, then builds a quoted key=value order string from those values
 * and the typed amount. It signs that string with Rsa and hands it to Alipay's PayTask on a
 * background thread. The outcome comes back to mHandler on the main thread as an RQF_PAY message,
 * which shows the status text and closes the screen once the status number is 9000.
 */
package cn.zaldarix.app.activity.person;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.zaldarix.app.R;
import cn.zaldarix.app.alipay.Result;
import cn.zaldarix.app.alipay.Rsa;
import cn.zaldarix.app.bean.ALiPayModel;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.ToolbarHelper;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;

import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAddMoneyActivity extends BaseActivity {
    private static final String TAG = AccountAddMoneyActivity.class.getSimpleName();
    /**
     * Values for Message.what that mHandler switches on; in this file only RQF_PAY is ever sent.
     */
    private static final int RQF_PAY = 1;
    private static final int RQF_LOGIN = 2;
    private Toolbar toolbar;
    private EditText et_add_money;
    private RelativeLayout rl_alipay, rl_unionpay;
    //选择支付的类型
    private CheckBox cbx_alipay, cbx_union_pay;
    private Button btn_add_money;
    /**
     * Set only by widgetClick. While it is still -1 because no row has been tapped, pressing the
     * button runs neither branch and does nothing.
     */
    private int PAY_FROM = -1;//-1为默认值,1为支付宝,2为银联
    private String orderId;
    /**
     * Filled by the rechargeByAli response and read by payByAli and getNewOrderInfo. One instance
     * is reused, so each new response overwrites the values from the previous press.
     */
    private ALiPayModel aLiPayModel = new ALiPayModel();
    // 用来应答支付情况
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Result result = new Result((String) msg.obj);
            switch (msg.what) {
                case RQF_PAY:
                    if (null == msg.obj) {
                        ToastUtil.showShort(AccountAddMoneyActivity.this, "充值失败,请稍后重试");
                    } else {
                        Result theResult = new Result(msg.obj.toString());
                        // parseResult fills resultStatus and isSignOk; when the sign check does
                        // not pass, nothing is shown to the user.
                        theResult.parseResult();
                        if (theResult.isSignOk) {
                            // The toast text is looked up in Result.sResultStatus, keyed by the
                            // raw status string.
                            String s = Result.sResultStatus.get(theResult.resultStatus);
                            ToastUtil.showShort(AccountAddMoneyActivity.this, s);
                            //获取数字
                            Double code=StrUtil.getNumber(theResult.resultStatus);
                            if(code==9000){
                                isPaySuccess=true;
                            }
                            // isPaySuccess is a field that is never reset here, so once it is true
                            // any later sign-ok result also closes the screen.
                            if(isPaySuccess){
                                finish();
                            }
                        }


                    }
                    break;
                case RQF_LOGIN: {
                    Toast.makeText(AccountAddMoneyActivity.this, result.getResult(),
                            Toast.LENGTH_SHORT).show();

                }
                break;
                default:
                    break;
            }
        }
    };
    private boolean isPaySuccess = false;

    @Override
    protected int initContentView() {
        return R.layout.activity_account_add_money;
    }

    @Override
    public void initWidget() {
        findViews();
        initSetView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_money, menu);
        return true;
    }

    private void initSetView() {
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.account_add_money);
        // The only menu item handled opens TradeDetailActivity; the click is consumed by returning
        // true.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_add_money_detail:
                        startActivity(TradeDetailActivity.class);

                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // The activity itself is the click listener, and widgetClick tells the two rows and the
        // button apart by view id.
        rl_alipay.setOnClickListener(this);

        rl_unionpay.setOnClickListener(this);

        btn_add_money.setOnClickListener(this);

    }

    private void findViews() {
        toolbar = find(R.id.toolbar);

        et_add_money = find(R.id.et_add_money);

        rl_alipay = find(R.id.rl_alipay);

        rl_unionpay = find(R.id.rl_unionpay);

        cbx_alipay = find(R.id.cbx_alipay);

        cbx_union_pay = find(R.id.cbx_union_pay);

        btn_add_money = find(R.id.btn_add_money);

    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.rl_alipay:
                // Tapping a row keeps the two checkboxes exclusive and highlights that row. The
                // checkboxes get no listener of their own here, so the choice comes only from the
                // rows.
                PAY_FROM = 1;
                cbx_alipay.setChecked(true);
                cbx_union_pay.setChecked(false);
                //更换背景
                rl_alipay.setBackgroundResource(R.drawable.green_rectange_bg);
                rl_unionpay.setBackgroundResource(R.drawable.white_rectange_bg);

                break;
            case R.id.rl_unionpay:
                cbx_alipay.setChecked(false);
                cbx_union_pay.setChecked(true);
                PAY_FROM = 2;
                rl_alipay.setBackgroundResource(R.drawable.white_rectange_bg);
                rl_unionpay.setBackgroundResource(R.drawable.green_rectange_bg);

                break;
            case R.id.btn_add_money:
                //支付宝充值
                if (1 == PAY_FROM) {
                    rechargeByAli();
                    //银联充值
                } else if (2 == PAY_FROM) {
                    ToastUtil.showShort(this, "银联充值");
                    rechargeByUnion();
                }
                break;
        }
    }

    /**
     * 银联充值
     */
    private void rechargeByUnion() {

    }

    /**
     * 支付宝充值
     */
    private void rechargeByAli() {
        // The request carries no parameters, and the typed amount is read later by
        // getNewOrderInfo. getString throws when any of the five keys is missing; the exception is
        // only printed, so payByAli is not reached.
        NetHelper.reqNet4Data(this, "https://demo.carrental.example/app/payment/ali/recharge", null, new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jobj = new JSONObject(data);
                    aLiPayModel.account = jobj.getString("account");
                    aLiPayModel.partner = jobj.getString("partner");
                    aLiPayModel.privateKey = jobj.getString("privateKey");
                    aLiPayModel.signType = jobj.getString("signType");
                    orderId = jobj.getString("orderId");
                    payByAli();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTips(String msg) {
                ToastUtil.showShort(AccountAddMoneyActivity.this, msg);
            }

            @Override
            public void onErr(VolleyError err) {

            }
        });
    }

    /**
     * 支付宝充值
     */
    private void payByAli() {
        try {
            String info = getNewOrderInfo();
            LogUtil.i(TAG, "充值订单信息---------" + info);
            if (StrUtil.isEmpty(info)) {
                ToastUtil.showShort(this, "订单信息不完整,请重试");
            } else {
                // The signature covers the unsigned order string. It is URL-encoded with the
                // platform default charset and then appended as sign and sign_type in the same
                // double-quoted form as the other fields.
                String sign = Rsa.sign(info, aLiPayModel.privateKey);
                LogUtil.i(TAG, "sign-1---------" + sign);
                sign = URLEncoder.encode(sign);
                LogUtil.i(TAG, "sign-2---------" + sign);
                info += "&sign=" + "\"" + sign + "\"&" + "sign_type=" + "\"" + aLiPayModel.signType + "\"";
                LogUtil.i(TAG, "充值订单最终信息---------" + info);
                final String orderInfo = info;
                // PayTask.pay blocks until the payment screen returns, so it runs on a new thread
                // and posts its result string back through mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = RQF_PAY;
                        msg.obj = new PayTask(AccountAddMoneyActivity.this).pay(orderInfo);
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建订单信息
     */
    private String getNewOrderInfo() {
        // The amount is used exactly as typed, with no check; for example "50" becomes
        // total_fee="50".
        String rechargeMoney = et_add_money.getText().toString();
        // The result looks like partner="P"&out_trade_no="O"&subject="充值"&..., each value wrapped
        // in double quotes and the keys in a fixed order. The signature is computed over this
        // exact text, so any change to order or quoting changes what gets signed.
        StringBuilder sb = new StringBuilder();
        sb.append("partner=");
        sb.append("\"");
        sb.append(aLiPayModel.partner);
        sb.append("\"");
        sb.append("&out_trade_no=");
        sb.append("\"");
        sb.append(orderId);
        sb.append("\"");
        sb.append("&subject=");
        sb.append("\"");
        sb.append("充值");
        sb.append("\"");
        sb.append("&body=");
        sb.append("\"");
        sb.append("用户充值");
        sb.append("\"");
        sb.append("&total_fee=");
        sb.append("\"");
        sb.append(rechargeMoney);
        sb.append("\"");
        sb.append("&notify_url=");
        // 网址需要做URL编码
        String theRtnUrl = URLEncoder.encode("http://demo.carrental.example/app/payment/ali/rechargeNotifyByAlipay");
        LogUtil.i(this, "充值回调地址:" + theRtnUrl);
        sb.append("\"");
        sb.append(theRtnUrl);
        sb.append("\"");

        sb.append("&service=");
        sb.append("\"");
        sb.append("mobile.securitypay.pay");
        sb.append("\"");

        sb.append("&_input_charset=");
        sb.append("\"");
        sb.append("UTF-8");
        sb.append("\"");
        sb.append("&payment_type=");
        sb.append("\"");
        sb.append("1");
        sb.append("\"");
        sb.append("&seller_id=");
        sb.append("\"");
        sb.append(aLiPayModel.account);
        sb.append("\"");
        sb.append("&it_b_pay=");
        sb.append("\"");
        sb.append("1d");
        sb.append("\"");
        return new String(sb);
    }

}
