/*
 * Robolectric tests drive the city picker, the change-city list and the packages screen through
 * AppHost helpers, each test starting under the freshStart rule. cities() opens the city screen
 * from home's label and lets its list load. names() reads the City names behind a ListView.
 * touchS() presses the side bar at the letter S. The tests then check MyApplication.currentCity,
 * home's label, the row the side bar selects, and the Intents the package buttons start.
 */
package cn.zaldarix.app.cityvio;

import static cn.zaldarix.app.AppHost.home;
import static cn.zaldarix.app.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.CitiesActivity;
import cn.zaldarix.app.activity.common.CityListActivity;
import cn.zaldarix.app.activity.discount.DiscountActivity;
import cn.zaldarix.app.activity.divid.DividTimeRentalActivity2;
import cn.zaldarix.app.bean.City;

import feezu.wcz_lib.tools.SPUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Choose a city, and the packages screen (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class CityTest {
    /** The stand-in's cities in the lists' order (by pinyin). */
    static final List<String> SORTED = Arrays.asList("北京市", "长沙市", "成都市", "重庆市", "大连市", "广州市", "海口市",
            "杭州市", "昆明市", "南京市", "青岛市", "上海市", "深圳市", "苏州市", "天津市", "武汉市", "厦门市", "西安市");

    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    /** Home, then its city label: the city screen with its list loaded. */
    static Activity[] cities() throws Exception {
        Activity home = home();
        Activity cities = open(home, R.id.tv_city);
        assertEquals(CitiesActivity.class, cities.getClass());
        // Runs the app for up to 2000 ms so the city list is filled before any caller reads it.
        AppHost.run(2000);
        return new Activity[]{home, cities};
    }

    /**
     * The adapter counts header rows first, so the loop starts past them and casts each later item
     * to City. With one header and 18 cities, getCount() is 19 and i runs 1 to 18.
     */
    static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            out.add(((City) adapter.getItem(i)).cityName);
        }
        return out;
    }

    @Test
    public void aCityChosenFromTheListShowsOnHome() throws Exception {
        Activity[] a = cities();
        ListView list = (ListView) a[1].findViewById(R.id.listview_cities);
        assertEquals(SORTED, names(list));
        // A name's index skips the headers, so it is shifted back into adapter positions. 杭州市 is
        // index 7 in SORTED, so with one header row it sits at position 8.
        int row = names(list).indexOf("杭州市") + list.getHeaderViewsCount();
        list.performItemClick(null, row, row);
        assertTrue(a[1].isFinishing());
        assertEquals("330100", MyApplication.currentCity.cityId);
        // back on home, which resumes
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a[0]);
        assertEquals("杭州市", ((TextView) a[0].findViewById(R.id.tv_city)).getText().toString());
    }

    @Test
    public void hotAndLocatedCitiesCanBeChosen() throws Exception {
        Activity[] a = cities();
        GridLayout hot = (GridLayout) a[1].findViewById(R.id.gl_container);
        assertEquals(Arrays.asList("上海市", "北京市", "广州市", "深圳市", "杭州市", "成都市"), AppHost.texts(hot));
        // Child 3 of the hot grid is 深圳市, whose id 440300 becomes the current city.
        hot.getChildAt(3).performClick();
        assertEquals("440300", MyApplication.currentCity.cityId);

        // A second city screen is opened to check the located-city row. It shows 上海市, and tapping
        // it finishes the screen and selects 310100.
        a = cities();
        assertEquals("上海市", ((TextView) a[1].findViewById(R.id.tv_city)).getText().toString());
        a[1].findViewById(R.id.rl_current_city).performClick();
        assertTrue(a[1].isFinishing());
        assertEquals("310100", MyApplication.currentCity.cityId);
    }

    @Test
    public void theSideBarJumpsToTheLetter() throws Exception {
        Activity cities = cities()[1];
        ListView list = (ListView) cities.findViewById(R.id.listview_cities);
        touchS(cities.findViewById(R.id.sidebar));
        assertEquals("S", ((TextView) cities.findViewById(R.id.dialog)).getText().toString());
        assertEquals(View.VISIBLE, cities.findViewById(R.id.dialog).getVisibility());
        assertEquals("上海市", ((City) list.getItemAtPosition(list.getSelectedItemPosition())).cityName);
    }

    /** 27 letters A..Z, #: touches the middle of "S" (index 18). */
    static void touchS(View sideBar) {
        // Takes the middle of slot 18 among 27 equal slots. With a 540 px bar, y = 540 × 18.5 / 27
        // = 370. Only ACTION_DOWN is sent, at x = 5.
        float y = sideBar.getHeight() * (18.5f / 27);
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
    }

    /** The change-city screen, also when it comes back (its list then from the cache) (issue 26). */
    @Test
    public void theChangeCityListIsSortedUnderOneHeaderAfterAResume() throws Exception {
        Activity screen = AppHost.start(new Intent(AppHost.app(), CityListActivity.class));
        AppHost.run(2000);
        // The resume reloads the list, which per the javadoc then comes from the cache. The
        // assertions after it must still see one header and the same order.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        AppHost.run(2000);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(SORTED, names(list));
        touchS(screen.findViewById(R.id.sidebar));
        // 上海市 is the first S name in SORTED, so the jump selects it.
        assertEquals("上海市", ((City) list.getItemAtPosition(list.getSelectedItemPosition())).cityName);
    }

    @Test
    public void packagesOpenTheRentalListWithTheirComboId() throws Exception {
        // Today's date, in the same yyyy-MM-dd form as the saved "user_discount_date".
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Seeds this preference before home starts; the value lies far ahead of today.
        SPUtils.saveString(AppHost.app(), "user_first_date_after_three", "2099-01-01");
        Activity home = home();

        home.findViewById(R.id.taocan).performClick();
        Activity discount = AppHost.follow(5000);
        assertEquals(DiscountActivity.class, discount.getClass());
        AppHost.run(1000);
        discount.findViewById(R.id.discount_night).performClick();
        // nextStarted only yields the Intent, so the night screen is started explicitly below to
        // see its dialog.
        Intent night = AppHost.nextStarted(1000);
        assertEquals(DividTimeRentalActivity2.class.getName(), night.getComponent().getClassName());
        // The night package carries comboId "1" and the noon one carries "2".
        assertEquals("1", night.getStringExtra("comboId"));
        assertTrue(night.getBooleanExtra("isShowDialog", false));
        assertEquals(today, SPUtils.getString(AppHost.app(), "user_discount_date", ""));
        AppHost.start(night);
        AppHost.run(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("夜间套餐说明"));
        dialog.dismiss();

        home.findViewById(R.id.taocan).performClick();
        discount = AppHost.follow(5000);
        discount.findViewById(R.id.discount_noon).performClick();
        // Unlike nextStarted, follow hands back the launched screen, so its views can be checked.
        Activity noon = AppHost.follow(5000);
        assertEquals("2", noon.getIntent().getStringExtra("comboId"));
        assertEquals(View.VISIBLE, noon.findViewById(R.id.mrl11).getVisibility());
        AppHost.run(2000);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("午间套餐说明"));
    }
}
