/*
 * Shows one target on a Baidu map (a pick-up station, a return station or a car) and lets the user
 * start turn-by-turn navigation to it, or pick another return station from a bottom picker dialog.
 * Intent extras set flag and the target's coordinates. The first window focus change gets the
 * user's own position, either from the cached application location or from a fresh fix, and then
 * posts a handler message. The handler chains the steps by message code: it draws the marker and
 * computes the distance, looks up an address with retries (6 or 8), shows the info window (7) and
 * then zooms (5). Navigation needs the SD-card folder and the navi engine that initMap sets up,
 * plus both positions.
 */
package cn.zaldarix.app.activity.common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.bean.ReturnCarEvent;
import cn.zaldarix.app.bean.StationListBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.AppHelper;
import cn.zaldarix.app.tools.BaiduMapHelper;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.WhereU;
import cn.zaldarix.app.views.PickerView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.balysv.materialripple.MaterialRippleLayout;

import de.greenrobot.event.EventBus;

import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.ScreenUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * flag = 0 表示  还车网点，选择后发送事件通知
 * flag = 1 表示  取车网点
 * flag = 3 表示  还车网点，选择后直接调用接口修改
 * flag = 4 表示  车辆的定位
 */
public class CarOrStationLocActivity2 extends BaseActivity {
    private static final Object TAG = "CarOrStationLocActivity";

    @Override
    protected int initContentView() {
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        // 注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        return R.layout.activity_car_or_station_loc2;
    }

    private Toolbar toolbar;
    private MapView mMapView;
    private LinearLayout ll_panel_bottom;
    private MaterialRippleLayout mrl_change_station;
    private MaterialRippleLayout mrl_go_there;
    private RelativeLayout rl_go_there;
    private RelativeLayout rl_change_station;
    private BaiduMap mBaiduMap;
    private int width;//屏幕宽度

    private Dialog stationDialog;//选择网点的对话框
    private PickerView pv_station_list;//网点列表

    private View view_divideer;

    private String stationName;

    private String carName;//车型名称
    private String license;//车牌号

    private String defaultStationId;//根据该参数,从字符串"data" 中确定出 默认的定位经纬度
    private String orderId;//修改还车网点时使用
    private String returnCarStationAddr;//网点地址，通过该参数值，也可以定位还车网点
    private String latitude;//动态的经纬度
    private String longitude;
    private String address;
    /**
     * Index of the preselected station in stationList; getBundleArgs sets it, and onResume moves
     * it to the last confirmed choice so the picker reopens there.
     */
    private int defaultIndex = 0;
    private List<String> stations;//网点名称
    private List<String> stationsTemp;//网点名称 备份,主要用于indexOf(value),获取index
    private List<String> stationIds;
    private List<String> addresses;
    private List<String> latitudes;
    private List<String> longitudes;

    private List<StationListBean> stationList;

    private String theDistanceBetween;//目标位置和 自己当前位置的距离
    private int stationType = R.string.car_loc2;//标题文字,根据网点类型（"0" 取车,其他 还车）设置
    /**
     * Stays -1 until the user confirms a station in the dialog; it then holds that station's index
     * in the parallel lists.
     */
    private int indexWhenChoose = -1;
    /**
     * -1 means no own position is known yet; showNavi checks for this value before planning a
     * route.
     */
    private double myLatitude = -1;
    private double myLongitude = -1;
    private boolean isShowTip = false;
    /**
     * Set from the "type" extra; it stays -1 when the extra is missing, and then refreshView posts
     * nothing and no title is set.
     */
    private int flag = -1;

    private boolean isStationDialogInit = false;
    private boolean isRefreshed = false;

    /**
     * Message codes 0, 1, 3 and 4 equal the flag values, because refreshView posts the flag itself
     * as the message code. getYourLoc and the dialog's confirm button post 0, which takes the same
     * path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                case 4:
                    if (mBaiduMap != null) {
                        if (activityState == 0) {
                            // clear() drops the previous marker and info window, so a station
                            // change shows only the new one.
                            mBaiduMap.clear();
                            // latitude and longitude are strings from the extras or the station
                            // list; the result is null-checked below, so a target that fails to
                            // parse draws nothing and starts no address lookup.
                            destLatitude = StrUtil.getNumber(latitude);
                            destLongitude = StrUtil.getNumber(longitude);
                            if (destLatitude != null && destLongitude != null) {
                                LogUtil.i(TAG, "目标经纬度 ( " + String.valueOf(destLatitude) + "," + String.valueOf(destLongitude) + ")");
                                BaiduMapHelper.setMarker(mBaiduMap, destLatitude, destLongitude, R.drawable.store, null).setVisible(true);
                                BaiduMapHelper.centerPoint(mBaiduMap, destLatitude, destLongitude);
                                theDistanceBetween = BaiduMapHelper.getDistance(destLatitude, destLongitude, myLatitude, myLongitude);

                                // For a car (flag 4) the full reverse-geocoded address is wanted
                                // (code 6); for stations the address of the nearest POI is used
                                // (code 8). Both lead to code 7, which shows the info window.
                                if (flag == 4) {//车辆定位，定位车辆的实际位置描述
                                    handler.sendEmptyMessageDelayed(6, 100);
                                } else {
                                    handler.sendEmptyMessageDelayed(8, 100);
                                }
                            }
                        }
                    }
                    break;
                case 5:
                    // Posted one second after the info window appears (code 7), so the zoom to
                    // level 14 comes after the window is on screen.
                    MapStatus mMapStatus = new MapStatus.Builder().zoom(14).build();
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
                    break;
                case 6:
                    getDetailAddr();
                    break;
                case 7://显示info Dialog
                    showInfoWindow(destLatitude, destLongitude);
                    handler.sendEmptyMessageDelayed(5, 1000);
                    break;
                case 8:
                    getNearbyAddr();
                    break;
            }
        }
    };

    @Override
    public void initWidget() {
        getBundleArgs();
        findViews();
        initSetViews();
    }

    private void initSetViews() {
        width = ScreenUtils.getInstance(this).getScreenWidth();
        // Only the pick-up case uses stationType, so its title can read as a pick-up or a return
        // store depending on the "stationType" extra.
        if (flag == 1) {//取车网点
            ToolbarHelper.setNormalTitleAndBack(this, toolbar, stationType);
        } else if (flag == 0 || flag == 3) {
            ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.back_car_station);
        } else if (flag == 4) {
            ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.map_find_car);
        }
        initMap();
        isShowTip = false;
    }

    /**
     * Called from onResume, so the panel, its listeners and (for return flags) the station dialog
     * and its lists are rebuilt on every resume.
     */
    private void setBottomPanel() {
        if (flag == 1 || flag == 4) {//取车网点，或者查看车辆位置
            ll_panel_bottom.setVisibility(View.VISIBLE);
            mrl_change_station.setVisibility(View.GONE);
            mrl_go_there.setVisibility(View.VISIBLE);
            rl_go_there.setOnClickListener(this);
            view_divideer.setVisibility(View.GONE);
        } else if (flag == 0 || flag == 3) {//还车网点
            ll_panel_bottom.setVisibility(View.VISIBLE);
            mrl_change_station.setVisibility(View.VISIBLE);
            mrl_go_there.setVisibility(View.VISIBLE);
            rl_go_there.setOnClickListener(this);
            rl_change_station.setOnClickListener(this);
            view_divideer.setVisibility(View.VISIBLE);

            initStationsDialog();

        }

    }

    /**
     * 初始化网点选择对话框
     */
    private void initStationsDialog() {
        // With no station list, stationDialog stays null and a tap on change-station does nothing.
        if (stationList == null || stationList.size() == 0) {
            return;
        }

        stationDialog = new Dialog(this, R.style.time_dialog2);
        stationDialog.setContentView(R.layout.dialog_return_station);
        Window dialogWindow = stationDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 控制dialog大小不会显示时充满屏幕
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        TextView tv_cancel1 = stationDialog.findViewById(R.id.tv_cancel1);
        TextView tv_sure1 = stationDialog.findViewById(R.id.tv_sure1);
        pv_station_list = stationDialog.findViewById(R.id.pv_station_list);
        tv_cancel1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stationDialog.dismiss();
            }
        });


        tv_sure1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // indexOf returns the first match. Example: with stations ["A", "B", "A"],
                // choosing the third entry resolves to index 0, so the coordinates and id of the
                // first "A" are used.
                int index = stationsTemp.indexOf(stationName);
                indexWhenChoose = index;
                latitude = latitudes.get(index);
                longitude = longitudes.get(index);
                address = addresses.get(index);
                stationDialog.dismiss();

                //moveTo
                //addMarker
                handler.sendEmptyMessage(0);

                if (flag == 0) {//发送事件,通知还车网点已修改
                    // Flag 0 only tells subscribers, through EventBus, about the new station id
                    // and name; flag 3 changes the order on the server.
                    EventBus.getDefault().post(new ReturnCarEvent(stationIds.get(index), stationName));
                } else if (flag == 3) {
                    //直接调用接口修改地址
                    reqNet4ChangeOrderStation(stationIds.get(index));
                }

            }
        });

        pv_station_list.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                stationName = text;
            }
        });

        // Six parallel lists are built, all indexed like stationList; a missing field becomes ""
        // so every list keeps the same length.
        stations = new ArrayList<String>();
        stationsTemp = new ArrayList<String>();
        stationIds = new ArrayList<String>();
        addresses = new ArrayList<String>();
        latitudes = new ArrayList<String>();
        longitudes = new ArrayList<String>();
        for (int i = 0; i < stationList.size(); i++) {
            StationListBean stationBean = stationList.get(i);
            // stationName starts as the first station's name, as the picker lists it ("" for none).
            // It changes only when the picker's select listener fires.
            if (i == 0) {
                stationName = StrUtil.isEmpty(stationBean.stationName) ? "" : stationBean.stationName;
            }
            stations.add(StrUtil.isEmpty(stationBean.stationName) ? "" : stationBean.stationName);
            stationsTemp.add(StrUtil.isEmpty(stationBean.stationName) ? "" : stationBean.stationName);
            stationIds.add(StrUtil.isEmpty(stationBean.stationId) ? "" : stationBean.stationId);
            addresses.add(StrUtil.isEmpty(stationBean.address) ? "" : stationBean.address);
            latitudes.add(StrUtil.isEmpty(stationBean.latitude) ? "" : stationBean.latitude);
            longitudes.add(StrUtil.isEmpty(stationBean.longitude) ? "" : stationBean.longitude);

        }
    }


    /**
     * Sends the new station id with orderId, which is taken from the extras for flags 0 and 3.
     * Success shows a fixed toast; onTips shows the server's message only if it is not empty.
     */
    private void reqNet4ChangeOrderStation(String stationId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("stationId", stationId);
        params.put("orderId", orderId);
        NetHelper.reqNet4Data(this, "http://demo.carapp.example/app/location/changeStation", params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                ToastUtil.showShort(CarOrStationLocActivity2.this, "修改订单还车网点位置成功!");
            }

            @Override
            public void onTips(String code, String msg) {
                if (!StrUtil.isEmpty(msg)) {
                    ToastUtil.showShort(CarOrStationLocActivity2.this, msg);
                }
            }
        });
    }

    private void getYourLoc() {

        // Asks the location helper for one fix; a usable one posts message 0, which redraws the
        // target with the new distance.
        WhereU whereU = new WhereU(this, new WhereU.LocCallback() {
            @Override
            public void onReceiveLoc(BDLocation location) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Only positive latitude and longitude are accepted; a fix reported as 0,0 is
                // ignored and the -1 markers stay.
                if (latitude > 0 && longitude > 0) {
                    myLatitude = latitude;
                    myLongitude = longitude;
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onReceiveNothing() {
                // The "no location" toast is shown only while isShowTip is true.
                if (isShowTip) {
                    ToastUtil.showShort(getApplicationContext(), "暂时没有获取到您的地理位置,请稍后重试!");
                }
            }
        });

        whereU.start();
    }

    private void findViews() {
        toolbar = find(R.id.toolbar);
        mMapView = find(R.id.mapview);

        ll_panel_bottom = find(R.id.ll_panel_bottom);
        mrl_change_station = find(R.id.mrl_change_station);
        mrl_go_there = find(R.id.mrl_go_there);
        rl_go_there = find(R.id.rl_go_there);
        rl_change_station = find(R.id.rl_change_station);
        view_divideer = find(R.id.view_divideer);
    }

    /**
     * 初始化地图和导航
     */
    private void initMap() {

        // Listeners are set to do nothing on map or POI taps; onMapPoiClick returns false.
        mBaiduMap = mMapView.getMap();
        mBaiduMap.clear();
        mBaiduMap.setBuildingsEnabled(true);
        // 设置地图的模式
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //隐藏地图ZoomInOutPanel
        BaiduMapHelper.hiddenZoomInOutPanel(mMapView);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        // Both navi flags are reset before initNavi, whose listener callbacks set them again.
        isNaviInitSuccess = false;
        isKeyRight = false;

        // The navi engine is started only when external storage is mounted and the app folder
        // exists or can be made; otherwise a toast is shown and showNavi will report that the
        // engine is not ready.
        if (initDirs()) {
            initNavi();
        } else {
            ToastUtil.showShort(CarOrStationLocActivity2.this, "启动百度导航失败,你的SD卡不能使用");
        }

    }

    private void getBundleArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {

                String type = extras.getString("type");//网点类型标识
                if (!StrUtil.isEmpty(type)) {
                    // A missing or empty "type" leaves flag at -1, so no case below matches and no
                    // target is set.
                    flag = StrUtil.getInteger(type);
                }
                switch (flag) {
                    case 0:
                    case 3://data  表示还车网点的列表的数据
                        String stationsStr = extras.getString("data");
                        defaultStationId = extras.getString("stationId");
                        returnCarStationAddr = extras.getString("returnCarStationAddr");
                        orderId = extras.getString("orderId");

                        if (!StrUtil.isEmpty(stationsStr)) {
                            stationList = GsonUtils.parse2List(stationsStr, StationListBean[].class);
                            LogUtil.i(TAG, "stationList size == " + stationList.size());
                            // The loop stops at the first station that matches either the given
                            // stationId or the given return address, in list order. Example: if
                            // station 0's address matches and station 2's id matches, station 0 is
                            // chosen. Within one station the id is tested first.
                            for (int i = 0; i < stationList.size(); i++) {
                                StationListBean bean = stationList.get(i);

                                if (!StrUtil.isEmpty(defaultStationId) && defaultStationId.equals(bean.stationId)) {
                                    latitude = bean.latitude;
                                    longitude = bean.longitude;
                                    address = bean.address;
                                    defaultIndex = i;
                                    break;
                                } else if (!StrUtil.isEmpty(returnCarStationAddr) && returnCarStationAddr.equals(bean.address)) {
                                    latitude = bean.latitude;
                                    longitude = bean.longitude;
                                    address = bean.address;
                                    defaultIndex = i;
                                    break;
                                }
                            }

                        }
                        break;
                    case 1://取车网点
                        latitude = extras.getString("latitude");
                        longitude = extras.getString("longitude");
                        address = extras.getString("pickCarAddress");
                        // "0" chooses the pick-up store title and any other non-empty value
                        // chooses the return store title; a missing value keeps car_loc2.
                        if (!StrUtil.isEmpty(extras.getString("stationType"))) {
                            if (extras.getString("stationType").equals("0")) {//0 表示取车网点
                                stationType = R.string.get_car_store;
                            } else {
                                stationType = R.string.return_car_store;
                            }
                        }
                        break;
                    case 4:
                        latitude = extras.getString("latitude");
                        longitude = extras.getString("longitude");
                        license = extras.getString("license");
                        carName = extras.getString("carName");
                        break;
                }
            }
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.rl_change_station://选择网点
                LogUtil.i(TAG, "rl_change_station 被点击");
                if (stationDialog != null) {
                    // The picker is filled and preselected only once per resume; onResume clears
                    // this flag so a changed defaultIndex is applied the next time the dialog
                    // opens.
                    if (!isStationDialogInit) {
                        pv_station_list.setData(stations);
                        pv_station_list.setSelected(defaultIndex);
                        isStationDialogInit = true;
                    }
                    stationDialog.show();
                }
                break;
            case R.id.rl_go_there://导航
                LogUtil.i(TAG, "rl_go_there 被点击");
                LogUtil.i(TAG, "isKeyRight = " + isKeyRight + ", isNaviInitSuccess = " + isNaviInitSuccess);
                // showNavi reads its own engine state; the two flags logged above are not checked
                // here.
                showNavi();

                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        if (indexWhenChoose != -1) {//修改网点列表,刷新defaultIndex
            defaultIndex = indexWhenChoose;
        }
        // Together with setBottomPanel below, this makes the next change-station tap reload the
        // picker from the freshly rebuilt lists.
        isStationDialogInit = false;
        setBottomPanel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // refreshView runs only on the first focus change, so the position lookup and the first
        // draw happen once per activity instance.
        if (!isRefreshed) {
            refreshView();
            isRefreshed = true;
        }
    }

    private void refreshView() {
        if (flag == 0 || flag == 1 || flag == 3 || flag == 4) {//还车，取车时的 车辆车辆定位 ,车辆位置定位


            // A location already cached by the application is used at once, and message code flag
            // is posted one second later; otherwise a new fix is requested and message 0 is posted
            // when it arrives.
            if (MyApplication.location != null) {
                myLatitude = MyApplication.location.getLatitude();
                myLongitude = MyApplication.location.getLongitude();
                handler.sendEmptyMessageDelayed(flag, 1000);
            } else {
                getYourLoc();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending delayed messages (codes 5 to 8, or the initial flag message) are removed so none
        // of them touches the map after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (mMapView != null)
            mMapView.onDestroy();
        super.onDestroy();
    }

    private Double destLatitude;
    private Double destLongitude;
    private int retryCount = 0;

    /**
     * 获取详细的地址
     */
    private void getDetailAddr() {
        // destLatitude and destLongitude are unboxed here; message 6 is posted only after both
        // were found non-null, and by then neither is null.
        LatLng latLng = new LatLng(destLatitude, destLongitude);

        BaiduMapHelper.searchWitLatLng(latLng, new BaiduMapHelper.OnGotAddrCallback() {

            @Override
            public void onGot(ReverseGeoCodeResult reverseGeoCodeResult) {
                String addr = reverseGeoCodeResult.getAddress();
                if (CarOrStationLocActivity2.this != null) {
                    if (activityState == 0) {
                        afterGetDetailAddr(addr);
                    }
                }
            }

            @Override
            public void onGotNothing() {
                afterGetDetailAddr(null);
            }
        });
    }

    private void afterGetDetailAddr(String addr) {
        if (!StrUtil.isEmpty(addr)) {
            destAddress = addr;
            LogUtil.i(TAG, "获取的baidu的地址 :" + destAddress);
            retryCount = 0;
            //调用showInfoWindow
            handler.sendEmptyMessageDelayed(7, 100);
        } else {//地址为空时重试
            // Up to four retries after the first failure. Example: the first attempt fails with
            // retryCount 0, then retries run at counts 1, 2, 3 and 4. The fifth failure finds
            // retryCount 4, sets destAddress to "" and posts no info window. A success resets the
            // count to 0.
            if (retryCount < 4) {
                LogUtil.i(TAG, "反地理编码, getDetailAddr() 调用次数 " + retryCount);
                retryCount++;
                handler.sendEmptyMessage(6);
            } else {
                //设置地址不存在
                destAddress = "";
            }
        }
    }

    private static final String APP_FOLDER_NAME = "carapp";
    private String mSDCardPath = null;


    /**
     * Returns true when external storage is mounted and making the folder threw nothing; mkdir's
     * own return value is not checked.
     */
    private boolean initDirs() {
        boolean result = false;
        mSDCardPath = getSdcardDir();
        if (mSDCardPath != null) {
            File f = new File(mSDCardPath, APP_FOLDER_NAME);
            if (!f.exists()) {
                try {
                    f.mkdir();
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    private String getSdcardDir() {
        // Returns the external storage root only when its state is mounted; otherwise null, and
        // initDirs then returns false.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private boolean isNaviInitSuccess = false;
    private boolean isKeyRight = false;

    private void initNavi() {
        // The manager is set up with the SD-card path and the app folder name that initDirs
        // prepared; the listener records the auth result and the init outcome in the two flags.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // Status 0 is treated as a valid key; any other status as invalid.
                if (0 == status) {
                    isKeyRight = true;
                } else {
                    isKeyRight = false;
                }
            }

            @Override
            public void initSuccess() {
                isNaviInitSuccess = true;
            }

            @Override
            public void initStart() {
            }

            @Override
            public void initFailed() {
                isNaviInitSuccess = false;
                ToastUtil.showShort(CarOrStationLocActivity2.this, "百度导航引擎启动失败,请稍后重试!");
            }
        }, null);
    }


    private void showNavi() {
        // Without a fix of the user's own position there is no start to plan from: it is asked for
        // again, and the user taps once more when it has come.
        if (myLatitude == -1 || myLongitude == -1) {
            ToastUtil.showShort(this, "暂时没有获取到您的地理位置,请稍后重试!");
            getYourLoc();
            return;
        }
        // The target is parsed again from the same strings the handler used, so an unparseable
        // target gives the "end position" error toast instead of a route.
        Double aLatitude = StrUtil.getNumber(latitude);
        Double aLongitude = StrUtil.getNumber(longitude);
        if (aLatitude != null && aLongitude != null) {
            // Both nodes take longitude before latitude, unlike LatLng. The start node's
            // description is the station address field, which showInfoWindow may already have
            // shortened; the end node's is the looked-up destAddress.
            BNRoutePlanNode sNode = new BNRoutePlanNode(myLongitude, myLatitude, address, "起始位置", BNRoutePlanNode.CoordinateType.BD09LL);
            BNRoutePlanNode eNode = new BNRoutePlanNode(aLongitude, aLatitude, destAddress, "终点位置", BNRoutePlanNode.CoordinateType.BD09LL);

            // This checks the manager's own state (native library loaded and engine ready), not
            // the flags set in initNavi.
            if (BaiduNaviManager.getInstance().isNaviSoLoadSuccess() && BaiduNaviManager.getInstance().isNaviInited()) {
                // Targets 100 metres or less from the user are refused with a toast, and no route
                // is planned.
                if (DistanceUtil.getDistance(new LatLng(aLatitude, aLongitude), new LatLng(myLatitude, myLongitude)) <= 100.0D) {
                    ToastUtil.showShort(this, "距离太近,算路失败!");
                } else {
                    // The bottom panel is hidden while navigation starts; if planning fails,
                    // onRoutePlanFailed runs onResume, whose setBottomPanel shows it again.
                    ll_panel_bottom.setVisibility(View.GONE);

                    List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
                    list.add(sNode);
                    list.add(eNode);
                    BaiduNaviManager.getInstance().launchNavigator(CarOrStationLocActivity2.this, list, 1, true, new DemoRoutePlanListener(sNode, eNode));
                }
            } else {
                ToastUtil.showShort(this, "导航引擎初始化失败,请稍后重试");
            }
        } else {
            ToastUtil.showShort(this, "终点位置计算错误,请稍后重试");
        }
    }

    /**
     * Keeps the two route nodes so that, when the SDK jumps to guidance, they can be handed with
     * destAddress to NaviGuideActivity in a Bundle.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode startNode = null;
        private BNRoutePlanNode endNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode start, BNRoutePlanNode end) {
            startNode = start;
            endNode = end;
        }

        @Override
        public void onJumpToNavigator() {
            LogUtil.i(TAG, "跳转到导航引导页面");

            Bundle bundle = new Bundle();
            bundle.putSerializable("start_node", startNode);
            bundle.putSerializable("end_node", endNode);
            bundle.putSerializable("end_address", destAddress);
            startActivity(NaviGuideActivity.class, bundle);
        }

        @Override
        public void onRoutePlanFailed() {
            LogUtil.i(TAG, "CarOrStationLocActivity2------------------路线规划失败");
            // Calling onResume again shows the bottom panel and rebuilds the station dialog;
            // refreshView only posts again if isRefreshed is still false, since it does not check
            // that flag itself.
            CarOrStationLocActivity2.this.onResume();
            refreshView();
        }

    }


    private void showInfoWindow(Double aLatitude, Double aLongitude) {

        View convertView = null;
        // Station flags show the station address, the distance and the nearby POI address; flag 4
        // shows the looked-up car address, the model, the plate and the distance. Any other flag
        // leaves convertView null.
        if (flag == 0 || 1 == flag || flag == 3) {//还车，取车时的 车辆车辆定位
            convertView = View.inflate(getApplicationContext(), R.layout.layout_pick_car_station, null);

            TextView tv_addr = AppHelper.find(convertView, R.id.tv_addr);
            TextView tv_distance = AppHelper.find(convertView, R.id.tv_distance);
            TextView tv_nearby = AppHelper.find(convertView, R.id.tv_nearby);
            // Long addresses keep only their last 20 characters behind "...". Example: a
            // 26-character address becomes 23 characters. A second call takes the last 20 of those
            // 23, which are the same 20 characters, so the result does not change again.
            if (!StrUtil.isEmpty(address) && address.length() > 20) {
                address = "..." + address.substring(address.length() - 20);
            }
            showText(tv_addr, address);
            showText(tv_distance, theDistanceBetween);
            showText(tv_nearby, destAddress);
        } else if (flag == 4) {//车辆位置定位
            convertView = View.inflate(getApplicationContext(), R.layout.infowindow_find_car, null);

            TextView tv_addr = AppHelper.find(convertView, R.id.tv_addr);//车辆地址
            TextView tv_car_name = AppHelper.find(convertView, R.id.tv_car_name);//车型名称
            TextView tv_car_licence = AppHelper.find(convertView, R.id.tv_car_licence);//车牌号
            TextView tv_distance = AppHelper.find(convertView, R.id.tv_distance);//距离

            showText(tv_addr, destAddress);
            showText(tv_car_name, carName);
            showText(tv_car_licence, license);
            showText(tv_distance, theDistanceBetween);
        }
        // The window is anchored at the destination coordinates taken from the handler, the same
        // point as the marker.
        LatLng pt = new LatLng(aLatitude, aLongitude);
        //创建InfoWindow
        InfoWindow mInfoWindow = new InfoWindow(convertView, pt, -90);

        mBaiduMap.showInfoWindow(mInfoWindow);
    }


    /**
     * 获取附近的地址
     */
    private int countGetNearbyAddr = 0;

    private void getNearbyAddr() {

        LatLng latLng = new LatLng(destLatitude, destLongitude);
        BaiduMapHelper.searchWitLatLng(latLng, new BaiduMapHelper.OnGotAddrCallback() {

            @Override
            public void onGot(ReverseGeoCodeResult reverseGeoCodeResult) {
                List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
                // Only the first POI's address is used. An empty or null POI list calls nothing,
                // so the chain ends there without a retry or an info window.
                if (poiList != null && poiList.size() > 0) {
                    afterGetNearbyAddr(poiList.get(0).address);
                }
            }

            @Override
            public void onGotNothing() {
                afterGetNearbyAddr(null);
            }
        });
    }

    private void afterGetNearbyAddr(String address) {
        if (CarOrStationLocActivity2.this != null) {
            if (activityState == 0) {
                // A non-empty address becomes destAddress and shows the info window at once (code
                // 7), without the short delay used for the detailed address.
                if (!StrUtil.isEmpty(address)) {
                    LogUtil.i(TAG, "获取的附近的 目标的地址 " + address);
                    destAddress = address;
                    handler.sendEmptyMessage(7);//调用showInfoWindow
                } else {
                    if (countGetNearbyAddr < 4) {
                        LogUtil.i(TAG, "附近搜索 getNearbyAddr ,调用次数 " + countGetNearbyAddr);
                        countGetNearbyAddr++;
                        handler.sendEmptyMessage(8);//继续搜索
                    }
                }
            }
        }
    }


    /**
     * Filled by either address lookup and shown in the info window; it is also the end node's
     * description and the "end_address" passed to guidance, and it stays null if no lookup has
     * finished.
     */
    private String destAddress = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
