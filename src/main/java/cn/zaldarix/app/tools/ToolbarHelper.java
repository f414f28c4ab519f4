/*
 * Builds custom toolbar layouts for activities: a navigation icon with a back action, plus text,
 * image or marquee title views and optional right-side entries that switch between the map and
 * list screens. Most setup methods make the toolbar the support action bar, hide its default
 * title, set a navigation icon, add child views through the set* helpers, and on back either
 * finish the activity or call a listener. Every add call creates a new view, so calling a setup
 * method twice on one toolbar stacks duplicate titles. The static bean and carListTitle fields are
 * shared between calls and carry state from one screen setup to the right-side click handlers.
 */
package cn.zaldarix.app.tools;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.divid.DividTimeMapActivity2;
import cn.zaldarix.app.activity.divid.DividTimeRentalActivity2;
import cn.zaldarix.app.bean.CarListToMap;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.views.AlwaysMarqueeTextView;

import feezu.wcz_lib.tools.LogUtil;

public class ToolbarHelper {

    /**
     * Shared filter state: the listener variant of setNormalTitleAndBack reads bean.book, and the
     * car-list entry's click sends this field, so it must be assigned before either runs.
     */
    public static CarListToMap bean;
    /**
     * Holds the right-side car-list view, written only when the listener variant of
     * setNormalTitleAndBack is given the "地图找车" title.
     */
    public static TextView carListTitle;

    /**
     * 点击ToolBar中后退按钮时的监听
     */
    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface MenuItemClickListener {

        void menuItemClick(MenuItem item);
    }


    /**
     * Log tag passed to LogUtil.i in every back-click handler.
     */
    private static final Object TAG = "ToolbarHelper";


    /**
     * @param title 中间的标题
     */

    public static void setNormalTitleAndBack(final BaseActivity activity, Toolbar toolbar, int title) {

        // A null toolbar makes the whole call do nothing.
        if (toolbar != null) {

            // setSupportActionBar must come first, because getSupportActionBar on the next line
            // returns the bar installed here; hiding its title leaves only the centered view added
            // below.
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);  //隐藏toolbar 默认的 title

            Drawable drawable = activity.getResources().getDrawable(R.drawable.back);
            toolbar.setNavigationIcon(drawable);//设置后退按钮的图片
            toolbar.setNavigationContentDescription(R.string.back);
            //添加title
            setOnlyCenterTitle(activity, toolbar, title);

            // Back simply finishes the activity, with no result and no listener.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "后退按钮被按下，在 ：" + activity.getLocalClassName() + "中");
                    activity.finish();
                }
            });
        }
    }

    /**
     * @param title    中间的标题
     * @param mapTitle 右侧地图入口的文字
     */

    public static void setTitleAndBackAndMap(final BaseActivity activity, Toolbar toolbar,
                                             int title, int mapTitle, final CarListToMap bean) {

        // Same as the plain back-and-title setup, but with the backtohome icon and a right-side
        // map entry.
        if (toolbar != null) {

            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);  //隐藏toolbar 默认的 title

            Drawable drawable = activity.getResources().getDrawable(R.drawable.backtohome);
            toolbar.setNavigationIcon(drawable);//设置后退按钮的图片
            toolbar.setNavigationContentDescription(R.string.back);
            //添加title
            setOnlyCenterTitle(activity, toolbar, title);
            // Passes this method's bean argument, not the static field, into the map entry's click
            // handler.
            setMapTitle(activity, toolbar, mapTitle, bean);
            //返回按钮事件
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "后退按钮被按下，在 ：" + activity.getLocalClassName() + "中");
                    activity.finish();
                }
            });
        }
    }


    /**
     * 头部title左边带back，中间文字
     */
    public static void setTitleAndBackAndText(final BaseActivity activity, Toolbar toolbar, int title) {

        // Produces the same toolbar as the three-argument setNormalTitleAndBack.
        if (toolbar != null) {

            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);  //隐藏toolbar 默认的 title

            Drawable drawable = activity.getResources().getDrawable(R.drawable.back);
            toolbar.setNavigationIcon(drawable);//设置后退按钮的图片
            toolbar.setNavigationContentDescription(R.string.back);
            //添加title
            setOnlyCenterTitle(activity, toolbar, title);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "后退按钮被按下，在 ：" + activity.getLocalClassName() + "中");
                    activity.finish();
                }
            });
        }
    }


    /**
     * @param title    中间的标题
     * @param listener 后退按钮被点击时的监听
     * @return 中间的标题控件，toolbar 为 null 时返回 null
     */

    public static TextView setNormalTitleAndBack(final BaseActivity activity, Toolbar toolbar,
                                                 int title, final OnBackClickListener listener) {

        // Stays null when toolbar is null, so callers must check the return value.
        TextView textview = null;
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);  //隐藏toolbar 默认的 title
            Drawable drawable;
            Resources res = activity.getResources();
            // The title resource is resolved to text so it can be compared with "地图找车"; that title
            // gets the backtohome icon and every other title gets the plain back icon.
            String name = res.getString(title);
            if (name.equals("地图找车")) {
                drawable = activity.getResources().getDrawable(R.drawable.backtohome);
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.back);
            }
            toolbar.setNavigationIcon(drawable);//设置后退按钮的图片
            toolbar.setNavigationContentDescription(R.string.back);
            // Only on the map screen is a right-side car-list entry added; its label depends on
            // bean.book, so the static bean must be non-null here.
            if (name.equals("地图找车")) {
                String carTitle;
                if (bean.book) {
                    carTitle = "车型列表";
                } else {
                    carTitle = "车辆列表";
                }
                // Stored statically so other code can reach the entry after this call.
                carListTitle = setCarListTitle(activity, toolbar, carTitle);
            }
            //添加title
            textview = setOnlyCenterTitle(activity, toolbar, title);

            // Back only logs and calls the listener; the activity is not finished here, and with a
            // null listener the click has no other effect.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "后退按钮被按下，在 ：" + activity.getLocalClassName() + "中");
                    if (listener != null) {
                        listener.onBackClick();
                    }
                }
            });
        }
        return textview;
    }


    /**
     * @param title 中间的图片
     */
    public static void setImgTitleAndBack(final BaseActivity activity, Toolbar toolbar, int title) {

        // Like setNormalTitleAndBack, but the center shows an image instead of text.
        if (toolbar != null) {

            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);  //隐藏toolbar 默认的 title

            Drawable drawable = activity.getResources().getDrawable(R.drawable.back);
            toolbar.setNavigationIcon(drawable);//设置后退按钮的图片
            toolbar.setNavigationContentDescription(R.string.back);

            setImgTitle(activity, toolbar, title);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "后退按钮被按下，在 ：" + activity.getLocalClassName() + "中");
                    activity.finish();
                }
            });
        }
    }


    /**
     * 设置中心图片
     */
    public static void setImgTitle(BaseActivity activity, Toolbar toolbar, int title) {

        //添加中间的图片
        ImageView subView = new ImageView(activity);
        // Here title is a drawable resource id, not a string id.
        subView.setImageDrawable(activity.getResources().getDrawable(title));
        subView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        toolbar.addView(subView);
        // Gravity TOP|CENTER_HORIZONTAL centers the image across the toolbar width and pins it to
        // the top edge.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        subView.setLayoutParams(params);
    }


    /**
     * 设置title
     */
    public static TextView setOnlyCenterTitle(BaseActivity activity, Toolbar toolbar, int
            title) {

        // Repeats the action-bar setup so this helper also works when it is called on its own;
        // toolbar must not be null, as it is used without a check.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        //添加中间的text
        TextView subView = new TextView(activity);
        // title is a string resource id, resolved by setText(int).
        subView.setText(title);
        subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        subView.setTextColor(activity.getResources().getColor(R.color.white));
        toolbar.addView(subView);
        // Toolbar.LayoutParams with Gravity.CENTER centers the text between the navigation icon
        // and any right-side view.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        subView.setLayoutParams(params);

        return subView;
    }


    /**
     * 地图找车，toolbar 右侧的入口
     */
    public static TextView setMapTitle(BaseActivity activity, Toolbar toolbar, int title, final CarListToMap bean) {

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        //添加右侧的text
        TextView subView = new TextView(activity);
        subView.setText(title);
        // Right padding of 20 pixels keeps the label off the toolbar's right edge.
        subView.setPadding(0, 0, 20, 0);
        Drawable map = activity.getResources().getDrawable(R.drawable.icon_map);
        // setCompoundDrawables draws a drawable only within its bounds, so bounds are set to the
        // icon's minimum size; without this the icon would not appear.
        map.setBounds(0, 0, map.getMinimumWidth(), map.getMinimumHeight());

        subView.setCompoundDrawables(map, null, null, null);


        subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        subView.setBackgroundResource(R.drawable.selector_toolbar_right_corner_ripple);  //点击效果

        // A tap opens DividTimeMapActivity2 with the bean under "filter" and finishes the current
        // screen, so back does not return here.
        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent();
                intent.setClass(activity, DividTimeMapActivity2.class);
                intent.putExtra("filter", bean);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        subView.setTextColor(activity.getResources().getColor(R.color.white));
        toolbar.addView(subView);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        subView.setLayoutParams(params);
        subView.setGravity(Gravity.CENTER);

        // Returns null rather than the view it created, so callers cannot reach the map entry.
        return null;
    }

    /**
     * 车辆列表，toolbar 右侧的入口
     */
    public static TextView setCarListTitle(BaseActivity activity, Toolbar toolbar, String title) {

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        //添加右侧的text
        TextView subView = new TextView(activity);
        subView.setText(title);
        subView.setPadding(0, 0, 20, 0);
        // Uses the car-list icon; the layout otherwise matches the map entry.
        Drawable map = activity.getResources().getDrawable(R.drawable.icon_car_list);
        map.setBounds(0, 0, map.getMinimumWidth(), map.getMinimumHeight());

        subView.setCompoundDrawables(map, null, null, null);

        subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        subView.setBackgroundResource(R.drawable.selector_toolbar_right_corner_ripple);  //点击效果

        subView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the map entry, this sends the static bean under "returnFilter" and tags
                // the source screen as "DividTimeMapActivity2".
                Intent intent = new Intent(activity, DividTimeRentalActivity2.class);
                intent.putExtra("returnFilter", bean);
                intent.putExtra("activityName", "DividTimeMapActivity2");
                activity.startActivity(intent);
                activity.finish();


            }
        });
        subView.setTextColor(activity.getResources().getColor(R.color.white));
        toolbar.addView(subView);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        subView.setLayoutParams(params);
        subView.setGravity(Gravity.CENTER);

        return subView;
    }

    /**
     * @param title  中间的标题
     * @param menuId 右侧菜单，大于 0 时才添加
     */
    public static void setCommonTitleAndBackAndRight(final BaseActivity activity, Toolbar toolbar, String
            title, int menuId, final MenuItemClickListener listener) {

        // Does nothing for a null toolbar; this variant never calls setSupportActionBar and sets
        // the icon and menu directly on the toolbar.
        if (toolbar != null) {

            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG, "后退按钮被按下，在 ：" + activity.getLocalClassName() + "中");
                    activity.finish();
                }
            });
            // Only a menuId above zero inflates a menu, so passing 0 leaves the right side empty.
            if (menuId > 0) {
                toolbar.inflateMenu(menuId);
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (listener != null) {
                            listener.menuItemClick(item);
                        }
                        // Every menu click is reported as handled, even when listener is null.
                        return true;
                    }
                });

            }
            // The marquee title is added after the menu is inflated.
            setTitle(activity, toolbar, title);
        }
    }


    /**
     * 设置title
     */
    public static void setTitle(BaseActivity activity, Toolbar toolbar, String title) {
        //添加中间的text
        AlwaysMarqueeTextView subView = new AlwaysMarqueeTextView(activity);
        // These generic params are replaced by the Toolbar.LayoutParams set at the end of the
        // method.
        subView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subView.setPadding(10, 0, 10, 0);
        subView.setSingleLine(true);
        // valueOf("MARQUEE") yields TextUtils.TruncateAt.MARQUEE, so long titles scroll instead of
        // being cut off.
        subView.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
        // Caps the width at 8 ems; longer titles scroll, and a repeat limit of -1 makes them
        // scroll without end.
        subView.setMaxEms(8);
        subView.setMarqueeRepeatLimit(-1); //把marqueeRepeatLimit值设为-1可以使视图跑马灯动画永不停止。
        subView.setHorizontallyScrolling(true);
        // A TextView marquee runs only while the view is focused or selected, so the view is made
        // focusable.
        subView.setFocusableInTouchMode(true);
        subView.setText(title);
        subView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        subView.setTextColor(activity.getResources().getColor(R.color.white));
        toolbar.addView(subView);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        subView.setLayoutParams(params);
    }


}
