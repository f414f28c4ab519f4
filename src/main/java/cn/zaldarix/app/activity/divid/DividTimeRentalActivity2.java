/*
 * Shows a paged, filterable list of rental cars in one of two modes chosen by the launch extras: a
 * time-share list, or a reservation list of car models when book is set. Each mode has its own
 * adapter and endpoint. Launch extras and an optional returned filter bean fill the shared filter
 * fields first, then the views are bound, then the listeners are attached. The tabs, the sort
 * popup, the advanced filter popup and the rent period popup all write those fields and then clear
 * the list and request page 0. Both loaders share one callback field, so only one request runs at
 * a time, and scrolling to the end asks for the next page. Server tip codes replace the list with
 * a warning picture and text.
 */
package cn.zaldarix.app.activity.divid;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.reserve.ReserveCarDetailActivity;
import cn.zaldarix.app.adapter.DividTimeRecyclerAdapter;
import cn.zaldarix.app.adapter.MyItemClickListener;
import cn.zaldarix.app.adapter.ReserveRecyclerAdapter;
import cn.zaldarix.app.bean.CarListToMap;
import cn.zaldarix.app.bean.DivideCarBean;
import cn.zaldarix.app.bean.ReserveCarBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.WhereU;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import feezu.wcz_lib.net.NetUtils;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分时租车主界面
 */
public class DividTimeRentalActivity2 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Warning widgets that take the list's place when the server answers with a tip code. They are
     * bound at the end of findView, and every request hides them again before it is sent.
     */
    private Button btn_warning_sure;
    private ImageView iv_warning_pic;
    private TextView tv_warning_title;
    private MaterialRippleLayout mrl_sure;

    /**
     * Collects the comma-separated car type codes while the filter popup's confirm is handled. It
     * is emptied only after the collected value has been stored, and a confirm that fails
     * validation returns before anything is appended, so the builder is empty again at the next
     * confirm.
     */
    private StringBuilder stringBuilder;
    private View line;

    /**
     * Both flags come only from the launch extras and default to false. showDiscountDialog reads
     * them before each time-share request: the noon flag clears itself after one showing, while
     * the night dialog is limited by isShowAlready instead.
     */
    private boolean isShowDialog;
    private boolean isShowNoonDialog;

    /**
     * Labels inside the popups. They are looked up again each time a popup is inflated, and their
     * colour follows the matching checkbox through onCheckedChanged.
     */
    private TextView tv_month, tv_quarter, tv_half_year, tv_year;
    private TextView tv_colligate1, tv_price1, tv_distance1;

    /**
     * Coordinates are kept as strings because they go straight into the request parameters.
     * findView fills them from the returned bean, the device location or the city centre, and a
     * new location fix overwrites them.
     */
    private String longitude = "";//经度
    private String latitude = "";//纬度

    /**
     * Index of the next page to request. A tag "0" request resets it to 0 and each non-empty
     * successful answer adds 1, so once page 0 has arrived a scroll to the end asks for page 1.
     */
    private int pageNum = 0;
    /**
     * Sent as "type" with both requests. In reservation mode launched from HomeActivity, findView
     * forces "2"; the rent period popup sets "3" to "6" through typeBy.
     */
    private String type = "3";//类型（2：长租 3：月租 4：季租 5：半年 6：年租）
    private PopupWindow pop;
    private LayoutInflater inflater;
    private RecyclerView mRecyclerView;
    private DividTimeRecyclerAdapter adapterDivid;
    private ReserveRecyclerAdapter adapterReserve;
    private List<DivideCarBean> carListDivid;
    private List<ReserveCarBean> carListReserve;
    private LinearLayoutManager layoutManager;
    /**
     * Updated in onScrolled and compared with the adapter's item count when scrolling stops. It
     * starts at 0 and is only ever assigned an int, so it is never null.
     */
    private Integer lastVisibleItem = 0;

    /**
     * Must stay equal to the "rows" value sent with each request, because a page shorter than this
     * makes the adapter show its no-more footer. For example, 15 cars back means another page may
     * exist, while 9 cars back ends the list.
     */
    private int pageItem = 15;//一页多少条
    /**
     * Doubles as the in-flight flag shared by both loaders and onRefresh. It is non-null from the
     * moment a request is built until its onSuccess, onErr or onTips runs, and while it is set any
     * new load call returns without doing anything.
     */
    private DefaultNetCallBack2 callback;
    private SwipeRefreshLayout refresh;

    /**
     * An empty value means no package. "1" enables the night dialog, and "2" makes findView switch
     * to the noon tab set. Any non-empty value greys the second title, and widgetClick refuses
     * that tab in time-share mode.
     */
    private String comboId = "";//套餐id
    private boolean isShowAlready = false;//是否已经显示
    private PercentLinearLayout mrl_title1,mrl_title2;
    private LinearLayout mrl_colligate,mrl_filter;
    private CheckBox cb_title1,cb_title2,cb_colligate,cb_filter,cb_rent;
    private TextView tv_title1,tv_title2,tv_orderby;

    private EditText et_min_price,et_max_price;
    private CheckBox cb_auto,cb_hand,cb_auto_e;
    private CheckBox cb_price11,cb_price22,cb_price33,cb_price44;
    private CheckBox cb_comfortable,cb_business,cb_economic,cb_suv,cb_luxury,cb_mpv;

    private CheckBox cb_month,cb_quarter,cb_half_year,cb_year;
    private CheckBox cb_colligate1,cb_price1,cb_distance1;

    /**
     * The codes do not follow the argument order of setOrderBy, which is price, colligate,
     * distance.
     */
    private String orderBy = "0";//排列方式（0--:综合，1--:车距，2-：价格）
    /**
     * minPrice and maxPrice are the values sent to the server, while minStr and maxStr hold the
     * raw texts shown again in the filter popup. They differ for the open upper bound: maxStr
     * keeps "不限" (unlimited) while maxPrice becomes "".
     */
    private String minPrice = "";//最低价格
    private String maxPrice = "";//最高价格

    private String transmission = "";//档位（""：不限，”01“：自动，”00“：手动，”02“：自动（电车））
    private String carType = "";//车型，可以多选，用逗号分割（""：不限，”1“：经济型，”2“：商务型，”3“：舒适型，”4“：豪华型,”5“：SUV,"6"：MPV）

    /**
     * Car type boxes in the order they are added in showPop. The confirm handler maps each
     * position to a code, so the add order and that mapping must change together.
     */
    private List<CheckBox> checkBoxes;
    /**
     * Sent as pickCarDate and returnCarDate, but only with time-share requests.
     */
    private String takeCarTime = "";
    private String returnCarTime = "";
    /**
     * Chooses reservation mode. It is read from the extras and then overridden by the returned
     * filter bean. It also decides which adapter findView creates, so every branch on it must use
     * the matching adapter.
     */
    private boolean book = false;
    private Toolbar toolBar;
    private DialogUtils dialogDiscountCaption;
    private String minStr = "";
    private String maxStr = "";
    /**
     * Filter state handed to the map screen through the toolbar helper. setBean, typeBy and the
     * title handlers keep it in step with the fields, and findView creates it when no extras
     * arrived.
     */
    private CarListToMap bean = null;
    private String activityName = "";

    //---------------套餐2
    private MaterialRippleLayout mrl1,mrl2,mrl3,mrl4;
    /**
     * Views shown or hidden in findView when comboId is "2".
     */
    private MaterialRippleLayout mrl11,mrl22;
    private View v1,v2,v3,v_noon;
    private LinearLayout mrl_colligate_noon,mrl_filter_noon;
    private CheckBox cb_filter_noon,cb_colligate_noon;
    private TextView tv_orderby_noon;

    /**
     * True until the first request is sent. It decides whether the refresh spinner is started
     * through refresh.post or set directly.
     */
    private boolean firstRefresh = true;

    @Override
    protected int initContentView() {
        return R.layout.activity_divid_time_rental_activity2;
    }

    @Override
    public void initWidget() {
        // The order matters. findView reads the comboId, book and type values that getBundleArgs
        // set, and click attaches the checkbox listeners only after findView has checked the title
        // boxes, so those first setChecked calls send no request.
        getBundleArgs();//获取传递参数
        findView();//找到控件
        click();  //初始化
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the return from a detail screen, so the list is cleared
        // and page 0 is reloaded each time. Without a stored location, the first load waits for
        // the fix from startLocService instead.
        super.onResume();
        if (MyApplication.location == null) {
            startLocService();
        } else {
            setRecyclerView();
            if (book) {
                reqNetForReserve("0");
            } else {
                reqNetForDivid("0");
            }
        }
    }

    //套餐说明提示
    private void showDiscountDialog() {
        // The night dialog ("1") shows at most once per screen instance. Every other comboId,
        // including "", goes to the noon branch, which shows only when the noon extra was true.
        // Both flags default to false, so dialogDiscountCaption, which is created only when extras
        // exist, is used only after extras arrived.
        if ("1".equals(comboId)) {
            if (isShowDialog && !isShowAlready) {
                isShowAlready = true;
                dialogDiscountCaption.setDialog("夜间套餐说明", "       " + getResources().getString(R.string.discountCaption), "确定");
                dialogDiscountCaption.showDiscountDialog(R.drawable.icon_dialog_car);
            }
        } else {
            if (isShowNoonDialog) {
                isShowNoonDialog = false;
                dialogDiscountCaption.setDialog("午间套餐说明", "       " + getResources().getString(R.string.discountNoonCaption), "确定");
                dialogDiscountCaption.showDiscountDialog(R.drawable.icon_dialog_noon_car);
            }
        }
    }

    /**
     * Asks WhereU for a location. Only a fix with positive latitude and longitude triggers a page
     * 0 load, and such a fix is stored in the app state and in the coordinate fields only while
     * the network is connected; otherwise the request goes out with the coordinates already held.
     */
    private void startLocService() {//开启定位
        new WhereU(this, new WhereU.LocCallback() {
            @Override
            public void onReceiveLoc(BDLocation location) {
                if (location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
                    if (NetUtils.isConnnected(DividTimeRentalActivity2.this)) {
                        MyApplication.location = location;
                        MyApplication.currentCity.cityName = location.getCity();
                        MyApplication.currentCity.latitude = location.getLatitude();
                        MyApplication.currentCity.longitude = location.getLongitude();
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                    }
                    if (book) {
                        reqNetForReserve("0");
                    } else {
                        reqNetForDivid("0");
                    }
                }
            }

            @Override
            public void onReceiveNothing() {
                // On failure the city name is cleared and a toast says locating failed. No request
                // is made, so the list stays empty until the next resume or pull to refresh.
                MyApplication.currentCity.cityName = "";
                ToastUtil.show(getApplicationContext(), "定位失败！", Toast.LENGTH_SHORT);
            }
        }).start();
    }

    /**
     * Reads the launch extras. A "returnFilter" bean, when present, wins over the separate extras
     * for book and comboId, and it also restores the type, the price texts, the transmission and
     * the car types. Without a bean a fresh one is made and marked as booking when book is set.
     * With no extras at all nothing is read and every field keeps its default.
     */
    private void getBundleArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                isShowDialog = extras.getBoolean("isShowDialog", false);
                isShowNoonDialog = extras.getBoolean("isShowNoonDialog", false);
                comboId = extras.getString("comboId", "");
                activityName = extras.getString("activityName", "");
                book = extras.getBoolean("book", false);

                bean = (CarListToMap) extras.getSerializable("returnFilter");
                if (bean != null) {
                    type = bean.getType();
                    minStr = bean.getMinPrice();
                    minPrice = minStr;

                    maxStr = bean.getMaxPrice();
                    maxPrice = maxStr;

                    transmission = bean.getTransmission();
                    carType = bean.getCarType();
                    book = bean.getBook();
                    comboId = bean.getComboId();
                } else {
                    bean = new CarListToMap();
                    if (book){
                        bean.setBook(true);
                    }
                }

                // Both buttons do nothing, so the dialog only informs and is closed by its own
                // handling.
                dialogDiscountCaption = new DialogUtils(DividTimeRentalActivity2.this, true, new DialogUtils.DialogClickListener() {

                    @Override
                    public void rightEvent() {
                    }

                    @Override
                    public void leftEvent() {
                    }
                });
            }
        }
    }

    /**
     * The activity itself handles the tab rows through widgetClick and their checkboxes through
     * onCheckedChanged; the checkboxes do the actual loading and popup work.
     */
    private void click() {
        mrl_title1.setOnClickListener(this);
        mrl_title2.setOnClickListener(this);
        mrl_colligate.setOnClickListener(this);
        mrl_filter.setOnClickListener(this);

        cb_title1.setOnCheckedChangeListener(this);
        cb_title2.setOnCheckedChangeListener(this);
        cb_colligate.setOnCheckedChangeListener(this);
        cb_filter.setOnCheckedChangeListener(this);
        cb_rent.setOnCheckedChangeListener(this);

        // Paging trigger. When scrolling stops and the last visible position is the adapter's last
        // index, the next page is requested with tag "1". For example, with 15 items and last
        // visible index 14, 14 + 1 == 15 and a request goes out; the in-flight check in the loader
        // drops repeats.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (book){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapterReserve.getItemCount()) {
                        reqNetForReserve("1");
                    }
                }else {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapterDivid.getItemCount()) {
                        reqNetForDivid("1");
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Cached here because onScrollStateChanged receives no position of its own.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    //弹出下拉层，关闭时取消对应CheckBox的选中
    private void showPop(int resLayout, final CheckBox cb, int type, boolean focusable) {
        // The layout is inflated on every call, but a popup is built only when none is showing, so
        // an open request while a popup is visible is ignored. The type argument picks the wiring:
        // 1 is the rent period list, 2 the sort order and 3 the advanced filter. Every caller
        // passes true for focusable.
        View popView = inflater.inflate(resLayout, null);
        if (pop == null || !pop.isShowing()) {
            pop = new PopupWindow(popView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
            pop.setFocusable(focusable);
            pop.setOutsideTouchable(true);
            pop.setTouchable(true);
            // A background drawable is set so that touches outside the popup can dismiss it.
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            pop.showAsDropDown(line);
            // Dismissal unchecks the tab checkbox that opened the popup. The checkbox listeners
            // open popups only on a true check, so this reset is what lets the same tab open it
            // again.
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cb.setChecked(false);
                }
            });
            if (type == 2) {//排列方式弹层
                LinearLayout ll_touch2 = popView.findViewById(R.id.ll_touch2);
                ll_touch2.setOnClickListener(this);

                PercentRelativeLayout prl_price = popView.findViewById(R.id.prl_price);
                prl_price.setOnClickListener(this);
                // These fields are looked up again on each opening because each popup inflates a
                // fresh layout, so the fields always point at the newest popup.
                tv_price1 = popView.findViewById(R.id.tv_price1);
                cb_price1 = popView.findViewById(R.id.cb_price1);
                cb_price1.setOnCheckedChangeListener(this);

                PercentRelativeLayout prl_colligate = popView.findViewById(R.id.prl_colligate);
                prl_colligate.setOnClickListener(this);
                tv_colligate1 = popView.findViewById(R.id.tv_colligate1);
                cb_colligate1 = popView.findViewById(R.id.cb_colligate1);
                cb_colligate1.setOnCheckedChangeListener(this);

                PercentRelativeLayout prl_distance = popView.findViewById(R.id.prl_distance);
                prl_distance.setOnClickListener(this);
                tv_distance1 = popView.findViewById(R.id.tv_distance1);
                cb_distance1 = popView.findViewById(R.id.cb_distance1);
                cb_distance1.setOnCheckedChangeListener(this);

                // The listeners are attached before these calls so that the checked option's label
                // takes the primary colour at once. Any orderBy value other than "0", "1" or "2"
                // leaves all three unchecked.
                if (orderBy.equals("0")) {
                    setOrderBy(false,true, false);
                } else if (orderBy.equals("2")) {
                    setOrderBy(true,false, false);
                } else if (orderBy.equals("1")) {
                    setOrderBy(false,false, true);
                }

            } else if (type == 3) {//高级筛选弹层
                LinearLayout ll_touch = popView.findViewById(R.id.ll_touch3);
                ll_touch.setOnClickListener(this);

                TextView tv_cancel = popView.findViewById(R.id.tv_cancel);
                tv_cancel.setOnClickListener(this);

                cb_auto = popView.findViewById(R.id.cb_auto);
                cb_auto.setOnCheckedChangeListener(this);
                cb_hand = popView.findViewById(R.id.cb_hand);
                cb_hand.setOnCheckedChangeListener(this);
                cb_auto_e = popView.findViewById(R.id.cb_auto_e);
                cb_auto_e.setOnCheckedChangeListener(this);

                cb_price11 = popView.findViewById(R.id.cb_price11);
                cb_price22 = popView.findViewById(R.id.cb_price22);
                cb_price33 = popView.findViewById(R.id.cb_price33);
                cb_price44 = popView.findViewById(R.id.cb_price44);

                cb_price11.setOnCheckedChangeListener(this);
                cb_price22.setOnCheckedChangeListener(this);
                cb_price33.setOnCheckedChangeListener(this);
                cb_price44.setOnCheckedChangeListener(this);

                et_min_price = popView.findViewById(R.id.et_min_price);
                et_max_price = popView.findViewById(R.id.et_max_price);



                cb_economic = popView.findViewById(R.id.cb_economic);
                cb_economic.setOnCheckedChangeListener(this);
                cb_comfortable= popView.findViewById(R.id.cb_comfortable);
                cb_comfortable.setOnCheckedChangeListener(this);
                cb_business = popView.findViewById(R.id.cb_business);
                cb_business.setOnCheckedChangeListener(this);
                cb_suv = popView.findViewById(R.id.cb_suv);
                cb_suv.setOnCheckedChangeListener(this);
                cb_luxury = popView.findViewById(R.id.cb_luxury);
                cb_luxury.setOnCheckedChangeListener(this);
                cb_mpv = popView.findViewById(R.id.cb_mpv);
                cb_mpv.setOnCheckedChangeListener(this);
                // Rebuilt for each filter popup. The order economic, comfortable, business, SUV,
                // luxury, MPV is the index order that the confirm handler maps to codes 1, 3, 2,
                // 5, 4 and 6.
                checkBoxes = new ArrayList<>();
                checkBoxes.add(cb_economic);
                checkBoxes.add(cb_comfortable);
                checkBoxes.add(cb_business);
                checkBoxes.add(cb_suv);
                checkBoxes.add(cb_luxury);
                checkBoxes.add(cb_mpv);

                TextView tv_reload = popView.findViewById(R.id.tv_reload);
                tv_reload.setOnClickListener(this);
                TextView tv_sure = popView.findViewById(R.id.tv_sure);
                tv_sure.setOnClickListener(this);
                // Runs after every listener is attached, so restored checks also recolour the
                // labels and apply the single-choice rules.
                reCall();
            } else if (type == 1) {//时间租弹层
                LinearLayout ll_disappear = popView.findViewById(R.id.ll_disappear);
                ll_disappear.setOnClickListener(this);

                PercentRelativeLayout monthRent = popView.findViewById(R.id.prl_month_rent);
                PercentRelativeLayout quarterRent = popView.findViewById(R.id.prl_quarter_rent);
                PercentRelativeLayout half_yearRent = popView.findViewById(R.id.prl_half_year_rent);
                PercentRelativeLayout yearRent = popView.findViewById(R.id.prl_year_rent);

                monthRent.setOnClickListener(this);
                quarterRent.setOnClickListener(this);
                half_yearRent.setOnClickListener(this);
                yearRent.setOnClickListener(this);
                cb_month = popView.findViewById(R.id.cb_month);
                cb_quarter = popView.findViewById(R.id.cb_quarter);
                cb_half_year = popView.findViewById(R.id.cb_half_year);
                cb_year = popView.findViewById(R.id.cb_year);

                cb_month.setOnCheckedChangeListener(this);
                cb_quarter.setOnCheckedChangeListener(this);
                cb_half_year.setOnCheckedChangeListener(this);
                cb_year.setOnCheckedChangeListener(this);

                tv_month = popView.findViewById(R.id.tv_month);
                tv_quarter = popView.findViewById(R.id.tv_quarter);
                tv_half_year = popView.findViewById(R.id.tv_half_year);
                tv_year = popView.findViewById(R.id.tv_year);

                // this.type is needed here because the parameter named type hides the field. A
                // type of "2" checks none of the four boxes.
                if (this.type.equals("3")) {
                    setRentType(true,false,false,false);
                } else if (this.type.equals("4")) {
                    setRentType(false,true,false,false);
                } else if (this.type.equals("5")) {
                    setRentType(false,false,true,false);
                } else if (this.type.equals("6")) {
                    setRentType(false,false,false,true);
                }
            }
        }
    }

    /**
     * The argument order is price, colligate, distance, which differs from the code order: orderBy
     * "0" is colligate, "1" is distance and "2" is price.
     */
    private void setOrderBy(boolean price,boolean colligate, boolean distance) {
        cb_price1.setChecked(price);
        cb_colligate1.setChecked(colligate);
        cb_distance1.setChecked(distance);
    }

    private void setRentType(boolean month,boolean quarter,boolean halfYear,boolean year){
        cb_month.setChecked(month);
        cb_quarter.setChecked(quarter);
        cb_half_year.setChecked(halfYear);
        cb_year.setChecked(year);
    }

    /**
     * Restores the filter popup from minStr, maxStr, transmission and carType. A preset price box
     * is checked only on an exact match; for example "100" and "300" check cb_price22, whose
     * listener writes the same values back into the fields. A pair such as "50" and "80" stays
     * typed with no preset checked.
     */
    private void reCall() {
        et_min_price.setText(minStr);
        et_max_price.setText(maxStr);
        if (!minStr.equals("") || !maxStr.equals("")) {
            if (minStr.equals("0") && maxStr.equals("100")) {
                cb_price11.setChecked(true);
            } else if (minStr.equals("100") && maxStr.equals("300")) {
                cb_price22.setChecked(true);
            } else if (minStr.equals("300") && maxStr.equals("500")) {
                cb_price33.setChecked(true);
            } else if (minStr.equals("500") && maxStr.equals("不限")) {
                cb_price44.setChecked(true);
            }
        }

        // An empty transmission clears all three boxes. Any value other than the four listed
        // leaves the boxes as the layout inflated them.
        if (transmission.equals("")) {
            gearCase(false, false, false);
        } else if (transmission.equals("01")) {
            gearCase(true, false, false);
        } else if (transmission.equals("02")) {
            gearCase(false, false, true);
        } else if (transmission.equals("00")) {
            gearCase(false, true, false);
        }

        //回显车型
        String[] types = carType.split(",");
        // An empty carType splits into one empty element that matches no case, so nothing is
        // checked. For example, "1,5" checks the economic and SUV boxes.
        for (int i = 0; i < types.length; i++) {

            if (types[i].equals("1")) {//经济型
                cb_economic.setChecked(true);
            } else if (types[i].equals("2")) {//商务型
                cb_business.setChecked(true);
            } else if (types[i].equals("3")) {//舒适型
                cb_comfortable.setChecked(true);
            } else if (types[i].equals("4")) {//豪华型
                cb_luxury.setChecked(true);
            } else if (types[i].equals("5")) {//SUV
                cb_suv.setChecked(true);
            } else if (types[i].equals("6")) {//MPV
                cb_mpv.setChecked(true);
            }
        }
    }

    private void gearCase(boolean auto, boolean hand, boolean auto_e) {
        cb_auto.setChecked(auto);
        cb_hand.setChecked(hand);
        cb_auto_e.setChecked(auto_e);
    }

    /**
     * Binds the views and sets the first tab state from the fields that getBundleArgs filled. It
     * runs before click, so the checkbox changes made here send no requests.
     */
    private void findView() {
        stringBuilder = new StringBuilder();
        tv_orderby = find(R.id.tv_orderby);
        toolBar = find(R.id.toolbar);

        inflater = LayoutInflater.from(getApplicationContext());
        mRecyclerView = find(R.id.my_recycler);
        if (comboId.equals("2")){
            //-------套餐2
            mrl1 = find(R.id.mrl1);
            mrl2 = find(R.id.mrl2);
            mrl3 = find(R.id.mrl3);
            mrl4 = find(R.id.mrl4);
            v1 = find(R.id.v1);
            v2 = find(R.id.v2);
            v3 = find(R.id.v3);
            mrl1.setVisibility(View.GONE);
            mrl2.setVisibility(View.GONE);
            mrl3.setVisibility(View.GONE);
            mrl4.setVisibility(View.GONE);
            v1.setVisibility(View.GONE);
            v2.setVisibility(View.GONE);
            v3.setVisibility(View.GONE);

            mrl11 = find(R.id.mrl11);
            mrl22 = find(R.id.mrl22);
            v_noon = find(R.id.v_noon);
            mrl11.setVisibility(View.VISIBLE);
            mrl22.setVisibility(View.VISIBLE);
            v_noon.setVisibility(View.VISIBLE);

            mrl_colligate_noon = find(R.id.mrl_colligate_noon);
            mrl_filter_noon = find(R.id.mrl_filter_noon);

            mrl_colligate_noon.setOnClickListener(this);
            mrl_filter_noon.setOnClickListener(this);

            cb_filter_noon = find(R.id.cb_filter_noon);
            cb_colligate_noon = find(R.id.cb_colligate_noon);

            cb_colligate_noon.setOnCheckedChangeListener(this);
            cb_filter_noon.setOnCheckedChangeListener(this);
            tv_orderby_noon = find(R.id.tv_orderby_noon);
        }

        // Only the adapter for the current mode is created. setRecyclerView, the loaders and the
        // scroll listener all pick the adapter by book, and the other adapter stays null.
        if(book){
            initRecyclerViewReserve();
        }else{
            initRecyclerViewDivid();
        }

        refresh = find(R.id.refresh);
        refresh.setOnRefreshListener(this);
        refresh.setColorSchemeResources(R.color.colorPrimary);

        tv_title2 = find(R.id.tv_title2);
        // Greys the second title for any package. In time-share mode, widgetClick answers a tap on
        // that tab with a toast.
        if (!comboId.equals("")) {
            tv_title2.setTextColor(Color.parseColor("#999999"));
        }
        tv_title1 = find(R.id.tv_title1);

        mrl_title1 = find(R.id.mrl_title1);
        mrl_title2 = find(R.id.mrl_title2);
        mrl_colligate = find(R.id.mrl_colligate);
        mrl_filter = find(R.id.mrl_filter);

        cb_title1 = find(R.id.cb_title1);
        // Set before click attaches the listener, so no request is made here; the first load comes
        // from onResume.
        cb_title1.setChecked(true);
        cb_title2 = find(R.id.cb_title2);
        cb_colligate = find(R.id.cb_colligate);
        cb_filter = find(R.id.cb_filter);
        cb_rent = find(R.id.cb_rent);


        if(book){
            // Reservation mode shows the rent period box. When launched from HomeActivity, the
            // second tab starts at long rent with type "2". When launched from the map screen, the
            // label and the checked tab follow the restored type: "2" keeps the first tab checked,
            // and "3" to "6" check the second tab with the period label. Other launchers keep the
            // layout's texts.
            cb_rent.setVisibility(View.VISIBLE);
            if (activityName.equals("HomeActivity")) {
                tv_title1.setText("日租");
                tv_title2.setText("长租");
                type = "2";
            } else if (activityName.equals("DividTimeMapActivity2")) {
                tv_title1.setText("日租");
                if (type.equals("2")) {
                    setView("长租", true, false);

                }else{
                    if (type.equals("3")) {
                        setView("月租", false, true);
                    } else if (type.equals("4")) {
                        setView("季租", false, true);
                    } else if (type.equals("5")) {
                        setView("半年", false, true);
                    } else if (type.equals("6")) {
                        setView("年租", false, true);
                    }
                }
            }
        }else{
            // In time-share mode, type "3" selects the first tab and "2" the second. Any other
            // value leaves the first tab checked from the earlier call.
            if (type.equals("3")) {
                cb_title1.setChecked(true);
                cb_title2.setChecked(false);
            } else if (type.equals("2")) {
                cb_title1.setChecked(false);
                cb_title2.setChecked(true);
            }
        }

        // bean is null when no extras arrived. It is created here so the toolbar's map action and
        // the later setters always have one.
        if (bean == null) {
            bean = new CarListToMap();
        }
        bean.setType(type);
        bean.setComboId(comboId);
        // The toolbar title depends on the mode, and the bean is passed along so the map screen
        // receives the current filter.
        ToolbarHelper.setTitleAndBackAndMap(this, toolBar, book?R.string.carsType:R.string.cars, R.string.mapTitle, bean);

        line = find(R.id.line);

        // Coordinates come first from the bean, if both are non-empty. Next comes the device
        // location when its city equals the current city, and last the current city's centre. With
        // no location at all they stay "", and onResume starts locating instead.
        if(!bean.aLatitude.equals("")&&!bean.aLongitude.equals("")){
            latitude =bean.aLatitude;
            longitude=bean.aLongitude;
        }else{
            if (MyApplication.location != null) {
                if (MyApplication.location.getCity().equals(MyApplication.currentCity.cityName)) {
                    longitude = String.valueOf(MyApplication.location.getLongitude());
                    latitude = String.valueOf(MyApplication.location.getLatitude());
                } else {
                    double centerLatitude = MyApplication.currentCity.latitude;
                    double centerLongitude = MyApplication.currentCity.longitude;
                    latitude = "" + centerLatitude;
                    longitude = "" + centerLongitude;
                }
            }
        }

        tv_warning_title = find(R.id.tv_warning_title);
        iv_warning_pic = find(R.id.iv_warning_pic);
        mrl_sure = find(R.id.mrl_sure);
        btn_warning_sure = find(R.id.btn_warning_sure);
    }

    private void setView(String title, boolean title1, boolean title2) {
        tv_title2.setText(title);
        cb_title1.setChecked(title1);
        cb_title2.setChecked(title2);
    }

    private void initRecyclerViewDivid() {//分时
        // Asking for 400 extra pixels of layout space makes the layout manager lay out rows beyond
        // the visible area ahead of scrolling.
        layoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 400;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapterDivid = new DividTimeRecyclerAdapter(this, new MyItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens the car detail screen. The carId is added only when the list has rows and
                // the position is not negative. priceType "0" sends businessType "3", "1" sends
                // "2", and any other value sends no businessType.
                Intent intentDividTime = new Intent(getApplicationContext(), DivideCarDetailActivity2.class);
                if (carListDivid != null && carListDivid.size() > 0) {
                    if (position >= 0) {
                        intentDividTime.putExtra("carId", carListDivid.get(position).carId);
                    }
                }
                intentDividTime.putExtra("comboId", comboId);

                String priceType = carListDivid.get(position).priceType;

                if (priceType.equals("0")){
                    intentDividTime.putExtra("businessType", "3");

                }else if(priceType.equals("1")){
                    intentDividTime.putExtra("businessType", "2");
                }

                startActivity(intentDividTime);
            }
        },comboId);
        mRecyclerView.setAdapter(adapterDivid);
    }

    private void initRecyclerViewReserve() {//预约
        layoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 400;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        adapterReserve = new ReserveRecyclerAdapter(this, new MyItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The reservation detail receives the model's carTypeId under the key "carId",
                // plus the current type. Nothing starts when the list is empty or the position is
                // negative.
                Intent intentRentLong = new Intent(getApplicationContext(), ReserveCarDetailActivity.class);
                if (carListReserve != null && carListReserve.size() > 0) {
                    if (position >= 0) {
                        intentRentLong.putExtra("carId", carListReserve.get(position).carTypeId);
                        intentRentLong.putExtra("type", type);
                        startActivity(intentRentLong);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(adapterReserve);
    }

    /**
     * The tabs are disabled during a request so the filter cannot change mid-load. The noon tabs
     * exist only for package "2", hence the guard.
     */
    private void setEnable(boolean enabled) {//设置是否允许点击
        mrl_title1.setEnabled(enabled);
        mrl_title2.setEnabled(enabled);
        mrl_colligate.setEnabled(enabled);
        mrl_filter.setEnabled(enabled);
        if (comboId.equals("2")){
            mrl_colligate_noon.setEnabled(enabled);
            mrl_filter_noon.setEnabled(enabled);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void widgetClick(View v) {
        // Most cases only change checkbox states and let onCheckedChanged do the loading or open
        // the popup. The filter confirm and the sort and period rows change the fields and reload
        // directly.
        switch (v.getId()) {
            case R.id.mrl_title1:
                // Checking cb_title1 fires onCheckedChanged, which sets the type and reloads; if
                // the box is already checked, no reload happens. Unchecking cb_title2 does
                // nothing, because that listener acts only on a true check.
                if (!cb_title1.isChecked()) {
                    cb_title1.setChecked(true);
                }
                cb_title2.setChecked(false);
                break;
            case R.id.mrl_title2:
                // In reservation mode the second tab opens the rent period popup through cb_rent
                // instead of switching the type; typeBy checks the second title later.
                if(book){
                    if (!cb_rent.isChecked()){
                        cb_rent.setChecked(true);
                    }
                }else{
                    if (!comboId.equals("")){
                        // Toast: special packages have no daily rent.
                        ToastUtil.showShort(getApplicationContext(),"特惠套餐无日租！");
                    }else{
                        if (!cb_title2.isChecked()) {
                            cb_title2.setChecked(true);
                        }
                        cb_title1.setChecked(false);
                    }
                }
                break;
            case R.id.mrl_colligate:
                // The colligate and filter tabs exclude each other. A click toggles its own box
                // and unchecks the other, and a check opens the matching popup through
                // onCheckedChanged.
                if (cb_colligate.isChecked()) {
                    cb_colligate.setChecked(false);
                    cb_filter.setChecked(false);
                } else {
                    cb_colligate.setChecked(true);
                    cb_filter.setChecked(false);
                }
                break;
            case R.id.mrl_filter:
                if (cb_filter.isChecked()) {
                    cb_colligate.setChecked(false);
                    cb_filter.setChecked(false);
                } else {
                    cb_colligate.setChecked(false);
                    cb_filter.setChecked(true);
                }
                break;

            //------------套餐2

            case R.id.mrl_colligate_noon:
                // The same exclusive toggling for the noon package's own tabs.
                if (cb_colligate_noon.isChecked()) {
                    cb_colligate_noon.setChecked(false);
                    cb_filter_noon.setChecked(false);
                } else {
                    cb_colligate_noon.setChecked(true);
                    cb_filter_noon.setChecked(false);
                }
                break;
            case R.id.mrl_filter_noon:
                if (cb_filter_noon.isChecked()) {
                    cb_colligate_noon.setChecked(false);
                    cb_filter_noon.setChecked(false);
                } else {
                    cb_colligate_noon.setChecked(false);
                    cb_filter_noon .setChecked(true);
                }
                break;

            case R.id.tv_cancel1:
                pop.dismiss();
                break;
            case R.id.tv_sure:

                // minStr and maxStr take the typed text before validation, so a rejected pair is
                // still what reCall shows next time. If exactly one bound is empty, a toast
                // appears, the popup stays open and nothing is sent.
                minStr = et_min_price.getText().toString();
                maxStr = et_max_price.getText().toString();

                if (StrUtil.isEmpty(minStr)&&StrUtil.isEmpty(maxStr)){
                    minPrice = "";
                    maxPrice = "";
                }
                if (StrUtil.isEmpty(minStr)&&!StrUtil.isEmpty(maxStr)){
                    ToastUtil.showShort(getApplicationContext(),"价格区间输入错误，请重新输入");
                    break;
                }
                if (!StrUtil.isEmpty(minStr)&&StrUtil.isEmpty(maxStr)) {
                    ToastUtil.showShort(getApplicationContext(),"价格区间输入错误，请重新输入");
                    break;
                }
                if(!StrUtil.isEmpty(minStr)&&!StrUtil.isEmpty(maxStr)){
                    // The open upper bound "不限" (unlimited) is checked by setting t_max one above
                    // t_min. For example, "500" and "不限" give t_max 501 and pass, so minPrice is
                    // "500" and maxPrice is "". "300" and "100" are rejected: the max field gets
                    // the error background and the popup stays open.
                    int t_min = Integer.parseInt(minStr);
                    int t_max;
                    if (maxStr.equals("不限")) {
                        t_max = t_min+1;
                    } else {
                        t_max = Integer.parseInt(maxStr);
                    }

                    if (t_min > t_max) {
                        ToastUtil.showShort(getApplicationContext(),"价格区间输入错误，请重新输入");
                        et_max_price.setBackground(getResources().getDrawable(R.drawable.price_min_err));
                        break;
                    }
                    minPrice = minStr;
                    maxPrice = maxStr.equals("不限") ? "" : maxStr;
                }

                // If more than one box is checked, auto wins, then electric automatic, then
                // manual; the listeners normally keep at most one checked.
                if (!cb_auto.isChecked() && !cb_hand.isChecked() && !cb_auto_e.isChecked()) {
                    transmission = "";
                }

                if (cb_auto.isChecked()) {
                    transmission = "01";
                } else if (cb_auto_e.isChecked()) {
                    transmission ="02";
                } else if (cb_hand.isChecked()) {
                    transmission ="00";
                }

                // Builds carType from the box positions. For example, with boxes 0 and 3 checked
                // the builder holds "1,5,", and cutting at the last comma gives "1,5". With
                // nothing checked, temp is "" and carType stays "".
                carType ="";
                for (int i = 0; i < checkBoxes.size(); i++) {
                    if (checkBoxes.get(i).isChecked()) {
                        if (i == 0){
                            stringBuilder.append("1,");
                        }
                        if (i == 1){
                            stringBuilder.append("3,");
                        }
                        if (i == 2){
                            stringBuilder.append("2,");
                        }
                        if (i == 3){
                            stringBuilder.append("5,");
                        }
                        if (i == 4){
                            stringBuilder.append("4,");
                        }
                        if (i == 5){
                            stringBuilder.append("6,");
                        }
                    } else {
                        stringBuilder.append("");
                    }
                }
                String temp = stringBuilder.toString();
                if (temp.endsWith(",")){
                    carType = temp.substring(0, temp.lastIndexOf(","));
                }

                // setBean runs before the builder is cleared and the popup dismissed, so the map
                // screen gets the new filter.
                setBean();

                stringBuilder.delete(0, stringBuilder.length());
                // Dismissal unchecks the filter tab through the dismiss listener; then the list is
                // cleared and page 0 is reloaded in the current mode.
                pop.dismiss();

                setRecyclerView();
                if (book) {
                    reqNetForReserve("0");
                }else{
                    reqNetForDivid("0");
                }

                break;
            case R.id.tv_cancel:
                pop.dismiss();
                break;
            case R.id.prl_month_rent:
                // The rent period rows exist only in the reservation popup, so typeBy always
                // reloads reservations.
                typeBy("3","月租");
                break;
            case R.id.prl_quarter_rent:
                typeBy("4","季租");
                break;
            case R.id.prl_half_year_rent:
                typeBy("5","半年");
                break;
            case R.id.prl_year_rent:
                typeBy("6","年租");
                break;
            case R.id.ll_disappear:
                pop.dismiss();
                break;
            case R.id.prl_colligate:
                // The sort rows store the code and label; orderBy then reloads from page 0.
                orderBy("0","综合");
                break;
            case R.id.prl_price:
                orderBy("2","价格");
                break;
            case R.id.prl_distance:
                orderBy("1","距离");
                break;
            case R.id.ll_touch2:
                pop.dismiss();
                break;
            case R.id.tv_reload:
                reLoadFilter();
                break;
            case R.id.ll_touch3:
                pop.dismiss();
                break;
        }
    }

    /**
     * Copies the filter fields into bean. It uses minStr and maxStr rather than the request
     * values, so a "不限" upper bound survives for the popup to show again.
     */
    private void setBean() {
        bean.setType(type);
        bean.setMinPrice(minStr);
        bean.setMaxPrice(maxStr);
        bean.setTransmission(transmission);
        bean.setCarType(carType);
        bean.setComboId(comboId);
    }

    /**
     * Empties the current mode's adapter list and hides its footer, so old rows and any no-more
     * marker vanish before page 0 arrives. An empty or null list is left alone and not notified.
     */
    private void setRecyclerView(){
        if (book) {
            List<ReserveCarBean> list = adapterReserve.getList();
            if (list != null && !list.isEmpty()) {
                list.clear();
                adapterReserve.hideFooter();
                adapterReserve.notifyDataSetChanged();
            }
        }else{
            List<DivideCarBean> list = adapterDivid.getList();
            if (list!=null && !list.isEmpty()){
                list.clear();
                adapterDivid.hideFooter();
                adapterDivid.notifyDataSetChanged();
            }
        }
    }

    /**
     * Resets only the popup controls; the stored fields stay unchanged until confirm. Unchecking
     * each price box fires its listener, which blanks the price fields again and restores the grey
     * text.
     */
    private void reLoadFilter() {//重选
        et_min_price.setText("");
        et_max_price.setText("");

        cb_price44.setChecked(false);
        cb_price33.setChecked(false);
        cb_price22.setChecked(false);
        cb_price11.setChecked(false);

        cb_auto.setChecked(false);
        cb_hand.setChecked(false);
        cb_auto_e.setChecked(false);

        cb_economic.setChecked(false);

        cb_comfortable.setChecked(false);

        cb_business.setChecked(false);


        cb_suv.setChecked(false);

        cb_luxury.setChecked(false);

        cb_mpv.setChecked(false);
    }

    /**
     * Writes a preset range into the two fields, which tv_sure reads on confirm.
     */
    private void priceRange(String min, String max) {
        et_min_price.setText(min);
        et_max_price.setText(max);
    }

    /**
     * Stores the sort code, updates the label, closes the popup and reloads page 0. In time-share
     * mode with package "2" the label shown is the noon tab's label; reservation mode always uses
     * the main label.
     */
    private void orderBy(String orderCode, String title){
        if (book){
            orderBy = orderCode;
            tv_orderby.setText(title);
            pop.dismiss();
            setRecyclerView();
            reqNetForReserve("0");
        }else{
            orderBy = orderCode;
            if (comboId.equals("2")){
                tv_orderby_noon.setText(title);
            }else{
                tv_orderby.setText(title);
            }
            pop.dismiss();
            setRecyclerView();
            reqNetForDivid("0");
        }
    }

    /**
     * Stores the period type in the field and the bean, shows its label on the second tab and
     * checks it. The cb_title2 listener ignores reservation mode and the cb_title1 listener
     * ignores unchecks, so the reload at the end is the only request.
     */
    private void typeBy(String typeCode,String title){
        type = typeCode;
        bean.setType(type);
        tv_title2.setText(title);
        cb_title2.setChecked(true);
        cb_title1.setChecked(false);
        pop.dismiss();
        setRecyclerView();
        reqNetForReserve("0");
    }

    @Override
    public void onRefresh() {
        // A pull is ignored while a request is in flight. The spinner then stops when that request
        // ends, because all three answers call setRefreshing(false).
        if (callback == null) {
            setRecyclerView();
            if (book){
                reqNetForReserve("0");
            }else{
                reqNetForDivid("0");
            }
        }
    }

    /**
     * Shared loader for the time-share list. tag "0" restarts from page 0 and replaces the list;
     * tag "1" asks for the next page and appends. Only one request runs at a time: a non-null
     * callback marks a request in flight, so a second call returns at once and leaves the
     * controls disabled until that request answers.
     */
    private void reqNetForDivid(final String tag) {
        // The package dialog is checked even when a request is already running and nothing is
        // sent.
        showDiscountDialog();
        if (callback == null) {
            setEnable(false);

            // Shows the list container and hides the warning views, so a previous error screen is
            // cleared before the new attempt.
            refresh.setVisibility(View.VISIBLE);
            tv_warning_title.setVisibility(View.GONE);
            iv_warning_pic.setVisibility(View.GONE);
            mrl_sure.setVisibility(View.GONE);
            String url = "http://carshare.example/app/car/hr/queryList2";
            final Map<String, String> reqParams = new HashMap<>();
            // The pickup time, return time and package are sent only outside reservation mode.
            if (!book) {
                reqParams.put("pickCarDate", takeCarTime);//取车时间
                reqParams.put("returnCarDate", returnCarTime);//还车时间
                reqParams.put("comboId", comboId);
            }
            reqParams.put("carType", carType);
            reqParams.put("transmission", transmission);
            reqParams.put("minPrice", minPrice);
            reqParams.put("maxPrice", maxPrice);
            reqParams.put("orderBy", orderBy);
            // An unknown city id is sent as "".
            reqParams.put("cityId", StrUtil.isEmpty(MyApplication.currentCity.cityId) ? "" : MyApplication.currentCity.cityId);
            reqParams.put("longitude", longitude);
            reqParams.put("latitude", latitude);
            // Tag "0" restarts paging; tag "1" keeps the pageNum left by the last successful page.
            if (tag.equals("0")) {
                pageNum = 0;
            }
            reqParams.put("pageNum", "" + pageNum);
            // Must match pageItem, which decides when the no-more footer appears.
            reqParams.put("rows", "15");
            reqParams.put("type", type);
            LogUtil.i(">>>>>>", reqParams.toString());

            callback = new DefaultNetCallBack2() {
                @Override
                public void onSuccess(String data) {
                    setEnable(true);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // Cleared at the start of handling, so a later scroll or refresh can request
                    // again.
                    callback = null;
                    if (data != null) {
                        Gson gson = new Gson();
                        // The answer is expected to be a JSON array of cars.
                        List<DivideCarBean> cars = gson.fromJson(data, new TypeToken<ArrayList<DivideCarBean>>() {
                        }.getType());
                        if (cars.size() != 0) {
                            if (carListDivid == null) {
                                carListDivid = new ArrayList<>();
                            }
                            // Advanced only for a non-empty page, so after an empty answer the
                            // same page index would be asked for again.
                            pageNum++;
                            if (tag.equals("0")) {
                                // A fresh page 0 clears Glide's memory cache here and its disk
                                // cache on a new thread, because Glide requires disk clearing off
                                // the main thread.
                                Glide.get(DividTimeRentalActivity2.this).clearMemory();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.get(DividTimeRentalActivity2.this).clearDiskCache();
                                    }
                                }).start();
                                // Both the activity's list and the adapter's list are rebuilt. The
                                // item click reads carListDivid by position, so both lists must
                                // hold the same rows.
                                carListDivid.clear();
                                adapterDivid.getList().clear();
                                carListDivid.addAll(cars);
                                adapterDivid.getList().addAll(carListDivid);

                                adapterDivid.notifyDataSetChanged();
                                // The loading footer follows a first page; the short-page check
                                // below swaps it for the no-more footer.
                                adapterDivid.showLoading();
                            } else if (tag.equals("1")) {
                                // Appends the new page to the accumulated list, then rebuilds the
                                // adapter's list from it.
                                carListDivid.addAll(cars);
                                adapterDivid.getList().clear();
                                adapterDivid.getList().addAll(carListDivid);

                                adapterDivid.notifyDataSetChanged();
                            }
                            // A full page of 15 keeps the loading footer, while a shorter one
                            // shows no-more.
                            if (cars.size() < pageItem) {
                                adapterDivid.showNoMore();
                            }
                        } else {
                            adapterDivid.showNoMore();
                        }
                    } else {
                        ToastUtil.showShort(getApplicationContext(), "data is null !");
                    }
                    // The spinner also stops on an empty page or a null answer.
                    refresh.setRefreshing(false);
                }

                @Override
                public void onErr(VolleyError err) {
                    // A network error unlocks the tabs and stops the spinner, and leaves the list
                    // and pageNum as they were.
                    setEnable(true);
                    refresh.setRefreshing(false);
                    callback = null;
                }

                @Override
                public void onTips(String code, String msg) {
                    // Every tip unlocks the tabs and stops the spinner. Three codes swap the list
                    // for a picture and text: a location failure message, an unsupported city
                    // message, and a nothing-found message. The nothing-found text names car
                    // models in reservation mode and cars otherwise. Other codes change nothing
                    // else.
                    setEnable(true);
                    refresh.setRefreshing(false);
                    callback = null;

                    if(code.equals("ec00012")){
                        refresh.setVisibility(View.GONE);
                        tv_warning_title.setVisibility(View.VISIBLE);
                        tv_warning_title.setText("艾玛，未能定位您当前所在位置...");
                        iv_warning_pic.setVisibility(View.VISIBLE);
                        iv_warning_pic.setImageResource(R.drawable.no_gps_info);
                    }else if (code.equals("ec00042")) {
                        refresh.setVisibility(View.GONE);
                        tv_warning_title.setVisibility(View.VISIBLE);
                        tv_warning_title.setText("您所在的城市尚不支持此业务...");
                        iv_warning_pic.setVisibility(View.VISIBLE);
                        iv_warning_pic.setImageResource(R.drawable.no_city_info);
                    }else if (code.equals("ec00043")) {
                        refresh.setVisibility(View.GONE);
                        tv_warning_title.setVisibility(View.VISIBLE);
                        String warningMsg;
                        if (book) {
                            warningMsg = "亲，对不起，未能找到可租车型...";
                        }else{
                            warningMsg = "亲，对不起，未能找到可租车辆...";
                        }
                        tv_warning_title.setText(warningMsg);
                        iv_warning_pic.setVisibility(View.VISIBLE);
                        iv_warning_pic.setImageResource(R.drawable.no_car_info);
                    }

                    // Codes "-1" to "-5" show the bad-signal message and a retry button. The retry
                    // clears the list and reloads page 0 in whichever mode is active.
                    if ("-3".equals(code) ||"-1".equals(code)||"-2".equals(code)||"-5".equals(code)||"-4".equals(code)) {
                        refresh.setVisibility(View.GONE);
                        tv_warning_title.setVisibility(View.VISIBLE);
                        tv_warning_title.setText("艾玛，信号不好，上不了网了...");
                        iv_warning_pic.setVisibility(View.VISIBLE);
                        iv_warning_pic.setImageResource(R.drawable.no_net_info);
                        mrl_sure.setVisibility(View.VISIBLE);
                        btn_warning_sure.setText("重试");
                        btn_warning_sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setRecyclerView();
                                if (book) {
                                    reqNetForReserve("0");
                                }else{
                                    reqNetForDivid("0");
                                }
                            }
                        });
                    }
                }

            };
            // The first spinner start is posted so it runs after the refresh layout has been laid
            // out, because setting it during the first layout pass may not show it. Tag "1" never
            // starts the spinner.
            if (firstRefresh) {
                if (tag.equals("0")){
                    refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            refresh.setRefreshing(true);
                        }
                    });
                }
                firstRefresh = false;
            }else{
                firstRefresh = false;
                if (tag.equals("0")) {
                    refresh.setRefreshing(true);
                }
            }
            // The callback stored in the field goes with the request, so the in-flight check stays
            // set until one of its three answers runs.
            NetHelper.reqNet4Data(this, url, reqParams, callback);
        }
    }

    /**
     * Loads the reservation list from its own endpoint into carListReserve and adapterReserve. It
     * works like the time-share loader but sends no pickup time, return time or package and shows
     * no package dialog. It shares callback, pageNum and firstRefresh with that loader.
     */
    private void reqNetForReserve(final String tag){
        if (callback == null) {
            setEnable(false);

            refresh.setVisibility(View.VISIBLE);
            tv_warning_title.setVisibility(View.GONE);
            iv_warning_pic.setVisibility(View.GONE);
            mrl_sure.setVisibility(View.GONE);
            String url = "http://carshare.example/app/car/reserve/queryList";
            final Map<String, String> reqParams = new HashMap<>();
            reqParams.put("carType", carType);
            reqParams.put("transmission", transmission);
            reqParams.put("minPrice", minPrice);
            reqParams.put("maxPrice", maxPrice);
            reqParams.put("orderBy", orderBy);
            reqParams.put("cityId", StrUtil.isEmpty(MyApplication.currentCity.cityId) ? "" : MyApplication.currentCity.cityId);
            reqParams.put("longitude", longitude);
            reqParams.put("latitude", latitude);
            if (tag.equals("0")) {
                pageNum = 0;
            }
            reqParams.put("pageNum", "" + pageNum);
            reqParams.put("rows", "15");
            // type carries the reservation period here: "2" for long rent, or "3" to "6" chosen in
            // the rent period popup.
            reqParams.put("type", type);
            LogUtil.i(">>>>>>", reqParams.toString());

            callback = new DefaultNetCallBack2() {
                @Override
                public void onSuccess(String data) {
                    setEnable(true);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    callback = null;
                    if (data != null) {
                        Gson gson = new Gson();
                        List<ReserveCarBean> cars = gson.fromJson(data, new TypeToken<ArrayList<ReserveCarBean>>() {
                        }.getType());
                        if (cars.size() != 0) {
                            if (carListReserve == null) {
                                carListReserve = new ArrayList<>();
                            }
                            // Only a non-empty page advances the index, matching the time-share
                            // loader.
                            pageNum++;
                            if (tag.equals("0")) {
                                Glide.get(DividTimeRentalActivity2.this).clearMemory();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.get(DividTimeRentalActivity2.this).clearDiskCache();
                                    }
                                }).start();
                                // The reservation item click reads carListReserve by position, so
                                // it is rebuilt together with the adapter's list.
                                carListReserve.clear();
                                adapterReserve.getList().clear();
                                carListReserve.addAll(cars);
                                adapterReserve.getList().addAll(carListReserve);

                                adapterReserve.notifyDataSetChanged();
                                adapterReserve.showLoading();
                            } else if (tag.equals("1")) {
                                carListReserve.addAll(cars);
                                adapterReserve.getList().clear();
                                adapterReserve.getList().addAll(carListReserve);

                                adapterReserve.notifyDataSetChanged();
                            }
                            // Fewer than 15 models back means no more pages, and the no-more
                            // footer replaces the loading one.
                            if (cars.size() < pageItem) {
                                adapterReserve.showNoMore();
                            }
                        } else {
                            adapterReserve.showNoMore();
                        }
                    } else {
                        ToastUtil.showShort(getApplicationContext(), "data is null !");
                    }
                    refresh.setRefreshing(false);
                }

                @Override
                public void onErr(VolleyError err) {
                    setEnable(true);
                    refresh.setRefreshing(false);
                    callback = null;
                }

                @Override
                public void onTips(String code, String msg) {
                    setEnable(true);
                    refresh.setRefreshing(false);
                    callback = null;

                    if(code.equals("ec00012")){
                        refresh.setVisibility(View.GONE);
                        tv_warning_title.setVisibility(View.VISIBLE);
                        tv_warning_title.setText("艾玛，未能定位您当前所在位置...");
                        iv_warning_pic.setVisibility(View.VISIBLE);
                        iv_warning_pic.setImageResource(R.drawable.no_gps_info);
                    }else if (code.equals("ec00042")) {
                        refresh.setVisibility(View.GONE);
                        tv_warning_title.setVisibility(View.VISIBLE);
                        tv_warning_title.setText("您所在的城市尚不支持此业务...");
                        iv_warning_pic.setVisibility(View.VISIBLE);
                        iv_warning_pic.setImageResource(R.drawable.no_city_info);
                    }else if (code.equals("ec00043")) {
                        refresh.setVisibility(View.GONE);
                        tv_warning_title.setVisibility(View.VISIBLE);
                        String warningMsg;
                        if (book) {
                            warningMsg = "亲，对不起，未能找到可租车型...";
                        }else{
                            warningMsg = "亲，对不起，未能找到可租车辆...";
                        }
                        tv_warning_title.setText(warningMsg);
                        iv_warning_pic.setVisibility(View.VISIBLE);
                        iv_warning_pic.setImageResource(R.drawable.no_car_info);
                    }

                    // The retry button clears the list and reloads page 0 in whichever mode is
                    // active, the same as in the time-share loader.
                    if ("-3".equals(code) ||"-1".equals(code)||"-2".equals(code)||"-5".equals(code)||"-4".equals(code)) {
                        refresh.setVisibility(View.GONE);
                        tv_warning_title.setVisibility(View.VISIBLE);
                        tv_warning_title.setText("艾玛，信号不好，上不了网了...");
                        iv_warning_pic.setVisibility(View.VISIBLE);
                        iv_warning_pic.setImageResource(R.drawable.no_net_info);
                        mrl_sure.setVisibility(View.VISIBLE);
                        btn_warning_sure.setText("重试");
                        btn_warning_sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setRecyclerView();
                                if (book) {
                                    reqNetForReserve("0");
                                }else{
                                    reqNetForDivid("0");
                                }
                            }
                        });
                    }
                }

            };
            if (firstRefresh) {
                if (tag.equals("0")){
                    refresh.post(new Runnable() {
                        @Override
                        public void run() {
                            refresh.setRefreshing(true);
                        }
                    });
                }
                firstRefresh = false;
            }else{
                firstRefresh = false;
                if (tag.equals("0")) {
                    refresh.setRefreshing(true);
                }
            }
            NetHelper.reqNet4Data(this, url, reqParams, callback);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Central handler for every checkbox the screen wires. The title boxes reload, the tab
        // boxes open popups, and the popup options recolour their labels and keep single choice;
        // an uncheck reloads nothing.
        switch (buttonView.getId()) {
            case R.id.cb_title1:
                // In reservation mode a checked first tab means long rent: type "2", with the
                // second title reset to the long-rent label. In time-share mode it means type "3".
                // Both reload page 0 in their mode.
                if (isChecked) {
                    if (book) {
                        type = "2";
                        tv_title2.setText("长租");
                        bean.setType(type);
                        setRecyclerView();
                        reqNetForReserve("0");
                    }else{
                        type = "3";
                        bean.setType(type);
                        setRecyclerView();
                        reqNetForDivid("0");
                    }
                }
                break;
            case R.id.cb_title2:
                // Only time-share mode switches to type "2" here. In reservation mode the second
                // tab is checked by typeBy, which does its own reload.
                if (isChecked && !book) {
                    type = "2";
                    bean.setType(type);

                    setRecyclerView();
                    reqNetForDivid("0");
                }

                break;
            case R.id.cb_rent:
                if (isChecked) {
                    // The rent box opens the period popup, type 1, whose dismissal unchecks the
                    // box again.
                    showPop(R.layout.layout_book, cb_rent, 1, true);
                }
                break;
            case R.id.cb_colligate:
                if (isChecked) {
                    showPop(R.layout.layout_colligate, cb_colligate, 2, true);
                }
                break;
            case R.id.cb_filter:
                if (isChecked) {
                    showPop(R.layout.layout_filter, cb_filter, 3, true);
                }
                break;
            case R.id.cb_colligate_noon:
                if (isChecked) {
                    showPop(R.layout.layout_colligate, cb_colligate_noon , 2, true);
                }
                break;
            case R.id.cb_filter_noon:
                if (isChecked) {
                    showPop(R.layout.layout_filter, cb_filter_noon, 3, true);
                }
                break;
            // The gear boxes exclude each other: checking one unchecks the other two, and each of
            // those then only turns grey.
            case R.id.cb_auto:
                if (isChecked) {
                    cb_auto.setTextColor(Color.parseColor("#FFFFFF"));
                    cb_hand.setChecked(false);
                    cb_auto_e.setChecked(false);
                } else {
                    cb_auto.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case R.id.cb_hand:
                if (isChecked) {
                    cb_hand.setTextColor(Color.parseColor("#FFFFFF"));
                    cb_auto.setChecked(false);
                    cb_auto_e.setChecked(false);
                } else {
                    cb_hand.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case R.id.cb_month:
                // Checked period and sort options take the primary colour; unchecked ones go back
                // to a dark or grey text.
                if (isChecked) {
                    tv_month.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    tv_month.setTextColor(Color.parseColor("#333333"));
                }
                break;
            case R.id.cb_quarter:
                if (isChecked) {
                    tv_quarter.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    tv_quarter.setTextColor(Color.parseColor("#333333"));
                }
                break;
            case R.id.cb_half_year:
                if (isChecked) {
                    tv_half_year.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    tv_half_year.setTextColor(Color.parseColor("#333333"));
                }
                break;
            case R.id.cb_year:
                if (isChecked) {
                    tv_year.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    tv_year.setTextColor(Color.parseColor("#333333"));
                }
                break;
            case R.id.cb_colligate1:
                if (isChecked) {
                    tv_colligate1.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    tv_colligate1.setTextColor(Color.parseColor("#333333"));
                }
                break;
            case R.id.cb_price1:
                if (isChecked) {
                    tv_price1.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    tv_price1.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case R.id.cb_distance1:
                if (isChecked) {
                    tv_distance1.setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    tv_distance1.setTextColor(Color.parseColor("#333333"));
                }
                break;
            case R.id.cb_price11:
                // The price presets exclude each other, and the others are unchecked before the
                // range is written. For example, with cb_price11 checked, checking cb_price22
                // first unchecks cb_price11, whose branch blanks both fields, and then writes
                // "100" and "300", so the new range is what remains. Unchecking a preset by hand
                // blanks the fields.
                if (isChecked) {
                    cb_price11.setTextColor(Color.parseColor("#FFFFFF"));
                    cb_price22.setChecked(false);
                    cb_price33.setChecked(false);
                    cb_price44.setChecked(false);
                    priceRange("0","100");
                } else {
                    cb_price11.setTextColor(Color.parseColor("#999999"));
                    priceRange("","");
                }
                break;
            case R.id.cb_price22:
                if (isChecked) {
                    cb_price22.setTextColor(Color.parseColor("#FFFFFF"));
                    cb_price11.setChecked(false);
                    cb_price33.setChecked(false);
                    cb_price44.setChecked(false);
                    priceRange("100","300");
                } else {
                    cb_price22.setTextColor(Color.parseColor("#999999"));
                    priceRange("","");
                }
                break;
            case R.id.cb_price33:
                if (isChecked) {
                    cb_price33.setTextColor(Color.parseColor("#FFFFFF"));
                    cb_price11.setChecked(false);
                    cb_price22.setChecked(false);
                    cb_price44.setChecked(false);
                    priceRange("300","500");
                } else {
                    cb_price33.setTextColor(Color.parseColor("#999999"));
                    priceRange("","");
                }
                break;
            case R.id.cb_price44:
                if (isChecked) {
                    cb_price44.setTextColor(Color.parseColor("#FFFFFF"));
                    cb_price11.setChecked(false);
                    cb_price22.setChecked(false);
                    cb_price33.setChecked(false);
                    // Writes "不限" (unlimited) into the max field, which the confirm handler treats
                    // as an open upper bound.
                    priceRange("500","不限");
                } else {
                    cb_price44.setTextColor(Color.parseColor("#999999"));
                    priceRange("","");
                }
                break;
            case R.id.cb_auto_e:
                if (isChecked) {
                    cb_auto_e.setTextColor(Color.parseColor("#FFFFFF"));
                    cb_auto.setChecked(false);
                    cb_hand.setChecked(false);
                } else {
                    cb_auto_e.setTextColor(Color.parseColor("#999999"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
