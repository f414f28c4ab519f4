// Stand-in for the ViewPagerIndicator library: a horizontal strip of tabs showing the page titles
// of a ViewPager's adapter; tapping a tab shows its page, the shown page's tab is highlighted, and
// setPopInfo puts a count badge on tabs. Built in code, no resources.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabPageIndicator extends HorizontalScrollView {

    private static final int COLOR_SELECTED = 0xFF2BB673;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final LinearLayout tabLayout;
    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();
    private ViewPager viewPager;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        viewPager = pager;
        // Each call adds another listener, so binding again keeps the earlier ones. The library's
        // setViewPager instead returns at once when the same pager is bound again, and otherwise
        // sets the pager's single OnPageChangeListener in place of any old one.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        buildTabs();
        setCurrentItem(initialPosition);
    }

    /** Shows the page and highlights its tab. */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        select(item);
    }

    /** Badge text per tab index; an empty text or "0" (the orders screen clears with it) hides that tab's badge. Tabs not in the map keep theirs. */
    public void setPopInfo(Map<Integer, String> info) {
        if (info == null) {
            return;
        }
        for (Map.Entry<Integer, String> e : info.entrySet()) {
            Integer index = e.getKey();
            if (index == null || index < 0 || index >= badges.size()) {
                continue;
            }
            TextView badge = badges.get(index);
            String text = e.getValue();
            badge.setText(text);
            badge.setVisibility(text == null || text.isEmpty() || "0".equals(text) ? View.GONE : View.VISIBLE);
        }
    }

    private void buildTabs() {
        tabLayout.removeAllViews();
        titles.clear();
        badges.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gives zero tabs in this stub, whereas the library's
        // setViewPager throws IllegalStateException.
        int count = adapter == null ? 0 : adapter.getCount();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.HORIZONTAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding((int) (12 * density), (int) (10 * density), (int) (12 * density), (int) (10 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });

            TextView title = new TextView(getContext());
            CharSequence text = adapter.getPageTitle(i);
            title.setText(text == null ? "" : text);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.addView(title);

            TextView badge = new TextView(getContext());
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setTextColor(Color.WHITE);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth((int) (16 * density));
            badge.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFE53935);
            bg.setCornerRadius(8 * density);
            badge.setBackground(bg);
            badge.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (4 * density);
            tab.addView(badge, lp);

            titles.add(title);
            badges.add(badge);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < titles.size(); i++) {
            boolean selected = i == position;
            TextView title = titles.get(i);
            title.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            title.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tabLayout.getChildAt(i).setSelected(selected);
        }
        if (position >= 0 && position < tabLayout.getChildCount()) {
            final View tab = tabLayout.getChildAt(position);
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
