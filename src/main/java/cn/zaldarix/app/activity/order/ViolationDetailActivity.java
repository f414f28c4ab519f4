/*
 * Shows one traffic-violation record passed in as a serialized PeccancyBean and offers two
 * actions. "Already paid" posts a handled record to the server; when the reply message is "true",
 * a review notice is shown, and confirming it finishes with result code 1. "Go pay" is refused
 * with a dialog when the violation carries penalty points; otherwise it wraps the fine in a
 * DividOrderBean and opens DividTimePayActivity. Both buttons are made visible only for the
 * pending kind (VIO_DZ) with status 0 or 2.
 */
package cn.zaldarix.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.WaitressActivity;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.bean.DividOrderBean;
import cn.zaldarix.app.bean.PeccancyBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.XutilHttpClient;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.GsonUtils;

import java.util.Date;

public class ViolationDetailActivity extends BaseActivity {
    private Button bt_yijiao, bt_qujiao;
    private TextView kefu, tv_wzbh, tv_wzcl, tv_fk, tv_kf, tv_ms,
            tv_time, tv_address;
    private PeccancyBean peccancyBean;
    private boolean fromOrder;
    int type;
    private Toolbar toolbar;

    @Override
    protected int initContentView() {
        return R.layout.activity_violation_details;
    }

    @Override
    public void initWidget() {
        // getBundle has to run first because initView reads peccancyBean and type. The launching
        // intent must carry extras containing "peccancyBean".
        getBundle();
        findViews();
        initView();
    }

    protected void getBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        peccancyBean = (PeccancyBean) bundle.getSerializable("peccancyBean");
        fromOrder = bundle.getBoolean("fromOrder", false);
        System.out.println(peccancyBean);
        // A missing "type" defaults to the pending kind, which is the only kind that can make the
        // action buttons visible.
        type = bundle.getInt("type", ViolationCenterActivity.VIO_DZ);
    }

    private void findViews() {
        toolbar = find(R.id.toolbar);
        bt_yijiao = find(R.id.bt_yijiao);
        bt_qujiao = find(R.id.bt_qujiao);
        tv_wzbh = find(R.id.tv_wzbh);
        tv_wzcl = find(R.id.tv_wzcl);
        kefu = find(R.id.kefu);
        tv_fk = find(R.id.tv_fk);
        tv_kf = find(R.id.tv_kf);
        tv_ms = find(R.id.tv_ms);
        tv_time = find(R.id.tv_time);
        tv_address = find(R.id.tv_address);

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.kefu:
                startActivity(WaitressActivity.class);
                break;
            case R.id.bt_yijiao:
                handle(1);
                break;
            case R.id.bt_qujiao:
                handle(2);
                break;
        }
    }

    private void handle(int flag) {
        switch (flag) {
            case 1://已缴, 提交处理记录
                RequestParams requestParams = new RequestParams();
                // The violation id is sent under the name "sorId", next to the order id, as
                // query-string parameters on a POST.
                requestParams.addQueryStringParameter("orderId", peccancyBean.orderId);
                requestParams.addQueryStringParameter("sorId", peccancyBean.peccancyId);
                XutilHttpClient.send(this, HttpRequest.HttpMethod.POST,
                        "http://demo.carshare.example/app/order/handledRecord", requestParams,
                        new XutilHttpClient.JsonResponseHandler() {
                            @Override
                            public void onloading(long total, long current, boolean isUploading) {

                            }

                            @Override
                            public void onsuccess(String res) {

                            }

                            @Override
                            public void onTips(String code, String msg) {
                                // onsuccess does nothing. The review notice appears only when this
                                // callback's msg equals "true", ignoring case.
                                if ("true".equalsIgnoreCase(msg)) {
                                    showTip();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {

                            }

                            @Override
                            public void onStart() {

                            }
                        });
                break;
            case 2://去缴
                // Penalty points arrive as a decimal string. For example, "3" gives 3 > 0, so the
                // dialog is shown and no payment starts, while "0" goes on to payment. A
                // non-numeric value throws NumberFormatException.
                if (Integer.parseInt(peccancyBean.peccancyCore) > 0) {
                    showMoreTip();
                    return;
                }
                Intent intent = new Intent();
                DividOrderBean dividOrderBean = new DividOrderBean();
                dividOrderBean.illegalRecordId = peccancyBean.peccancyId;
                // Both the amount due and the order amount are set to the full fine.
                dividOrderBean.needPay = peccancyBean.peccancyCost;
                dividOrderBean.orderAmount = peccancyBean.peccancyCost;
                dividOrderBean.orderId = peccancyBean.orderId;
                dividOrderBean.orderNumber = peccancyBean.peccancyCode;
                dividOrderBean.illegalRecordFromOrder = fromOrder;
                // The bean travels as a JSON string under "order", the same extra name
                // ShopOrderNoticeActivity reads for its own order JSON.
                intent.putExtra("order", GsonUtils.getString(dividOrderBean));
                intent.setClass(this, DividTimePayActivity.class);
                startActivityForResult(intent, 1);
                break;

        }
    }

    private void showTip() {
        final DialogUtils dialogUtils = new DialogUtils(ViolationDetailActivity.this, false);
        dialogUtils.setDialog(null, "我们将在2个工作日内对违章记录进行复查，复查后将在2个工作日内退还您的违章押金。",
                "确定", null,
                new DialogUtils.CommonDialogClickListenter() {

                    @Override
                    public void confirm() {
                        // Result code 1 is set before finishing so the calling screen receives it.
                        setResult(1);
                        ViolationDetailActivity.this.finish();

                    }
                }, null);
        dialogUtils.showTipsDialog();
    }

    private void showMoreTip() {
        final DialogUtils dialogUtils = new DialogUtils(ViolationDetailActivity.this, false);
        dialogUtils.setDialog(null, "您的违章记录中有违章扣分，根据国家有关规定，需要您持驾照到就近车管" +
                        "所处理违章记录。",
                "联系客服", "确定", new DialogUtils.CommonDialogClickListenter() {

                    @Override
                    public void confirm() {
                        startActivity(WaitressActivity.class);
                        dialogUtils.closeProgressDilog();
                    }
                }, new DialogUtils.CommonDialogRightClickListenter() {
                    @Override
                    public void rightClick() {
                        dialogUtils.closeProgressDilog();
                    }
                });
        dialogUtils.showTipsDialog();
    }

    private void initView() {
        ToolbarHelper.setNormalTitleAndBack(ViolationDetailActivity.this, toolbar, R.string.title_violationDetail_activity);
        kefu.setOnClickListener(this);
        bt_yijiao.setOnClickListener(this);
        bt_qujiao.setOnClickListener(this);

        tv_wzbh.setText("违章编号：" + peccancyBean.peccancyCode);
        tv_wzcl.setText("违章车辆：" + peccancyBean.plates);
        tv_fk.setText("¥" + peccancyBean.peccancyCost);

        //设置违章扣分
        tv_kf.setText(peccancyBean.peccancyCore + "分");
        //设置违章描述
        tv_ms.setText(peccancyBean.peccancyDescribe);
        //设置违章时间
        Date date = DateUtils.parse(peccancyBean.peccancyTime, "yyyy-MM-dd HH:mm");
        // The date is parsed with the minute pattern and reformatted in Chinese style, with the
        // full weekday name (EEEE) taken from the default locale.
        tv_time.setText(DateUtils.format(date, "yyyy年MM月dd日 EEEE HH:mm"));
        //设置违章地址
        tv_address.setText(peccancyBean.peccancyPlace);
        //设置按钮显示
        Integer status = Integer.parseInt(peccancyBean.status);

        // For any other kind or status, the buttons keep whatever visibility the layout gives
        // them.
        if (type == ViolationCenterActivity.VIO_DZ) {
            switch (status) {
                case 0:
                    bt_qujiao.setVisibility(View.VISIBLE);
                    bt_yijiao.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    bt_qujiao.setVisibility(View.VISIBLE);
                    bt_yijiao.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

}
