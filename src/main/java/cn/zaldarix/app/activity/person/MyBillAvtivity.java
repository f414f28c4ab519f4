/*
 * Two-tab bill screen: a ViewPager backed by a FragmentPagerAdapter pages between a
 * TransactionFragment and a WithDrawFragment. A TabPageIndicator shows the tab titles and starts
 * on the first page. The titles and fragments arrays are paired by index, so they must keep the
 * same length and order.
 */
package cn.zaldarix.app.activity.person;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;

import cn.zaldarix.app.R;
import cn.zaldarix.app.fragment.TransactionFragment;
import cn.zaldarix.app.fragment.WithDrawFragment;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;

/**
 * 我的账单: 交易明细(TransactionFragment) 和 退款记录(WithDrawFragment) 两页
 */
public class MyBillAvtivity extends BaseActivity {

    private String[] titles = {"交易明细", "退款记录"};
    /**
     * Both fragments are created together with the activity, and getItem hands out these same
     * instances rather than new ones.
     */
    private Fragment[] fragments = {new TransactionFragment(), new WithDrawFragment()};

    @Override
    protected int initContentView() {
        return R.layout.activity_my_bill;
    }

    @Override
    public void initWidget() {
        Toolbar toolbar = find(R.id.toolbar);
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.my_bill);

        ViewPager pager = find(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Uses the same position as getItem, so a third fragment without a third title
                // would throw ArrayIndexOutOfBoundsException here.
                return titles[position];
            }
        });
        ((TabPageIndicator) find(R.id.indicator)).setViewPager(pager, 0);
    }

    @Override
    public void widgetClick(View v) {
    }
}
