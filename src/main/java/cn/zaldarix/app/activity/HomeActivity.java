/*
 * Runs the home screen: a carousel of advertisement images read from an assets folder, a set of
 * navigation entries, a city label, and a button that shows either a rental entry or vehicle
 * control depending on whether the logged-in user has an order in use. Each onResume reloads the
 * images on a background thread and asks the server about a current order. It also starts a Timer
 * that posts message 2 every five seconds to advance the carousel, and resolves the city; onPause
 * stops that timer. The shared Handler runs on the main thread, where views may be touched, and
 * also clears the timestamp used for the double-press exit.
 */
package cn.zaldarix.app.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.discount.DiscountActivity;
import cn.zaldarix.app.activity.divid.DividTimeMapActivity2;
import cn.zaldarix.app.activity.divid.DividTimeRentalActivity2;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.VehicleControlActivity2;
import cn.zaldarix.app.activity.person.MimeActivity;
import cn.zaldarix.app.manager.AppManager;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.NetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DepthPageTransformer;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.WhereU;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.balysv.materialripple.MaterialRippleLayout;
import com.viewpagerindicator.CirclePageIndicator;

import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    //轮播小圆点
    CirclePageIndicator circlePageIndicator;
    /**
     * Built anew in each onResume and cancelled in onPause, so it only ticks while the screen is
     * in the foreground.
     */
    Timer timer;
    /**
     * Carousel step counter, changed only by message 2 and never reset. The page shown is i modulo
     * the image count, so with 3 images steps 1, 2, 3, 4 select pages 1, 2, 0, 1.
     */
    int i = 0;
    TimerTask timerTask;
    private ViewPager viewPager;
    private List<ImageView> list_imageViews;
    private RelativeLayout bt_wyzc;
    private RelativeLayout bt_key;
    private TextView tv_city;
    private Dialog dialog;
    /**
     * orderId holds the value from the latest successful order check and is passed on to vehicle
     * control.
     */
    private String cityName, orderId;
    /**
     * tv_fenzi shows the 1-based current page and tv_fenmu the image count, with line drawn
     * between them in the same bold monospace face.
     */
    private TextView tv_use, tv_me, tv_order, tv_taocan, tv_fenzi, line, tv_fenmu, tv_version,tv_book ;
    private DialogUtils dialogUtils;
    private MaterialRippleLayout bt_cancle, bt_taocan, bt_userCar, bt_yuyue;
    //广告页面图片
    private ArrayList<Drawable> drawables;
    /**
     * Created on the main thread, so messages sent from the Timer thread are handled here, where
     * views can be changed. Message 1 re-arms the double-back exit and message 2 advances the
     * carousel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    lastBackPress = -1;
                    break;
                case 2:
                    //handler的方法运行在主线程中    
                    // 没有广告图片时不轮播
                    if (list_imageViews.isEmpty()) break;
                    // Pre-increment makes the first tick move from page 0 to page 1; the indicator
                    // is bound to the pager, so this also moves the pager. With 4 images and i at
                    // 7 before the tick, the page becomes 8 % 4 = 0 and the label shows 1.
                    circlePageIndicator.setCurrentItem(++i % list_imageViews.size());
                    tv_fenzi.setText(String.valueOf((i % list_imageViews.size()) + 1));
                    break;
            }
        }
    };
    /**
     * ViewPager的适配器
     */
    private PagerAdapter myAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public int getCount() {
            // Reads the list live, so getImages must call notifyDataSetChanged after refilling it.
            return list_imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each position reuses its prebuilt ImageView; destroyItem detaches that same
            // instance, so it can be added again when the page comes back.
            ImageView imageView = list_imageViews.get(position);

            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    @Override
    protected int initContentView() {

        return R.layout.activity_home4;
    }

    @Override
    public void initWidget() {

        //清除保存的位置
        SPUtils.saveString(this, "poiInfo", "");
        // The saved "poiInfo" entry is cleared first. findViews must precede initSetViews, which
        // dereferences every view it looks up.
        findViews();
        initSetViews();
    }

    /**
     * get current location
     */
    private void getLocation() {
        // Reuses the city already held in MyApplication when there is one; otherwise a location
        // request fills the label later from its callback.
        if (StrUtil.isEmpty(MyApplication.currentCity.cityName)) {
            startLocService();
        } else {
            cityName = StrUtil.appendStrBylength(MyApplication.currentCity.cityName, "...", 4);
            tv_city.setText(cityName);
        }
    }

    /**
     * start location ...
     */
    private void startLocService() {
        new WhereU(this, new WhereU.LocCallback() {
            @Override
            public void onReceiveLoc(BDLocation loc) {

                // The label is updated whenever a fix carries a city name, even if that fix is not
                // stored below.
                if (loc != null && !StrUtil.isEmpty(loc.getCity()) && tv_city != null) {
                    cityName = StrUtil.appendStrBylength(loc.getCity(), "...", 4);
                    tv_city.setText(cityName);
                }
                // A fix is kept globally only if both coordinates are positive, an address string
                // exists and no location was stored before. Every other case, including any later
                // fix once one is kept, resets the global city name to empty, so the next
                // getLocation starts another request.
                if (loc != null && loc.getLatitude() > 0 && loc.getLongitude() > 0 && !StrUtil.isEmpty(loc.getAddrStr())
                        && MyApplication.location == null) {
                    MyApplication.location = loc;
                    MyApplication.currentCity.cityName = loc.getCity();
                    MyApplication.currentCity.latitude = loc.getLatitude();
                    MyApplication.currentCity.longitude = loc.getLongitude();
                } else {
                    MyApplication.currentCity.cityName = "";
                }
            }

            @Override
            public void onReceiveNothing() {

            }
        }).start();

    }

    /*
     * 初始化控件
     */
    private void initSetViews() {
        //轮播图片控件集合
        list_imageViews = new ArrayList<>();
        try {

            // Swaps ViewPager's private mScroller field for a FixedSpeedScroller with an
            // AccelerateInterpolator and a duration of 350. If the field cannot be found or set,
            // the exception is printed and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
            field.set(viewPager, scroller);
            scroller.setDuration(350);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置适配器
        viewPager.setAdapter(myAdapter);
        //viewPager的动画
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Each of these ids is a case in widgetClick, which dispatches on the clicked view's id.
        bt_wyzc.setOnClickListener(this);
        tv_book.setOnClickListener(this);
        tv_use.setOnClickListener(this);
        tv_me.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        tv_taocan.setOnClickListener(this);
        bt_key.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        circlePageIndicator.setViewPager(viewPager);
        tv_fenmu.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        tv_fenzi.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        line.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Swipes update the label but not i, so the next timer tick goes to i's next page.
                // For example, at i = 1 a swipe to page 3 is followed by a tick to page 2.
                tv_fenzi.setText(String.valueOf(position + 1));
            }
        });
        //电桩
        String comCode = getResources().getString(R.string.comCode);
        // When comCode equals DN00001, the taocan entry gets a different label, matching its
        // separate branch in widgetClick.
        if (!StrUtil.isEmpty(comCode)&&"DN00001".equals(comCode)){
            tv_taocan.setText("充电桩");
        }
    }

    /**
     * Leaves the label as it is when the application reports no version name.
     */
    private void setVersion() {
        MyApplication app = (MyApplication) (getApplication());
        String apkVersionName = app.getVersionName();
        if (!StrUtil.isEmpty(apkVersionName)) {
            tv_version.setText(apkVersionName);
        }
    }

    private void findViews() {

        tv_fenzi = find(R.id.fenzi);
        tv_fenmu = find(R.id.tv_fenmu);
        line = find(R.id.line);
        tv_city = find(R.id.tv_city);
        viewPager = find(R.id.vp_ad);
        bt_wyzc = find(R.id.bt_wyzc);
        tv_use = find(R.id.use);
        tv_book = find(R.id.book);
        tv_me = find(R.id.me);
        tv_order = find(R.id.order);
        tv_taocan = find(R.id.taocan);
        bt_key = find(R.id.bt_key);
        tv_version = find(R.id.tv_version);
        circlePageIndicator = find(R.id.CirclePageIndicator);
        // The menu dialog is built once here and reused by dialog(View).
        setDialog();

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            case R.id.tv_city:
                startActivity(CitiesActivity.class);
                break;
            case R.id.taocan: {
                // An empty comCode and the six listed codes open DiscountActivity. DN00001 and any
                // unlisted code only show a tip dialog; for unlisted codes the tip ends with the
                // contact_phone resource.
                String comCode = getResources().getString(R.string.comCode);
                if (StrUtil.isEmpty(comCode)){
                    startActivity(DiscountActivity.class);
                }else {
                    switch (comCode) {
                        case "DN00001":
                            showTips("找充电桩功能我们正在努力开发中，感谢您对我们的支持与理解！");
                            break;
                        case "LH00001":
                            startActivity(DiscountActivity.class);
                            break;
                        case "YCK00001":
                            startActivity(DiscountActivity.class);
                            break;
                        case "DCR00001":
                            startActivity(DiscountActivity.class);
                            break;
                        case "XMYL001":
                            startActivity(DiscountActivity.class);
                            break;
                        case "KBDZ001":
                            startActivity(DiscountActivity.class);
                            break;
                        case "WH00001":
                            startActivity(DiscountActivity.class);
                            break;
                        default:
                            showTips("活动尚在筹备中，具体体验时间我们会通过短信的方式及时通知您，感谢您对我们的支持和理解，如有问题请联系客服："
                                    + getResources().getString(R.string.contact_phone));
                            break;

                    }
                }

            }
            break;
            case R.id.book: {
                // The "book" flag and caller name set this launch apart from bt_wyzc, which opens
                // the same screen with no extras.
                Bundle bundle = new Bundle();
                bundle.putBoolean("book", true);
                bundle.putString("activityName", "HomeActivity");
                startActivity(DividTimeRentalActivity2.class, bundle);

            }
            break;
            case R.id.use:
                startActivity(DividTimeMapActivity2.class);
                break;
            case R.id.order: {
                // An empty "login_user" entry counts as logged out; LoginActivity receives the
                // orders screen's class name as its target.
                if (StrUtil.isEmpty(SPUtils.getString(getApplicationContext(), "login_user", ""))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("target", OrdersManageActivity.class.getName());
                    startActivity(LoginActivity.class, bundle);
                } else {
                    startActivity(OrdersManageActivity.class);
                }
            }
            break;
            case R.id.me:
                startActivity(MimeActivity.class);
                break;
            case R.id.bt_wyzc:
                startActivity(DividTimeRentalActivity2.class);
                break;
            case R.id.bt_key: {
                Bundle param = new Bundle();
                // bt_key is only made visible after a response with a non-empty orderId, so that
                // value is what gets passed here.
                param.putString("orderId", orderId);
                param.putBoolean("homeStart", true);
                startActivity(VehicleControlActivity2.class, param);
            }
            break;
        }
    }

    //显示提示对话框
    private void showTips(String msg) {
        // Created lazily and reused; setDialog replaces the title and message before every show.
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils(this, false);
        }
        dialogUtils.setDialog("提示", msg, null, null, null, null);
        dialogUtils.showTipsDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Images and order state are refreshed on every return to the screen, not only on first
        // creation.
        getImages();
        //请求数据
        getData();
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        };
        // The first tick comes 5000 ms after resume, then every 5000 ms. The task runs on the
        // Timer's own thread, so it only posts a message.
        timer.schedule(timerTask, 5000, 5000);
        getLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled Timer or TimerTask cannot be scheduled again, which is why onResume creates
        // both anew.
        timerTask.cancel();// 将原任务从队列中移除    
        timer.cancel();// 取消定时器    
    }

    @Override
    protected void getData() {
        setState();
    }

    private void setState() {
        // When logged out, no request is made and the rental entry is shown. When logged in,
        // visibility waits for the server's answer.
        if (StrUtil.isEmpty(SPUtils.getString(
                getApplicationContext(), "login_user", ""))) {
            //请登录    
            bt_wyzc.setVisibility(View.VISIBLE);
            bt_key.setVisibility(View.GONE);
        } else {
            //请求是否有订单    
            NetHelper.reqNet4Data(this,
                    "http://demo.carshare.example/app/user/center/checkUserUsingOrder",
                    null,
                    new NetCallBack2() {

                        @Override
                        public void onSuccess(String data) {

                            // optString returns an empty string when orderId is absent, so such a
                            // response shows the rental entry, just like an empty body.
                            if (!StrUtil.isEmpty(data)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    orderId = jsonObject.optString("orderId");
                                    if (!StrUtil.isEmpty(orderId)) {
                                        bt_key.setVisibility(View.VISIBLE);
                                        bt_wyzc.setVisibility(View.GONE);

                                    } else {
                                        //请求下单    
                                        bt_wyzc.setVisibility(View.VISIBLE);
                                        bt_key.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    // If the body is not valid JSON, both buttons keep whatever
                                    // visibility they had before.
                                    e.printStackTrace();
                                }
                            } else {
                                bt_wyzc.setVisibility(View.VISIBLE);
                                bt_key.setVisibility(View.GONE);
                            }


                        }

                        @Override
                        public void onErr(VolleyError err) {
                            // Error and tip callbacks only log, so the button states from the
                            // previous check stay in place.
                            System.out.println("2222" + err.getMessage());
                        }

                        @Override
                        public void onTips(String msg) {
                        }

                        @Override
                        public void onTips(String code, String msg) {
                            System.out.println("1111" + msg);
                        }
                    });
        }
    }

    //得到图片
    private void getImages() {

        // drawables is replaced wholesale on the UI thread after each load; this initial list only
        // matters until the first load finishes.
        if (drawables == null)
            drawables = new ArrayList<Drawable>();
        new Thread(new Runnable() {


            @Override
            public void run() {
                String pathString = getResources().getString(R.string.ads_path);
                // Each load fills a list of its own, handed to drawables on the UI thread, so a
                // load started by a quick later resume never changes the list while it is read
                // there. If listing or opening fails, the images loaded before the failure are
                // still shown.
                final ArrayList<Drawable> loaded = new ArrayList<Drawable>();
                try {
                    // The folder named by the ads_path resource is listed, and its files are
                    // decoded in the order the listing returns them.
                    String[] fileNames = getAssets().list(pathString);
                    InputStream inputStream = null;
                    Drawable drawable = null;
                    for (String fileName :
                            fileNames) {

                        inputStream = getAssets().open(pathString + File.separator + fileName);
                        drawable = Drawable.createFromStream(inputStream, fileName);
                        // Each stream is closed before the next file is opened. An exception
                        // thrown between open and close skips the close and ends the loop.
                        inputStream.close();
                        loaded.add(drawable);

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        drawables = loaded;
                        // The same list instance the adapter reads is cleared and refilled, then
                        // the adapter is notified and the total count label is updated. With no
                        // images the carousel shows nothing, and message 2 skips the tick.
                        list_imageViews.clear();
                        for (Drawable drawable :
                                drawables) {
                            ImageView imageView = new ImageView(HomeActivity.this);
                            imageView.setImageDrawable(drawable);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            list_imageViews.add(imageView);
                        }
                        myAdapter.notifyDataSetChanged();
                        tv_fenmu.setText(String.valueOf(list_imageViews.size()));
                        System.out.println("hahhahhaha");
                    }
                });
            }
        }).start();

    }

    /**
     * -1 means no back press is waiting for a second one; message 1 resets it to this value.
     */
    private long lastBackPress = -1;

    @Override
    public void onBackPressed() {
        handleBack();
    }

    public void handleBack() {
        //连点两次后退
        if (lastBackPress <= 0) {
            ToastUtil.showLong(this, R.string.quit_app);
            lastBackPress = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastBackPress < 3000) {
            super.onBackPressed();
            // After the default back handling, every activity tracked by AppManager is finished so
            // the app closes as a whole.
            AppManager.getAppManager().finishAllActivity();
            // Returning here skips posting another reset message for an app that is closing.
            return;
        } else {
            lastBackPress = System.currentTimeMillis();
        }
        handler.sendEmptyMessageDelayed(1, 3000);

    }

    public void setDialog() {

        // The menu layout is inflated once. Each option except cancel starts a screen or shows a
        // tip, then dismisses the dialog.
        dialog = new Dialog(this, R.style.TransparentDialog);
        View contentView = View.inflate(this, R.layout.menu_home, null);
        bt_cancle = contentView.findViewById(R.id.bt_cancle);
        bt_taocan = contentView.findViewById(R.id.bt_taocan);
        bt_userCar = contentView.findViewById(R.id.bt_userCar);
        bt_yuyue = contentView.findViewById(R.id.bt_yuyue);
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_taocan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DiscountActivity.class);
                dialog.dismiss();
            }
        });
        bt_userCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DividTimeRentalActivity2.class);
                dialog.dismiss();
            }
        });
        bt_yuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTips("车辆正在准备中，具体开放时间我们会通过短信方式及时通知您，感谢您对我们的支持和理解！");
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
    }

    /**
     * Shows the menu built in setDialog, so findViews must have run before this is called.
     */
    public void dialog(View view) {
        dialog.show();
    }
}
