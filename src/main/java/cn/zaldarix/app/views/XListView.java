/*
 * ListView with a pull-down header and a load-more footer, run by a few state flags. While the
 * list is at the top, onTouchEvent grows the header; on release it either starts a refresh at the
 * header's content height or collapses the header. onScrollStateChanged and a footer click both go
 * through startLoadMore. A refresh and a load cannot start while the other is running, and each
 * one stays active until the caller calls stopRefresh or stopLoadMore. setNoMoreData and
 * setPullLoadEnable redraw the footer through updateFooter.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zaldarix.app.R;

/**
 * 下拉刷新 / 上拉加载更多的 ListView.
 * 下拉: 列表在顶部时往下拉出头部, 拉过头部高度后松手开始刷新 (IXListViewListener.onRefresh).
 * 加载更多: 滑到底部停下或点击底部 "查看更多" 时调用 IXListViewListener.onLoadMore.
 * 调用方在数据回来后调 stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 拉动距离与头部增高的比例 */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener listener;

    private LinearLayout headerContainer;
    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private ProgressBar headerProgress;
    /**
     * Header height in px (60dp): a pull must go past it to start a refresh, and the header stays
     * at this height while refreshing.
     */
    private int headerContentHeight;

    private View footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;

    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = true;
    /**
     * pullRefreshing and pullLoading mark work in progress, and startLoadMore will not begin while
     * either one is set.
     */
    private boolean pullRefreshing = false;
    private boolean pullLoading = false;
    /**
     * Set by setNoMoreData and cleared only by setPullLoadEnable(true).
     */
    private boolean noMoreData = false;
    /**
     * Set while the user drags or flings, so that only a scroll started by the user can trigger a
     * load when it comes to rest.
     */
    private boolean userScrolled = false;
    /**
     * -1 means there is no previous touch position, and the next event sets it.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);

        View header = inflate(context, R.layout.layout_views_xlistview_header, null);
        headerContainer = header.findViewById(R.id.views_xlist_header_container);
        headerContent = header.findViewById(R.id.views_xlist_header_content);
        headerHint = header.findViewById(R.id.views_xlist_header_hint);
        headerTime = header.findViewById(R.id.views_xlist_header_time);
        headerProgress = header.findViewById(R.id.views_xlist_header_progress);
        headerContentHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The header starts collapsed at height 0, with its content hidden.
        setHeaderHeight(0);
        addHeaderView(header);

        View footer = inflate(context, R.layout.layout_views_xlistview_footer, null);
        footerContent = footer.findViewById(R.id.views_xlist_footer_content);
        footerHint = footer.findViewById(R.id.views_xlist_footer_hint);
        footerProgress = footer.findViewById(R.id.views_xlist_footer_progress);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Added as not selectable, so the footer row gives no item click; its content view handles
        // the click instead.
        addFooterView(footer, null, false);
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Disabling also collapses the header, but it leaves pullRefreshing as it is.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (enable) {
            noMoreData = false;
        }
        // In both cases any load in progress is marked finished before the footer is redrawn.
        pullLoading = false;
        updateFooter();
    }

    /**
     * 没有更多数据: 底部显示 text, 不再加载
     */
    public void setNoMoreData(String text) {
        noMoreData = true;
        pullLoading = false;
        updateFooter();
        // Set after updateFooter, whose no-more-data branch leaves the hint text unchanged.
        footerHint.setText(text);
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            headerProgress.setVisibility(View.GONE);
            headerHint.setText(R.string.views_xlist_header_hint_normal);
        }
        // Collapses the header even when no refresh was running.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        // Does nothing unless a load is in progress.
        if (pullLoading) {
            pullLoading = false;
            updateFooter();
        }
    }

    public void setRefreshTime(String time) {
        // Shows the views_xlist_header_last_time string followed directly by time.
        headerTime.setText(getResources().getString(R.string.views_xlist_header_last_time) + time);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        // The container may have no layout params yet, and in that case new LinearLayout params
        // are created.
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        }
        // Negative heights, e.g. from pushing up during a pull, are clamped to 0.
        lp.height = Math.max(0, height);
        headerContainer.setLayoutParams(lp);
        headerContent.setVisibility(height > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private int getHeaderHeight() {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        return lp == null ? 0 : lp.height;
    }

    private void updateFooter() {
        // noMoreData is checked first, so the no-more text shows even when loading is disabled.
        if (noMoreData) {
            footerContent.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            footerContent.setClickable(false);
        } else if (!enablePullLoad) {
            footerContent.setVisibility(View.GONE);
        } else {
            footerContent.setVisibility(View.VISIBLE);
            footerContent.setClickable(true);
            footerProgress.setVisibility(pullLoading ? View.VISIBLE : View.GONE);
            footerHint.setText(pullLoading ? R.string.views_xlist_loading : R.string.views_xlist_footer_hint_normal);
        }
    }

    private void startLoadMore() {
        // Any one of these states blocks a new load, so repeated idle scrolls or clicks cannot
        // start a second one.
        if (!enablePullLoad || noMoreData || pullLoading || pullRefreshing) {
            return;
        }
        pullLoading = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // lastY is -1 after a finished gesture, so an event that arrives without a preceding DOWN
        // starts measuring from its own position, with a delta of 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Once the header is open, upward moves also take this branch and shrink the
                // header, because the condition no longer needs deltaY > 0.
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉: 拉出头部
                    int height = (int) (getHeaderHeight() + deltaY / OFFSET_RADIO);
                    setHeaderHeight(height);
                    headerHint.setText(height > headerContentHeight ? R.string.views_xlist_header_hint_ready
                            : R.string.views_xlist_header_hint_normal);
                    // Pins the list to the top and consumes the event, so the list does not scroll
                    // while the header grows.
                    setSelection(0);
                    return true;
                }
                break;
            // UP, CANCEL and every other action end the gesture here and choose between refreshing
            // and collapsing.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && !pullRefreshing && getHeaderHeight() > 0) {
                    // A refresh starts only when the header was pulled past headerContentHeight,
                    // and the header then snaps to exactly that height; a shorter pull springs
                    // back to 0.
                    if (enablePullRefresh && getHeaderHeight() > headerContentHeight) {
                        pullRefreshing = true;
                        setHeaderHeight(headerContentHeight);
                        headerHint.setText(R.string.views_xlist_loading);
                        headerProgress.setVisibility(View.VISIBLE);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Drags and flings both count as user scrolling, and the next IDLE state checks for the
        // end of the list.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
            userScrolled = true;
        } else if (scrollState == SCROLL_STATE_IDLE && userScrolled) {
            userScrolled = false;
            // 手动滑到底部停下时加载更多
            if (getLastVisiblePosition() == getCount() - 1) {
                startLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
