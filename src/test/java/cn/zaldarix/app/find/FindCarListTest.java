/*
 * Robolectric tests that open the car lists from the home screen and check them against the
 * backend's data. They cover paging and pull-to-refresh, sorting by price, the filters, the noon
 * package's explanation dialog, the long-rent car types, and a filter that carries over to the map
 * and back. Each test reaches its list through openList or through home and AppHost.follow, then
 * waits with AppHost.run after each action so requests and UI updates finish before the asserts.
 * Every item count asserted here is the cars plus one, and the first test shows that extra last
 * item is the row with the end-of-list text.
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
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.reserve.ReserveCarDetailActivity;

import com.baidu.mapapi.map.MapView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The nearby cars list (home's rent button), the long-rent car types list ("book") and the way to the map and back. */
@RunWith(RobolectricTestRunner.class)
public class FindCarListTest {
    @Rule
    public final TestRule freshStart = AppHost.freshStart();

    @Test
    public void theListShowsFifteenCarsAPageAndPullingRefreshesIt() throws Exception {
        Activity list = openList(R.id.bt_wyzc);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.my_recycler);
        // The first load holds 15 cars, with the footer as the 16th item at index 15.
        assertEquals(15 + 1, rv.getAdapter().getItemCount());

        // Scrolling to index 15, the footer, and waiting 3 seconds lets the next page arrive; the
        // data holds three more cars, so the count becomes 18 plus the footer, which is now at
        // index 18.
        rv.smoothScrollToPosition(15);
        AppHost.run(3000);
        assertEquals(18 + 1, rv.getAdapter().getItemCount());
        rv.scrollToPosition(18);
        AppHost.run(500);
        // Once every car is loaded, the footer at index 18 carries the end-of-list text.
        assertTrue(AppHost.texts(rv).contains("没有更多车辆信息"));

        rv.scrollToPosition(0);
        AppHost.run(500);
        // The scroll to 0 first puts the list at its top so the pull starts there; the refresh
        // then reloads from the first page, taking the count from 18 back to 15 plus the footer.
        AppHost.pull((ViewGroup) list.findViewById(R.id.refresh));
        AppHost.run(3000);
        assertEquals(15 + 1, rv.getAdapter().getItemCount());
    }

    @Test
    public void theListSortsByPriceAndFiltersByGearbox() throws Exception {
        Activity list = openList(R.id.bt_wyzc);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.my_recycler);
        list.findViewById(R.id.mrl_colligate).performClick();
        // The order popup's price row re-sorts the list and sets tv_orderby to 价格; the first child
        // then shows 捷达 at ¥10.00.
        popup().findViewById(R.id.prl_price).performClick();
        AppHost.run(2000);
        assertEquals("价格", text(list, R.id.tv_orderby));
        List<String> first = AppHost.texts(rv.getChildAt(0));
        assertTrue(first.toString(), first.contains("捷达") && first.contains("¥10.00"));

        list.findViewById(R.id.mrl_filter).performClick();
        View filter = popup();
        // Ticking cb_auto_e and confirming narrows the sorted list to 4 cars plus the footer; the
        // first row shows 荣威e50, 自/电 and ¥11.00, so the price order holds after filtering.
        filter.findViewById(R.id.cb_auto_e).performClick();
        filter.findViewById(R.id.tv_sure).performClick();
        AppHost.run(2000);
        assertEquals(4 + 1, rv.getAdapter().getItemCount());
        first = AppHost.texts(rv.getChildAt(0));
        assertTrue(first.toString(), first.contains("荣威e50") && first.contains("自/电") && first.contains("¥11.00"));
    }

    @Test
    public void aFilterThatLeavesNoCarShowsTheWarning() throws Exception {
        Activity list = openList(R.id.bt_wyzc);
        list.findViewById(R.id.mrl_filter).performClick();
        View filter = popup();
        filter.findViewById(R.id.cb_price44).performClick();
        filter.findViewById(R.id.tv_sure).performClick();
        AppHost.run(2000);

        // A price box that no car matches hides the whole refresh layout, list included, and fills
        // tv_warning_title instead.
        assertEquals(View.GONE, list.findViewById(R.id.refresh).getVisibility());
        assertEquals("亲，对不起，未能找到可租车辆...", text(list, R.id.tv_warning_title));
    }

    @Test
    public void theNoonPackageListExplainsThePackage() throws Exception {
        Activity home = home();
        home.findViewById(R.id.taocan).performClick();
        // Home's package button leads to the package screen, whose noon entry opens the list; the
        // extra second lets the list open its explanation dialog, found as the latest dialog.
        AppHost.follow(5000).findViewById(R.id.discount_noon).performClick();
        Activity list = AppHost.follow(5000);
        AppHost.run(1000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> said = AppHost.texts(dialog.getWindow().getDecorView());
        assertTrue(said.toString(), said.contains("午间套餐说明"));
        // The dialog shows the discountNoonCaption string behind leading spaces, so changing
        // either the string or that indent breaks this check.
        assertTrue(said.toString(), said.contains("       " + list.getString(R.string.discountNoonCaption)));
        List<String> first = AppHost.texts(((RecyclerView) list.findViewById(R.id.my_recycler)).getChildAt(0));
        // Package rows show the package price without the /时均 suffix that ordinary car windows on
        // the map show.
        assertTrue(first.toString(), first.contains("¥30.00") && !first.contains("/时均"));
    }

    @Test
    public void bookListsCarTypesAndOpensOne() throws Exception {
        Activity list = openList(R.id.book);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.my_recycler);
        // The book button's list holds car types, not single cars: 6 of them plus the footer, each
        // naming its shop.
        assertEquals(6 + 1, rv.getAdapter().getItemCount());
        List<String> first = AppHost.texts(rv.getChildAt(0));
        assertTrue(first.toString(), first.contains("捷达") && first.contains("人民广场门店"));

        // Clicking a type row starts the reserve detail with carId 4 and type 2 as string extras;
        // nextStarted reads the started intent rather than an opened activity.
        rv.getChildAt(0).performClick();
        Intent detail = AppHost.nextStarted(2000);
        assertEquals(ReserveCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("carId"));
        assertEquals("2", detail.getStringExtra("type"));
    }

    @Test
    public void theFilterGoesWithTheSwitchToTheMapAndBack() throws Exception {
        Activity list = openList(R.id.bt_wyzc);
        list.findViewById(R.id.mrl_filter).performClick();
        View filter = popup();
        filter.findViewById(R.id.cb_hand).performClick();
        filter.findViewById(R.id.tv_sure).performClick();
        AppHost.run(2000);
        assertEquals(2 + 1, ((RecyclerView) list.findViewById(R.id.my_recycler)).getAdapter().getItemCount());

        // The list's toolbar entry opens the map with the filter from the list still applied:
        // PEOPLES_SQUARE then shows no window and NANJING_ROAD shows the 捷达.
        clickText(list.findViewById(R.id.toolbar), "地图");
        Activity map = AppHost.follow(5000);
        // This is the same focus call openMap makes, so this map starts up the way it does from
        // home.
        map.onWindowFocusChanged(true);
        AppHost.run(3000);
        MapView mv = (MapView) map.findViewById(R.id.mapview);
        FindCarMapTest.tap(mv, FindCarMapTest.PEOPLES_SQUARE);
        assertEquals(0, AppHost.texts(mv).size());
        FindCarMapTest.tap(mv, FindCarMapTest.NANJING_ROAD);
        assertTrue(AppHost.texts(mv).contains("捷达"));

        // Going back through the map's toolbar opens a list activity that keeps the filter, so it
        // still holds 2 cars plus the footer.
        clickText(map.findViewById(R.id.toolbar), "车辆列表");
        Activity back = AppHost.follow(5000);
        AppHost.run(2000);
        assertEquals(2 + 1, ((RecyclerView) back.findViewById(R.id.my_recycler)).getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** Home, then the list through the given home button. */
    static Activity openList(int button) throws Exception {
        Activity list = open(home(), button);
        // The 1.5 second wait lets the first page load before callers count rows.
        AppHost.run(1500);
        return list;
    }
}
