/*
 * Shows an unpaid renewal order, with an optional overtime charge, and lets the user pay or cancel
 * it. initWidget must call findViews before getBundleArgs and initView, because initView writes
 * the parsed values into the views and into two inflated dialog layouts. getBundleArgs parses the
 * "data" extra: its renewal object gives the rental amount and price breakdown, and the optional
 * timeout object gives the overtime charge. Confirm serializes a DividOrderBean with Gson and
 * hands it to DividTimePayActivity, and cancel posts the orderId to the server.
 */
package cn.zaldarix.app.activity.order;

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

public class DelayOrder4DayActivity extends BaseActivity {
    private TextView cancle;
    private RelativeLayout fram2;
    private TextView realPay;
    private Toolbar toolbar;
    private TextView text_ordernum;
    private TextView tv_car_time;
    private TextView tv_car_time1;
    private TextView carzujin;
    private TextView tv_csf;
    /**
     * Inflated once in findViews and reused as the body of the rent breakdown dialog each time
     * carzujin is tapped.
     */
    private View car_price_contentView;
    /**
     * Body of the overtime dialog opened from tv_csf, filled from the timeout price entries.
     */
    private View car_insurance_contentView;
    private TextView tv_time_price;
    private TextView tv_mile_price;
    private DialogUtils dialogUtils;
    private TextView tv_jbbx;
    private TextView tv_time_price_chaoshi;
    private TextView tv_mile_price_chaoshi;
    private LoadingUtil loadingUtil;
    private String orderId;
    private String startDate;
    private String endDate;
    private String priceSum;
    /**
     * The entries are positional: index 0 is the time price, 1 the mileage price and 2 the tv_jbbx
     * amount.
     */
    private JSONArray orderSonPriceEntities_delay;
    private String expectAmount_delay;
    /**
     * Stays null when the data has no timeout object; it is only read when expectAmount_chaoshi is
     * non-empty.
     */
    private JSONArray orderSonPriceEntities_chaoshi;
    private String expectAmount_chaoshi;
    private TextView tv_confirm;
    private String orderNum;
    private String orderSonId_delay;
    private String orderSonId_chaoshi;

    @Override
    protected int initContentView() {
        return R.layout.activity_order_delay_unpaid;
    }

    @Override
    public void initWidget() {
        findViews();
        getBundleArgs();
        initView();
    }

    private void initView() {
        carzujin.setOnClickListener(this);
        tv_csf.setOnClickListener(this);
        cancle.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);


        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.title_avtivity_delay);
        tv_car_time.setText(startDate);
        tv_car_time1.setText(endDate);
        realPay.setText("¥" + priceSum);
        text_ordernum.setText(orderNum);
        carzujin.setText("¥" + expectAmount_delay);
        try {
            // Only the first three entries are shown and extra ones are ignored. With two entries,
            // tv_jbbx keeps its layout text. A missing "amount" becomes "¥" followed by an empty
            // string.
            for (int i = 0; i < orderSonPriceEntities_delay.length(); i++) {
                JSONObject jsonObject = orderSonPriceEntities_delay.getJSONObject(i);
                String amount = jsonObject.optString("amount", "");
                switch (i) {
                    case 0:
                        tv_time_price.setText("¥" + amount);
                        break;
                    case 1:
                        tv_mile_price.setText("¥" + amount);
                        break;
                    case 2:
                        tv_jbbx.setText("¥" + amount);
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // expectAmount_chaoshi decides whether the whole overtime block fram2 is shown.
        if (StrUtil.isEmpty(expectAmount_chaoshi)) {
            fram2.setVisibility(View.GONE);
        } else {
            fram2.setVisibility(View.VISIBLE);
            tv_csf.setText(expectAmount_chaoshi);
            try {
                for (int i = 0; i < orderSonPriceEntities_chaoshi.length(); i++) {
                    JSONObject jsonObject = orderSonPriceEntities_chaoshi.getJSONObject(i);
                    String amount = jsonObject.optString("amount", "");
                    // Only indexes 0 and 1 are mapped for the overtime breakdown.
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

        // Created at the end of initView and first used when cancel is tapped.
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

        // Both layouts use the ids tv_time_price and tv_mile_price, so each lookup is made on its
        // own inflated parent to get separate views.
        car_price_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_price1, null);
        car_insurance_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_price, null);
        tv_time_price = car_price_contentView.findViewById(R.id.tv_time_price);
        tv_mile_price = car_price_contentView.findViewById(R.id.tv_mile_price);
        tv_jbbx = car_price_contentView.findViewById(R.id.tv_jbbx);
        tv_time_price_chaoshi = car_insurance_contentView.findViewById(R.id.tv_time_price);
        tv_mile_price_chaoshi = car_insurance_contentView.findViewById(R.id.tv_mile_price);


    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.carzujin:
                // One DialogUtils is created lazily and shared by both tips, and setDialog swaps
                // in the right content view before each show.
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
                DividOrderBean dividTimeOrder = new DividOrderBean();
                dividTimeOrder.orderId = orderId;
                dividTimeOrder.needPay = priceSum;
                // Sub-order ids for the renewal and the overtime; sonTimeOutId stays null when
                // there was no timeout object.
                dividTimeOrder.sonRenewalId=orderSonId_delay;
                dividTimeOrder.sonTimeOutId=orderSonId_chaoshi;
                Gson gson = new Gson();
                String order = gson.toJson(dividTimeOrder);
                Bundle bundle=new Bundle();
                bundle.putString("order",order);
                startActivity(DividTimePayActivity.class,bundle);
                // Closes this screen so going back from payment skips the unpaid summary.
                finish();
                break;
            case R.id.cancle:
                // The loader is shown before the request, and onsuccess, onFailure and onTips each
                // hide it.
                loadingUtil.startShowLoading();
                cancleOrder();
                break;
        }
    }

    /**
     * Sends orderId as a query parameter in a POST. Only onTips shows the server message and
     * closes the screen, while success and failure just hide the loader.
     */
    private void cancleOrder() {
        RequestParams requestParams=new RequestParams();
        requestParams.addQueryStringParameter("orderId",orderId);
        XutilHttpClient.send(this, HttpRequest.HttpMethod.POST, "http://demo.carrental.example/app/order/removeNopaid", requestParams, new XutilHttpClient.JsonResponseHandler() {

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
            public void onloading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                ToastUtil.showShort(DelayOrder4DayActivity.this, msg);
                finish();
            }
        });
    }

    public void getBundleArgs() {
        // Expects a "data" extra holding a JSON string and an "orderNum" extra.
        Bundle bundle = getIntent().getExtras();
        String data = bundle.getString("data");
        orderNum=bundle.getString("orderNum");

        try {
            // A malformed string throws JSONException before any field is set, so all the parsed
            // fields stay null.
            JSONObject jsonObject=new JSONObject(data);
            System.out.println(jsonObject);
            // optString returns an empty string for missing keys, so absent values show as blank
            // or a lone "¥".
            orderId=jsonObject.optString("orderId");
            startDate=jsonObject.optString("startDate");
            endDate=jsonObject.optString("endDate");
            priceSum=jsonObject.optString("priceSum");
            JSONObject renewal=jsonObject.optJSONObject("renewal");
            orderSonPriceEntities_delay = renewal.optJSONArray("orderSonPriceEntities");
            expectAmount_delay=renewal.optString("expectAmount");
            orderSonId_delay=renewal.optString("orderSonId");
            // The timeout object is optional, and when it is absent the three overtime fields stay
            // null.
            JSONObject timeout=jsonObject.optJSONObject("timeout");
            if (timeout!=null) {
                orderSonPriceEntities_chaoshi = timeout.optJSONArray("orderSonPriceEntities");
                expectAmount_chaoshi=timeout.optString("expectAmount");
                orderSonId_chaoshi=timeout.optString("orderSonId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
