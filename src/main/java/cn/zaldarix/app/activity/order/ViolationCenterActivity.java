/*
 * Hosts two pages of VioCenterFragment for the two violation kinds, created with "type" arguments
 * VIO_DZ and VIO_CZ. The radio buttons and the ViewPager keep each other in step through the
 * static type field, where page index = type - 1. The fragment list starts empty and is filled on
 * the first onResume; later resumes refresh both pages instead of rebuilding them. Because type is
 * static, a newly opened screen starts on the tab last viewed in the process.
 */
package cn.zaldarix.app.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.fragment.Base.BaseListFragment;
import cn.zaldarix.app.fragment.VioCenterFragment;
import cn.zaldarix.app.manager.BaseActivity;

import java.util.ArrayList;

public class ViolationCenterActivity extends BaseActivity {

    public static final int VIO_DZ = 1;//待缴罚单
    public static final int VIO_CZ = 2;//处罚罚单
    /**
     * type is 1 or 2 and maps to pager position type - 1.
     */
    private static int type = VIO_DZ;
    private TextView back;
    private RadioButton radio_dz, radio_cz;
    private ViewPager pager;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected int initContentView() {
        return R.layout.activity_violation_center;
    }

    @Override
    public void initWidget() {
        findViews();
        initView();
    }

    private void initView() {
        back.setOnClickListener(this);
        radio_cz.setOnClickListener(this);
        radio_dz.setOnClickListener(this);
        // The adapter is attached while the list is still empty, so the pager reports zero pages
        // until onResume fills it.
        pager.setAdapter(fragmentAdapter);
        radio_cz.setChecked(type == VIO_CZ);
        radio_dz.setChecked(type == VIO_DZ);
    }

    private void findViews() {
        back = find(R.id.back);
        pager = find(R.id.pager);
        // With two pages, a limit of 1 keeps the other page alive whichever one is shown.
        pager.setOffscreenPageLimit(1);
        radio_dz = find(R.id.radio_dz);
        radio_cz = find(R.id.radio_cz);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to position 1 gives type 2 (VIO_CZ), which checks radio_cz; position 0
                // gives VIO_DZ.
                type = position + 1;
                radio_cz.setChecked(type == VIO_CZ);
                radio_dz.setChecked(type == VIO_DZ);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    PagerAdapter fragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager shows the fragments the system restored, not the new
            // ones in the list, so the list takes the ones shown and a resume refreshes them.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty list is assumed to hold both pages at indexes 0 and 1, and each must be a
        // BaseListFragment for the casts to succeed.
        if (fragments != null && fragments.size() > 0) {
            BaseListFragment fragment1 = (BaseListFragment) fragments.get(0);
            BaseListFragment fragment2 = (BaseListFragment) fragments.get(1);
            fragment1.reFresh();
            fragment2.reFresh();
        } else {
            if (fragments != null) {
                fragments.clear();
            }
            // Each page learns its kind only from the "type" argument set here.
            VioCenterFragment vioCenterFragment_dz = new VioCenterFragment();
            VioCenterFragment vioCenterFragment_cz = new VioCenterFragment();
            Bundle bundle_dz = new Bundle();
            bundle_dz.putInt("type", VIO_DZ);
            vioCenterFragment_dz.setArguments(bundle_dz);
            Bundle bundle_cz = new Bundle();
            bundle_cz.putInt("type", VIO_CZ);
            vioCenterFragment_cz.setArguments(bundle_cz);
            if (fragments != null) {
                fragments.add(vioCenterFragment_dz);
                fragments.add(vioCenterFragment_cz);
            }
            // The adapter must be told about the new items before setCurrentItem, or the pager
            // would still see zero pages. The selected page is then restored from the static type.
            fragmentAdapter.notifyDataSetChanged();
            pager.setCurrentItem(type - 1);
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.radio_dz:
            case R.id.radio_cz:
                // Both radio buttons share one handler, which moves the pager to match.
                setRadio(v.getId());
                break;
        }
    }

    /**
     * Clicking radio_cz sets type to 2 and moves the pager to page 1. The resulting onPageSelected
     * sets the same values again, so nothing conflicts.
     */
    private void setRadio(int id) {
        radio_cz.setChecked(R.id.radio_cz == id);
        radio_dz.setChecked(R.id.radio_dz == id);
        type = id == R.id.radio_dz ? VIO_DZ : VIO_CZ;
        pager.setCurrentItem(type - 1);
    }
}
