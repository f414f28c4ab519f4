package cn.zaldarix.app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.zaldarix.app.AppHost;
import cn.zaldarix.app.R;
import cn.zaldarix.app.Stub;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.manager.AppManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Orders: the list, the order detail, cancel, renew, invoice (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    static final String PHONE = "13900000001";

    @Before
    public void setUp() throws Exception {
        Stub.call("reset");
        Stub.call("user", "phone", PHONE, "idStatus", "1", "driverStatus", "1");
    }

    @After
    public void tearDown() {
        AppManager.getAppManager().finishAllActivity();
    }

    /** Home, its "order" button, the login it asks for, then the orders screen. */
    static Activity orders() throws Exception {
        AppHost.launch();
        Activity home = AppHost.follow(20000);
        home.findViewById(R.id.order).performClick();
        Activity login = AppHost.follow(5000);
        ((TextView) login.findViewById(R.id.et_phone)).setText(PHONE);
        ((TextView) login.findViewById(R.id.et_pwd)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        Activity orders = AppHost.follow(10000);
        AppHost.run(2000);
        return orders;
    }

    static RecyclerView list(Activity orders, int tab) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        AppHost.run(500);
        return (RecyclerView) pager.getChildAt(tab).findViewById(R.id.base_list_recycler);
    }

    @Test
    public void theListShowsOngoingOrders() throws Exception {
        Stub.call("order", "status", "1", "orderPayStatus", "1", "paid", "100.00");
        Activity orders = orders();
        assertEquals(OrdersManageActivity.class, orders.getClass());
        RecyclerView rv = list(orders, 0);
        List<String> texts = AppHost.texts(rv);
        System.out.println("TEXTS " + texts);
        assertTrue(texts.toString(), texts.size() > 2);
    }
}
