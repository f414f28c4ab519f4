/*
 * Shows the arrival-reminder screen for a store reservation and lets the user call the store or go
 * back home. The order details come either as a JSON string in the "order" extra, which is parsed
 * at once, or as an "orderId" extra, which triggers a network fetch whose response is parsed the
 * same way. parseOrderInfo fills the views through refreshView, or, if parsing fails, shows a
 * toast and sends the user to HomeActivity after one second. When the details came from an id,
 * each onResume also shows an "unpaid but held" dialog. The back key is swallowed, so the user
 * leaves through the confirm button.
 */
package cn.zaldarix.app.activity.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.bean.OrderDetailBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;

import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.TimeUtils;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe：门店预约 - 到店确认提醒界面
 */
public class ShopOrderNoticeActivity extends BaseActivity {

    private static final Object TAG = "ShopOrderNoticeActivity";

    private TextView tv_company_name_value, tv_shop_name_value,
            tv_shop_addr_value, tv_shop_phone_value, tv_start_time,
            tv_hold_time, tv_end_time;
    private Button btn_sure;
    private RelativeLayout rl_shop_phone;
    private Toolbar toolbar;
    private String orderId, data;
    private OrderDetailBean orderDetailBean;
    private LoadingUtil loadingUtil;//加载对话框工具类
    private DialogUtils toDailDialog;//拨打电话的dialog
    //是否在未支付的情况下进入界面
    private boolean needNoticeUser = false;

    /**
     * super is not called, so the back key has no effect; the user leaves through btn_sure or the
     * parse-failure redirect to HomeActivity.
     */
    @Override
    public void onBackPressed() {
        //禁止返回
    }

    @Override
    protected int initContentView() {
        return R.layout.activity_shop_order_notice;
    }

    @Override
    public void initWidget() {
        findViews();
        loadingUtil = new LoadingUtil(this);

        //首先实例化dialog, 之后就不用再创建,直接set和show就行
        toDailDialog = new DialogUtils(ShopOrderNoticeActivity.this, true, new DialogUtils.DialogClickListener() {
            @Override
            public void leftEvent() {

            }

            @Override
            public void rightEvent() {

            }
        });
        // The text set here is a placeholder; widgetClick replaces the body, buttons and listener
        // before every show.
        toDailDialog.setDialog("", getResources().getString(R.string.contact_phone), "确定", null);
        // Must run after findViews and the LoadingUtil setup, because parsing an "order" extra
        // calls refreshView synchronously and the id path starts the loading dialog.
        getBundleArgs();
        ToolbarHelper.setOnlyCenterTitle(this, toolbar, R.string.store_order_notice);
    }

    /**
     * A non-empty "order" extra takes precedence over "orderId". If both are empty, nothing loads,
     * refreshView never runs, and no click listeners are attached.
     */
    private void getBundleArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            String order = intent.getStringExtra("order");
            LogUtil.i(TAG, "ShopOrderNoticeActivity 接受到数据 : " + order);
            //如果传递过来就是字符串, 直接解析
            if (!StrUtil.isEmpty(order)) {
                //刷新界面
                this.data = order;
                parseOrderInfo();
            } else {
                this.orderId = intent.getStringExtra("orderId");
                //如果获取到的是 orderId, 那么请求网络之后进行解析, 并且进行下一步操作
                if (!StrUtil.isEmpty(orderId)) {
                    // Only the id path sets this flag, which onResume reads to show the
                    // unpaid-order notice. Nothing resets it, so every later resume shows the
                    // notice again.
                    needNoticeUser = true;
                    reqNet4OrderDetail();
                }
            }
        }
    }

    /**
     * 根据订单id请求网络获取订单详情
     */
    public void reqNet4OrderDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // The loading dialog is stopped in both callbacks below.
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(this, "http://demo.carshare.example/app/order/reserve/orderDetail", params, new DefaultNetCallBack2() {

            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                LogUtil.i(TAG, data);
                // The parameter named data shadows the field, so the outer instance is named to
                // store the response for parseOrderInfo.
                ShopOrderNoticeActivity.this.data = data;
                parseOrderInfo();
            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                // The button callback handed to handleTip repeats the same request with the same
                // orderId.
                handleTip(code, msg, new BtnCallBack() {


                    @Override
                    public void onClick(View view) {
                        loadingUtil.startShowLoading();
                        reqNet4OrderDetail();
                    }
                });
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needNoticeUser) {
            DialogUtils noticeDialog = new DialogUtils(ShopOrderNoticeActivity.this, false, new DialogUtils.DialogClickListener() {
                @Override
                public void leftEvent() {

                }

                @Override
                public void rightEvent() {

                }
            });
            // The left button text is null and the right one is "确定"; both listeners do nothing.
            noticeDialog.setDialog("温馨提示", "订单未支付，但已为您保留了此订单，请于租车前去门店完成支付", null, "确定");
            noticeDialog.showTipsDialog();
        }
    }

    private void parseOrderInfo() {
        // A null bean means the JSON could not be turned into an OrderDetailBean. In that case a
        // message with what 0 is posted with a 1000 ms delay, and the handler below turns it into
        // a trip to HomeActivity.
        orderDetailBean = GsonUtils.parse2Bean(data, OrderDetailBean.class);
        if (orderDetailBean != null) {
            LogUtil.i(TAG, "获取到了订单详情信息,刷新界面显示");
            refreshView();
        } else {
            ToastUtil.showShort(this, "app大姨妈了, 您体谅下!");
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Only what 0 is handled; it clears the stack down to HomeActivity, as the confirm button
     * does.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startActivityClearTop(ShopOrderNoticeActivity.this, HomeActivity.class, null);
                    break;
            }
        }
    };

    /**
     * The time rows are set only when there is exactly one sub-price entry; with zero or several
     * entries they stay empty. The confirm button and phone row always get their listeners.
     */
    private void refreshView() {
        //显示所属企业
        showText(tv_company_name_value, orderDetailBean.companyName);
        //显示门店名称
        showText(tv_shop_name_value, orderDetailBean.storeName);
        //显示门店地址
        showText(tv_shop_addr_value, orderDetailBean.pickCarStoreAddress);
        //显示门店电话
        showText(tv_shop_phone_value, orderDetailBean.storeContract);
        //获取车辆相关信息
        if (orderDetailBean.detailPrice != null &&
                orderDetailBean.detailPrice.orderSonPrice != null &&
                orderDetailBean.detailPrice.orderSonPrice.size() == 1 &&
                orderDetailBean.detailPrice.orderSonPrice.get(0) != null) {

            OrderDetailBean.OrderSonPrice sonPrice = orderDetailBean.detailPrice.orderSonPrice.get(0);
            if (sonPrice != null) {
                // Both times are reformatted from a four-digit year to a two-digit year; hours and
                // minutes are kept.
                String pickCarDateStr = TimeUtils.changeDateFormat(sonPrice.startTime, "yyyy-MM-dd HH:mm", "yy-MM-dd HH:mm");
                String returnCarDateStr = TimeUtils.changeDateFormat(sonPrice.endTime, "yyyy-MM-dd HH:mm", "yy-MM-dd HH:mm");
                // The rental length shown is whatever DateUtils.getDiff derives from the two raw
                // times, read with the full-year pattern.
                String showDiffTime = DateUtils.getDiff(sonPrice.startTime, sonPrice.endTime, "yyyy-MM-dd HH:mm");

                showText(tv_start_time, pickCarDateStr);
                showText(tv_end_time, returnCarDateStr);
                showText(tv_hold_time, showDiffTime);
            }
        }

        //设置事件监听
        btn_sure.setOnClickListener(this);
        // Listeners are attached only once details have loaded, so before that neither the button
        // nor the phone row reacts.
        rl_shop_phone.setOnClickListener(this);


    }

    private void findViews() {
        toolbar = find(R.id.toolbar);
        tv_company_name_value = find(R.id.tv_company_name_value);
        tv_shop_name_value = find(R.id.tv_shop_name_value);
        tv_shop_addr_value = find(R.id.tv_shop_addr_value);
        tv_shop_phone_value = find(R.id.tv_shop_phone_value);

        tv_start_time = find(R.id.tv_start_time);
        tv_hold_time = find(R.id.tv_hold_time);
        tv_end_time = find(R.id.tv_end_time);

        btn_sure = find(R.id.btn_sure);

        rl_shop_phone = find(R.id.rl_shop_phone);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            // The row reacts only when a store contact string exists. The shared dialog gets its
            // body and listener replaced on every click, so the listener always reads the current
            // bean.
            case R.id.rl_shop_phone:
                if (orderDetailBean != null && !StrUtil.isEmpty(orderDetailBean.storeContract)) {
                    toDailDialog.setDialog(null, orderDetailBean.storeContract, "稍后联系", "现在联系");
                    toDailDialog.setEventListener(new DialogUtils.DialogClickListener() {
                        @Override
                        public void leftEvent() {
                        }

                        @Override
                        public void rightEvent() {
                            //拨打电话
                            String telephone = OrderDetailActivity.getTelephone(orderDetailBean.storeContract);
                            if (!StrUtil.isEmpty(telephone)) {
                                start2tel(telephone);
                            }
                        }
                    });
                    toDailDialog.showTipsDialog();
                }
                break;
            case R.id.btn_sure:
                // Clearing to HomeActivity is the normal exit, since the back key is blocked.
                startActivityClearTop(ShopOrderNoticeActivity.this, HomeActivity.class, null);
                break;
        }
    }
}
