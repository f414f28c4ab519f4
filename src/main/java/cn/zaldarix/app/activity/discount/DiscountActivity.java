/*
 * Lets the user choose between two discount packages and opens the time-rental screen for the
 * choice. On start it asks the server for its time and keeps only the day in date, falling back to
 * the device date when the reply is empty, a tip or an error. A tap sets comboId, decides from
 * SharedPreferences values whether the next screen should show its dialog, passes both in a Bundle
 * to DividTimeRentalActivity2 and closes this page. reqNet separately loads the combo list and
 * keeps the first combo's id.
 */
package cn.zaldarix.app.activity.discount;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.divid.DividTimeRentalActivity2;
import cn.zaldarix.app.bean.ComboBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.ToolbarHelper;

import com.android.volley.VolleyError;

import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.TimeUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**优惠套餐的列表页面入口
 *
 */
public class DiscountActivity extends BaseActivity {
    private static final   Object TAG="DiscountActivity";
    private Toolbar toolbar;
    private RelativeLayout discount_night;
    private RelativeLayout discount_noon;
    /**
     * Empty until a tap or a reqNet reply sets it; it is sent to the next screen under the key
     * comboId.
     */
    private String comboId="";
    /**
     * Day string in yyyy-MM-dd form, filled asynchronously by req4SystemTime; it stays null until
     * one of its callbacks runs.
     */
    private String date;
    private LoadingUtil loadingUtil;
    private boolean isShowDialog=false;
    private boolean isShowNoonDialog=false;
    @Override
    protected int initContentView() {
        return R.layout.activity_discount;
    }

    /**
     * 初始化控件等
     */
    @Override
    public void initWidget() {
        findView();
        initSetView();
        // Requested at start-up because loadDiscountNightList compares against this date when an
        // option is tapped.
        req4SystemTime();
    }

    /**
     * 请求网络获取服务器时间
     */
    private void req4SystemTime() {
        String url="http://demo.carshare.example/app/sys/serverTime";
        NetCallBack netCallBack=new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                if(!StrUtil.isEmpty(data)){
                    // Drops the time of day from the server's timestamp so it can be compared with
                    // the day strings saved in SharedPreferences.
                    date= TimeUtils.changeDateFormat(data,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
                }else{
                    date = DateUtils.format(new Date(), "yyyy-MM-dd");
                }
            }

            @Override
            public void onTips(String msg) {
                date = DateUtils.format(new Date(), "yyyy-MM-dd");
            }

            @Override
            public void onErr(VolleyError err) {
                date = DateUtils.format(new Date(), "yyyy-MM-dd");
            }
        };
        NetHelper.reqNet4Data(this,url,null,netCallBack);
    }

    /**
     * 初始化配置
     */
    private void initSetView() {
        // loadingUtil is created here, after findView, and reqNet relies on it already existing.
        loadingUtil=new LoadingUtil(this,"数据加载中...");
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.discount, new ToolbarHelper.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
    }

    /**
     * 获取视图控件，同时设置监听器
     */
    private void findView() {
        toolbar = find(R.id.toolbar);
        discount_night = find(R.id.discount_night);
        discount_night.setOnClickListener(this);
        discount_noon = find(R.id.discount_noon);
        discount_noon.setOnClickListener(this);

    }
    /**初始化监听器回调
     * @param v 被点击的控件*/
    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.discount_night:
                // Each case sets comboId before calling its loader, which copies it into the
                // Bundle.
                comboId="1";
                loadDiscountNightList();
                break;
            case R.id.discount_noon:
                comboId="2";
                loadDiscountNoonList();
                break;
            default:
                break;
        }

    }
    private void reqNet(){
        loadingUtil.startShowLoading();
        Map<String,String> reqParams=new HashMap<>();
        reqParams.put("","");
        String url="http://demo.carshare.example/app/sys/queryComboList";
        NetCallBack callBack=new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                if(!StrUtil.isEmpty(data)){
                    // The reply is a JSON array of combos; only the first element's id is kept,
                    // overwriting any id set by a tap.
                    List<ComboBean> comboBeans=GsonUtils.parse2List(data,ComboBean[].class);
                    if(comboBeans!=null&&comboBeans.size()>0){
                        ComboBean comboBean=comboBeans.get(0);
                        comboId=comboBean.getComboId();
                        LogUtil.i(TAG,"ComboBean============== "+comboBean.toString());
                    }else{
                        LogUtil.i(TAG,"ComboBean为空========================= ");
                    }
                }
            }

            @Override
            public void onTips(String msg) {
                loadingUtil.stopShowLoading();


            }

            @Override
            public void onErr(VolleyError err) {
                loadingUtil.stopShowLoading();

            }
        };
        NetHelper.reqNet4Data(this,url,reqParams,callBack);
    }

    /**
     * 加载优惠套餐的夜间版列表
     */
    private void loadDiscountNightList(){
        // flagDate is the last day the night dialog was shown, or empty if it never was.
        String flagDate=SPUtils.getString(this, "user_discount_date","");
        LogUtil.i(TAG,"flagDate:  "+flagDate);
        String after3days=SPUtils.getString(this, "user_first_date_after_three","");
        // With no stored first-join date, or no server date yet, both checks are skipped and
        // isShowDialog keeps its current value, false on a fresh page.
        if(!StrUtil.isEmpty(after3days)){
            if(!StrUtil.isEmpty(date)){
                Date after3daysDate=TimeUtils.getDate(after3days,"yyyy-MM-dd");
                Date currentDate=TimeUtils.getDate(date,"yyyy-MM-dd");
                // 点击日期是在用户首次加入三天之后。
                if(currentDate.after(after3daysDate)){
                    isShowDialog=false;
                }else if(!"".equals(flagDate)&&date.equals(flagDate)){
                    isShowDialog=false;

                }else{
                    // First tap of the day inside the window: the day is recorded so a later tap
                    // on the same day takes the branch above. Example: stored first-join day D,
                    // date equal to D and empty flagDate give a dialog and save D.
                    SPUtils.saveString(this, "user_discount_date",date);
                    isShowDialog=true;

                }
            }
        }
        LogUtil.i(TAG,"isShowDialog:  "+isShowDialog);
        Bundle bundle=new Bundle();
        bundle.putString("comboId",comboId);
        bundle.putBoolean("isShowDialog", isShowDialog);
        startActivity(DividTimeRentalActivity2.class, bundle);
        // finish removes this page from the back stack, so Back from the rental screen skips it.
        finish();
    }
    /**
     * 加载优惠套餐的中午版列表
     */
    private void loadDiscountNoonList(){
        // The key defaults to 0 when it was never written; the first noon tap stores 1, so the
        // noon dialog is requested only once while the preferences keep that value.
        String first= SPUtils.getString(this, "user_discount_noon_first","0");
        LogUtil.i(TAG, "loadDiscountNoonList :" + first);
        LogUtil.i(TAG,"isShowNoonDialog0:  "+isShowNoonDialog);
        if ("0".equals(first)) {
            SPUtils.saveString(this, "user_discount_noon_first", "1");
            isShowNoonDialog=true;
        }else{
            isShowNoonDialog=false;
        }
        LogUtil.i(TAG, "isShowNoonDialog1:  " + isShowNoonDialog);
        Bundle bundle=new Bundle();
        bundle.putString("comboId",comboId);
        bundle.putBoolean("isShowNoonDialog",isShowNoonDialog);
        // Noon uses the Bundle key isShowNoonDialog rather than isShowDialog, so the receiving
        // screen gets the two flags under separate keys.
        startActivity(DividTimeRentalActivity2.class,bundle);
        finish();
    }
}
