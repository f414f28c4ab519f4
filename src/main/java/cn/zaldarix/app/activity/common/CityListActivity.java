/*
 * Shows a pinyin-sorted city picker with a letter side bar and a header row holding the current
 * city name. Each onResume starts reqNet, whose background step reads the cached city list and, if
 * it is under a day old, hands it to parseDataAndRefreshView on the main thread; otherwise
 * onPostExecute fetches the list over the network and caches the reply. parseDataAndRefreshView
 * builds the adapter and listeners on the first non-empty list, then refills and re-sorts the
 * shared cities list. Picking a row stores the city in MyApplication.currentCity, posts it on
 * EventBus and closes the screen.
 */
package cn.zaldarix.app.activity.common;

import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.adapter.PinyinComparator;
import cn.zaldarix.app.adapter.SortAdapter;
import cn.zaldarix.app.bean.City;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.SideBar;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import feezu.wcz_lib.tools.FileCache;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityListActivity extends BaseActivity {
    private static final Object TAG = "CityListActivity";
    private Toolbar toolbar;
    private ListView listview;
    private List<City> cities = new ArrayList<>();
    private PinyinComparator pinyinComparator;
    private TextView tv_dialog;
    private SideBar sideBar;
    private View header;
    private TextView tv_current_city;
    private String currentCity;
    private SortAdapter adapter;
    private FileCache fileCache;

    @Override
    protected int initContentView() {
        return R.layout.activity_city_list;
    }

    @Override
    public void initWidget() {
        findViews();
        pinyinComparator = new PinyinComparator();
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.change_city);
        // With no city chosen yet the header shows empty text instead of a name.
        if(MyApplication.currentCity!=null){
            tv_current_city.setText(MyApplication.currentCity.cityName);
        }else{
            tv_current_city.setText("");
        }
        // The cache is read and written by reqNet, and is built from the application context
        // rather than this activity.
        fileCache = new FileCache(this.getApplicationContext());
    }
    private void initSetView(){
        sideBar.setTextView(tv_dialog);
        // The header takes list position 0, which shifts every city row down by one in both
        // listeners below.
        listview.addHeaderView(header);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no city starts with the touched letter,
                // and the list is then left where it is. The list's rows start after its header.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listview.setSelection(position + listview.getHeaderViewsCount());
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header and is ignored; positions 1 to cities.size() map to
                // adapter index i - 1, so tapping position 1 selects the first sorted city.
                if (i >= 1 && i <= cities.size()) {
                    City tmp = (City) adapter.getItem(i - 1);
                    MyApplication.currentCity=tmp;
                    // Subscribers receive the City object itself as the event, after the global
                    // current city has already been updated.
                    EventBus.getDefault().post(tmp);
                    CityListActivity.this.finish();

                }
            }
        });
        Collections.sort(cities, pinyinComparator);
        // The adapter is first created here, so parseDataAndRefreshView calls this once, before
        // its first notifyDataSetChanged.
        adapter = new SortAdapter(CityListActivity.this, cities);
        listview.setAdapter(adapter);
    }
    private void findViews() {
        toolbar = find(R.id.toolbar);
        listview = find(R.id.listview);
        tv_dialog = this.find(R.id.tv_dialog);
        sideBar = find(R.id.sidebar);

        // The header is not part of the activity layout, so its text view is looked up inside the
        // inflated header rather than with find.
        header = View.inflate(this.getApplicationContext(), R.layout.item_city_head, null);
        tv_current_city = header.findViewById(R.id.tv_current_city);
    }

    @Override
    public void widgetClick(View v) {

    }
    private void reqNet() {
        new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
               // The cache is keyed by the same request address the network call uses, and a null
               // result means nothing was cached.
               FileCache.Data data=fileCache.loadFromFile("http://demo.carshare.example/app/location/cityList");
                if(data!=null){
                    long currentTimeMillis=System.currentTimeMillis();
                    long cacheTimestramp=data.timestramp;
                    // 缓存一天内有效
                    if(currentTimeMillis-cacheTimestramp<=1000*60*60*24){
                        LogUtil.i(TAG,"从缓存中加载'城市列表'数据成功~");
                        // The list and its views belong to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseDataAndRefreshView(data.jsonStr);
                            }
                        });
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // true means the cached list was already posted to the main thread, so no request
                // is made.
                if (aBoolean) {
                    return;
                } else {
                    NetCallBack callback = new NetCallBack() {
                        @Override
                        public void onSuccess(String data) {
                            parseDataAndRefreshView(data);
                            // Only a network reply is written back, so a later resume within a day
                            // reads it from the cache.
                            fileCache.save2File("http://demo.carshare.example/app/location/cityList",data);
                        }
                        @Override
                        public void onTips(String msg) {
                            ToastUtil.showShort(CityListActivity.this.getApplicationContext(), msg);
                        }

                        @Override
                        public void onErr(VolleyError err) {

                        }
                    };
                    NetHelper.reqNet4Data(CityListActivity.this, "http://demo.carshare.example/app/location/cityList", null, callback);
                }
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume reloads the list each time the screen returns to the foreground,
        // from the cache when it is fresh.
        reqNet();
    }

    private void parseDataAndRefreshView(String data) {
        Gson gson = new Gson();
        List<City> cities_tmp = gson.fromJson(data, new TypeToken<ArrayList<City>>() {
        }.getType());
        // A null or empty parse result changes nothing: the list, adapter and side bar keep their
        // previous state.
        if(cities_tmp!=null &&cities_tmp.size()>0){
            if (adapter == null) {
                initSetView();
            }
            // The same list object is cleared and refilled, since it is the one handed to the
            // adapter in initSetView; sorting after the refill keeps the rows in PinyinComparator
            // order.
            cities.clear();
            cities.addAll(cities_tmp);
            Collections.sort(cities, pinyinComparator);
            adapter.notifyDataSetChanged();
        }
        LogUtil.i(this, "cities length :" + cities.size());
    }
}
