/*
 * Shows one car type's reservation details, lets the user pick pickup and return times, prices the
 * rental and submits a reservation order. initWidget binds views, reads the car id, preset times
 * and rent type from the intent, requests the car detail and builds the submit dialog. Picking a
 * time fetches server time, opens the pickup picker and then the return picker, and the chosen
 * pair triggers a price request that fills the cost rows and the total. Submitting checks the
 * pickup time against server time, then login and document status, then opens a confirm dialog
 * whose OK rechecks server time before posting the order. The callbacks share carDetails,
 * priceDetailBean, the two time strings, priceOptions and the total fields.
 */
package cn.zaldarix.app.activity.reserve;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.PreOrderSuccessActivity;
import cn.zaldarix.app.adapter.ReserveDayRentAdapter;
import cn.zaldarix.app.bean.CarInfoKeyValue;
import cn.zaldarix.app.bean.DividPriceDetailBean;
import cn.zaldarix.app.bean.DividPriceOption;
import cn.zaldarix.app.bean.ReserveCarDetailBean;
import cn.zaldarix.app.bean.ReserveDayRentItem;
import cn.zaldarix.app.bean.UserDetailBean;
import cn.zaldarix.app.manager.AppManager;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.DividerGridItemDecoration;
import cn.zaldarix.app.tools.FullyGridLayoutManager;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.SwitchButton;

import com.android.volley.VolleyError;

import feezu.wcz_lib.net.imgload.ImageLoader;
import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.TimeUtils;
import feezu.wcz_lib.tools.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.feezu.liuli.timeselector.TimeSelector;

/**
 * The base class calls initContentView, initWidget and widgetClick; every view registered with
 * setOnClickListener(this) in initSetView is routed by its id to widgetClick.
 */
public class ReserveCarDetailActivity extends BaseActivity {
    private static final Object TAG = "ReserveCarDetailActivity";

    private TextView in_take_car_time, in_return_car_time, in_take_car_station, in_return_car_station,
            in_take_car_time_gonext, in_return_car_time_gonext, tag_tv;
    private RelativeLayout in_take_car_time_click, in_return_car_time_click, in_take_car_station_click,
            in_return_car_station_click, price_details_recyclerview_rl, car_cost_rl, car_price_rl, car_insurance_rl,
            car_cash_rl, car_free_rl, recyclerview_rl, commit, pay_balance_rl, car_station_rl, header_title_day_rent_rl, week_rl;

    private TextView car_station_tv, commit_total_time, tv_telephone_num, commit_car_name, commit_take_car_name, commit_return_car_name, commit_take_car_address, commit_return_car_address, really_balance_price, car_price_help,
            car_insurance_help, car_cash_help, car_free_help, car_price, car_insurance_price, car_cash_price, car_cost_price, tv_company_name, tv_insurance_price_day, tv_insurance_price_item_day, tv_store_name,
            bt_cancle, bt_ok, tv_car_licence, tv_once_price, tv_mile_price_item, tv_time_price, tv_total_price, tv_content_tips, in_take_car_address_tv, in_return_car_address_tv, rent_price, header_rent_pirce_type;


    private ImageView show_car_info_iv, iv_car_pic, show_day_rent_price_details_iv;
    private SwitchButton swithButton, commit_swithButton;
    private ImageButton show_car_info, show_day_rent_price_details;

    /**
     * Car feature entries (power, fuel, displacement, seats, driving age) appended by refreshUI
     * and read by MRecyclerViewAdapter for the three-column grid.
     */
    private List<CarInfoKeyValue> mDatas;//往recycleview传的数据
    private MRecyclerViewAdapter mRecyclerViewAdapter;
    private RecyclerView mRecyclerView, priceRecyclerView;//车辆信息
    private Toolbar toolbar;
    private ReserveDayRentAdapter mReserveDayRentAdapter;//各天价格

    /**
     * Each loading indicator belongs to one request: car detail, price, user info, order submit,
     * and server time (used for both the picker and the pre-submit check).
     */
    private LoadingUtil loadingCarDetail, loadingPrice, loadingUserInfo, loadingOrderDetail, loadingTime;
    private AppManager manager;

    private DialogUtils helpDialog, repeatOrderDialog, callPhoneDialog, tipsDialog;
    private Dialog commitDialog;//提交订单的时候，显示的dialog
    private View commitDialogView, car_price_contentView, car_insurance_contentView, car_cash_contentView,
            car_free_contentView, car_check_contentView;

    private LinearLayout miles_price, once_price_ll;


    /**
     * Set by the reqNet callback; its carTypeId, storeId and companyId are reused by the price and
     * order requests, which do nothing while it is null.
     */
    private ReserveCarDetailBean carDetails;
    private UserDetailBean userDetailBean;
    /**
     * Set by each successful price response; submitting requires both this and carDetails to be
     * non-null.
     */
    private DividPriceDetailBean priceDetailBean;


    private String carTypeId;
    /**
     * Times are kept as "yyyy-MM-dd HH:mm" strings, the format every parse and format call in this
     * class uses; they start empty and may be preset from the intent.
     */
    private String takeCarTime = "";
    private String returnCarTime = "";
    /**
     * Drives the label texts, the minimum rent span in getBundle, whether the daily price calendar
     * is shown, and the "type" parameter of the detail and order requests.
     */
    private String type;//订车类型=>日租：2，月租：3，季租：4，半年租：5，年租：6

    /**
     * Rent type codes as sent to the server; getBundle defaults to DAY_RENT when the extra is
     * missing.
     */
    public static final String DAY_RENT = "2";
    public static final String MONTH_RENT = "3";
    public static final String QUARTER_RENT = "4";
    public static final String HALF_YEAR_RENT = "5";
    public static final String YEAR_RENT = "6";


    /**
     * Total currently shown to the user, as a decimal string; reset to the server total on each
     * price result, moved up or down by the waiver switch in mathTotalPrice, and copied into the
     * submit dialog.
     */
    private String originalTotalPrice = "0.00";

    /**
     * Item ids matched against DividPriceOption.getItemId in distributePriceItem; the same ids are
     * what reqNet4Order joins into the itemIds parameter.
     */
    private String ORDERRENT = "ORDERRENT", ORDERINSURANCE = "ORDERINSURANCE", ORDERDEPOSIT = "ORDERDEPOSIT", ORDERSOFMP = "ORDERSOFMP",
            ORDERMILEAGE = "ORDERMILEAGE", FIRSTRENT = "FIIRSTRENT";

    /**
     * Amounts are decimal strings parsed with BigDecimal; their "0.00" defaults are compared
     * against ZERO as text, so only that exact spelling is treated as a zero amount.
     */
    private String orderRentPrice = "0.00", orderMileage = "0.00", orderDeposit = "0.00", orderSofmp = "0.00";

    /**
     * Whether the waiver amount is part of the total; set from the item's required flag and from
     * the switch, and at submit it decides whether optional price items are sent.
     */
    private boolean isSofmpChecked = false;

    private String orderInsurance = "0.00";
    private static final String ZERO = "0.00";

    /**
     * Flags for req4SystemTimeCompareTakeCarTime: COMMIT_NOW continues to the user check,
     * COMMIT_OK continues to the order post.
     */
    private int COMMIT_NOW = 0, COMMIT_OK = 1;

    /**
     * Created or cleared by refreshPriceView, refilled when commit is clicked, and joined into
     * itemIds by reqNet4Order.
     */
    private List<DividPriceOption> priceOptions;//记录下单时要提交的计费项

    /**
     * Set when the user is sent to login; onResume then re-requests the price once and clears it.
     */
    private boolean isRefreshPrice = false;
    /**
     * Expanded state of the car feature grid; openStatus below is the same for the daily price
     * calendar. Each is flipped after its animation starts.
     */
    private boolean isOpen = false;
    /**
     * Taken from carDetails.insurance and shown in the insurance help dialog with the period
     * label.
     */
    private String insurance_price = "0.00";//基本保险
    private TimeSelector timeSelectorTake, timeSelectorReturn;

    /**
     * Period labels chosen by getBundle: the insurance and waiver prefixes in the help dialogs and
     * the suffix after the headline price.
     */
    String insuranceType = "", mileType = "", headerRentType = "";

    /**
     * Backing list for the daily price calendar, padded with blank items so real prices line up
     * under weekday columns.
     */
    private List<ReserveDayRentItem> list = new ArrayList<>();
    /**
     * realDataSize counts real price items, startPosition the blank cells before them, totalSize
     * the padded length (35 or 42); shortestRentTime together with calendarType is the minimum
     * span from pickup to the earliest allowed return.
     */
    int realDataSize = 0, startPosition = 0, totalSize = 0, shortestRentTime = 24;
    boolean openStatus = false;
    /**
     * Server time string from reqNet4Date, used as the lower bound of the pickup picker instead of
     * the device clock.
     */
    private String sysTime;

    /**
     * Calendar field that shortestRentTime is added in, e.g. HOUR_OF_DAY with 24 for day rent.
     */
    int calendarType = Calendar.HOUR_OF_DAY;

    @Override
    protected int initContentView() {
        return R.layout.activity_reserve_car_detail;
    }

    @Override
    public void initWidget() {
        findView();
        initSetView();
        getBundle();
        reqNet();
        initCommitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从登录页返回后刷新价格
        if (isRefreshPrice) {
            reqNet4Price();
            isRefreshPrice = false;
        }
    }

    private void checkDate4Price() {
        if (!StrUtil.isEmpty(takeCarTime) && !StrUtil.isEmpty(returnCarTime)) {
        }
    }

    /**
     * Reads the extras and sets the labels and minimum rent span for the rent type. Any type other
     * than 2 to 5 falls into the yearly branch. Examples: "2" gives 24 HOUR_OF_DAY (a day), "4"
     * gives 3 MONTH (a quarter), "6" gives 1 YEAR.
     */
    private void getBundle() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            carTypeId = bundle.getString("carId");
            takeCarTime = bundle.getString("takeCarTime");
            returnCarTime = bundle.getString("returnCarTime");
            type = bundle.getString("type", DAY_RENT);
            if (type.equals(DAY_RENT)) {
                insuranceType = "每日：";
                mileType = "日租订单：";
                headerRentType = "/日";
                calendarType = Calendar.HOUR_OF_DAY;
                shortestRentTime = 24;
            } else if (type.equals(MONTH_RENT)) {
                insuranceType = "每月：";
                mileType = "月租订单：";
                headerRentType = "/月";
                calendarType = Calendar.MONTH;
                shortestRentTime = 1;//注意 设置calendar.add的时候，只能跟上面第一个值类型保持一致,不能与每月的calendar.month * 1 结合calendar.date设置
            } else if (type.equals(QUARTER_RENT)) {
                insuranceType = "每季：";
                mileType = "季租订单：";
                headerRentType = "/季";
                calendarType = Calendar.MONTH;
                shortestRentTime = 3;
            } else if (type.equals(HALF_YEAR_RENT)) {
                insuranceType = "半年：";
                mileType = "半年租订单：";
                headerRentType = "/半年";
                calendarType = Calendar.MONTH;
                shortestRentTime = 6;
            } else {
                insuranceType = "每年：";
                mileType = "年租订单：";
                headerRentType = "/年";
                calendarType = Calendar.YEAR;
                shortestRentTime = 1;
            }
        }
    }

    /**
     * Requests the car detail for carTypeId and type. On a parsed result it shows the daily
     * calendar only for day rent with a price array, stores the base insurance and fills the
     * screen through refreshUI; an empty or unparsable body only shows a toast. Nothing is
     * requested when carTypeId is empty.
     */
    private void reqNet() {
        if (!StrUtil.isEmpty(carTypeId)) {
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("carTypeId", carTypeId);
            reqParams.put("type", type);
            String url = "https://demo.carrent.example/app/car/reserve/carDetail";
            NetCallBack callback = new NetCallBack() {
                @Override
                public void onSuccess(String data) {
                    LogUtil.i(">>>>", data);
                    loadingCarDetail.stopShowLoading();
                    if (!StrUtil.isEmpty(data)) {
                        carDetails = GsonUtils.parse2Bean(data, ReserveCarDetailBean.class);
                        if (carDetails != null) {

                            if (carDetails.prices != null && type.equals(DAY_RENT)) {
                                header_title_day_rent_rl.setVisibility(View.VISIBLE);
                                // Arrays.asList returns a fixed-size list; initData copies it into
                                // the mutable list field before inserting padding, so the array
                                // view itself is never resized.
                                List<ReserveDayRentItem> itemList = Arrays.asList(carDetails.prices);
                                initPriceRecyclerView(itemList);
                            } else {
                                header_title_day_rent_rl.setVisibility(View.GONE);
                            }
                            insurance_price = carDetails.insurance;
                            refreshUI(carDetails);
                        } else {
                            ToastUtil.show(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT);
                        }

                    } else {
                        ToastUtil.show(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onTips(String msg) {
                    loadingCarDetail.stopShowLoading();
                }

                @Override
                public void onErr(VolleyError err) {
                    loadingCarDetail.stopShowLoading();
                    ToastUtil.showShort(ReserveCarDetailActivity.this, "网络异常，请重试！");
                    ToolbarHelper.setCommonTitleAndBackAndRight(ReserveCarDetailActivity.this, toolbar, "未知", -1, null);
                }
            };
            loadingCarDetail.startShowLoading();
            NetHelper.reqNet4Data(this, url, reqParams, callback);
        }
    }

    /**
     * Builds the daily price calendar as a seven-column grid, one column per weekday. The adapter
     * receives startPosition and realDataSize so it can tell padding cells from real prices.
     */
    private void initPriceRecyclerView(List<ReserveDayRentItem> itemList) {
        initData(itemList);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 7);
        manager.setOrientation(OrientationHelper.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        manager.canScrollVertically();
        priceRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));//默认布局是纵切列表 所以分割线是横向切割
        priceRecyclerView.setLayoutManager(manager);
        mReserveDayRentAdapter = new ReserveDayRentAdapter(this, list, startPosition, realDataSize);
        priceRecyclerView.setAdapter(mReserveDayRentAdapter);
    }

    /**
     * 按今天是星期几在前面补空白项，再在后面补齐到整行
     **/
    private void initData(List<ReserveDayRentItem> itemList) {
        list.clear();
        list.addAll(itemList);
        realDataSize = list.size();//获取真实要显示的item个数

        if (getWeeks(new Date()) == 0) {
            startPosition = 6;
        } else {
            startPosition = getWeeks(new Date()) - 1;
        }

        if (startPosition > 0 && startPosition <= 5) {//周二到周六，前面补空白，共5行
            for (int i = 0; i < startPosition; i++) {
                ReserveDayRentItem item = new ReserveDayRentItem("", "");
                // Inserting at i from 0 upward places the blanks in front, shifting the real
                // prices right by startPosition.
                list.add(i, item);
            }
            // 35 cells is five full rows of seven; a Sunday start with six leading blanks uses 42,
            // six rows.
            totalSize = 35;
        } else if (startPosition == 0) {//周一不需要补空白，共5行
            totalSize = 35;
        } else {//周日前面补6个空白，共6行
            for (int i = 0; i < startPosition; i++) {
                ReserveDayRentItem item = new ReserveDayRentItem("", "");
                list.add(i, item);
            }
            totalSize = 42;
        }

        int currentSize = list.size();
        for (int i = currentSize; i < totalSize; i++) {//后面补空白直到totalSize
            ReserveDayRentItem item = new ReserveDayRentItem("", "");
            list.add(i, item);
        }
    }

    /**
     * 输入时间，计算时间到底是周几
     * 特别注意：本程序中将“周日”作为一周的第一天
     *
     * @param date 时间
     * @return 0=>周日 1=>周一 2=>周二 3=>周三 4=>周四 5=>周五 6=>周六
     */
    public static int getWeeks(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return w;
    }


    /**
     * Prices the chosen pickup and return times for the loaded car type; it needs carDetails, so
     * nothing is sent before the detail request has succeeded. A parsed result updates the cost
     * rows, shows them and refreshes the help dialog amounts; an unparsable body leaves the screen
     * unchanged.
     */
    private void reqNet4Price() {
        Map<String, String> reqParams = new HashMap<>();
        if (carDetails != null) {
            reqParams.put("carTypeId", carDetails.carTypeId);
            reqParams.put("pickCarDate", takeCarTime);
            reqParams.put("returnCarDate", returnCarTime);
            String url = "https://demo.carrent.example/app/car/reserve/priceDetail";
            NetCallBack callback = new NetCallBack() {
                @Override
                public void onSuccess(String data) {
                    loadingPrice.stopShowLoading();
                    if (!StrUtil.isEmpty(data)) {
                        priceDetailBean = GsonUtils.parse2Bean(data, DividPriceDetailBean.class);
                        if (priceDetailBean != null) {
                            refreshPriceView();
                            showPriceRelativeLayout(View.VISIBLE);
                            refreshDialogView();//刷新dialog价格钱数
                        }
                    } else {
                        ToastUtil.show(getApplicationContext(), "网络异常，请重试1！", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onTips(String msg) {
                    loadingPrice.stopShowLoading();
                    ToastUtil.show(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT);
                }

                @Override
                public void onErr(VolleyError err) {
                    loadingPrice.stopShowLoading();
                    ToastUtil.show(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT);
                }
            };
            loadingPrice.startShowLoading();
            NetHelper.reqNet4Data(this, url, reqParams, callback);
        }

    }

    /**
     * Copies the latest amounts and period labels into the help dialog content views, so the
     * dialogs opened from widgetClick show the values from the last price result. The one-off and
     * mileage sections are always hidden.
     */
    private void refreshDialogView() {
        once_price_ll.setVisibility(View.GONE);
        miles_price.setVisibility(View.GONE);
        tv_time_price.setText("¥" + orderRentPrice);
        tv_insurance_price_item_day.setText(insuranceType);//计费类型
        tv_insurance_price_day.setText("¥" + insurance_price);
        tv_mile_price_item.setText(mileType);//计费类型
        tv_once_price.setText("¥" + orderSofmp);

    }

    /**
     * distributePriceItem fills the per-item fields first, then the rows are labelled. The rent
     * row shows rent plus mileage, e.g. "100.00" and "20.50" give "¥120.50"; rows whose amounts
     * equal "0.00" show a free or no-deposit text instead. originalTotalPrice is reset to the
     * server total after distributing, so the mathTotalPrice call below starts from the fresh
     * total rather than an earlier switch adjustment.
     */
    private void refreshPriceView() {
        if (priceDetailBean != null && priceDetailBean.priceItem != null && priceDetailBean.priceItem.size() > 0) {
            distributePriceItem(priceDetailBean.priceItem);
            originalTotalPrice = priceDetailBean.totalPrice;
            if (ZERO.equals(orderRentPrice) && ZERO.equals(orderMileage)) {
                car_price.setText("赠送");
            } else {
                BigDecimal rentPrice = new BigDecimal(orderRentPrice);
                BigDecimal mileagePrice = new BigDecimal(orderMileage);
                car_price.setText("¥" + rentPrice.add(mileagePrice));
            }

            if (ZERO.equals(orderInsurance)) {
                car_insurance_price.setText("赠送");
            } else {
                car_insurance_price.setText("¥" + orderInsurance);
            }

            if (ZERO.equals(orderDeposit)) {
                car_cash_price.setText("免押金");
            } else {
                car_cash_price.setText("¥" + orderDeposit);
            }

            if (ZERO.equals(orderSofmp)) {
                car_cost_price.setText("赠送");
            } else {
                car_cost_price.setText("¥" + orderSofmp);
            }

            if (priceOptions == null) {
                priceOptions = new ArrayList<>();
            } else {
                priceOptions.clear();
            }
        }
        // Runs even when the item list is empty, as long as a total was returned.
        if (priceDetailBean != null && !StrUtil.isEmpty(priceDetailBean.totalPrice)) {
            mathTotalPrice(isSofmpChecked);
        }
    }

    /**
     * Recomputes the shown total for the waiver switch state. Checked: server total plus waiver,
     * e.g. 300.00 + 50.00 = 350.00, always added to the server total so repeated checks do not
     * compound. Unchecked: if the stored total is below the waiver amount it is shown as is; if it
     * still equals the server total it is shown unchanged; otherwise the waiver is taken off,
     * 350.00 - 50.00 = 300.00. Every amount string must be a valid decimal or the BigDecimal
     * constructor throws NumberFormatException.
     */
    private void mathTotalPrice(boolean isChecked) {
        BigDecimal serverTotal = new BigDecimal(priceDetailBean.totalPrice);//总价
        BigDecimal sofmp = new BigDecimal(orderSofmp);//不计免赔费
        // storedTotal is read before originalTotalPrice is reassigned, so each branch works from the
        // value it had on entry.
        BigDecimal storedTotal = new BigDecimal(originalTotalPrice);//注意 使用原始totalPrice 计算 switch滑动所得的money

        if (isChecked) {
            originalTotalPrice = "" + serverTotal.add(sofmp);//滑动switch后的count
            car_cost_rl.setVisibility(View.VISIBLE);
            isSofmpChecked = isChecked;
        } else {
            isSofmpChecked = isChecked;
            car_cost_rl.setVisibility(View.GONE);
            if (storedTotal.compareTo(sofmp) < 0) {
                tv_total_price.setText("¥" + originalTotalPrice);
                return;
            }
            if (serverTotal.compareTo(storedTotal) == 0) {//===0 判定为相等，<0判定为前者小于后者，>0判定为前者大于后者
                tv_total_price.setText("¥" + priceDetailBean.totalPrice);
                return;
            }
            originalTotalPrice = "" + storedTotal.subtract(sofmp);

        }
        tv_total_price.setText("¥" + originalTotalPrice);

    }

    /**
     * 在这里记录下来，不计免赔成员变量，在switch中做处理
     */
    private void distributePriceItem(List<DividPriceOption> priceItem) {
        for (DividPriceOption priceOption : priceItem) {
            //如果itemId=>ORDERRENT，代表的是车费和描述
            if (ORDERRENT.equals(priceOption.getItemId())) {
                orderRentPrice = priceOption.getPrice();

            } else if (ORDERDEPOSIT.equals(priceOption.getItemId())) {
                orderDeposit = priceOption.getPrice();
            } else if (ORDERSOFMP.equals(priceOption.getItemId())) {
                orderSofmp = priceOption.getPrice();
                if ("0".equals(priceOption.getRequired())) {
                    isSofmpChecked = false;
                    swithButton.setChecked(isSofmpChecked);
                } else {
                    isSofmpChecked = true;
                    swithButton.setChecked(isSofmpChecked);
                }
            } else if (ORDERINSURANCE.equals(priceOption.getItemId())) {
                orderInsurance = priceOption.getPrice();
            } else if (ORDERMILEAGE.equals(priceOption.getItemId())) {
                orderMileage = priceOption.getPrice();
            } else if (FIRSTRENT.equals(priceOption.getItemId())) {
                //TODO 如有需求，在此处理
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.in_take_car_time_click:
                reqNet4Date();
                break;
            case R.id.in_take_car_station_click:
            case R.id.car_station_rl:
                if (carDetails != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", carDetails.latitude);
                    bundle.putString("longitude", carDetails.longitude);
                    bundle.putString("type", "1");
                    bundle.putString("stationType", "0");
                    bundle.putString("pickCarAddress", carDetails.storeAddress);
                    startActivity(CarOrStationLocActivity2.class, bundle);
                }

                break;
            case R.id.in_return_car_time_click:
                LogUtil.e(TAG, "点击还车时间");
                // The check reads the label text, so it depends on the exact placeholder set in
                // refreshUI; the label only changes once a full pickup and return pair has been
                // chosen or a time came from the intent.
                if (in_take_car_time.getText().toString().equals("选择取车时间")) {
                    ToastUtil.showShort(getApplicationContext(), "请选取取车时间！");
                } else {
                    showReturnTime();
                }
                break;
            case R.id.in_return_car_station_click:
                if (carDetails != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", carDetails.latitude);
                    bundle.putString("longitude", carDetails.longitude);
                    bundle.putString("type", "1");
                    bundle.putString("stationType", "1");
                    bundle.putString("pickCarAddress", carDetails.storeAddress);
                    startActivity(CarOrStationLocActivity2.class, bundle);
                }

                break;
            case R.id.car_price_help:
                if (helpDialog != null) {
                    helpDialog.setDialog("车辆租金", car_price_contentView, null);
                    helpDialog.showTipsDialog();
                }
                break;
            case R.id.car_insurance_help:
                if (helpDialog != null) {
                    helpDialog.setDialog("基本保险费", car_insurance_contentView, null);
                    helpDialog.showTipsDialog();
                }
                break;
            case R.id.car_cash_help:
                if (helpDialog != null) {
                    helpDialog.setDialog("车辆押金", car_cash_contentView, null);
                    helpDialog.showTipsDialog();
                }
                break;
            case R.id.car_free_help:
                if (helpDialog != null) {
                    helpDialog.setDialog("不计免赔险", car_free_contentView, null);
                    helpDialog.showTipsDialog();
                }
                break;
            case R.id.show_car_info:
                if (isOpen) {
                    showCarinfoItem(false);
                } else {
                    showCarinfoItem(true);
                }
                isOpen = isOpen ? false : true;
                break;
            case R.id.tv_telephone_num:
                callPhone();
                break;
            case R.id.commit:
                // Both labels must differ from their placeholders before anything is sent.
                if (in_take_car_time.getText().toString().equals("选择取车时间") || in_return_car_time.getText().toString().equals("选择还车时间")) {
                    ToastUtil.showShort(this, "取车、还车时间不能为空！");
                    break;
                }

                if (carDetails != null && priceDetailBean != null) {//因为commit内部是点击直接提交订单，所以这里一定是要确保两个bean的数据完整性
                    if(priceOptions!=null && priceOptions.size()>0){
                        priceOptions.clear();//清理上一个提交的
                    }
                    // Example: rent marked required "1" and the waiver marked "0": with the switch
                    // off only the rent item is kept; with it on every item is kept. priceOptions
                    // is non-null here because refreshPriceView creates it whenever the price
                    // result has items.
                    for (DividPriceOption option : priceDetailBean.priceItem) {
                        if ("1".equals(option.required) || isSofmpChecked) {//=1代表必选，必选项总是加入；勾选不计免赔时其余项也加入
                            priceOptions.add(option);
                        }
                    }
                    // Submitting first confirms the pickup time is still in the future by server
                    // time; COMMIT_NOW then continues to the login and document check.
                    req4SystemTimeCompareTakeCarTime(COMMIT_NOW);

                } else {
                    ToastUtil.show(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT);
                }
                break;

            case R.id.show_day_rent_price_details:
                if (openStatus) {
                    showPriceItem(false);
                } else {
                    showPriceItem(true);
                }
                openStatus = openStatus ? false : true;
                break;
        }
    }


    /**
     * @param open true 展开 false 收起
     */
    private void showPriceItem(boolean open) {
        if (!open) {//收起来
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator rotationAnimDown = ObjectAnimator.ofFloat(show_day_rent_price_details_iv, "rotation", 180, 0);
            rotationAnimDown.setDuration(300);
            rotationAnimDown.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    week_rl.setVisibility(View.GONE);
                    price_details_recyclerview_rl.setVisibility(View.GONE);
                }
            });
            animatorSet.play(rotationAnimDown);
            animatorSet.start();

        } else {//展开
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator rotationAnimUp = ObjectAnimator.ofFloat(show_day_rent_price_details_iv, "rotation", 0, 180);
            rotationAnimUp.setDuration(300);
            rotationAnimUp.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    week_rl.setVisibility(View.VISIBLE);
                    price_details_recyclerview_rl.setVisibility(View.VISIBLE);

                }
            });
            animatorSet.play(rotationAnimUp);
            animatorSet.start();
        }

    }

    /**
     * 请求网络获取系统时间
     */
    private void reqNet4Date() {
        String url = "https://demo.carrent.example/app/sys/serverTime";
        DefaultNetCallBack2 callback = new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingTime.stopShowLoading();
                sysTime = data;
                showTakeTime();
            }

            @Override
            public void onTips(String code, String msg) {
                loadingTime.stopShowLoading();
                ToastUtil.showShort(ReserveCarDetailActivity.this, "获取时间未成功！");
            }


            @Override
            public void onErr(VolleyError err) {
                loadingTime.stopShowLoading();
                ToastUtil.showShort(ReserveCarDetailActivity.this, "获取时间失败！");
            }
        };
        loadingTime.startShowLoading();
        NetHelper.reqNet4Data(this, url, null, callback);
    }

    /**
     * Pickup range runs from server time plus five minutes to server time plus 30 days; startDate
     * is captured before the five minutes are added, so the upper bound is counted from the raw
     * server time. Example: server time 10:00 gives an earliest pickup of 10:05. Choosing a time
     * stores it and opens the return picker at once. Nothing opens if sysTime is empty.
     */
    private void showTakeTime() {
        Calendar startTime = Calendar.getInstance();
        if (!StrUtil.isEmpty(sysTime)) {
            startTime.setTime(DateUtils.parse(sysTime, "yyyy-MM-dd HH:mm"));//防止北京时间不正确 从服务器上获取
            Date startDate = startTime.getTime();
            startTime.add(Calendar.MINUTE, 5);
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(startDate);
            endTime.add(Calendar.HOUR_OF_DAY, 30 * 24);//取车时间最多只能到30天以后  （加 => 后 减=>前）
            timeSelectorTake = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    LogUtil.i(TAG, "timeSelector========================== : " + time);
                    takeCarTime = time;
                    showReturnTime();
                }
            }, DateUtils.format(startTime.getTime(), "yyyy-MM-dd HH:mm"), DateUtils.format(endTime.getTime(), "yyyy-MM-dd HH:mm"));
            timeSelectorTake.setTitle("请选择取车时间");
            timeSelectorTake.setNextBtTip("下一步");
            timeSelectorTake.setIsLoop(false);
            timeSelectorTake.show();
        }
    }

    /**
     * Return range runs from pickup plus the minimum rent span to pickup plus three years.
     * Example: day rent with pickup 10:00 gives an earliest return of 10:00 the next day; quarter
     * rent gives three months later. Choosing a time updates both labels in "yy-MM-dd HH:mm" and
     * requests the price.
     */
    private void showReturnTime() {
        Calendar startTime = Calendar.getInstance();
        if (!StrUtil.isEmpty(takeCarTime)) {
            startTime.setTime(DateUtils.parse(takeCarTime, "yyyy-MM-dd HH:mm"));
            Date startDate = startTime.getTime();
            startTime.add(calendarType, shortestRentTime);//注意 设置calendar.add的时候，只能跟上面第一个值类型保持一致
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(startDate);
            endTime.add(Calendar.YEAR, 3);//还车时间最多3年后  （加 => 后 减=>前）
            timeSelectorReturn = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    LogUtil.i(TAG, "timeSelector========================== : " + time);
                    returnCarTime = time;
                    in_take_car_time.setText(TimeUtils.changeDateFormat(takeCarTime, "yyyy-MM-dd HH:mm", "yy-MM-dd HH:mm"));
                    in_return_car_time.setText(TimeUtils.changeDateFormat(returnCarTime, "yyyy-MM-dd HH:mm", "yy-MM-dd HH:mm"));
                    reqNet4Price();
                }
            }, DateUtils.format(startTime.getTime(), "yyyy-MM-dd HH:mm"), DateUtils.format(endTime.getTime(), "yyyy-MM-dd HH:mm"));
            timeSelectorReturn.disScrollUnit(TimeSelector.SCROLLTYPE.HOUR, TimeSelector.SCROLLTYPE.MINUTE);
            timeSelectorReturn.setTitle("请选择还车时间");
            timeSelectorReturn.setNextBtTip("确定");
            timeSelectorReturn.setIsLoop(false);
            timeSelectorReturn.show();
        }
    }

    /**
     * Uses the store number shown on screen; the left button only closes the dialog, the right one
     * closes it and dials through start2tel.
     */
    private void callPhone() {
        if (!StrUtil.isEmpty(tv_telephone_num.getText().toString())) {
            final String phoneNum = tv_telephone_num.getText().toString();
            callPhoneDialog.setDialog("", phoneNum, "取消", "呼出", new DialogUtils.CommonDialogClickListenter() {
                @Override
                public void confirm() {
                    callPhoneDialog.closeProgressDilog();
                }
            }, new DialogUtils.CommonDialogRightClickListenter() {
                @Override
                public void rightClick() {
                    callPhoneDialog.closeProgressDilog();
                    start2tel(phoneNum);
                }
            });
            callPhoneDialog.showTipsDialog();
        }
    }

    /**
     * 请求系统时间，并且和取车时间比对
     *
     * @param flag COMMIT_NOW=>0 点击提交 COMMIT_OK=>1 确认下单
     */
    private void req4SystemTimeCompareTakeCarTime(final int flag) {
        String url = "https://demo.carrent.example/app/sys/serverTime";
        NetCallBack netCallBack = new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                // The COMMIT_NOW path never starts this indicator, so it is stopped only when it
                // is actually showing.
                if (loadingTime.isShowLoading()) {
                    loadingTime.stopShowLoading();
                }
                Date nowDate;
                if (!StrUtil.isEmpty(data)) {
                    nowDate = DateUtils.parse(data, "yyyy-MM-dd HH:mm");
                } else {
                    nowDate = DateUtils.parse(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm");
                }

                Date takeCarDate = DateUtils.parse(takeCarTime, "yyyy-MM-dd HH:mm");
                // Millisecond comparison: a pickup time in the same minute as now still counts as
                // in time.
                if (nowDate.getTime() > takeCarDate.getTime()) {
                    showCheckDialog("预订提醒", "抱歉，已超过取车时间，请重新选择！", Gravity.LEFT
                            , new DialogUtils.CommonDialogClickListenter() {
                                @Override
                                public void confirm() {
                                    closeCommitDialog();
                                    helpDialog.closeProgressDilog();
                                }
                            });
                } else {//取车时间在当前系统时间之后，才发送网络请求
                    if (COMMIT_NOW == flag) {
                        reqNet4UserInfo();
                    } else {
                        reqNet4Order();
                    }
                }

            }

            @Override
            public void onTips(String msg) {
                if (loadingTime.isShowLoading()) {
                    loadingTime.stopShowLoading();
                }
                ToastUtil.showShort(ReserveCarDetailActivity.this, "获取时间未成功！");
            }

            @Override
            public void onErr(VolleyError err) {
                if (loadingTime.isShowLoading()) {
                    loadingTime.stopShowLoading();
                }
                ToastUtil.showShort(ReserveCarDetailActivity.this, "获取时间失败！");
            }
        };
        // Only the confirm button in the submit dialog shows the spinner; the first check from the
        // commit row runs without one.
        if (COMMIT_OK == flag) {//注意只有点commit页面的“确定”按钮，才转圈圈
            loadingTime.startShowLoading();
        }

        NetHelper.reqNet4Data(this, url, null, netCallBack);
    }

    /**
     * Posts the reservation, using the car store as pickup, return and order store. priceOptions
     * is joined with commas, e.g. [ORDERRENT, ORDERINSURANCE] becomes "ORDERRENT,ORDERINSURANCE",
     * and an empty list gives "". It relies on priceOptions having been filled by the commit
     * click.
     */
    private void reqNet4Order() {
        Map<String, String> reqParams = new HashMap<>();
        if (carDetails != null) {
            reqParams.put("carTypeId", carDetails.carTypeId);
            reqParams.put("pickCarDate", takeCarTime);
            reqParams.put("returnCarDate", returnCarTime);
            reqParams.put("pickStoreId", carDetails.storeId);
            reqParams.put("returnStoreId", carDetails.storeId);
            reqParams.put("storeId", carDetails.storeId);
            reqParams.put("companyId", carDetails.companyId);
            reqParams.put("type", type);//TODO 日租：2，月租：3，季租：4，半年租：5，年租：6

            reqParams.put("orderSource", "1");//订单来源


            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < priceOptions.size(); i++) {
                String itemId = priceOptions.get(i).itemId;
                if (i == (priceOptions.size() - 1)) {
                    builder.append(itemId);
                    break;
                }
                builder.append(itemId + ",");
            }
            reqParams.put("itemIds", builder.toString());

            String url = "https://demo.carrent.example/app/order/reserve/orderSubmit";
            NetCallBack2 callback = new NetCallBack2() {
                @Override
                public void onTips(final String code, String msg) {
                    LogUtil.i("Order_Code","Order_Code--------- : "+code);
                    loadingOrderDetail.stopShowLoading();
                    if ("ec00040".equalsIgnoreCase(code)) {
                        View cancel_contentView = View.inflate(ReserveCarDetailActivity.this, R.layout.dialog_common_tips, null);
                        TextView cancel_content_tips = cancel_contentView.findViewById(R.id.tv_content_tips);
                        cancel_content_tips.setText("您有尚未完结的订单,是否立即查看");
                        cancel_content_tips.setGravity(Gravity.CENTER);
                        repeatOrderDialog.setButtonText("确认", "取消");
                        repeatOrderDialog.setDialog("温馨提示", cancel_content_tips, new DialogUtils.CommonDialogClickListenter() {
                            @Override
                            public void confirm() {
                                repeatOrderDialog.closeProgressDilog();
                                //去订单列表
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isClear", true);
                                startActivity(OrdersManageActivity.class, bundle);
                            }
                        }, new DialogUtils.CommonDialogRightClickListenter() {
                            @Override
                            public void rightClick() {
                                repeatOrderDialog.closeProgressDilog();
                            }
                        });
                        repeatOrderDialog.showTipsDialog();
                    } else {
                        tipsDialog.setDialog("温馨提示", msg, "我知道了", null, new DialogUtils.CommonDialogClickListenter() {
                            @Override
                            public void confirm() {
                                tipsDialog.closeProgressDilog();
                                finish();
                            }
                        }, null);
                        closeCommitDialog();
                        if (activityState == 0) {
                            tipsDialog.showTipsDialog();
                        }
                    }
                }

                @Override
                public void onSuccess(String data) {
                    loadingOrderDetail.stopShowLoading();
                    if (!StrUtil.isEmpty(data)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", data);
                        // Other order-flow activities are finished through AppManager before the
                        // success screen opens with the raw response, and the "currentOrder"
                        // preference is set to true.
                        manager.finishOrderActivities();
                        startActivityClearTop(ReserveCarDetailActivity.this, PreOrderSuccessActivity.class, bundle);
                        SPUtils.saveBoolean(getApplicationContext(), "currentOrder", true);
                    } else {
                        ToastUtil.show(getApplicationContext(), "data is null!", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onTips(String msg) {
                    loadingOrderDetail.stopShowLoading();
                }

                @Override
                public void onErr(VolleyError err) {
                    loadingOrderDetail.stopShowLoading();
                    ToastUtil.show(getApplicationContext(), "提交订单失败，请重试!", Toast.LENGTH_SHORT);
                }

            };
            loadingOrderDetail.startShowLoading();
            NetHelper.reqNet4Data(this, url, reqParams, callback);
        }

    }

    /**
     * A non-empty stored "login_user" counts as logged in and leads to the user info request;
     * otherwise the flag is set and the login screen opens, so onResume refreshes the price on
     * return.
     */
    private void reqNet4UserInfo() {
        if (!StrUtil.isEmpty(SPUtils.getString(getApplicationContext(), "login_user", ""))) {
            String url = "https://demo.carrent.example/app/user/center/userInfo";
            NetCallBack callBack = new NetCallBack() {

                @Override
                public void onTips(String msg) {
                    if (!StrUtil.isEmpty(msg)) {
                        ToastUtil.showShort(ReserveCarDetailActivity.this, msg);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    loadingUserInfo.stopShowLoading();
                    if (!StrUtil.isEmpty(data)) {
                        userDetailBean = GsonUtils.parse2Bean(data, UserDetailBean.class);
                        if (userDetailBean != null) {
                            userInfoCheck(userDetailBean);
                        }
                    }
                }

                @Override
                public void onErr(VolleyError err) {

                }
            };
            NetHelper.reqNet4Data(this, url, null, callBack);
        } else {
            isRefreshPrice = true;
            startActivity(LoginActivity.class);

        }

    }

    /**
     * 根据证件审核状态，弹出提交框或提示
     */
    private void userInfoCheck(UserDetailBean userDetailBean) {
        if ("1".equals(userDetailBean.idStatus) && "1".equals(userDetailBean.driverStatus)) {//校验通过
            refreshCommitDialogView();
            showCommitDialog();
        } else if ("2".equals(userDetailBean.idStatus) || "2".equals(userDetailBean.driverStatus)) {//审核失败

            showCheckDialog(getApplicationContext().getResources().getString(R.string.app_name) + "提醒您", "\t\t\t\t您的证件信息审核未通过，无法租用车辆，您可以到“个人中心”了解详情，如疑问请联系客服：" + getApplicationContext().getResources().getString(R.string.contact_phone)
                    , Gravity.LEFT, null);

        } else if ("0".equals(userDetailBean.idStatus) || "0".equals(userDetailBean.driverStatus)) {//审核中
            showCheckDialog(getApplicationContext().getResources().getString(R.string.app_name) + "提醒您", "\t\t\t\t您的证件信息正在审核中，无法租用车辆，您可以到“个人中心”了解详情，如疑问请联系客服：" + getApplicationContext().getResources().getString(R.string.contact_phone)
                    , Gravity.LEFT, null);

        } else if ("3".equals(userDetailBean.idStatus) || "3".equals(userDetailBean.driverStatus)) {//证件信息不全
            showCheckDialog(getApplicationContext().getResources().getString(R.string.app_name) + "提醒您", "\t\t\t\t您提交的证件信息不全，无法租用车辆，您可以到“个人中心”了解详情，如疑问请联系客服：" + getApplicationContext().getResources().getString(R.string.contact_phone)
                    , Gravity.LEFT, null);

        }
    }

    /**
     * Fills the submit dialog from the current times, station labels and originalTotalPrice, so
     * the amount reflects the waiver switch at the moment the dialog opens.
     */
    private void refreshCommitDialogView() {
        if (carDetails != null) {
            commit_car_name.setText(carDetails.carTypeName);
        } else {
            commit_car_name.setText("未知");
        }

        tag_tv.setVisibility(View.GONE);//去除dialog中标签
        commit_total_time.setText(DateUtils.getDiff(takeCarTime, returnCarTime, "yyyy-MM-dd HH:mm"));
        commit_take_car_name.setText(TimeUtils.changeDateFormat(takeCarTime, "yyyy-MM-dd HH:mm", "yy-MM-dd HH:mm"));
        commit_return_car_name.setText(TimeUtils.changeDateFormat(returnCarTime, "yyyy-MM-dd HH:mm", "yy-MM-dd HH:mm"));
        commit_take_car_address.setText(in_take_car_station.getText().toString());
        commit_return_car_address.setText(in_return_car_station.getText().toString());
        in_take_car_address_tv.setText("取车门店：");
        in_return_car_address_tv.setText("还车门店：");
        really_balance_price.setText("¥" + originalTotalPrice);
    }

    /**
     * @param title                    标题
     * @param content                  内容
     * @param gravity                  对齐方式
     * @param commonClickListenter 有其他界面跳转 或者finish()则传CommonDialogClickListenter  否则传null
     */
    private void showCheckDialog(String title, String content, int gravity, DialogUtils.CommonDialogClickListenter commonClickListenter) {
        if (helpDialog != null) {
            tv_content_tips.setGravity(gravity);
            tv_content_tips.setText(content);
            helpDialog.setDialog(title, car_check_contentView, commonClickListenter);
            helpDialog.showTipsDialog();
        }
    }

    /**
     * The same inflated view is set as content on every show, and the dialog cannot be cancelled,
     * so it closes only through the buttons or closeCommitDialog.
     */
    private void showCommitDialog() {
        if (commitDialog != null) {
            commitDialog.setCancelable(false);// 点击空白处除对话框，不会dismiss
            commitDialog.setContentView(commitDialogView);
            commitDialog.show();
        }

    }

    private void closeCommitDialog() {
        if (commitDialog != null) {
            commitDialog.dismiss();
        }

    }

    /**
     * Fills the header, times, store, image and car feature grid from the detail result. Preset
     * times appear as "MM-dd HH:mm" here, while picked times later use "yy-MM-dd HH:mm". Station
     * names are shortened by convertPickCarAddress, and the grid adapter is attached at the end
     * even when carDetails is null.
     */
    private void refreshUI(ReserveCarDetailBean carDetails) {
        if (carDetails != null) {
            ReserveCarDetailBean.CarInfo carInfo = carDetails.carInfo;

            //更换清除日期的图标
            in_take_car_time_gonext.setBackgroundResource(R.drawable.gonext_of_car_detail);
            in_return_car_time_gonext.setBackgroundResource(R.drawable.gonext_of_car_detail);

            if (!StrUtil.isEmpty(carDetails.price)) {
                rent_price.setText("¥" + carDetails.price);
            } else {
                rent_price.setText("未知");
            }
            header_rent_pirce_type.setText(headerRentType);//注意修改 日、月、季、年等等

            if (!StrUtil.isEmpty(takeCarTime)) {
                in_take_car_time.setText(TimeUtils.changeDateFormat(takeCarTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
            } else {
                in_take_car_time.setText("选择取车时间");
            }

            if (!StrUtil.isEmpty(returnCarTime)) {
                in_return_car_time.setText(TimeUtils.changeDateFormat(returnCarTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
            } else {
                in_return_car_time.setText("选择还车时间");
            }

            if (!StrUtil.isEmpty(carDetails.storeAddress)) {
                car_station_tv.setText(carDetails.storeAddress);
            } else {
                car_station_tv.setText("未知");
            }
            if (!StrUtil.isEmpty(carDetails.carBigPic)) {
                ImageLoader.getInstance(this).clearCache();
                ImageLoader.getInstance(this).displayImage(carDetails.carBigPic, iv_car_pic, R.drawable.car_default);
            }
            if (!StrUtil.isEmpty(carDetails.storeName)) {
                String pickCarAddress = convertPickCarAddress(carDetails.storeName);
                in_take_car_station.setText(pickCarAddress);
                in_return_car_station.setText(pickCarAddress);
            } else {
                in_take_car_station.setText("未知");
                in_return_car_station.setText("未知");
            }
            if (!StrUtil.isEmpty(carDetails.carTypeName)) {
                ToolbarHelper.setCommonTitleAndBackAndRight(this, toolbar, carDetails.carTypeName, -1, null);
            } else {
                ToolbarHelper.setCommonTitleAndBackAndRight(this, toolbar, "未知", -1, null);
            }

            if (!StrUtil.isEmpty(carDetails.carTypeName)) {
                tv_car_licence.setText(carDetails.carTypeName);
            } else {
                tv_car_licence.setText("未知");
            }


            if (carInfo != null) {
                // Power "0" adds a fuel entry followed by the fuel type and displacement when
                // present; "1" adds an electric entry; any other value adds nothing for power.
                if (!StrUtil.isEmpty(carInfo.power)) {
                    CarInfoKeyValue info = new CarInfoKeyValue();
                    info.setPicId(R.drawable.car_type_icon);
                    if (carInfo.power.equals("0")) {//power=>0、1 => 燃油，电动 (0:燃油,1:电动)
                        info.setName("燃油车");
                        mDatas.add(info);
                        //燃油类型
                        if (!StrUtil.isEmpty(carInfo.fuel)) {
                            CarInfoKeyValue fuelInfo = new CarInfoKeyValue();
                            fuelInfo.setName(carInfo.fuel);
                            fuelInfo.setPicId(R.drawable.car_oil_type_icon);
                            mDatas.add(fuelInfo);
                        }
                        //排量
                        if (!StrUtil.isEmpty(carInfo.sweptVolume)) {
                            CarInfoKeyValue displacementInfo = new CarInfoKeyValue();
                            displacementInfo.setName("排量" + carInfo.sweptVolume);
                            displacementInfo.setPicId(R.drawable.car_displacement_icon);
                            mDatas.add(displacementInfo);
                        }
                    } else if (carInfo.power.equals("1")) {
                        info.setName("电动车");
                        mDatas.add(info);
                    }
                }
                //几座
                if (!StrUtil.isEmpty(carInfo.capacity)) {
                    CarInfoKeyValue info = new CarInfoKeyValue();
                    info.setName(carInfo.capacity + "座");
                    info.setPicId(R.drawable.car_seats_icon);
                    mDatas.add(info);
                }

                //驾龄
                if (!StrUtil.isEmpty(carInfo.age)) {
                    CarInfoKeyValue info = new CarInfoKeyValue();
                    info.setName(carInfo.age + "驾龄");
                    info.setPicId(R.drawable.car_driving_icon);
                    mDatas.add(info);
                } else {//不限驾龄
                    CarInfoKeyValue info = new CarInfoKeyValue();
                    info.setName("不限驾龄");
                    info.setPicId(R.drawable.car_driving_icon);
                    mDatas.add(info);
                }

            }
            recyclerview_rl.setVisibility(View.GONE);//一进来默认车辆信息是收起的

            if (!StrUtil.isEmpty(carDetails.companyName)) {//公司名
                tv_company_name.setText(carDetails.companyName);
            } else {
                tv_company_name.setText("未知");
            }
            if (!StrUtil.isEmpty(carDetails.storeName)) {//门店名
                tv_store_name.setText(carDetails.storeName);
            } else {
                tv_store_name.setText("未知");
            }

            if (!StrUtil.isEmpty(carDetails.storeContact)) {//门店联系方式
                tv_telephone_num.setText(carDetails.storeContact);
            } else {
                tv_telephone_num.setText("400-000-0000");
            }
        } else {
            ToastUtil.showShort(this, "获取到的车辆信息失败，请重试！");
            ToolbarHelper.setCommonTitleAndBackAndRight(this, toolbar, "未知", -1, null);
        }

        setRecyclerViewStyle();
        checkDate4Price();
    }

    /**
     * Creates the adapter only after refreshUI has filled mDatas, so the grid binds the final
     * entries.
     */
    private void setRecyclerViewStyle() {
        mRecyclerViewAdapter = new MRecyclerViewAdapter();
        mRecyclerView.setHasFixedSize(true);

        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3);
        manager.setOrientation(OrientationHelper.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        manager.canScrollVertically();
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    /**
     * Binds each mDatas entry to an icon and label; getItemCount returns 0 while the list is null
     * or empty.
     */
    private class MRecyclerViewAdapter extends RecyclerView.Adapter<MRecyclerViewAdapter.MViewHolder> {

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MViewHolder(LayoutInflater.from(ReserveCarDetailActivity.this).inflate(R.layout.divide_car_detail_recycleview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MViewHolder holder, int position) {
            CarInfoKeyValue keyValue = mDatas.get(position);
            holder.tv_type.setText(keyValue.getName());
            holder.type_icon.setBackgroundResource(keyValue.getPicId());

        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (mDatas != null && mDatas.size() > 0) {
                count = mDatas.size();
            }
            return count;
        }

        public class MViewHolder extends RecyclerView.ViewHolder {
            ImageView type_icon;
            TextView tv_type;

            public MViewHolder(View itemView) {
                super(itemView);
                type_icon = itemView.findViewById(R.id.type_icon);
                tv_type = itemView.findViewById(R.id.tv_type);

            }
        }

    }


    /**
     * Same rotate-then-toggle animation as showPriceItem, applied to the car feature grid.
     */
    private void showCarinfoItem(boolean open) {
        if (!open) {//收起来
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator rotationAnimDown = ObjectAnimator.ofFloat(show_car_info_iv, "rotation", 180, 0);
            rotationAnimDown.setDuration(300);
            rotationAnimDown.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    recyclerview_rl.setVisibility(View.GONE);
                }
            });
            animatorSet.play(rotationAnimDown);
            animatorSet.start();


        } else {//展开
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator rotationAnimUp = ObjectAnimator.ofFloat(show_car_info_iv, "rotation", 0, 180);
            rotationAnimUp.setDuration(300);
            rotationAnimUp.setInterpolator(new AccelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    recyclerview_rl.setVisibility(View.VISIBLE);

                }
            });
            animatorSet.play(rotationAnimUp);
            animatorSet.start();
        }

    }

    /**
     * 显示或隐藏各项价格布局
     *
     * @param visibility RelativeLayout 的可见性
     */
    private void showPriceRelativeLayout(int visibility) {
        LogUtil.e(TAG, "布局展开");
        if (View.GONE == visibility) {
            car_cost_rl.setVisibility(visibility);
        }
        car_price_rl.setVisibility(visibility);
        car_insurance_rl.setVisibility(visibility);
        car_cash_rl.setVisibility(visibility);
        car_free_rl.setVisibility(visibility);

    }

    /**
     * The help dialog content views are inflated once and kept, and their inner TextViews are
     * stored as fields so refreshDialogView can update them before a dialog is shown.
     */
    private void findView() {
        show_car_info = find(R.id.show_car_info);
        show_car_info_iv = find(R.id.show_car_info_iv);

        car_station_rl = find(R.id.car_station_rl);
        car_station_tv = find(R.id.car_station_tv);

        recyclerview_rl = find(R.id.recyclerview_rl);
        in_take_car_time = find(R.id.in_take_car_time);
        in_return_car_time = find(R.id.in_return_car_time);
        in_take_car_station = find(R.id.in_take_car_station);
        in_return_car_station = find(R.id.in_return_car_station);
        in_take_car_time_gonext = find(R.id.in_take_car_time_gonext);
        in_return_car_time_gonext = find(R.id.in_return_car_time_gonext);
        in_take_car_time_click = find(R.id.in_take_car_time_click);
        in_return_car_time_click = find(R.id.in_return_car_time_click);
        in_take_car_station_click = find(R.id.in_take_car_station_click);
        in_return_car_station_click = find(R.id.in_return_car_station_click);
        car_price = find(R.id.car_price);
        car_insurance_price = find(R.id.car_insurance_price);
        car_cash_price = find(R.id.car_cash_price);
        car_cost_price = find(R.id.car_cost_price);
        tv_company_name = find(R.id.tv_company_name);
        tv_telephone_num = find(R.id.tv_telephone_num);
        tv_total_price = find(R.id.tv_total_price);
        commit = find(R.id.commit);
        iv_car_pic = find(R.id.iv_car_pic);
        swithButton = find(R.id.swithButton);
        car_price_rl = find(R.id.car_price_rl);
        car_insurance_rl = find(R.id.car_insurance_rl);
        car_cash_rl = find(R.id.car_cash_rl);
        car_free_rl = find(R.id.car_free_rl);
        car_cost_rl = find(R.id.car_cost_rl);
        toolbar = find(R.id.toolbar);
        car_price_help = find(R.id.car_price_help);
        car_insurance_help = find(R.id.car_insurance_help);
        car_cash_help = find(R.id.car_cash_help);
        car_free_help = find(R.id.car_free_help);
        helpDialog = new DialogUtils(this, false);
        repeatOrderDialog = new DialogUtils(this, false);
        callPhoneDialog = new DialogUtils(this, false);
        tipsDialog = new DialogUtils(this, false);
        mRecyclerView = find(R.id.recyclerview);
        //提示dialog内容布局
        car_price_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_price, null);
        tv_time_price = car_price_contentView.findViewById(R.id.tv_time_price);
        miles_price = car_price_contentView.findViewById(R.id.miles_price);

        car_insurance_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_insurance_price, null);
        once_price_ll = car_insurance_contentView.findViewById(R.id.once_price_ll);
        tv_insurance_price_day = car_insurance_contentView.findViewById(R.id.tv_insurance_price_day);
        tv_insurance_price_item_day = car_insurance_contentView.findViewById(R.id.tv_insurance_price_item_day);
        car_cash_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_cash, null);
        car_free_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_free_price, null);
        tv_once_price = car_free_contentView.findViewById(R.id.tv_once_price);
        tv_mile_price_item = car_free_contentView.findViewById(R.id.tv_mile_price_item);
        car_check_contentView = View.inflate(this, R.layout.dialog_common_tips, null);
        tv_content_tips = car_check_contentView.findViewById(R.id.tv_content_tips);

        priceRecyclerView = find(R.id.price_details_recyclerview);
        rent_price = find(R.id.rent_price);
        tv_car_licence = find(R.id.tv_car_licence);
        tv_store_name = find(R.id.tv_store_name);
        header_rent_pirce_type = find(R.id.header_rent_pirce_type);
        show_day_rent_price_details = find(R.id.show_day_rent_price_details);
        week_rl = find(R.id.week_rl);
        header_title_day_rent_rl = find(R.id.header_title_day_rent_rl);
        price_details_recyclerview_rl = find(R.id.price_details_recyclerview_rl);
        show_day_rent_price_details_iv = find(R.id.show_day_rent_price_details_iv);
    }


    /**
     * Every switch toggle recomputes the shown total through mathTotalPrice; mDatas is created
     * here, before the detail request can return.
     */
    private void initSetView() {
        show_car_info.setOnClickListener(this);
        car_station_rl.setOnClickListener(this);
        tv_telephone_num.setOnClickListener(this);
        show_day_rent_price_details.setOnClickListener(this);

        manager = AppManager.getAppManager();
        loadingCarDetail = new LoadingUtil(this, "详情加载中...");
        loadingPrice = new LoadingUtil(this, "价格查询中...");
        loadingUserInfo = new LoadingUtil(this, "个人信息验证中...");
        loadingOrderDetail = new LoadingUtil(this, "订单提交中...");
        loadingTime = new LoadingUtil(this, "系统时间获取中...");
        ToolbarHelper.setCommonTitleAndBackAndRight(this, toolbar, "", -1, null);

        swithButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mathTotalPrice(isChecked);
            }
        });
        commit.setOnClickListener(this);
        car_price_help.setOnClickListener(this);
        car_insurance_help.setOnClickListener(this);
        car_cash_help.setOnClickListener(this);
        car_free_help.setOnClickListener(this);
        in_take_car_time_click.setOnClickListener(this);
        in_return_car_time_click.setOnClickListener(this);
        in_take_car_station_click.setOnClickListener(this);
        in_return_car_station_click.setOnClickListener(this);
        mDatas = new ArrayList<CarInfoKeyValue>();
    }

    /**
     * Builds the submit dialog once; the balance row is hidden. Cancel closes it and sets its
     * switch back to checked; OK runs the server time check again with COMMIT_OK so the order is
     * posted only if the pickup time is still in the future.
     */
    private void initCommitDialog() {
        commitDialog = new Dialog(this, R.style.dialog_background_dimEnabled);
        commitDialogView = View.inflate(this, R.layout.dialog_commit_reserve_car_detail, null);

        pay_balance_rl = commitDialogView.findViewById(R.id.pay_balance_rl);
        pay_balance_rl.setVisibility(View.GONE);//隐藏 余额抵费用 模块

        commit_car_name = commitDialogView.findViewById(R.id.commit_car_name);
        tag_tv = commitDialogView.findViewById(R.id.tag_tv);
        commit_total_time = commitDialogView.findViewById(R.id.commit_total_time);
        commit_take_car_name = commitDialogView.findViewById(R.id.commit_take_car_name);
        commit_return_car_name = commitDialogView.findViewById(R.id.commit_return_car_name);
        commit_take_car_address = commitDialogView.findViewById(R.id.commit_take_car_address);
        commit_return_car_address = commitDialogView.findViewById(R.id.commit_return_car_address);
        in_take_car_address_tv = commitDialogView.findViewById(R.id.in_take_car_address_tv);
        in_return_car_address_tv = commitDialogView.findViewById(R.id.in_return_car_address_tv);
        commit_swithButton = commitDialogView.findViewById(R.id.commit_swithButton);
        really_balance_price = commitDialogView.findViewById(R.id.really_balance_price);
        bt_cancle = commitDialogView.findViewById(R.id.bt_cancle);
        bt_ok = commitDialogView.findViewById(R.id.bt_ok);

        bt_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeCommitDialog();
                commit_swithButton.setChecked(true);
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                req4SystemTimeCompareTakeCarTime(COMMIT_OK);
            }
        });
    }

    /**
     * Names longer than eight characters keep their first eight and get "..", e.g. a ten-character
     * name becomes its first eight characters plus "..". Names of eight or fewer come back
     * unchanged, and if the first eight characters already contain "..", no suffix is added.
     */
    private String convertPickCarAddress(String pickCarStationName) {
        StringBuilder sb = new StringBuilder();
        if (!StrUtil.isEmpty(pickCarStationName) && pickCarStationName.length() > 8) {
            for (int i = 0; i < pickCarStationName.length(); i++) {
                if (i <= 7) {
                    sb.append(pickCarStationName.charAt(i));
                } else if (!sb.toString().contains("..")) {//避免多取
                    sb.append("..");
                }
            }
            pickCarStationName = sb.toString();
        }
        return pickCarStationName;
    }

}
