/*
 * Runs a map screen that fetches rentable cars or stores around a point and draws them as markers.
 * An address search, a district picker and filter popups sit over the map. When the window first
 * gains focus while refresh is still true, locWhereU locates the device, centres the map and calls
 * reqNet4List. Its response fills beans (car mode, book false) or stores (store mode, book true),
 * and refreshView then posts one handler message per entry so that the handler adds each marker
 * and records it in markerCarList. Map moves and marker taps drive reverse geocoding through
 * getAddrFromLatLng, which updates the shared static location fields and the address panel unless
 * isShowInfoWindow is set. The search list, district list and two discount menu levels are modes
 * tracked by isInputMode, isShowDistrictMode and discountStatus; handlerBackPress unwinds them in
 * a fixed order, while filter choices are mirrored into the shared CarListToMap bean and sent on
 * every refresh.
 */
package cn.zaldarix.app.activity.divid;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.reserve.ReserveCarDetailActivity;
import cn.zaldarix.app.adapter.MyBaseAdapter;
import cn.zaldarix.app.bean.AddrViewHolder;
import cn.zaldarix.app.bean.CarListToMap;
import cn.zaldarix.app.bean.District;
import cn.zaldarix.app.bean.DistrictViewHolder;
import cn.zaldarix.app.bean.DivideCarBean;
import cn.zaldarix.app.bean.StoreInMapBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.AppHelper;
import cn.zaldarix.app.tools.BaiduMapHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.WhereU;
import cn.zaldarix.app.views.cluster.ClusterItem;
import cn.zaldarix.app.views.cluster.ClusterManager;
import cn.zaldarix.app.views.expandablelayout.ExpandableLayoutListener;
import cn.zaldarix.app.views.expandablelayout.ExpandableLayoutListenerAdapter;
import cn.zaldarix.app.views.expandablelayout.ExpandableRelativeLayout;
import cn.zaldarix.app.views.expandablelayout.ExpandableWeightLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import feezu.wcz_lib.net.imgload.ImageLoader;
import feezu.wcz_lib.tools.AnimationController;
import feezu.wcz_lib.tools.FileCache;
import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.ScreenUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *短租 - >中短租  - > 车型展示之 地图找车
 *
 */
public class DividTimeMapActivity2 extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener,
        BaiduMap.OnMapLoadedCallback{

    private static final String TAG = "DividTimeMapActivity2";

    /**
     * 无区县引起的无法搜索 标示字段
     */
    private static final String NO_CITY = "海南省直辖县级行政单位";
    /**
     * discountStatus takes one of these three values. NONE is the plain map with live text search.
     * LEVEL_ONE is set by showDiscountLevelOneMenu, which runs at start when comboId is "2".
     * LEVEL_TWO is set by showDiscountLevelTwoMenu when the address chooser is opened. Back from
     * LEVEL_TWO returns to LEVEL_ONE, and in both discount levels typed text only searches on an
     * explicit search action.
     */
    public static final int DISCOUNT_STATUS_NONE = -1;
    public static final int DISCOUNT_STATUS_LEVEL_ONE = 0;
    public static final int DISCOUNT_STATUS_LEVEL_TWO = 1;
    /**
     * 构造地图对象
     */
    private MapView mMapView;

    /**
     * Static, so the static helpers and the handler cases all reach one map; initMap assigns it
     * from the MapView each time the screen is set up.
     */
    private static BaiduMap mBaiduMap;
    /**
     * 当前位置经纬度
     */
    public static String district;
    /**
     * Coordinates of the last reverse-geocoded map centre, written in getCurrentLocAddr. They
     * start at 0, and reqNet4Districts only runs once both are above 0. Searches with no chosen
     * district are also centred on them.
     */
    public static double nowLatitude;
    public static double nowLongitude;
    /**
     * Device position from the last location callback in locWhereU; getCurrentLocAddr measures the
     * distance from the map centre to this point.
     */
    public static double yourLatitude;
    public static double yourLongitude;
    public static String nearbyAddr;
    public static String nowAddress;
    public static LatLng latLng;

    /**
     * Filter state, also published as ToolbarHelper.bean. Besides the filter fields it carries
     * aLatitude and aLongitude, which refreshWhenGetYourLoc prefers over the device fix when both
     * are non-empty.
     */
    public static CarListToMap bean;
    private List<DivideCarBean> beans;
    private List<StoreInMapBean> stores;
    /**
     * Created only in car mode (book false), where it is also the map's status-change listener. In
     * store mode it stays null, so code that uses it is guarded by book or by a null check.
     */
    private ClusterManager<MyItem> mClusterManager;
    public static RelativeLayout rl_current_loc_info;
    public static RelativeLayout rl_no_loc_info;
    public static ImageView iv_black_daisy;

    /**
     * 地图定位中心点的探测器
     */
    private static ImageView iv_center_loc;


    public static TextView tv_loc;
    public static TextView tv_distance;
    public static TextView tv_loc_nearby;
    public static TextView tv_zone;
    /**
     * City from the last reverse geocode, emptied and refilled in place so it holds only the
     * newest non-empty city. getDistrictsData reads it to build the cache key and to detect the
     * no-district case.
     */
    private static StringBuilder cityWhenlastMapStatus;
    /**
     * 当前地图状态
     */
    private MapStatus mapStatus;
    /**
     * 查询筛选条件
     */
    private String carType = "", transmission = "";
    private String minPrice = "", maxPrice = "";
    /**
     * 汽车租赁类型  是2 为长租  3为 日租费
     */
    private String orderBy = "0";
    /**
     * Rental type sent as the type parameter. The code uses "2" and "3" for the two title tabs,
     * and "3" to "6" for the month, quarter, half-year and year choices of the rent popup.
     */
    private String type = "3";
    /**
     * 其他变量
     */
    private boolean refresh = true;
    private String minStr = "",maxStr = "";
    /**
     * When true, getAddrFromLatLng does nothing and the address panel stays hidden. Marker taps
     * and showSearchMode set it; map taps, the 15-second message 10 and clearMapWhenRefresh reset
     * it.
     */
    public static boolean isShowInfoWindow;
    private String comboId = "";
    /**
     * Cluster items for car mode. refreshView rebuilds them from beans, and they are cleared when
     * the server answers with the empty-area tips code.
     */
    List<MyItem> items = new ArrayList<>();
    /**
     * Chooses store mode (true) or car mode (false). It decides the request URL, the parsed
     * response type, the marker kind, the status listener and what a marker tap shows.
     */
    private boolean book;
    /**
     * 动画
     */
    public static Animation animationRotate;
    MapStatus ms = null;
    /**
     * Lets the store-mode status listener skip writing the map target into bean on its first
     * finish callback and write it on every later one.
     */
    private boolean refreshFlag = false;
    /**
     * Set by getDistrictsData when the current city equals NO_CITY; it routes
     * refreshWidgetAfterAnim to the no-district view instead of the cache or the network.
     */
    private boolean isZoneInHaiNan = false;

    /**
     * 午间套餐的 状态标识  0- 美团团购券的状态 1- 点击了搜索附近站点的状态
     */
    private int discountStatus = DISCOUNT_STATUS_NONE;


    private LoadingUtil loadingUtil;
    private FileCache fileCache;

    /**
     * Screen position of the centre pin. getMapCenterPoint computes it once and then reuses it; it
     * stays null until the pin has been laid out with positive edges.
     */
    private Point point = null;

    /**
     * Every marker added by handler cases 2 and 3; clearMapWhenRefresh removes each of them from
     * the map before new ones are drawn.
     */
    private List<Marker> markerCarList = new ArrayList<>();

    /**
     * 主线程Handler
     */
    private Handler handler = new Handler() {
        // Marker drawing and delayed map moves run here on the main thread. Cases 2 and 3 add car
        // and store markers, 10 restores a tapped car marker after its timeout, 11 reverse
        // geocodes the centre and 111 sets the zoom. Cases 120, 321 and 51 centre the map on a
        // chosen place, store or district.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Car marker posted by refreshView; the bundle carries latitude, longitude and the
                // car bean. The random icon index is written back as draw_index so a later tap can
                // switch to the non-green variant of the same car, and case 10 can restore the
                // green one.
                case 2:
                    if (DividTimeMapActivity2.this == null || activityState >= 1) {
                        return;
                    }

                    Bundle bundle = msg.getData();
                    Double mLatitude = bundle.getDouble("latitude");
                    Double mLongitude = bundle.getDouble("longitude");
                    // Math.random() is below 1, so index is 0 to 7, exactly the cases getDrawable
                    // maps; for example 0.93 * 8 = 7.44 gives 7.
                    int index = (int) (Math.random() * 8);
                    int drawable_car = -1;
                    drawable_car = getDrawable(index, true);

                    if (drawable_car > 0) {
                        bundle.putInt("draw_index", index);
                        LatLng point = new LatLng(mLatitude, mLongitude);
                        BitmapDescriptor bitmap = getBitmapDescriptorFromRes(drawable_car);
                        //构建MarkerOption，用于在地图上添加Marker
                        MarkerOptions option = new MarkerOptions()
                                .position(point)
                                .icon(bitmap)
                                .anchor(0.5f, 1.0f)
                                .flat(true)
                                .visible(false)
                                .zIndex(9);
                        //在地图上添加Marker，并显示
                        Marker marker = (Marker) mBaiduMap.addOverlay(option);
                        // The bundle becomes the marker's extra info. onMarkerClick returns false
                        // for markers without one, so only markers that carry it open an info
                        // window.
                        if (bundle != null) {
                            marker.setExtraInfo(bundle);
                        }

                        if (marker != null) {
                            markerCarList.add(marker);
                        }
                    }
                    break;
                // Store marker posted by refreshView in store mode. Its icon is a rendered view
                // showing the store's car type count, taken from getBitmapDescriptorFromView's
                // cache; a store with an empty count gets no marker.
                case 3:
                    if (DividTimeMapActivity2.this == null || activityState >= 1) {
                        return;
                    }

                    Bundle bundle2 = msg.getData();
                    Double mLatitude2 = bundle2.getDouble("latitude");
                    Double mLongitude2 = bundle2.getDouble("longitude");

                    LatLng point = new LatLng(mLatitude2, mLongitude2);
                    StoreInMapBean storeInMapBean = (StoreInMapBean) msg.obj;
                    if (storeInMapBean != null) {
                        String storeCarTypeCount = storeInMapBean.carTypeCount;
                        // marker中显示的车型数
                        if (StrUtil.isEmpty(storeCarTypeCount)) {
                            break;
                        }
                        BitmapDescriptor bitmapDescriptor = getBitmapDescriptorFromView(storeCarTypeCount);

                        //构建MarkerOption，用于在地图上添加Marker
                        MarkerOptions option = new MarkerOptions()
                                .position(point)
                                .icon(bitmapDescriptor)
                                .anchor(0.5f, 1.0f)
                                .flat(true)
                                .visible(true)
                                .zIndex(9);

                        //在地图上添加Marker，并显示
                        Marker marker = (Marker) mBaiduMap.addOverlay(option);
                        marker.setExtraInfo(bundle2);

                        if (marker != null) {
                            markerCarList.add(marker);
                        }
                    }
                    break;
                // Posted 15 seconds after a car marker tap. If the info window is still up, it
                // restores the green icon for the stored draw_index, shows the centre pin, hides
                // the window and reverse geocodes the centre. A map tap does the same hiding
                // itself and then removes this pending message.
                case 10:

                    if (isShowInfoWindow) {
                        isShowInfoWindow = false;
                        int draw_index = msg.arg1;
                        Marker marker = (Marker) msg.obj;
                        if (marker != null && mBaiduMap != null) {
                            int drawable = getDrawable(draw_index, true);
                            if (drawable > 0) {
                                marker.setIcon(BitmapDescriptorFactory.fromResource(drawable));
                            }
                            iv_center_loc.setVisibility(View.VISIBLE);
                            mBaiduMap.hideInfoWindow();
                            getAddrFromLatLng();
                        }
                    }

                    break;
                // Reverse geocodes the current centre. Cases 120 and 51 post it 500 ms after
                // centring so that the lookup sees the new map position.
                case 11:
                    getAddrFromLatLng();
                    break;
                // Posted 1.5 s after the initial location fix, so the zoom of 14 is applied after
                // the map has been centred.
                case 111:
                    BaiduMapHelper.setZoomStatus(mBaiduMap, 14.0f);
                    break;
                // A POI picked from the address list: centre on it, then reverse geocode the new
                // centre.
                case 120:
                    PoiInfo poiInfo = (PoiInfo) msg.obj;
                    if (poiInfo != null) {
                        BaiduMapHelper.centerPoint(mBaiduMap, poiInfo.location.latitude,
                                poiInfo.location.longitude);
                        handler.sendEmptyMessageDelayed(11, 500);
                    }
                    break;
                case 321:// 门店居中
                    LatLng latLng2 = (LatLng) msg.obj;
                    if (latLng2 != null && DividTimeMapActivity2.this != null && activityState == 0) {
                        BaiduMapHelper.centerPoint(mBaiduMap, latLng2.latitude, latLng2.longitude);
                    }
                    break;
                // District picked from the district list. msg.obj is the district centre, and the
                // bundle's districtName replaces the zone label when it is non-empty.
                case 51:
                    // updateUI for select distric
                    LatLng latLng = (LatLng) msg.obj;
                    Bundle bundleCenter = msg.getData();
                    if (bundleCenter != null) {
                        String districtName = bundleCenter.getString("districtName");
                        if (!StrUtil.isEmpty(districtName)) {
                            tv_zone.setText(districtName);
                        }
                    }
                    if (latLng != null) {
                        BaiduMapHelper.centerPoint(mBaiduMap, latLng.latitude, latLng.longitude);
                        handler.sendEmptyMessageDelayed(11, 500);
                    }
                    break;
            }
        }
    };
    private RelativeLayout rl_zoomout;
    private RelativeLayout rl_zoomin;

    /**
     * The map SDK has to be initialized before a layout holding a MapView is inflated, so it is
     * done here, before the layout id is returned.
     */
    @Override
    protected int initContentView() {

        SDKInitializer.initialize(getApplicationContext());

        return R.layout.activity_divide_time_map2;
    }

    /**
     * Order matters: getBundleArgs sets book, comboId and type, which findViews reads, and
     * findViews fills the view fields that initSetView wires up.
     */
    @Override
    public void initWidget() {
        fileCache = new FileCache(this);

        getBundleArgs();

        findViews();

        initSetView();
    }

    /**
     * Reads the filter bean from the intent extra "filter", falling back to a new bean with the
     * default type "3", and copies its fields into the filter strings. minStr and maxStr keep the
     * raw labels used to restore the popup, while minPrice and maxPrice are what the request
     * sends.
     */
    private void getBundleArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            bean = (CarListToMap) intent.getSerializableExtra("filter");
            if (bean == null) {
                bean = new CarListToMap();
                bean.setType(type);
            }
            // The bean is shared through the static ToolbarHelper.bean, so the toolbar helper and
            // this screen use one filter object.
            ToolbarHelper.bean = bean;
            type = bean.getType();
            minStr = bean.getMinPrice();
            maxStr = bean.getMaxPrice();
            minPrice = bean.getMinPrice();
            maxPrice = bean.getMaxPrice();
            // "不限" from the incoming filter means no upper bound, so an empty maxPrice is sent.
            if (maxStr.equals("不限")) {
                maxPrice = "";
            }
            transmission = bean.getTransmission();
            carType = bean.getCarType();
            comboId = bean.getComboId();
            book = bean.getBook();
        }
    }

    /**
     * Pops a panel in by scaling it from 0 to full size over 300 ms on a decelerating curve; used
     * each time the address panel or the no-address panel appears.
     */
    private static void showLocInfo(View view) {
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).
                setInterpolator(new DecelerateInterpolator(2.0f)).start();
    }

    /**
     * Sets up state, the map, both list adapters, the toolbar and the search box listeners. As its
     * last step it switches to the first discount menu when comboId is "2".
     */
    private void initSetView() {

        timeStates = new SparseArray<>();
        isFirstEditTextGetFocus = true;
        cityWhenlastMapStatus = new StringBuilder();
        // 准备好地图
        initMap();

        // Rotation animation held in a static field; getCurrentLocAddr starts it on the spinning
        // image whenever no address could be found.
        animationRotate = AnimationUtils.loadAnimation(DividTimeMapActivity2.this, R.anim.tip);
        animationRotate.setInterpolator(new LinearInterpolator());
        loadingUtil = new LoadingUtil(DividTimeMapActivity2.this);

        tv_no_addr.setVisibility(View.GONE);

        // 选择区县
        rl_zone.setOnClickListener(this);

        // 地址搜索列表
        addrPoiInfos = new ArrayList<>();
        // addrPoiInfos is the adapter's backing list. Every search fills it in place and calls
        // notifyDataSetChanged rather than replacing it.
        addrAdapter = new AddressAdapter(addrPoiInfos, this, AddrViewHolder.class, R.layout.layout_choose_addr_item);
        listview.setAdapter(addrAdapter);

        // Picking an address first leaves search mode, which also redraws the last markers, and
        // drops back to the first discount menu if the second is open. isCanSearchAboveText is
        // cleared before setText so the text watcher does not start a city search for the picked
        // name. Message 120 then centres on the POI after 500 ms.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                quitSearchMode();
                if (discountStatus == DISCOUNT_STATUS_LEVEL_TWO) {
                    showDiscountLevelOneMenu();
                }
                PoiInfo poiInfo = addrPoiInfos.get(position);
                isCanSearchAboveText = false;
                et_search.setText(poiInfo.name);
                Message msg = Message.obtain();
                msg.obj = poiInfo;
                msg.what = 120;
                handler.sendMessageDelayed(msg, 500);
            }
        });

        // 城市选择区县的ListView
        chooseDistrictList = new ArrayList<>();
        districtAdapter = new DistrictAdapter(chooseDistrictList, this, DistrictViewHolder.class, R.layout.layout_item_district);
        listview_district.setAdapter(districtAdapter);
        // Rows are offset by one because findViews adds a header view to this list. Tapping the
        // first district gives position 1 and index 0, while tapping the header gives position 0,
        // which the bounds checks below ignore.
        listview_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                centerTitleTextView.setText(titles[0]);
                carListTitle.setVisibility(View.VISIBLE);
                hiddenChooseDistrictMode();

                // In the second discount level a pick only records noonDiscountDistrict and the
                // label, and later searches centre on it. Otherwise the map is moved to the
                // district through message 51.
                if (discountStatus == DISCOUNT_STATUS_LEVEL_TWO) {
                    showDiscountLevelTwoMenu();

                    if (chooseDistrictList != null && chooseDistrictList.size()>0 && position-1>=0 && position-1<chooseDistrictList.size()) {
                        noonDiscountDistrict = chooseDistrictList.get(position - 1);
                        LogUtil.i(TAG, "选择的午间套餐的区域:" + noonDiscountDistrict.districtName);
                        tv_zone.setText(noonDiscountDistrict.districtName);
                    }
                } else {
                    // 照常进行操作: 取区县经纬度  再更新地图 更新文本.
                    if (chooseDistrictList != null && chooseDistrictList.size()>0 && position-1>=0 && position-1<chooseDistrictList.size() ) {
                        District district = chooseDistrictList.get(position - 1);
                        Double aLatitude = StrUtil.getNumber(district.latitude);
                        Double aLongitude = StrUtil.getNumber(district.longitude);

                        toolbar.setNavigationIcon(R.drawable.backtohome);

                        // The parsed coordinates are checked for null, so the map only moves when
                        // both the latitude and longitude texts parse.
                        if (aLatitude != null && aLongitude != null) {
                            // 更新地图 更新文本
                            android.os.Message msg = android.os.Message.obtain();
                            msg.obj = new LatLng(aLatitude, aLongitude);
                            msg.what = 51;

                            Bundle data = new Bundle();
                            data.putString("districtName", district.districtName);

                            msg.setData(data);

                            handler.sendMessageDelayed(msg, 500);
                        }
                    }
                }
            }
        });

        // 搜索找车界面  -- 中文排序
        sortChinese = new Comparator<PoiInfo>() {
            // Orders POIs by address using a collator for the China locale, so results come out in
            // locale-aware Chinese order rather than by raw character code.
            Collator cmp = Collator.getInstance(Locale.CHINA);

            @Override
            public int compare(PoiInfo lhs, PoiInfo rhs) {
                return cmp.compare(lhs.address, rhs.address);
            }
        };



        // 设置 toolbar 和 标题

        centerTitleTextView = ToolbarHelper.setNormalTitleAndBack(
                this,
                toolbar,
                R.string.map_cars,
                new ToolbarHelper.OnBackClickListener() {
                    @Override
                    public void onBackClick() {
                        handlerBackPress();
                    }
                });

        // carListTitle is read from ToolbarHelper's static field after the toolbar has been set
        // up; the district and back handlers toggle its visibility.
        carListTitle = ToolbarHelper.carListTitle;

        // 一开始 不显示当前搜索地址 信息
        rl_current_loc_info.setVisibility(View.GONE);

        rl_zone.setVisibility(View.VISIBLE);
        ibn_cancel.setVisibility(View.GONE);

        // 进入搜索界面的 二级界面
        rl_map.setVisibility(View.VISIBLE);
        // Tapping the box enters search mode. afterShowSearchMode removes this listener while
        // searching, and afterQuitSearchMode puts it back.
        et_search.setOnClickListener(this);
        ibn_your_loc.setOnClickListener(this);

        // The keyboard's search action runs handlerSearch, which serves both the plain mode and
        // the discount modes.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handlerSearch(et_search.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Only the first focus gain after leaving search mode enters it; afterQuitSearchMode sets
        // isFirstEditTextGetFocus again.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.i(TAG, "et_search.setOnFocusChangeListener  !!!!!!!!!!!");
                if (isFirstEditTextGetFocus && hasFocus) {
                    isFirstEditTextGetFocus = false;
                    toolbar.setNavigationIcon(R.drawable.back);
                    showSearchMode();
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Live search runs only in the plain mode (discountStatus -1) and only while
                // isCanSearchAboveText is set. Text written by code, such as a picked POI name,
                // therefore does not start a search.
                if (s != null && isCanSearchAboveText && -1 == discountStatus) {
                    String tmp = s.toString();
                    if (!StrUtil.isEmpty(tmp) && tmp.length() > 0) {
                        addrPoiInfos.clear();
                        addrAdapter.notifyDataSetChanged();
                        searchInCity(tmp);
                    }

                }
            }
        });


        btn_search_loc.setVisibility(View.GONE);



        // A comboId of "2" opens the screen directly in the first discount menu.
        if ("2".equals(comboId)) {
            // 午间套餐 显示的是新样式
            showDiscountLevelOneMenu();
        }
    }

    /**
     * Search on an explicit action. The plain mode does a city-wide keyword search. The discount
     * modes do a nearby keyword search around noonDiscountDistrict if one was chosen, otherwise
     * around the last geocoded centre. If that district's coordinates do not parse, nothing is
     * searched.
     */
    private void handlerSearch(String text) {
        if (!StrUtil.isEmpty(text)) {
            if (text.length() >= 1) {

                if (-1 == discountStatus) {
                    addrPoiInfos.clear();
                    addrAdapter.notifyDataSetChanged();
                    searchInCity(text);
                } else {
                    // 美团午间团购券 选中区域时和未选中区域时的特殊情况
                    if (null == noonDiscountDistrict) {
                        searchNearBy(new LatLng(nowLatitude, nowLongitude), text);
                    } else {
                        Double districtLatitude = StrUtil.getNumber(noonDiscountDistrict.latitude);
                        Double districtLongitude = StrUtil.getNumber(noonDiscountDistrict.longitude);
                        if (null != districtLatitude && null != districtLongitude) {
                            searchNearBy(new LatLng(districtLatitude, districtLongitude), text);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unwinds modes in a fixed order: search input first, then the district list, then the second
     * discount level back to the first. Only then is the screen closed. The system back key takes
     * the same path through onBackPressed.
     */
    private void handlerBackPress() {
        carListTitle.setVisibility(View.VISIBLE);
        if (isInputMode) {
            // 当前是搜索地址的模式  规则是与 按系统回退键时的操作是一样的
            quitSearchMode();
            ll_search_bar.requestFocus();
            hiddenSoftInputWindow(DividTimeMapActivity2.this, et_search);

            showTitleNavigationIconWhenBackPressed();
        } else if (isShowDistrictMode) {
            centerTitleTextView.setText(titles[0]);
            // 不影响到原来的照常的操作了
            quitSearchMode();
            hiddenChooseDistrictMode();
            showTitleNavigationIconWhenBackPressed();
        } else if (discountStatus == DISCOUNT_STATUS_LEVEL_TWO) {
            toolbar.setNavigationIcon(R.drawable.backtohome);
            showDiscountLevelOneMenu();
        } else {
            finish();
        }
    }

    /**
     * The second discount level shows the plain back arrow; every other state shows the
     * back-to-home icon.
     */
    private void showTitleNavigationIconWhenBackPressed() {
        if (discountStatus ==  DISCOUNT_STATUS_LEVEL_TWO) {
            toolbar.setNavigationIcon(R.drawable.back);
        } else {
            toolbar.setNavigationIcon(R.drawable.backtohome);
        }
    }

    /**
     * 点击搜索附近站点的 初始化view
     */
    private void showDiscountLevelOneMenu() {
        // Hides the normal filter bar, the separator and the search card, shows the discount bar,
        // and binds its address and filter controls to this activity's click and check handlers.
        discountStatus = DISCOUNT_STATUS_LEVEL_ONE;

        // 原来的父view 要隐藏的
        pll_filter.setVisibility(View.GONE);
        v_seperator.setVisibility(View.GONE);
        erl_card_bar.setVisibility(View.GONE);

        pll_discount_noon.setVisibility(View.VISIBLE);
        view_mask_map.setVisibility(View.GONE);

        btn_search_loc.setVisibility(View.GONE);

        rl_search_loc.setOnClickListener(this);
        ll_filter_discount_noon.setOnClickListener(this);

        cb_filter_discount.setOnCheckedChangeListener(this);

    }

    /**
     * 原有的搜索术语逻辑  现只用于 非 午间套餐 的需求
     * @param text  搜索的术语
     */
    private void searchInCity(String text) {
        // Each search starts a fresh result list, and nothing is searched when the current city's
        // name is empty. Both the success and the no-result callbacks pass the list to
        // upgradeSpinner, which shows the no-address text when the list stays empty.
        hasResult = 0;
        searchPois = new ArrayList<>();
        tv_no_addr.setVisibility(View.GONE);
        String cityName = MyApplication.currentCity.cityName;
        if (StrUtil.isEmpty(cityName)) {
            LogUtil.i(TAG, "地理编码请求的城市, MyApplication.cuurentCity为空");
            return;
        }
        BaiduMapHelper.searchInCity(cityName, text, new BaiduMapHelper.OnGotPoiDetailCallback() {
            @Override
            public void onGot(List<PoiInfo> pois) {
                LogUtil.i(TAG, "searchInCity -nearbySearch- pois :" + pois.size());
                if (pois != null && pois.size() > 0) {
                    searchPois.addAll(pois);
                }
                upgradeSpinner(searchPois);
            }

            @Override
            public void onGotNothing() {
                LogUtil.i(TAG, "searchInCity -nearbySearch- no pois ");
                upgradeSpinner(searchPois);
            }
        });
    }

    /**
     * Replaces the address list only when there are results; with an empty list the old rows stay
     * and only the no-address text is shown.
     */
    private void upgradeSpinner(List<PoiInfo> pois) {
        if (pois != null && pois.size() > 0) {
            addrPoiInfos.clear();
            addrPoiInfos.addAll(pois);
            addrAdapter.notifyDataSetChanged();
            tv_no_addr.setVisibility(View.GONE);
        } else {
            tv_no_addr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configures the map and its listeners. In car mode the cluster manager receives map status
     * changes. In store mode an inline listener reverse geocodes the centre after every move and
     * copies the target into bean from the second move on.
     */
    private void initMap() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapLoadedCallback(this);

        mBaiduMap.setBuildingsEnabled(true);

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        BaiduMapHelper.hiddenZoomInOutPanel(mMapView);

        // 如果是中短租 或者 活动系列
        if (!book) {
            mClusterManager = new ClusterManager<>(this, mBaiduMap);
        }


        // A tap on empty map closes an open info window, resumes centre geocoding and cancels the
        // pending 15-second restore (message 10).
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                LogUtil.i(TAG, "OnMapClickListener onMapClick");

                System.out.println(mBaiduMap);
                if (isShowInfoWindow) {
                    isShowInfoWindow = false;
                    mBaiduMap.hideInfoWindow();
                    getAddrFromLatLng();
                    handler.removeMessages(10);
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                LogUtil.i(TAG, "OnMapClickListener onMapPoiClick");
                return false;
            }
        });

        // Marker taps. Markers without an extra bundle return false, leaving the tap to the map's
        // default handling. Otherwise the address panel and centre pin are hidden and
        // isShowInfoWindow is set, which stops centre geocoding until the window closes.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LogUtil.i(TAG, "OnMarkerClickListener --- onMarkerClick -- ");

                Bundle bundle = marker.getExtraInfo();
                if (bundle == null) {
                    return false;
                }
                rl_current_loc_info.setVisibility(View.GONE);
                rl_no_loc_info.setVisibility(View.GONE);
                iv_center_loc.setVisibility(View.GONE);
                isShowInfoWindow = true;
                currentMarker = marker;


                // book 是中长租的状态标识  false - 活动状态 的标识  true 则是中长租的状态标识
                if (!book) {
                    // 中 短租
                    mBaiduMap.hideInfoWindow();
                    // Car mode: any open window is closed and the previous marker's timeout
                    // cancelled before this marker switches to its non-green icon and the map
                    // centres on it.
                    handler.removeMessages(10);
                    int draw_index = bundle.getInt("draw_index");
                    int drawable = getDrawable(draw_index, false);
                    if (drawable > 0) {
                        currentMarker.setIcon(BitmapDescriptorFactory.fromResource(drawable));
                    }
                    // infowindow
                    DivideCarBean bean = (DivideCarBean) bundle.getSerializable("car");
                    double latitude = bundle.getDouble("latitude");
                    double longitude = bundle.getDouble("longitude");
                    BaiduMapHelper.centerPoint(mBaiduMap, latitude, longitude);

                    if (bean != null) {
                        ViewHolder holder;
                        // The info window view is inflated once and kept in convertView, with its
                        // ViewHolder as the tag; later taps refill the same view.
                        if (convertView == null) {
                            convertView = View.inflate(getApplicationContext(), R.layout.layout_cars_infowindow1, null);
                            holder = new ViewHolder();
                            findConvertView(holder, convertView);
                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }

                        setConvertView(bean, holder);
                        LatLng pt = new LatLng(latitude, longitude);
                        // The window is shifted 47 pixels up, above the marker icon, whose anchor
                        // is at the bottom centre (0.5, 1.0).
                        InfoWindow mInfoWindow = new InfoWindow(convertView, pt, -47);
                        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        mBaiduMap.showInfoWindow(mInfoWindow);

                        // Tapping the window opens the car detail screen with carId and comboId.
                        // businessType is set only when type is "3" or "2", and then equals type.
                        // With an empty carId the tap only closes the window.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBaiduMap.hideInfoWindow();
                                if (!StrUtil.isEmpty(bean.carId)) {
                                    handler.removeMessages(10);
                                    isShowInfoWindow = false;
                                    mBaiduMap.hideInfoWindow();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("carId", bean.carId);
                                    bundle.putString("comboId", comboId);
                                    
                                    if (type.equals("3")) {
                                        bundle.putString("businessType", "3");
                                    } else if (type.equals("2")) {
                                        bundle.putString("businessType", "2");
                                    }
                                    startActivity(DivideCarDetailActivity2.class, bundle);
                                }
                            }
                        });

                        // Set to true again, then message 10 is scheduled to restore this marker
                        // after 15 seconds unless a map tap or another marker tap cancels it
                        // first.
                        isShowInfoWindow = true;
                        android.os.Message msg = android.os.Message.obtain();
                        msg.what = 10;
                        msg.arg1 = draw_index;
                        msg.obj = marker;
                        handler.sendMessageDelayed(msg, 15000);
                    } else {
                        return false;
                    }
                } else {
                    // 长租
                    StoreInMapBean storeInMap = (StoreInMapBean) bundle.getSerializable("store");
                    // Store mode: the map centres on the store after 500 ms through message 321,
                    // and a newly inflated info window 100 pixels above it starts on the store's
                    // first car type.
                    double latitude = StrUtil.getNumber(storeInMap.latitude);
                    double longitude = StrUtil.getNumber(storeInMap.longitude);

                    android.os.Message msg = android.os.Message.obtain();
                    msg.obj = new LatLng(latitude, longitude);
                    msg.what = 321;
                    handler.sendMessageDelayed(msg, 500);// updateUi

                    View convertView = View.inflate(DividTimeMapActivity2.this, R.layout.infowindow_car_in_store, null);

                    InfoWindow mInfoWindow = new InfoWindow(convertView, new LatLng(latitude, longitude), -100);
                    convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    mBaiduMap.showInfoWindow(mInfoWindow);

                    ViewHolderCarInStore viewHolderCarInStore = new ViewHolderCarInStore();
                    findConvertViewCarInStore(viewHolderCarInStore, convertView);
                    setConvertViewCarInStore(storeInMap, viewHolderCarInStore);
                }
                // Returning true marks the tap as handled, so the map performs no default marker
                // action.
                return true;
            }
        });
        LogUtil.i(TAG,"book ==============================" + book);
        // In car mode the cluster manager receives the status callbacks directly, so it sees every
        // zoom and pan.
        if (!book) {
            mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
        } else {
            mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                LatLng startLng;

                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {
                    LogUtil.i(TAG, "setOnMapStatusChangeListener -> onMapStatusChangeStart ");

                    startLng = mapStatus.target;
                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {

                    LogUtil.i(TAG, "setOnMapStatusChangeListener -> onMapStatusChange ");

                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {

                    LogUtil.i(TAG, "setOnMapStatusChangeListener -> onMapStatusChangeFinish ");
                    LogUtil.i(TAG, "  :  start");
                    rl_current_loc_info.setVisibility(View.GONE);
                    getAddrFromLatLng();
                    // The first finish callback only sets refreshFlag; each later one stores the
                    // new centre in bean as text.
                    if (refreshFlag) {
                        bean.setaLatitude(mapStatus.target.latitude + "");
                        bean.setaLongitude(mapStatus.target.longitude + "");
                    } else {
                        refreshFlag = true;
                    }
                }
            });
        }
    }

    /**
     * Stretches the bottom panel to the screen width when that width is known, then shows car type
     * 0 of the store. A store with no car types leaves the window unfilled.
     */
    private void setConvertViewCarInStore(StoreInMapBean store, ViewHolderCarInStore viewHolderCarInStore) {
        if (store != null && store.carTypes != null && store.carTypes.size() > 0) {
            final ViewHolderCarInStore holder = viewHolderCarInStore;
            final int pages = store.carTypes.size();
            final int index = 0;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rl_bottom_panel.getLayoutParams();
            int screenWidth = ScreenUtils.getInstance(this).getScreenWidth();
            if (screenWidth > 0) {
                layoutParams.width = screenWidth;
                holder.rl_bottom_panel.setLayoutParams(layoutParams);
            }

            showConvertViewContent(store, holder, pages, index);
        }
    }

    /**
     * Fills the store window with the car type at index and rebinds the arrows to call this method
     * again with index minus or plus one, so paging needs no stored position. With pages = 3,
     * index 0 disables the left arrow and binds the right one to index 1; index 2 disables the
     * right arrow.
     */
    private void showConvertViewContent(final StoreInMapBean store, final ViewHolderCarInStore holder, final int pages, final int index) {
        StoreInMapBean.CarInStore carFirst = store.carTypes.get(index);
        if (carFirst != null) {// show Ui

            AnimationController.fadeIn(holder.rl_car_info, 500, 0);

            if (!StrUtil.isEmpty(carFirst.carTypePic)) {
                ImageLoader.getInstance(getApplicationContext()).displayImage(carFirst.carTypePic, holder.iv_car_pic, R.drawable.car_default);
            }
            showText(holder.tv_car_name, carFirst.carTypeName);

            showText(holder.tv_price, "\u00a5" + carFirst.price);

            // Only priceType values 2 to 6 are looked up in priceTypeName; any other value,
            // including text that does not parse, empties the suffix.
            Integer priceType = StrUtil.getInteger(carFirst.priceType);
            if (priceType!=null && priceType>= 2 && priceType<= 6) {
                String days = "/" + StoreInMapBean.priceTypeName[priceType];
                showText(holder.tv_hour_day, days);
            } else {
                showText(holder.tv_hour_day, "");
            }

            showText(holder.tv_company_name,carFirst.companyName);

            Integer transmissionType = StrUtil.getInteger(carFirst.transmission);
            Integer power = StrUtil.getInteger(carFirst.power);
            StringBuilder sb = new StringBuilder();
            // The gear and power line is written only when both values are 0 or 1, the range used
            // to index the two name arrays.
            if (transmissionType != null && transmissionType >= 0 && transmissionType <= 1 &&
                    power != null && power >= 0 && power <= 1) {
                sb.append(StoreInMapBean.transmissionTypeName[transmissionType])
                        .append("/")
                        .append(StoreInMapBean.powerTypeName[power]);
                showText(holder.tv_licence, sb.toString());
            }

            showText(holder.tv_station_name, carFirst.storeName);

            showText(holder.tv_car_type, carFirst.distance);

            if (index == 0) {
                holder.ibn_arrow2left.setEnabled(false);
            } else {
                holder.ibn_arrow2left.setEnabled(true);
                holder.ibn_arrow2left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConvertViewContent(store, holder, pages, index - 1);
                    }
                });
            }

            if (index == pages - 1) {
                holder.ibn_arrow2right.setEnabled(false);
            } else {
                holder.ibn_arrow2right.setEnabled(true);
                holder.ibn_arrow2right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConvertViewContent(store, holder, pages, index + 1);
                    }
                });
            }

            // Pads the current page number with zeros to the width of the page count. pages 12 and
            // index 0 give one zero and "01/12"; pages 5 and index 2 give "3/5".
            if (pages > 0 && index+1>0 && pages >= index + 1) {
                StringBuilder sb2 = new StringBuilder();
                for (int i = 0; i < String.valueOf(pages).length() - String.valueOf(index + 1).length(); i++) {
                    sb2.append("0");
                }
                sb2.append((index + 1) + "/" + pages);
                showText(holder.tv_index_in_page, sb2.toString());
            }
            // Tapping the car opens the reserve detail screen for the car type at this index, with
            // the current rental type.
            holder.rl_car_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("carId",store.carTypes.get(index).carTypeId);
                    bundle.putString("type",type);
                    startActivity(ReserveCarDetailActivity.class,bundle);
                }
            });
        }
    }

    private void findConvertViewCarInStore(ViewHolderCarInStore holder, View convertView) {
        holder.iv_car_pic = find(convertView, R.id.iv_car_pic);
        holder.tv_car_name = find(convertView,R.id.tv_car_name);
        holder.tv_price = find(convertView, R.id.tv_price);
        holder.tv_hour_day = find(convertView, R.id.tv_hour_day);
        holder.tv_company_name = find(convertView, R.id.tv_company_name);
        holder.tv_licence = find(convertView,R.id.tv_licence);
        holder.tv_station_name = find(convertView, R.id.tv_station_name);
        holder.tv_car_type = find(convertView, R.id.tv_car_type);
        holder.ibn_arrow2left = find(convertView, R.id.ibn_arrow2left);
        holder.ibn_arrow2right = find(convertView,R.id.ibn_arrow2right);
        holder.tv_index_in_page = find(convertView, R.id.tv_index_in_page);
        holder.rl_car_info = find(convertView, R.id.rl_car_info);
        holder.rl_bottom_panel = find(convertView, R.id.rl_bottom_panel);
    }

    /**
     * 记录当前marker
     */
    private Marker currentMarker;

    /**
     * marker点击后 布局里的数据显示
     */
    private View convertView;

    /**
     * 根据经纬度 获取信息
     */
    public void getAddrFromLatLng() {
        // Reverse geocodes the point under the centre pin, but only while isShowInfoWindow is
        // false. If the pin has not been laid out yet, getCenterLatLng gives null and nothing
        // happens.
        if (!isShowInfoWindow) {
            latLng = getCenterLatLng();
            if (latLng != null) {
                getCurrentLocAddr(latLng);
            }
        }
    }

    /**
     * Maps an icon index from 0 to 7 to one of eight car icons, the green one when isGreen is
     * true. Any other index gives -1, which callers treat as no icon.
     */
    private int getDrawable(int draw_index, boolean isGreen) {
        int drawable = -1;
        switch (draw_index) {
            case 0:
                drawable = isGreen ? (R.drawable.icon_green_car) : (R.drawable.icon_car);
                break;
            case 1:
                drawable = isGreen ? (R.drawable.icon_green_car2) : (R.drawable.icon_car2);
                break;
            case 2:
                drawable = isGreen ? (R.drawable.icon_green_car3) : (R.drawable.icon_car3);
                break;
            case 3:
                drawable = isGreen ? (R.drawable.icon_green_car4) : (R.drawable.icon_car4);
                break;
            case 4:
                drawable = isGreen ? (R.drawable.icon_green_car5) : (R.drawable.icon_car5);
                break;
            case 5:
                drawable = isGreen ? (R.drawable.icon_green_car6) : (R.drawable.icon_car6);
                break;
            case 6:
                drawable = isGreen ? (R.drawable.icon_green_car7) : (R.drawable.icon_car7);
                break;
            case 7:
                drawable = isGreen ? (R.drawable.icon_green_car8) : (R.drawable.icon_car8);
                break;
            default:
                break;
        }
        return drawable;
    }

    /**
     * Empties the shared builder in place, so the static reference stays the same object.
     */
    private void clearCityWhenLastMapStatus() {
        if (cityWhenlastMapStatus.length() > 0) {
            cityWhenlastMapStatus.delete(0, cityWhenlastMapStatus.length());
        }
    }

    /**
     *
     * @param latLng 屏幕中心点 得到经纬度
     */
    private void getCurrentLocAddr(LatLng latLng) {
        // Reverse geocode callback. It stores the address, centre coordinates, district and city
        // in the shared fields. It then shows either the address panel with the distance to the
        // device, or the spinning no-address panel. While an info window is up the fields are
        // still updated but the panels stay hidden.
        BaiduMapHelper.searchWitLatLng(latLng, new BaiduMapHelper.OnGotAddrCallback() {
            @Override
            public void onGot(ReverseGeoCodeResult result) {
                LogUtil.i(TAG, "反地理编码 获取到了result :" + result.toString());
                // Each result clears the no-district flag; getDistrictsData sets it again if the
                // city matches NO_CITY.
                isZoneInHaiNan = false;
                nearbyAddr = "未搜索到结果";
                nowAddress = result.getAddress();
                nowLatitude  = result.getLocation().latitude;
                nowLongitude = result.getLocation().longitude;
                List<PoiInfo> pois = result.getPoiList();
                if (pois != null && pois.size() > 0) {
                    nearbyAddr = pois.get(0).address;
                }
                district = result.getAddressDetail().district;

                String cityTmp = result.getAddressDetail().city;
                if (!StrUtil.isEmpty(cityTmp)) {
                    clearCityWhenLastMapStatus();
                    cityWhenlastMapStatus.append(cityTmp);
                    LogUtil.i(TAG, "移动地图获取的地图上的城市 : " + cityWhenlastMapStatus);
                }

                if (!StrUtil.isEmpty(nowAddress)) {
                    rl_no_loc_info.setVisibility(View.GONE);

                    if (!isShowInfoWindow) {
                        rl_current_loc_info.setVisibility(View.VISIBLE);
                        iv_center_loc.setVisibility(View.VISIBLE);
                        showLocInfo(rl_current_loc_info);
                        tv_loc.setText(nowAddress);

                        // Distance runs from the map centre to the last device fix; before any fix
                        // the device coordinates are still 0.
                        LogUtil.i(TAG, "计算距离的2个经纬度: (" + nowLatitude + ", " + nowLongitude + ") ------ (" + yourLatitude + ", " + yourLongitude + ")");
                        String distance = BaiduMapHelper.getDistance(nowLatitude, nowLongitude, yourLatitude, yourLongitude);
                        LogUtil.i(TAG, "计算得到的2个经纬度之间的距离: " + distance);
                        showText(tv_distance, distance);
                        showText(tv_loc_nearby, nearbyAddr);
                    } else {
                        rl_current_loc_info.setVisibility(View.GONE);
                        iv_center_loc.setVisibility(View.GONE);
                        rl_no_loc_info.setVisibility(View.GONE);
                    }
                    // The zone label follows the geocoded district whenever an address was found,
                    // even while an info window is shown.
                    tv_zone.setText(district);
                } else {
                    LogUtil.i(TAG, "反地理编码获取到的result为空");
                    rl_current_loc_info.setVisibility(View.GONE);

                    if (!isShowInfoWindow) {
                        iv_center_loc.setVisibility(View.VISIBLE);
                        rl_no_loc_info.setVisibility(View.VISIBLE);
                        showLocInfo(rl_no_loc_info);
                        iv_black_daisy.startAnimation(animationRotate);
                    } else {
                        rl_no_loc_info.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onGotNothing() {
                LogUtil.i(TAG, "反地理编码 没有获取到result");
                rl_current_loc_info.setVisibility(View.GONE);
                iv_center_loc.setVisibility(View.VISIBLE);
                rl_no_loc_info.setVisibility(View.VISIBLE);
                showLocInfo(rl_no_loc_info);
                iv_black_daisy.startAnimation(animationRotate);
            }
        });
    }

    /**
     * View references for the car info window; one instance lives as the tag of convertView.
     */
    public class ViewHolder {
        public ImageView iv_car_pic;
        public TextView tv_car_name;
        public TextView tv_company_name;
        public TextView tv_station_name;
        public TextView tv_price;
        public TextView tv_instance;
        public TextView tv_licence;
        public TextView tv_battery_distance;
        public TextView tv_car_type;
        public TextView tv_hour_day;
    }

    /**
     * Looks up each view of the car window once, when convertView is first inflated.
     */
    private void findConvertView(ViewHolder holder, View convertView) {
        holder.iv_car_pic = AppHelper.find(convertView, R.id.iv_car_pic);
        holder.tv_battery_distance = AppHelper.find(convertView, R.id.tv_battery_distance);
        holder.tv_company_name = AppHelper.find(convertView, R.id.tv_company_name);
        holder.tv_car_name = AppHelper.find(convertView, R.id.tv_car_name);
        holder.tv_car_type = AppHelper.find(convertView, R.id.tv_car_type);
        holder.tv_price = AppHelper.find(convertView, R.id.tv_price);
        holder.tv_station_name = AppHelper.find(convertView, R.id.tv_station_name);
        holder.tv_instance = AppHelper.find(convertView, R.id.tv_instance);
        holder.tv_hour_day = AppHelper.find(convertView, R.id.tv_hour_day);
        holder.tv_licence = AppHelper.find(convertView, R.id.tv_licence);
    }

    private StringBuilder stringBuilder;
    /**
     * Toolbar titles by mode: index 0 for the map, 1 for address choice and 2 for the district
     * list.
     */
    private static final String[] titles = new String[]{"地图找车", "选择地址", "选择辖区"};

    /**
     * True from afterShowSearchMode until afterQuitSearchMode, that is, while the address list is
     * open.
     */
    private boolean isInputMode = false;
    /**
     * Gates the text watcher. It is cleared before code writes a picked name into the box and set
     * again on entering search mode.
     */
    private boolean isCanSearchAboveText = true;
    /**
     * Set only when the district list's expand animation ends and cleared when its collapse
     * animation ends, so it lags the visible state while an animation runs.
     */
    private boolean isShowDistrictMode = false;

    /**
     * Check changes for the title tabs, the popup triggers and every checkbox inside the popups. A
     * trigger opens its popup when checked, and the popup's dismiss listener unchecks the trigger
     * again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // Title tab 1: in store mode it selects type "2" and relabels tab 2; in car mode it
            // selects "3". Either way the list is fetched again at the stored centre, or at the
            // map centre when none is stored yet.
            case R.id.cb_title1:
                if (isChecked) {
                    if (book) {
                        type = "2";
                        tv_title2.setText("长租");
                        bean.setType(type);
                        reqNet4List(latLng);
                    } else {
                        type = "3";
                        bean.setType(type);
                        reqNet4List(latLng);
                    }
                }
                break;
            // In store mode tab 2 does nothing here; the rent popup chooses the type through
            // typeBy instead.
            case R.id.cb_title2:
                if (isChecked) {
                    if (book) {
                        return;
                    }
                    type = "2";
                    bean.setType(type);
                    reqNet4List(latLng);
                }
                break;
            // cb_rent opens the rent-period popup (type 2); cb_filter and cb_filter_discount open
            // the filter popup (type 1). refresh is cleared so focus changes caused by the popup
            // do not start the initial location fix.
            case R.id.cb_rent:
                if (isChecked) {
                    refresh = false;
                    showPop(R.layout.layout_book, cb_rent, 2, true);
                }
                break;
            case R.id.cb_filter:
                if (isChecked) {
                    refresh = false;
                    showPop(R.layout.layout_filter, cb_filter, 1, true);
                }
                break;
            // The three gear boxes act as one choice: checking one unchecks the other two, and the
            // text colour marks the checked one.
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
            case R.id.cb_filter_discount:
                LogUtil.i(TAG, " cb_filter_discount   on Check change ");
                if (isChecked) {
                    refresh = false;
                    showPop(R.layout.layout_filter, cb_filter_discount, 1, true);
                }
                break;
            case R.id.cb_month:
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
            // The four price boxes are exclusive. Unchecking the others first runs their else
            // branches, which clear both price fields; priceRange with this box's bounds runs
            // last, so its values win. For example, going from 100-300 to 300-500 unchecks box 2,
            // which clears the fields, and then they are set to 300 and 500.
            case R.id.cb_price11:
                if (isChecked) {
                    cb_price11.setTextColor(Color.parseColor("#FFFFFF"));
                    cb_price22.setChecked(false);
                    cb_price33.setChecked(false);
                    cb_price44.setChecked(false);
                    priceRange("0","100");
                }
                else {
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
                }
                else {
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
                }
                else {
                    cb_price33.setTextColor(Color.parseColor("#999999"));
                    priceRange("","");
                }
                break;
            case R.id.cb_price44:
                if (isChecked){
                    cb_price44.setTextColor(Color.parseColor("#FFFFFF"));
                    cb_price11.setChecked(false);
                    cb_price22.setChecked(false);
                    cb_price33.setChecked(false);
                    priceRange("500","不限");
                }
                else {
                    cb_price44.setTextColor(Color.parseColor("#999999"));
                    priceRange("","");
                }
                break;
            case R.id.cb_auto_e:
                if (isChecked){
                    cb_auto_e.setTextColor(Color.parseColor("#FFFFFF"));
                    cb_auto.setChecked(false);
                    cb_hand.setChecked(false);
                }
                else {
                    cb_auto_e.setTextColor(Color.parseColor("#999999"));
                }
                break;
        }
    }

    /**
     * The single filter or rent popup; showPop builds a new one only when none is showing.
     */
    private PopupWindow pop;
    private CheckBox cb_economic, cb_comfortable, cb_business, cb_suv, cb_luxury, cb_mpv;
    private CheckBox cb_month, cb_quarter, cb_half_year, cb_year;
    private TextView tv_month, tv_quarter, tv_half_year, tv_year;
    private CheckBox cb_auto,cb_hand,cb_auto_e;
    private CheckBox cb_price11, cb_price22, cb_price33, cb_price44;
    private CheckBox cb_rent,cb_filter;
    /**
     * The six car-class boxes in display order, which tv_sure turns into class codes by index.
     */
    private List<CheckBox> checkBoxes;
    private LayoutInflater inflater;
    private CheckBox cb_title1, cb_title2, cb_filter_discount;
    //PopupWindow的显示状态：
    // comboId = 2,是没有line的
    private View v_seperator,view_mask_map;
    private PercentLinearLayout mrl_title1, mrl_title2, mrl_filter, pll_discount_noon, pll_filter;
    private RelativeLayout rl_menu_bar;
    private EditText et_min_price, et_max_price, et_search;
    private ExpandableRelativeLayout erl_card_bar, erl_card_bar1,rl_addr_list,rl_choose_district;
    private ExpandableWeightLayout rl_zone;
    private TextView tv_title1, tv_title2, centerTitleTextView, carListTitle;
    private ImageButton ibn_cancel,ibn_your_loc;

    private RelativeLayout rl_map,rl_nearby;
    private ListView listview,listview_district;

    private LinearLayout ll_filter_discount_noon,ll_search_bar;
    private RelativeLayout rl_search_loc, rl_search;
    private Button btn_search_loc;

    private TextView tv_no_addr;

    private ViewStub view_stub_no_district;

    private TextView tv_no_district_content;

    private TextView tv_current_no_district;

    private TextView tv_current_district;

    private TextView tv_current_city;

    private void setView(boolean title1,boolean title2,String title){
        cb_title1.setChecked(title1);
        cb_title2.setChecked(title2);
        tv_title2.setText(title);
    }

    /**
     * Inflates the layout and, when no popup is showing, shows it full size below the menu bar
     * (comboId "2") or below the separator line. Layout type 1 is the filter sheet, whose controls
     * are bound here and restored by reCall. Type 2 is the rent-period sheet, preselected from
     * this.type, because the parameter named type hides the field.
     */
    private void showPop(final int layout, final CheckBox box, final int type, boolean focusable){
        View view = inflater.inflate(layout, null);

        if (pop == null || pop.isShowing() == false) {
            pop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.MATCH_PARENT, true);
            pop.setFocusable(focusable);
            pop.setOutsideTouchable(true);
            pop.setTouchable(true);
            // A background drawable is set because outside touches only dismiss a PopupWindow that
            // has a background on older platform versions.
            pop.setBackgroundDrawable(new BitmapDrawable());


            pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            if (comboId.equals("2")){
                pop.showAsDropDown(rl_menu_bar);
            } else {
                pop.showAsDropDown(line);
            }

            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    box.setChecked(false);
                }
            });
            if (type == 1) {
                //箭头的点击消失和取消
                LinearLayout ll_touch = view.findViewById(R.id.ll_touch3);
                ll_touch.setOnClickListener(this);

                TextView tv_cancel = view.findViewById(R.id.tv_cancel);
                tv_cancel.setOnClickListener(this);
                cb_auto = view.findViewById(R.id.cb_auto);
                cb_auto.setOnCheckedChangeListener(this);
                cb_hand = view.findViewById(R.id.cb_hand);
                cb_hand.setOnCheckedChangeListener(this);
                cb_auto_e = view.findViewById(R.id.cb_auto_e);
                cb_auto_e.setOnCheckedChangeListener(this);
                et_min_price = view.findViewById(R.id.et_min_price);
                et_max_price = view.findViewById(R.id.et_max_price);
                PercentLinearLayout pll_1 = view.findViewById(R.id.pll_1);
                pll_1.setOnClickListener(this);
                PercentLinearLayout pll_2 = view.findViewById(R.id.pll_2);
                pll_2.setOnClickListener(this);
                PercentLinearLayout pll_3 = view.findViewById(R.id.pll_3);
                pll_3.setOnClickListener(this);
                PercentLinearLayout pll_4 = view.findViewById(R.id.pll_4);
                pll_4.setOnClickListener(this);
                cb_price11 = view.findViewById(R.id.cb_price11);
                cb_price22 = view.findViewById(R.id.cb_price22);
                cb_price33 = view.findViewById(R.id.cb_price33);
                cb_price44 = view.findViewById(R.id.cb_price44);
                cb_price11.setOnCheckedChangeListener(this);
                cb_price22.setOnCheckedChangeListener(this);
                cb_price33.setOnCheckedChangeListener(this);
                cb_price44.setOnCheckedChangeListener(this);
                //共同引用的CheckBox
                //经济型：
                cb_economic = view.findViewById(R.id.cb_economic);
                cb_economic.setOnCheckedChangeListener(this);
                //舒适型：
                cb_comfortable = view.findViewById(R.id.cb_comfortable);
                cb_comfortable.setOnCheckedChangeListener(this);
                //商务型：
                cb_business = view.findViewById(R.id.cb_business);
                cb_business.setOnCheckedChangeListener(this);
                //SUV型：
                cb_suv = view.findViewById(R.id.cb_suv);
                cb_suv.setOnCheckedChangeListener(this);
                //豪华型：
                cb_luxury = view.findViewById(R.id.cb_luxury);
                cb_luxury.setOnCheckedChangeListener(this);
                //商务车：
                cb_mpv = view.findViewById(R.id.cb_mpv);
                cb_mpv.setOnCheckedChangeListener(this);
                //车型CheckBox:
                checkBoxes = new ArrayList<CheckBox>();
                checkBoxes.add(cb_economic);
                checkBoxes.add(cb_comfortable);
                checkBoxes.add(cb_business);
                checkBoxes.add(cb_suv);
                checkBoxes.add(cb_luxury);
                checkBoxes.add(cb_mpv);

                TextView tv_reload = view.findViewById(R.id.tv_reload);
                tv_reload.setOnClickListener(this);
                TextView tv_sure = view.findViewById(R.id.tv_sure);
                tv_sure.setOnClickListener(this);


                // reCall runs after every control above has been found, because it sets checks and
                // text on these new references.
                reCall();
            } else if (type == 2) {
                LinearLayout ll_disappear = view.findViewById(R.id.ll_disappear);
                ll_disappear.setOnClickListener(this);

                PercentRelativeLayout prl_month_rent = view.findViewById(R.id.prl_month_rent);
                PercentRelativeLayout prl_quarter_rent = view.findViewById(R.id.prl_quarter_rent);
                PercentRelativeLayout prl_half_year_rent = view.findViewById(R.id.prl_half_year_rent);
                PercentRelativeLayout prl_year_rent = view.findViewById(R.id.prl_year_rent);

                prl_month_rent.setOnClickListener(this);
                prl_quarter_rent.setOnClickListener(this);
                prl_half_year_rent.setOnClickListener(this);
                prl_year_rent.setOnClickListener(this);

                cb_month = view.findViewById(R.id.cb_month);
                cb_quarter = view.findViewById(R.id.cb_quarter);
                cb_half_year = view.findViewById(R.id.cb_half_year);
                cb_year = view.findViewById(R.id.cb_year);
                cb_month.setOnCheckedChangeListener(this);
                cb_quarter.setOnCheckedChangeListener(this);
                cb_half_year.setOnCheckedChangeListener(this);
                cb_year.setOnCheckedChangeListener(this);

                tv_month = view.findViewById(R.id.tv_month);
                tv_quarter = view.findViewById(R.id.tv_quarter);
                tv_half_year = view.findViewById(R.id.tv_half_year);
                tv_year = view.findViewById(R.id.tv_year);

                // Preselects the rent period for types "3" to "6"; any other type leaves all four
                // unchecked. setChecked here also recolours the labels through onCheckedChanged.
                if (this.type.equals("3")){
                    setRentType(true,false,false,false);
                } else if (this.type.equals("4")){
                    setRentType(false,true,false,false);
                } else if (this.type.equals("5")){
                    setRentType(false,false,true,false);
                } else if (this.type.equals("6")){
                    setRentType(false,false,false,true);
                }
            }
        }
    }

    private void setRentType(boolean month, boolean quarter ,
                             boolean halfYear, boolean year){
        cb_month.setChecked(month);
        cb_quarter.setChecked(quarter);
        cb_half_year.setChecked(halfYear);
        cb_year.setChecked(year);
    }


    @Override
    public void onMapLoaded() {
    }

    /**
     * Fills the car info window. With no comboId the price gets an hourly suffix when priceType is
     * "0" and a daily one otherwise; with a comboId the suffix is hidden and the price aligns
     * right. power "0" shows gear plus fuel and hides the range; power "1" shows electric with the
     * battery range text.
     */
    private void setConvertView(DivideCarBean bean, ViewHolder holder) {
        ImageLoader.getInstance(this).displayImage(bean.carPic, holder.iv_car_pic, R.drawable.car_default);
        showText(holder.tv_car_name, bean.carName);
        showText(holder.tv_company_name, bean.companyName);
        showText(holder.tv_station_name, bean.stationName);
        showText(holder.tv_price, "\uffe5" + bean.price);
        showText(holder.tv_instance, bean.distance);
        showText(holder.tv_licence, MyApplication.hiddenLicense(bean.license));
        if (StrUtil.isEmpty(comboId)) {
            holder.tv_hour_day.setText("0".equals(bean.priceType) ? "/时均" : "/日均");
        } else {
            holder.tv_hour_day.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.tv_price.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.tv_price.setLayoutParams(lp);
        }
        if (bean.power.equals("0")) {
            holder.tv_battery_distance.setVisibility(View.GONE);
            if (bean.transmission.equals("1")) {
                holder.tv_car_type.setText("自/油");
            } else if (bean.transmission.equals("0")) {
                holder.tv_car_type.setText("手/油");
            }
        } else if (bean.power.equals("1")) {
            holder.tv_car_type.setText("自/电");
            holder.tv_battery_distance.setVisibility(View.VISIBLE);
            showText(holder.tv_battery_distance, bean.electricVolume);
        }
    }


    /**
     * 初始化找到的view对象
     */
    private void findViews() {
        // Scratch builder for the car-class list that tv_sure fills and empties on each apply.
        stringBuilder = new StringBuilder();

        //缩放
        rl_zoomout = find(R.id.rl_zoomout);
        rl_zoomout.setOnClickListener(this);
        rl_zoomin = find(R.id.rl_zoomin);
        rl_zoomin.setOnClickListener(this);

        toolbar = find(R.id.toolbar);
        //初始化地图控件
        mMapView = find(R.id.mapview);
        tv_zone = find(R.id.tv_zone);
        et_search = find(R.id.et_search);


        iv_center_loc = find(R.id.iv_center_loc);
        ibn_your_loc = find(R.id.ibn_your_loc);
        rl_current_loc_info = find(R.id.rl_current_loc_info);
        tv_loc = find(R.id.tv_loc);
        tv_distance = find(R.id.tv_distance);
        tv_loc_nearby = find(R.id.tv_loc_nearby);
        rl_addr_list = find(R.id.rl_addr_list);
        rl_zone = find(R.id.rl_zone);
        ibn_cancel = find(R.id.ibn_cancel);
        rl_map = find(R.id.rl_map);
        //搜索地址列表
        listview = find(R.id.listview);

        tv_no_addr = find(R.id.tv_no_addr);

        rl_choose_district = find(R.id.rl_choose_district);
        listview_district = find(R.id.listview_district);
        ll_search_bar = find(R.id.ll_search_bar);


        // The no-district stub is inflated at once and then hidden, so its text views exist before
        // showNoDistrictView writes to them; visibility set on the stub afterwards applies to the
        // inflated view.
        view_stub_no_district = find(R.id.view_stub_no_district);
        View inflate = view_stub_no_district.inflate();
        tv_current_no_district = inflate.findViewById(R.id.tv_current_no_district);
        tv_no_district_content = inflate.findViewById(R.id.tv_no_district_content);
        view_stub_no_district.setVisibility(View.GONE);

        // The header shows the current city and district. It is added here, before initSetView
        // sets the adapter, and it shifts every district row's position by one.
        View header = View.inflate(this, R.layout.layout_listview_district_header, null);
        listview_district.addHeaderView(header);
        tv_current_district = AppHelper.find(header, R.id.tv_current_district);
        tv_current_city = AppHelper.find(header, R.id.tv_current_city);

        rl_nearby = find(R.id.rl_nearby);
        rl_no_loc_info = find(R.id.rl_no_loc_info);
        iv_black_daisy = find(R.id.iv_black_daisy);


        erl_card_bar = find(R.id.erl_card_bar);
        //app头标栏
        line = find(R.id.v_seperator);
        tv_title1 = find(R.id.tv_title1);
        tv_title2 = find(R.id.tv_title2);
        // A non-empty comboId greys tab 2, matching widgetClick, which refuses that tab with a
        // toast.
        if (!comboId.equals("")){
            tv_title2.setTextColor(Color.parseColor("#999999"));
        }
        mrl_title1 = find(R.id.mrl_title1);
        mrl_title2 = find(R.id.mrl_title2);
        mrl_filter = find(R.id.mrl_filter);
        mrl_title1.setOnClickListener(this);
        mrl_title2.setOnClickListener(this);
        mrl_filter.setOnClickListener(this);
        cb_title1 = find(R.id.cb_title1);
        cb_title2 = find(R.id.cb_title2);
        cb_rent = find(R.id.cb_rent);
        cb_filter = find(R.id.cb_filter);
        // Store mode shows the rent trigger and labels the tabs: type "2" checks tab 1, and types
        // "3" to "6" check tab 2 with the matching period name. Car mode checks tab 1 for "3" and
        // tab 2 for "2".
        if (book){
            cb_rent.setVisibility(View.VISIBLE);
            tv_title1.setText("日租");
            if (type.equals("2")) {
                setView(true, false, "长租");
            }
            else if (type.equals("3")) {
                setView(false, true, "月租");
            } else if (type.equals("4")) {
                setView(false, true, "季租");
            } else if (type.equals("5")) {
                setView(false, true, "半年");
            } else if (type.equals("6")) {
                setView(false, true, "年租");
            }
        } else {
            if (type.equals("3")){
                cb_title1.setChecked(true);
            } else if (type.equals("2")){
                cb_title2.setChecked(true);
            }
        }
        // Listeners are attached after the initial checks, so the setup above fires no callbacks
        // and sends no request.
        cb_title1.setOnCheckedChangeListener(this);
        cb_title2.setOnCheckedChangeListener(this);
        cb_rent.setOnCheckedChangeListener(this);
        cb_filter.setOnCheckedChangeListener(this);

        inflater = LayoutInflater.from(getApplicationContext());

        // 应对 午间套餐的 隐藏 控件
        pll_discount_noon = find(R.id.pll_discount_noon);
        rl_search_loc = find(R.id.rl_search_loc);
        ll_filter_discount_noon = find(R.id.ll_filter_discount_noon);
        pll_filter = find(R.id.pll_filter);
        v_seperator = find(R.id.v_seperator);
        erl_card_bar1 = find(R.id.erl_card_bar);


        // 蒙层
        view_mask_map = find(R.id.view_mask_map);
        

        cb_filter_discount = find(R.id.cb_filter_discount);
        rl_menu_bar = find(R.id.rl_menu_bar);
        btn_search_loc = find(R.id.btn_search_loc);
    }

    /**
     * Click handler for every view registered with this activity, both on the main screen and
     * inside the popups.
     */
    @TargetApi(16)
    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.mrl_title1:
                cb_title1.setChecked(true);
                cb_title2.setChecked(false);
                break;
            case R.id.mrl_title2:
                // In store mode tab 2 opens the rent popup. In car mode it switches tabs unless a
                // comboId is set, in which case a short toast refuses it.
                if (book) {
                    if (!cb_rent.isChecked()) {
                        cb_rent.setChecked(true);
                    }
                } else {
                    if (!comboId.equals("")) {
                        ToastUtil.showShort(getApplicationContext(), "特惠套餐无日租！");
                    } else {
                        cb_title2.setChecked(true);
                        cb_title1.setChecked(false);
                    }
                }
                break;
            // Toggling the hidden checkbox opens the popup through onCheckedChanged.
            case R.id.mrl_filter:
                if (cb_filter.isChecked()) {
                    cb_filter.setChecked(false);
                } else {
                    cb_filter.setChecked(true);
                }
                break;

            // Opens the district list: the title is set, search mode is left (redrawing markers)
            // and the list is expanded.
            case R.id.rl_zone:
                toolbar.setNavigationIcon(R.drawable.back);
                carListTitle.setVisibility(View.GONE);
                centerTitleTextView.setText(titles[2]);
                quitSearchMode();
                showChooseDistrictMode();

                break;
            case R.id.et_search:
                LogUtil.i(TAG, "et_search onClickListener !!!!!!!!!!!");
                toolbar.setNavigationIcon(R.drawable.back);
                showSearchMode();
                break;
            case R.id.ibn_cancel:
                et_search.setText("");
                break;
            case R.id.btn_search_loc: // 搜索终点站点按钮的 点击响应
                handlerSearch(et_search.getText().toString());
                break;
            case R.id.rl_search_loc: // 选择地址
                toolbar.setNavigationIcon(R.drawable.back);
                showDiscountLevelTwoMenu();
                break;
            case R.id.ll_filter_discount_noon:
                if (cb_filter_discount.isChecked()) {
                    cb_filter_discount.setChecked(false);
                } else {
                    cb_filter_discount.setChecked(true);
                }

                break;
            case R.id.ibn_your_loc:
                locWhereU(false);
                break;
            // Zoom steps are only sent while the zoom level is between 3 and 20.
            case R.id.rl_zoomin:
                if (mBaiduMap.getMapStatus().zoom <= 20.0f) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                }
                break;
            case R.id.rl_zoomout:
                if (mBaiduMap.getMapStatus().zoom >= 3.0f) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                }
                break;
            // Applies the filter popup. Both price fields empty clears the range, and exactly one
            // empty field is refused with a toast. When both are filled they are parsed and min
            // must not be above max.
            case R.id.tv_sure:
                minStr = et_min_price.getText().toString();
                maxStr = et_max_price.getText().toString();
                if (StrUtil.isEmpty(minStr) && StrUtil.isEmpty(maxStr)) {
                    minPrice = "";
                    maxPrice = "";
                }
                if (StrUtil.isEmpty(minStr) && !StrUtil.isEmpty(maxStr)) {
                    ToastUtil.showShort(getApplicationContext(),"价格区间输入错误，请重新输入");
                    break;
                }
                if (!StrUtil.isEmpty(minStr) && StrUtil.isEmpty(maxStr)) {
                    ToastUtil.showShort(getApplicationContext(),"价格区间输入错误，请重新输入");
                    break;
                }

                if (!StrUtil.isEmpty(minStr) && !StrUtil.isEmpty(maxStr)){
                    // The boxes take up to nine digits; only "不限" is handled as a special value.
                    int min = Integer.parseInt(minStr);
                    int max;
                    // The last preset puts the no-limit label in the max field. It is treated as
                    // min + 1 so the check passes (min 500 gives 501), and it is sent as an empty
                    // maxPrice.
                    if (maxStr.equals("不限")) {
                        max = min + 1;
                    } else {
                        max = Integer.parseInt(maxStr);
                    }
                    if (min > max) {
                        ToastUtil.showShort(getApplicationContext(),"价格区间输入错误，请重新输入");
                        et_max_price.setBackground(getResources().getDrawable(R.drawable.price_min_err));
                        break;
                    }
                    minPrice =  minStr;
                    maxPrice = maxStr.equals("不限") ? "" : maxStr;
                }

                // Gear code: auto gives "01", the third gear box "02", manual "00", and none
                // checked "". If several were checked, the first in that order would win.
                if (!(cb_auto.isChecked() || cb_hand.isChecked() || cb_auto_e.isChecked())) {
                    transmission = "";
                }
                if (cb_auto.isChecked()) {
                    transmission = "01";
                } else if (cb_auto_e.isChecked()) {
                    transmission = "02";
                }else if (cb_hand.isChecked()) {
                    transmission = "00";
                }

                // Builds the car-class list from the boxes by index: economic 1, comfortable 3,
                // business 2, SUV 5, luxury 4, MPV 6. With economic and SUV checked the builder
                // holds "1,5," and carType becomes "1,5"; with none checked carType stays empty.
                carType = "";
                for (int i = 0; i < checkBoxes.size(); i++){
                    if (checkBoxes.get(i).isChecked()) {
                        if (i == 0) {
                            stringBuilder.append("1,");
                        }
                        if (i == 1) {
                            stringBuilder.append("3,");
                        }
                        if (i == 2) {
                            stringBuilder.append("2,");
                        }
                        if (i == 3) {
                            stringBuilder.append("5,");
                        }
                        if (i == 4) {
                            stringBuilder.append("4,");
                        }
                        if (i == 5) {
                            stringBuilder.append("6,");
                        }
                    } else {
                        stringBuilder.append("");
                    }
                }

                String temp = stringBuilder.toString();
                if (temp.endsWith(",")){
                    carType =  temp.substring(0,temp.lastIndexOf(","));
                }
                // The applied values go into bean and are published to the toolbar helper again,
                // then the builder is emptied, the popup closed and the list fetched.
                setBean();
                ToolbarHelper.bean = bean;
                stringBuilder.delete(0,stringBuilder.length());
                pop.dismiss();
                reqNet4List(latLng);
                break;
            case R.id.tv_cancel:
                pop.dismiss();
                break;
            // Rent periods map to types "3" to "6".
            case R.id.prl_month_rent:
                typeBy("3", "月租");
                break;
            case R.id.prl_quarter_rent:
                typeBy("4", "季租");
                break;
            case R.id.prl_half_year_rent:
                typeBy("5", "半年");
                break;
            case R.id.prl_year_rent:
                typeBy("6", "年租");
                break;
            case R.id.ll_disappear:
                pop.dismiss();
                break;

            // Price preset rows only fill the two fields; the values take effect when tv_sure is
            // pressed.
            case R.id.pll_1:
                priceRange("0", "100");
                break;
            case R.id.pll_2:
                priceRange("100", "300");
                break;
            case R.id.pll_3:
                priceRange("300", "500");
                break;
            case R.id.pll_4:
                priceRange("500", "不限");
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
     * 点击选址的布局
     */
    private void showDiscountLevelTwoMenu() {
        // Second discount level: shows the search card and the map mask, hides the discount and
        // filter bars and clears the search box.
        discountStatus = DISCOUNT_STATUS_LEVEL_TWO;
        btn_search_loc.setVisibility(View.GONE);
        pll_discount_noon.setVisibility(View.GONE);
        pll_filter.setVisibility(View.GONE);
        v_seperator.setVisibility(View.GONE);

        erl_card_bar.setVisibility(View.VISIBLE);
        view_mask_map.setVisibility(View.VISIBLE);
        et_search.setText("");
    }

    /**
     * Applies a rent period: sets type in both places, labels and checks tab 2, closes the popup
     * and fetches again. Checking tab 2 calls onCheckedChanged, which returns without a request in
     * store mode, so only the call below fetches.
     */
    private void typeBy(String type, String title) {
        this.type = type;
        bean.setType(type);
        tv_title2.setText(title);
        cb_title2.setChecked(true);
        cb_title1.setChecked(false);
        pop.dismiss();
        reqNet4List(latLng);
    }

    /**
     * Disables the three menu tabs while a list request is in flight; both response callbacks
     * enable them again.
     */
    private void setEnable(boolean ableOrNot){
        mrl_title1.setEnabled(ableOrNot);
        mrl_title2.setEnabled(ableOrNot);
        mrl_filter.setEnabled(ableOrNot);
    }

    private void setBean(){
        bean.setType(type);
        bean.setMinPrice(minStr);
        bean.setMaxPrice(maxStr);
        bean.setTransmission(transmission);
        bean.setCarType(carType);
    }

    /**
     * Clears every control in the filter popup. Unchecking a checked price box also clears the
     * fields through its listener, and nothing takes effect until tv_sure.
     */
    private void reLoadFilter(){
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
     * Restores the popup from the last applied values: the price fields, a preset box when the
     * pair matches one, the gear box from its code, and the class boxes from carType's codes, the
     * reverse of tv_sure's mapping. An empty carType splits into one empty string and checks
     * nothing.
     */
    private void reCall(){
        et_min_price.setText(minStr);
        et_max_price.setText(maxStr);
        if (!(minStr.equals("") && maxStr.equals(""))){
            if (minStr.equals("0") && maxStr.equals("100")){
                cb_price11.setChecked(true);
            } else if (minStr.equals("100") && maxStr.equals("300")){
                cb_price22.setChecked(true);
            } else if (minStr.equals("300") && maxStr.equals("500")){
                cb_price33.setChecked(true);
            } else if (minStr.equals("500") && maxStr.equals("不限")){
                cb_price44.setChecked(true);
            }
        }
        if (transmission.equals("")){
            gearCase(false,false,false);
        } else if (transmission.equals("01")) {
            gearCase(true,false,false);
        } else if (transmission.equals("02")) {
            gearCase(false, false, true);
        } else if (transmission.equals("00")) {
            gearCase(false, true, false);
        }
        String[] types = carType.split(",");
        for (int i = 0; i < types.length; i++){
            if (types[i].equals("1")){
                cb_economic.setChecked(true);
            } else if (types[i].equals("2")){
                cb_business.setChecked(true);
            } else if (types[i].equals("3")){
                cb_comfortable.setChecked(true);
            } else if (types[i].equals("4")){
                cb_luxury.setChecked(true);
            } else if (types[i].equals("5")){
                cb_suv.setChecked(true);
            } else if (types[i].equals("6")){
                cb_mpv.setChecked(true);
            }
        }
    }

    private void gearCase(boolean auto, boolean hand,boolean auto_e){
        cb_auto.setChecked(auto);
        cb_hand.setChecked(hand);
        cb_auto_e.setChecked(auto_e);
    }

    /**
     * Writes both price fields; used by the presets and, with empty strings, when a price box is
     * unchecked.
     */
    private void priceRange(String min,String max){
        et_min_price.setText(min);
        et_max_price.setText(max);
    }


    /**
     * 隐藏 软键盘
     * @param activity
     * @param view
     */
    private void hiddenSoftInputWindow(BaseActivity activity, View view) {
        // Does nothing when the activity state is 1 or higher or when there is no view.
        if (activity == null || activity.activityState>=1 || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 车区选择的适配器
     */
    private DistrictAdapter districtAdapter;

    /**
     * Binds each district row to the district's name.
     */
    public class DistrictAdapter extends MyBaseAdapter<District, DistrictViewHolder> {

        public DistrictAdapter(List<District> list, Context context, Class<DistrictViewHolder> c, int resLayoutId) {
            super(list, context, c, resLayoutId);
        }

        @Override
        protected void setHolderView(DistrictViewHolder holder, District bean) {
            showText(holder.tv_district_name, bean.districtName);
        }

        @Override
        protected void findHolderViews(View convertView, DistrictViewHolder holder) {
            holder.tv_district_name = AppHelper.find(convertView, R.id.tv_district_name);
        }
    }

    /**
     * post 网络请求城市区县相关信息
     */
    private void reqNet4Districts() {
        // Both coordinates start at 0 until a reverse geocode stores them; the request only runs
        // when both are above 0.
        if (nowLatitude <= 0 || nowLongitude <= 0) {
            LogUtil.e(TAG, "地图正中心的经纬度小于0,取消获取城市区域的列表的网络请求");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("latitude", "" + nowLatitude);
        params.put("longitude", "" + nowLongitude);

        loadingUtil.startShowLoading();

        NetHelper.reqNet4Data(this, "http://demo.rental.example/app/location/districtInfo", params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);

                loadingUtil.stopShowLoading();
                if (!StrUtil.isEmpty(data)) {
                    try {
                        JSONObject jobj = new JSONObject(data);
                        jobj.optString("cityId");
                        String cityName = jobj.optString("cityName");
                        String districts = jobj.optString("districts");
                        LogUtil.i(TAG, "缓存" + cityName + "的所有区数据");
                        // The districts text is cached under a key built from the returned city
                        // name. refreshWidgetAfterAnim builds its key from the geocoded city, so
                        // the cache only hits when the two names are equal.
                        fileCache.save2File("http://demo.rental.example/app/location/districtInfo?city=" + cityName, districts);
                        refreshViewAfterGotDistrictsData(cityName, districts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // On a tips response the list and the header are emptied, and the server message, if
            // any, is shown.
            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                cleanDistrictListAndView();
                if (!StrUtil.isEmpty(msg)) {
                    ToastUtil.showShort(DividTimeMapActivity2.this, msg);
                }
            }
        });
    }

    /**
     * The header shows the city and the last geocoded district. The list is replaced only when the
     * text parses to a non-empty list; otherwise the old rows stay.
     */
    private void refreshViewAfterGotDistrictsData(String cityName, String districts) {
        showText(tv_current_city, cityName);
        showText(tv_current_district, district);

        if (!StrUtil.isEmpty(districts)) {
            List<District> districtList = GsonUtils.parse2List(districts, District[].class);
            if (districtList != null && districtList.size() > 0) {
                chooseDistrictList.clear();
                chooseDistrictList.addAll(districtList);
                districtAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示选择区县 的UI
     * listview_district 列表数据
     */
    private void showChooseDistrictMode() {
        // Runs only when the list is not already shown. Loading starts before the expand
        // animation, and isShowDistrictMode becomes true when that animation ends.
        if (!isShowDistrictMode) {
            refresh = false;
            getDistrictsData();
            if (!rl_choose_district.isExpanded()) {
                rl_choose_district.expand();
                rl_choose_district.setListener(new ExpandableLayoutListenerAdapter() {
                    @Override
                    public void onAnimationEnd() {
                        super.onAnimationEnd();

                        if (!isShowDistrictMode) {
                            isShowDistrictMode = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * 拿区域数据 出现选择区域的列表
     */
    private void getDistrictsData() {
        // Picks how to fill the list from the last geocoded city: no city gives a toast and no
        // list, NO_CITY leads to the no-district view, and any other city goes to the cache or the
        // network.
        LogUtil.i(TAG, "getDistrictsData city is : " + cityWhenlastMapStatus);

        if (StrUtil.isEmpty(cityWhenlastMapStatus.toString())) {
            ToastUtil.showShort(DividTimeMapActivity2.this, "未能获取地图位置");
            return;
        } else if (NO_CITY.equals(cityWhenlastMapStatus.toString())) {  // 匹配 是否为直辖县级位置
            LogUtil.i(TAG, "标识为海南某个地级直辖县级行政单位");
            isZoneInHaiNan = true;

        } else {
            LogUtil.i(TAG, "取消标识为海南某个地级直辖县级行政单位");
            isZoneInHaiNan = false;
        }

        refreshWidgetAfterAnim();
    }

    /**
     * For normal cities it hides the no-district view and loads districts from the file cache
     * while they are still fresh, otherwise from the network; the key uses the same format that
     * reqNet4Districts saves under.
     */
    private void refreshWidgetAfterAnim() {
        if (!isZoneInHaiNan) {
            view_stub_no_district.setVisibility(View.GONE);
            tv_no_district_content.setText("");

            String url = "http://demo.rental.example/app/location/districtInfo?city=" + cityWhenlastMapStatus.toString();
            FileCache.Data data = fileCache.loadFromFile(url);
            LogUtil.i(TAG, "拿取缓存数据:" + data + "###");
            if (FileCache.isDataUsefull(data, 60 * 24 * 7)) {// 缓存有效期为1周
                LogUtil.i(TAG, "拿取缓存数据:" + "数据可用###");
                refreshViewAfterGotDistrictsData(cityWhenlastMapStatus.toString(), data.jsonStr);
            } else {
                LogUtil.i(TAG, "拿取缓存数据:" + "数据不可用###");
                reqNet4Districts();
            }
        } else {
            showNoDistrictView();
        }
    }

    /**
     * 无区县的 表示界面
     */
    private void showNoDistrictView() {
        // The list and the header are emptied first, so no earlier city's districts appear next to
        // the no-district message.
        cleanDistrictListAndView();
        view_stub_no_district.setVisibility(View.VISIBLE);
        tv_current_no_district.setText(district);
        tv_no_district_content.setText(district + "内无下级辖区划分");
    }

    private void cleanDistrictListAndView() {
        chooseDistrictList.clear();
        districtAdapter.notifyDataSetChanged();
        tv_current_city.setText("");
        tv_current_district.setText("");
    }

    /**
     * 隐藏 选择区域 UI区域  即 恢复到刚进入此页的界面
     */
    private void hiddenChooseDistrictMode() {
        // Collapses the district list if it is open; the map is shown again and the flag cleared
        // when the animation ends. For the NO_CITY case the no-district view is hidden at once.
        if (rl_choose_district.isExpanded()) {
            rl_choose_district.collapse();
            rl_choose_district.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onAnimationEnd() {
                    super.onAnimationEnd();

                    if (isShowDistrictMode) {

                        rl_map.setVisibility(View.VISIBLE);
                        isShowDistrictMode = false;
                    }
                }
            });

            if (isShowDistrictMode ) {
                if (isZoneInHaiNan) {
                    view_stub_no_district.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Enters search mode. It clears markers and the info window and sets isShowInfoWindow so
     * centre geocoding pauses. It then hides the map and collapses the zone bar;
     * afterShowSearchMode runs when that collapse ends.
     */
    private void showSearchMode() {
        clearMapWhenRefresh();
        refresh = false;
        isShowInfoWindow = true;
        rl_current_loc_info.setVisibility(View.GONE);
        iv_center_loc.setVisibility(View.GONE);
        rl_map.setVisibility(View.GONE);
        rl_zone.collapse();
        rl_zone.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onAnimationEnd() {
                super.onAnimationEnd();
                afterShowSearchMode();
            }
        });
    }

    /**
     * 进入到搜索要进入 给予服务的行为
     */
    private void afterShowSearchMode() {
        // Guarded by isInputMode, so it runs once per entry into search mode. It expands the
        // address list and fills it with a nearby search around the chosen discount district, or
        // else around the last geocoded centre. If the zone label no longer names that district,
        // the district is dropped first.
        if (!isInputMode) {
            rl_addr_list.expand();

            LatLng tmp = null;
            if (null == noonDiscountDistrict) {
                tmp = new LatLng(nowLatitude, nowLongitude);
            } else {
                String text = tv_zone.getText().toString();
                if (!StrUtil.isEmpty(text) && !text.equals(noonDiscountDistrict.districtName)){
                    noonDiscountDistrict = null;
                    tmp = new LatLng(nowLatitude, nowLongitude);
                } else {
                    Double districtLatitude = StrUtil.getNumber(noonDiscountDistrict.latitude);
                    Double districtLongitude = StrUtil.getNumber(noonDiscountDistrict.longitude);
                    if (null != districtLatitude && null != districtLongitude) {
                        tmp = new LatLng(districtLatitude, districtLongitude);
                    }
                }
            }

            searchNearBy(tmp);
            ibn_cancel.setVisibility(View.VISIBLE);
            ibn_cancel.setOnClickListener(this);
            et_search.setOnClickListener(null);


            // isInputMode marks search mode for handlerBackPress and afterQuitSearchMode;
            // isCanSearchAboveText turns the text watcher back on.
            isInputMode = true;
            isCanSearchAboveText = true;

            if (discountStatus == DISCOUNT_STATUS_LEVEL_TWO) { // 为午间套餐 搜索站点时的特殊处理
                btn_search_loc.setVisibility(View.VISIBLE);
                btn_search_loc.setOnClickListener(this);
            }
        }
    }

    /**
     * Centre of the pin image in its parent's coordinates, cached after the first valid layout.
     * For example, left 100, right 140, top 300 and bottom 360 give (120, 330). Any edge at 0 or
     * below leaves it null, so the next call tries again.
     */
    private Point getMapCenterPoint() {
        if (null == point) {
            int left = iv_center_loc.getLeft();
            int right = iv_center_loc.getRight();
            int top = iv_center_loc.getTop();
            int bottom = iv_center_loc.getBottom();

            if (left > 0 && right > 0 && top > 0 && bottom > 0) {
                int centerX = left + (right - left) / 2;
                int centerY = top + (bottom - top) / 2;
                if (centerX > 0 && centerY > 0) {
                    LogUtil.i(TAG, "地图中心的大头针的中心点 屏幕坐标:(" + centerX + ", " + centerY + ")");
                    point = new Point(centerX, centerY);
                }
            }
        }

        return point;
    }

    /**
     * Projects the pin centre to map coordinates; the result is null when the pin is not laid out
     * or the map has no projection yet.
     */
    private LatLng getCenterLatLng() {
        LatLng latLng = null;
        Point centerPoint = getMapCenterPoint();
        if (null == centerPoint) {
            LogUtil.i(TAG, "没有成功获取到位置定位信息");
            return latLng;
        } else {
            Projection projection = mBaiduMap.getProjection();
            if (projection != null) {
                latLng = projection.fromScreenLocation(centerPoint);
                LogUtil.i(TAG, "反地理编码获取的经纬度 :" + latLng.latitude + ", " + latLng.longitude);
            }
        }

        return latLng;
    }

    /**
     * The MapView has to follow the activity's resume, pause and destroy calls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    /**
     * @param location   当前定位的位置完成时 我的位置刷新动作
     */
    private void refreshWhenGetYourLoc(BDLocation location) {
        // Prefers the coordinates carried in bean: it centres there, replaces the my-location
        // marker with one at that point and fetches the list for it. With no stored coordinates it
        // falls back to the device fix.
        if (!bean.getaLatitude().equals("") && !bean.getaLongitude().equals("")) {
            if (mBaiduMap != null ) {
                BaiduMapHelper.centerPoint(mBaiduMap, Double.parseDouble(bean.getaLatitude()), Double.parseDouble(bean.getaLongitude()));

                if (markerYourLoc != null) {
                    markerYourLoc.remove();
                }
                markerYourLoc = BaiduMapHelper.setMarker(mBaiduMap, Double.parseDouble(bean.getaLatitude()), Double.parseDouble(bean.getaLongitude()), R.drawable.icon_my_loc, null);

                markerYourLoc.setVisible(true);
                markerYourLoc.setAnchor(0.5f, 0.5f);
                LatLng latLng = new LatLng(Double.parseDouble(bean.getaLatitude()), Double.parseDouble(bean.getaLongitude()));

                reqNet4List(latLng);
            }
        } else {
            refreshWhenGetYourLocYourSelf(location);
        }
    }

    /**
     *
     * @param location  地图中显示 你的位置 ，使用自己的定位信息 进行刷新
     */
    public void refreshWhenGetYourLocYourSelf(BDLocation location) {
        // Uses the device fix only when both coordinates are above 0. It centres there and stores
        // the fix in bean as text, so later refreshes reuse it. It then replaces the location
        // marker, anchored at its centre, and fetches the list.
        if (mBaiduMap != null && location != null && location.getLatitude() > 0 && location.getLongitude() > 0) {
            BaiduMapHelper.centerPoint(mBaiduMap, location.getLatitude(), location.getLongitude());
            if (markerYourLoc != null) {
                markerYourLoc.remove();
            }

            bean.setaLatitude(location.getLatitude() + "");
            bean.setaLongitude(location.getLongitude() + "");
            markerYourLoc = BaiduMapHelper.setMarker(mBaiduMap, location.getLatitude(), location.getLongitude(), R.drawable.icon_my_loc, null);

            markerYourLoc.setVisible(true);
            markerYourLoc.setAnchor(0.5f, 0.5f);
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            reqNet4List(latLng);
        }
    }

    /**
     * @param isInit  是否是第一次定位  是的话 对错误信息进行提示  否则 静默的执行之前最后一次的得到的 信息显示行为
     */
    private void locWhereU(final boolean isInit) {
        // Starts a location request unless activityState is 1 or higher; the callback checks
        // again, since the state may change meanwhile. isInit is true only for the first call from
        // onWindowFocusChanged.
        if (activityState < 1) {
            if (isInit) {
                ToastUtil.showShort(DividTimeMapActivity2.this, "地图定位中，请稍后...");
            }
            new WhereU(this, new WhereU.LocCallback() {
                @Override
                public void onReceiveLoc(BDLocation bdLocation) {
                    if (activityState < 1) {
                        double latitude = bdLocation.getLatitude();
                        double longitude = bdLocation.getLongitude();
                        String city = bdLocation.getCity();

                        // The fix is stored for the distance display before any branch, even when
                        // the map is then centred somewhere else.
                        yourLatitude = latitude;
                        yourLongitude = longitude;
                        // First fix: with no current city the device fix is used. If the located
                        // city is missing or differs from the current city, the map centres on
                        // bean's coordinates if set, else on the city's, and fetches there. A
                        // matching city uses the device fix. In each case the zoom of 14 follows
                        // 1.5 s later.
                        if (isInit) {
                            if (MyApplication.currentCity == null) {
                                if (latitude > 0 && longitude > 0) {
                                    refreshWhenGetYourLoc(bdLocation);
                                }
                            } else {
                                if (StrUtil.isEmpty(city) || !city.equals(MyApplication.currentCity.cityName)) {
                                    if (!bean.getaLatitude().equals("") && !bean.getaLongitude().equals("")) {
                                        latitude = Double.parseDouble(bean.getaLatitude());
                                        longitude = Double.parseDouble(bean.getaLongitude());
                                    } else {
                                        latitude = MyApplication.currentCity.latitude;
                                        longitude = MyApplication.currentCity.longitude;
                                    }
                                    if (latitude > 0 && longitude > 0) {
                                        BaiduMapHelper.centerPoint(mBaiduMap, latitude, longitude);
                                        reqNet4List(new LatLng(latitude, longitude));
                                    }
                                } else {
                                    if (latitude > 0 && longitude > 0) {
                                        refreshWhenGetYourLoc(bdLocation);
                                    }
                                }
                            }
                            handler.sendEmptyMessageDelayed(111,1500);
                        } else {
                            // Later fixes, from the location button, centre on the device again.
                            if (latitude > 0 && longitude > 0) {
                                refreshWhenGetYourLocYourSelf(bdLocation);
                            }
                        }
                    }


                }

                @Override
                public void onReceiveNothing() {
                    // A failed first fix shows a one-button tip dialog, created once and then
                    // reused; later failures only show a toast.
                    if (isInit) {
                        // tip dialog
                        if (dialogNoWhereU == null) {
                            dialogNoWhereU = new DialogUtils(DividTimeMapActivity2.this, true, new DialogUtils.DialogClickListener() {

                                @Override
                                public void leftEvent() {

                                }

                                @Override
                                public void rightEvent() {

                                }
                            });

                            dialogNoWhereU.setDialog("定位失败", "请您手动调整位置或点击定位按钮重新定位。", null, "确定");
                        }
                        dialogNoWhereU.showTipsDialog();
                    } else {
                        ToastUtil.showShort(DividTimeMapActivity2.this, "抱歉，定位失败");
                    }
                }
            }).start();
        }
    }

    /**
     * 定位失败提示 dialog
     */
    private DialogUtils dialogNoWhereU;

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending marker and map messages are dropped before teardown, so none of them runs
        // against a destroyed map.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Records the current time under key 1 in the static timeStates on every focus change, and
     * starts the first location fix once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        timeStates.put(1, System.currentTimeMillis());

        if (refresh) {
            locWhereU(true);
            refresh = false;
        }
    }

    public static SparseArray<Long> timeStates;

    /**
     * Cluster item for a car: a fixed position and a resource icon taken from the shared icon
     * cache.
     */
    public class MyItem implements ClusterItem {

        private int resId;
        private final LatLng mPosition;

        public MyItem(LatLng latLng, int resId) {
            mPosition = latLng;
            this.resId = resId;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            return getBitmapDescriptorFromRes(resId);
        }
    }

    /**
     * 应对 共用icon 高效 , 利于内存提 的行为
     */
    private LruCache<Integer, BitmapDescriptor> resBitmapMap;
    /**
     * Icon cache keyed by resource id. LruCache counts each entry as 1 unless sizeOf is
     * overridden, so the limit is an entry count; each id is decoded once and then reused.
     */
    private BitmapDescriptor getBitmapDescriptorFromRes(Integer resId) {
        if (null == resBitmapMap) {
            resBitmapMap = new LruCache<>(1024*1024*2);
        }
        BitmapDescriptor bitmapDescriptor = resBitmapMap.get(resId);

        if (null == bitmapDescriptor) {
            bitmapDescriptor = BitmapDescriptorFactory
                    .fromResource(resId);
            resBitmapMap.put(resId, bitmapDescriptor);
        }

        return bitmapDescriptor;
    }

    private LruCache<String, BitmapDescriptor> bitmapMap;
    /**
     * Renders the store marker layout with the count text into a bitmap and caches it by count
     * string, so stores with the same count share one bitmap. Two stores with count "3" inflate
     * the layout only once.
     */
    @Nullable
    private BitmapDescriptor getBitmapDescriptorFromView(String storeCarTypeCount) {
        if (null == bitmapMap) {
            bitmapMap = new LruCache<>(1024*1024*4);
        }
        BitmapDescriptor bitmapDescriptor = bitmapMap.get(storeCarTypeCount);
        if (null == bitmapDescriptor) {
            View markerView = View.inflate(this, R.layout.item_marker, null);

            TextView tv = find(markerView, R.id.tv);
            tv.setText(storeCarTypeCount + "种车型");

            bitmapDescriptor = BitmapDescriptorFactory.fromView(markerView);
            bitmapMap.put(storeCarTypeCount, bitmapDescriptor);
            LogUtil.i(TAG, "bitmapMap 的大小 : " + bitmapMap.size());
        }
        return bitmapDescriptor;
    }

    private Marker markerYourLoc;
    private Comparator<PoiInfo> sortChinese;
    private List<PoiInfo> addrPoiInfos;
    private List<PoiInfo> allTmp;
    private List<District> chooseDistrictList;
    private AddressAdapter addrAdapter;
    private int count;


    private ArrayAdapter<String> arrayAdapter;
    private View line;
    private Toolbar toolbar;


    private boolean isFirstEditTextGetFocus = true;

    private List<PoiInfo> poisInput = new ArrayList<>();

    private int hasResult = 0;
    private List<PoiInfo> searchPois = new ArrayList<>();


    /**
     * Requests cars or stores around latLng with the current filters. The menu tabs are disabled
     * and the markers cleared first. On success the array is parsed for the current mode, and the
     * map is redrawn only when the array is non-empty.
     */
    private void reqNet4List(LatLng latLng) {
        // The stored centre is set when the map first reports a move; until then (no location fix
        // yet, say) the map's own centre is used.
        if (latLng == null) {
            latLng = mBaiduMap.getMapStatus().target;
        }
        setEnable(false);
        clearMapWhenRefresh();

        //需要传入后台查询的条件
        Map<String,String> params = new HashMap<>();
        // Pick and return dates are sent empty and the page number is fixed at 0.
        params.put("pickCarDate","");
        params.put("returnCarDate","");
        params.put("carType",carType);
        params.put("transmission",transmission);
        params.put("minPrice",minPrice);
        params.put("maxPrice",maxPrice);
        params.put("orderBy",orderBy);
        // cityId falls back to an empty string when the current city has none.
        params.put("cityId",StrUtil.isEmpty(MyApplication.currentCity.cityId)?"" : MyApplication.currentCity.cityId);
        params.put("latitude", latLng.latitude+"");
        params.put("longitude", latLng.longitude+"");
        params.put("comboId", comboId);
        params.put("pageNum","0");
        params.put("type",type);
        LogUtil.i("???",params.toString());

        DefaultNetCallBack2 callBack = new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                setEnable(true);
                LogUtil.i(TAG, data);
                boolean hasData = false;
                if (!book) {
                    beans = GsonUtils.parse2List(data, DivideCarBean[].class);
                    hasData = beans != null && beans.size()>0;
                } else {
                    LogUtil.i(TAG, "......................................................");
                    stores = GsonUtils.parse2List(data, StoreInMapBean[].class);
                    hasData = stores != null && stores.size()>0;
                }
                if (hasData) {
                    refreshView();
                }

            }

            @Override
            public void onTips(String code, String msg) {
                setEnable(true);
                if ("ec00043".equals(code)) {
                    // 网络请求的地址 在该地区 为空  此时 地图上的缩放 和 mark 以前 的不一样 需要 清空.
                    clearMapWhenRefresh();
                    items.clear();
                    if (mClusterManager != null) {
                        mClusterManager.clearItems();
                    }
                    // Zooming out and back in changes the map status. In car mode that change
                    // reaches the cluster manager, so the emptied clusters are drawn again;
                    // refreshView uses the same pair after adding items.
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                    if (!StrUtil.isEmpty(msg)) {
                        ToastUtil.showLong(getApplicationContext(), msg);
                    }
                }
            }
        };

        if (book) {
            NetHelper.reqNet4Data(this, "http://demo.rental.example/app/car/reserve/map/queryList", params, callBack);
        } else {
            NetHelper.reqNet4Data(this, "http://demo.rental.example/app/car/hr/queryList2", params, callBack);
        }
    }


    /**
     * Redraws from the last response without a new request, which is why leaving search mode can
     * call it. Each entry becomes a handler message posted 50 ms later, so the markers appear
     * after this method returns.
     */
    private void refreshView() {
        clearMapWhenRefresh();
        if (!book) {
            items.clear();
            mClusterManager.clearItems();

            if (beans != null && beans.size() > 0) {
                for (int i=0; i< beans.size(); i++) {
                    DivideCarBean divideCarBean = beans.get(i);

                    // Cars with empty coordinate text, or with either coordinate at or below 0,
                    // get neither a marker nor a cluster item.
                    if (StrUtil.isEmpty(divideCarBean.latitude) ||
                        StrUtil.isEmpty(divideCarBean.longitude)) {
                        continue;
                    }


                    Double latitude = StrUtil.getNumber(divideCarBean.latitude);
                    Double longitude = StrUtil.getNumber(divideCarBean.longitude);

                    LogUtil.i(TAG, "latitude = " + latitude + ", longitude = " + longitude);

                    if (latitude <= 0 || longitude <= 0) {
                        continue;
                    }


                    Bundle bundle = new Bundle();
                    bundle.putSerializable("car", divideCarBean);
                    bundle.putDouble("latitude",latitude);
                    bundle.putDouble("longitude",longitude);
                    Message msg = Message.obtain();
                    msg.setData(bundle);
                    msg.what = 2;
                    msg.obj = divideCarBean;
                    handler.sendMessageDelayed(msg,50);

                    // The cluster item draws its own random icon index, separate from the one
                    // message 2 picks for the marker.
                    int index = (int)(Math.random()*8);
                    int drawable_car = getDrawable(index,true);
                    items.add(new MyItem(new LatLng(latitude,longitude),drawable_car));

                }

                mClusterManager.addItems(items);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
            }
        } else {
            // Store entries are only skipped for empty coordinate text; each one becomes a message
            // 3 that draws the store marker.
            if (stores != null && stores.size() > 0) {
                for (int i = 0; i < stores.size(); i++) {
                    StoreInMapBean store = stores.get(i);
                    if (StrUtil.isEmpty(store.latitude) ||
                            StrUtil.isEmpty(store.longitude)) {
                        continue;
                    }

                    Double latitude = StrUtil.getNumber(store.latitude);
                    Double longitude = StrUtil.getNumber(store.longitude);

                    LogUtil.i(TAG, "latitude = " + latitude + ", longitude = " + longitude);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("store", store);
                    bundle.putDouble("latitude",latitude);
                    bundle.putDouble("longitude",longitude);
                    Message msg = Message.obtain();
                    msg.setData(bundle);
                    msg.what = 3;
                    msg.obj = store;
                    handler.sendMessageDelayed(msg,50);
                }
            }
        }
    }

    /**
     * Hides the info window, removes each marker in markerCarList from the map and clears
     * isShowInfoWindow, so centre geocoding can run again.
     */
    private void clearMapWhenRefresh() {
        mBaiduMap.hideInfoWindow();
        if (markerCarList != null && markerCarList.size()>0) {
            for(Marker marker: markerCarList) {
                if (marker != null) {
                    marker.remove();
                }
            }
        }
        isShowInfoWindow = false;
    }

    @Override
    public void onBackPressed() {
        handlerBackPress();
    }

    /**
     * 退出 搜索模式  原有行为逻辑 + 界面变更逻辑  基于 搜索模式下
     */
    private void quitSearchMode() {
        // Leaving search or district mode redraws the last markers, reopens the zone bar and sets
        // a listener so afterQuitSearchMode runs when the zone bar's animation ends.
        refreshView();
        if (!rl_zone.isExpanded()) {
            rl_zone.expand();
        }
        rl_zone.setListener(new ExpandableLayoutListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                afterQuitSearchMode();
            }

            @Override
            public void onPreOpen() {

            }

            @Override
            public void onPreClose() {

            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }
        });
    }

    /**
     * Undoes afterShowSearchMode when it had run: collapses the list, shows the map and restores
     * the box's click listener. In the second discount level it also hides the search button and
     * clears the text. In every case it sets the first-focus flag again and hides the keyboard.
     */
    private void afterQuitSearchMode() {
        LogUtil.i(TAG, "afterQuitSearchMode isFirstEditTextGetFocus true !!!!!!!!!!!!! ");

        if (isInputMode) {
            if (rl_addr_list.isExpanded()) {
                rl_addr_list.collapse();
            }
            ibn_cancel.setVisibility(View.GONE);
            rl_map.setVisibility(View.VISIBLE);
            et_search.setOnClickListener(this);

            isInputMode = false;

            if (discountStatus == DISCOUNT_STATUS_LEVEL_TWO) { // 午间套餐 搜索站点 取消输入位置搜索时 去掉搜索按钮显示
                btn_search_loc.setVisibility(View.GONE);
                btn_search_loc.setOnClickListener(null);
                et_search.setText("");
            }
        }

        isFirstEditTextGetFocus = true;

        hiddenSoftInputWindow(DividTimeMapActivity2.this, et_search);
    }

    private District noonDiscountDistrict;

    /**
     * Keyword search near latLng, used by the discount modes. Results are sorted by address and
     * replace the list; an empty result shows the no-address text.
     */
    private void searchNearBy(LatLng latLng, String keyword) {
        tv_no_addr.setVisibility(View.GONE);

        if (null == allTmp) {
            allTmp = new ArrayList<>();
        } else {
            allTmp.clear();
        }
        loadingUtil.startShowLoading();

        BaiduMapHelper.nearbySearch(latLng, keyword, new BaiduMapHelper.OnGotPoiDetailCallback() {
            @Override
            public void onGot(List<PoiInfo> pois) {
                loadingUtil.stopShowLoading();
                allTmp.addAll(pois);
                if (allTmp.size() > 0) {
                    LogUtil.i(TAG, "成功获取到了POI搜索的数据");
                    addrPoiInfos.clear();
                    Collections.sort(allTmp, sortChinese);
                    addrPoiInfos.addAll(allTmp);
                    addrAdapter.notifyDataSetChanged();
                } else {
                    LogUtil.i(TAG, "没有获取到POI搜索的数据 ");
                    addrPoiInfos.clear();
                    addrAdapter.notifyDataSetChanged();
                    tv_no_addr.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGotNothing() {
                LogUtil.i(TAG, "没有获取到POI搜索的数据 ");
                loadingUtil.stopShowLoading();
                addrPoiInfos.clear();
                addrAdapter.notifyDataSetChanged();
                tv_no_addr.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Nearby search with no keyword, used on entering search mode. It starts one request per entry
     * of BaiduMapHelper.INTREST2 and counts callbacks of either kind in count.
     * handleNearbySearchResult updates the list only once count reaches that length; with three
     * entries, the first two callbacks only collect results and the third sorts and shows them.
     */
    private void searchNearBy(LatLng latLng) {
        tv_no_addr.setVisibility(View.GONE);

        if (null == allTmp) {
            allTmp = new ArrayList<>();
        } else {
            allTmp.clear();
        }
        count = 0;
        loadingUtil.startShowLoading();

        for (int i = 0; i < BaiduMapHelper.INTREST2.length; i++) {
            BaiduMapHelper.nearbySearch(latLng, null, new BaiduMapHelper.OnGotPoiDetailCallback() {
                @Override
                public void onGot(List<PoiInfo> pois) {
                    count++;
                    allTmp.addAll(pois);

                    handleNearbySearchResult();
                }

                @Override
                public void onGotNothing() {
                    count++;

                    handleNearbySearchResult();
                }
            });
        }
    }

    private void handleNearbySearchResult() {
        if (count >= BaiduMapHelper.INTREST2.length) {
            loadingUtil.stopShowLoading();
            if (allTmp.size() > 0) {
                LogUtil.i(TAG, "成功获取到了POI搜索的数据");
                addrPoiInfos.clear();
                Collections.sort(allTmp, sortChinese);
                addrPoiInfos.addAll(allTmp);
                addrAdapter.notifyDataSetChanged();
            } else {
                LogUtil.i(TAG, "没有获取到POI搜索的数据 ");
                addrPoiInfos.clear();
                addrAdapter.notifyDataSetChanged();
                tv_no_addr.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds each address row to the POI's name and address.
     */
    public class AddressAdapter extends MyBaseAdapter<PoiInfo, AddrViewHolder> {

        public AddressAdapter(List<PoiInfo> list, Context context, Class<AddrViewHolder> c, int resLayoutId) {
            super(list, context, c, resLayoutId);
        }

        @Override
        protected void setHolderView(AddrViewHolder holder, PoiInfo bean) {
            showText(holder.tv_addr_name, bean.name);
            showText(holder.tv_addr_detail, bean.address);
        }

        @Override
        protected void findHolderViews(View convertView, AddrViewHolder holder) {
            holder.tv_addr_name = AppHelper.find(convertView, R.id.tv_addr_name);
            holder.tv_addr_detail = AppHelper.find(convertView, R.id.tv_addr_detail);
        }
    }

    /**
     * View references for the store info window, looked up for each new window in
     * findConvertViewCarInStore.
     */
    public class ViewHolderCarInStore {
        public ImageView iv_car_pic;
        public TextView tv_car_name;
        public TextView tv_company_name;
        public TextView tv_station_name;
        public TextView tv_price;
        public TextView tv_car_type;
        public TextView tv_hour_day;
        public TextView tv_licence;
        public ImageButton ibn_arrow2left;
        public ImageButton ibn_arrow2right;
        public TextView tv_index_in_page;
        public RelativeLayout rl_car_info;
        public RelativeLayout rl_bottom_panel;
    }
}
