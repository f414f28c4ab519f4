/*
 * Hosts a VioListFragment in fl_container. The first onResume creates it with the launching
 * Intent's extras as its arguments, and every later resume tells it to reFresh.
 */
package cn.zaldarix.app.activity.order;

import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.zaldarix.app.R;
import cn.zaldarix.app.fragment.VioListFragment;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;

/**
 * 订单的违章记录: VioListFragment 的宿主, 把传来的 orderId 和 rentType 交给它
 */
public class ViolationActivity extends BaseActivity {

    /**
     * Null until the first onResume; a non-null value is what marks the list as already built.
     */
    private VioListFragment fragment;

    @Override
    protected int initContentView() {
        return R.layout.activity_violation;
    }

    @Override
    public void initWidget() {
        Toolbar toolbar = find(R.id.toolbar);
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.title_violation_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 第一次显示时建列表, 之后每次回来 (如违章详情关闭后) 刷新
        if (fragment != null) {
            fragment.reFresh();
        } else {
            fragment = new VioListFragment();
            // The extras Bundle is handed over as it is, so the fragment sees the same keys the
            // caller put in the Intent.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        }
    }

    @Override
    public void widgetClick(View v) {
    }
}
