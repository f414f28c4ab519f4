/*
 * Shows the user's available and frozen funds, fetching both from the server on resume whenever no
 * request is already running. After a successful fetch it shows each non-empty amount with a ¥
 * prefix. Only then does it enable the add-money, withdraw and trade-detail entries; the deposit
 * row is clickable from the start. The name passed in by the launching intent is forwarded,
 * together with the available funds, to the withdraw screen.
 */
package cn.zaldarix.app.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.ToolbarHelper;

import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoActivity extends BaseActivity {
    private static final Object TAG = AccountInfoActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextView tv_money_can_get_value;
    private TextView tv_money_cannot_get_value;
    private TextView tv_add_money;
    private TextView tv_getout_money;
    private TextView tv_trade_detail;
    private LoadingUtil loadingUtil;
    /**
     * Stops onResume from sending a second request while one is still pending; both shown
     * callbacks clear it.
     */
    private boolean isReqing=false;
    private String availableFunds;
    private String name;
    private String freezingFunds;
    private LinearLayout ll_bail;

    @Override
    protected int initContentView() {
        return R.layout.activity_account_info;
    }

    @Override
    public void initWidget() {
        getBundleArgs();
        findView();
        initSetView();
    }

    /**
     * name stays null when the intent or its extras lack it, and the null is then passed on to the
     * withdraw screen.
     */
    private void getBundleArgs() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                name = bundle.getString("name");
            }
        }
    }

    private void initSetView() {
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.my_account);
        loadingUtil=new LoadingUtil(this);
    }

    private void findView() {
        toolbar = find(R.id.toolbar);
        tv_money_can_get_value = find(R.id.tv_money_can_get_value);
        tv_money_cannot_get_value = find(R.id.tv_money_cannot_get_value);
        tv_add_money = find(R.id.tv_add_money);
        tv_getout_money = find(R.id.tv_getout_money);
        tv_trade_detail = find(R.id.tv_trade_detail);
        ll_bail = find(R.id.ll_bail);
        // Only the deposit row is wired here; the other three entries get their listeners in
        // refreshView, so they cannot be tapped before the first successful fetch.
        ll_bail.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_money:
                startActivity(AccountAddMoneyActivity.class);

                break;
            case R.id.tv_getout_money:
                Bundle bundle=new Bundle();
                bundle.putString("name", name);
                bundle.putString("availableFunds", availableFunds);
                startActivity(WithdrawalsActivity.class, bundle);

                break;
            case R.id.tv_trade_detail:
                startActivity(MyBillAvtivity.class);

                break;
            case R.id.ll_bail:
                // With no break this falls through to default, which only breaks, so the effect is
                // the same.
                startActivity(BailActivity.class);
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isReqing){
            reqNet4AccountInfo();
            isReqing=true;
        }

    }

    /**
     * 获取账户信息
     */
    private void reqNet4AccountInfo() {
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(AccountInfoActivity.this, "https://demo.carrental.example/app/user/center/userAccountInfo", null, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                isReqing=false;
                LogUtil.i(TAG, data);
                try {
                    JSONObject jobj = new JSONObject(data);
                    // optString gives "" for a missing key, and refreshView then leaves the old
                    // text in place.
                    availableFunds = jobj.optString("availableFunds");
                    freezingFunds = jobj.optString("freezingFunds");
                    refreshView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                isReqing=false;
                // The retry button calls reqNet4AccountInfo directly, which goes around the
                // isReqing check in onResume.
                handleTip(code, msg, new BtnCallBack() {
                    @Override
                    public void onClick(View view) {
                        reqNet4AccountInfo();
                    }
                });

            }
        });
    }

    private void refreshView() {
        // Calling this again on each fetch just sets the same listener again.
        tv_add_money.setOnClickListener(this);
        tv_getout_money.setOnClickListener(this);
        tv_trade_detail.setOnClickListener(this);
        if (!StrUtil.isEmpty(availableFunds)) {
            tv_money_can_get_value.setText("￥" + availableFunds);
        }
        if (!StrUtil.isEmpty(freezingFunds)) {
            tv_money_cannot_get_value.setText("￥" + freezingFunds);
        }


    }


}
