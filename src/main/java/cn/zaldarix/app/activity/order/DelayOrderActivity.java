/*
 * Lets a member extend a car-rental order's return time and then hands off to payment. getData
 * reads the intent extras, refreshData loads the order's current return time, reqNet4Data fetches
 * the server clock, and checkIsChaoshi moves the start of the extension to that clock when the
 * order is already past due. For type "2" the new return time is fixed at 24 hours later and
 * priced at once; otherwise the user picks it through selectTime, and each pick is priced. submit
 * sends the chosen times and opens DividTimePayActivity. returnCarDate, delayTime and
 * newReturnTime are the state these steps share.
 */
package cn.zaldarix.app.activity.order;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.WaitressActivity;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.bean.CalDelayInfo;
import cn.zaldarix.app.bean.DelayOrderBean;
import cn.zaldarix.app.bean.DividOrderBean;
import cn.zaldarix.app.bean.OrderDetailBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.MoneyFormatUtil;
import cn.zaldarix.app.tools.ToolbarHelper;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.feezu.liuli.timeselector.TimeSelector;

/**
 * 会员续租
 */

public class DelayOrderActivity extends BaseActivity {

    /**
     * Order being extended, read from the extras and sent with every request here; it has no
     * default, so a missing extra leaves it null.
     */
    private String orderId;
    private Toolbar toolbar;
    /**
     * Current return time as "yyyy-MM-dd HH:mm" text. It is first taken from the order detail and
     * is replaced by the server time when the order is overdue; every parse of it here uses that
     * pattern.
     */
    private String returnCarDate;
    private TextView text_ordernum;
    private View in_return_car_time;
    private TextView tv_title;
    private TextView tv_return_car_time_old;
    private TextView tv_return_car_time_new;
    private TextView tv_csf;
    private TextView text_realPay;
    private RelativeLayout tv_confirm;
    private TextView carzujin;
    private RelativeLayout frame2;
    private RelativeLayout frame4;
    /**
     * Renewal mode from the extras, default "3". The value "2" fixes the new return time at 24
     * hours after returnCarDate and disables the picker; any other value lets the user pick.
     */
    private String type;
    private LoadingUtil loadingUtil;
    /**
     * Only the exact text "true" suppresses the renewal notice dialog; the default "false" and any
     * other value show it.
     */
    private String renewalExist;
    private TextView flag_csf;
    /**
     * Inflated once without a parent and reused each time the carzujin dialog opens, so its text
     * views keep whatever the last price response wrote.
     */
    private View car_price_contentView;
    private TextView tv_time_price;
    private TextView tv_mile_price;
    private TextView tv_jbbx;
    /**
     * New return time sent by submit. It is set only by the type "2" path in checkIsChaoshi or by
     * a pick in selectTime, so before either it is null.
     */
    private String newReturnTime;
    private View car_insurance_contentView;
    private TextView tv_time_price_chaoshi;
    private TextView tv_mile_price_chaoshi;
    private DialogUtils tip;
    /**
     * Created on the first selectTime call with that call's bounds and reused on later calls.
     */
    private TimeSelector timeSelector;
    /**
     * Width of the pick window in hours, default "24". It is parsed with Integer.parseInt in
     * selectTime, so non-numeric text throws NumberFormatException there.
     */
    private String rentHour;
    private DialogUtils dialogUtils;
    /**
     * Loader for the server-time request, separate from loadingUtil; it is recreated after each
     * successful time check.
     */
    private LoadingUtil loadingTime;
    /**
     * Server time at minute precision; it is assigned only when the server-time response parses.
     */
    private Date now;
    private Date date_return_old;
    /**
     * Start of the extension as sent to the server. It is copied from returnCarDate at the end of
     * checkIsChaoshi, so it carries the overdue adjustment; submit and selectTime fall back to
     * returnCarDate while it is empty.
     */
    private String delayTime;

    @Override
    protected int initContentView() {
        return R.layout.activity_order_delay;
    }

    @Override
    public void initWidget() {
        // findViews must run first, because initView attaches listeners to the fields it assigns.
        findViews();
        initView();
    }

    @Override
    protected void getData() {
        // The extras must be read before refreshData, which sends orderId and checks type.
        getBundleArgs();
        refreshData();
    }

    private void initView() {
        // dialogUtils shows the two price-breakdown dialogs; tip, created below, is a separate
        // instance used only for the renewal notice in checkIsChaoshi.
        dialogUtils = new DialogUtils(this, false);

        loadingUtil = new LoadingUtil(this, "请稍后...");
        // The user cannot dismiss this loader; each request callback stops it instead.
        loadingUtil.setCanCancel(false);

        ToolbarHelper.setNormalTitleAndBack(this, toolbar,
                R.string.title_avtivity_delay);

        tv_confirm.setOnClickListener(this);
        in_return_car_time.setOnClickListener(this);

        flag_csf.setOnClickListener(this);

        tip = new DialogUtils(this, false, null);

        carzujin.setOnClickListener(this);
        tv_csf.setOnClickListener(this);
    }

    private void findViews() {
        toolbar = find(R.id.toolbar);
        text_ordernum = find(R.id.text_ordernum);
        in_return_car_time = find(R.id.in_return_car_time);
        tv_title = find(R.id.tv_title);
        tv_return_car_time_old = find(R.id.tv_car_time);
        tv_return_car_time_new = find(R.id.tv_car_time1);
        tv_csf = find(R.id.tv_csf);
        text_realPay = find(R.id.realPay);
        tv_confirm = find(R.id.tv_confirm);
        carzujin = find(R.id.carzujin);
        frame2 = find(R.id.fram2);
        frame4 = find(R.id.fram4);
        flag_csf = find(R.id.flag_csf);

        // Both dialog bodies are inflated here, outside the layout, so the price responses can
        // fill their text views before either dialog is shown.
        car_price_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_price1,
                null);
        tv_time_price = car_price_contentView.findViewById(R.id.tv_time_price);
        tv_mile_price = car_price_contentView.findViewById(R.id.tv_mile_price);
        tv_jbbx = car_price_contentView.findViewById(R.id.tv_jbbx);

        car_insurance_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_price,
                null);
        tv_time_price_chaoshi = car_insurance_contentView.findViewById(R.id.tv_time_price);
        tv_mile_price_chaoshi = car_insurance_contentView.findViewById(R.id.tv_mile_price);

        loadingTime = new LoadingUtil(this);
    }

    @Override
    public void widgetClick(View v) {
        // Dispatches by view id; any id without a case falls through to default and does nothing.
        switch (v.getId()) {
            // 选择还车时间
            case R.id.in_return_car_time:
                selectTime();
                break;

            case R.id.carzujin:
                // Both price dialogs reuse the bodies inflated in findViews, which already hold
                // the most recently priced amounts.
                dialogUtils.setDialog("车辆租金", car_price_contentView, null);
                dialogUtils.showTipsDialog();
                break;

            case R.id.tv_csf:
                dialogUtils.setDialog("超时费", car_insurance_contentView, null);
                dialogUtils.showTipsDialog();
                break;

            case R.id.tv_confirm:
                submit();
                break;

            case R.id.kefu:
                startActivity(WaitressActivity.class);
                break;

            default:
                break;
        }
    }

    // 请求服务器时间
    private void reqNet4Data() {
        String url = "https://demo.carrental.example/app/sys/serverTime";
        // Success parses the body with "yyyy-MM-dd HH:mm". DateFormat.parse(String) need not
        // consume the whole text, so trailing seconds in the body would be ignored.
        DefaultNetCallBack2 callback = new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingTime.stopShowLoading();
                SimpleDateFormat formater = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                try {
                    // If parsing throws, now keeps its previous value and checkIsChaoshi is
                    // skipped, so neither the overdue check nor the type "2" pricing runs.
                    now = formater.parse(data);
                    checkIsChaoshi(now);
                    loadingTime = new LoadingUtil(DelayOrderActivity.this);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTips(String code, String msg) {
                loadingTime.stopShowLoading();
            }

            @Override
            public void onErr(VolleyError err) {
                loadingTime.stopShowLoading();
            }
        };
        // No parameters are sent. The overdue check then uses this server clock rather than the
        // device clock.
        NetHelper.reqNet4Data(this, url, null, callback);
    }

    // 检测是否超时
    private void checkIsChaoshi(Date now) {
        // Both times have minute precision because both are parsed with the same pattern. Equal
        // minutes are not overdue, since the test is strictly greater. Example: an old return of
        // 09:15 and a server time of 11:40 make returnCarDate 11:40, so the extension starts from
        // now.
        date_return_old = DateUtils.parse(returnCarDate, "yyyy-MM-dd HH:mm");
        if (now.getTime() > date_return_old.getTime()) {
            tv_title.setText("当前时间");
            tv_return_car_time_old.setText(DateUtils.format(now, "yyyy-MM-dd HH:mm"));
            returnCarDate = DateUtils.format(now, "yyyy-MM-dd HH:mm");
        }

        // For type "2" the new return time is returnCarDate plus 24 hours and is priced
        // immediately; other types wait for a pick in selectTime. Continuing the example, 11:40
        // becomes 11:40 the next day, and delayTime is sent as 11:40.
        if ("2".equalsIgnoreCase(type)) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtils.parse(returnCarDate, "yyyy-MM-dd HH:mm"));
            calendar.add(Calendar.HOUR_OF_DAY, 24);
            Date time = calendar.getTime();
            tv_return_car_time_new.setText(DateUtils.format(time, "yyyy-MM-dd HH:mm"));
            // newReturnTime is read back from the text view, so submit sends exactly what is
            // displayed.
            this.newReturnTime = tv_return_car_time_new.getText().toString();
            HashMap<String, String> params = new HashMap<>();
            params.put("orderId", orderId);
            params.put("newReturnTime", tv_return_car_time_new.getText().toString());
            // The value sent here is returnCarDate after the overdue adjustment above; the
            // delayTime field itself is assigned only at the end of this method.
            params.put("delayTime", returnCarDate);

            // This request and the renewal notice below start together; the dialog does not wait
            // for the response.
            loadingUtil.startShowLoading();
            NetHelper.reqNet4Data(this, "https://demo.carrental.example/app/order/calDelayInfo", params, new NetCallBack2() {
                @Override
                public void onTips(String code, String msg) {
                    loadingUtil.stopShowLoading();
                    // ec00047 closes the screen. ec00048 means the fixed 24 hours were rejected;
                    // they cannot be picked again and a reload would send the same request, so the
                    // screen closes too.
                    if (code.equalsIgnoreCase("ec00047")) {
                        finish();
                    } else if ("ec00048".equalsIgnoreCase(code)) {
                        // 续租时间不正确
                        finish();
                        ToastUtil.showShort(DelayOrderActivity.this, "续租时间不正确，请重新选择还车时间");
                    }
                    // The server message is toasted in every case, after any finish call above.
                    if (!StrUtil.isEmpty(msg)) {
                        ToastUtil.showShort(DelayOrderActivity.this, msg);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    loadingUtil.stopShowLoading();
                    if (!StrUtil.isEmpty(data)) {
                        Gson gson = new Gson();
                        CalDelayInfo calDelayInfo = gson.fromJson(data, CalDelayInfo.class);
                        // orderRentCount is shown as received; only the per-item amounts go
                        // through MoneyFormatUtil.
                        text_realPay.setText("¥" + calDelayInfo.orderRentCount);
                        System.out.println(calDelayInfo);
                        ArrayList<CalDelayInfo.PriceInfo> priceInfo = calDelayInfo.priceInfo;
                        for (CalDelayInfo.PriceInfo info : priceInfo) {
                            // This local type shadows the activity's type field; the switch below
                            // reads the type of this price group, not the renewal mode.
                            String type = info.type;
                            String totalPrice = info.totalPrice;
                            String duration = info.duration;
                            ArrayList<CalDelayInfo.PriceInfo.PriceItem> priceItem = info.priceItem;
                            String buf;
                            switch (type) {
                                // 车租金
                                case "2":
                                    carzujin.setText("¥" + totalPrice);
                                    buf = "";
                                    for (CalDelayInfo.PriceInfo.PriceItem item : priceItem) {
                                        if (!StrUtil.isEmpty(item.amount)) {
                                            // item.amount is parsed with new BigDecimal, so text
                                            // that is not a plain number throws
                                            // NumberFormatException inside this callback.
                                            buf = MoneyFormatUtil.formatToRMB(
                                                    new BigDecimal(item.amount));
                                        }
                                        switch (item.itemCode) {
                                            case "ORDERRENT":
                                                tv_time_price.setText("¥" + buf);
                                                break;
                                            case "ORDERMILEAGE":
                                                tv_mile_price.setText("¥" + buf);
                                                break;
                                            case "ORDERINSURANCE":
                                                // The zero test compares formatted text, so it
                                                // matches only if formatToRMB renders zero as one of
                                                // these three strings. A match shows the fixed label
                                                // instead of a price.
                                                if ("0.00".equals(buf) || "0.0".equals(buf) || "0".equals(buf)) {
                                                    tv_jbbx.setText("赠送");
                                                } else {
                                                    tv_jbbx.setText("¥" + buf);
                                                }

                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;

                                // 超时费
                                case "3":
                                    // frame2 is made visible only when a "3" group is present.
                                    // Nothing here hides it again, so it stays visible after a
                                    // later pricing that has no such group.
                                    frame2.setVisibility(View.VISIBLE);
                                    tv_csf.setText("¥" + totalPrice);
                                    for (CalDelayInfo.PriceInfo.PriceItem item : priceItem) {
                                        if (!StrUtil.isEmpty(item.amount)) {
                                            // The formatted text overwrites item.amount in the
                                            // parsed response before it is displayed.
                                            item.amount = MoneyFormatUtil.formatToRMB(
                                                    new BigDecimal(item.amount));
                                        }
                                        switch (item.itemCode) {
                                            case "ORDERRENT":
                                                tv_time_price_chaoshi.setText("¥" + item.amount);
                                                break;
                                            case "ORDERMILEAGE":
                                                tv_mile_price_chaoshi.setText("¥" + item.amount);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
                    // frame4 is shown on every success, even when data is empty and no prices were
                    // filled in.
                    frame4.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTips(String msg) {
                    // The one-argument onTips overload also ends loading and toasts the message,
                    // so both tip forms of NetCallBack2 behave alike.
                    loadingUtil.stopShowLoading();
                    if (!StrUtil.isEmpty(msg)) {
                        ToastUtil.showShort(DelayOrderActivity.this, msg);
                    }
                }

                @Override
                public void onErr(VolleyError err) {
                    loadingUtil.stopShowLoading();
                }
            });
        }
        // The notice appears each time this method runs unless renewalExist is "true", including
        // reruns after refreshData.
        if (!"true".equals(renewalExist)) {
            tip.setDialog("温馨提示", "每个订单仅可续租两次，请您在10分钟内支付完毕，给您带来的不便敬请谅解！", "我知道了", null, new DialogUtils.CommonDialogClickListenter() {
                @Override
                public void confirm() {
                    tip.closeProgressDilog();
                }
            }, null);
            tip.showTipsDialog();
        }
        // This assignment comes after the pricing request is sent, so the request used the local
        // returnCarDate and later picks and submit read this field.
        delayTime = returnCarDate;
    }

    // 提交
    private void submit() {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // source and useRemainingPay are the same fixed values on every submit. newReturnTime is
        // null if neither the type "2" path nor a pick has set it.
        params.put("source", "1");
        params.put("useRemainingPay", "false");
        params.put("newReturnTime", newReturnTime);
        // Falls back to returnCarDate when checkIsChaoshi has not yet run.
        params.put("delayTime", StrUtil.isEmpty(delayTime) ? returnCarDate : delayTime);
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(this, "https://demo.carrental.example/app/order/delayOrder", params, new NetCallBack2() {
            @Override
            public void onTips(String code, String msg) {
                if (!StrUtil.isEmpty(msg)) {
                    ToastUtil.showShort(DelayOrderActivity.this, msg);
                }
                loadingUtil.stopShowLoading();
            }

            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                // Only the four fields copied below are passed on; the pay screen receives them as
                // JSON under the "order" key.
                if (!StrUtil.isEmpty(data)) {
                    Gson gson = new Gson();
                    DelayOrderBean delayOrderBean = gson.fromJson(data, DelayOrderBean.class);
                    DividOrderBean dividOrderBean = new DividOrderBean();
                    dividOrderBean.orderId = delayOrderBean.orderId;
                    dividOrderBean.needPay = delayOrderBean.needPay;
                    dividOrderBean.sonRenewalId = delayOrderBean.sonRenewalId;
                    dividOrderBean.sonTimeOutId = delayOrderBean.sonTimeOutId;
                    String info = gson.toJson(dividOrderBean);
                    Bundle bundle = new Bundle();
                    bundle.putString("order", info);
                    startActivity(DividTimePayActivity.class, bundle);
                    // Finishing after the pay screen starts removes this screen from the back
                    // stack, so back does not return to an extension already submitted.
                    finish();
                }
            }

            @Override
            public void onTips(String msg) {
                loadingUtil.stopShowLoading();
                if (!StrUtil.isEmpty(msg)) {
                    ToastUtil.showShort(DelayOrderActivity.this, msg);
                }
            }

            @Override
            public void onErr(VolleyError err) {
                loadingUtil.stopShowLoading();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void refreshData() {
        // For type "2" the picker row stops responding and all its compound drawables are cleared.
        // This runs before the request, so it applies again whenever refreshData reruns.
        if ("2".equalsIgnoreCase(type)) {
            in_return_car_time.setClickable(false);
            tv_return_car_time_new.setCompoundDrawables(null, null, null, null);
        }
        loadingUtil.startShowLoading();
        Map<String, String> map = new HashMap<>();
        map.put("orderId", orderId);
        NetHelper.reqNet4Data(this, "https://demo.carrental.example/app/order/orderDetail3", map, new NetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                // An empty body or the literal "null" is skipped; then no further request runs and
                // the screen keeps its initial values.
                if (!StrUtil.isEmpty(data) && !"null".equalsIgnoreCase(data)) {
                    Gson gson = new Gson();
                    OrderDetailBean orderDetailBean = gson.fromJson(data, OrderDetailBean.class);
                    returnCarDate = orderDetailBean.returnCarDate;
                    // An empty return time stops the chain with a toast, because every later step
                    // parses returnCarDate.
                    if (StrUtil.isEmpty(returnCarDate)) {
                        ToastUtil.showShort(getApplicationContext(), "原还车时间为null");
                    } else {
                        tv_return_car_time_old.setText(orderDetailBean.returnCarDate);
                        text_ordernum.setText(orderDetailBean.orderNumber);
                        // The server-time request is chained here so that it always runs with
                        // returnCarDate set.
                        reqNet4Data();
                    }
                }
            }

            @Override
            public void onTips(String msg) {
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
        });

    }

    public void getBundleArgs() {
        // getExtras is read without a null check, so this screen must be started with a Bundle.
        Bundle bundle = getIntent().getExtras();
        orderId = bundle.getString("orderId");
        renewalExist = bundle.getString("renewalExist", "false");
        type = bundle.getString("type", "3");
        rentHour = bundle.getString("rentHour", "24");
    }

    private void selectTime() {
        Calendar startTime = Calendar.getInstance();
        // date_return_old is parsed again from returnCarDate on every call.
        date_return_old = DateUtils.parse(returnCarDate, "yyyy-MM-dd HH:mm");
        startTime.setTime(date_return_old);
        Calendar endTime = Calendar.getInstance();
        // endTime copies the unshifted time before startTime gets its extra minute, so the window
        // is measured from the return time. Example: a return of 18:00 with rentHour "24" gives
        // choices from 18:01 to 18:00 the next day.
        endTime.setTime(startTime.getTime());
        startTime.add(Calendar.MINUTE, 1);
        endTime.add(Calendar.HOUR_OF_DAY, Integer.parseInt(rentHour));
        // The selector and its bounds are created only on the first call; later calls reopen the
        // same selector.
        if (timeSelector == null) {
            timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String s) {
                    // The pick is shown and stored before pricing, so submit sends it even if the
                    // price request fails.
                    tv_return_car_time_new.setText(s);
                    newReturnTime = s;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("orderId", orderId);
                    params.put("newReturnTime", s);
                    params.put("delayTime", StrUtil.isEmpty(delayTime) ? returnCarDate : delayTime);
                    loadingUtil.startShowLoading();
                    NetHelper.reqNet4Data(DelayOrderActivity.this, "https://demo.carrental.example/app/order/calDelayInfo", params, new NetCallBack2() {
                        @Override
                        public void onTips(String code, String msg) {
                            loadingUtil.stopShowLoading();
                            // ec00047 closes the screen as in checkIsChaoshi. ec00048 instead
                            // reruns refreshData, which reloads returnCarDate and the server time
                            // so the user can pick again.
                            if (code.equalsIgnoreCase("ec00047")) {
                                finish();
                            } else if ("ec00048".equalsIgnoreCase(code)) {
                                // 续租时间不正确
                                refreshData();
                                ToastUtil.showShort(DelayOrderActivity.this, "续租时间不正确，请重新选择还车时间");
                            }
                            if (!StrUtil.isEmpty(msg)) {
                                ToastUtil.showShort(DelayOrderActivity.this, msg);
                            }
                        }

                        @Override
                        public void onSuccess(String data) {
                            loadingUtil.stopShowLoading();
                            if (!StrUtil.isEmpty(data)) {
                                Gson gson = new Gson();
                                CalDelayInfo calDelayInfo = gson.fromJson(data, CalDelayInfo.class);
                                // This handler fills the same views as the one in checkIsChaoshi,
                                // so each pick overwrites the amounts shown earlier.
                                text_realPay.setText("¥" + calDelayInfo.orderRentCount);
                                ArrayList<CalDelayInfo.PriceInfo> priceInfo = calDelayInfo.priceInfo;
                                for (CalDelayInfo.PriceInfo info : priceInfo) {
                                    String type = info.type;
                                    String totalPrice = info.totalPrice;
                                    ArrayList<CalDelayInfo.PriceInfo.PriceItem> priceItem = info.priceItem;
                                    String buf;
                                    switch (type) {
                                        // 车租金
                                        case "2":
                                            carzujin.setText("¥" + totalPrice);
                                            buf = "";
                                            for (CalDelayInfo.PriceInfo.PriceItem item : priceItem) {
                                                if (!StrUtil.isEmpty(item.amount)) {
                                                    buf = MoneyFormatUtil.formatToRMB(
                                                            new BigDecimal(item.amount));
                                                }
                                                switch (item.itemCode) {
                                                    case "ORDERRENT":
                                                        tv_time_price.setText("¥" + buf);
                                                        break;
                                                    case "ORDERMILEAGE":
                                                        tv_mile_price.setText("¥" + buf);
                                                        break;
                                                    case "ORDERINSURANCE":
                                                        if ("0.00".equals(buf) || "0.0".equals(buf) || "0".equals(buf)) {
                                                            tv_jbbx.setText("赠送");
                                                        } else {
                                                            tv_jbbx.setText("¥" + buf);
                                                        }

                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break;

                                        // 超时费
                                        case "3":
                                            frame2.setVisibility(View.VISIBLE);
                                            tv_csf.setText("¥" + totalPrice);
                                            for (CalDelayInfo.PriceInfo.PriceItem item : priceItem) {
                                                if (!StrUtil.isEmpty(item.amount)) {
                                                    item.amount = MoneyFormatUtil.formatToRMB(
                                                            new BigDecimal(item.amount));
                                                }
                                                switch (item.itemCode) {
                                                    case "ORDERRENT":
                                                        tv_time_price_chaoshi.setText("¥" + item.amount);
                                                        break;
                                                    case "ORDERMILEAGE":
                                                        tv_mile_price_chaoshi.setText("¥" + item.amount);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }

                            }
                            frame4.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onTips(String msg) {
                            loadingUtil.stopShowLoading();
                            if (!StrUtil.isEmpty(msg)) {
                                ToastUtil.showShort(DelayOrderActivity.this, msg);
                            }
                        }

                        @Override
                        public void onErr(VolleyError err) {
                            loadingUtil.stopShowLoading();
                        }
                    });
                }
            }, DateUtils.format(startTime.getTime(), "yyyy-MM-dd HH:mm"),
                    DateUtils.format(endTime.getTime(), "yyyy-MM-dd HH:mm"));
        }
        // Looping is turned off on every open, before show.
        timeSelector.setIsLoop(false);
        timeSelector.show();
    }
}
