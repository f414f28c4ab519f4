/*
 * Shows the user's deposit amount and one action label, decided by the paid and needed amounts
 * fetched on every resume. The label "充值" opens DividTimePayActivity with a type-8 order for the
 * needed amount. The label "退款" asks for confirmation and then calls the refund endpoint, whose
 * success re-fetches the amounts and shows a notice. One dialogUtils field is replaced by each new
 * dialog, and the callbacks close whichever dialog it holds at that moment.
 */
package cn.zaldarix.app.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.bean.DividOrderBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;

import com.android.volley.VolleyError;

import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BailActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView tv_value, tv_bail;
    private LoadingUtil loadingUtil;
    /**
     * Kept as the raw strings from the server and compared as exact text against "0.00".
     */
    private String paied, needPay;
    private DialogUtils dialogUtils;

    @Override
    protected int initContentView() {
        return R.layout.activity_bail;
    }

    @Override
    public void initWidget() {
        initContent();
        findView();
        viewClick();
    }

    private void viewClick() {
        tv_value.setOnClickListener(this);
    }

    private void initContent() {
        loadingUtil = new LoadingUtil(this);
    }

    @Override
    protected void onResume() {
        // The fetch runs on every resume, including the return from the payment screen, so the
        // amount shown is refreshed afterwards.
        reqNetForBail();
        super.onResume();
    }


    private void reqNetForBail() {
        loadingUtil.startShowLoading();
        String url = "https://demo.carrental.example/app/user/center/getRechargeBond";
        DefaultNetCallBack2 callBack2 = new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                try {
                    JSONObject jobj = new JSONObject(data);
                    paied = jobj.optString("paied");
                    needPay = jobj.optString("needPay");
                    // Cases: both "0.00" shows ¥0 with an empty label and no action; only paied
                    // "0.00" shows ¥0 with the recharge label; otherwise the paid amount shows
                    // with the refund label. For example paied "500.00" gives ¥500.00 and "退款". A
                    // missing key gives "", which is not "0.00", so it lands in the last branch.
                    if (paied.equals("0.00") && needPay.equals("0.00")) {
                        refreshUI("0", "");
                    } else if (paied.equals("0.00")) {
                        refreshUI("0", "充值");
                    } else {
                        refreshUI(paied, "退款");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                ToastUtil.showShort(getApplicationContext(), msg);
            }

            @Override
            public void onErr(VolleyError err) {
                loadingUtil.stopShowLoading();
                ToastUtil.showShort(getApplicationContext(), err.toString());
            }
        };
        NetHelper.reqNet4Data(this, url, null, callBack2);
    }

    private void refreshUI(String bail, String title) {
        tv_bail.setText("￥" + bail);
        tv_value.setText(title);
    }

    private void findView() {
        toolbar = find(R.id.toolbar);
        ToolbarHelper.setTitleAndBackAndText(this, toolbar, R.string.bail);
        tv_value = find(R.id.tv_value);
        tv_bail = find(R.id.tv_bail);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_value:
                // The action is chosen from the label text that refreshUI set, so an empty label
                // makes a tap do nothing.
                String value = tv_value.getText().toString();
                if (value.equals("充值")) {
                    DividOrderBean bean = new DividOrderBean();
                    // The needed amount serves as both needPay and orderAmount. The bean is passed
                    // to the next screen as a JSON string under the key "order".
                    bean.orderType = 8;
                    bean.needPay = needPay;
                    bean.orderAmount=bean.needPay;
                    Bundle bundle = new Bundle();
                    bundle.putString("order", GsonUtils.getString(bean));
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(this, DividTimePayActivity.class);
                    startActivity(intent);
                } else if (value.equals("退款")) {
                    dialogUtils = new DialogUtils(this, true);
                    String title = getResources().getString(R.string.notice);
                    String content = getResources().getString(R.string.content2);
                    String left = getResources().getString(R.string.left1);
                    String right = getResources().getString(R.string.right);
                    // The left button only closes the dialog; the right one closes it and then
                    // sends the refund request.
                    dialogUtils.setDialog(title, content, left, right, new DialogUtils.CommonDialogClickListenter() {
                        @Override
                        public void confirm() {
                            dialogUtils.closeProgressDilog();
                        }
                    }, new DialogUtils.CommonDialogRightClickListenter() {
                        @Override
                        public void rightClick() {
                            dialogUtils.closeProgressDilog();
                            reqNetForBailBack();


                        }
                    });
                    dialogUtils.showTipsDialog();

                }

                break;
        }
    }

    private void reqNetForBailBack() {
        loadingUtil.startShowLoading();
        String url = "https://demo.carrental.example/app/user/center/request4Bond";
        DefaultNetCallBack2 callBack2 = new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                LogUtil.i(">>>>>>>", data);
                loadingUtil.stopShowLoading();
                // The amounts are re-fetched while the notice dialog is shown. The notice has an
                // empty left label and no right listener, and its text is content1 followed by the
                // contact phone.
                reqNetForBail();
                dialogUtils = new DialogUtils(BailActivity.this, true);
                String title = getResources().getString(R.string.notice);
                String content = getResources().getString(R.string.content1) + getResources().getString(R.string.contact_phone);
                String right = getResources().getString(R.string.right);
                dialogUtils.setDialog(title, content, "", right, new DialogUtils.CommonDialogClickListenter() {
                    @Override
                    public void confirm() {
                        dialogUtils.closeProgressDilog();
                    }
                }, null);
                dialogUtils.showTipsDialog();


            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                // 引导用户到订单列表
                if (code.equals("ec00061")) {
                    dialogUtils = new DialogUtils(BailActivity.this, true);
                    String title = getResources().getString(R.string.notice);
                    String left = getResources().getString(R.string.left);
                    String right = getResources().getString(R.string.right);
                    dialogUtils.setDialog(title, msg, left, right, new DialogUtils.CommonDialogClickListenter() {
                        @Override
                        public void confirm() {
                            dialogUtils.closeProgressDilog();
                            Intent intent = new Intent(BailActivity.this, OrdersManageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("bail", true);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }
                    }, new DialogUtils.CommonDialogRightClickListenter() {
                        @Override
                        public void rightClick() {
                            dialogUtils.closeProgressDilog();


                        }
                    });
                    dialogUtils.showTipsDialog();
                    // 给出提示信息
                } else if (code.equals("ec00064")) {
                    ToastUtil.showShort(getApplicationContext(), msg);

                }

            }

            @Override
            public void onErr(VolleyError err) {
                // A network error only stops the loading indicator, with no message to the user.
                loadingUtil.stopShowLoading();
            }
        };
        NetHelper.reqNet4Data(this, url, null, callBack2);


    }

}
