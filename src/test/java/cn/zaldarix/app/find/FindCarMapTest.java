/*
 * Robolectric tests of the map screens: the car map opened by home's use button, the noon package
 * map, and the shop map reached from the book list. Each test opens its map, gives it window focus
 * by hand and waits. It then acts through views, popups and synthetic touch events. Results are
 * read from the map's centre, the address labels, toasts, and the texts of the info window a
 * marker tap adds as the MapView's last child. The static helpers are also used by
 * FindCarListTest; tap projects a fixed coordinate to screen pixels, so it depends on the map's
 * current centre and zoom.
 */
package cn.zaldarix.app.find;

import static cn.zaldarix.app.AppHost.clickText;
import static cn.zaldarix.app.AppHost.home;
import static cn.zaldarix.app.AppHost.open;
import static cn.zaldarix.app.AppHost.popup;
import static cn.zaldarix.app.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.divid.DividTimeMapActivity2;
import cn.zaldarix.app.activity.divid.DivideCarDetailActivity2;
import cn.zaldarix.app.activity.reserve.ReserveCarDetailActivity;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Finding a car on the map ("use" on home), and long-rent shops on the map ("book" on home, then its map link). */
@RunWith(RobolectricTestRunner.class)
public class FindCarMapTest {
    /** Stations and a shop of the backend's data file, and the location stand-in's fix. */
    static final LatLng PEOPLES_SQUARE = new LatLng(31.2317, 121.4757);
    static final LatLng NANJING_ROAD = new LatLng(31.2380, 121.4840);
    static final LatLng SHOP = new LatLng(31.2330, 121.4720);
    /**
     * HERE is where the my-location button must bring the centre back, within assertNear's
     * tolerance.
     */
    static final LatLng HERE = new LatLng(31.2304, 121.4737);

    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    @Test
    public void useShowsNearbyCarsAndATappedCarLeadsToItsDetail() throws Exception {
        Activity map = openMap();
        MapView mv = (MapView) map.findViewById(R.id.mapview);
        tap(mv, PEOPLES_SQUARE);
        List<String> shown = AppHost.texts(mv);
        assertTrue(shown.toString(), shown.contains("大众帕萨特") && shown.contains("人民广场站") && shown.contains("/时均"));

        // The tap's info window is the MapView's last child; clicking it opens the car detail with
        // carId 6 and businessType 3 as string extras.
        mv.getChildAt(mv.getChildCount() - 1).performClick();
        Intent detail = AppHost.nextStarted(2000);
        assertEquals(DivideCarDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("carId"));
        assertEquals("3", detail.getStringExtra("businessType"));
    }

    @Test
    public void theMapFiltersByPriceGearboxTypeAndPeriod() throws Exception {
        Activity map = openMap();
        MapView mv = (MapView) map.findViewById(R.id.mapview);
        map.findViewById(R.id.mrl_filter).performClick();
        View filter = popup();
        filter.findViewById(R.id.cb_price11).performClick();
        filter.findViewById(R.id.cb_hand).performClick();
        filter.findViewById(R.id.cb_economic).performClick();
        // Taken together, the three ticked boxes leave PEOPLES_SQUARE with no window and only the
        // 捷达 at NANJING_ROAD, with 手/油 and 10.00.
        filter.findViewById(R.id.tv_sure).performClick();
        AppHost.run(2000);

        tap(mv, PEOPLES_SQUARE);
        assertEquals(0, AppHost.texts(mv).size());
        tap(mv, NANJING_ROAD);
        List<String> shown = AppHost.texts(mv);
        assertTrue(shown.toString(), shown.contains("捷达") && shown.contains("手/油") && shown.contains("\uffe510.00"));

        // 日租: the same filter on day prices
        map.findViewById(R.id.mrl_title2).performClick();
        // Switching the period reruns the search with the filter kept, now on day prices: the same
        // 捷达 shows 100.00 and /日均.
        AppHost.run(2000);
        tap(mv, NANJING_ROAD);
        shown = AppHost.texts(mv);
        assertTrue(shown.toString(), shown.contains("捷达") && shown.contains("\uffe5100.00") && shown.contains("/日均"));
    }

    @Test
    public void aFilterThatLeavesNoCarSaysSo() throws Exception {
        Activity map = openMap();
        MapView mv = (MapView) map.findViewById(R.id.mapview);
        map.findViewById(R.id.mrl_filter).performClick();
        View filter = popup();
        filter.findViewById(R.id.cb_price33).performClick();
        filter.findViewById(R.id.tv_sure).performClick();
        AppHost.run(2000);

        // On the map an empty result is reported by toast, where the list shows a warning panel
        // instead.
        assertEquals("亲，对不起，未能找到可租车辆", ShadowToast.getTextOfLatestToast());
        tap(mv, PEOPLES_SQUARE);
        assertEquals(0, AppHost.texts(mv).size());
    }

    @Test
    public void theFilterSearchesAroundTheMapBeforeAnyLocationFix() throws Exception {
        // a fresh start on a phone that finds no position: the map has reported no centre yet
        DividTimeMapActivity2.latLng = null;
        System.setProperty("location.lat", "0");
        try {
            Activity map = openMap();
            MapView mv = (MapView) map.findViewById(R.id.mapview);
            map.findViewById(R.id.mrl_filter).performClick();
            popup().findViewById(R.id.tv_sure).performClick();
            AppHost.run(2000);
            tap(mv, PEOPLES_SQUARE);
            assertTrue(AppHost.texts(mv).toString(), AppHost.texts(mv).contains("大众帕萨特"));
        } finally {
            // Cleared in finally because a system property outlives the test within the same JVM.
            System.clearProperty("location.lat");
        }
    }

    @Test
    public void thePriceBoxesTakeOnlyAWholeNumberOfYuan() throws Exception {
        Activity map = openMap();
        MapView mv = (MapView) map.findViewById(R.id.mapview);
        map.findViewById(R.id.mrl_filter).performClick();
        View filter = popup();
        EditText min = (EditText) filter.findViewById(R.id.et_min_price);
        EditText max = (EditText) filter.findViewById(R.id.et_max_price);
        // Text typed this way is refused as a Chinese numeral, leaving the box empty, and an
        // 11-digit number is cut to the 9 digits 100000000.
        type(min, "三十");
        type(max, "10000000000");
        assertEquals("", min.getText().toString());
        assertEquals("100000000", max.getText().toString());
        type(min, "0");
        // The max box is emptied with setText first, because typed text is committed at the cursor
        // and would otherwise join the 100000000 already there.
        max.setText("");
        type(max, "20元");
        filter.findViewById(R.id.tv_sure).performClick();
        AppHost.run(2000);

        tap(mv, PEOPLES_SQUARE);
        List<String> shown = AppHost.texts(mv);
        // With a range from 0 up to 20, PEOPLES_SQUARE shows a car at 16.00 but not the Passat.
        assertTrue(shown.toString(), shown.contains("\uffe516.00") && !shown.contains("大众帕萨特"));
    }

    @Test
    public void pickingADistrictCentresTheMapThere() throws Exception {
        Activity map = openMap();
        map.findViewById(R.id.rl_zone).performClick();
        AppHost.run(2000);
        // Picking 静安区 from the zone list names it in tv_zone, centres the map on that district's
        // point and shows that point's address in tv_loc.
        clickRow((ListView) map.findViewById(R.id.listview_district), "静安区");
        AppHost.run(2000);

        assertEquals("静安区", text(map, R.id.tv_zone));
        assertNear(new LatLng(31.2286, 121.4478), target(map));
        assertEquals("上海市静安区南京西路1686号", text(map, R.id.tv_loc));
    }

    @Test
    public void searchingAPlaceMovesTheMapThere() throws Exception {
        Activity map = openMap();
        EditText search = (EditText) map.findViewById(R.id.et_search);
        search.performClick();
        AppHost.run(1000);
        search.setText("东方明珠");
        AppHost.run(1000);
        // The waits let the typed text produce its suggestion rows before clickRow looks for 东方明珠;
        // picking it recentres the map and updates tv_loc.
        clickRow((ListView) map.findViewById(R.id.listview), "东方明珠");
        AppHost.run(2000);

        assertNear(new LatLng(31.2454, 121.5063), target(map));
        assertEquals("上海市浦东新区世纪大道1号", text(map, R.id.tv_loc));
    }

    @Test
    public void myLocationButtonBringsTheMapBack() throws Exception {
        Activity map = openMap();
        MapView mv = (MapView) map.findViewById(R.id.mapview);
        // Dragging 150 px right and 100 px down moves the centre more than 0.005 degrees of
        // longitude from HERE; the address shown is saved to compare after the return.
        drag(mv, 150, 100);
        AppHost.run(1000);
        assertTrue(Math.abs(target(map).longitude - HERE.longitude) > 0.005);
        String movedTo = text(map, R.id.tv_loc);

        // The my-location button recentres on HERE and replaces the dragged-to address.
        map.findViewById(R.id.ibn_your_loc).performClick();
        AppHost.run(2000);
        assertNear(HERE, target(map));
        assertTrue(!movedTo.equals(text(map, R.id.tv_loc)));
    }

    @Test
    public void theNoonPackageMapShowsPackagePricesAndSearchesNearbyStations() throws Exception {
        Activity home = home();
        home.findViewById(R.id.taocan).performClick();
        Activity packages = AppHost.follow(5000);
        packages.findViewById(R.id.discount_noon).performClick();
        Activity list = AppHost.follow(5000);
        // The noon package map is reached through the package list's toolbar, with the same focus
        // call and wait as openMap.
        clickText(list.findViewById(R.id.toolbar), "地图");
        Activity map = AppHost.follow(5000);
        map.onWindowFocusChanged(true);
        AppHost.run(3000);

        // Package mode shows pll_discount_noon and hides pll_filter, and its windows show package
        // prices without /时均.
        assertEquals(View.VISIBLE, map.findViewById(R.id.pll_discount_noon).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.pll_filter).getVisibility());
        MapView mv = (MapView) map.findViewById(R.id.mapview);
        tap(mv, PEOPLES_SQUARE);
        List<String> shown = AppHost.texts(mv);
        assertTrue(shown.toString(), shown.contains("大众帕萨特") && shown.contains("\uffe555.00") && !shown.contains("/时均"));

        // 选择地址: search stations near the map centre by keyword
        map.findViewById(R.id.rl_search_loc).performClick();
        EditText search = (EditText) map.findViewById(R.id.et_search);
        search.performClick();
        AppHost.run(1000);
        search.setText("静安");
        // Here the keyword is sent with btn_search_loc; picking 静安寺 recentres the map while
        // package mode stays on.
        map.findViewById(R.id.btn_search_loc).performClick();
        AppHost.run(1000);
        clickRow((ListView) map.findViewById(R.id.listview), "静安寺");
        AppHost.run(2000);
        assertNear(new LatLng(31.2296, 121.4523), target(map));
        assertEquals(View.VISIBLE, map.findViewById(R.id.pll_discount_noon).getVisibility());
    }

    @Test
    public void bookShowsShopsOnTheMapAndOpensACarType() throws Exception {
        Activity home = home();
        home.findViewById(R.id.book).performClick();
        Activity list = AppHost.follow(5000);
        clickText(list.findViewById(R.id.toolbar), "地图");
        Activity map = AppHost.follow(5000);
        map.onWindowFocusChanged(true);
        AppHost.run(3000);

        MapView mv = (MapView) map.findViewById(R.id.mapview);
        tap(mv, SHOP);
        View window = mv.getChildAt(mv.getChildCount() - 1);
        assertEquals("捷达", text(window, R.id.tv_car_name));
        // A shop's window pages through its car types; tv_index_in_page reads position/count, here
        // 1/4, and the right arrow moves to the second type, 大众朗逸.
        assertEquals("1/4", text(window, R.id.tv_index_in_page));
        assertEquals("/日", text(window, R.id.tv_hour_day));
        window.findViewById(R.id.ibn_arrow2right).performClick();
        assertEquals("2/4", text(window, R.id.tv_index_in_page));
        assertEquals("大众朗逸", text(window, R.id.tv_car_name));

        // 月租 from the period popup
        map.findViewById(R.id.mrl_title2).performClick();
        // Month rent from the period popup redraws the windows, so the shop is tapped again and
        // the window fetched anew before reading the month price and unit.
        popup().findViewById(R.id.prl_month_rent).performClick();
        AppHost.run(2000);
        tap(mv, SHOP);
        window = mv.getChildAt(mv.getChildCount() - 1);
        assertEquals("\u00a52800.00", text(window, R.id.tv_price));
        assertEquals("/月", text(window, R.id.tv_hour_day));

        // rl_car_info opens the type's detail with carId 4 and type 3, where the list's default
        // gives type 2.
        window.findViewById(R.id.rl_car_info).performClick();
        Intent detail = AppHost.nextStarted(2000);
        assertEquals(ReserveCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("carId"));
        assertEquals("3", detail.getStringExtra("type"));
    }

    // ---- helpers ----

    /** Home's "use" button, then the map once its window has focus (which starts the location). */
    static Activity openMap() throws Exception {
        // open presses home's use button and returns the activity it starts; the 3 second wait
        // lets the location and nearby cars arrive.
        Activity map = open(home(), R.id.use);
        map.onWindowFocusChanged(true);
        AppHost.run(3000);
        return map;
    }

    static LatLng target(Activity map) {
        // The centre is read from the map's current status, so it reflects a drag, search or
        // location move once its wait is over.
        MapStatus status = ((MapView) map.findViewById(R.id.mapview)).getMap().getMapStatus();
        return status.target;
    }

    static void assertNear(LatLng expected, LatLng actual) {
        // Latitude and longitude must each be within 1e-4 degrees, and the actual point is the
        // failure message.
        assertTrue(actual.toString(), Math.abs(expected.latitude - actual.latitude) < 1e-4
                && Math.abs(expected.longitude - actual.longitude) < 1e-4);
    }

    /** A finger tap just above a map point (markers stand on their point). */
    static void tap(MapView mv, LatLng at) {
        // The point must still be on screen after projection; down and up at the same spot 50 ms
        // apart read as a tap, and the half-second wait lets the window be added.
        Point p = mv.getMap().getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        AppHost.run(500);
    }

    /** A finger drag across the map by (dx, dy) pixels. */
    static void drag(MapView mv, int dx, int dy) {
        // The drag starts at the view's centre and moves in five equal steps 20 ms apart; with dx
        // 150 the x offsets are +30, +60, +90, +120 and +150 before the up at 150 ms.
        float x = mv.getWidth() / 2f;
        float y = mv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5f, y + dy * i / 5f, 0));
        }
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Text typed on the keyboard into the box, as its input connection takes it. */
    static void type(EditText box, String text) {
        // A commit with 1 leaves the cursor after the inserted text, so repeated calls append to
        // what the box holds.
        box.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /** Clicks the list row showing the text. */
    static void clickRow(ListView list, String text) {
        // Only laid-out children are searched, so a row scrolled off screen is not found; adding
        // the first visible position turns a child index into an adapter position, so child 2 with
        // 5 first visible is position 7.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // The failure lists every text in the visible rows so the message shows what was there
        // instead.
        throw new AssertionError("no row " + text + " in " + AppHost.texts(list));
    }
}
