/*
 * Shows one car's rental details and walks the user from choosing times to placing an order.
 * reqNet loads the car, refreshUI fills the screen and then checkDate4Price starts a price request
 * once both times are set. refreshPriceView splits the price items into fields and keeps a running
 * total in realTotal, which the two switches then adjust. Pressing commit checks the server time,
 * then the user's ID and licence status, then shows a confirmation dialog. Its OK button checks
 * the time again and calls reqNet4Order. All times are "yyyy-MM-dd HH:mm" strings, and a return
 * station chosen on another screen arrives through an EventBus ReturnCarEvent.
 */
package cn.zaldarix.app.activity.divid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.person.BailActivity;
import cn.zaldarix.app.bean.CarInfoKeyValue;
import cn.zaldarix.app.bean.DividCarDetailBean2;
import cn.zaldarix.app.bean.DividOrderBean;
import cn.zaldarix.app.bean.DividPriceDetailBean;
import cn.zaldarix.app.bean.DividPriceOption;
import cn.zaldarix.app.bean.ReturnCarEvent;
import cn.zaldarix.app.bean.StationListBean;
import cn.zaldarix.app.bean.UserDetailBean;
import cn.zaldarix.app.manager.AppManager;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.FullyGridLayoutManager;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.AutoTextView;
import cn.zaldarix.app.views.SwitchButton;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.feezu.liuli.timeselector.TimeSelector;

/**
 * Registers itself on the default EventBus in initWidget and unregisters in onDestroy, so
 * onEventMainThread only receives return-station events while the screen exists.
 */
public class DivideCarDetailActivity2 extends BaseActivity {

    /**
     * businessType values sent to the server; getBundle falls back to HOUR_RENT, and DAY_RENT
     * stops the return-time picker from scrolling hours and minutes.
     */
    public static final String DAY_RENT = "2";
    public static final String HOUR_RENT = "3";
    /**
     * Values of commitType, which userInfoCheck reads once the user is approved: TYPE_COMMIT opens
     * the order confirmation, while the deposit-switch value shows the bond recharge prompt
     * instead.
     */
    public static final String TYPE_COMMIT = "type_commit";
    public static final String TYPE_CHANGE_FREE_CASH_BUTTON = "type_change_free_cash_button";
    private static final Object TAG = DivideCarDetailActivity2.class.getSimpleName();
    /**
     * Price fields start at this text and are tested against it with String.equals, so only the
     * exact text "0.00" is treated as a zero amount.
     */
    private static final String ZERO = "0.00";
    /**
     * Set in refreshUI when the car comes with combo info; the times then come from the server,
     * the time rows open an explanation dialog instead of pickers, and checkDate4Price skips the
     * interval warning.
     */
    private boolean nightLock = false;
    /**
     * Empty until chosen or passed in the intent; both must be non-empty before a price request is
     * made.
     */
    private String takeCarTime = "", returnCarTime = "";
    private TimeSelector timeSelectorTake;
    private TextView tv_once_price, tv_time_price, tv_mile_price, tv_insurance_price, tv_insurance_price_day
            , tv_night_name, tv_night_time, tv_night_price;
    /**
     * Insurance amounts shown in the insurance help dialog; they are replaced by the car detail
     * response only when it returns non-empty values.
     */
    private String insurance_price_once = ZERO, insurance_price_day = ZERO;
    /**
     * Deposit waiver state from the price response: "0" cannot waive, "1" can, "2" bond being
     * refunded. Any value other than "0" or "2" counts as waived in refreshPriceView.
     */
    private String allowFreeDeposit = "0";
    /*计费接口返回的价格项编码
    //ORDERRENT 租金价格
    //ORDERINSURANCE 基本保险价格
    //ORDERDEPOSIT 押金价格
    //ORDERSOFMP 不计免赔价格
    //ORDERMILEAGE 里程价格*/
    private String ORDERRENT = "ORDERRENT";
    private String ORDERINSURANCE = "ORDERINSURANCE";
    private String ORDERDEPOSIT = "ORDERDEPOSIT";
    private String ORDERSOFMP = "ORDERSOFMP";
    private String ORDERMILEAGE = "ORDERMILEAGE";
    private String FIRSTRENT = "FIIRSTRENT";
    /**
     * Filled by distributePriceItem. A price item missing from a later response leaves the
     * previous value in place, because the fields are not reset between requests.
     */
    private String orderRentPrice = ZERO, orderMileage = ZERO, orderDeposit = ZERO, orderSofmp = ZERO;
    /**
     * Mirrors the sofmp switch; at commit, ORDERSOFMP is left out of the submitted item ids while
     * this is false.
     */
    private boolean isSofmpChecked = false;
    private String orderInsurance = ZERO, firstRent = ZERO;
    private String choosedStationId;
    // 还车网点地址
    private String returnCarAddress;
    private AppManager manager;
    // 提交时先校验用户信息(COMMIT_NOW)，确认后再下单(COMMIT_OK)
    private int COMMIT_NOW = 0;
    private int COMMIT_OK = 1;
    /**
     * Set before opening the login or bail screen, so that onResume fetches the price again once
     * and the deposit waiver state is current.
     */
    private boolean isRefreshPrice = false;
    /**
     * convertTime is an hour threshold for the day-rate hint, advTimeMax is how many minutes ahead
     * a pick-up may be booked, fullCut is display text, and sysTime is the last server time
     * fetched.
     */
    private String comboId, noonComboId, businessType, convertTime = "", advTimeMax, fullCut = "", sysTime;
    /**
     * The "xxx" marker is replaced by the whole-hour threshold in checkTimeInterval.
     */
    private String advancedTips = "您的用车时长已达到xxx小时，将按天计算，建议您延长用车时间比较换算";
    private TimeSelector timeSelectorReturn;
    /**
     * helpDialog is shared by every help popup and by showCheckDialog, so only one of those can be
     * on screen at a time.
     */
    private DialogUtils helpDialog, repeatOrderDialog, DoubleButtonDialog, tipsDialog;
    /**
     * Tracks whether the car attribute panel is expanded; it starts false to match the panel being
     * hidden in refreshUI.
     */
    private boolean isOpen = false;
    private ImageButton show_car_info;
    private RecyclerView mRecyclerView;
    private MRecyclerViewAdapter mRecyclerViewAdapter;
    List<DividCarDetailBean2.ActiveInfos> activeInfosList;
    private List<CarInfoKeyValue> mDatas;
    private ImageView show_car_info_iv, iv_car_pic;
    private RelativeLayout recyclerview_rl, rl_float_caption_nomal, rl_float_caption_night, only_day_rent_rl
            , ad_article;
    private RelativeLayout car_price_rl, car_insurance_rl, car_free_cash_rl, car_cash_rl, car_free_rl
            , car_cost_rl, first_rent_rl, full_cut_rl;
    private TextView car_station_tv, tv_hour_rent_price, tv_day_rent_price, car_price, car_insurance_price
            , car_cash_price, car_cost_price, commit_car_name
            , commit_take_car_name, commit_return_car_name, commit_take_car_address, commit_return_car_address
            , tv_car_licence, tv_company_name, tv_telephone_num, only_day_rent_price, in_take_car_time
            , in_return_car_time, in_take_car_station, in_return_car_station, commit_total_time, tv_total_price, full_cut_price, first_rent_price;
    private RelativeLayout commit, car_station_rl, in_take_car_time_click, in_return_car_time_click
            , in_take_car_station_click, in_return_car_station_click;
    private TextView in_take_car_time_gonext, in_return_car_time_gonext, car_price_help, car_insurance_help
            , car_free_cash_help, car_cash_help, car_free_help
            , tv_content_tips, really_balance_price, tag_tv;
    private View car_price_contentView, car_insurance_contentView, car_cash_contentView, car_free_cash_contentView, car_free_contentView, car_check_contentView, commitDialogView;
    /**
     * Cycles the promotion text. Message 0 shows entry sCount-1 and decrements, and resets to the
     * list size once sCount drops below 1, so with 3 entries it shows indexes 2, 1, 0, 2... Each
     * step posts the runnable after 1s, which sends the next message after another 1s, so entries
     * change about every 2 seconds.
     */
    Handler autoActiveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (sCount < 1) {
                        sCount = activeInfosList.size();
                    }
                    tv_active.setText(activeInfosList.get(sCount - 1).activeDescription);
                    sCount--;
                    if (runnable != null) {
                        autoActiveHandler.postDelayed(runnable, 1 * 1000);
                    }
                    break;
            }
        }
    };
    private Toolbar toolbar;
    private DividCarDetailBean2 carDetails;
    private DividPriceDetailBean priceDetailBean;
    private AutoTextView tv_active;
    /**
     * Countdown index into activeInfosList for the rotation; reset by initActiveInfosCount
     * whenever the list is reloaded.
     */
    private int sCount;
    /**
     * Built in initSetView; the handler only schedules the next step while this is non-null.
     */
    Runnable runnable;
    private Dialog commitDialog;
    private TextView bt_cancle, bt_ok;
    private RelativeLayout pay_balance_rl;
    private SwitchButton commit_swithButton;
    private SwitchButton swithButton, free_cash_swithButton;
    /**
     * Running payable total as a decimal string; the switch handlers parse it with BigDecimal, so
     * it must hold a number before either switch can fire.
     */
    private String realTotal;
    /**
     * Price items chosen for submission, rebuilt on every commit press from
     * priceDetailBean.priceItem and joined into itemIds by reqNet4Order.
     */
    private List<DividPriceOption> priceOptions;
    private String carId;
    private String commitType = "";
    /*是否使用保证金*/
    private boolean useBond = false;
    //Loading
    private LoadingUtil loadingCarDetail, loadingPrice, loadingUserInfo, loadingOrderDetail, loadingTime, loadingStations;
    private UserDetailBean userDetailBean;

    @Override
    protected int initContentView() {
        return R.layout.activity_divide_car_detail2;
    }

    @Override
    public void initWidget() {
        EventBus.getDefault().register(this);
        findView();
        initSetView();
        getBundle();
        reqNet();
        initCommitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set when leaving for login or the bail screen; clearing it after the request keeps later
        // resumes from fetching the price again.
        if (isRefreshPrice) {
            reqNet4Price();
            isRefreshPrice = false;
        }
    }

    /**
     * 判断日期是否准备完毕
     */
    private void checkDate4Price() {
        if (!StrUtil.isEmpty(takeCarTime) && !StrUtil.isEmpty(returnCarTime)) {
            if (nightLock) {
                // 获取计费详情
                reqNet4Price();
            } else {
                checkTimeInterval();
            }
        }
    }

    /**
     * Without extras nothing is set and carId stays null, so reqNet sends no request and the
     * screen stays empty.
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            carId = bundle.getString("carId");
            comboId = bundle.getString("comboId", "");
            noonComboId = bundle.getString("noonComboId", "");
            takeCarTime = bundle.getString("takeCarTime");
            returnCarTime = bundle.getString("returnCarTime");
            businessType = bundle.getString("businessType", HOUR_RENT);
        }
    }

    /**
     * Loads the car detail for carId, adding comboId only when present, and sends businessType as
     * "type". On success it caches the insurance amounts and booking limits before refreshUI,
     * because refreshUI ends by starting the price request, which depends on them.
     */
    private void reqNet() {
        if (!StrUtil.isEmpty(carId)) {
            Map<String, String> reqParams = new HashMap<>();
            reqParams.put("carId", carId);
            if (!StrUtil.isEmpty(comboId)) {
                reqParams.put("comboId", comboId);
            }
            reqParams.put("type", businessType);

            String url = "http://demo.carshare.example/app/car/hr/carDetail2";
            NetCallBack callback = new NetCallBack() {
                @Override
                public void onSuccess(String data) {
                    LogUtil.i(">>>>", data);
                    loadingCarDetail.stopShowLoading();
                    if (!StrUtil.isEmpty(data)) {
                        carDetails = GsonUtils.parse2Bean(data, DividCarDetailBean2.class);
                        if (carDetails != null) {
                            if (!StrUtil.isEmpty(carDetails.oneInsurance)) {
                                insurance_price_once = carDetails.oneInsurance;
                            }
                            if (!StrUtil.isEmpty(carDetails.dayInsurance)) {
                                insurance_price_day = carDetails.dayInsurance;
                            }
                            convertTime = carDetails.convertTime;
                            advTimeMax = carDetails.advTimeMax;
                            fullCut = carDetails.fullCut;
                            // The return station starts as the car's own station, so an order
                            // placed without choosing a return station returns to the pick-up
                            // station.
                            choosedStationId = carDetails.stationId;
                            // 还车网点地址
                            returnCarAddress = carDetails.returnCarStationName;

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
                    ToastUtil.showShort(DivideCarDetailActivity2.this, "网络异常，请重试！");
                    // On a network error the toolbar title is set to "未知", since refreshUI never
                    // runs to set the car name.
                    ToolbarHelper.setCommonTitleAndBackAndRight(DivideCarDetailActivity2.this, toolbar, "未知", -1, null);
                }
            };
            loadingCarDetail.startShowLoading();
            NetHelper.reqNet4Data(this, url, reqParams, callback);
        }
    }

    /**
     * 获取计费详情,含订单详情和预估金额
     */
    private void reqNet4Price() {
        Map<String, String> reqParams = new HashMap<>();
        if (carDetails != null) {
            reqParams.put("carId", carDetails.carId);
            reqParams.put("pickCarDate", takeCarTime);
            reqParams.put("returnCarDate", returnCarTime);
            reqParams.put("type", businessType);
            if (!StrUtil.isEmpty(comboId)) {
                reqParams.put("comboId", comboId);
            }
            String url = "http://demo.carshare.example/app/car/hr/priceDetail2";
            NetCallBack callback = new NetCallBack2() {
                @Override
                public void onTips(String code, String msg) {
                    loadingPrice.stopShowLoading();
                    // Only this code shows the server's message; any other tip code just hides the
                    // loading indicator.
                    if ("ec00065".equalsIgnoreCase(code)) {
                        ToastUtil.show(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onSuccess(String data) {
                    loadingPrice.stopShowLoading();
                    if (!StrUtil.isEmpty(data)) {
                        priceDetailBean = GsonUtils.parse2Bean(data, DividPriceDetailBean.class);
                        if (priceDetailBean != null) {
                            // Stored first because refreshPriceView reads it to decide whether the
                            // deposit starts out waived.
                            allowFreeDeposit = priceDetailBean.allowFreeDeposit;
                            refreshPriceView();
                            // The price rows stay hidden until a price arrives; refreshDialogView
                            // then copies the new amounts into the help dialog views.
                            showPriceRelativeLayout(View.VISIBLE);
                            refreshDialogView();
                        }
                    } else {
                        ToastUtil.show(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT);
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
     * Warns when a non-combo booking is at least convertTime hours but under 24 hours. For
     * example, convertTime "6.0" becomes 6, so an 8-hour booking shows the hint with "6", while 5
     * or 24 hours do not. "修改时间" reopens the pickers through reqNet4Date, and "取消" keeps the times
     * and prices them.
     */
    private void checkTimeInterval() {
        String tip = "";
        String timeInterval = DateUtils.dateDiff(takeCarTime, returnCarTime, "yyyy-MM-dd HH:mm", "H");
        if (!StrUtil.isEmpty(convertTime)) {
            // The threshold may come as a decimal; the cast drops the fraction, so "6.5" becomes
            // 6.
            int advanceTime = (int) Double.parseDouble(convertTime);
            if (Integer.parseInt(timeInterval) >= advanceTime && Integer.parseInt(timeInterval) < 24) {
                tip = advancedTips.replace("xxx", "" + advanceTime);
            }

        }
        if (!StrUtil.isEmpty(tip)) {
            DoubleButtonDialog.setDialog("用车提示", tip, "修改时间", "取消", new DialogUtils.CommonDialogClickListenter() {
                @Override
                public void confirm() {
                    DoubleButtonDialog.closeProgressDilog();
                    reqNet4Date();
                }
            }, new DialogUtils.CommonDialogRightClickListenter() {
                @Override
                public void rightClick() {
                    DoubleButtonDialog.closeProgressDilog();
                    in_take_car_time.setText(TimeUtils.changeDateFormat(takeCarTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                    in_return_car_time.setText(TimeUtils.changeDateFormat(returnCarTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                    reqNet4Price();
                }
            });
            DoubleButtonDialog.showTipsDialog();
        } else {
            in_take_car_time.setText(TimeUtils.changeDateFormat(takeCarTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
            in_return_car_time.setText(TimeUtils.changeDateFormat(returnCarTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
            reqNet4Price();
        }
    }

    /**
     * The single-trip insurance row appears only for hourly rentals, and the daily insurance row
     * is hidden for combo bookings. The amounts come from the fields last set by
     * distributePriceItem and reqNet.
     */
    private void refreshDialogView() {
        tv_time_price.setText("¥" + orderRentPrice);
        tv_mile_price.setText("¥" + orderMileage);
        if (businessType.equals(HOUR_RENT)) {
            tv_insurance_price.setText("¥" + insurance_price_once);
            once_price_ll.setVisibility(View.VISIBLE);
        } else {
            once_price_ll.setVisibility(View.GONE);
        }
        if (StrUtil.isEmpty(comboId)) {
            insurance_price_ll.setVisibility(View.VISIBLE);
        } else {
            insurance_price_ll.setVisibility(View.GONE);
        }
        tv_insurance_price_day.setText("¥" + insurance_price_day);
        tv_once_price.setText("¥" + orderSofmp);
    }

    /**
     * Recomputes everything from the price response. For example, totalPrice 300, deposit 100,
     * sofmp 20, allowFreeDeposit "1" and the sofmp switch on gives 300 - 100 = 200, then + 20 =
     * 220. Nothing happens if the response has no price items.
     */
    private void refreshPriceView() {
        if (priceDetailBean != null && priceDetailBean.priceItem != null && priceDetailBean.priceItem.size() > 0) {
            // Gives realTotal a numeric value before distributePriceItem and the deposit switch
            // call setChecked. Their listeners parse realTotal, and whatever they change is
            // overwritten from totalPrice below.
            realTotal = "" + new BigDecimal(priceDetailBean.totalPrice);
            distributePriceItem(priceDetailBean.priceItem);

            // Rent and mileage are shown as one amount, or "赠送" when both are exactly "0.00".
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
            // Here setChecked(true) fires the deposit listener, which with this state takes its
            // normal branch and subtracts the deposit. realTotal is then set again from
            // totalPrice, so the deposit is only taken off once.
            if (!"0".equals(allowFreeDeposit) && !"2".equals(allowFreeDeposit)) {
                car_cash_price.setText("已免");
                free_cash_swithButton.setChecked(true);
                useBond = true;
                realTotal = "" + new BigDecimal(priceDetailBean.totalPrice).subtract(new BigDecimal(orderDeposit));
            } else {
                if (ZERO.equals(orderDeposit)) {
                    car_cash_price.setText("免押金");
                } else {
                    car_cash_price.setText("¥" + orderDeposit);
                }
                free_cash_swithButton.setChecked(false);
                useBond = false;
                realTotal = "" + new BigDecimal(priceDetailBean.totalPrice);
            }
            // The sofmp amount is added on top of the deposit result whenever the switch is on,
            // whether the server required it or the user turned it on.
            if (swithButton.isChecked()) {
                realTotal = "" + new BigDecimal(realTotal).add(new BigDecimal(orderSofmp));
            }
            tv_total_price.setText("¥" + realTotal);
            if (ZERO.equals(orderSofmp)) {
                car_cost_price.setText("赠送");
            } else {
                car_cost_price.setText("¥" + orderSofmp);
            }
            // Full-cut and first-rent rows apply only to non-combo bookings, and a non-zero first
            // rent hides the full-cut row.
            if (StrUtil.isEmpty(comboId)) {
                if (!StrUtil.isEmpty(fullCut)) {
                    full_cut_price.setText(fullCut);
                    full_cut_rl.setVisibility(View.VISIBLE);
                } else {
                    full_cut_rl.setVisibility(View.GONE);
                }
                if (ZERO.equals(firstRent)) {
                    first_rent_rl.setVisibility(View.GONE);
                } else {
                    first_rent_price.setText("¥" + firstRent);
                    first_rent_rl.setVisibility(View.VISIBLE);
                    full_cut_rl.setVisibility(View.GONE);
                }
            } else {
                full_cut_rl.setVisibility(View.GONE);
                first_rent_rl.setVisibility(View.GONE);
            }

            // Only prepares an empty list; it is filled when commit is pressed.
            if (priceOptions == null) {
                priceOptions = new ArrayList<>();
            } else {
                priceOptions.clear();
            }

        }
    }


    /**
     * Changes the current total by the sofmp amount instead of recomputing it: with realTotal 200
     * and sofmp 20, turning it on gives 220 and off gives 200 again. It also shows or hides the
     * sofmp cost row.
     */
    private void mathTotalPriceWithSofmp(boolean isChecked) {
        BigDecimal total = new BigDecimal(realTotal);
        BigDecimal sofmp = new BigDecimal(orderSofmp);
        if (isChecked) {
            car_cost_rl.setVisibility(View.VISIBLE);
            realTotal = "" + total.add(sofmp);
        } else {
            car_cost_rl.setVisibility(View.GONE);
            realTotal = "" + total.subtract(sofmp);
        }
        tv_total_price.setText("¥" + realTotal);
    }

    /**
     * Changes the current total by the deposit: waiving 100 from 300 gives 200, and turning the
     * waiver off adds it back to 300. The label shows "已免", "免押金" for a zero deposit, or the
     * amount.
     */
    private void mathTotalPriceWithOrderDeposit(boolean isChecked) {
        BigDecimal total = new BigDecimal(realTotal);
        BigDecimal deposit = new BigDecimal(orderDeposit);
        if (isChecked) {
            car_cash_price.setText("已免");
            realTotal = "" + total.subtract(deposit);
        } else {
            if (ZERO.equals(orderDeposit)) {
                car_cash_price.setText("免押金");
            } else {
                car_cash_price.setText("¥" + orderDeposit);
            }
            realTotal = "" + total.add(deposit);
        }
        tv_total_price.setText("¥" + realTotal);
    }

    /**
     * Matches each item by id and copies its price into the matching field; unknown ids are
     * ignored. For ORDERSOFMP, required "0" turns the switch off and anything else turns it on,
     * which fires the switch listener straight away.
     */
    private void distributePriceItem(List<DividPriceOption> priceItem) {
        for (DividPriceOption priceOption : priceItem) {
            if (ORDERRENT.equals(priceOption.getItemId())) {
//                租金
                orderRentPrice = priceOption.getPrice();
            } else if (ORDERDEPOSIT.equals(priceOption.getItemId())) {
//                押金
                orderDeposit = priceOption.getPrice();
            } else if (ORDERSOFMP.equals(priceOption.getItemId())) {
//                不计免赔
                orderSofmp = priceOption.getPrice();
                if ("0".equals(priceOption.getRequired())) {
//                    0非必需
//                    1必需
                    isSofmpChecked = false;
                    swithButton.setChecked(false);
                } else {
                    isSofmpChecked = true;
                    swithButton.setChecked(true);
                }
            } else if (ORDERINSURANCE.equals(priceOption.getItemId())) {
//                基本保险
                orderInsurance = priceOption.getPrice();
            } else if (ORDERMILEAGE.equals(priceOption.getItemId())) {
//                里程费
                orderMileage = priceOption.getPrice();
            } else if (FIRSTRENT.equals(priceOption.getItemId())) {
                firstRent = priceOption.getPrice();
            }
        }
    }


    /**
     * Finds the screen views and inflates each help dialog's content view once. Those views are
     * reused every time a help popup opens, and refreshDialogView writes into them, so they must
     * exist before any price arrives.
     */
    private void findView() {
        show_car_info = find(R.id.show_car_info);
        show_car_info_iv = find(R.id.show_car_info_iv);
        /**取车网点*/
        car_station_rl = find(R.id.car_station_rl);
        car_station_tv = find(R.id.car_station_tv);
        recyclerview_rl = find(R.id.recyclerview_rl);
        only_day_rent_rl = find(R.id.only_day_rent_rl);
        only_day_rent_price = find(R.id.only_day_rent_price);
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
        tv_car_licence = find(R.id.tv_car_licence);
        tv_company_name = find(R.id.tv_company_name);
        tv_telephone_num = find(R.id.tv_telephone_num);
        tv_total_price = find(R.id.tv_total_price);
        commit = find(R.id.commit);
        iv_car_pic = find(R.id.iv_car_pic);
        tv_hour_rent_price = find(R.id.tv_hour_rent_price);
        tv_day_rent_price = find(R.id.tv_day_rent_price);
        tv_night_name = find(R.id.tv_night_name);
        tv_night_time = find(R.id.tv_night_time);
        tv_night_price = find(R.id.tv_night_price);
        rl_float_caption_nomal = find(R.id.rl_float_caption_nomal);
        rl_float_caption_night = find(R.id.rl_float_caption_night);
        swithButton = find(R.id.swithButton);
        free_cash_swithButton = find(R.id.free_cash_swithButton);
        car_price_rl = find(R.id.car_price_rl);
        car_insurance_rl = find(R.id.car_insurance_rl);
        car_free_cash_rl = find(R.id.car_free_cash_rl);
        car_cash_rl = find(R.id.car_cash_rl);
        car_free_rl = find(R.id.car_free_rl);
        car_cost_rl = find(R.id.car_cost_rl);
        ad_article = find(R.id.ad_article);
        toolbar = find(R.id.toolbar);
        car_price_help = find(R.id.car_price_help);
        car_insurance_help = find(R.id.car_insurance_help);
        car_free_cash_help = find(R.id.car_free_cash_help);
        car_cash_help = find(R.id.car_cash_help);
        car_free_help = find(R.id.car_free_help);
        // Each DialogUtils gets its own dialog so a repeat-order prompt, a confirm dialog and a
        // tip do not replace one another; helpDialog alone is shared.
        helpDialog = new DialogUtils(this, false);
        repeatOrderDialog = new DialogUtils(this, false);
        DoubleButtonDialog = new DialogUtils(this, false);
        tipsDialog = new DialogUtils(this, false);
        mRecyclerView = find(R.id.recyclerview);
        car_price_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_price, null);
        tv_time_price = car_price_contentView.findViewById(R.id.tv_time_price);
        tv_mile_price = car_price_contentView.findViewById(R.id.tv_mile_price);

        car_insurance_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_insurance_price, null);
        once_price_ll = car_insurance_contentView.findViewById(R.id.once_price_ll);
        insurance_price_ll = car_insurance_contentView.findViewById(R.id.insurance_price_ll);
        tv_insurance_price = car_insurance_contentView.findViewById(R.id.tv_insurance_price);
        tv_insurance_price_day = car_insurance_contentView.findViewById(R.id.tv_insurance_price_day);

        car_cash_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_cash, null);
        car_free_cash_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_free_cash, null);
        car_free_contentView = View.inflate(this, R.layout.dialog_tips_contents_car_free_price, null);
        tv_once_price = car_free_contentView.findViewById(R.id.tv_once_price);
        // Content for showCheckDialog; its text and gravity are replaced on every use.
        car_check_contentView = View.inflate(this, R.layout.dialog_common_tips, null);
        tv_content_tips = car_check_contentView.findViewById(R.id.tv_content_tips);

        tv_active = find(R.id.tv_active);
        full_cut_rl = find(R.id.full_cut_rl);
        full_cut_price = find(R.id.full_cut_price);
        first_rent_rl = find(R.id.first_rent_rl);
        first_rent_price = find(R.id.first_rent_price);
    }

    private LinearLayout once_price_ll, insurance_price_ll;

    /**
     * Sets the click listeners, the loading indicators and the two price switches. It must run
     * before reqNet, which starts loadingCarDetail.
     */
    private void initSetView() {
        show_car_info.setOnClickListener(this);
        car_station_rl.setOnClickListener(this);
        tv_telephone_num.setOnClickListener(this);
        activeInfosList = new ArrayList<>();
        manager = AppManager.getAppManager();
        loadingCarDetail = new LoadingUtil(this, "详情加载中...");
        loadingPrice = new LoadingUtil(this, "价格查询中...");
        loadingUserInfo = new LoadingUtil(this, "个人信息验证中...");
        loadingOrderDetail = new LoadingUtil(this, "订单提交中...");
        loadingTime = new LoadingUtil(this, "系统时间获取中...");
        loadingStations = new LoadingUtil(this, "获取还车网点信息...");
        ToolbarHelper.setCommonTitleAndBackAndRight(this, toolbar, "", -1, null);
        // Records the user's sofmp choice for commit and changes the displayed total by that
        // amount.
        swithButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSofmpChecked = isChecked;
//                不计免赔
                mathTotalPriceWithSofmp(isChecked);
            }
        });
        // Deposit waiver switch. With "0" or "2" an attempt to turn it on is undone. The undo
        // fires this listener again with false, which adds the deposit back, so realTotal is then
        // rebuilt from totalPrice plus any sofmp. "0" continues to the user check, which prompts
        // to recharge the bond, and "2" shows a refund notice.
        free_cash_swithButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
//                免押金
//                0不可以免
//                1可以免
//                2 保证金退款中
                if ("0".equals(allowFreeDeposit) && isChecked) {
                    free_cash_swithButton.setChecked(false);
                    if (swithButton.isChecked()) {
                        realTotal = "" + new BigDecimal(priceDetailBean.totalPrice)
                                .add(new BigDecimal(orderSofmp));
                    } else {
                        realTotal = "" + new BigDecimal(priceDetailBean.totalPrice);
                    }
                    tv_total_price.setText("¥" + realTotal);
                    // With this value, userInfoCheck shows the bond recharge prompt for an
                    // approved user instead of the order confirmation.
                    commitType = TYPE_CHANGE_FREE_CASH_BUTTON;
                    reqNet4UserInfo();
                } else if ("2".equals(allowFreeDeposit) && isChecked) {
                    free_cash_swithButton.setChecked(false);
                    if (swithButton.isChecked()) {
                        realTotal = "" + new BigDecimal(priceDetailBean.totalPrice)
                                .add(new BigDecimal(orderSofmp));
                    } else {
                        realTotal = "" + new BigDecimal(priceDetailBean.totalPrice);
                    }
                    tv_total_price.setText("¥" + realTotal);
                    tipsDialog.setDialog("温馨提示", "抱歉，您的保证金正在退款中，无法使用。", "确定", null, new DialogUtils.CommonDialogClickListenter() {
                        @Override
                        public void confirm() {
                            tipsDialog.closeProgressDilog();
                        }
                    }, null);
                    tipsDialog.showTipsDialog();
                } else {
                    useBond = isChecked;
                    mathTotalPriceWithOrderDeposit(isChecked);
                }

            }
        });
        commit.setOnClickListener(this);
        car_price_help.setOnClickListener(this);
        car_insurance_help.setOnClickListener(this);
        car_free_cash_help.setOnClickListener(this);
        car_cash_help.setOnClickListener(this);
        car_free_help.setOnClickListener(this);
        in_take_car_time_click.setOnClickListener(this);
        in_return_car_time_click.setOnClickListener(this);
        in_take_car_station_click.setOnClickListener(this);
        in_return_car_station_click.setOnClickListener(this);
        mDatas = new ArrayList<>();
        // Drives the promotion rotation together with autoActiveHandler, keeping about one second
        // between handling a message and sending the next.
        runnable = new Runnable() {
            @Override
            public void run() {
                autoActiveHandler.sendEmptyMessageDelayed(0, 1000);
            }
        };
    }

    /**
     * Shows the car attributes in a 3-column grid; it runs after refreshUI has filled mDatas and
     * makes a new adapter each time.
     */
    private void setRecyclerViewStyle() {
        mRecyclerViewAdapter = new MRecyclerViewAdapter();
        mRecyclerView.setHasFixedSize(true);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3);
        manager.setOrientation(FullyGridLayoutManager.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        manager.canScrollVertically();
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            /**选择时间*/
            case R.id.in_take_car_time_click:
                // Combo bookings cannot change times, so the dialog explaining the combo's hours
                // is shown instead.
                if (nightLock) {
                    showComboDialog();
                } else {
                    reqNet4Date();
                }
                break;
            /**选择网点并跳转*/
            case R.id.in_take_car_station_click:
                if (carDetails != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", carDetails.latitude);
                    bundle.putString("longitude", carDetails.longitude);
                    bundle.putString("type", "1");
                    bundle.putString("pickCarAddress", carDetails.pickCarAddress);
                    startActivity(CarOrStationLocActivity2.class, bundle);
                }
                break;
            case R.id.in_return_car_time_click:
                LogUtil.e(TAG, "点击还车时间");
                if (nightLock) {
                    showComboDialog();
                } else {
                    // Uses the placeholder text set by refreshUI to tell whether a pick-up time
                    // has been chosen yet.
                    if (in_take_car_time.getText().toString().equals("选择取车时间")) {
                        ToastUtil.showShort(getApplicationContext(), "请选取取车时间！");
                    } else {
                        showReturnTime();
                    }
                }


                break;
            /**选择还车网点*/
            case R.id.in_return_car_station_click:
                // Station choices are fetched only once the car detail has loaded.
                if (carDetails != null && !StrUtil.isEmpty(carDetails.carId)) {
                    reqNet4StationList();
                }
                break;
            /**车辆租金*/
            case R.id.car_price_help:
                if (helpDialog != null) {
                    helpDialog.setDialog("车辆租金", car_price_contentView, null);
                    helpDialog.showTipsDialog();
                }
                break;
            /**基本保险费*/
            case R.id.car_insurance_help:
                if (helpDialog != null) {
                    helpDialog.setDialog("基本保险费", car_insurance_contentView, null);
                    helpDialog.showTipsDialog();
                }
                break;
            /**免押金*/
            case R.id.car_free_cash_help:
                if (helpDialog != null) {
                    helpDialog.setDialog("免押金", car_free_cash_contentView, null);
                    helpDialog.showTipsDialog();
                }
                break;
            /**车辆押金*/
            case R.id.car_cash_help:
                if (helpDialog != null) {
                    helpDialog.setDialog("车辆押金", car_cash_contentView, null);
                    helpDialog.showTipsDialog();
                }
                break;
            /**不计免赔*/
            case R.id.car_free_help:
                if (helpDialog != null) {
                    helpDialog.setDialog("不计免赔险", car_free_contentView, null);
                    helpDialog.showTipsDialog();
                }
                break;
            /**车辆信息*/
            case R.id.show_car_info:
                // The flag is flipped after the call, so the next tap does the opposite animation.
                if (isOpen) {
                    showCarinfoItem(false);
                } else {
                    showCarinfoItem(true);
                }
                isOpen = !isOpen;
                break;
            /**取车网点*/
            case R.id.car_station_rl:
                if (carDetails != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("latitude", carDetails.latitude);
                    bundle.putString("longitude", carDetails.longitude);
                    bundle.putString("type", "1");
                    bundle.putString("pickCarAddress", carDetails.pickCarAddress);
                    startActivity(CarOrStationLocActivity2.class, bundle);
                }
                break;
            /**拨打公司电话*/
            case R.id.tv_telephone_num:
                callPhone(); //拨打电话
                break;
            /**提交*/
            case R.id.commit:
                // Checks that both times are set by comparing against the placeholder texts. It
                // then rebuilds priceOptions, leaving out the deposit when it is waived and sofmp
                // when it is off: items RENT, DEPOSIT and SOFMP with a waived deposit and sofmp
                // off leave only RENT.
                if (!in_take_car_time.getText().toString().equals("选择取车时间") && !in_return_car_time.getText().toString().equals("选择还车时间")) {

                    if (carDetails != null && priceDetailBean != null) {
                        if (priceOptions != null && priceOptions.size() > 0) {
                            priceOptions.clear();
                        }
                        for (DividPriceOption option : priceDetailBean.priceItem) {
//                            确认下单的价格项
                            if (ORDERDEPOSIT.equals(option.getItemId()) && useBond) {
                                System.out.println("======useBond======" + useBond);
                            } else if (ORDERSOFMP.equals(option.getItemId()) && !isSofmpChecked) {
                                System.out.println("==============isSofmpChecked==========" + isSofmpChecked);
                            } else {
                                priceOptions.add(option);
                            }
                        }
                        // Starts the first server-time check; with COMMIT_NOW it goes on to the
                        // user status check, not to the order.
                        commitType = TYPE_COMMIT;
                        req4SystemTimeCompareTakeCarTime(COMMIT_NOW);
                    } else {
                        ToastUtil.show(getApplicationContext(), "网络异常，请重试！", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showShort(this, "取车、还车时间不能为空！");
                }
                break;
        }
    }

    /**
     * comboId "1" uses the night combo strings and any other value uses the noon strings.
     */
    private void showComboDialog() {
        String title;
        if ("1".equals(comboId)) {
            title = getResources().getString(R.string.car_details_night_title);
        } else {
            title = getResources().getString(R.string.car_details_noon_title);
        }
        showCheckDialog(title, "\t\t\t" + ("1".equals(comboId) ? getResources().getString(R.string.car_details_night_tips) : getResources().getString(R.string.car_details_noon_tips)), 3, null);
    }

    /**
     * 拨打电话
     */
    private void callPhone() {
        if (!StrUtil.isEmpty(tv_telephone_num.getText().toString())) {
            final String phoneNum = tv_telephone_num.getText().toString();
            tipsDialog.setDialog("", phoneNum, "取消", "呼出", new DialogUtils.CommonDialogClickListenter() {
                @Override
                public void confirm() {
                    tipsDialog.closeProgressDilog();
                }
            }, new DialogUtils.CommonDialogRightClickListenter() {
                @Override
                public void rightClick() {
                    tipsDialog.closeProgressDilog();
                    start2tel(phoneNum);
                }
            });
            tipsDialog.showTipsDialog();
        }
    }

    /**
     * 获取系统时间后弹出取车时间选择
     */

    private void reqNet4Date() {
        String url = "http://demo.carshare.example/app/sys/serverTime";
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
            }

            @Override
            public void onErr(VolleyError err) {
                loadingTime.stopShowLoading();
            }
        };

        loadingTime.startShowLoading();
        NetHelper.reqNet4Data(this, url, null, callback);
    }

    /**
     * 根据系统时间组装可选的取车时间
     */
    private void showTakeTime() {

        Calendar startTime = Calendar.getInstance();  //当前系统时间
        if (!StrUtil.isEmpty(sysTime) && !StrUtil.isEmpty(advTimeMax)) {
            startTime.setTime(DateUtils.parse(sysTime, "yyyy-MM-dd HH:mm"));
            Date startDate = startTime.getTime();
            // 最早可选时间为系统时间后5分钟
            startTime.add(Calendar.MINUTE, 5);
            Calendar endTime = Calendar.getInstance();  //用于设置时间最终时间
            // The end is measured from the unshifted server time saved in startDate, not from the
            // +5 minute start.
            endTime.setTime(startDate);
            endTime.add(Calendar.MINUTE, Integer.parseInt(advTimeMax));//最多可提前advTimeMax分钟预订
            // Any earlier picker is dismissed first, so only one is open at a time.
            if (timeSelectorTake != null) {
                timeSelectorTake.dismiss();
                timeSelectorTake = null;
            }
            timeSelectorTake = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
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
     * Return range runs from pick-up + rentTime hours to pick-up + rentDay × 24 hours. For
     * example, pick-up 10:00 with rentTime 2 and rentDay 3 gives 12:00 the same day up to 10:00
     * three days later. The chosen time goes through checkTimeInterval, which leads to pricing.
     */
    private void showReturnTime() {
        Calendar startTime = Calendar.getInstance();
        if (!StrUtil.isEmpty(takeCarTime) && carDetails != null) {
            int maxDay = Integer.parseInt(carDetails.rentDay),//最大租车天数
                    minRentTime = Integer.parseInt(carDetails.rentTime);//最小租车时长（小时）

            startTime.setTime(DateUtils.parse(takeCarTime, "yyyy-MM-dd HH:mm"));
            Date startDate = startTime.getTime();
            startTime.add(Calendar.HOUR_OF_DAY, minRentTime);

            Calendar endTime = Calendar.getInstance();  //用于设置时间最终时间
            endTime.setTime(startDate);
            endTime.add(Calendar.HOUR_OF_DAY, maxDay * 24);
            if (timeSelectorReturn != null) {
                timeSelectorReturn.dismiss();
                timeSelectorReturn = null;
            }
            timeSelectorReturn = new TimeSelector(this, new TimeSelector.ResultHandler() {
                @Override
                public void handle(String time) {
                    LogUtil.i(TAG, "timeSelector========================== : " + time);
                    returnCarTime = time;
                    checkTimeInterval();
                }
            }, DateUtils.format(startTime.getTime(), "yyyy-MM-dd HH:mm"), DateUtils.format(endTime.getTime(), "yyyy-MM-dd HH:mm"));
            // Day rentals keep hour and minute fixed, so only whole days can be chosen.
            if (businessType.equals(DAY_RENT)) {
                timeSelectorReturn.disScrollUnit(TimeSelector.SCROLLTYPE.HOUR, TimeSelector.SCROLLTYPE.MINUTE);
            }
            timeSelectorReturn.setTitle("请选择还车时间");
            timeSelectorReturn.setNextBtTip("确定");
            timeSelectorReturn.setIsLoop(false);
            timeSelectorReturn.show();
        }
    }

    /**
     * 比较取车时间
     *
     * @param systemTime  系统当前时间
     * @param takeCarTime 选择的取车时间
     * @return 取车时间是否比系统时间晚至少5分钟
     */
    private boolean checkTakeCarTime(String systemTime, String takeCarTime) {
        // The diff is in minutes, so pick-up 10:04 against system time 10:00 gives 4 and returns
        // false, while 10:05 returns true.
        String diff = DateUtils.dateDiff(systemTime, takeCarTime, "yyyy-MM-dd HH:mm", "M");
        return Integer.parseInt(diff) >= 5 ? true : false;
    }

    /**
     * Builds the confirmation dialog once; refreshCommitDialogView only changes its texts. Cancel
     * closes it and puts the dialog's switch back on, and OK re-checks the server time with
     * COMMIT_OK before submitting.
     */
    private void initCommitDialog() {
        commitDialog = new Dialog(this, R.style.dialog_background_dimEnabled);
        commitDialogView = View.inflate(this, R.layout.dialog_commit_reserve, null);
        pay_balance_rl = commitDialogView.findViewById(R.id.pay_balance_rl);
        pay_balance_rl.setVisibility(View.GONE);
        commit_car_name = commitDialogView.findViewById(R.id.commit_car_name);
        tag_tv = commitDialogView.findViewById(R.id.tag_tv);
        commit_total_time = commitDialogView.findViewById(R.id.commit_total_time);
        commit_take_car_name = commitDialogView.findViewById(R.id.commit_take_car_name);
        commit_return_car_name = commitDialogView.findViewById(R.id.commit_return_car_name);
        commit_take_car_address = commitDialogView.findViewById(R.id.commit_take_car_address);
        commit_return_car_address = commitDialogView.findViewById(R.id.commit_return_car_address);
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
     * Checks the chosen times against server time before going on. Combo bookings only need the
     * return time not to have passed, while others need the pick-up time not to have passed: with
     * now 10:05 and pick-up 10:00 a "预订提醒" dialog closes the confirmation. On success, COMMIT_NOW
     * goes to the user check and COMMIT_OK to the order.
     */
    private void req4SystemTimeCompareTakeCarTime(final int flag) {
        String url = "http://demo.carshare.example/app/sys/serverTime";
        NetCallBack netCallBack = new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                if (loadingTime.isShowLoading()) {
                    loadingTime.stopShowLoading();
                }
                Date nowDate;
                if (!StrUtil.isEmpty(data)) {
                    nowDate = DateUtils.parse(data, "yyyy-MM-dd HH:mm");
                } else {
                    // Falls back to the device clock when the server returns no time.
                    nowDate = DateUtils.parse(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm");
                }
                Date takeCarDate = DateUtils.parse(takeCarTime, "yyyy-MM-dd HH:mm");
                Date returnCarDate = DateUtils.parse(returnCarTime, "yyyy-MM-dd HH:mm");
                // Pick-up time of day, used in the combo message below.
                String startTime = DateUtils.format(takeCarDate, "HH:mm");
                if (!StrUtil.isEmpty(comboId)) {
                    // 套餐只需判断还车时间是否已过
                    if (nowDate.getTime() <= returnCarDate.getTime()) {
                        if (COMMIT_NOW == flag) {
                            reqNet4UserInfo();
                        } else {
                            reqNet4Order();
                        }

                    } else {
                        showCheckDialog("温馨提示", "亲爱的用户，今日夜间服务开启时间为" + startTime + ",您可提前" + carDetails.advTimeMax + "分钟预订。感谢您选择" + getApplicationContext().getResources().getString(R.string.app_name) + "，给您带来的不便敬请谅解。", 3, new DialogUtils.CommonDialogClickListenter() {
                            @Override
                            public void confirm() {
                                closeCommitDialog();
                                helpDialog.closeProgressDilog();
                            }
                        });
                    }
                } else {
                    if (nowDate.getTime() > takeCarDate.getTime()) {
                        showCheckDialog("预订提醒", "抱歉，已超过取车时间，请重新选择！", 3, new DialogUtils.CommonDialogClickListenter() {
                            @Override
                            public void confirm() {
                                closeCommitDialog();
                                helpDialog.closeProgressDilog();
                            }
                        });

                    } else {
                        if (COMMIT_NOW == flag) {
                            reqNet4UserInfo();
                        } else {
                            reqNet4Order();
                        }
                    }
                }
            }

            @Override
            public void onTips(String msg) {
                if (loadingTime.isShowLoading()) {
                    loadingTime.stopShowLoading();
                }
                ToastUtil.showShort(DivideCarDetailActivity2.this, "获取时间未成功！");
            }

            @Override
            public void onErr(VolleyError err) {
                if (loadingTime.isShowLoading()) {
                    loadingTime.stopShowLoading();
                }
                ToastUtil.showShort(DivideCarDetailActivity2.this, "获取时间失败！");
            }
        };
        // The loading indicator is shown only for the confirmation step; the first check runs with
        // none.
        if (COMMIT_OK == flag) {
            loadingTime.startShowLoading();
        }
        NetHelper.reqNet4Data(this, url, null, netCallBack);
    }

    /**
     * 订单提交
     */

    private void reqNet4Order() {
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("carId", carId);
        reqParams.put("pickCarDate", takeCarTime);
        reqParams.put("returnCarDate", returnCarTime);
        reqParams.put("pickStationId", carDetails.stationId);
        reqParams.put("returnStationId", choosedStationId);
        reqParams.put("pickCarAddress", carDetails.pickCarStationName);
        reqParams.put("returnCarAddress", returnCarAddress);
        reqParams.put("payWay", "2");
        reqParams.put("useBond", "" + useBond);

        if (!StrUtil.isEmpty(comboId)) {
            reqParams.put("comboId", comboId);
        }

        // Joins item ids with commas and no trailing comma: [ORDERRENT, ORDERMILEAGE] gives
        // "ORDERRENT,ORDERMILEAGE", and an empty list gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < priceOptions.size(); i++) {
            String itemId = priceOptions.get(i).itemId;
            if (i == priceOptions.size() - 1) {
                builder.append(itemId);
                break;
            }
            builder.append(itemId + ",");
        }
        reqParams.put("itemIds", builder.toString());
        reqParams.put("businessType", businessType);
        reqParams.put("orderSource", "1");
        reqParams.put("useRemainingPay", "false");
        String url = "http://demo.carshare.example/app/order/orderSubmit";
        NetCallBack2 callback = new NetCallBack2() {
            @Override
            public void onTips(String code, String msg) {
                loadingOrderDetail.stopShowLoading();
                // This code leads to a prompt to open the order list; confirming opens it with
                // isClear set.
                if ("ec00040".equalsIgnoreCase(code)) {
                    closeCommitDialog();
                    View successView = View.inflate(DivideCarDetailActivity2.this, R.layout.dialog_common_tips, null);
                    TextView cancel_content_tips = successView.findViewById(R.id.tv_content_tips);
                    cancel_content_tips.setText("您有尚未完结的订单,是否立即查看");
                    cancel_content_tips.setGravity(Gravity.CENTER);

                    repeatOrderDialog.setButtonText("确认", "取消");
                    repeatOrderDialog.setDialog("温馨提示", cancel_content_tips, new DialogUtils.CommonDialogClickListenter() {
                        @Override
                        public void confirm() {
                            repeatOrderDialog.closeProgressDilog();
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
                    // 弹出dialog
                    repeatOrderDialog.showTipsDialog();

                } else {
                    // Any other tip with a message is shown in a dialog whose confirm closes this
                    // screen. It is shown only while the inherited activityState is 0, although
                    // the confirmation dialog is closed either way.
                    if (!StrUtil.isEmpty(msg)) {
                        View successView = View.inflate(DivideCarDetailActivity2.this, R.layout.dialog_common_tips, null);
                        TextView already_content_tips = successView.findViewById(R.id.tv_content_tips);
                        already_content_tips.setText("\t\t" + msg);
                        already_content_tips.setGravity(Gravity.LEFT);
                        repeatOrderDialog.setDialog("请重新选择", already_content_tips, new DialogUtils.CommonDialogClickListenter() {
                            @Override
                            public void confirm() {
                                repeatOrderDialog.closeProgressDilog();
                                finish();
                            }
                        });
                        closeCommitDialog();
                        if (activityState == 0) {
                            repeatOrderDialog.showTipsDialog();
                        }

                    }
                }
            }

            @Override
            public void onSuccess(String data) {
                loadingOrderDetail.stopShowLoading();
                if (!StrUtil.isEmpty(data)) {
                    Gson gson = new Gson();
                    DividOrderBean order = gson.fromJson(data, new TypeToken<DividOrderBean>() {
                    }.getType());
                    if (order != null) {
                        // needPay of 0 opens the order detail and a positive amount opens the
                        // payment screen with orderType set to 1. Both first call
                        // finishOrderActivities. A negative amount opens nothing.
                        if (StrUtil.getNumber(order.needPay) != null) {
                            if (StrUtil.getNumber(order.needPay).doubleValue() == 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("orderId", order.orderId);
                                bundle.putBoolean("isClear", true);
                                manager.finishOrderActivities();
//                                    跳转到订单详情
                                startActivity(OrderDetailActivity.class, bundle);
                            } else if (StrUtil.getNumber(order.needPay) > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("newOrder", true);
                                order.orderType = 1;
                                bundle.putString("order", GsonUtils.getString(order));
//                                    跳转到分时订单支付
                                manager.finishOrderActivities();
                                startActivityClearTop(DivideCarDetailActivity2.this, DividTimePayActivity.class, bundle);
                            }
                            // Stored whenever needPay parses as a number, whichever screen was
                            // opened.
                            SPUtils.saveBoolean(getApplicationContext(), "currentOrder", false);

                        }
                    }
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

            }
        };
        loadingOrderDetail.startShowLoading();
        NetHelper.reqNet4Data(this, url, reqParams, callback);

    }

    /**
     * 获取用户信息
     */


    private void reqNet4UserInfo() {

        if (!StrUtil.isEmpty(SPUtils.getString(getApplicationContext(), "login_user", ""))) {
            String url = "http://demo.carshare.example/app/user/center/userInfo";
            NetCallBack callBack = new NetCallBack() {
                @Override
                public void onSuccess(String data) {
                    if (!StrUtil.isEmpty(data)) {
                        userDetailBean = GsonUtils.parse2Bean(data, UserDetailBean.class);
                        if (userDetailBean != null) {
                            userInfoCheck(userDetailBean);
                        }
                    }
                }

                @Override
                public void onTips(String msg) {
                    if (!StrUtil.isEmpty(msg)) {
                        ToastUtil.showShort(DivideCarDetailActivity2.this, msg);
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
     * Both ID and licence status must be "1" to go on. Otherwise the first matching status wins in
     * the order "2", "0", "3": ID "2" with licence "0" shows the rejection message. A pair such as
     * ID "1" with licence "4" shows nothing.
     */
    private void userInfoCheck(UserDetailBean userDetailBean) {
        if (("1".equals(userDetailBean.idStatus) && "1".equals(userDetailBean.driverStatus))) {
//                    1审核通过
            if (TYPE_COMMIT.equals(commitType)) {
                refreshCommitDialogView();
                showCommitDialog();
            } else {
                tipsDialog.setDialog("温馨提示", "您的账户尚未充值保证金，请先充值保证金，充值保证金后可免押金。", "取消", "充值", new DialogUtils.CommonDialogClickListenter() {
                    @Override
                    public void confirm() {
                        tipsDialog.closeProgressDilog();
                    }
                }, new DialogUtils.CommonDialogRightClickListenter() {
                    @Override
                    public void rightClick() {
                        tipsDialog.closeProgressDilog();
                        // Reloads the price on return, so a bond recharged on that screen can
                        // change the deposit waiver.
                        isRefreshPrice = true;
                        startActivity(BailActivity.class);
                    }
                });
                tipsDialog.showTipsDialog();
            }
        } else if ("2".equals(userDetailBean.idStatus) || "2".equals(userDetailBean.driverStatus)) {
//   2审核不通过
            showCheckDialog(getApplicationContext().getResources().getString(R.string.app_name) + "提醒您", "\t\t\t\t您的证件信息审核未通过，无法租用车辆，您可以到“个人中心”了解详情，如疑问请联系客服："+getApplicationContext().getResources().getString(R.string.contact_phone), 3, null);
        } else if ("0".equals(userDetailBean.idStatus) || "0".equals(userDetailBean.driverStatus)) {
//   0待审核
            showCheckDialog(getApplicationContext().getResources().getString(R.string.app_name) + "提醒您", "\t\t\t\t您的证件信息正在审核中，无法租用车辆，您可以到“个人中心”了解详情，如疑问请联系客服："+getApplicationContext().getResources().getString(R.string.contact_phone), 3, null);
        } else if ("3".equals(userDetailBean.idStatus) || "3".equals(userDetailBean.driverStatus)) {
//   3证件信息不全
            showCheckDialog(getApplicationContext().getResources().getString(R.string.app_name) + "提醒您", "\t\t\t\t您提交的证件信息不全，无法租用车辆，您可以到“个人中心”了解详情，如疑问请联系客服："+getApplicationContext().getResources().getString(R.string.contact_phone), 3, null);
        }
    }

    /**
     * Fills the confirmation dialog from carDetails and the current selection. comboId "1" shows
     * the no-renewal note, "2" hides the note, and anything else shows the settlement note. The
     * total shown is realTotal, including both switch adjustments.
     */
    private void refreshCommitDialogView() {

        if (carDetails != null) {
            commit_car_name.setText(carDetails.carName + "    " + MyApplication.hiddenLicense(carDetails.license));
            commit_take_car_address.setText(carDetails.pickCarStationName);
        } else {
            commit_car_name.setText("未知");
            commit_take_car_address.setText("未知");
        }
        commit_return_car_address.setText(returnCarAddress);
        if ("1".equals(comboId)) {
            tag_tv.setVisibility(View.VISIBLE);
            tag_tv.setText("注:不可续租，提前还车不退换未使用费用");
        } else if ("2".equals(comboId)) {
            tag_tv.setVisibility(View.GONE);
        } else {
            tag_tv.setVisibility(View.VISIBLE);
            tag_tv.setText("注:订单结束时将根据实际使用时长进行结算");
        }
        // Duration is computed with the "D" unit of DateUtils.dateDiff over the two time strings.
        commit_total_time.setText(DateUtils.dateDiff(takeCarTime, returnCarTime, "yyyy-MM-dd HH:mm", "D"));
        commit_take_car_name.setText(TimeUtils.changeDateFormat(takeCarTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
        commit_return_car_name.setText(TimeUtils.changeDateFormat(returnCarTime, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
        really_balance_price.setText("¥" + realTotal);

    }

    /**
     * Shows a text message in the shared helpDialog; callers pass 3, which is Gravity.LEFT.
     * Because the content view is shared, a later call replaces the text of an open one.
     */
    private void showCheckDialog(String title, String content, int gravity, DialogUtils.CommonDialogClickListenter commonClickListenter) {
        if (helpDialog != null) {
            tv_content_tips.setGravity(gravity);
            tv_content_tips.setText(content);
            helpDialog.setDialog(title, car_check_contentView, commonClickListenter);
            helpDialog.showTipsDialog();
        }
    }

    private void showCommitDialog() {
        if (commitDialog != null) {
            // Cannot be dismissed with back or an outside tap; only the two buttons close it.
            commitDialog.setCancelable(false);
            commitDialog.setContentView(commitDialogView);
            commitDialog.show();
        }
    }

    private void closeCommitDialog() {
        if (commitDialog != null) {
            commitDialog.dismiss();
        }
    }

    private void initActiveInfosCount() {
        sCount = activeInfosList.size();
    }

    /**
     * Fills the screen from the car detail: promotions, combo or hourly/daily pricing, times,
     * station, picture, attributes and company. It always ends by setting up the attribute grid
     * and calling checkDate4Price, so pricing starts from here when both times are known.
     */
    private void refreshUI(DividCarDetailBean2 carDetails) {
        if (carDetails != null) {
            DividCarDetailBean2.CarInfo carInfo = carDetails.carInfo;
            DividCarDetailBean2.ComboInfo comboInfo = carDetails.comboInfo;
            List<DividCarDetailBean2.ActiveInfos> activeInfos = carDetails.activeInfos;
            /*刷新优惠活动窗口*/
            if (activeInfos != null && activeInfos.size() > 0) {
                ad_article.setVisibility(View.VISIBLE);
                if (activeInfosList != null) {
                    activeInfosList.clear();
                }
                activeInfosList.addAll(activeInfos);
                initActiveInfosCount();
                if (activeInfosList.size() == 1) {
                    tv_active.setText(activeInfosList.get(0).activeDescription);
                } else {
                    // 启动轮播
                    autoActiveHandler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                ad_article.setVisibility(View.GONE);
            }
            /*刷新时长计费窗口*/
            //显示套餐
            if (null != comboInfo) {
                rl_float_caption_nomal.setVisibility(View.GONE);
                only_day_rent_rl.setVisibility(View.GONE);
                rl_float_caption_night.setVisibility(View.VISIBLE);
                if (!StrUtil.isEmpty(comboInfo.price)) {
                    tv_night_price.setText("¥" + comboInfo.price);
                } else {
                    tv_night_price.setText("未知");
                }

                // Works out the hours from today's combo pick-up time to the next midnight, which
                // is used to label whether the combo ends today or tomorrow.
                Date today = new Date();
                SimpleDateFormat dayFormater = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat minuteFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Calendar calendar = Calendar.getInstance();
                String pickTimeToday = dayFormater.format(today) + " " + carDetails.comboInfo.pickTime;
                calendar.setTime(today);
                calendar.add(Calendar.DATE, 1);
                String midnightTonight = dayFormater.format(calendar.getTime()) + " 00:00";
                Date pickDate = null;
                Date midnightDate = null;
                try {
                    pickDate = minuteFormater.parse(pickTimeToday);
                    midnightDate = minuteFormater.parse(midnightTonight);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long untilMidnight = midnightDate.getTime() - pickDate.getTime();

                // For spans under a day, day is 0 and hour is the whole hours left until midnight:
                // pickTime "21:00" gives 3.
                long day = untilMidnight / (24 * 60 * 60 * 1000);
                int hour = (int) ((untilMidnight / (60 * 60 * 1000) - day * 24));
                int hireHour = Integer.parseInt(carDetails.comboInfo.hireTime);
                if ("1".equals(comboId)) {
                    tv_night_name.setText("夜间套餐");
                } else if ("2".equals(comboId)) {
                    tv_night_name.setText("午间套餐");
                }
                String startTime = carDetails.comboInfo.pickTime.replace(":00", "");
                // hour 13 ("11:00") with hireTime 2 gives "(11点-今日13点)". hour 3 ("21:00") with
                // hireTime 10 gives 10 - 3 = 7, "(21点-次日7点)". When the two are equal, neither
                // label is set.
                if (hour > hireHour) {
                    int endTime = Integer.parseInt(carDetails.comboInfo.pickTime.replace(":00", "")) + hireHour;
                    tv_night_time.setText("(" + startTime + "点-今日" + endTime + "点)");
                } else if (hour < hireHour) {
                    int endTime = hireHour - hour;
                    tv_night_time.setText("(" + startTime + "点-次日" + endTime + "点)");
                }
                in_take_car_time_gonext.setBackgroundResource(R.drawable.locker);
                in_return_car_time_gonext.setBackgroundResource(R.drawable.locker);
                in_take_car_time.setText(TimeUtils.changeDateFormat(carDetails.pickCarDate, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                in_return_car_time.setText(TimeUtils.changeDateFormat(carDetails.returnCarDate, "yyyy-MM-dd HH:mm", "MM-dd HH:mm"));
                // The server's combo times replace any times from the intent, and nightLock routes
                // the time rows and checkDate4Price onto the combo path.
                takeCarTime = carDetails.pickCarDate;
                returnCarTime = carDetails.returnCarDate;
                nightLock = true;
            } else {
                // Non-combo bookings show the hourly panel for HOUR_RENT and the daily panel
                // otherwise. Empty times show the placeholder texts that widgetClick later
                // compares against.
                rl_float_caption_night.setVisibility(View.GONE);
                in_take_car_time_gonext.setBackgroundResource(R.drawable.gonext_of_car_detail);
                in_return_car_time_gonext.setBackgroundResource(R.drawable.gonext_of_car_detail);
                nightLock = false;
                if (HOUR_RENT.equals(businessType)) {
                    rl_float_caption_nomal.setVisibility(View.VISIBLE);
                    only_day_rent_rl.setVisibility(View.GONE);
                } else {
                    rl_float_caption_nomal.setVisibility(View.GONE);
                    only_day_rent_rl.setVisibility(View.VISIBLE);
                }
                if (!StrUtil.isEmpty(carDetails.hourPrice)) {
                    tv_hour_rent_price.setText("¥" + carDetails.hourPrice);
                } else {
                    tv_hour_rent_price.setText("未知");
                }
                if (!StrUtil.isEmpty(carDetails.dayPrice)) {
                    tv_day_rent_price.setText("¥" + carDetails.dayPrice);
                    only_day_rent_price.setText("¥" + carDetails.dayPrice);
                } else {
                    tv_day_rent_price.setText("未知");
                    only_day_rent_price.setText("未知");
                }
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
            }

            /*刷新车辆和网点信息*/
            if (!StrUtil.isEmpty(carDetails.pickCarAddress)) {
                car_station_tv.setText(carDetails.pickCarAddress);
            } else {
                car_station_tv.setText("未知");
            }


            // The image cache is cleared before loading, so the picture is fetched again rather
            // than reused.
            if (!StrUtil.isEmpty(carDetails.carBigPic)) {
                ImageLoader.getInstance(this).clearCache();
                ImageLoader.getInstance(this).displayImage(carDetails.carBigPic, iv_car_pic, R.drawable.car_default);
            }
//            取车网点
            if (!StrUtil.isEmpty(carDetails.pickCarStationName)) {
                /**取车网点和还车网点*/
                //网点名称太长，截取前8个字符
                String pickCarAddress = convertPickCarAddress(carDetails.pickCarStationName);
                in_take_car_station.setText(pickCarAddress);
//            还车网点与取车网点同步显示
                in_return_car_station.setText(pickCarAddress);
            } else {
                in_take_car_station.setText("未知");
                in_return_car_station.setText("未知");
            }
//            车型
            if (!StrUtil.isEmpty(carDetails.carName)) {
                ToolbarHelper.setCommonTitleAndBackAndRight(this, toolbar, carDetails.carName, -1, null);
            } else {
                ToolbarHelper.setCommonTitleAndBackAndRight(this, toolbar, "未知", -1, null);
            }
//            carInfo
            if (carInfo != null) {
//                车牌号
                if (!StrUtil.isEmpty(carInfo.license)) {
                    tv_car_licence.setText("牌照号:" + MyApplication.hiddenLicense(carInfo.license));
                } else {
                    tv_car_licence.setText("牌照号:" + "未知");
                }
                // Adds attribute chips: power "0" adds fuel type and displacement when present,
                // "1" adds range, and other values add no power chip. Chips are appended to mDatas
                // without clearing it.
                if (!StrUtil.isEmpty(carInfo.power)) {

                    CarInfoKeyValue info = new CarInfoKeyValue();
                    info.setPicId(R.drawable.car_type_icon);
                    if (carInfo.power.equals("0")) {
                        info.setName("燃油车");
                        mDatas.add(info);
                        if (!StrUtil.isEmpty(carInfo.fuel)) {
                            CarInfoKeyValue fuelInfo = new CarInfoKeyValue();
                            fuelInfo.setName(carInfo.fuel);
                            fuelInfo.setPicId(R.drawable.car_oil_type_icon);
                            mDatas.add(fuelInfo);
                        }
                        if (!StrUtil.isEmpty(carInfo.sweptVolume)) {
                            CarInfoKeyValue displacementInfo = new CarInfoKeyValue();
                            displacementInfo.setName("排量" + carInfo.sweptVolume);
                            displacementInfo.setPicId(R.drawable.car_displacement_icon);
                            mDatas.add(displacementInfo);
                        }
                    } else if (carInfo.power.equals("1")) {
                        info.setName("电动车");
                        mDatas.add(info);

                        if (!StrUtil.isEmpty(carInfo.electricVolume)) {
                            CarInfoKeyValue rangeInfo = new CarInfoKeyValue();
                            rangeInfo.setName("续航" + carInfo.electricVolume);
                            rangeInfo.setPicId(R.drawable.car_electric_icon);
                            mDatas.add(rangeInfo);
                        }
                    }
                }
                if (!StrUtil.isEmpty(carInfo.capacity)) {
                    CarInfoKeyValue info = new CarInfoKeyValue();
                    info.setName(carInfo.capacity + "座");
                    info.setPicId(R.drawable.car_seats_icon);
                    mDatas.add(info);
                }
                // A driving-age chip is always added, showing "不限驾龄" when no age is given.
                if (!StrUtil.isEmpty(carInfo.age)) {
                    CarInfoKeyValue info = new CarInfoKeyValue();
                    info.setName(carInfo.age + "驾龄");
                    info.setPicId(R.drawable.car_driving_icon);
                    mDatas.add(info);
                } else {
                    CarInfoKeyValue info = new CarInfoKeyValue();
                    info.setName("不限驾龄");
                    info.setPicId(R.drawable.car_driving_icon);
                    mDatas.add(info);
                }
            } else {
                tv_car_licence.setText("牌照号:" + "未知");
            }
//            车辆信息默认收起
            recyclerview_rl.setVisibility(View.GONE);
            if (!StrUtil.isEmpty(carDetails.companyName)) {
                tv_company_name.setText(carDetails.companyName);
            } else {
                tv_company_name.setText("未知");
            }
            if (!StrUtil.isEmpty(carDetails.companyContact)) {
                tv_telephone_num.setText(carDetails.companyContact);

            } else {
                tv_telephone_num.setText("400-000-0000");
            }


        } else {
            ToastUtil.showShort(this, "获取到的车辆详情Bean为空");
            ToolbarHelper.setCommonTitleAndBackAndRight(this, toolbar, "未知", -1, null);
        }
//        填充适配器数据源
        setRecyclerViewStyle();
        checkDate4Price();
    }

    /**
     * Names longer than 8 characters keep the first 8 and gain "...": "ABCDEFGHIJ" becomes
     * "ABCDEFGH...". Shorter or empty names are returned as they are.
     */
    private String convertPickCarAddress(String pickCarStationName) {
        StringBuilder sb = new StringBuilder();
        if (!StrUtil.isEmpty(pickCarStationName) && pickCarStationName.length() > 8) {
            for (int i = 0; i < pickCarStationName.length(); i++) {
                if (i <= 7) {
                    sb.append(pickCarStationName.charAt(i));
                } else {
                    if (!sb.toString().contains("...")) {
                        sb.append("...");
                    }
                }
            }
            pickCarStationName = sb.toString();
        }
        return pickCarStationName;
    }

    /**
     * Rotates the arrow 0→180 degrees to open and back to close over 300 ms. The panel is shown or
     * hidden only when the animation ends.
     */
    private void showCarinfoItem(boolean open) {
        if (!open) {
            AnimatorSet animatorSet = new AnimatorSet();//组合动画
            ObjectAnimator rotationAnimDown = ObjectAnimator.ofFloat(show_car_info_iv, "rotation", 180f, 0f);
            rotationAnimDown.setDuration(300);//动画持续时间
            rotationAnimDown.setInterpolator(new AccelerateInterpolator());
            //设置插值器
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    recyclerview_rl.setVisibility(View.GONE);
                }
            });
            animatorSet.play(rotationAnimDown);
            animatorSet.start();
        } else {
            AnimatorSet animatorSet = new AnimatorSet();//组合动画
            ObjectAnimator rotationAnimUp = ObjectAnimator.ofFloat(show_car_info_iv, "rotation", 0f, 180f);
            rotationAnimUp.setDuration(300);//动画持续时间
            rotationAnimUp.setInterpolator(new AccelerateInterpolator());
            //设置插值器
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
     * Only the GONE case hides the sofmp cost row. Making the rows visible leaves that row to the
     * sofmp switch handler.
     */
    private void showPriceRelativeLayout(int visibility) {
        LogUtil.e(TAG, "布局展开");
        if (View.GONE == visibility) {
            car_cost_rl.setVisibility(visibility);
        }
        car_price_rl.setVisibility(visibility);
        car_insurance_rl.setVisibility(visibility);
        car_free_cash_rl.setVisibility(visibility);
        car_cash_rl.setVisibility(visibility);
        car_free_rl.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // 停止优惠活动轮播
        autoActiveHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 获取还车网点列表信息
     */

    private void reqNet4StationList() {
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("carId", carDetails.carId);

        String url = "http://demo.carshare.example/app/location/returnStations";
        loadingStations.startShowLoading();
        in_return_car_station_click.setEnabled(false);
        NetHelper.reqNet4Data(this, url, reqParams, new DefaultNetCallBack2() {

            @Override
            public void onSuccess(String data) {
                loadingStations.stopShowLoading();
                in_return_car_station_click.setEnabled(true);
                if (!StrUtil.isEmpty(data)) {
                    List<StationListBean> stationList = GsonUtils.parse2List(data, StationListBean[].class);
                    if (stationList != null && stationList.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "0");
                        bundle.putString("data", data);

                        // Preselects the station chosen earlier, or the car's own station if none
                        // is set.
                        bundle.putString("stationId", StrUtil.isEmpty(choosedStationId) ? carDetails.stationId : choosedStationId);
                        startActivity(CarOrStationLocActivity2.class, bundle);
                    }
                }
            }

            @Override
            public void onTips(String code, String msg) {
                in_return_car_station_click.setEnabled(true);
                loadingStations.stopShowLoading();
                if (!StrUtil.isEmpty(msg)) {
                    ToastUtil.showShort(DivideCarDetailActivity2.this, msg);
                }
            }
        });
    }

    /**
     * EventBus delivers this on the main thread. The chosen station id and address are what
     * reqNet4Order sends, and the row shows the shortened address.
     */
    public void onEventMainThread(ReturnCarEvent event) {
        String msg = "onEventMainThread收到了消息：" + event.returnCarStationId + ", " + event.returnCarStationAddress;
        LogUtil.d(TAG, msg);
        choosedStationId = event.returnCarStationId;
        returnCarAddress = event.returnCarStationAddress;
        in_return_car_station.setText(convertPickCarAddress(event.returnCarStationAddress));
    }

    /**
     * Binds mDatas entries to grid cells, one cell per attribute chip, with its label and icon.
     */
    private class MRecyclerViewAdapter extends RecyclerView.Adapter<MRecyclerViewAdapter.MViewHolder> {

        @Override
        public MViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MViewHolder(LayoutInflater.from(DivideCarDetailActivity2.this).inflate(R.layout.divide_car_detail_recycleview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MViewHolder holder, int position) {
            CarInfoKeyValue keyValue = mDatas.get(position);
            holder.tv_type.setText(keyValue.getName());
            holder.type_icon.setBackgroundResource(keyValue.getPicId());
        }

        @Override
        public int getItemCount() {
            // An empty or null list gives 0 cells.
            return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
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
}
