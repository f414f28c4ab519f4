/*
 * Shows the signed-in user's paged list of trade records and opens an order's detail page from a
 * row. onResume starts the first load of page 0 once; pull-to-refresh resets to page 0 and
 * load-more works out the next page from how many rows are held. Both go through reqNet4TradeList,
 * whose callback adds the rows to tradeDetails and disables load-more when a page comes back
 * short. The tradeDetails list is shared with TradeListAdapter, which binds each TradeDetail to a
 * row and opens the order detail page when the row's button is tapped.
 */
package cn.zaldarix.app.activity.person;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.adapter.MyBaseAdapter;
import cn.zaldarix.app.adapter.TradeDetailHolder;
import cn.zaldarix.app.bean.TradeDetail;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.XListView;

import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易单据
 */
public class TradeDetailActivity extends BaseActivity implements XListView.IXListViewListener {
    private static final Object TAG = TradeDetailActivity.class.getSimpleName();
    private XListView listview;
    private Toolbar toolbar;
    /**
     * Set on the first onResume so the list is fetched only once; coming back to this screen later
     * does not reload it.
     */
    private boolean hasData = false;
    private LoadingUtil loadingUtil;
    /**
     * Bound to the thread that creates the activity; onRefresh and onLoadMore post through it with
     * zero delay, so their work runs after the list's own callback has returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private TradeListAdapter adapter;
    /**
     * Zero-based index of the page to request next; 0 means a first load or a refresh.
     */
    private int pageNum = 0;
    /**
     * Page size sent to the server, and also the cutoff that marks the last page when fewer rows
     * come back.
     */
    private static final int rows = 5;
    private List<TradeDetail> tradeDetails;

    @Override
    protected int initContentView() {
        return R.layout.activity_trade_list;
    }

    @Override
    public void initWidget() {
        loadingUtil = new LoadingUtil(this);
        findViews();
        initSetView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Requests page pageNum of rows records; on success it merges the result into tradeDetails and
     * updates the list's load-more state, and on a tip it offers a retry of the same page.
     */
    private void reqNet4TradeList() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", pageNum + "");
        params.put("rows", rows + "");
        loadingUtil.startShowLoading();
        NetHelper.reqNet4Data(this, "http://demo.carrental.example/app/user/center/userTradeInfo", params, new DefaultNetCallBack2() {
            @Override
            public void onSuccess(String data) {
                loadingUtil.stopShowLoading();
                List<TradeDetail> objects = GsonUtils.parse2List(data, TradeDetail[].class);
                if (objects != null) {
                    if (objects.size() > 0) {
                        // A page-0 response replaces all held rows, so a refresh does not append
                        // duplicates; later pages only append.
                        if (pageNum == 0) {
                            tradeDetails.clear();
                        }
                        tradeDetails.addAll(objects);
                        if (objects.size() < rows) {//当取的数据总量不足 rows 表示没有更多数据
                            listview.setPullLoadEnable(false);
                            listview.setNoMoreData("已经看到最后啦!");
                        }
                    } else {
                        listview.setPullLoadEnable(false);
                        listview.setNoMoreData("已经看到最后啦!");
                        // The empty-state view is shown only when the very first page is empty; an
                        // empty later page just ends paging.
                        if (pageNum == 0) {
                            showNoDataView("暂无交易记录", null, null);
                        }
                    }
                } else {
                    LogUtil.e(TAG, "解析data没有获取到集合数据, data == " + data);
                    listview.setNoMoreData("已经看到最后啦!");
                    showNoDataView("暂无交易记录", null, null);
                }
                // Called on every success branch, because the adapter reads tradeDetails directly.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTips(String code, String msg) {
                loadingUtil.stopShowLoading();
                handleTip(code, msg, new BtnCallBack() {
                    @Override
                    public void onClick(View view) {
                        // The retry keeps the current pageNum, so it asks for the same page again.
                        reqNet4TradeList();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasData) {
            reqNet4TradeList();
            hasData = true;
        }
    }

    private void initSetView() {
        //标题
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.trade_detail);
        //初始化 XlistView
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        // Created before the adapter and passed to it, so changes made in onSuccess show after
        // notifyDataSetChanged.
        tradeDetails = new ArrayList<>();
        adapter = new TradeListAdapter(tradeDetails, TradeDetailActivity.this, TradeDetailHolder.class, R.layout.item_trade_detail);
        listview.setAdapter(adapter);

    }


    private void findViews() {
        listview = find(R.id.listview);
        toolbar = find(R.id.toolbar);
    }

    @Override
    public void widgetClick(View v) {
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新列表,从第0页重新取数据
                pageNum = 0;
                // Turned back on because a short or empty page may have switched it off earlier.
                listview.setPullLoadEnable(true);
                reqNet4TradeList();
                // Runs as soon as the request is sent, not when it returns, so the pull indicators
                // close before the data arrives.
                onLoad();
            }
        }, 0);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //已取到的整页数即下页的页码, 上次加载失败时再取同一页
                pageNum = tradeDetails.size() / rows;
                reqNet4TradeList();
                onLoad();
            }
        }, 0);
    }

    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String time = dateFormat.format(now);
        listview.setRefreshTime(time);
    }

    public class TradeListAdapter extends MyBaseAdapter<TradeDetail, TradeDetailHolder> {

        public TradeListAdapter(List<TradeDetail> list, Context context, Class<TradeDetailHolder> holderClass, int resLayoutId) {
            super(list, context, holderClass, resLayoutId);
        }

        @Override
        protected void setHolderView(TradeDetailHolder holder, final TradeDetail bean) {// 设置数据
            // Parts are nested: the sub-brand is added only after a brand, and the car type only
            // after both, e.g. brand and type without a sub-brand show the brand alone.
            StringBuilder sb = new StringBuilder("");
            if (!StrUtil.isEmpty(bean.carBrandName)) {//品牌名称
                sb.append(bean.carBrandName);
                if (!StrUtil.isEmpty(bean.carSubBrandName)) {//子品牌名称
                    sb.append(bean.carSubBrandName);
                    if (!StrUtil.isEmpty(bean.carTypeName)) {//车型
                        sb.append(bean.carTypeName);
                    }
                }
            }
            holder.tv_car_name.setText(sb.toString());// 品牌+子品牌+车型

            if (!StrUtil.isEmpty(bean.tradeAmount)) {// 租金+￥
                holder.tv_rent_price.setText("￥" + bean.tradeAmount);
            } else {
                holder.tv_rent_price.setText("");
            }

            if (!StrUtil.isEmpty(bean.tradeDate)) {//交易时间
                holder.tv_date_time.setText(bean.tradeDate);
            } else {
                holder.tv_date_time.setText("");
            }

            // The click listener is attached only when the bean has an order id, and taken off a
            // recycled row otherwise.
            if (!StrUtil.isEmpty(bean.orderId)) {
                holder.btn_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", bean.orderId);
                        startActivity(OrderDetailActivity.class, bundle);
                    }
                });
            } else {
                holder.btn_detail.setOnClickListener(null);
            }
        }

        @Override
        protected void findHolderViews(View contaier, TradeDetailHolder holder) {// 在这里初始控件
            holder.tv_car_name = contaier.findViewById(R.id.tv_car_name);
            holder.tv_rent_price = contaier.findViewById(R.id.tv_rent_price);
            holder.tv_date_time = contaier.findViewById(R.id.tv_date_time);
            holder.btn_detail = contaier.findViewById(R.id.btn_detail);
        }
    }
}
