/*
 * Shows a city picker: a list of cities sorted by pinyin with a letter side bar, plus a header
 * that holds the located current city and a grid of hot cities. Tapping a city stores the chosen
 * City in MyApplication.currentCity and closes the screen. initWidget builds the views.
 * requestData and requestHotCities then each read a file cache keyed by request URL, or fetch over
 * HTTP POST and save the reply. Every result, cached or fetched, reaches the UI as a message to
 * the shared handler: what 0 fills the hot-city grid, 1 refills the sorted list, 3 starts a
 * location attempt and 2 applies the location to the header.
 */
package cn.zaldarix.app.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.adapter.PinyinComparator;
import cn.zaldarix.app.adapter.SortAdapter;
import cn.zaldarix.app.bean.City;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.WhereU;
import cn.zaldarix.app.tools.XutilHttpClient;
import cn.zaldarix.app.views.letterIndex4ListView.CharacterParser;
import cn.zaldarix.app.views.letterIndex4ListView.SideBar;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import feezu.wcz_lib.tools.FileCache;
import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.ScreenUtils;
import feezu.wcz_lib.tools.StrUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CitiesActivity extends BaseActivity {
    private static final Object TAG = CitiesActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ListView listview_cities;
    private TextView dialog;
    private SideBar sideBar;
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Shared with SortAdapter. It is assigned once in initWidget and afterwards only cleared and
     * refilled, so the adapter always reads the current contents.
     */
    private List<City> cities;
    private RelativeLayout rl_current_city;
    private TextView tv_city;
    private GridLayout gl_container;
    /**
     * Single entry point for results. Cache reads, network callbacks and location callbacks all
     * post here, so every view change happens inside handleMessage.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://热门城市
                    String res = (String) msg.obj;
                    if (StrUtil.isEmpty(res))return;
                    // The JSON is an array of City objects. An empty string stops earlier, and a
                    // null or empty parse result leaves the grid untouched.
                    List<City> hotCities = GsonUtils.parse2List(res, City[].class);
                    if (hotCities != null && hotCities.size() > 0) {
                        for (int i = 0; i < hotCities.size(); i++) {
                            TextView tv = (TextView) View.inflate(CitiesActivity.this, R.layout.textview_for_hot_city_item, null);
                            City city = hotCities.get(i);
                            if (tv != null) {
                                // The view is added before its layout params are read. A view
                                // inflated with a null root gets GridLayout.LayoutParams only when
                                // addView attaches it, so the cast below depends on this order.
                                gl_container.addView(tv);
                                tv.setText(city.cityName);
                                //添加边距

                                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) tv.getLayoutParams();
                                // The same 7 dp value, converted to pixels, is used as the margin
                                // on all four sides of each hot-city cell.
                                int px = ScreenUtils.getInstance(CitiesActivity.this).dip2px(7);
                                layoutParams.setMargins(px, px, px, px);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each listener captures its own city from this loop pass,
                                        // so every cell selects the city it shows.
                                        MyApplication.currentCity = city;
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                    break;
                case 1:
                    String res1 = (String) msg.obj;
                    if (StrUtil.isEmpty(res1))return;
                    List<City> cities_tmp = GsonUtils.parse2List(res1, City[].class);
                    if (cities_tmp != null && cities_tmp.size() > 0) {
                        // Refilling the existing list, instead of assigning a new one, keeps the
                        // adapter's reference valid. Sorting before the notify means the side bar
                        // lookup sees pinyin order.
                        cities.clear();
                        cities.addAll(cities_tmp);
                        Collections.sort(cities, pinyinComparator);
                        adapter.notifyDataSetChanged();
                    }
                    // The loading indicator started in requestData is stopped here once a non-empty
                    // response has been handled.
                    loadingUtil.stopShowLoading();
                    break;
                case 2:
                    // The location is stored even when it is not applied to the header. The click
                    // handler below reads this field when the user taps.
                    userLoc = (BDLocation) msg.obj;
                    if (CitiesActivity.this == null) return;
                    // The header is only updated while activityState is 0 and a non-null location
                    // arrived. A location with an empty city name leaves the header unchanged.
                    if (activityState == 0 && userLoc != null) {
                        String cityName = userLoc.getCity();
                        if (!StrUtil.isEmpty(cityName)) {
                            tv_city.setText(cityName);
                            rl_current_city.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (CitiesActivity.this == null || activityState != 0) return;
                                    // 查找本地列表是否存在当前城市
                                    if (cities == null || cities.size() <= 0) return;
                                    City tmp = null;
                                    // The match uses exact string equality between the located
                                    // city name and each loaded cityName. The first match wins.
                                    for (City bean : cities) {
                                        if (userLoc.getCity().equals(bean.cityName)) {
                                            tmp = bean;
                                            break;
                                        }
                                    }
                                    // When the located city is not in the loaded list, a City is
                                    // built from the location's name and coordinates, with cityId
                                    // and initial left null.
                                    if (tmp == null) {//生成自己的城市
                                        tmp = new City();
                                        tmp.cityName = userLoc.getCity();
                                        tmp.latitude = userLoc.getLatitude();
                                        tmp.longitude = userLoc.getLongitude();
                                        tmp.cityId = null;
                                        tmp.initial = null;
                                    }
                                    MyApplication.currentCity = tmp;
                                    finish();
                                    return;
                                }
                            });
                        }
                    }
                    break;
                case 3:
                    // Retry trace: count starts at 0, and each failed attempt increments it and
                    // re-posts 3 after 500 ms. Attempts therefore run with count 0 through 5, and
                    // when count reaches 6 the message does nothing, giving at most six attempts.
                    if (count <= 5)
                        new WhereU(CitiesActivity.this, new WhereU.LocCallback() {
                            @Override
                            public void onReceiveLoc(BDLocation bdLocation) {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = bdLocation;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onReceiveNothing() {
                                // onReceiveNothing raises the counter before re-posting, which is
                                // what ends the chain after the sixth failure.
                                count++;
                                handler.sendEmptyMessageDelayed(3,500);
                            }
                        }).start();
                    break;
            }
        }
    };
    private SortAdapter adapter;
    private LoadingUtil loadingUtil;
    private FileCache fileCache;
    /**
     * Location retry counter read by message 3. It is reset in initSetViews and onResume.
     */
    private int count = 0;
    private BDLocation userLoc;

    @Override
    protected int initContentView() {
        return R.layout.activity_cities;
    }

    @Override
    public void initWidget() {
        findViews();
        // The list must exist before initSetViews hands it to SortAdapter. fileCache must exist
        // before the two requests read from it.
        cities = new ArrayList<City>();

        initSetViews();
        fileCache = new FileCache(this);

        requestData();
        requestHotCities();
    }

    private void requestHotCities() {
        String url_tmp = "http://demo.carrental.example/app/location/hotCityList";
        FileCache.Data data = fileCache.loadFromFile(url_tmp);
        // The hot list uses the same freshness argument, 1440, as the city list. Missing or stale
        // data falls through to a network request.
        boolean isDataUsefull = FileCache.isDataUsefull(data, 1440);
        if (!isDataUsefull) {
            XutilHttpClient.send(this, HttpRequest.HttpMethod.POST, url_tmp, null, new XutilHttpClient.JsonResponseHandler() {
                @Override
                public void onsuccess(String res) {
                    LogUtil.i(CitiesActivity.TAG, "获取的热门城市数据: " + res);
                    // The reply is saved under the same URL key that loadFromFile reads above, so
                    // the next visit can take the cached branch.
                    fileCache.save2File("http://demo.carrental.example/app/location/hotCityList", res);
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = res;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }

                @Override
                public void onloading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onTips(String code, String msg) {

                }

                @Override
                public void onStart() {

                }
            });
        } else {
            // Cached JSON takes the same path as a fresh reply. The handler cannot tell the two
            // apart.
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = data.jsonStr;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the counter gives any retry chain still running a full six attempts again. It
        // does not start a new chain by itself.
        count = 0;
    }

    /**
     * 请求获取城市列表
     */
    private void requestData() {
        String url_city = "http://demo.carrental.example/app/location/cityList";
        FileCache.Data data = fileCache.loadFromFile(url_city);
        boolean dataUsefull = FileCache.isDataUsefull(data, 1440);
        if (!dataUsefull) {
            LogUtil.i(TAG, "缓存不存在或者缓存超时,缓存不可用");

            // The indicator is shown only on the network path. The cached branch posts its data
            // without ever showing it.
            loadingUtil.startShowLoading();

            XutilHttpClient.send(this, HttpRequest.HttpMethod.POST, url_city, null, new XutilHttpClient.JsonResponseHandler() {
                @Override
                public void onsuccess(String res) {
                    LogUtil.i(CitiesActivity.TAG, "联网获取数据成功, 缓存 城市列表数据");
                    fileCache.save2File("http://demo.carrental.example/app/location/cityList", res);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = res;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Failure posts no message, so the indicator is stopped here instead, and the
                    // list stays as it was.
                    loadingUtil.stopShowLoading();
                }

                @Override
                public void onloading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onTips(String code, String msg) {
                    // A tips callback also ends the request without a message 1, so the indicator
                    // is stopped here as well.
                    loadingUtil.stopShowLoading();
                }

                @Override
                public void onStart() {

                }
            });
        } else {
            LogUtil.i(TAG, "获取缓存数据,刷新城市列表");
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = data.jsonStr;
            handler.sendMessage(msg);
        }
    }

    private void initSetViews( ) {
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.selectCity);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {//右侧字母栏交互
                // Only the first character of the touched letter is used. A result of -1 means no
                // city is in that section, and the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));//获取想要显示的数据在List中的位置
                if (position != -1) {
                    // Adapter positions exclude the header, so the header count is added. Example:
                    // adapter position 0 with one header selects list row 1.
                    listview_cities.setSelection(position + listview_cities.getHeaderViewsCount());
                }
            }
        });

        View header = View.inflate(getApplicationContext(), R.layout.header_city, null);
        tv_city = find(header, R.id.tv_city);
        rl_current_city = find(header, R.id.rl_current_city);
        gl_container = find(header, R.id.gl_container);
        count = 0;
        // The first location attempt is posted 300 ms after the views are set up, with the retry
        // counter cleared just before.
        handler.sendEmptyMessageDelayed(3, 300);

        // 添加头部
        listview_cities.addHeaderView(header);

        // 列表项点击事件
        listview_cities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the header, so rows 1 to cities.size() map to adapter index position
                // minus 1. Tapping row 1 picks item 0, and a tap on the header is ignored.
                if (position >= 1 && position <= cities.size()) {
                    MyApplication.currentCity = (City) adapter.getItem(position - 1);
                    finish();
                }
            }
        });

        // The list is still empty at this point. The adapter is attached now and filled later by
        // message 1.
        Collections.sort(cities, pinyinComparator);
        adapter = new SortAdapter(this, cities);
        listview_cities.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void findViews() {
        toolbar = find(R.id.toolbar);
        sideBar = find(R.id.sidebar);
        listview_cities = find(R.id.listview_cities);
        dialog = find(R.id.dialog);
        // loadingUtil is created here because requestData uses it, and requestData runs after
        // findViews.
        loadingUtil = new LoadingUtil(this);
    }

    @Override
    public void widgetClick(View v) {

    }
}
