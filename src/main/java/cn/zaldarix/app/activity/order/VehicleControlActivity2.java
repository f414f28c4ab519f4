/*
 * Runs the remote-control screen for one rental order: unlock, lock, horn, find car and return
 * car, plus the order's pick-up or return time panel and a toolbar action to cancel or renew. On
 * start it requests a location fix, binds the views, reads the order id from the intent and loads
 * the order details; those details set the time panel, the battery layout and which toolbar action
 * is offered. Every car command sends the order id with the last known coordinates and starts a
 * 15-second countdown that shows a loading dialog and disables the buttons until a reply arrives
 * (netSuccess) or time runs out. A return waits for a fresh location fix first, then a popup
 * offers locking the car, after which the screen closes toward the order details. The response
 * handlers depend on shared fields, above all type, orderDetailBean, latitude/longitude and
 * orderType.
 */
package cn.zaldarix.app.activity.order;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.bean.OrderDetailBean;
import cn.zaldarix.app.bean.VehicleControlModle;
import cn.zaldarix.app.manager.AppManager;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.DefaultNetCallBack3;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.PopupSuperClass;
import cn.zaldarix.app.tools.T;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.WhereU;
import cn.zaldarix.app.tools.XutilHttpClient;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.TimeUtils;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述 : 车辆控制界面‘
 */
public class VehicleControlActivity2 extends BaseActivity {

    private static final String TAG = "VehicleControlActivity";

    /**
     * Reused for every car command: getDataFromServer clears and refills it each time, so it only
     * ever holds the parameters of the latest command.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Set to true only when a fix has both latitude and longitude above zero; nothing in this
     * class sets it back to false, so one good fix unlocks the buttons for the rest of the
     * screen's life.
     */
    private boolean isLocationed = false;
    /**
     * Last latitude from the location callback; it stays 0.0 until a fix arrives, and
     * getDataFromServer sends it as text.
     */
    private double latitude;

    private static final int UPDATE_TIME = 5000;//更新车辆时间显示
    private ImageView car_time_icon;//取车或者还车的图标  无电量
    private ImageView car_time_icon_elec;//取车或者还车的图标 有电量
    private TextView tv_car_time;//"取车" ,"还车" 无电量
    private TextView tv_car_time_elec;//"取车" ,"还车" 有电量
    private TextView tv_car_elec_volume;//剩余电量数值
    private TextView tv_car_time_volume;//时间
    private TextView tv_car_time_volume_elec;//时间 有电

    /**
     * The command last passed to getDataFromServer. The response callbacks read this field when
     * the reply comes in, not the value at send time, so a newer command changes how an older
     * reply is handled.
     */
    private int type = 0;//类型
    /**
     * Command codes 1 to 5 are contiguous; widgetClick and the retry handler use the range
     * OPEN_DOOR..RETURN_CAR to tell a real command from 0, which means no command.
     */
    private static final int OPEN_DOOR = 1;//开锁
    private static final int CLOSE_DOOR = 2;//锁车
    private static final int WHISTLED = 3;//鸣笛
    private static final int FIND_CAR = 4;//寻车
    private static final int RETURN_CAR = 5;//还车
    /**
     * Replaced by the parsed find-car reply; jump2CarOrStationLocActivity reads its coordinates to
     * open the map screen.
     */
    private VehicleControlModle vehicleControl = new VehicleControlModle();  //寻车时的返回数据类
    private double longitude;
    /**
     * When this is "1", reqNet4CheckDelayTime skips the renewal check.
     */
    private String isComboOrder;//是否是半日组合
    /**
     * Read from the intent; when true and the order status is "2", the renewal check runs.
     * reqNet4OrderDetailsRE sets it to false so a silent refresh does not repeat the check.
     */
    private boolean homeStart = false;//区分，首页开始行程判断是否需要延时
    /**
     * Mirrors the last tag given to refreshToolBarMenu; showOrderNext switches on it to pick the
     * cancel flow, the renewal flow, or nothing.
     */
    private int orderType = NONE;// 0 取消订单, 1 续租, 2 无
    private String pickCarDate = "";//开始时间
    private String returnCarDate = "";//结束时间
    private ImageView iv_mask_rerent_know;// 遮罩层 1

    /**
     * Shown as-is after the "剩余" prefix; no unit is added by this class.
     */
    private String electricVolume = "";//电瓶电量值
    /**
     * "2" triggers the one-time pre-pick-up tip and replaces the renewal request with a notice;
     * "1" hides the toolbar action while the car is out.
     */
    private String comboType = "";//短租类型 1 或者  2
    /**
     * "2" selects the return panel; any other value, including the default "1", selects the
     * pick-up panel.
     */
    private String status = "1";//订单状态标志
    /**
     * "1" selects the layout that includes the battery level.
     */
    private String power;//是否是新能源
    /**
     * Order id saved in preferences when the renewal mask was last shown; if it equals orderId the
     * check is skipped, so the mask appears at most once per order.
     */
    private String delayTimeOrderId = "";//配合首页延时续租
    /**
     * Set by the return confirmation and consumed by the next location callback, which then sends
     * the return command with the new coordinates.
     */
    private boolean isReturnCar = false;//定位完成后是否需要请求还车
    private String orderId;//前个界面传过来的

    @Override
    protected int initContentView() {
        return R.layout.activity_vehicle_control2;
    }

    @Override
    public void initWidget() {
        // Order matters: location starts first so a fix can arrive early, findView must run before
        // initView wires listeners onto those views, and getBundleArgs must fill orderId before
        // reqNet4OrderDetails puts it in the request.
        getLocation();
        findView();
        initView();
        getBundleArgs();
        reqNet4OrderDetails();
    }

    /**
     * 初始化得到参数
     */
    private void getBundleArgs() {
        orderId = getIntent().getStringExtra("orderId");
        homeStart = getIntent().getBooleanExtra("homeStart", false);
        // Empty default means no order has had its renewal mask shown yet, so the check in
        // reqNet4CheckDelayTime can run.
        delayTimeOrderId = SPUtils.getString(this, "DelayTimeOrderId", "");//配合首页延时续租
    }

    private Toolbar toolbar;
    private TextView toolbar_right_tv;
    private ImageButton control_open_door_image;//开锁
    private ImageButton control_close_door_image;//锁车
    private ImageButton control_return_car_image;//还车
    private ImageButton control_whistle_image;//鸣笛
    private ImageButton control_find_car_image;//寻车
    private RelativeLayout rl_mask_rerent;// 遮罩层 1
    private TextView tv_content_tips;//// 顶层显示信息

    private void findView() {
        //遮罩层 1
        rl_mask_rerent = find(R.id.rl_mask_rerent);
        // Tapping this image hides the renewal mask, via widgetClick.
        iv_mask_rerent_know = find(R.id.iv_mask_rerent_know);

        toolbar = find(R.id.toolbar);
        toolbar_right_tv = find(R.id.toolbar_right_tv);

        // One inflated tips layout whose text view showTipsDialog rewrites on every call; it
        // belongs to tipsDialog.
        dialog_contents = View.inflate(this, R.layout.dialog_common_tips, null);
        tv_content_tips = dialog_contents.findViewById(R.id.tv_content_tips);
        // tipsDialog is shared by showTipsDialog and the cancellation-fee confirmation in
        // reqNet4UrlLiquidatedDamage.
        tipsDialog = new DialogUtils(this, true);

        control_open_door_image = find(R.id.control_open_door_image);
        control_close_door_image = find(R.id.control_close_door_image);
        control_return_car_image = find(R.id.control_return_car_image);
        control_whistle_image = find(R.id.control_whistle_image);
        control_find_car_image = find(R.id.control_find_car_image);
        //=====================
        //  为 车辆取还时间 更换显示方式
        car_time_icon_rl = find(R.id.car_time_icon_rl);
        car_time_icon_rl2 = find(R.id.car_time_icon_rl2);

        car_time_icon = find(R.id.car_time_icon);
        tv_car_time = find(R.id.tv_car_time);
        tv_car_time_volume = find(R.id.tv_car_time_volume);
        tv_car_time_elec = find(R.id.tv_car_time_elec);
        tv_car_time_volume_elec = find(R.id.tv_car_time_volume_elec);

        car_time_icon_elec = find(R.id.car_time_icon_elec);
        tv_car_elec_volume = find(R.id.tv_car_elec_volume);
    }

    /**
     * 界面功能初始化
     */
    private LoadingUtil loadingUtil;
    private LoadingUtil loading;//模拟超时
    private DialogUtils returnCarDialog;//确认还车的dialog

    private void initView() {
        //遮罩层 1
        iv_mask_rerent_know.setOnClickListener(this);
        // The popup must exist before any return reply comes back, since both return success paths
        // in getDataFromServer show it.
        initPopWindow();

        control_open_door_image.setOnClickListener(this);
        control_close_door_image.setOnClickListener(this);
        control_return_car_image.setOnClickListener(this);
        control_whistle_image.setOnClickListener(this);
        control_find_car_image.setOnClickListener(this);
        //数据加载中显示
        loadingOrderDetails = new LoadingUtil(this, "订单信息加载中...");
        loadingCancel = new LoadingUtil(this, "订单取消中...");
        loadingLockCar = new LoadingUtil(this, "锁车中...");
        loadingUtil = new LoadingUtil(this);

        //toolbar 部分
        toolbar_right_tv.setOnClickListener(this);
        ToolbarHelper.setCommonTitleAndBackAndRight(this, toolbar, "车辆遥控", -1, null);

        // The toolbar starts blank (NONE) until order details arrive; until then showOrderNext
        // does nothing.
        refreshToolBarMenu(NONE);
        // A separate inflated view for the return question, so showTipsDialog's rewrites of the
        // shared tips view never change this text.
        View cancel_vv = View.inflate(this, R.layout.dialog_common_tips, null);
        TextView cancel_content_tips = cancel_vv.findViewById(R.id.tv_content_tips);
        cancel_content_tips.setText("您确定要还车吗？");
        cancel_content_tips.setGravity(Gravity.CENTER);

        returnCarDialog = new DialogUtils(this, false);
        returnCarDialog.setButtonText("确定", "取消");
        // Confirming does not send the return directly: it flags isReturnCar and asks for a new
        // location, and the location callback sends the command with those fresh coordinates.
        returnCarDialog.setDialog("提示", cancel_content_tips, new DialogUtils.CommonDialogClickListenter() {
            @Override
            public void confirm() {
                returnCarDialog.closeProgressDilog();
                isReturnCar = true;
                getLocation();
                // loading is created by the MyTimer constructor at the end of initView, so it
                // already exists by the time a user can confirm.
                if (loading != null) loading.setDialogTitle("开足马力加载(15s)...");
            }
        }, new DialogUtils.CommonDialogRightClickListenter() {
            @Override
            public void rightClick() {
                returnCarDialog.closeProgressDilog();
            }
        });
        //时间为15s
        mt = new MyTimer(15000, 1000);
    }

    /**
     * 控件的点击事件处理
     *
     * @param v
     */
    @Override
    public void widgetClick(View v) {
        // Every click, including dismissing the mask and the toolbar action, is held back until a
        // fix has arrived, and each held-back click starts another location request.
        if (!isLocationed) {// 没有获取到位置
            T.showShort("获取当前位置信息失败,正在重新定位,请在定位成功后重新操作");
            getLocation();//再次启动定位
            return;
        }

        // Stays 0 for the mask and the toolbar cases, so the range check below sends no command
        // for them.
        int control = 0;
        switch (v.getId()) {

            case R.id.iv_mask_rerent_know:// 遮罩蒙板
                rl_mask_rerent.setVisibility(View.GONE);
                break;

            case R.id.toolbar_right_tv:// 取消和续租
                showOrderNext();
                break;

            case R.id.control_open_door_image://开锁
                LogUtil.i(TAG, "开锁");
                control = OPEN_DOOR;
                break;

            case R.id.control_close_door_image://锁车
                LogUtil.i(TAG, "锁车");
                control = CLOSE_DOOR;
                break;

            case R.id.control_return_car_image://还车
                LogUtil.i(TAG, "还车");
                control = RETURN_CAR;
                break;

            case R.id.control_whistle_image://鸣笛
                LogUtil.i(TAG, "鸣笛");
                control = WHISTLED;
                break;

            case R.id.control_find_car_image://寻车
                LogUtil.i(TAG, "找车");
                control = FIND_CAR;
                break;
        }
        // Return goes through the confirmation dialog; the other four commands go straight to the
        // server.
        if (RETURN_CAR == control) {
            returnCarDialog.showTipsDialog();
        } else if (control >= OPEN_DOOR && control <= RETURN_CAR) {
            getDataFromServer(control);
        }
    }

    /**
     * 请求网络系统时间做对比
     */
    private void req4SystemTime() {
        // Fetches server time so the pick-up comparison does not depend on the phone's clock.
        String url = "http://demo.carrental.example/app/sys/serverTime";
        NetCallBack netCallBack = new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                if (!StrUtil.isEmpty(data)) {
                    Date nowDate = DateUtils.parse(data, "yyyy-MM-dd HH:mm");
                    // orderDetailBean is already set, because this method is only called after the
                    // details parsed successfully.
                    Date takeDate = DateUtils.parse(orderDetailBean.pickCarDate, "yyyy-MM-dd HH:mm");
                    if (nowDate != null && takeDate != null) {
                        // The tip is only considered while the server time is still before the
                        // pick-up time.
                        if (nowDate.getTime() < takeDate.getTime()) {
                            // The preference key does not include the order id, so once it is set
                            // to "1" the tip is not shown again for any order; it is only set when
                            // comboType is "2".
                            if ("0".equals(SPUtils.getString(VehicleControlActivity2.this, "vehicle_control_pre_take_car_tip", "0"))) {
                                if ("2".equals(comboType)) {
                                    SPUtils.saveString(VehicleControlActivity2.this, "vehicle_control_pre_take_car_tip", "1");
                                    LogUtil.i(TAG, "orderId : " + SPUtils.getString(VehicleControlActivity2.this, "vehicle_control_pre_take_car_tip", ""));
                                    showCOPTCDialog(getResources().getString(R.string.car_details_noon_title),
                                            getResources().getString(R.string.noon_pre_takeCar_Caption));
                                }
                            }
                        }
                    } else {
                        LogUtil.e(TAG, "解析系统当前时间  或者  解析订单还车时间 错误");
                    }
                }
            }

            @Override
            public void onTips(String msg) {
            }

            @Override
            public void onErr(VolleyError err) {
            }
        };
        NetHelper.reqNet4Data(this, url, null, netCallBack);
    }

    /**
     * 显示 订单数据数据
     */
    private OrderDetailBean orderDetailBean;//从网络获取的数据 封装后的订单详情

    /**
     * Initial load with a loading dialog; on success it fills the screen and then starts the
     * server-time check. Errors and tips only hide the loader, leaving the screen at its defaults.
     */
    private void reqNet4OrderDetails() {
        Map<String, String> params = new HashMap<>();
        LogUtil.e(TAG, orderId+"      =======================orderId");
        params.put("orderId", orderId);
        String url = "http://demo.carrental.example/app/order/orderDetail3";
        loadingOrderDetails.startShowLoading();
        NetHelper.reqNet4Data(this, url, params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingOrderDetails.stopShowLoading();
                if (!StrUtil.isEmpty(data)) {
                    // A null parse result is skipped, so nothing on the screen changes.
                    orderDetailBean = GsonUtils.parse2Bean(data, OrderDetailBean.class);
                    if (orderDetailBean != null) {
                        refreshOrderInfos(orderDetailBean);
                        req4SystemTime();
                    }
                }
            }

            @Override
            public void onTips(String code, String msg) {
                loadingOrderDetails.stopShowLoading();
            }

            @Override
            public void onErr(VolleyError err) {
                loadingOrderDetails.stopShowLoading();

            }
        });
    }

    /**
     * 从网络获取数据  并 刷新显示
     */
    private void reqNet4OrderDetailsRE() {
        // Silent reload without a loader, called after a successful unlock so the panel and
        // toolbar follow the order's new status; unlike the first load it does not run the
        // server-time check.
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        String url = "http://demo.carrental.example/app/order/orderDetail3";
        NetHelper.reqNet4Data(this, url, params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                if (!StrUtil.isEmpty(data)) {
                    orderDetailBean = GsonUtils.parse2Bean(data, OrderDetailBean.class);
                    if (orderDetailBean != null) {
                        // Cleared before refreshing so refreshOrderInfos does not start the
                        // renewal check again.
                        homeStart = false;
                        refreshOrderInfos(orderDetailBean);
                    }
                }
            }

            @Override
            public void onTips(String code, String msg) {
            }

            @Override
            public void onErr(VolleyError err) {
            }
        });
    }

    /**
     * 刷新车辆取还车的显示
     *
     * @param orderDetailBean 网络获取到的车辆信息列表
     */
    private void refreshOrderInfos(OrderDetailBean orderDetailBean) {
        // Copies the bean's fields into activity fields that refreshTakeOrReturnTime, the renewal
        // flow and the time checks read later.
        pickCarDate = orderDetailBean.pickCarDate;
        returnCarDate = orderDetailBean.returnCarDate;
        isComboOrder = orderDetailBean.isComboOrder;
        comboType = orderDetailBean.comboType;
        electricVolume = orderDetailBean.electricVolume;
        status = orderDetailBean.status;
        power = orderDetailBean.power;
        if ("2".equals(status)) {// 显示还车
            refreshTakeOrReturnTime(RETURN);
            if (homeStart) {//是首页开始行程进入的
                //区分删选一下订单类型
                reqNet4CheckDelayTime();
            }

        } else {      // 显示取车
            refreshTakeOrReturnTime(TAKE);
        }
    }

    private DialogUtils tipDialog;//温馨提示的dialog

    /**
     * 类描述:显示信息提示Dialog
     */
    private void showCOPTCDialog(String title, String content) {
        // One tipDialog is created lazily and shared with the renewal notice and the unpaid-order
        // dialog; each call resets its title, text and listener.
        if (tipDialog == null)
            tipDialog = new DialogUtils(VehicleControlActivity2.this, false);
        tipDialog.setDialog(title, content, "确定", null, new DialogUtils.CommonDialogClickListenter() {
            @Override
            public void confirm() {
                tipDialog.closeProgressDilog();
            }
        }, null);
        tipDialog.showTipsDialog();
    }

    /**
     * 从网络获取数据判断是否是可以延迟 然后 切换显示
     */
    private void reqNet4CheckDelayTime() {
        //延长订单相关
        if (!delayTimeOrderId.equals(orderId) && !"1".equals(isComboOrder)) {
            // Server time again, so the minutes left until return are measured against the server
            // clock.
            NetHelper.reqNet4Data(this, "http://demo.carrental.example/app/sys/serverTime", null, new DefaultNetCallBack2() {
                @Override
                public void onSuccess(String data) {
                    if (!StrUtil.isEmpty(data)) {
                        Date nowDate = DateUtils.parse(data, "yyyy-MM-dd HH:mm");
                        Date returnDate = DateUtils.parse(orderDetailBean.returnCarDate, "yyyy-MM-dd HH:mm");
                        if (nowDate != null && returnDate != null) {
                            if (nowDate.getTime() < returnDate.getTime()) {
                                // Minutes between now and the return time ("M" unit), e.g. now
                                // 10:00 and return 10:12 gives "12", which is below 15, so the
                                // order id is saved and the mask shown; a return at 10:30 gives 30
                                // and hides it. The value must parse as an integer.
                                String timeInterval = DateUtils
                                        .dateDiff(DateUtils.format(nowDate, "yyyy-MM-dd HH:mm"),
                                                DateUtils.format(returnDate, "yyyy-MM-dd HH:mm")
                                                , "yyyy-MM-dd HH:mm", "M");
                                if (Integer.parseInt(timeInterval) < 15) { //距还车时间小于15分钟 显示续租遮罩
                                    // Saving orderId makes the check above skip this order next
                                    // time, so the mask is not shown twice.
                                    SPUtils.saveString(VehicleControlActivity2.this, "DelayTimeOrderId", orderId);
                                    rl_mask_rerent.setVisibility(View.VISIBLE);
                                } else {
                                    rl_mask_rerent.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            LogUtil.e(TAG, "解析系统当前时间  或者  解析订单还车时间 错误");
                        }
                    }
                }

                @Override
                public void onTips(String code, String msg) {
                    // The retry callback simply runs the whole check again.
                    handleTip(code, msg, new BtnCallBack() {
                        @Override
                        public void onClick(View v) {
                            reqNet4CheckDelayTime();
                        }
                    });
                }
            });
        }
    }

    /**
     * 刷新车辆取还车 显示 包括电量显示
     *
     * @param takeOrReturn 0为取车, 1为还车
     */
    private void refreshTakeOrReturnTime(int takeOrReturn) {
        // Before the details arrive nothing is drawn, so the layout's defaults stay visible.
        if (orderDetailBean != null)
            switch (takeOrReturn) {
                case TAKE:// 取车
                    if ("1".equals(power)) {
                        electricShow(true);// 显示
                        car_time_icon_elec.setBackgroundResource(R.drawable.take_car_time_icon);
                        tv_car_time_elec.setText("取车");
                        tv_car_time_elec.setTextColor(getResources().getColor(R.color.colorPrimary));
                        // Reformats the stored date, e.g. "2000-01-02 09:30" becomes "01-02
                        // 09:30".
                        tv_car_time_volume_elec.setText(TimeUtils.changeDateFormat(pickCarDate, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                        tv_car_elec_volume.setText("剩余" + electricVolume);
                    } else {
                        electricShow(false);// 隐藏
                        car_time_icon.setBackgroundResource(R.drawable.take_car_time_icon);
                        tv_car_time.setText("取车");
                        tv_car_time.setTextColor(getResources().getColor(R.color.colorPrimary));
                        tv_car_time_volume.setText(TimeUtils.changeDateFormat(pickCarDate, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                    }
                    // 取车订单显示取消订单
                    if (orderDetailBean != null && "0".equals(orderDetailBean.allowCancle)) {// 允许不允许取消
                        refreshToolBarMenu(RELET);//调用系统的标题栏取消刷新选项
                    } else {
                        refreshToolBarMenu(CANCEL);//调用系统的标题栏取消刷新选项
                    }
                    break;
                case RETURN://还车
                    if ("1".equals(power)) {
                        electricShow(true);// 显示
                        car_time_icon_elec.setBackgroundResource(R.drawable.return_car_time_icon);
                        tv_car_time_elec.setText("还车");
                        tv_car_time_elec.setTextColor(getResources().getColor(R.color.color_yellow_whistle));
                        tv_car_time_volume_elec.setText(TimeUtils.changeDateFormat(returnCarDate, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                        tv_car_elec_volume.setText("剩余" + electricVolume);
                    } else {
                        electricShow(false);// 隐藏
                        car_time_icon.setBackgroundResource(R.drawable.return_car_time_icon);
                        tv_car_time.setText("还车");
                        tv_car_time.setTextColor(getResources().getColor(R.color.color_yellow_whistle));
                        tv_car_time_volume.setText(TimeUtils.changeDateFormat(returnCarDate, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                    }// 还车订单不显示 取消刷新
                    // A half-day combo ("1") in progress gets no toolbar action; other orders get
                    // renewal.
                    if ("1".equals(comboType))// 半日
                        refreshToolBarMenu(NONE);
                    else
                        refreshToolBarMenu(RELET);//调用系统的标题栏取消刷新选项
                    break;
                default:
                    break;
            }
    }

    /**
     * 刷新 标题栏的 显示
     *
     * @param tag 标记 0 取消订单, 1 续租订单 2 无
     */
    private void refreshToolBarMenu(int tag) {
        // Stored first so showOrderNext dispatches on the same tag the toolbar text shows; NONE
        // gives blank text, and clicks then do nothing.
        orderType = tag;
        switch (tag) {
            case CANCEL:
                toolbar_right_tv.setText("取消订单");
                break;
            case RELET:
                toolbar_right_tv.setText("续租");
                break;
            case NONE:
                toolbar_right_tv.setText("");
                break;
        }
    }

    /**
     * 处理标题栏的点击事件
     */
    private void showOrderNext() {
        switch (orderType) {
            case CANCEL:// 取消订单
                reqNet4UrlLiquidatedDamage();
                break;
            case RELET:// 续租订单
                reqNet4judgeCanRerentDeep();
                break;
            default:
                break;
        }
    }

    /**
     * 请求网络 取消未支付的续租订单
     */
    private void cancleOrder() {
        // Sends orderId as a query parameter on a POST; the failure and tip callbacks stop
        // loadingUtil, and a tip's message is shown as a toast.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("orderId", orderId);
        XutilHttpClient.send(this, HttpRequest.HttpMethod.POST, "http://demo.carrental.example/app/order/removeNopaid", requestParams, new XutilHttpClient.JsonResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onsuccess(String res) {

            }

            @Override
            public void onFailure(HttpException e, String msg) {
                loadingUtil.stopShowLoading();
            }

            @Override
            public void onloading(long total, long current, boolean isUploading) {

            }


            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                ToastUtil.showShort(VehicleControlActivity2.this, msg);
            }
        });

    }

    /**
     * 延时续租相关
     */
    private void reqNet4judgeCanRerentDeep() {
        // Combo type "2" only gets a notice dialog; no renewal request is sent.
        if ("2".equals(comboType)) {// 显示 温馨提示 dialog
            if (tipDialog == null)
                tipDialog = new DialogUtils(VehicleControlActivity2.this, false);
            tipDialog.setDialog("续租提醒", getResources().getString(R.string.noon_reRent_Caption), "确定", null, new DialogUtils.CommonDialogClickListenter() {
                @Override
                public void confirm() {
                    tipDialog.closeProgressDilog();
                }
            }, null);
            tipDialog.showTipsDialog();
        } else {// 普通续租请求网络
            loadingUtil.startShowLoading();
            Map<String, String> params = new HashMap<>();
            params.put("orderId", orderId);
            // DefaultNetCallBack3 has two success forms: the three-argument one carries the code
            // and, for any code other than "ec00058", passes the same data to the one-argument
            // form.
            NetHelper.reqNet4Data(this, "http://demo.carrental.example/app/order/delayValidate", params,
                    new DefaultNetCallBack3() {
                        @Override
                        public void onSuccess(String data) {
                            loadingUtil.stopShowLoading();
                            Bundle bundle_order = new Bundle();
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // Missing "renewalExist" is passed on as "false".
                                bundle_order.putString("renewalExist", jsonObject.optString("renewalExist", "false"));
                                bundle_order.putString("orderNumber", orderDetailBean.orderNumber);
                                bundle_order.putString("returnCarDate", orderDetailBean.returnCarDate);
                                bundle_order.putString("orderId", orderDetailBean.orderId);
                                bundle_order.putString("type", jsonObject.optString("type"));
                                startActivity(DelayOrderActivity.class, bundle_order);
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }

                        }

                        @Override
                        public void onSuccess(String code, String msg, String data) {
                            loadingUtil.stopShowLoading();
                            if ("ec00058".equalsIgnoreCase(code)) {// 存在待支付订单
                                if (tipDialog == null)
                                    tipDialog = new DialogUtils(VehicleControlActivity2.this, false);
                                tipDialog.setDialog("温馨提示", msg, "取消订单", "支付订单", new DialogUtils.CommonDialogClickListenter() {
                                    @Override
                                    public void confirm() {//取消待支付订单
                                        tipDialog.closeProgressDilog();
                                        // loadingUtil is replaced with a new instance;
                                        // cancleOrder's callbacks stop this one, and every later
                                        // use of loadingUtil in this class gets it too.
                                        loadingUtil = null;
                                        loadingUtil = new LoadingUtil(VehicleControlActivity2.this, "请稍后", false);
                                        loadingUtil.startShowLoading();
                                        cancleOrder();
                                    }
                                }, new DialogUtils.CommonDialogRightClickListenter() {
                                    @Override
                                    public void rightClick() {//支付续的单号的 费用
                                        Bundle bundle_order = new Bundle();
                                        try {
                                            // The three-argument callback's data is re-serialised
                                            // and passed to the unpaid-order screen; if parsing
                                            // fails the dialog stays open and nothing opens.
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
                                });
                                tipDialog.showTipsDialog();

                            } else {
                                // Any other code follows the normal path with the same data.
                                onSuccess(data);
                            }
                        }

                        @Override
                        public void onTips(String code, String msg) {
                            loadingUtil.stopShowLoading();
                            // A fresh dialog per tip, so its listeners always close the dialog
                            // that is currently shown.
                            dialogUtils = null;
                            dialogUtils = new DialogUtils(VehicleControlActivity2.this, false);
                            switch (code) {
                                // These four codes offer a call to the rental company's contact
                                // through start2tel; every other code gets a single acknowledge
                                // button.
                                case "ec00047":
                                case "ec00060":
                                case "ec00053":
                                case "ec00051":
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
                    });
        }
    }

    /**
     * 切换电量或者其他的显示隐藏
     *
     * @param isVisible true 显示
     */
    private void electricShow(boolean isVisible) {
        if (isVisible) {
            car_time_icon_rl.setVisibility(View.GONE);
            car_time_icon_rl2.setVisibility(View.VISIBLE);
        } else {
            car_time_icon_rl.setVisibility(View.VISIBLE);
            car_time_icon_rl2.setVisibility(View.GONE);
        }
    }

    /**
     * 类描述:请求取消订单所需的违约金
     */
    private void reqNet4UrlLiquidatedDamage() {
        // Gets the cancellation fee first and only asks for confirmation when "money" is present;
        // an empty or missing amount shows nothing. E.g. money "50" gives the text "取消订单需缴纳50元…",
        // and "继续" then calls reqNet4CancelOrder.
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        loadingUtil.startShowLoading();

        NetHelper.reqNet4Data(this, "http://demo.carrental.example/app/order/getLiquidatedDamage", params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                LogUtil.i(TAG, data);
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    //获取违约金数
                    String money = jsonObject.optString("money");
                    LogUtil.i(TAG, money);
                    if (!StrUtil.isEmpty(money)) {
                        tipsDialog.setDialog("取消订单", "取消订单需缴纳" + money + "元，您是否确定当前订单取消？", "继续", "放弃",
                                new DialogUtils.CommonDialogClickListenter() {

                                    @Override
                                    public void confirm() {
                                        tipsDialog.closeProgressDilog();
                                        reqNet4CancelOrder();
                                    }
                                }, new DialogUtils.CommonDialogRightClickListenter() {

                                    @Override
                                    public void rightClick() {
                                        tipsDialog.closeProgressDilog();
                                    }
                                });
                        tipsDialog.showTipsDialog();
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
                    public void onClick(View v) {
                        reqNet4UrlLiquidatedDamage();
                    }
                });
            }
        });
    }

    private LoadingUtil loadingOrderDetails;// 订单信息
    private LoadingUtil loadingCancel;// 取消订单
    private LoadingUtil loadingLockCar;// 锁车

    /**
     * 类描述:取消订单
     */
    private void reqNet4CancelOrder() {
        // On success the order detail screen opens with isClear true and this screen finishes; a
        // tip hides the loader and offers a retry of this same call.
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        loadingCancel.startShowLoading();

        NetHelper.reqNet4Data(this, "http://demo.carrental.example/app/order/cancleOrder", params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putBoolean("isClear", true);
                startActivityAndFinish(OrderDetailActivity.class, bundle);
            }

            @Override
            public void onTips(String code, String msg) {
                loadingCancel.stopShowLoading();
                handleTip(code, msg, new BtnCallBack() {
                    @Override
                    public void onClick(View v) {
                        reqNet4CancelOrder();
                    }
                });
            }


        });
    }

    private DialogUtils tipsDialog;
    private View dialog_contents;
    private DialogUtils dialogUtils;

    /**
     * 显示提示对话框
     *
     * @param gravity
     */
    private void showTipsDialog(String title, String content, int gravity) {
        // Does nothing before findView has created tipsDialog; otherwise it rewrites the shared
        // tips view's text and gravity and shows it.
        if (tipsDialog != null) {
            tv_content_tips.setGravity(gravity);
            tv_content_tips.setText(content);
            tipsDialog.setDialog(title, dialog_contents, null);
            tipsDialog.showTipsDialog();
        }
    }

    /**
     * 还车需要经纬度  ==> 获得定位信息
     */
    private void getLocation() {
        // Each call starts a new WhereU request. The callback stores the coordinates even when
        // they are zero or negative, but isLocationed only turns true when both are above zero.
        new WhereU(this, new WhereU.LocCallback() {
            @Override
            public void onReceiveLoc(BDLocation bdLocation) {
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
                if (latitude > 0 && longitude > 0) {
                    isLocationed = true;
                }
                // A pending return is sent with the coordinates just stored, then the flag is
                // cleared so later fixes do not send it again.
                if (isReturnCar) {
                    LogUtil.i(TAG, "获取到 经纬度之后, 再请求服务器,还车");
                    getDataFromServer(RETURN_CAR);
                    isReturnCar = false;
                }
            }

            @Override
            public void onReceiveNothing() {
                // isLocationed and isReturnCar are left as they were when no location arrives.
                ToastUtil.showShort(VehicleControlActivity2.this, "获取当前位置信息失败, 请重新操作");
            }
        }).start();
    }

    /**
     * 控制车辆的开锁锁门
     */
    private void getDataFromServer(int type) {
        // Coordinates go out as text, e.g. 30.5 becomes "30.5"; without a fix they are "0.0". An
        // unknown type leaves url null, so nothing is sent and the timer is not started.
        this.type = type;
        map.clear();
        map.put("orderId", orderId);
        map.put("longitude", String.valueOf(longitude));
        map.put("latitude", String.valueOf(latitude));
        String url = null;
        switch (this.type) {
            case OPEN_DOOR:
                url = "http://demo.carrental.example/app/carControl/openDoor";
                break;
            case CLOSE_DOOR:
                url = "http://demo.carrental.example/app/carControl/closeDoor";
                break;
            case WHISTLED:
                url = "http://demo.carrental.example/app/carControl/whistled";
                break;
            case FIND_CAR:
                url = "http://demo.carrental.example/app/carControl/findCar";
                break;
            case RETURN_CAR:
                url = "http://demo.carrental.example/app/carControl/returnCar";
                break;
        }
        // The title set here lasts only until the timer's first tick replaces it with the
        // countdown.
        if (loading != null)
            loading.setDialogTitle("开足马力加载(10s)...");
        if (!StrUtil.isEmpty(url)) {
            // 给个加载时长
            mt.start();
            // The timeout is set to 30000 ms just before this request, longer than the 15 s
            // countdown.
            NetHelper.setTimeout(1000 * 30);//超时检测开锁之类的 设置改时长
            NetHelper.reqNet4Data(this, url, map, new DefaultNetCallBack2() {
                @Override
                public void onSuccess(String data) {
                    LogUtil.i(TAG, "控制请求 数据返回\n:" + data);
                    // Runs before any result handling so the countdown stops, the loader hides and
                    // the buttons come back whatever the outcome.
                    netSuccess();
                    if (VehicleControlActivity2.this.type == OPEN_DOOR) {
                        Toast.makeText(getApplicationContext(),//开锁成功
                                "开锁成功", Toast.LENGTH_SHORT).show();
                        // After unlocking, the details are reloaded so the panel and toolbar
                        // follow the order's new status.
                        reqNet4OrderDetailsRE();
                    } else if (VehicleControlActivity2.this.type == CLOSE_DOOR) {//锁车成功
                        Toast.makeText(getApplicationContext(),
                                "锁车成功", Toast.LENGTH_SHORT).show();
                    } else if (VehicleControlActivity2.this.type == WHISTLED) {//消息已经发送
                        Toast.makeText(getApplicationContext(),
                                "消息已发送", Toast.LENGTH_SHORT).show();
                    } else if (VehicleControlActivity2.this.type == FIND_CAR) {
                        if (!StrUtil.isEmpty(data)) {
                            LogUtil.i(TAG, "寻车   ： " + data);
                            vehicleControl = GsonUtils.parse2Bean(data, VehicleControlModle.class);
                            if (vehicleControl == null) {
                                T.showShort("车辆信息获取失败,请重新寻车");
                            } else if (vehicleControl.latitude <= 0 || vehicleControl.longitude <= 0) {
                                final DialogUtils dialogUtils = new DialogUtils(VehicleControlActivity2.this, false);
                                dialogUtils.setDialog("温馨提示", "抱歉，暂无车辆的定位信息。", "确定", null, null, null);
                                dialogUtils.showTipsDialog();
                            } else if (vehicleControl != null) {
                                jump2CarOrStationLocActivity();
                            }
                        } else {
                            Log.e("result", "data=null");
                        }
                    } else if (VehicleControlActivity2.this.type == RETURN_CAR) {// 还车成功
                        // The order id is posted on EventBus for subscribers to refresh, then the
                        // popup anchored on the return button offers to lock the car.
                        EventBus.getDefault().post(orderId);
                        popupLockCar.showPop(control_return_car_image);
                    }
                }

                @Override
                public void onTips(String code, String msg) {
                    // Tips end the countdown the same way a success does.
                    netSuccess();
                    LogUtil.i(TAG, "数据返回显示提示信息:" + msg);
                    LogUtil.i(TAG, "数据返回code值: " + code);
                    // "ic0016" comes back as a tip, yet it is handled exactly like a successful
                    // return.
                    if ("ic0016".equals(code)) {//还车成功
                        EventBus.getDefault().post(orderId);
                        popupLockCar.showPop(control_return_car_image);
                    } else if ("ec00013".equals(code)) {
                        if (VehicleControlActivity2.this.type == OPEN_DOOR || VehicleControlActivity2.this.type == CLOSE_DOOR) {
                            Toast.makeText(getApplicationContext(),
                                    "抱歉，请再试一次。", Toast.LENGTH_SHORT).show();
                        }
                    } else if ("ec00067".equals(code) || "ec00068".equals(code)) {
                        // These code pairs show their message under the noon or night title string
                        // resource.
                        showCOPTCDialog(getResources().getString(R.string.car_details_noon_title), msg);
                    } else if ("ec00069".equals(code) || "ec00070".equals(code)) {
                        showCOPTCDialog(getResources().getString(R.string.car_details_night_title), msg);
                    } else {
                        // For any other code the retry button repeats the same command; a return
                        // retry goes through the confirmation again so a fresh location is taken.
                        handleTip(code, msg, new BtnCallBack() {
                            @Override
                            public void onClick(View v) {
                                // Reads type when the retry button is pressed, not when the tip
                                // arrived.
                                int control = VehicleControlActivity2.this.type;
                                if (RETURN_CAR == control) {
                                    returnCarDialog.showTipsDialog();
                                } else if (control >= OPEN_DOOR && control <= RETURN_CAR) {
                                    getDataFromServer(control);
                                }
                            }
                        });
                    }
                }

            });
        }
    }

    /**
     * 跳转到 展示位置的Activity
     */
    private void jump2CarOrStationLocActivity() {
        // Coordinates are passed as strings built by concatenation, e.g. 31.2 becomes "31.2".
        ToastUtil.showShort(this, "寻车成功!");
        Bundle bundle = new Bundle();
        bundle.putString("longitude", vehicleControl.longitude + "");
        bundle.putString("latitude", vehicleControl.latitude + "");
        // The order's details may not have come (yet); the car is then shown without its names.
        if (orderDetailBean != null) {
            bundle.putString("license", orderDetailBean.license);
            bundle.putString("carName", orderDetailBean.carName);
        }
        // The literal 4 is the same number as FIND_CAR.
        bundle.putString("type", 4 + "");
        startActivity(CarOrStationLocActivity2.class, bundle);
    }

    /**
     * 初始化弹窗
     */
    private PopupSuperClass popupLockCar;

    private void initPopWindow() {
        // findAndSetView wires the popup's button to hide the popup and then send the lock
        // request.
        popupLockCar = new PopupSuperClass(this, R.layout.layout_vehicle_control, true, null) {

            @Override
            protected void findAndSetView(View view) {
                Button btn_lock_car = VehicleControlActivity2.this.find(view, R.id.btn_lock_car);
                btn_lock_car.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupLockCar.hiddenPop();//隐藏还车成功弹出的弹窗  然后锁车
                        reqNet4LockCar();
                    }
                });
            }
        };
    }

    /**
     * 类描述:还车之后是否锁车吗
     */
    private void reqNet4LockCar() {
        // Locks the car after a return. On success, if AppManager holds no OrderDetailActivity it
        // opens one, otherwise it posts orderId on EventBus so the existing one can refresh;
        // either way this screen finishes. Tips and errors only hide the loader.
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        String url = "http://demo.carrental.example/app/carControl/closeDoor2";
        loadingLockCar.startShowLoading();
        NetHelper.reqNet4Data(this, url, params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingLockCar.stopShowLoading();
                // 如果找不到订单详情界面，那么打开订单详情界面，否则发通知刷新订单
                if (AppManager.getAppManager().findActivity(OrderDetailActivity.class) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    startActivityAndFinish(OrderDetailActivity.class, bundle);//返回订单详情界面
                    finish();
                } else {
                    EventBus.getDefault().post(orderId);
                    finish();
                }
            }

            @Override
            public void onTips(String code, String msg) {
                loadingLockCar.stopShowLoading();
            }

            @Override
            public void onErr(VolleyError err) {
                loadingLockCar.stopShowLoading();
            }
        });
    }

    // ============== 控制车辆的时间区域 ==============
    private static final int TAKE = 0;// 取车
    private static final int RETURN = 1;// 还车
    private static final int CANCEL = 0;// 取消订单
    private static final int RELET = 1;//续租
    private static final int NONE = 2;// 无
    private RelativeLayout car_time_icon_rl;
    private RelativeLayout car_time_icon_rl2;

    /**
     * The single countdown created in initView and reused for every command.
     */
    private MyTimer mt;

    /**
     * The constructor assigns the outer loading dialog, so loading exists only once initView has
     * run. isFirst makes the loader appear on the first tick of each run; onFinish and netSuccess
     * reset it.
     */
    class MyTimer extends CountDownTimer {//自写倒计时类
        public boolean isFirst = true;

        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            loading = new LoadingUtil(VehicleControlActivity2.this, "", false);
        }

        @Override
        public void onFinish() { // 计时结束时调用
            // Reached after the full 15 s without a reply; the request itself is not cancelled
            // here, so a later reply still runs its callback.
            LogUtil.i(TAG, "计时结束--------------" + VehicleControlActivity2.this.mt.getClass());
            isFirst = true;
            loading.stopShowLoading();
            controlAllBtn(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {  // 计时过程显示
            // If activityState is not 0 on the first tick, the loader is not shown and that tick
            // returns early; later ticks still update the title and disable the buttons.
            if (isFirst) {
                isFirst = false;
                if (activityState != 0)
                    return;
                loading.startShowLoading();
            }
            // Integer division truncates, e.g. 14600 ms left gives 14 and the title "(14)".
            int secs2finish;
            if (millisUntilFinished > 0)
                secs2finish = (int) (millisUntilFinished / 1000);
            else
                secs2finish = 0;
            loading.setDialogTitle("开足马力加载..." + "(" + (secs2finish) + ")");
            LogUtil.i(TAG, "计时--------------" + VehicleControlActivity2.this.mt.getClass());
            // Disabled on every tick; only onFinish or netSuccess enable them again.
            controlAllBtn(false);
        }
    }

    /**
     * 控制按钮是否可点击
     */
    private void controlAllBtn(boolean tag) {
        control_open_door_image.setEnabled(tag);
        control_close_door_image.setEnabled(tag);
        control_return_car_image.setEnabled(tag);
        control_whistle_image.setEnabled(tag);
        control_find_car_image.setEnabled(tag);
    }

    /**
     * 请求网络结束后 停止计时并恢复按钮
     */
    private void netSuccess() {
        // cancel stops further ticks, and resetting isFirst makes the next start show the loader
        // again.
        if (mt != null) {
            mt.cancel();
            mt.isFirst = true;
        }
        if (loading != null) {
            if (loading.isShowLoading())
                loading.stopShowLoading();
        }
        controlAllBtn(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled by URL before the screen goes, so their callbacks do not
        // touch views that are being destroyed.
        NetHelper.cancelAllReq(
                "http://demo.carrental.example/app/sys/serverTime"//请求系统时间
                , "http://demo.carrental.example/app/order/delayValidate"//续租
                , "http://demo.carrental.example/app/order/cancleOrder"//取消订单
                , "http://demo.carrental.example/app/carControl/openDoor"//开锁
                , "http://demo.carrental.example/app/carControl/closeDoor"//锁车
                , "http://demo.carrental.example/app/carControl/whistled"// 鸣笛
                , "http://demo.carrental.example/app/carControl/findCar"// 寻车
                , "http://demo.carrental.example/app/carControl/returnCar"//还车
                , "http://demo.carrental.example/app/carControl/closeDoor2"//还车锁车
        );
        // Stops the countdown and hides the loader so neither outlives the activity.
        netSuccess();
        super.onDestroy();
    }


}
