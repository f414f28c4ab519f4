/*
 * Base for paged list fragments: a SwipeRefreshLayout wraps a RecyclerView whose adapter adds a
 * footer row, and both scrolling onto that footer and pulling to refresh call the subclass's
 * initData(). onCreateView wires the views and listeners, then onActivityCreated calls reFresh(),
 * which resets nowPage to 0, re-enables paging and requests the first page. Subclasses share state
 * through data, nowPage, isLoading and canLoadMore: this class reads isLoading and canLoadMore to
 * decide whether to load, but never sets isLoading or advances nowPage itself. The footer widgets
 * are usable only after a footer holder assigns them; until then setFooterStatu and setErrState
 * skip them.
 */
package cn.zaldarix.app.fragment.Base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.bean.OrderBean;

import feezu.wcz_lib.tools.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表 Fragment 的基类: 下拉刷新 (SwipeRefreshLayout) + RecyclerView + 滑到底部的 footer 加载更多.
 * 子类在 initData() 里按 nowPage / page 请求一页数据放进 data, 在 getAdapter() 里建适配器.
 * 第一次显示时加载第 0 页; reFresh() 从第 0 页重新加载.
 */
public abstract class BaseListFragment<T> extends Fragment {

    protected Context context;
    /** 列表数据, 适配器持有同一个对象 */
    protected List<T> data = new ArrayList<T>();
    /** 下次要请求的页码, 从 0 开始 */
    protected Integer nowPage = 0;
    /** 每页条数 */
    protected Integer page = 10;
    /** 正在请求中 */
    protected boolean isLoading = false;
    /** 还有下一页 */
    protected boolean canLoadMore = true;

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    /** 没有数据时盖在列表上的提示区域, 提示文字是 tip */
    protected RelativeLayout relativeLayout;
    protected TextView tip;
    protected CommonRceycleAdapter adapter;

    /** footer 的控件, 由 footer holder 绑定时赋值 */
    protected LinearLayout loading;
    protected TextView tv_info;
    protected TextView tv_err;

    /**
     * 请求第 nowPage 页数据
     */
    public abstract void initData();

    protected abstract CommonRceycleAdapter getAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_base_list, container, false);
        refreshLayout = view.findViewById(R.id.base_list_refresh);
        recyclerView = view.findViewById(R.id.base_list_recycler);
        relativeLayout = view.findViewById(R.id.base_list_empty);
        tip = view.findViewById(R.id.base_list_tip);

        final LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(getAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // 向上滑到 footer 时加载下一页
                if (dy > 0 && canLoadMore && !isLoading
                        && manager.findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
                    // Reached only while scrolling with dy > 0 and the footer is the last visible
                    // item; e.g. with 10 rows the adapter reports 11 items, so loading starts once
                    // position 10 is the last visible one.
                    initData();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running request is dropped; the spinner is stopped so it does
                // not keep spinning for a request that was never sent.
                if (isLoading) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                reFresh();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested here, once the activity exists, not in onCreateView.
        reFresh();
    }

    /**
     * 从第 0 页重新加载
     */
    public void reFresh() {
        nowPage = 0;
        // Paging is re-enabled before initData, so a list that had reached its end can load more
        // pages again after a refresh.
        setCanLoadMore(true);
        initData();
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * 开始请求: 显示刷新圈
     */
    protected void setReloadState() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * 请求失败: 停止刷新圈, footer 显示错误; msg 为空时用布局里的默认文字
     */
    protected void setErrState(String msg) {
        refreshLayout.setRefreshing(false);
        if (tv_err != null && !StrUtil.isEmpty(msg)) {
            tv_err.setText(msg);
        }
        // State 2 shows only tv_err and hides the loading row and tv_info.
        setFooterStatu(2);
    }

    /**
     * footer 状态: 1 加载中, 0 没有更多, 2 加载失败
     */
    protected void setFooterStatu(int statu) {
        // Each footer view is visible for exactly one state; e.g. statu 1 shows only loading, and
        // a value such as 3 hides all three.
        if (loading != null) {
            loading.setVisibility(statu == 1 ? View.VISIBLE : View.GONE);
        }
        if (tv_info != null) {
            tv_info.setVisibility(statu == 0 ? View.VISIBLE : View.GONE);
            if (statu == 0) {
                tv_info.setText(R.string.views_no_more_data);
            }
        }
        if (tv_err != null) {
            tv_err.setVisibility(statu == 2 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same helper as BaseActivity's, using the hosting activity as the Intent's context; a null
     * bundle adds no extras.
     */
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 订单状态码转文字 (OrderBean.STATUS_TYPE), 不认识的状态为 ""
     */
    protected String getStatus(String status) {
        // Example: "2" gives STATUS_TYPE[2]; a negative index, one at or beyond the array length,
        // or a null result from getInteger gives "".
        Integer index = StrUtil.getInteger(status);
        if (index != null && index >= 0 && index < OrderBean.STATUS_TYPE.length) {
            return OrderBean.STATUS_TYPE[index];
        }
        return "";
    }

    /**
     * 显示文字, 空值显示为 ""
     */
    public static void showText(TextView tv, String text) {
        tv.setText(StrUtil.isEmpty(text) ? "" : text);
    }
}
