/*
 * Shows an unpaid extension order that arrives as a JSON string in the launching Intent.
 * getBundleArgs parses that string into fields, and initView writes those fields into the page and
 * into two inflated price-breakdown views. The two breakdown views are created once in findViews
 * and reused every time a tip dialog opens, so their text must be set before either dialog is
 * shown. Paying passes the order id and the child-order ids, serialised with Gson, to
 * DividTimePayActivity and closes this screen. Cancelling posts the order id to the server.
 */
package cn.zaldarix.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.bean.DividOrderBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.XutilHttpClient;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelayOrderUnPaidActivity extends BaseActivity {
    private Toolbar toolbar;
    /**
     * Views from the activity layout; carzujin and tv_csf show the rental and overtime totals and
     * also open their breakdown dialogs when tapped.
     */
    private TextView text_ordernum, tv_car_time, tv_car_time1, carzujin,
            tv_csf,/*超时费*/
            realPay,/*应付金额*/
            cancle,/*取消订单*/
            tv_confirm/*立刻支付*/;
    private RelativeLayout fram2;
    /**
     * Breakdown TextViews that live inside car_price_contentView and car_insurance_contentView
     * rather than the activity layout, so findViews looks them up on those inflated views.
     */
    private TextView tv_time_price, tv_mile_price, tv_time_price_chaoshi, tv_mile_price_chaoshi, tv_jbbx;

    private String orderNum;
    private String startDate;
    private String endDate;
    /**
     * The _delay values come from the "renewal" object of the passed JSON; the _chaoshi values and
     * orderSonId_chaoshi stay null when the JSON has no "timeout" object.
     */
    private String expectAmount_delay;
    private String expectAmount_chaoshi;
    private JSONArray orderSonPriceEntities_delay;
    private JSONArray orderSonPriceEntities_chaoshi;


    private View car_price_contentView, car_insurance_contentView;
    private DialogUtils dialogUtils;

    private LoadingUtil loadingUtil;
    /**
     * Total amount due, shown in realPay and sent as needPay when the user pays.
     */
    private String priceSum;
    private String orderSonId_delay;
    private String orderSonId_chaoshi;
    private String orderId;

    @Override
    protected int initContentView() {
        return R.layout.activity_order_delay_unpaid;
    }

    @Override
    public void initWidget() {
        // findViews must run before initView, which writes into the views, and getBundleArgs must
        // run before initView, which reads the parsed values.
        findViews();
        getBundleArgs();
        initView();
    }

    private void initView() {
        // 点击事件
        carzujin.setOnClickListener(this);
        tv_csf.setOnClickListener(this);
        cancle.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        //标题
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.title_avtivity_delay);

        //设置内容
        tv_car_time.setText(startDate);
        tv_car_time1.setText(endDate);
        realPay.setText("¥" + priceSum);
        text_ordernum.setText(orderNum);
        carzujin.setText("¥" + expectAmount_delay);
        // 出租费
        try {
            // Entries are placed by position, not by key: index 0 goes to the time price, 1 to
            // tv_jbbx and 2 to the mileage price. Entries past index 2 are ignored, and missing
            // entries leave their view unchanged. A null array throws inside the try, and the
            // catch only logs it.
            for (int i = 0; i < orderSonPriceEntities_delay.length(); i++) {
                JSONObject orderson = orderSonPriceEntities_delay.getJSONObject(i);
                String amount = orderson.optString("amount", "");
                switch (i) {
                    case 0:
                        tv_time_price.setText("¥" + amount);
                        break;
                    case 1:
                        tv_jbbx.setText("¥" + amount);
                        break;
                    case 2:
                        tv_mile_price.setText("¥" + amount);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 超时单
        if (StrUtil.isEmpty(expectAmount_chaoshi)) {
            fram2.setVisibility(View.GONE);
        } else {
            fram2.setVisibility(View.VISIBLE);
            tv_csf.setText(expectAmount_chaoshi);
            try {
                for (int i = 0; i < orderSonPriceEntities_chaoshi.length(); i++) {
                    JSONObject orderson = orderSonPriceEntities_chaoshi.getJSONObject(i);
                    String amount = orderson.optString("amount", "");
                    // Overtime entries are also mapped by position: index 0 goes to the time price
                    // and 1 to the mileage price, and later entries are ignored.
                    switch (i) {
                        case 0:
                            tv_time_price_chaoshi.setText("¥" + amount);
                            break;
                        case 1:
                            tv_mile_price_chaoshi.setText("¥" + amount);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The loader is created only here, so the cancel tap relies on initView having run first.
        loadingUtil = new LoadingUtil(this, "请稍后", false);

    }




    private void findViews() {
        tv_confirm = find(R.id.tv_confirm);
        fram2 = find(R.id.fram2);
        toolbar = find(R.id.toolbar);
        text_ordernum = find(R.id.text_ordernum);
        tv_car_time = find(R.id.tv_car_time);
        tv_car_time1 = find(R.id.tv_car_time1);
        carzujin = find(R.id.carzujin);
        tv_csf = find(R.id.tv_csf);
        realPay = find(R.id.realPay);
        cancle = find(R.id.cancle);
        text_ordernum = find(R.id.text_ordernum);


        // Both views are inflated with no parent and kept as fields, so each dialog receives the
        // same instance together with the text initView put into it.
        car_price_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_price1, null);
        car_insurance_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_price, null);

        tv_time_price = car_price_contentView.findViewById(R.id.tv_time_price);
        tv_mile_price = car_price_contentView.findViewById(R.id.tv_mile_price);
        tv_jbbx = car_price_contentView.findViewById(R.id.tv_jbbx);


        // Both layouts use the same ids, so the same R.id values resolve to different views
        // depending on which inflated view is searched.
        tv_time_price_chaoshi = car_insurance_contentView.findViewById(R.id.tv_time_price);
        tv_mile_price_chaoshi = car_insurance_contentView.findViewById(R.id.tv_mile_price);

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.carzujin:
                // A single DialogUtils is created lazily and shared by both tips; setDialog
                // replaces its content before each show.
                if (dialogUtils == null) {
                    dialogUtils = new DialogUtils(this, false);
                }
                dialogUtils.setDialog("温馨提示", car_price_contentView, null);
                dialogUtils.showTipsDialog();

                break;
            case R.id.tv_csf:
                if (dialogUtils == null) {
                    dialogUtils = new DialogUtils(this, false);
                }
                dialogUtils.setDialog("温馨提示", car_insurance_contentView, null);
                dialogUtils.showTipsDialog();

                break;
            case R.id.tv_confirm:

                // sonTimeOutId is null when the order has no timeout part, and Gson's default
                // settings leave null fields out of the JSON.
                DividOrderBean dividOrderBean = new DividOrderBean();
                dividOrderBean.orderId = orderId;
                dividOrderBean.needPay = priceSum;
                dividOrderBean.sonRenewalId = orderSonId_delay;
                dividOrderBean.sonTimeOutId = orderSonId_chaoshi;

                Gson gson = new Gson();
                String info = gson.toJson(dividOrderBean);
                Bundle bundle = new Bundle();
                bundle.putString("order", info);
                startActivity(DividTimePayActivity.class, bundle);

                // Finishing after the payment screen starts keeps this unpaid screen out of the
                // back stack.
                finish();

                break;
            case R.id.cancle:
                // The loader is shown before the request; onsuccess, onFailure and onTips each
                // hide it.
                loadingUtil.startShowLoading();
                cancleOrder();
                break;

        }

    }

    /**
     * Sends the orderId to the removeNopaid endpoint. Only the onTips path shows the server's
     * message (the cancellation or a refusal) and closes the screen. onsuccess and onFailure just
     * hide the loading indicator.
     */
    private void cancleOrder() {

        RequestParams requestParams = new RequestParams();
        // The order id goes in the query string even though the request method is POST.
        requestParams.addQueryStringParameter("orderId",orderId);
        XutilHttpClient.send(DelayOrderUnPaidActivity.this, HttpRequest.HttpMethod.POST, "https://app.carrental.example/app/order/removeNopaid",
                requestParams, new XutilHttpClient.JsonResponseHandler() {

                    @Override
                    public void onloading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onsuccess(String res) {
                        loadingUtil.stopShowLoading();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingUtil.stopShowLoading();
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onTips(String code, String msg) {
                        loadingUtil.stopShowLoading();
                        ToastUtil.showShort(DelayOrderUnPaidActivity.this, msg);
                        finish();
                    }
                });
    }

    /**
     * 获取传递过来的参数
     */
    public void getBundleArgs() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The order JSON arrives under "data", and the order number arrives as a separate extra.
        String data = extras.getString("data");

        orderNum = extras.getString("orderNum");

        try {
            // optString returns an empty string for keys that are missing, so absent top-level
            // values show as empty text rather than null.
            JSONObject jsonObject = new JSONObject(data);
            System.out.println(jsonObject);
            orderId = jsonObject.optString("orderId");
            startDate = jsonObject.optString("startDate");
            endDate = jsonObject.optString("endDate");
            priceSum = jsonObject.optString("priceSum");
            // The renewal part supplies the main rental price, its breakdown and the child id that
            // is later sent as sonRenewalId.
            JSONObject renewal = jsonObject.optJSONObject("renewal");
            orderSonPriceEntities_delay = renewal.optJSONArray("orderSonPriceEntities");
            expectAmount_delay = renewal.optString("expectAmount");
            orderSonId_delay = renewal.optString("orderSonId");

            // The timeout part is optional: when it is absent, the overtime fields stay null,
            // initView hides fram2, and sonTimeOutId is sent as null.
            JSONObject timeout = jsonObject.optJSONObject("timeout");
            if (timeout != null) {
                orderSonPriceEntities_chaoshi = timeout.optJSONArray("orderSonPriceEntities");
                expectAmount_chaoshi = timeout.optString("expectAmount");
                orderSonId_chaoshi = timeout.optString("orderSonId");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
