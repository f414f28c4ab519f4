/*
 * Shows one rental order fetched from the server, laid out by order status and by rent type (1
 * short, 2 long). Each onResume runs reloadView, which resets per-visit flags and calls
 * reqNet4OrderDetail. The parsed OrderDetailBean is kept in a field, and refreshView or
 * refreshViewWhenLongRent hides everything through hiddenDifferent before showing what the status
 * allows. Fee groups are inflated into ll_fee_container and their holders kept in holders, so
 * tapping one group can collapse the others; each group is expanded later through the handler.
 * Buttons and menu entries lead to payment, cancellation with a possible charge, renewal checks,
 * maps, calls and violation screens, mostly after a further request.
 */
package cn.zaldarix.app.activity.order;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.bean.DividOrderBean;
import cn.zaldarix.app.bean.OrderBean;
import cn.zaldarix.app.bean.OrderDetailBean;
import cn.zaldarix.app.bean.StationListBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.DefaultNetCallBack3;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.expandablelayout.ExpandableRelativeLayout;

import de.greenrobot.event.EventBus;

import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.ScreenUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.TimeUtils;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Statuses whose label is read from OrderBean.STATUS_TYPE, using the status itself as the
     * index. A parsed status outside this list keeps the previous label and matches no case of the
     * status switch, so only the common fields are filled for it.
     */
    public static final Integer[] statusArr = new Integer[]{0, 1, 2, 3, 6, 7};
    private Toolbar toolbar;
    private Button btn_use_car;
    private LinearLayout ll_order_detail_pay_comfirm;
    /**
     * Group titles indexed by a fee group's type minus one, so type 1 gives the first title and
     * type 4 the fourth. The totals group sets its title text directly instead of using the fifth
     * entry.
     */
    private static final String[] SON_ORDER_TYPE = new String[]{"租车订单", "续租订单", "超时用车", "优惠活动", "实付金额"};
    /**
     * Single-character timetable markers, used only for group types 1 to 3 through the same
     * type-minus-one index.
     */
    private static final String[] TIMETABLE_GET = new String[]{"取", "续", "超"};
    private static final Object TAG = "OrderDetailActivity";
    /**
     * Read from the extras in getBundleArgs. When true, both the toolbar back arrow and the system
     * back key start OrdersManageActivity through startActivityClearTop and pass the flag on,
     * instead of just finishing.
     */
    private Boolean isClear;
    /**
     * Last parsed detail response. It is replaced on each successful reqNet4OrderDetail and read
     * by the click handlers and view builders below. Several handlers check it for null because a
     * tap can arrive before the first response.
     */
    private OrderDetailBean orderDetailBean;
    /**
     * Order being shown. It is set from the extras and can be replaced through onEventMainThread,
     * and it is sent as the orderId parameter of the detail, cancel, renewal and unpaid-renewal
     * requests.
     */
    private String orderId;

    private TextView tv_order_number_value,//订单编号
            tv_order_status_value,//订单状态
            tv_car_type,//车辆类型
            tv_car_licence,//车牌号码
            tv_canuse_get_time,//可用时间取的时间
            tv_canuse_pre_return_time,//可用时间还的时间
            tv_real_used_time,//实际用车时间
            tv_get_car_loc,//取车位置
            tv_return_car_loc,//还车位置
            tv_telephone,//共享汽车的电话
            tv_confirm,//确认付款
            tv_price_total;//总价钱
    private RelativeLayout rl_order_status,
            rl_need_invoice,//申请发票
            rl_real_used_time,//实际用车时间
            rl_get_car_loc,//取车位置
            rl_return_car_loc,//还车位置
            rl_telephone,//共享汽车电话
            rl_journey_distance,//行驶距离
            rl_illegal_fee,//违章费用
            rl_use_car,//用车
            rl_order_using_illegal_status,//订单详情中点击违章状态
            rl_shop_name;//门店名字
    private TextView tv_need_invoice,//订单发票状态
            tv_menu,
            tv_company_name,//公司名称
            tv_pre_return,//预计还
            tv_order_using_illegal_status,//订单详情中显示违章状态的textview
            tv_label_return_car_loc,//还车位置名称,当在长租的情况下变为 "还车门店"
            tv_label_telephone,//电话描述 当在长租情况下变为 门店电话
            tv_shop_name,//门店名字
            tv_pay_title;
    private LinearLayout ll_cannot_use;
    private LinearLayout ll_can_use;
    private LinearLayout ll_fee_container;//费用分布的容器
    private View deadline_journey_distance,//行驶距离
            deadline_journey_distance1,//行驶距离
            deadline_use_car,//用车
            deadline_invoice,//申请发票
            deadline_balance_pay,//待支付的判断
            deadline_real_use_time,//实际用时
            deadline_return_car_loc;
    private View deadline5;
    /**
     * Loading indicator started before each request and stopped in that request's callbacks. The
     * unpaid-renewal cancel path swaps in a new instance, which every later request then uses.
     */
    private LoadingUtil loadingUtil;
    /**
     * Created on the first ec00058 reply and reused afterwards. setDialog is called again each
     * time with the current message and response data.
     */
    private DialogUtils tipDialog;
    /**
     * Rebuilt for every renewal-check error, so each dialog carries the latest message and its own
     * close handler.
     */
    private DialogUtils dialogUtils;
    private DialogUtils cancelWithNoBillDailog;//取消订单
    private Animation rotateUpAnim;//费用列表箭头向上动画
    private Animation rotateDownAnim;
    /**
     * Initial message of cancelWithNoBillDailog as built in initSetViews; the charge message from
     * reqNet4UrlLiquidatedDamage replaces it before that dialog is shown.
     */
    private static final String dialogContent4CancelWithNoBill = "取消订单需支付违约金xxx元，您是否继续？";
    /**
     * Filled in reqNet4UrlLiquidatedDamage by replacing "xxx" with the server's money value; for
     * example, a money of 500 puts 500 where xxx stands.
     */
    private static final String dialogContent4CancelWithBill = "取消订单需缴纳xxx元，您是否确定当前订单取消？";
    private DialogUtils cancelWithNoPayDailog;//待支付状态下的取消的dailog
    private DialogUtils toDailDialog;//点击拨打电话的提示
    private RelativeLayout rl_mask_rerent;//在倒计时小于15分钟时显示续租的蒙版
    private ImageView iv_mask_rerent_know;
    private DialogUtils cannotRetrentLongRent;
    /**
     * Fifteen minutes in milliseconds, 900000. showRerentMask shows the renewal overlay only when
     * the time left before return is above zero and at most this value.
     */
    private static final long FIFTEEN_MINUTES = 1000l * 60 * 15;
    /**
     * 在还车前15分钟内 每个订单只显示一次续租蒙版
     * 显示过蒙版的orderId保存在本地
     */
    private static final String SHOW_RERENT_MASK = "show_rerent_mask";

    /**
     * Set as a side effect of getArrearsValue when the unpaid extra fees sum above zero.
     * showAndAddAmountFee reads it right after calling that method, and only reloadView clears it.
     */
    private boolean showArrears = false;//订单有需要补缴的费用
    /**
     * Set once showAndAddAmountFee has opened the pay panel for a negative balance with
     * returnViolationStatus "1". The later arrears check then does not open the panel a second
     * time.
     */
    private boolean showOrderArrears = false;//补缴订单存在的话
    /**
     * Only 1 or 2; getBundleArgs ignores any other extra value. It picks the detail endpoint, the
     * refresh path, the duration format and the number dialled, and it is passed to
     * ViolationActivity as a string.
     */
    private int rentType = 1;//默认为短租订单类型
    /**
     * When true and the loaded status is 7, refreshView shows a notice dialog. Any other loaded
     * status clears it, so a status 7 seen later on the same screen no longer shows the notice.
     */
    private boolean isNormalOrder = false;//标示此订单是正常的订单还是 曾经由于没有支付而被退回
    /**
     * Toggle for the tv_confirm branch of widgetClick. reloadView clears it and re-enables
     * tv_confirm when the screen is shown again.
     */
    private boolean isOneViewClicking = false;
    /**
     * One holder per fee group added by showAndAddSonOrder and showAndAddAmountFee, in display
     * order. Click listeners capture their index into this list, so it is cleared at the start of
     * each refresh, before the groups are rebuilt.
     */
    private List<ViewHolderSonOrder> holders = new ArrayList<>();//费用子项的holder

    /**
     * Binds every field view from the activity layout. It must run before initSetViews, because
     * hiddenDifferent there touches these views. tv_pick_car_loc is declared further down but is
     * bound here too.
     */
    private void findViews() {
        toolbar = find(R.id.toolbar);
        tv_order_number_value = find(R.id.tv_order_number_value);
        tv_order_status_value = find(R.id.tv_order_status_value);
        rl_order_status = find(R.id.rl_order_status);
        tv_need_invoice = find(R.id.tv_need_invoice);
        tv_car_type = find(R.id.tv_car_type);
        tv_car_licence = find(R.id.tv_car_licence);
        ll_cannot_use = find(R.id.ll_cannot_use);
        ll_can_use = find(R.id.ll_can_use);
        rl_real_used_time = find(R.id.rl_real_used_time);
        tv_canuse_get_time = find(R.id.tv_canuse_get_time);
        tv_canuse_pre_return_time = find(R.id.tv_canuse_pre_return_time);
        tv_real_used_time = find(R.id.tv_real_used_time);
        rl_get_car_loc = find(R.id.rl_get_car_loc);
        tv_get_car_loc = find(R.id.tv_get_car_loc);
        rl_return_car_loc = find(R.id.rl_return_car_loc);
        tv_return_car_loc = find(R.id.tv_return_car_loc);
        tv_company_name = find(R.id.tv_company_name);
        tv_telephone = find(R.id.tv_telephone);
        rl_use_car = find(R.id.rl_use_car);
        btn_use_car = find(R.id.btn_use_car);//点击按钮用车
        ll_order_detail_pay_comfirm = find(R.id.ll_order_detail_pay_comfirm);//待支付 待确认相关的部分
        tv_price_total = find(R.id.tv_price_total);
        tv_confirm = find(R.id.tv_confirm);
        rl_journey_distance = find(R.id.rl_journey_distance);
        rl_illegal_fee = find(R.id.rl_illegal_fee);
        ll_fee_container = find(R.id.ll_fee_container);
        rl_need_invoice = find(R.id.rl_need_invoice);
        tv_pre_return = find(R.id.tv_pre_return);
        deadline_journey_distance = find(R.id.deadline_journey_distance);
        deadline_use_car = find(R.id.deadline_use_car);
        deadline_real_use_time = find(R.id.deadline_real_use_time);
        deadline_journey_distance1 = find(R.id.deadline_journey_distance1);
        deadline_invoice = find(R.id.deadline_invoice);
        deadline_balance_pay = find(R.id.deadline_balance_pay);
        rl_mask_rerent = find(R.id.rl_mask_rerent);
        iv_mask_rerent_know = find(R.id.iv_mask_rerent_know);
        tv_menu = find(R.id.tv_menu);
        deadline_return_car_loc = find(R.id.deadline_return_car_loc);
        tv_pick_car_loc = find(R.id.tv_pick_car_loc);
        rl_order_using_illegal_status = find(R.id.rl_order_using_illegal_status);
        tv_order_using_illegal_status = find(R.id.tv_order_using_illegal_status);
        rl_telephone = find(R.id.rl_telephone);
        rl_shop_name = find(R.id.rl_shop_name);
        tv_label_return_car_loc = find(R.id.tv_label_return_car_loc);
        tv_shop_name = find(R.id.tv_shop_name);
        tv_label_telephone = find(R.id.tv_label_telephone);
        deadline5 = find(R.id.deadline5);
        tv_pay_title = find(R.id.tv_pay_title);
    }

    @Override
    protected int initContentView() {
        return R.layout.activity_order_detail2;
    }

    /**
     * Every return to the screen fetches the order again. Changes made on the payment,
     * cancellation, renewal or station screens therefore show up without any result callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reloadView();
    }

    /**
     * 返回本界面时 重新请求网络刷新界面
     */
    private void reloadView() {
        // activityState comes from BaseActivity. Only when it is 0 are the flags reset and the
        // detail fetched again; the handler's expand message checks the same value before
        // expanding a group.
        if (activityState == 0) {
            isShowSofmpAboveBenefit = false;
            isOneViewClicking = false;
            showArrears = false;
            showOrderArrears = false;
            tv_confirm.setEnabled(true);
            // The toolbar menu is cleared before the fetch. The visible right-hand entry is
            // tv_menu, which each status branch sets again through setMenu or hides.
            if (toolbar != null)
                toolbar.getMenu().clear();
            // 请求网络，相当于页面刷新
            reqNet4OrderDetail();
        }
    }

    @Override
    public void initWidget() {
        // Registers with EventBus first, so onEventMainThread can replace orderId, and onDestroy
        // unregisters. The extras are read before findViews, and initSetViews needs the bound
        // views.
        EventBus.getDefault().register(this);//注册事件总线 接收新的订单id
        getBundleArgs();//接收传递过来的订单id
        findViews();
        initSetViews();
    }

    /**
     * 初始化布局和监听
     */
    private void initSetViews() {
        //toolbar
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.order_detail, new ToolbarHelper.OnBackClickListener() {
            @Override
            public void onBackClick() {
                // Same rule as onBackPressed. With isClear the order list is started with
                // clear-top and the flag passed on; otherwise the activity just finishes.
                if (isClear) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isClear", true);
                    startActivityClearTop(
                            OrderDetailActivity.this,
                            OrdersManageActivity.class,
                            bundle);
                } else {
                    finish();
                }
            }
        });//返回键
        // Stays hidden until a status branch calls setMenu.
        tv_menu.setVisibility(View.GONE);//取消订单菜单

        //隐藏所有不用显示的类容
        hiddenDifferent();

        // 加载框
        loadingUtil = new LoadingUtil(this);

        /**
         * 长租订单中禁止续租弹出框
         */
        cannotRetrentLongRent = new DialogUtils(this, true);
        // Long-rent renewal refusal. The left button only closes the dialog. The right button
        // closes it and dials storeContract as given, without the digit filtering used for the
        // phone row, and does nothing when the contact is empty.
        cannotRetrentLongRent.setDialog("温馨提示", "续租请联系管理员!", "稍后联系", "现在联系", new DialogUtils.CommonDialogClickListenter() {
            @Override
            public void confirm() {
                cannotRetrentLongRent.closeProgressDilog();
            }
        }, new DialogUtils.CommonDialogRightClickListenter() {
            @Override
            public void rightClick() {
                cannotRetrentLongRent.closeProgressDilog();
                if (orderDetailBean != null && !StrUtil.isEmpty(orderDetailBean.storeContract)) {
                    start2tel(orderDetailBean.storeContract);
                }
            }
        });

        /**
         * 使用中的 取消订单
         * 取消者需支付一定的违约金
         */
        cancelWithNoBillDailog = new DialogUtils(this, false);
        // Cancel-with-charge dialog. Its left button only closes the dialog; its right button
        // closes it and sends reqNet4CancelOrder. reqNet4UrlLiquidatedDamage later gives it a
        // message carrying the charge and shows it.
        cancelWithNoBillDailog.setDialog("取消订单",
                dialogContent4CancelWithNoBill, "确定", "取消", new DialogUtils.CommonDialogClickListenter() {
                    @Override
                    public void confirm() {
                        cancelWithNoBillDailog.closeProgressDilog();
                    }
                }, new DialogUtils.CommonDialogRightClickListenter() {
                    @Override
                    public void rightClick() {
                        cancelWithNoBillDailog.closeProgressDilog();
                        reqNet4CancelOrder();
                    }
                });

        /**
         *  待支付状态中的 取消订单
         */
        cancelWithNoPayDailog = new DialogUtils(this, true, new DialogUtils.DialogClickListener() {
            @Override
            public void leftEvent() {

            }

            @Override
            public void rightEvent() {
                reqNet4CancelOrder();
            }
        });
        // 设置提示信息
        cancelWithNoPayDailog.setDialog("订单提醒", "每日取消订单累计达到5次，当日将不能在再租用车辆，您是否确认取消订单？", "取消", "确定");

        /**
         * 拨打电话dailog
         */
        toDailDialog = new DialogUtils(this, true, new DialogUtils.DialogClickListener() {
            @Override
            public void leftEvent() {

            }

            @Override
            public void rightEvent() {

            }
        });
        // Placeholder setup. The phone branch of widgetClick sets the message, buttons and
        // listener again on each tap, choosing the number by rent type.
        toDailDialog.setDialog("", getResources().getString(R.string.contact_phone), "确定", null);
    }

    /**
     * 接收传递过来的订单参数
     */

    private void getBundleArgs() {
        Intent intent = getIntent();
        // The extras are optional. Without them orderId stays null, rentType stays 1 and
        // isNormalOrder stays false.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                orderId = bundle.getString("orderId");
                int tmpRentType = bundle.getInt("rentType");
                // Any other value, including the 0 that getInt returns when the key is absent,
                // keeps the default 1.
                if (tmpRentType == 1 || tmpRentType == 2) {
                    rentType = tmpRentType;
                }
                isClear = bundle.getBoolean("isClear");
                LogUtil.i(TAG, "orderId = " + orderId);
                //正常的预约订单没有支付时会被删除
                isNormalOrder = bundle.getBoolean("isNormalOrder", false);
            }
        }
    }

    //点击事件
    @Override
    public void widgetClick(View v) {
        // Shared listener for views registered with setOnClickListener(this) in the status
        // branches. A case can only fire if its view was registered for the status currently
        // shown.
        switch (v.getId()) {
            case R.id.tv_confirm: {// 支付
                // Registered only for short-rent status 0. The first tap disables the button and
                // opens payment; a tap while the flag is set only clears it. On return, reloadView
                // re-enables the button and clears the flag.
                if (orderDetailBean != null) {
                    if (!isOneViewClicking) {
                        isOneViewClicking = true;
                        tv_confirm.setEnabled(false);
                        reqNet4Pay();
                    } else {
                        //结束点击
                        isOneViewClicking = false;
                    }
                }
            }
            break;
            case R.id.rl_order_status: {//违章状态
                // Guarded by the bean's orderId, but the orderId field is what gets passed,
                // together with rentType as a string.
                if (orderDetailBean != null && !StrUtil.isEmpty(orderDetailBean.orderId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    bundle.putString("rentType", rentType + "");
                    startActivity(ViolationActivity.class, bundle);
                }
            }
            break;
            case R.id.rl_need_invoice: {// 需要发票
                Bundle bundle = new Bundle();
                // The listener is only set in status 6 after a response has arrived. invoice "0"
                // sends submit true and "1" sends submit false; any other value sends no "submit"
                // key at all.
                if ("0".equals(orderDetailBean.invoice)) {
                    bundle.putBoolean("submit", true);
                } else if ("1".equals(orderDetailBean.invoice)) {
                    bundle.putBoolean("submit", false);
                }
                bundle.putString("orderId", orderId);
                startActivity(InvoiceActivity.class, bundle);
            }
            break;
            case R.id.rl_get_car_loc:
            // 取车地点
            {
                if (orderDetailBean != null) {
                    // Opens the map at the pickup point. isStationType is false, so no stationType
                    // key is sent and the map screen gets only coordinates, address and type "1".
                    jump2Map(orderDetailBean.pickCarLatitude, orderDetailBean.pickCarLongitude, orderDetailBean.pickCarStationAddress, false, "没有取车网点的地理位置信息");
                }
            }
            break;
            case R.id.rl_return_car_loc:
                //还车站点选择
            {
                if (orderDetailBean != null) {
                    // The return location is changed through the station list request, which needs
                    // the car id; without one the tap does nothing.
                    if (!StrUtil.isEmpty(orderDetailBean.carId)) {
                        reqNet4StationList();
                    }
                }
            }

            break;
            case R.id.rl_telephone: {// 拨打电话
                // The row needs at least one contact, but long rent always dials the store contact
                // and short rent the company contact, whichever of them is set.
                if (orderDetailBean != null && (!StrUtil.isEmpty(orderDetailBean.companyContact) || !StrUtil.isEmpty(orderDetailBean.storeContract))) {
                    if (2 == rentType) {
                        toDailDialog.setDialog(null, orderDetailBean.storeContract, "取消", "呼出");
                    } else {
                        toDailDialog.setDialog(null, orderDetailBean.companyContact, "取消", "呼出");
                    }
                    toDailDialog.setEventListener(new DialogUtils.DialogClickListener() {
                        @Override
                        public void leftEvent() {

                        }

                        @Override
                        public void rightEvent() {
                            // Digits only; for example, "400-123 4567" becomes "4001234567". A
                            // contact with no digits gives an empty string, and no call is placed.
                            String telephone = null;
                            if (2 == rentType) {
                                telephone = getTelephone(orderDetailBean.storeContract);
                            } else {
                                telephone = getTelephone(orderDetailBean.companyContact);
                            }
                            if (!StrUtil.isEmpty(telephone)) {
                                start2tel(telephone);
                            }
                        }
                    });
                    toDailDialog.showTipsDialog();
                }
            }
            break;
            case R.id.btn_use_car: {// 点击按钮进行用车
                // The button stays unclickable until a later refresh of status 1 or 2 sets its
                // listener again, which makes it clickable once more.
                btn_use_car.setClickable(false);// 防止快速点击
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                startActivity(VehicleControlActivity2.class, bundle);
            }
            break;

            case R.id.iv_mask_rerent_know:
                // Dismisses the renewal overlay. Its order id was stored when the overlay was
                // shown, so it will not appear again for this order.
                rl_mask_rerent.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 只保留电话中的数字
     */
    public static String getTelephone(String contact) {
        // Keeps the characters 0 to 9 in order; for example, "(010) 8888-1234" gives
        // "01088881234". Empty or null input returns null.
        if (StrUtil.isEmpty(contact)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contact.length(); i++) {
            char c = contact.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 点击支付的事件,跳转分期订单界面
     */
    private void reqNet4Pay() {
        // Pays the whole order amount as needPay with order type 2, serialized with Gson for
        // DividTimePayActivity. sure2pay builds the same bean for the other pay types.
        Bundle bundle = new Bundle();
        DividOrderBean dividOrderBean = new DividOrderBean();
        dividOrderBean.orderAmount = orderDetailBean.orderAmount;
        dividOrderBean.orderId = orderId;
        dividOrderBean.orderNumber = orderDetailBean.orderNumber;
        dividOrderBean.needPay = orderDetailBean.orderAmount;
        dividOrderBean.orderType = 2;
        bundle.putString("order", GsonUtils.getString(dividOrderBean));
        startActivity(DividTimePayActivity.class, bundle);
    }

    private void addPriceItemView(String name, String price, ViewGroup viewGroup) {
        // Plain-name row whose divider is indented on the left.
        addPriceItemView(name, price, true, viewGroup);
    }

    private void addPriceItemView(Spanned spanned, String price, boolean addShortDeadline, ViewGroup viewGroup) {
        // Spanned-name variant, used for the advance row whose name carries HTML colour. The price
        // always gets the currency sign, even when empty or zero, and a divider is always added.
        View itemView = View.inflate(this, R.layout.item_order_price_item, null);
        TextView tv_item_name = itemView.findViewById(R.id.tv_item_name);
        TextView tv_item_value = itemView.findViewById(R.id.tv_item_value);
        tv_item_name.setText(spanned);
        tv_item_value.setText("\u00a5" + price);
        viewGroup.addView(itemView);

        View line_deadline = new View(this);
        line_deadline.setBackgroundColor(getResources().getColor(R.color.deadline_color));
        viewGroup.addView(line_deadline);
        // Layout params exist only after addView, so the cast runs after adding the line and needs
        // viewGroup to be a LinearLayout. The line is 0.5 dp high and is indented 12 dp when
        // addShortDeadline is set.
        LinearLayout.LayoutParams parama = (LinearLayout.LayoutParams) line_deadline.getLayoutParams();
        parama.width = LinearLayout.LayoutParams.MATCH_PARENT;
        parama.height = ScreenUtils.getInstance(this).dip2px(0.5f);
        if (addShortDeadline)
            parama.leftMargin = ScreenUtils.getInstance(this).dip2px(12f);
        line_deadline.setLayoutParams(parama);
    }

    private void addPriceItemView(String name, String price, boolean addShortDeadline, ViewGroup viewGroup) {
        // Same as the full variant, with a bottom divider added.
        addPriceItemView(name, price, addShortDeadline, true, viewGroup);
    }

    /**
     * @param name             费用名称 基本保险、不计免赔为0时显示"赠送" 押金为0时分情况显示已免、免押金
     * @param price            费用金额
     * @param addShortDeadline 分割线是否左侧缩进
     * @param addDeadline      用来判断是否添加底部分割线
     */
    private void addPriceItemView(String name, String price, boolean addShortDeadline, boolean addDeadline, ViewGroup viewGroup) {
        View itemView = View.inflate(this, R.layout.item_order_price_item, null);
        TextView tv_item_name = itemView.findViewById(R.id.tv_item_name);
        TextView tv_item_value = itemView.findViewById(R.id.tv_item_value);
        tv_item_name.setText(name);

        // Numeric prices are shown by sign. Below zero, the name turns orange-red and the value
        // shows a minus and the absolute Double; for example, "-10" shows 10.0 after the minus and
        // the currency sign. Zero depends on the name, and above zero the original text gets the
        // currency sign. Non-numeric text is shown as is.
        if (!StrUtil.isEmpty(price)) {
            //对卡券优惠进行特殊化的处理
            if (StrUtil.isNum(price)) {
                Double number = StrUtil.getNumber(price);
                if (number != null) {
                    if (number < 0) {
                        tv_item_name.setTextColor(getResources().getColor(R.color.color_orange_red));
                        tv_item_value.setText("- \uFFE5" + Math.abs(number));
                    } else if (number >= 0) {
                        tv_item_name.setTextColor(getResources().getColor(R.color.color_black));
                        if (number == 0) {
                            //金额为0元时 基本保险和不计免赔显示赠送 ,押金分情况显示已免，免押金
                            if ("押金".equals(name)) {
                                if ("1".equals(orderDetailBean.useBond)) {
                                    tv_item_value.setText("已免");
                                } else {
                                    tv_item_value.setText("免押金");
                                }
                            } else if ("基本保险".equals(name) || "不计免赔".equals(name)) {
                                tv_item_value.setText("赠送");
                            } else {
                                tv_item_value.setText("\u00a5" + price);
                            }
                        } else {
                            tv_item_value.setText("\u00a5" + price);
                        }
                    }
                }
            } else {
                tv_item_value.setText(price);
            }
        } else {
            // An empty price leaves the value blank while the name is still shown.
            tv_item_value.setText("");
        }
        viewGroup.addView(itemView);
        // With addDeadline false no line is added; callers use that for the last row of a group.
        if (addDeadline) {
            View line_deadline = new View(this);
            line_deadline.setBackgroundColor(getResources().getColor(R.color.deadline_color));
            viewGroup.addView(line_deadline);
            LinearLayout.LayoutParams parama = (LinearLayout.LayoutParams) line_deadline.getLayoutParams();
            parama.width = LinearLayout.LayoutParams.MATCH_PARENT;
            parama.height = ScreenUtils.getInstance(this).dip2px(0.5f);
            if (addShortDeadline)
                parama.leftMargin = ScreenUtils.getInstance(this).dip2px(12f);
            line_deadline.setLayoutParams(parama);
        }
    }

    /**
     * @param illegalStatus 0自办 1代办 2进行中
     */
    private void addPriceItemView(String name, String price, int illegalStatus, ViewGroup viewGroup) {
        View itemView = View.inflate(this, R.layout.item_order_price_item, null);
        TextView tv_item_name = itemView.findViewById(R.id.tv_item_name);
        TextView tv_item_value = itemView.findViewById(R.id.tv_item_value);
        tv_item_name.setText(name);
        Drawable arrow_right_icon = getResources().getDrawable(R.drawable.arrow_right_black);

        // The price is replaced by a status word for 2 and 0, and prefixed with a label and a
        // currency sign for 1. After that, only an unknown status can reach the numeric check
        // below with the raw price. The single caller passes 2.
        if (2 == illegalStatus) {
            price = "进行中";
            tv_item_value.setTextColor(getResources().getColor(R.color.color_grays));
        } else if (illegalStatus == 0) {
            price = "自办";
            tv_item_value.setTextColor(getResources().getColor(R.color.color_grays));
        } else if (1 == illegalStatus) {
            price = ("(代办) \uFFE5" + price);
            tv_item_value.setTextColor(getResources().getColor(R.color.color_orange_red));
        }

        if (!StrUtil.isEmpty(price)) {
            if (StrUtil.isNum(price)) {
                tv_item_value.setText("\u00a5" + price);
            } else {
                tv_item_value.setText(price);
            }
        } else {
            tv_item_value.setText("");
        }
        viewGroup.addView(itemView);
        // Only the three known statuses get the arrow and open the order's violations.
        if (illegalStatus >= 0 && illegalStatus <= 2) {
            if (arrow_right_icon != null) {
                tv_item_value.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_right_icon, null);
                tv_item_value.setCompoundDrawablePadding(ScreenUtils.getInstance(this).dip2px(7f));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    // 订单类型 短租 还是 长租
                    bundle.putString("rentType", rentType + "");
                    startActivity(ViolationActivity.class, bundle);
                }
            });
        }
        // Unlike the other overloads, this divider is always full width.
        View line_deadline = new View(this);
        line_deadline.setBackgroundColor(getResources().getColor(R.color.deadline_color));
        viewGroup.addView(line_deadline);
        LinearLayout.LayoutParams parama = (LinearLayout.LayoutParams) line_deadline.getLayoutParams();
        parama.width = LinearLayout.LayoutParams.MATCH_PARENT;
        parama.height = ScreenUtils.getInstance(this).dip2px(0.5f);
        line_deadline.setLayoutParams(parama);
    }

    /**
     * 清除费用列表中的view
     */
    public void clearPriceItemView() {
        // Called before each fee list is rebuilt, so groups from the previous response do not pile
        // up.
        ll_fee_container.removeAllViews();
    }

    public void reqNet4OrderDetail() {
        LogUtil.i(TAG, "获取订单详情~!");
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // The indicator is stopped in both callbacks. A response that parses to null only stops it
        // and leaves the previous view in place. The retry in onTips starts the indicator again
        // before requesting.
        loadingUtil.startShowLoading();
        /*检测长租 短租*/
        String message_url;
        // Long rent uses the reserve detail endpoint and short rent the other one. The bean type
        // is shared, but the two refresh paths read different fields, such as carTypeName and the
        // store fields for long rent and carName and the company fields for short rent.
        if (2 == rentType) {
            message_url = "https://demo.carrental.example/app/order/reserve/orderDetail";
        } else {
            message_url = "https://demo.carrental.example/app/order/orderDetail3";
        }
        /*请求网络传送订单id 获取订单详情*/
        NetHelper.reqNet4Data(this, message_url, params, new DefaultNetCallBack2() {

                    @Override
                    public void onSuccess(String data) {
                        loadingUtil.stopShowLoading();
                        LogUtil.i(TAG, data);
                        orderDetailBean = GsonUtils.parse2Bean(data, OrderDetailBean.class);
                        if (orderDetailBean != null) {
                            LogUtil.i(TAG, "获取到了订单详情信息,刷新界面显示");
                            refreshView();
                        }
                    }

                    @Override
                    public void onTips(String code, final String msg) {
                        loadingUtil.stopShowLoading();
                        handleTip(code, msg, new BtnCallBack() {
                            @Override
                            public void onClick(View view) {
                                loadingUtil.startShowLoading();
                                reqNet4OrderDetail();
                            }
                        });
                    }
                }
        );
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        /**
         *   《-------判断是不是长租订单-------》
         */
        if (2 == rentType) {
            // Long rent has its own path, and nothing below runs for it.
            refreshViewWhenLongRent();
        } else {
            // The holders and the visibility are reset before a missing or unparsable status
            // returns early. Such a response therefore leaves the status-specific parts hidden
            // rather than stale.
            holders.clear();
            hiddenDifferent();

            if (StrUtil.isEmpty(orderDetailBean.status))
                return;

            //获取订单状态
            Integer status = StrUtil.getInteger(orderDetailBean.status);
            if (status == null)
                return;

            //预约订单如果订单状态为取消 表示没有支付
            if (isNormalOrder && 7 == status) {
                // Shown on every refresh while the flag holds and the status is 7, for example on
                // each return to the screen.
                DialogUtils dialogUtils = new DialogUtils(this, false);
                dialogUtils.setDialog("温馨提示", "由于您10分钟内未支付成功,订单已被取消,钱款将被退回", "确定", null, null, null);
                dialogUtils.showTipsDialog();
            } else {
                isNormalOrder = false;
            }

            /**
             * 《-----所有状态都显示------》
             */
            showText(tv_order_number_value, orderDetailBean.orderNumber);//订单编号
            showText(tv_car_type, orderDetailBean.carName);
            //车牌号
            if (!StrUtil.isEmpty(orderDetailBean.license))
                showText(tv_car_licence, MyApplication.hiddenLicense(orderDetailBean.license));
            showText(tv_company_name, orderDetailBean.companyName);//公司名称
            showText(tv_telephone, orderDetailBean.companyContact);//共享汽车电话

            // The label first comes from STATUS_TYPE, and status 3 refines it.
            // returnViolationStatus 0 gives a settling label and 1 or 4 an arrears label. Anything
            // else gives the peccancy label, with an unparsable peccancyStatus counted as 1. Only
            // status 3 makes the status row open the violation screen.
            if (Arrays.asList(statusArr).contains(status)) {
                showText(tv_order_status_value, OrderBean.STATUS_TYPE[status]);
                if (status == 3) {
                    Integer returnViolationStatus = StrUtil.getInteger(orderDetailBean.returnViolationStatus);
                    if (returnViolationStatus != null) {
                        if (returnViolationStatus == 0) {//结算中
                            showText(tv_order_status_value, "结算中");
                        } else if (returnViolationStatus == 1 || returnViolationStatus == 4) {
                            showText(tv_order_status_value, "欠费");
                        } else {
                            Integer illegalStatus = StrUtil.getInteger(orderDetailBean.peccancyStatus);//0 无违章 1 有违章 2 处理中
                            if (illegalStatus == null)
                                illegalStatus = Integer.valueOf(1);//默认值为显示为违章1
                            if (illegalStatus >= 0 && illegalStatus <= 2)
                                showText(tv_order_status_value, OrderDetailBean.STATUS_ILLEGAL[illegalStatus]);
                        }
                    }
                    rl_order_status.setOnClickListener(this);
                } else {
                    rl_order_status.setOnClickListener(null);
                }
            }

            //电话点击事件
            rl_telephone.setOnClickListener(this);

            // Each case turns on only what that status needs and relies on hiddenDifferent having
            // turned everything off first. Statuses not listed here get only the common fields.
            switch (status) {
                case 0:
                    /**
                     * <-------------待支付 status 0 -------------->
                     */
                    ll_cannot_use.setVisibility(View.VISIBLE);
                    rl_get_car_loc.setVisibility(View.VISIBLE);//取车位置
                    rl_return_car_loc.setVisibility(View.VISIBLE);//还车位置
                    ll_order_detail_pay_comfirm.setVisibility(View.VISIBLE);// 确认付款
                    ll_fee_container.setVisibility(View.VISIBLE);//费用分布
                    deadline_balance_pay.setVisibility(View.GONE);//待支付的分割线
                    //显示预计用车取车时间
                    showTimeAndLocBeforeUse(status);
                    // A missing amount shows 0.00, so the total never reads blank.
                    if (!StrUtil.isEmpty(orderDetailBean.orderAmount)) {
                        showText(tv_price_total, "\u00a5" + orderDetailBean.orderAmount);//待支付 时 显示订单的金额
                    } else {
                        showText(tv_price_total, "\u00a5" + "0.00");
                    }
                    /**
                     * 设置取消订单
                     */
                    setMenu("取消订单", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击取消订单操作
                            cancelOrder();
                        }
                    });
                    // The pay button goes through widgetClick here. showBottomPayPanel installs
                    // its own listener for the other pay flows.
                    tv_confirm.setOnClickListener(this);//确认支付

                    clearPriceItemView();
                    // The fee list uses the in-use layout: the sub-order groups plus a totals
                    // group. For status 0 that totals group hides the paid amount and drops the
                    // divider under the sofmp row.
                    if (orderDetailBean.detailPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice.size() > 0) {
                        showSonOrderOfUsing();
                    }
                    break;
                case 1:
                    /**
                     * <------------- status 1 -------------->
                     */
                    ll_cannot_use.setVisibility(View.VISIBLE);
                    rl_get_car_loc.setVisibility(View.VISIBLE); //取车位置
                    rl_return_car_loc.setVisibility(View.VISIBLE);//还车位置
                    rl_use_car.setVisibility(View.VISIBLE);//  用车按钮
                    deadline_use_car.setVisibility(View.GONE);//用车分割线
                    ll_fee_container.setVisibility(View.VISIBLE);
                    deadline_balance_pay.setVisibility(View.GONE);//待支付分割线
                    showTimeAndLocBeforeUse(status);

                    // allowCancle "1" offers cancellation and "0" offers renewal; any other value
                    // leaves the menu hidden.
                    String allowCancle = orderDetailBean.allowCancle;
                    if ("1".equals(allowCancle)) {
                        //允许取消订单
                        setMenu("取消订单", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击取消订单操作
                                cancelOrder();
                            }
                        });
                    } else if ("0".equals(allowCancle)) {
                        setMenu("续租", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reqNet4judgeCanRerentDeep();
                            }
                        });
                    }
                    clearPriceItemView();
                    if (orderDetailBean.detailPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice.size() > 0) {
                        showSonOrderOfUsing();
                    }
                    btn_use_car.setOnClickListener(this);// 用车
                    break;
                case 2:
                    /**
                     *  <-------------使用中（ 按钮） status 2 -------------->
                     */
                    ll_can_use.setVisibility(View.VISIBLE);
                    rl_real_used_time.setVisibility(View.VISIBLE);// 实际用时
                    rl_get_car_loc.setVisibility(View.VISIBLE);//取车位置
                    rl_return_car_loc.setVisibility(View.VISIBLE);//还车位置
                    rl_use_car.setVisibility(View.VISIBLE);//用车按钮
                    ll_fee_container.setVisibility(View.VISIBLE);
                    // Fills times and addresses and turns the location taps on. Only the status 2
                    // branch of that method applies here.
                    showTimeAndLocWhenUsingAndDone(status);
                    //续租 按钮
                    setMenu("续租", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reqNet4judgeCanRerentDeep();
                        }
                    });
                    btn_use_car.setOnClickListener(this);
                    //显示续租引导
                    showRerentMask();
                    /**
                     * 显示 当正在使用中 遇到的 违章情况
                     */
                    if (!StrUtil.isEmpty(orderDetailBean.peccancyStatus)) {
                        Integer peccancyStatus = StrUtil.getInteger(orderDetailBean.peccancyStatus);//0 无违章 1 有违章 2 处理中
                        if (peccancyStatus != null && peccancyStatus >= 0 && peccancyStatus <= 2) {
                            rl_order_using_illegal_status.setVisibility(View.VISIBLE);
                            showText(tv_order_using_illegal_status, OrderDetailBean.STATUS_ILLEGAL2[peccancyStatus]);
                            //给订单状态添加点击事件,可以进行对违章的查看缴费操作
                            rl_order_using_illegal_status.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转到违章界面
                                    Bundle bundle = new Bundle();
                                    bundle.putString("orderId", orderDetailBean.orderId);
                                    bundle.putString("rentType", rentType + "");
                                    startActivity(ViolationActivity.class, bundle);
                                }
                            });
                        } else {
                            rl_order_using_illegal_status.setVisibility(View.GONE);
                        }
                    } else {
                        rl_order_using_illegal_status.setVisibility(View.GONE);
                    }
                    /**
                     *      《-------------显示费用列表-------------》
                     */
                    clearPriceItemView();
                    if (orderDetailBean.detailPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice.size() > 0) {
                        showSonOrderOfUsing();
                    }
                    break;
                case 3:
                    /**
                     * <-------------待结算（ 按钮）status 3-------------->
                     */
                    ll_fee_container.setVisibility(View.VISIBLE);//订单详情费用的container
                    deadline_balance_pay.setVisibility(View.GONE);
                    deadline_journey_distance1.setVisibility(View.GONE);
                    //分割线显示
                    deadline_return_car_loc.setVisibility(View.VISIBLE);
                    deadline_real_use_time.setVisibility(View.GONE);
                    deadline_journey_distance.setVisibility(View.GONE);
                    rl_get_car_loc.setVisibility(View.VISIBLE);//取车位置
                    rl_return_car_loc.setVisibility(View.VISIBLE);//还车位置
                    /**
                     * 在此处去掉取车点的点击事件
                     */
                    rl_get_car_loc.setOnClickListener(null);
                    // Both taps are cleared, so neither the map nor the station list opens in this
                    // status; carNameClickEvent then removes the arrows to match.
                    rl_return_car_loc.setOnClickListener(null);
                    carNameClickEvent();
                    /**
                     *   《-------------显示费用列表-------------》
                     */
                    clearPriceItemView();
                    // The sub-order groups come first and the totals group after them, so when
                    // both exist the totals holder is the last entry in holders. The accordion in
                    // showAndAddSonOrder relies on that when it collapses the last group as a
                    // totals group.
                    if (orderDetailBean.detailPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice.size() > 0) {
                        showAndAddSonOrder();
                    }
                    if (orderDetailBean.detailPrice != null
                            && orderDetailBean.detailPrice.totalPrice != null) {
                        showAndAddAmountFee();
                    }
                    /**
                     * 隐藏菜单栏
                     */
                    tv_menu.setVisibility(View.GONE);
                    break;
                case 6:
                    /**
                     *  <-------------显示发票-------------> status 6
                     */
                    ll_fee_container.setVisibility(View.VISIBLE);
                    rl_need_invoice.setVisibility(View.VISIBLE);//申请发票
                    deadline_invoice.setVisibility(View.VISIBLE);//申请发票分割线
                    deadline_balance_pay.setVisibility(View.GONE);
                    deadline_return_car_loc.setVisibility(View.VISIBLE);//分割线显示
                    deadline_journey_distance.setVisibility(View.GONE);
                    rl_get_car_loc.setVisibility(View.VISIBLE);//取车位置
                    rl_return_car_loc.setVisibility(View.VISIBLE);//还车位置

                    carNameClickEvent();

                    // Any invoice value other than "0" or "1" leaves the invoice text unchanged.
                    if ("0".equals(orderDetailBean.invoice)) {
                        showText(tv_need_invoice, "未申请");
                    } else if ("1".equals(orderDetailBean.invoice)) {
                        showText(tv_need_invoice, "已申请");
                    }
                    //申请发票
                    rl_need_invoice.setOnClickListener(this);
                    // These write the same addresses that carNameClickEvent has just shown.
                    showText(tv_get_car_loc, orderDetailBean.pickCarAddress);
                    showText(tv_return_car_loc, orderDetailBean.returnCarAddress);
                    /**
                     *  《------------显示费用列表--------------》
                     */
                    clearPriceItemView();
                    if (orderDetailBean.detailPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice.size() > 0) {
                        showAndAddSonOrder();
                    }
                    if (orderDetailBean.detailPrice != null
                            && orderDetailBean.detailPrice.totalPrice != null) {
                        showAndAddAmountFee();
                    }
                    /**
                     *   《---------------隐藏菜单栏--------------->
                     */
                    tv_menu.setVisibility(View.GONE);
                    break;
                case 7:
                    /**
                     *  《--------------已取消--------------》 status 7
                     */
                    ll_cannot_use.setVisibility(View.GONE);
                    rl_get_car_loc.setVisibility(View.VISIBLE);//取车位置
                    rl_return_car_loc.setVisibility(View.VISIBLE);//还车位置
                    ll_fee_container.setVisibility(View.VISIBLE);
                    deadline_balance_pay.setVisibility(View.GONE);//待支付分割线
                    deadline_journey_distance.setVisibility(View.GONE);
                    deadline_use_car.setVisibility(View.GONE);
                    deadline_real_use_time.setVisibility(View.GONE);
                    /**
                     * 《---------------费用显示
                     */
                    clearPriceItemView();
                    // Clears the location taps and arrows. The fee list then holds the sub-order
                    // groups without the in-use totals, followed by a liquidated-damages block
                    // when that value is above zero.
                    showTimeAndLocWhenCancel(status);

                    /**
                     * 隐藏菜单栏
                     */
                    tv_menu.setVisibility(View.GONE);
                    /* 显示全部费*/
                    if (orderDetailBean.detailPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice != null
                            && orderDetailBean.detailPrice.orderSonPrice.size() > 0) {
                        showSonOrderWhenUsingOrCancel(false);
                    }
                    if (orderDetailBean.detailPrice != null
                            && orderDetailBean.detailPrice.totalPrice != null
                            && !StrUtil.isEmpty(orderDetailBean.detailPrice.totalPrice.totalAmount)) {
                        // Paid cancelled orders also get a paid-amount block. A missing or zero
                        // amount leaves the switch, and nothing more is added.
                        if ("1".equals(orderDetailBean.orderPayStatus)) {
                            Double totalAmount = StrUtil.getNumber(orderDetailBean.detailPrice.totalPrice.totalAmount);
                            if (totalAmount == null || totalAmount == 0)
                                break;
                            View inflate = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
                            ViewHolderSonOrder holder = new ViewHolderSonOrder();
                            findSonOrderView(inflate, holder);
                            ll_fee_container.addView(inflate);
                            hiddenBigPartSonOrder(holder);
                            addPriceItemView("实付金额", orderDetailBean.detailPrice.totalPrice.totalAmount, false, false, holder.ll_fee_container);
                            expandDelayed(holder.ll_shrink);
                        }
                    }
                    break;
            }
        }
    }

    private void refreshViewWhenLongRent() {
        // One layout for every long-rent status, with store names, store phone and store
        // locations. Status decides the label, the violation row, the map taps, the menu, the pay
        // panel and a one-time notice. The fee list always uses the in-use layout.
        holders.clear();
        hiddenDifferent();
        // This divider is shown only for long rent; hiddenDifferent hides it again on the next
        // refresh.
        deadline5.setVisibility(View.VISIBLE);

        if (StrUtil.isEmpty(orderDetailBean.status))
            return;

        //获取订单状态
        Integer status = StrUtil.getInteger(orderDetailBean.status);
        if (status == null)
            return;

        /**
         * 《-----所有状态都显示------》
         */
        showText(tv_order_number_value, orderDetailBean.orderNumber);//订单编号
        showText(tv_car_type, orderDetailBean.carTypeName);
        //车牌号
        if (!StrUtil.isEmpty(orderDetailBean.license))
            showText(tv_car_licence, MyApplication.hiddenLicense(orderDetailBean.license));
        showText(tv_company_name, orderDetailBean.companyName);//公司名称

        if (Arrays.asList(statusArr).contains(status)) {
            showText(tv_order_status_value, OrderBean.STATUS_TYPE[status]);
            /**
             * 显示 当正在使用中 遇到的 违章情况
             */
            if (status == 3 || status == 2) {
                // For statuses 2 and 3, an unparsable peccancyStatus counts as 0. A value of 1
                // shows the violation label and a pending row that opens the violation screen. A
                // value of 0 sets a label by status and hides the row, and other values keep the
                // STATUS_TYPE label.
                Integer illegalStatus = StrUtil.getInteger(orderDetailBean.peccancyStatus);//0 无违章 1 有违章
                if (illegalStatus == null)
                    illegalStatus = Integer.valueOf(0);
                if (1 == illegalStatus) {//有违章
                    showText(tv_order_status_value, "违章");

                    rl_order_using_illegal_status.setVisibility(View.VISIBLE);
                    showText(tv_order_using_illegal_status, "待处理");
                    rl_order_using_illegal_status.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到违章界面
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", orderDetailBean.orderId);
                            bundle.putString("rentType", rentType + "");
                            startActivity(ViolationActivity.class, bundle);
                        }
                    });
                } else if (illegalStatus == 0) {
                    if (status == 3)
                        showText(tv_order_status_value, "待查违章中");
                    else if (status == 2)
                        showText(tv_order_status_value, "使用中");

                    rl_order_using_illegal_status.setVisibility(View.GONE);
                }
            } else {
                rl_order_status.setOnClickListener(null);
            }
        }

        //门店电话点击事件
        rl_telephone.setOnClickListener(this);
        rl_shop_name.setVisibility(View.VISIBLE);

        ll_can_use.setVisibility(View.GONE);
        rl_real_used_time.setVisibility(View.GONE);
        rl_get_car_loc.setVisibility(View.VISIBLE);//取车位置
        rl_return_car_loc.setVisibility(View.VISIBLE);//还车位置
        rl_use_car.setVisibility(View.GONE);//用车按钮
        ll_fee_container.setVisibility(View.VISIBLE);//费用分布

        // rentType does not change after getBundleArgs, so these store labels never have to be
        // switched back on this screen.
        tv_label_telephone.setText("门店电话");
        showText(tv_telephone, orderDetailBean.storeContract);
        showText(tv_shop_name, orderDetailBean.storeName);
        showText(tv_pick_car_loc, "取车门店");
        showText(tv_label_return_car_loc, "还车门店");
        showText(tv_get_car_loc, orderDetailBean.pickCarStoreName);
        showText(tv_return_car_loc, orderDetailBean.returnCarStoreName);
        /**
         * 门店地址在状态6和已取消状态下不跳转
         */
        if (status == 6 || status == 7) {
            tv_return_car_loc.setCompoundDrawables(null, null, null, null);
            tv_get_car_loc.setCompoundDrawables(null, null, null, null);
            rl_get_car_loc.setOnClickListener(null);
            rl_return_car_loc.setOnClickListener(null);
        } else {
            rl_get_car_loc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * 在此处去往取车门店的位置信息
                     */
                    if (orderDetailBean != null) {
                        jump2Map(orderDetailBean.pickCarStoreLatitude, orderDetailBean.pickCarStoreLongitude, orderDetailBean.pickCarStoreAddress, true, "没有取车门店的地理位置信息", true);
                    }
                }
            });
            rl_return_car_loc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderDetailBean != null) {
                        jump2Map(orderDetailBean.returnCarStoreLatitude, orderDetailBean.returnCarStoreLongitude, orderDetailBean.returnCarStoreAddress, true, "没有还车门店的地理位置信息", false);
                    }
                }
            });
        }
        /*设置取消订单*/
        if ("1".equals(orderDetailBean.allowCancle)) {
            setMenu("取消订单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrderWhenLongRent();
                }
            });
        } else if (status <= 2) {
            setMenu("续租", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cannotRetrentLongRent.showTipsDialog();
                }
            });
        } else {
            tv_menu.setVisibility(View.GONE);
        }

        clearPriceItemView();
        // The clear above has already emptied the container, so the clear inside the branch only
        // repeats it.
        if (orderDetailBean.detailPrice != null
                && orderDetailBean.detailPrice.orderSonPrice != null
                && orderDetailBean.detailPrice.orderSonPrice.size() > 0) {
            clearPriceItemView();
            showSonOrderOfUsing();
        }

        // Pending long-rent orders show the store-payment panel, pay type 7, with the order
        // amount. An empty amount shows no panel.
        if (status == 0) {
            //待支付
            if (!StrUtil.isEmpty(orderDetailBean.orderAmount)) {
                Double number = StrUtil.getNumber(orderDetailBean.orderAmount);
                showBottomPayPanel(number, 7);
            }

            // Preference pair longOrderId and longOrderNotice. When the stored id matches this
            // order and the notice flag is set, the flag is reset before the dialog shows, so the
            // notice appears once.
            String longOrderId = SPUtils.getString(this, "longOrderId", "");
            if (!StrUtil.isEmpty(longOrderId) && orderDetailBean.orderId.equals(longOrderId)) {
                //判断是否需要显示提示框
                Boolean notice = SPUtils.getBoolean(this, "longOrderNotice", false);
                if (notice) {
                    //重置长租提示
                    SPUtils.saveBoolean(this, "longOrderNotice", false);

                    //显示提示框
                    DialogUtils noticeDialog = new DialogUtils(this, false, new DialogUtils.DialogClickListener() {
                        @Override
                        public void leftEvent() {

                        }

                        @Override
                        public void rightEvent() {

                        }
                    });
                    noticeDialog.setDialog("温馨提示", "订单未支付，但已为您保留了此订单，请于租车前去门店完成支付", null, "确定");
                    noticeDialog.showTipsDialog();
                }
            }
        } else {
            //清除状态
            String longOrderId = SPUtils.getString(this, "longOrderId", "");
            if (!StrUtil.isEmpty(longOrderId) && orderDetailBean.orderId.equals(longOrderId)) {
                SPUtils.saveString(this, "longOrderId", "");
                SPUtils.saveBoolean(this, "longOrderNotice", false);
            }
        }
    }

    private void jump2Map(String pickCarLatitude, String pickCarLongitude, String pickCarNetAddress, boolean isStationType, String noLatlngTips) {
        // The extra flag defaults to pickup; it matters only when isStationType is true.
        jump2Map(pickCarLatitude, pickCarLongitude, pickCarNetAddress, isStationType, noLatlngTips, true);
    }

    private void jump2Map(String pickCarLatitude, String pickCarLongitude, String pickCarNetAddress, boolean isStationType, String noLatlngTips, boolean isPickCarStore) {
        // Both coordinates must be non-empty strings and are passed on as text; otherwise a short
        // toast shows noLatlngTips. The stationType key is sent only for stores, "0" for pickup
        // and "1" for return, while "type" is always "1".
        if (!StrUtil.isEmpty(pickCarLatitude) && !StrUtil.isEmpty(pickCarLongitude)) {
            Bundle bundle = new Bundle();
            bundle.putString("latitude", pickCarLatitude);
            bundle.putString("longitude", pickCarLongitude);
            if (isStationType)
                if (isPickCarStore)
                    bundle.putString("stationType", "0");
                else
                    bundle.putString("stationType", "1");
            bundle.putString("type", "1");
            // 添加取车地址
            bundle.putString("pickCarAddress", pickCarNetAddress);
            startActivity(CarOrStationLocActivity2.class, bundle);
        } else {
            ToastUtil.showShort(this.getApplicationContext(), noLatlngTips);
        }
    }

    private void cancelOrderReserver() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        loadingUtil.startShowLoading();
        String message_url = "https://demo.carrental.example/app/order/reserve/cancleOrder";
        // On success it stores currentOrder as false, and half a second later handler message 1
        // runs reloadView to show the new status. Errors are passed to the base callback's onTips
        // with the message only.
        NetHelper.reqNet4Data(this, message_url, params, new DefaultNetCallBack2() {

                    @Override
                    public void onSuccess(String data) {
                        //设置长租预约状态
                        SPUtils.saveBoolean(getApplicationContext(), "currentOrder", false);
                        loadingUtil.stopShowLoading();
                        handler.sendEmptyMessageDelayed(1, 500);
                    }

                    @Override
                    public void onTips(String code, String msg) {
                        loadingUtil.stopShowLoading();
                        super.onTips(msg);
                    }
                }
        );
    }

    private void showSonOrderWhenUsingOrCancel(boolean isUsing) {
        // Builds one group per sub-order with its price and planned times, without mileage or real
        // use. After that comes either the totals group, when isUsing is set, or a
        // liquidated-damages group. These groups are not added to holders, so they take no part in
        // the accordion.
        for (int i = 0; i < orderDetailBean.detailPrice.orderSonPrice.size(); i++) {
            OrderDetailBean.OrderSonPrice entry = orderDetailBean.detailPrice.orderSonPrice.get(i);

            View inflate = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
            ViewHolderSonOrder holder = new ViewHolderSonOrder();
            findSonOrderView(inflate, holder);
            ll_fee_container.addView(inflate);
            //在这里面隐藏掉行驶距离和实际用车
            hiddenPartSonOrder(holder);

            if (!StrUtil.isEmpty(entry.actuallyAmount)) {
                showText(holder.tv_order_price, "\u00a5" + entry.actuallyAmount);
            }
            // An unparsable type leaves the inflated group without labels, and expandDelayed is
            // not reached for it.
            Integer type = StrUtil.getInteger(entry.type);
            if (type == null)
                continue;

            holder.tv_order_typename.setText(SON_ORDER_TYPE[type - 1]);
            // Types 1 to 3 get the timetable marker and the planned duration. Short rent formats
            // the duration with getDiffTime and long rent with DateUtils.getDiff.
            if (type < 4 && type > 0) {
                holder.tv_real_get.setText(TIMETABLE_GET[type - 1]);
                // 显示预计用时
                Date pickCarDate = TimeUtils.getDate(entry.startTime, "yyyy-MM-dd HH:mm");
                Date returnCarDate = TimeUtils.getDate(entry.endTime, "yyyy-MM-dd HH:mm");
                String showDiffTime = null;
                if (rentType == 1) {
                    showDiffTime = getDiffTime(pickCarDate, returnCarDate);
                } else if (rentType == 2) {
                    showDiffTime = DateUtils.getDiff(entry.startTime, entry.endTime, "yyyy-MM-dd HH:mm");
                }
                if (!StrUtil.isEmpty(showDiffTime)) {
                    showText(holder.tv_hold_time, showDiffTime);//预计用时
                }

                //格式
                String format = "MM-dd HH:mm";
                // Pending long-rent orders use yy-MM-dd HH:mm instead of MM-dd HH:mm, which adds a
                // two-digit year in front of the month.
                if ("0".equals(orderDetailBean.status) && 2 == rentType) {
                    //待支付 并且 长租
                    format = "yy-MM-dd HH:mm";
                }

                String startTime = TimeUtils.changeDateFormat(entry.startTime, "yyyy-MM-dd HH:mm", format);
                String endTime = TimeUtils.changeDateFormat(entry.endTime, "yyyy-MM-dd HH:mm", format);
                if (!StrUtil.isEmpty(startTime)) {
                    showText(holder.tv_canuse_get_time, startTime);
                }
                if (!StrUtil.isEmpty(endTime)) {
                    showText(holder.tv_canuse_pre_return_time, endTime);
                }
            }
            expandDelayed(holder.ll_shrink);
        }
        if (isUsing) {
            View inflate = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
            ViewHolderSonOrder holder = new ViewHolderSonOrder();
            findSonOrderView(inflate, holder);
            ll_fee_container.addView(inflate);

            hiddenBigPartSonOrder(holder);
            //有实付金额时加入实付金额
            String[] fees;
            // The paid amount joins the array only when it is non-empty, so the array has three or
            // four entries, with index 3 being the paid amount.
            if (orderDetailBean.detailPrice.totalPrice != null
                    && !StrUtil.isEmpty(orderDetailBean.detailPrice.totalPrice.totalAmount)) {
                fees = new String[]{orderDetailBean.detailPrice.deposit,//押金
                        orderDetailBean.detailPrice.wzDeposit,//违章押金
                        orderDetailBean.detailPrice.sofmp,//不计免赔
                        orderDetailBean.detailPrice.totalPrice.totalAmount};//实付金额
            } else {
                fees = new String[]{orderDetailBean.detailPrice.deposit,//押金
                        orderDetailBean.detailPrice.wzDeposit,//违章押金
                        orderDetailBean.detailPrice.sofmp};//不计免赔
            }

            // Index of the last non-zero entry of fees, or -1 if all are zero. It decides which
            // rows are drawn without a bottom divider. For example {500, 0, 0} gives 0, so the
            // deposit rows end the group without a divider.
            int showDeadline = -1;
            if (fees.length > 0) {
                for (int i = fees.length - 1; i >= 0; i--) {
                    if (!isNullOrZero(fees[i])) {
                        showDeadline = i;
                        break;
                    }
                }
            }
            //加入免押的判断
            if ("1".equals(orderDetailBean.useBond)) {
                orderDetailBean.detailPrice.deposit = "0";
            }

            // Long-rent orders with status "7" and orderPayStatus "1" skip the deposit, violation
            // deposit and sofmp rows and keep only the paid-amount row.
            boolean isLongRentAndPayedAndCanceledOrder = false;
            if (rentType == 2 && "7".equals(orderDetailBean.status)
                    && "1".equals(orderDetailBean.orderPayStatus)) {
                isLongRentAndPayedAndCanceledOrder = true;
            }

            //显示押金
            if (!isLongRentAndPayedAndCanceledOrder && !StrUtil.isEmpty(orderDetailBean.detailPrice.deposit)) {
                if (showDeadline == 0) {
                    addPriceItemView("押金", orderDetailBean.detailPrice.deposit, false, false, holder.ll_fee_container);
                } else {
                    addPriceItemView("押金", orderDetailBean.detailPrice.deposit, holder.ll_fee_container);
                }
            }
            // 显示违章押金
            if (!isLongRentAndPayedAndCanceledOrder && !isNullOrZero(orderDetailBean.detailPrice.wzDeposit)) {
                if (showDeadline == 0) {
                    addPriceItemView("违章押金", orderDetailBean.detailPrice.wzDeposit, false, false, holder.ll_fee_container);
                } else {
                    addPriceItemView("违章押金", orderDetailBean.detailPrice.wzDeposit, holder.ll_fee_container);
                }

            }
            // 显示不计免赔费用
            if (!isLongRentAndPayedAndCanceledOrder && !isNullOrZero(orderDetailBean.detailPrice.sofmp)) {
                if (showDeadline == 1) {
                    addPriceItemView("不计免赔", orderDetailBean.detailPrice.sofmp, false, false, holder.ll_fee_container);
                } else {
                    //待支付状态 不显示分割线
                    if (!"0".equals(orderDetailBean.status)) {
                        addPriceItemView("不计免赔", orderDetailBean.detailPrice.sofmp, holder.ll_fee_container);
                    } else {
                        addPriceItemView("不计免赔", orderDetailBean.detailPrice.sofmp, false, false, holder.ll_fee_container);
                    }
                }
            }
            // The paid-amount row is dropped when it is zero or negative and for status "0", and
            // it never gets a divider.
            if (orderDetailBean.detailPrice.totalPrice != null
                    && !isNullOrZero(orderDetailBean.detailPrice.totalPrice.totalAmount)) {
                //待支付状态不显示
                if (!"0".equals(orderDetailBean.status)) {
                    addPriceItemView("实付金额", orderDetailBean.detailPrice.totalPrice.totalAmount, false, false, holder.ll_fee_container);
                }
            }
            expandDelayed(holder.ll_shrink);
        } else if (!StrUtil.isEmpty(orderDetailBean.detailPrice.liquidatedDamages)) {
            Double number = StrUtil.getNumber(orderDetailBean.detailPrice.liquidatedDamages);
            if (number == null || number == 0)
                return;
            View inflate = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
            ViewHolderSonOrder holder = new ViewHolderSonOrder();
            findSonOrderView(inflate, holder);
            ll_fee_container.addView(inflate);
            hiddenBigPartSonOrder(holder);

            addPriceItemView("违约金", orderDetailBean.detailPrice.liquidatedDamages, false, false, holder.ll_fee_container);
            expandDelayed(holder.ll_shrink);
        }
    }

    //使用中子订单的情况
    private void showSonOrderOfUsing() {
        // Same builder, with the totals group appended.
        showSonOrderWhenUsingOrCancel(true);
    }

    /**
     * Strips the arrows from both address texts and shows the plain addresses. Their click
     * listeners are left as they were.
     */
    private void carNameClickEvent() {
        tv_get_car_loc.setCompoundDrawables(null, null, null, null);
        tv_return_car_loc.setCompoundDrawables(null, null, null, null);
        showText(tv_get_car_loc, orderDetailBean.pickCarAddress);
        showText(tv_return_car_loc, orderDetailBean.returnCarAddress);
    }


    //在待结算、已发票状态显示子订单
    private void showAndAddSonOrder() {
        // Builds the settled groups: name, paid amount, charge rows, times and mileage. Each group
        // is then registered in holders with an accordion listener.
        for (int i = 0; i < orderDetailBean.detailPrice.orderSonPrice.size(); i++) {
            OrderDetailBean.OrderSonPrice entry = orderDetailBean.detailPrice.orderSonPrice.get(i);

            View inflate = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
            ViewHolderSonOrder holder = new ViewHolderSonOrder();
            findSonOrderView(inflate, holder);
            ll_fee_container.addView(inflate);

            // An unparsable type leaves an empty inflated group that is never added to holders.
            Integer type = StrUtil.getInteger(entry.type);
            if (type == null)
                continue;

            holder.tv_order_typename.setText(SON_ORDER_TYPE[type - 1]);
            if (type < 4) {
                holder.tv_real_get.setText(TIMETABLE_GET[type - 1]);
            }
            if (!StrUtil.isEmpty(entry.actuallyAmount)) {
                showText(holder.tv_order_price, "\u00a5" + entry.actuallyAmount);
            }

            if (entry.orderSonPrices != null && entry.orderSonPrices.size() > 0) {
                for (int j = 0; j < entry.orderSonPrices.size(); j++) {
                    OrderDetailBean.OrderSonPrices item = entry.orderSonPrices.get(j);
                    // Rows missing a name or an amount are skipped. Rows with code PECCANCYFEE
                    // link to the violation screen, and the last row by index gets no divider.
                    if (item == null || StrUtil.isEmpty(item.chargeName) || StrUtil.isEmpty(item.amount))
                        continue;
                    /*
                     * 判断是不是违章
                     */
                    if ("PECCANCYFEE".equals(item.itemCode)) {
                        addPriceItemView(item.chargeName, item.amount, 2, holder.ll_fee_container);
                    } else {
                        if (j < entry.orderSonPrices.size() - 1) {
                            addPriceItemView(item.chargeName, item.amount, holder.ll_fee_container);
                        } else {
                            addPriceItemView(item.chargeName, item.amount, false, false, holder.ll_fee_container);
                        }
                    }
                }
            }
            // Types 1 to 3 show the getDiffTime duration in both the real-use and the hold fields,
            // times without the year, and mileage with a kilometre unit. Type 4 hides the
            // timetable, mileage and real use.
            switch (type) {
                case 3:
                case 2:
                case 1:
                    /**
                     * 用车时长和行驶距离的显示
                     */
                    String startTime = entry.startTime;
                    String endTime = entry.endTime;

                    // 显示用车时长
                    Date pickCarDate = TimeUtils.getDate(startTime, "yyyy-MM-dd HH:mm");
                    Date returnCarDate = TimeUtils.getDate(endTime, "yyyy-MM-dd HH:mm");
                    String showDiffTime = getDiffTime(pickCarDate, returnCarDate);
                    showText(holder.tv_real_used_time, showDiffTime);
                    showText(holder.tv_hold_time, showDiffTime);

                    //格式类型
                    String format = "MM-dd HH:mm";
                    startTime = TimeUtils.changeDateFormat(startTime, "yyyy-MM-dd HH:mm", format);
                    endTime = TimeUtils.changeDateFormat(endTime, "yyyy-MM-dd HH:mm", format);
                    if (!StrUtil.isEmpty(startTime)) {
                        showText(holder.tv_canuse_get_time, startTime);
                    }
                    if (!StrUtil.isEmpty(endTime)) {
                        showText(holder.tv_canuse_pre_return_time, endTime);
                    }
                    if (!StrUtil.isEmpty(entry.mileage)) {
                        showText(holder.tv_journey_distance, entry.mileage + "公里");
                    }
                    break;
                case 4:
                    holder.ll_timetable.setVisibility(View.GONE);
                    holder.rl_journey_distance.setVisibility(View.GONE);
                    holder.rl_real_used_time.setVisibility(View.GONE);
                    break;
            }
            showOrHiddenSonOrder(holder, type);

            // Type 4 groups try to show the sofmp and deposit block; only the first showSofmp call
            // per visit actually shows it.
            if (type == 4) {
                showSofmp(holder);
            }

            holders.add(holder);
            // After the add the size is at least 1, so this is always the index of the holder just
            // added.
            final int holderIndex = holders.size() > 0 ? holders.size() - 1 : 0;
            holder.rl_title_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accordion: an expanded group collapses, and a collapsed one expands and
                    // collapses all others. The last holder is collapsed as the totals group,
                    // which keeps its divider above hidden.
                    if (holders.get(holderIndex).ll_shrink.isExpanded()) {
                        // 如果被展开 就进行收缩
                        shrinkSonOrder(holders.get(holderIndex), false);
                        arrowUpOrDown(holders.get(holderIndex).iv_order_shrink, false);
                    } else {
                        //如果收缩就进行展开
                        shrinkSonOrder(holders.get(holderIndex), true);
                        /**
                         * 箭头的转动
                         */
                        arrowUpOrDown(holders.get(holderIndex).iv_order_shrink, true);

                        //将其他的关闭
                        for (int i = 0; i < holders.size(); i++) {
                            if (i != holderIndex) {
                                if (i == holders.size() - 1) {
                                    //最后一项
                                    shrinkSonOrder(holders.get(i), false, true);
                                } else {
                                    shrinkSonOrder(holders.get(i), false);
                                }
                                arrowUpOrDown(holders.get(i).iv_order_shrink, false);
                            }
                        }
                    }
                }
            });
        }
    }


    //在待结算、已发票状态显示实付金额
    private void showAndAddAmountFee() {
        // Totals group: the paid amount including already settled extras, a balance or arrears
        // note, the advance, rent, violation and coupon rows, the extra-fee list and, where
        // something is owed, the pay panel.
        OrderDetailBean.TotalPrice totalPrice = orderDetailBean.detailPrice.totalPrice;
        View inflate = View.inflate(this, R.layout.layout_order_son_detail_item2, null);
        ViewHolderSonOrder holder = new ViewHolderSonOrder();
        findSonOrderView(inflate, holder);
        ll_fee_container.addView(inflate);

        //实付金额
        showOrHiddenSonOrder(holder, 5);
        showSofmp(holder);

        showText(holder.tv_order_typename, "实付金额");

        //实付金额 = 总金额 + 已补缴金额
        if (!StrUtil.isEmpty(totalPrice.totalAmount)) {
            Double number = StrUtil.getNumber(totalPrice.totalAmount);
            if (number != null) {
                totalPrice.totalAmount = (StrUtil.getTwodecimal(number + getArrearsPaidValue()));
            }
            showText(holder.tv_sum_price, "\u00a5" + totalPrice.totalAmount);
            if (!StrUtil.isEmpty(totalPrice.totalRest)) {
                Double totalRest = StrUtil.getNumber(totalPrice.totalRest);
                // A positive totalRest shows a surplus note and a negative one an arrears note
                // with the absolute value. With returnViolationStatus "1", the panel adds the
                // unpaid extras; for example, rest -30 and unpaid 20 give 50 with pay type 4.
                // Status "4" passes the negative rest with pay type 5, and its absolute value
                // becomes needPay.
                if (totalRest != null && totalRest > 0) {
                    holder.tv_sum_price_comment.setVisibility(View.VISIBLE);
                    showText(holder.tv_sum_price_comment, "(结余 \u00a5" + totalRest + ")");
                } else if (totalRest != null && totalRest < 0) {
                    holder.tv_sum_price_comment.setVisibility(View.VISIBLE);
                    showText(holder.tv_sum_price_comment, "(欠费 \u00a5" + Math.abs(totalRest) + ")");

                    if ("1".equals(orderDetailBean.returnViolationStatus)) {
                        double arrearsValue = getArrearsValue();
                        totalRest = Math.abs(totalRest) + Math.abs(arrearsValue);
                        showBottomPayPanel(totalRest, 4);
                        showOrderArrears = true;
                    } else if ("4".equals(orderDetailBean.returnViolationStatus)) {
                        showBottomPayPanel(totalRest, 5);
                    }
                } else {
                    //假如为0 即不显示
                    holder.tv_sum_price_comment.setVisibility(View.GONE);
                }
            }
        } else {
            holder.tv_sum_price.setVisibility(View.GONE);
        }

        String[] fees = new String[]{
                totalPrice.totalAdvance,
                totalPrice.totalRent,
                totalPrice.totalPeccancy,
                totalPrice.totalCoupon};
        int isShowDeadline = -1;//最后一个不为0的费用的位置 其后的费用项不加分割线
        for (int i = fees.length - 1; i >= 0; i--) {
            if (!isNullOrZero(fees[i])) {
                isShowDeadline = i;
                break;
            }
        }

        // The advance row's name is HTML with the deposit in orange, parsed by Html.fromHtml. The
        // row is always added with an indented divider, even when zero.
        String info = "预付金(含押金<font color='#ff814a'>" + totalPrice.totalDeposit + "</font>)";
        Spanned spanned = Html.fromHtml(info);
        addPriceItemView(spanned, totalPrice.totalAdvance, true, holder.ll_fee_container);
        // Dividers follow the last non-zero index: rent keeps one only if violation or coupon is
        // non-zero, and violation only if coupon is. For example, {200, 100, 0, 10} gives 3, so
        // rent has a divider, violation is skipped and the coupon row ends the group.
        if (isShowDeadline > 1) {
            addPriceItemView("租车费用", totalPrice.totalRent, holder.ll_fee_container);
        } else {
            addPriceItemView("租车费用", totalPrice.totalRent, false, false, holder.ll_fee_container);
        }
        //过滤掉为0的费用
        if (!isNullOrZero(totalPrice.totalPeccancy)) {
            if (isShowDeadline > 2) {
                addPriceItemView("违章费用", totalPrice.totalPeccancy, holder.ll_fee_container);
            } else {
                addPriceItemView("违章费用", totalPrice.totalPeccancy, false, false, holder.ll_fee_container);
            }
        }
        if (!isNullOrZero(totalPrice.totalCoupon)) {
            addPriceItemView("优惠费用", totalPrice.totalCoupon, false, false, holder.ll_fee_container);
        }


        holders.add(holder);
        final int holderIndex = holders.size() > 0 ? holders.size() - 1 : 0;
        // Same accordion as the sub-order groups, but this group is always handled as a totals
        // group, so its top divider stays hidden.
        holder.rl_title_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holders.get(holderIndex).ll_shrink.isExpanded()) {
                    // 如果被展开 就进行收缩
                    shrinkSonOrder(holders.get(holderIndex), false, true);
                    arrowUpOrDown(holders.get(holderIndex).iv_order_shrink, false);
                } else {
                    //将其他的关闭
                    for (int i = 0; i < holders.size(); i++) {
                        if (i != holderIndex) {
                            shrinkSonOrder(holders.get(i), false);
                            arrowUpOrDown(holders.get(i).iv_order_shrink, false);
                        }
                    }
                    //展开实付金额
                    shrinkSonOrder(holders.get(holderIndex), true, true);
                    arrowUpOrDown(holders.get(holderIndex).iv_order_shrink, true);
                }
            }
        });

        // The totals group opens by default after the delay.
        expandDelayed(holder.ll_shrink);

        /*
          添加补缴费用列表
         */
        showArrears(holder);

        /**
         * 提示欠费 -->需要支付补缴的费用
         */
        if (!showOrderArrears) {
            // Only checked when the order arrears panel is not already shown. getArrearsValue sets
            // showArrears, so the call must come before the check. Statuses below 6 then get an
            // arrears label and a pay panel for the unpaid extras with pay type 4.
            Double number = getArrearsValue();
            Integer status = StrUtil.getInteger(orderDetailBean.status);
            if (showArrears && status < 6) {
                showText(tv_order_status_value, "欠费");
                showBottomPayPanel(number, 4);
            }
        }
    }

    /**
     * 已补缴费用的总和
     */
    private double getArrearsPaidValue() {
        // Sums the extra fees with status "1"; amounts that do not parse add nothing. For example,
        // statuses "1", "0", "1" with amounts 10, 5, 20 give 30.
        double arrearsValue = 0;
        if (orderDetailBean.extrafees != null && orderDetailBean.extrafees.size() > 0) {
            for (int i = 0; i < orderDetailBean.extrafees.size(); i++) {

                OrderDetailBean.ExtraFees fees = orderDetailBean.extrafees.get(i);
                if ("1".equals(fees.status)) {
                    Double number = StrUtil.getNumber(fees.amount);
                    if (number != null)
                        arrearsValue += number;
                }
            }
        }
        return arrearsValue;
    }

    /**
     * 需补缴费用的总和
     */
    private double getArrearsValue() {
        // Same sum for status "0". A positive total also sets showArrears, which only reloadView
        // clears.
        double arrearsValue = 0;
        if (orderDetailBean.extrafees != null && orderDetailBean.extrafees.size() > 0) {
            for (int i = 0; i < orderDetailBean.extrafees.size(); i++) {

                OrderDetailBean.ExtraFees fees = orderDetailBean.extrafees.get(i);
                if ("0".equals(fees.status)) {
                    Double number = StrUtil.getNumber(fees.amount);
                    if (number != null)
                        arrearsValue += number;
                }
            }
        }
        if (arrearsValue > 0)
            showArrears = true;
        return arrearsValue;
    }

    private void showBottomPayPanel(Double number, final int payType) {
        // Hidden for statuses 6 and 7. The total shows the signed two-decimal value, while needPay
        // uses the absolute value; for example, -35.5 gives "35.5". Pay type 7 relabels the button
        // and the title for store payment.
        if (!"6".equals(orderDetailBean.status) && !"7".equals(orderDetailBean.status)) {
            ll_order_detail_pay_comfirm.setVisibility(View.VISIBLE);
            showText(tv_price_total, "\u00a5" + StrUtil.getTwodecimal(number));
            final String needPay = "" + Math.abs(number);
            if (payType == 7) {
                tv_confirm.setText("改为在线支付");
                tv_pay_title.setText("需到店支付:");
            }
            // Replaces the tv_confirm listener, so the pay branch of widgetClick no longer handles
            // the button on this screen.
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For pay type 7 on an order matching the stored longOrderId, a confirm dialog
                    // comes first and its right button pays. In every other case the tap pays
                    // directly.
                    if (payType == 7) {
                        String longOrderId = SPUtils.getString(getApplicationContext(), "longOrderId", "");
                        if (!StrUtil.isEmpty(longOrderId) && orderDetailBean.orderId.equals(longOrderId)) {
                            DialogUtils payOnlineDialog = new DialogUtils(OrderDetailActivity.this, false, new DialogUtils.DialogClickListener() {
                                @Override
                                public void leftEvent() {

                                }

                                @Override
                                public void rightEvent() {

                                }
                            });
                            payOnlineDialog.setDialog("温馨提示", "此订单可到店支付，是否选择立即支付", "取消", "支付");
                            payOnlineDialog.setEventListener(new DialogUtils.DialogClickListener() {
                                @Override
                                public void leftEvent() {

                                }

                                @Override
                                public void rightEvent() {
                                    sure2pay(needPay, payType);
                                }
                            });
                            payOnlineDialog.showTipsDialog();
                            return;
                        }
                    }
                    sure2pay(needPay, payType);
                }
            });
        } else {
            ll_order_detail_pay_comfirm.setVisibility(View.GONE);
        }
    }

    private void sure2pay(String needPay, final int payType) {
        // Disabled until reloadView enables it again on return. For short-rent status "3", the
        // sequences of unpaid extra fees are joined with an X after each; for example, 2 and 5
        // give "2X5X". No unpaid fees leaves extrafees unset.
        tv_confirm.setEnabled(false);
        Bundle bundle = new Bundle();
        DividOrderBean dividOrderBean = new DividOrderBean();
        dividOrderBean.orderAmount = needPay;
        dividOrderBean.orderId = orderId;
        dividOrderBean.orderNumber = orderDetailBean.orderNumber;
        dividOrderBean.orderType = payType;
        dividOrderBean.needPay = needPay;
        //补缴费用的时候 需要将补缴费用的序号以X连接 添加至extrafees对应的参数中
        if (1 == rentType && "3".equals(orderDetailBean.status)) {
            StringBuffer sb = new StringBuffer();
            if (orderDetailBean.extrafees != null && orderDetailBean.extrafees.size() > 0) {
                for (int i = 0; i < orderDetailBean.extrafees.size(); i++) {
                    OrderDetailBean.ExtraFees extraFees = orderDetailBean.extrafees.get(i);
                    if ("0".equals(extraFees.status)) {
                        sb.append(extraFees.sequence).append("X");
                    }
                }
                if (sb.length() > 0) {
                    dividOrderBean.extrafees = sb.toString();
                    LogUtil.i(TAG, "sure2pay():extrafees:" + dividOrderBean.extrafees);
                }
            }
        }
        bundle.putString("order", GsonUtils.getString(dividOrderBean));
        startActivity(DividTimePayActivity.class, bundle);
    }


    private void findViewAboutArrear(ViewHolderArrear arrear, View inflate) {
        arrear.tv_other_pay = find(inflate, R.id.tv_other_pay);
        arrear.tv_other_pay_value = find(inflate, R.id.tv_other_pay_value);
        arrear.tv_other_pay_description = find(inflate, R.id.tv_other_pay_description);
    }

    private void setViewAboutArrear(ViewHolderArrear holder, OrderDetailBean.ExtraFees fee) {
        // Status "0" labels the fee as to be paid and "1" as paid; other values keep the layout
        // text. An empty amount shows 0.00, and remarks longer than 30 characters are cut to 30
        // and followed by an ellipsis.
        if ("0".equals(fee.status)) {
            holder.tv_other_pay.setText("需补缴");
        } else if ("1".equals(fee.status)) {
            holder.tv_other_pay.setText("已补缴");
        }
        if (!StrUtil.isEmpty(fee.amount)) {
            holder.tv_other_pay_value.setText("\u00a5" + fee.amount);
        } else {
            holder.tv_other_pay_value.setText("\u00a5" + "0.00");
        }
        if (!StrUtil.isEmpty(fee.remarks) && fee.remarks.length() > 30) {
            showText(holder.tv_other_pay_description, fee.remarks.substring(0, 30) + "...");
        } else {
            showText(holder.tv_other_pay_description, fee.remarks);
        }
    }

    /**
     * 显示补缴费用列表
     */
    private void showArrears(ViewHolderSonOrder holderSonOrder) {
        // Adds one row per extra fee, paid or unpaid; no fees hides the container.
        if (orderDetailBean.extrafees != null && orderDetailBean.extrafees.size() > 0) {
            holderSonOrder.ll_container_arrears.setVisibility(View.VISIBLE);
            for (int i = 0; i < orderDetailBean.extrafees.size(); i++) {
                View inflate = View.inflate(this, R.layout.layout_item_arrears, null);
                ViewHolderArrear holder = new ViewHolderArrear();
                holderSonOrder.ll_container_arrears.addView(inflate);
                findViewAboutArrear(holder, inflate);
                OrderDetailBean.ExtraFees fee = orderDetailBean.extrafees.get(i);
                setViewAboutArrear(holder, fee);
            }
        } else {
            holderSonOrder.ll_container_arrears.setVisibility(View.GONE);
        }
    }

    public static boolean isNullOrZero(String fee) {
        // True whenever StrUtil.getNumber gives null, zero or a negative value; for example, "-5"
        // and "0" are true and "0.01" is false. Callers use it both to drop rows and to place
        // dividers, so negative fees count as empty there.
        Double number = StrUtil.getNumber(fee);
        return (number == null || number <= 0);
    }

    //延迟展开子项
    private void expandDelayed(final ExpandableRelativeLayout ll_shrink) {
        // Message 123 carries the layout in obj. The handler expands it 300 ms later, after the
        // current refresh has added its views, and skips it if activityState is no longer 0.
        final Message message = Message.obtain();
        message.what = 123;
        message.obj = ll_shrink;
        handler.sendMessageDelayed(message, 300);
    }

    /* 显示不计免赔和押金*/
    //只显示一次
    private boolean isShowSofmpAboveBenefit = false;

    private void showSofmp(ViewHolderSonOrder holder) {
        // The first call per visit decides the sofmp and deposit block; later calls hide it in
        // their holder, so only one group shows it. The flag is reset only in reloadView.
        if (!isShowSofmpAboveBenefit) {
            boolean hasItemShow = false;
            if (!isNullOrZero(orderDetailBean.detailPrice.sofmp)) {
                hasItemShow = !hasItemShow;
                holder.rl_bujimianpei.setVisibility(View.VISIBLE);
                showText(holder.tv_bujimianpei_value, "\u00a5" + orderDetailBean.detailPrice.sofmp);
            } else {
                holder.rl_bujimianpei.setVisibility(View.GONE);
            }

            // 判断是否显示押金
            boolean isNoDeposit = false;
            String depositText;
            // useBond "1" shows the waived label. An empty or zero deposit counts as no deposit
            // and hides its row, and any other value shows with the currency sign.
            if ("1".equals(orderDetailBean.useBond)) {
                depositText = "已免";
            } else {
                if (!StrUtil.isEmpty(orderDetailBean.detailPrice.deposit)) {
                    depositText = orderDetailBean.detailPrice.deposit;
                    if (0 == StrUtil.getNumber(depositText)) {
                        depositText = "免押金";
                        isNoDeposit = true;
                    } else {
                        depositText = "\u00a5" + depositText;
                    }
                } else {
                    depositText = "免押金";
                    isNoDeposit = true;
                }
            }

            if (!StrUtil.isEmpty(depositText)) {
                if (!isNoDeposit) {
                    holder.rl_deposit.setVisibility(View.VISIBLE);
                    showText(holder.tv_deposit_value, depositText);
                    hasItemShow = true;
                } else {
                    holder.rl_deposit.setVisibility(View.GONE);
                }
            } else {
                holder.rl_deposit.setVisibility(View.GONE);
            }

            // The block is hidden when neither the sofmp row nor the deposit row is shown.
            if (hasItemShow)
                holder.rl_sofmp_and_deposit.setVisibility(View.VISIBLE);
            else
                holder.rl_sofmp_and_deposit.setVisibility(View.GONE);
            isShowSofmpAboveBenefit = true;
        } else {
            holder.rl_sofmp_and_deposit.setVisibility(View.GONE);
        }
    }

    private void arrowUpOrDown(final ImageView iv_order_shrink, boolean isUp) {
        // The up rotation is kept with fillAfter. The down rotation runs only while the arrow
        // still holds an animation, that is after it was turned up; the animation is cleared when
        // it ends, so repeated down calls do nothing. Both animations are loaded once and reused.
        if (isUp) {
            //向上
            if (rotateUpAnim == null) {
                rotateUpAnim = AnimationUtils.loadAnimation(
                        this, R.anim.rotate);
                LinearInterpolator lin = new LinearInterpolator();
                rotateUpAnim.setInterpolator(lin);
            }
            rotateUpAnim.setFillAfter(true);
            iv_order_shrink.startAnimation(rotateUpAnim);
        } else {
            if (iv_order_shrink.getAnimation() == null)
                return;
            //向下
            if (rotateDownAnim == null) {
                rotateDownAnim = AnimationUtils.loadAnimation(
                        this, R.anim.rotate_down);
                LinearInterpolator lin = new LinearInterpolator();
                rotateDownAnim.setInterpolator(lin);
            }
            rotateDownAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_order_shrink.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rotateDownAnim.setFillAfter(true);
            iv_order_shrink.startAnimation(rotateDownAnim);
        }
    }

    private void findSonOrderView(View inflate, ViewHolderSonOrder holder) {
        // Fills one holder from an inflated group layout. Every group uses the same layout id, so
        // every id here exists in each group.
        holder.tv_order_typename = find(inflate, R.id.tv_order_typename);
        holder.tv_order_price = find(inflate, R.id.tv_order_price);
        holder.iv_order_shrink = find(inflate, R.id.iv_order_shrink);

        holder.tv_sum_price = find(inflate, R.id.tv_sum_price);
        holder.tv_sum_price_comment = find(inflate, R.id.tv_sum_price_comment);

        holder.ll_timetable = find(inflate, R.id.ll_timetable);
        holder.tv_real_get = find(inflate, R.id.tv_real_get);
        holder.tv_canuse_get_time = find(inflate, R.id.tv_canuse_get_time);
        holder.tv_pre_return = find(inflate, R.id.tv_pre_return);
        holder.tv_canuse_pre_return_time = find(inflate, R.id.tv_canuse_pre_return_time);

        holder.rl_journey_distance = find(inflate, R.id.rl_journey_distance);
        holder.tv_journey_distance = find(inflate, R.id.tv_journey_distance);
        holder.rl_real_used_time = find(inflate, R.id.rl_real_used_time);
        holder.tv_real_used_time = find(inflate, R.id.tv_real_used_time);

        holder.ll_fee_container = find(inflate, R.id.ll_fee_container);
        holder.rl_title_item = find(inflate, R.id.rl_title_item);
        holder.tv_hold_time = find(inflate, R.id.tv_hold_time);//预计时长
        holder.dashed_deadline = find(inflate, R.id.dashed_deadline);
        holder.dashed_deadline2 = find(inflate, R.id.dashed_deadline2);
        holder.dashed_deadline3 = find(inflate, R.id.dashed_deadline3);
        holder.dashed_deadline4 = find(inflate, R.id.dashed_deadline4);
        holder.ll_shrink = find(inflate, R.id.ll_shrink);

        holder.rl_bujimianpei = find(inflate, R.id.rl_bujimianpei);
        holder.tv_bujimianpei_value = find(inflate, R.id.tv_bujimianpei_value);
        holder.rl_deposit = find(inflate, R.id.rl_deposit);
        holder.tv_deposit_value = find(inflate, R.id.tv_deposit_value);
        holder.rl_sofmp_and_deposit = find(inflate, R.id.rl_sofmp_and_deposit);

        holder.deadline_above_expandable = find(inflate, R.id.deadline_above_expandable);
        holder.ll_container_arrears = find(inflate, R.id.ll_container_arrears);
    }

    /**
     * 设置右侧菜单
     */
    private void setMenu(String menuName, View.OnClickListener listener) {
        // Makes the menu text visible and replaces its listener, so each call overrides the
        // previous entry.
        tv_menu.setVisibility(View.VISIBLE);
        tv_menu.setText(menuName);
        tv_menu.setOnClickListener(listener);
    }

    /**
     * 距离还车时间15分钟以内时显示续租蒙版 每个订单只显示一次
     */
    private void showRerentMask() {
        // Only orders with a comboType are checked. Server time is used for the countdown; for
        // example, return at 10:00 and server time 09:50 give 600000 ms, inside the 900000 limit,
        // so the overlay may show.
        if (StrUtil.isEmpty(orderDetailBean.comboType))
            return;
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(this, "https://demo.carrental.example/app/sys/serverTime", null, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                if (StrUtil.isEmpty(data))
                    return;
                Date nowDate = TimeUtils.getDate(data, "yyyy-MM-dd HH:mm");
                Date returnCarDate = TimeUtils.getDate(orderDetailBean.returnCarDate, "yyyy-MM-dd HH:mm");
                if (nowDate == null || returnCarDate == null) {
                    LogUtil.e(TAG, "获取的服务器当前时间,或者 订单的还车时间解析错误!!!!!!!!!!!!!");
                    return;
                }
                long toNowMills = returnCarDate.getTime() - nowDate.getTime();
                if (toNowMills > 0 && toNowMills <= FIFTEEN_MINUTES) {
                    boolean canShowMask = true;
                    //已经显示过蒙版的订单id
                    List<String> rerent_orderid = StrUtil.split2List(SPUtils.getString(OrderDetailActivity.this, SHOW_RERENT_MASK, ""), ",");
                    if (rerent_orderid != null && rerent_orderid.size() > 0 && rerent_orderid.contains(orderId)) {
                        canShowMask = false;
                    }
                    if (canShowMask) {
                        if (rerent_orderid == null) {
                            rerent_orderid = new ArrayList<>();
                        }
                        rerent_orderid.add(orderId);
                        String integrateStr = StrUtil.integrate2Str(rerent_orderid, ",");
                        SPUtils.saveString(OrderDetailActivity.this, SHOW_RERENT_MASK, integrateStr);
                        rl_mask_rerent.setVisibility(View.VISIBLE);
                        iv_mask_rerent_know.setOnClickListener(OrderDetailActivity.this);
                    }
                } else {
                    // Outside the window the overlay is hidden and its button detached.
                    rl_mask_rerent.setVisibility(View.GONE);
                    iv_mask_rerent_know.setOnClickListener(null);
                }
            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                if (!StrUtil.isEmpty(msg))
                    ToastUtil.showShort(OrderDetailActivity.this, msg);
            }
        });
    }

    /**
     * 已取消订单的时间和位置显示
     */
    private void showTimeAndLocWhenCancel(Integer status) {
        // Only status 7 changes anything: the addresses become plain text, with no arrows and no
        // taps.
        if (7 == status) {
            ll_cannot_use.setVisibility(View.GONE);
            showText(tv_get_car_loc, orderDetailBean.pickCarAddress);
            showText(tv_return_car_loc, orderDetailBean.returnCarAddress);
            tv_get_car_loc.setCompoundDrawables(null, null, null, null);
            tv_return_car_loc.setCompoundDrawables(null, null, null, null);
            rl_get_car_loc.setOnClickListener(null);
            rl_return_car_loc.setOnClickListener(null);
        }
    }

    /**
     * 用车前的时间和位置显示
     */
    private void showTimeAndLocBeforeUse(Integer status) {
        // Statuses 0 and 1 get the address texts and both location taps. The can-use and
        // cannot-use blocks end up hidden, even after the caller has made one of them visible.
        if (status == 0 || 1 == status) {
            ll_cannot_use.setVisibility(View.GONE);
            ll_can_use.setVisibility(View.GONE);
            deadline_real_use_time.setVisibility(View.GONE);
            rl_real_used_time.setVisibility(View.GONE);
            showText(tv_get_car_loc, orderDetailBean.pickCarAddress);
            showText(tv_return_car_loc, orderDetailBean.returnCarAddress);
            rl_get_car_loc.setOnClickListener(this);
            rl_return_car_loc.setOnClickListener(this);
        }
    }

    /**
     * 用车中和用车后的时间和位置显示
     */
    private void showTimeAndLocWhenUsingAndDone(Integer status) {
        // Status 2 hides the same blocks. Statuses 3 and 6 relabel the return marker, swap its
        // background and show the duration from DateUtils.dateDiff. All statuses then get times
        // without the year, the addresses and the location taps.
        if (2 == status) {
            ll_cannot_use.setVisibility(View.GONE);
            ll_can_use.setVisibility(View.GONE);
            deadline_real_use_time.setVisibility(View.GONE);
            rl_real_used_time.setVisibility(View.GONE);
        } else if (status == 3 || status == 6) {
            tv_pre_return.setText("实还");
            Drawable drawable = getResources().getDrawable(R.drawable.bg_real_return);
            if (drawable != null) {
                tv_pre_return.setBackgroundDrawable(drawable);
            }
            String showDiffTime = DateUtils.dateDiff(orderDetailBean.pickCarDate, orderDetailBean.returnCarDate, "yyyy-MM-dd HH:mm", "D");
            showText(tv_real_used_time, showDiffTime);
        }
        String pickCarDateStr = TimeUtils.changeDateFormat(orderDetailBean.pickCarDate, "yyyy-MM-dd HH:mm", "MM-dd HH:mm");
        String returnCarDateStr = TimeUtils.changeDateFormat(orderDetailBean.returnCarDate, "yyyy-MM-dd HH:mm", "MM-dd HH:mm");
        showText(tv_canuse_get_time, pickCarDateStr);
        showText(tv_canuse_pre_return_time, returnCarDateStr);
        showText(tv_get_car_loc, orderDetailBean.pickCarAddress);
        showText(tv_return_car_loc, orderDetailBean.returnCarAddress);
        rl_get_car_loc.setOnClickListener(this);
        rl_return_car_loc.setOnClickListener(this);
    }

    /**
     * 费用子项的holder
     */

    public class ViewHolderSonOrder {
        /**
         * Views of one inflated fee group, filled by findSonOrderView. The show and hide helpers
         * below set its visibility per kind of group.
         */
        public LinearLayout ll_timetable, ll_fee_container, ll_container_arrears;

        public TextView tv_order_typename, tv_order_price, tv_real_get, tv_canuse_get_time, tv_pre_return, tv_canuse_pre_return_time, tv_journey_distance,
                tv_real_used_time, tv_sum_price, tv_sum_price_comment;
        public ExpandableRelativeLayout ll_shrink;
        public RelativeLayout rl_title_item, rl_bujimianpei, rl_deposit, rl_sofmp_and_deposit, rl_journey_distance, rl_real_used_time;
        public TextView tv_hold_time, tv_bujimianpei_value, tv_deposit_value;
        public ImageView iv_order_shrink;
        public View dashed_deadline, dashed_deadline2, dashed_deadline3, dashed_deadline4, deadline_above_expandable;
    }

    public class ViewHolderArrear {
        /**
         * Views of one extra-fee row.
         */
        public TextView tv_other_pay, tv_other_pay_value, tv_other_pay_description;
    }


    /**
     * @param holderSonOrder 子项
     * @param isShow         true:展开 false:收缩
     */

    public void shrinkSonOrder(ViewHolderSonOrder holderSonOrder, boolean isShow) {
        // Regular group, not treated as the totals group.
        shrinkSonOrder(holderSonOrder, isShow, false);
    }

    public void shrinkSonOrder(ViewHolderSonOrder holderSonOrder, boolean isShow, boolean isTotalFee) {
        // Expands or collapses the group and shows the dashed line only while it is open. A
        // regular group hides the divider above it while open and shows it while closed; the
        // totals group keeps that divider hidden.
        if (isShow) {
            holderSonOrder.ll_shrink.expand();
            holderSonOrder.dashed_deadline4.setVisibility(View.VISIBLE);
        } else {
            holderSonOrder.ll_shrink.collapse();
            holderSonOrder.dashed_deadline4.setVisibility(View.GONE);
        }
        if (!isTotalFee) {
            if (isShow) {
                holderSonOrder.deadline_above_expandable.setVisibility(View.GONE);
            } else {
                holderSonOrder.deadline_above_expandable.setVisibility(View.VISIBLE);
            }
        } else {
            holderSonOrder.deadline_above_expandable.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏子项中的行驶距离和实际用车 显示预计取 预计还车
     *
     * @param holderSonOrder .
     */
    public void hiddenPartSonOrder(ViewHolderSonOrder holderSonOrder) {
        //伸缩布局显示
        holderSonOrder.ll_shrink.setVisibility(View.VISIBLE);
        //价钱显示出来
        holderSonOrder.tv_order_price.setVisibility(View.VISIBLE);
        //下缩的箭头隐藏
        holderSonOrder.iv_order_shrink.setVisibility(View.INVISIBLE);
        // The arrow is made invisible and given zero width and right margin, so the price takes
        // the arrow's place. The down call resets any rotation left over from earlier.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holderSonOrder.iv_order_shrink.getLayoutParams();
        lp.width = 0;
        lp.rightMargin = 0;
        holderSonOrder.iv_order_shrink.setLayoutParams(lp);
        arrowUpOrDown(holderSonOrder.iv_order_shrink, false);
        //不计免赔和押金关闭
        holderSonOrder.rl_sofmp_and_deposit.setVisibility(View.GONE);

        //实付金额和其备注
        holderSonOrder.tv_sum_price.setVisibility(View.GONE);
        holderSonOrder.tv_sum_price_comment.setVisibility(View.GONE);
        //预计时间的显示
        holderSonOrder.ll_timetable.setVisibility(View.VISIBLE);
        //行驶距离和真实用车
        holderSonOrder.rl_journey_distance.setVisibility(View.GONE);
        holderSonOrder.rl_real_used_time.setVisibility(View.GONE);
        //虚线不显示
        holderSonOrder.dashed_deadline.setVisibility(View.GONE);
        holderSonOrder.dashed_deadline2.setVisibility(View.GONE);
        holderSonOrder.dashed_deadline3.setVisibility(View.GONE);
        holderSonOrder.dashed_deadline4.setVisibility(View.GONE);
        //占位线显示出来
        holderSonOrder.deadline_above_expandable.setVisibility(View.VISIBLE);
        //补缴列表隐藏掉
        holderSonOrder.ll_container_arrears.setVisibility(View.GONE);
    }


    /**
     * 只显示费用列表 其余全部隐藏
     *
     * @param holderSonOrder .
     */
    public void hiddenBigPartSonOrder(ViewHolderSonOrder holderSonOrder) {
        //伸缩布局显示
        holderSonOrder.ll_shrink.setVisibility(View.VISIBLE);
        //价钱隐藏
        holderSonOrder.tv_order_price.setVisibility(View.GONE);
        //下缩的箭头隐藏
        holderSonOrder.iv_order_shrink.setVisibility(View.INVISIBLE);
        //不计免赔和押金关闭
        holderSonOrder.rl_sofmp_and_deposit.setVisibility(View.GONE);
        //实付金额和其备注
        holderSonOrder.tv_sum_price.setVisibility(View.GONE);
        holderSonOrder.tv_sum_price_comment.setVisibility(View.GONE);
        //预计时间的隐藏
        holderSonOrder.ll_timetable.setVisibility(View.GONE);
        //行驶距离和真实用车
        holderSonOrder.rl_journey_distance.setVisibility(View.GONE);
        holderSonOrder.rl_real_used_time.setVisibility(View.GONE);
        //title不显示
        holderSonOrder.rl_title_item.setVisibility(View.GONE);
        //虚线不显示
        holderSonOrder.dashed_deadline.setVisibility(View.GONE);
        holderSonOrder.dashed_deadline2.setVisibility(View.GONE);
        holderSonOrder.dashed_deadline3.setVisibility(View.GONE);
        holderSonOrder.dashed_deadline4.setVisibility(View.GONE);
        //占位线隐藏
        holderSonOrder.deadline_above_expandable.setVisibility(View.GONE);
    }

    /**
     * 根据子项类型显示或隐藏子项内容
     *
     * @param holderSonOrder 子项
     * @param type           4:优惠活动 5:实付金额 其他:租车 续租 超时用车
     */

    public void showOrHiddenSonOrder(ViewHolderSonOrder holderSonOrder, int type) {
        // Three layouts. Type 4 shows the price only. Type 5 shows the sum, the note and the sofmp
        // and deposit block, with the arrow turned up. Any other type shows the timetable, mileage
        // and real use. Extra fees are hidden for all types; showArrears reopens them for the
        // totals group.
        holderSonOrder.ll_container_arrears.setVisibility(View.GONE);
        if (type == 4) {
            holderSonOrder.ll_shrink.setVisibility(View.VISIBLE);
            /**
             * 箭头的转动
             */
            arrowUpOrDown(holderSonOrder.iv_order_shrink, false);

            holderSonOrder.rl_sofmp_and_deposit.setVisibility(View.GONE);

            holderSonOrder.tv_sum_price.setVisibility(View.GONE);
            holderSonOrder.tv_sum_price_comment.setVisibility(View.GONE);
            holderSonOrder.tv_order_price.setVisibility(View.VISIBLE);
            holderSonOrder.ll_timetable.setVisibility(View.GONE);
            holderSonOrder.rl_journey_distance.setVisibility(View.GONE);
            holderSonOrder.rl_real_used_time.setVisibility(View.GONE);
            holderSonOrder.dashed_deadline2.setVisibility(View.GONE);
            holderSonOrder.dashed_deadline3.setVisibility(View.GONE);
            holderSonOrder.dashed_deadline4.setVisibility(View.GONE);
            holderSonOrder.deadline_above_expandable.setVisibility(View.GONE);

        } else if (type == 5) {
            holderSonOrder.ll_shrink.setVisibility(View.VISIBLE);
            /**
             * 箭头的转动
             */
            arrowUpOrDown(holderSonOrder.iv_order_shrink, true);

            holderSonOrder.rl_sofmp_and_deposit.setVisibility(View.VISIBLE);

            holderSonOrder.tv_sum_price.setVisibility(View.VISIBLE);
            holderSonOrder.tv_sum_price_comment.setVisibility(View.VISIBLE);
            holderSonOrder.tv_order_price.setVisibility(View.GONE);
            holderSonOrder.ll_timetable.setVisibility(View.GONE);
            holderSonOrder.rl_journey_distance.setVisibility(View.GONE);
            holderSonOrder.rl_real_used_time.setVisibility(View.GONE);

            holderSonOrder.dashed_deadline.setVisibility(View.GONE);
            holderSonOrder.dashed_deadline2.setVisibility(View.GONE);
            holderSonOrder.dashed_deadline3.setVisibility(View.GONE);
            holderSonOrder.dashed_deadline4.setVisibility(View.VISIBLE);

            holderSonOrder.deadline_above_expandable.setVisibility(View.GONE);
        } else {
            holderSonOrder.ll_shrink.setVisibility(View.VISIBLE);

            /**
             * 箭头的转动
             */
            arrowUpOrDown(holderSonOrder.iv_order_shrink, false);

            holderSonOrder.rl_sofmp_and_deposit.setVisibility(View.GONE);

            holderSonOrder.tv_sum_price.setVisibility(View.GONE);
            holderSonOrder.tv_sum_price_comment.setVisibility(View.GONE);
            holderSonOrder.tv_order_price.setVisibility(View.VISIBLE);
            holderSonOrder.ll_timetable.setVisibility(View.VISIBLE);
            holderSonOrder.rl_journey_distance.setVisibility(View.VISIBLE);
            holderSonOrder.rl_real_used_time.setVisibility(View.VISIBLE);

            holderSonOrder.dashed_deadline2.setVisibility(View.VISIBLE);
            holderSonOrder.dashed_deadline3.setVisibility(View.VISIBLE);
            holderSonOrder.dashed_deadline4.setVisibility(View.VISIBLE);

            holderSonOrder.deadline_above_expandable.setVisibility(View.VISIBLE);
        }
    }

    private boolean isDiscountOrder() {
       /* 判断是否为优惠订单 */
        if ("2".equals(orderDetailBean.comboType)) {
            DialogUtils discountOrderCannotRerent = new DialogUtils(this, false);
            discountOrderCannotRerent.setDialog("温馨提示", "午间服务用车为固定租用时长，不支持续租功能，请您合理安排好用车时间，给您带来的不便敬请谅解", null, "确定");
            discountOrderCannotRerent.showTipsDialog();
            return true;
        } else {
            return false;
        }
    }

    private TextView tv_pick_car_loc;//取车网点

    private void hiddenDifferent() {
        // Baseline for each refresh: hides every status-specific part and the overlay, and puts
        // the right arrows back on both address texts with 7 dp padding, because several statuses
        // remove them.
        rl_shop_name.setVisibility(View.GONE);
        rl_need_invoice.setVisibility(View.GONE);
        ll_cannot_use.setVisibility(View.GONE);
        ll_can_use.setVisibility(View.GONE);
        rl_real_used_time.setVisibility(View.GONE);
        rl_journey_distance.setVisibility(View.GONE);
        rl_get_car_loc.setVisibility(View.GONE);
        rl_return_car_loc.setVisibility(View.GONE);
        ll_fee_container.setVisibility(View.GONE);
        rl_illegal_fee.setVisibility(View.GONE);
        rl_use_car.setVisibility(View.GONE);
        rl_order_using_illegal_status.setVisibility(View.GONE);
        //待支付状态
        ll_order_detail_pay_comfirm.setVisibility(View.GONE);
        //分割线
        deadline_invoice.setVisibility(View.GONE);//申请发票分割线
        deadline_journey_distance.setVisibility(View.GONE);
        deadline_use_car.setVisibility(View.GONE);
        deadline_real_use_time.setVisibility(View.GONE);
        deadline_balance_pay.setVisibility(View.GONE);
        deadline5.setVisibility(View.GONE);

        //续租蒙版
        rl_mask_rerent.setVisibility(View.GONE);

        Drawable right_arrow = getResources().getDrawable(R.drawable.arrow_right_black);
        int sevenDip = ScreenUtils.getInstance(this).dip2px(7f);
        tv_get_car_loc.setCompoundDrawablesWithIntrinsicBounds(null, null, right_arrow, null);
        tv_get_car_loc.setCompoundDrawablePadding(sevenDip);

        tv_return_car_loc.setCompoundDrawablesWithIntrinsicBounds(null, null, right_arrow, null);
        tv_return_car_loc.setCompoundDrawablePadding(sevenDip);
    }

    private void reqNet4judgeCanRerentDeep() {
        if (isDiscountOrder())
            return;
        loadingUtil.startShowLoading();
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // Renewal check. The coded onSuccess sends ec00058 to a pay-or-cancel dialog and
        // everything else on to onSuccess(data). A JSON parse failure only prints the trace and
        // opens nothing.
        NetHelper.reqNet4Data(this, "https://demo.carrental.example/app/order/delayValidate", params, new DefaultNetCallBack3() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                Bundle bundle_order = new Bundle();
                try {
                    // Bundle for DelayOrderActivity: renewalExist from the response with a default
                    // of "false", rentHour and type as strings, and the order number, return date
                    // and id from the bean.
                    JSONObject jsonObject = new JSONObject(data);
                    //是否存在有效续租单
                    bundle_order.putString("renewalExist",
                            jsonObject.optString("renewalExist", "false"));
                    bundle_order.putString("orderNumber", orderDetailBean.orderNumber);
                    bundle_order.putString("returnCarDate", orderDetailBean.returnCarDate);
                    bundle_order.putString("orderId", orderDetailBean.orderId);
                    bundle_order.putString("rentHour", jsonObject.optString("rentHour"));
                    bundle_order.putString("type", jsonObject.optString("type"));
                    startActivity(DelayOrderActivity.class, bundle_order);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String code, final String msg, final String data) {
                loadingUtil.stopShowLoading();
                /**
                 * ec00058:订单存在未支付续租单
                 */
                if ("ec00058".equalsIgnoreCase(code)) {
                    //弹出弹框来继续支付
                    if (tipDialog == null)
                        tipDialog = new DialogUtils(OrderDetailActivity.this, false);
                    tipDialog.setDialog("温馨提示", msg, "取消订单", "支付订单", new DialogUtils.CommonDialogClickListenter() {
                        @Override
                        public void confirm() {
                            tipDialog.closeProgressDilog();
                            //取消未支付的续租单
                            loadingUtil = null;
                            // Replaces loadingUtil with an instance that has its own text and flag
                            // before the cancel request; later stop calls act on this instance.
                            loadingUtil = new LoadingUtil(OrderDetailActivity.this, "请稍后", false);
                            loadingUtil.startShowLoading();
                            cancleNoPaidRerentSonOrder();

                        }
                    }, new DialogUtils.CommonDialogRightClickListenter() {
                        @Override
                        public void rightClick() {
                            //选择了支付 跳转到未支付续租单界面
                            Bundle bundle_order = new Bundle();
                            {
                                try {
                                    // Passes the raw response and the order number to
                                    // DelayOrderUnPaidActivity. The dialog closes only when the
                                    // data parsed as JSON.
                                    JSONObject jsonObject = new JSONObject(data);
                                    System.out.println(jsonObject.toString() + "hahah");
                                    bundle_order.putString("data", jsonObject.toString());
                                    bundle_order.putString("orderNum", orderDetailBean.orderNumber);
                                    tipDialog.closeProgressDilog();
                                    startActivity(DelayOrderUnPaidActivity.class, bundle_order);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    tipDialog.showTipsDialog();
                } else {
                    onSuccess(data);
                }

            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                // ec00053, ec00047, ec00060 and ec00051 all get the same contact dialog, whose
                // right button dials the company contact. Other codes get a dialog that only
                // closes. An empty message shows nothing.
                int whichStatement = -1;
                if (!StrUtil.isEmpty(msg)) {
                    dialogUtils = null;
                    dialogUtils = new DialogUtils(OrderDetailActivity.this, false);
                    /**
                     * 针对不同的code 进行不同的状态处理
                     */
                    switch (code) {
                        case "ec00047":
                            whichStatement = 1;
                            break;
                        case "ec00060":
                            whichStatement = 2;
                            break;
                        case "ec00053":
                            whichStatement = 0;
                            break;
                        case "ec00051":
                            whichStatement = 3;
                            break;
                    }
                    switch (whichStatement) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:

                            dialogUtils.setDialog("温馨提示", msg, "稍后联系", "现在联系", new DialogUtils.CommonDialogClickListenter() {
                                @Override
                                public void confirm() {
                                    dialogUtils.closeProgressDilog();
                                }
                            }, new DialogUtils.CommonDialogRightClickListenter() {
                                @Override
                                public void rightClick() {
                                    start2tel(orderDetailBean.companyContact);
                                    dialogUtils.closeProgressDilog();
                                }
                            });
                            dialogUtils.showTipsDialog();
                            break;


                        default:
                            dialogUtils.setDialog("温馨提示", msg, "我知道了", null, new DialogUtils.CommonDialogClickListenter() {
                                @Override
                                public void confirm() {
                                    dialogUtils.closeProgressDilog();
                                }
                            }, null);
                            dialogUtils.showTipsDialog();
                            break;
                    }
                }
            }
        });
    }

    /**
     * 取消没有支付的续租单
     */
    private void cancleNoPaidRerentSonOrder() {
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("orderId", orderId);
        String url = "https://demo.carrental.example/app/order/removeNopaid";
        NetHelper.reqNet4Data(this, url, reqParams, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                // The server's own message: the cancellation is answered here, and so are a
                // refusal and a failed request.
                ToastUtil.showShort(OrderDetailActivity.this, msg);
            }
        });
    }

    private void reqNet4StationList() {
        // Disables the return row during the request, so repeated taps send only one request; both
        // callbacks enable it again. The screen opens only when the data parses into a non-empty
        // list, with the raw data, type "3", orderId and the current return address.
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("carId", orderDetailBean.carId);
        String url = "https://demo.carrental.example/app/location/returnStations";
        loadingUtil.startShowLoading();
        rl_return_car_loc.setEnabled(false);
        NetHelper.reqNet4Data(this, url, reqParams, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                rl_return_car_loc.setEnabled(true);

                if (!StrUtil.isEmpty(data)) {
                    List<StationListBean> stationList = GsonUtils.parse2List(data, StationListBean[].class);
                    if (stationList != null && stationList.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "3");
                        bundle.putString("data", data);
                        bundle.putString("orderId", orderId);
                        //传过去还车站点地址
                        bundle.putString("returnCarStationAddr", orderDetailBean.returnCarStationAddress);
                        startActivity(CarOrStationLocActivity2.class, bundle);
                    }
                }
            }

            @Override
            public void onTips(String code, String msg) {
                rl_return_car_loc.setEnabled(true);
                loadingUtil.stopShowLoading();
                if (!StrUtil.isEmpty(msg))
                    ToastUtil.showShort(OrderDetailActivity.this, msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same behaviour as the toolbar back arrow.
        if (isClear) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isClear", true);
            startActivityClearTop(
                    this,
                    OrdersManageActivity.class,
                    bundle);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 0:刷新订单详情 1:重新加载界面 123:展开子项
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 0 fetches the detail again without resetting the visit flags, and 1 goes through
            // reloadView. 123 is queued by expandDelayed.
            switch (msg.what) {
                case 0://刷新订单详情
                    reqNet4OrderDetail();
                    break;
                case 1:
                    reloadView();
                    break;
                case 123:
                    //展开子项
                    ExpandableRelativeLayout shrinkLayout = (ExpandableRelativeLayout) msg.obj;
                    if (shrinkLayout != null && activityState == 0)
                        shrinkLayout.expand();
                    break;
            }
        }
    };
    /**
     * 订单详情中的取消订单 操作
     */
    private void cancelOrder() {
        // Pending orders get the confirm dialog and cancel on confirm. Other statuses first fetch
        // the server time and then the charge, and they cancel from the charge dialog.
        if ("0".equals(orderDetailBean.status)) {
            cancelWithNoPayDailog.setEventListener(new DialogUtils.DialogClickListener() {
                @Override
                public void leftEvent() {

                }

                @Override
                public void rightEvent() {
                    reqNet4CancelOrder();
                }
            });
            cancelWithNoPayDailog.showTipsDialog();
        } else {
            reqNet4ServiceTime();
        }
    }

    private void cancelOrderWhenLongRent() {
        // Long rent reuses the same confirm dialog, but its right button calls the reserve cancel.
        cancelWithNoPayDailog.setEventListener(new DialogUtils.DialogClickListener() {
            @Override
            public void leftEvent() {

            }

            @Override
            public void rightEvent() {
                cancelOrderReserver();
            }
        });
        cancelWithNoPayDailog.showTipsDialog();
    }

    /**
     * 获取服务器时间后 查询取消订单需缴纳的违约金
     */
    private void reqNet4ServiceTime() {
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(this, "https://demo.carrental.example/app/sys/serverTime", null, new DefaultNetCallBack2() {

                    @Override
                    public void onSuccess(String data) {
                        loadingUtil.stopShowLoading();
                        Date current = TimeUtils.getDate(data, "yyyy-MM-dd HH:mm:ss");
                        // The server time includes seconds while pickCarDate is given without
                        // them, so ":00" is appended before parsing both with the same pattern.
                        Date date = TimeUtils.getDate(orderDetailBean.pickCarDate + ":00", "yyyy-MM-dd HH:mm:ss");

                        // Every branch asks for the charge. The server time only matters for the
                        // log when parsing fails.
                        if (current == null || date == null) {
                            LogUtil.e(TAG, "服务器时间或者取车时间为null,current = " + current + ", pickCarDate" + orderDetailBean.pickCarDate);
                            reqNet4UrlLiquidatedDamage(orderDetailBean.orderId);
                        } else if (current.getTime() - date.getTime() < 0) {
                            /**
                             * 现在小于取车时间
                             */
                            reqNet4UrlLiquidatedDamage(orderDetailBean.orderId);
                        } else {
                            reqNet4UrlLiquidatedDamage(orderDetailBean.orderId);
                        }
                    }
                    @Override
                    public void onTips(String code, String msg) {
                        loadingUtil.stopShowLoading();
                        handleTip(code, msg, new BtnCallBack() {
                            @Override
                            public void onClick(View view) {
                                reqNet4ServiceTime();
                            }
                        });
                    }
                }
        );
    }

    private void reqNet4UrlLiquidatedDamage(String orderId) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(this, "https://demo.carrental.example/app/order/getLiquidatedDamage", params, new DefaultNetCallBack2() {
                    @Override
                    public void onSuccess(String data) {
                        loadingUtil.stopShowLoading();
                        LogUtil.i(TAG, data);
                        /**
                         * {"money":500}
                         */
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // The response carries a money field. An empty money shows no dialog,
                            // and then the order cannot be cancelled from this path.
                            String money = jsonObject.optString("money");
                            if (!StrUtil.isEmpty(money)) {
                                String content = dialogContent4CancelWithBill.replace("xxx", money);
                                cancelWithNoBillDailog.setDialog("取消订单", content, "放弃", "继续");
                                cancelWithNoBillDailog.showTipsDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onTips(String code, String msg) {
                        loadingUtil.stopShowLoading();
                        handleTip(code, msg, new BtnCallBack() {
                            @Override
                            public void onClick(View view) {
                                reqNet4UrlLiquidatedDamage(orderId);
                            }
                        });
                    }
                }
        );
    }

    private void reqNet4CancelOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(this, "https://demo.carrental.example/app/order/cancleOrder", params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                ToastUtil.showShort(getApplication(), "取消订单成功");
                // After a successful cancel, handler message 0 fetches the detail again.
                handler.sendEmptyMessageAtTime(0, 1000);
            }
            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                handleTip(code, msg, new BtnCallBack() {
                    @Override
                    public void onClick(View view) {
                        reqNet4CancelOrder();
                    }
                });
            }
        }
        );
    }


    public void onEventMainThread(String orderId) {
        // EventBus calls this on the main thread for each posted String. A non-empty value
        // replaces orderId without a reload, so the new order is fetched on the next reloadView.
        if (!StrUtil.isEmpty(orderId))
            this.orderId = orderId;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, balancing the register in initWidget.
        EventBus.getDefault().unregister(this);//解除事件总线注册
        super.onDestroy();
    }

    /**
     * @param pickCarDate
     * @param returnCarDate
     * @return 计算返回两个日期之间相差的时间
     */
    public static String getDiffTime(Date pickCarDate, Date returnCarDate) {
        String showDiffTime = null;
        if (pickCarDate != null && returnCarDate != null) {
            // Partial minutes round up, and a negative span or a null date gives the zero-minute
            // text. For example, 90061000 ms is 1501 whole minutes plus 1 s, so 1502 minutes: 1
            // day, 1 hour and 2 minutes. Zero parts are left out; for example, exactly 120 minutes
            // gives hours only.
            long holdTimeMills = returnCarDate.getTime() - pickCarDate.getTime();
            if (holdTimeMills >= 0) {
                long allMinutes = holdTimeMills / (1000 * 60) + (holdTimeMills % (1000 * 60) > 0 ? 1 : 0);
                long holdTimeMinutes = allMinutes % 60;
                long allHours = (allMinutes / (60));
                long holdTimeHours = allHours % 24;
                long allDays = allHours / 24;

                StringBuilder sb = new StringBuilder();
                if (allDays > 0) {
                    sb.append(allDays).append("天");
                }
                if (holdTimeHours > 0) {
                    sb.append(holdTimeHours).append("小时");
                }
                if (holdTimeMinutes > 0) {
                    sb.append(holdTimeMinutes).append("分钟");
                }

                if (allDays == 0 && holdTimeHours == 0 && holdTimeMinutes == 0) {
                    sb.append("0分钟");
                }

                showDiffTime = sb.toString();//用车时间
            }
        }
        if (StrUtil.isEmpty(showDiffTime)) {
            showDiffTime = "0分钟";
        }
        return showDiffTime;
    }
}
