/*
 * Lists orders of type 6 in pages from one of two endpoints picked by the static
 * OrdersManageActivity.type, where 1 selects the order list and any other value the reservation
 * list. initData posts the order type, page number and page size, parses the JSON reply into
 * OrderBean objects and appends them to the inherited data list. It clears that list first when
 * nowPage is 0. That same type field is read again on every row bind and every tap, so it decides
 * the request, how a row's status and amount are worked out, and the rentType handed to
 * OrderDetailActivity. The adapter adds a footer row last whose state follows canLoadMore.
 */
package cn.zaldarix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.bean.OrderBean;
import cn.zaldarix.app.bean.OrderDetailBean;
import cn.zaldarix.app.fragment.Base.BaseListFragment;
import cn.zaldarix.app.fragment.Base.CommonHolder;
import cn.zaldarix.app.fragment.Base.CommonRceycleAdapter;
import cn.zaldarix.app.fragment.Base.RecycleItemClickListener;
import cn.zaldarix.app.tools.XutilHttpClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class VioFragment extends BaseListFragment {

    /**
     * Sent as orderType on every request, restricting the server's list to this one order type.
     */
    private final String TYPE_ORDER = "6";
    /**
     * View-type codes returned by getItemViewType; the Integer fields are unboxed whenever
     * compared with the int viewType.
     */
    private final Integer TYPE_FOOTER = 1;
    private final Integer TYPE_ITEM = 0;

    @Override
    public void initData() {
        isLoading = true;
        // pageNum is nowPage, 0 for the first page, and rows is the page size; all three values go
        // as query-string parameters on a POST.
        final RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("orderType", TYPE_ORDER);
        requestParams.addQueryStringParameter("pageNum", String.valueOf(nowPage));
        requestParams.addQueryStringParameter("rows", String.valueOf(page));
        // The endpoint is chosen per request from the static type, not fixed when the fragment is
        // created.
        XutilHttpClient.send(context, HttpRequest.HttpMethod.POST,
                OrdersManageActivity.type == 1 ? "http://demo.example/app/order/orderList" : "http://demo.example/app/order/reserve/orderList", requestParams,
                new XutilHttpClient.JsonResponseHandler() {
                    @Override
                    public void onsuccess(String res) {
                        System.out.println("刷新res" + res);
                        Gson gson = new Gson();
                        // The reply must be a bare JSON array; the TypeToken keeps the OrderBean
                        // element type for Gson.
                        List<OrderBean> orders = gson.fromJson(res, new TypeToken<ArrayList<OrderBean>>() {
                        }.getType());
                        // Page 0 is a fresh load, so earlier orders are dropped; later pages
                        // append.
                        if (nowPage == 0) {
                            data.clear();
                        }
                        data.addAll(orders);
                        if (data.size() == 0) {
                            // Unlike the success path with data, this branch does not advance
                            // nowPage.
                            isLoading = false;
                            refreshLayout.setRefreshing(false);
                            getAdapter().notifyDataSetChanged();
                            tip.setText("没有违章待查的订单...");
                            relativeLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            relativeLayout.setVisibility(View.GONE);
                            // A page shorter than page ends paging: with page 10 and 4 orders
                            // returned, no more loads are allowed; a full page keeps loading
                            // possible.
                            if (orders.size() < page) {
                                setCanLoadMore(false);
                            }
                            nowPage++;
                            // The spinner stop and adapter refresh are posted to refreshLayout's
                            // queue so they run after this callback returns.
                            refreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setRefreshing(false);
                                    getAdapter().notifyDataSetChanged();
                                }
                            });
                            isLoading = false;
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Both error callbacks show the base error state and clear isLoading;
                        // nowPage is unchanged, so a retry asks for the same page.
                        setErrState(null);
                        isLoading = false;

                    }


                    @Override
                    public void onloading(long total, long current, boolean isUploading) {
                        // Every progress report turns the refresh spinner on; the success path
                        // turns it off.
                        refreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onTips(String code, String res) {

                        setErrState(null);
                        isLoading = false;
                    }


                    @Override
                    public void onStart() {
                        setReloadState();
                    }
                });

    }

    @Override
    protected CommonRceycleAdapter getAdapter() {
        // Created on the first call only and cached; the callbacks above reach this same instance
        // through getAdapter().
        if (adapter == null)
            adapter = new CommonRceycleAdapter<OrderBean>(context, data, new RecycleItemClickListener<OrderBean>() {

                @Override
                public void onItemClick(View v, OrderBean orderBean) {
                    // Opens the order's detail screen with its id and the current value of
                    // OrdersManageActivity.type as rentType.
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderBean.orderId);
                    bundle.putInt("rentType", OrdersManageActivity.type);
                    startActivity(OrderDetailActivity.class, bundle);
                }
            }) {
                @Override
                public int getItemViewType(int position) {
                    // The last adapter position always takes the footer type; all others are order
                    // rows.
                    return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
                }

                @Override
                public int getItemLayout(int viewType) {
                    return viewType == TYPE_FOOTER ? R.layout.item_list_footer : R.layout.item_history_order_pager;
                }

                @Override
                protected CommonHolder getHolder(View itemView, int viewType) {
                    CommonHolder holder;
                    if (viewType == TYPE_ITEM) {
                        holder = new CommonHolder<OrderBean>(itemView) {
                            public TextView flag_ddbh = itemView.findViewById(R.id.flag_ddbh);
                            public TextView tv_status = itemView.findViewById(R.id.tv_status);
                            public TextView tv_carname = itemView.findViewById(R.id.tv_carname);
                            public TextView flag_sj1 = itemView.findViewById(R.id.flag_sj1);
                            public TextView flag_sj2 = itemView.findViewById(R.id.flag_time2);
                            public TextView tv_orderAmount = itemView.findViewById(R.id.orderAmount);
                            public TextView tv_port = itemView.findViewById(R.id.tv_port);

                            @Override
                            public void setData(int position, List<OrderBean> data) {
                                OrderBean orderBean = data.get(position);
                                String pickCarDate = orderBean.pickCarDate;
                                String returnCarDate = orderBean.returnCarDate;
                                String orderNumber = orderBean.orderNumber;
                                // The license goes through MyApplication.hiddenLicense before
                                // display, in both branches below.
                                String license = MyApplication.hiddenLicense(orderBean.license);

                                // Pick-up and return times arrive as yyyy-MM-dd HH:mm and are
                                // shown with a two-digit year.
                                Date date1 = DateUtils.parse(pickCarDate, "yyyy-MM-dd HH:mm");
                                Date date2 = DateUtils.parse(returnCarDate, "yyyy-MM-dd HH:mm");

                                String orderAmount = orderBean.orderAmount;
                                // Type 1 works out the status from several fields; any other type
                                // takes the reservation branch, which uses only peccancyStatus.
                                if (OrdersManageActivity.type == 1) {
                                    String status = orderBean.status;
                                    int statusInt = StrUtil.getInteger(status);
                                    String carName = orderBean.carName;

                                    // Only codes present in OrderDetailActivity.statusArr get a
                                    // label, taken from OrderBean.STATUS_TYPE at the index equal
                                    // to the code; other codes leave tv_status unchanged.
                                    if (Arrays.asList(OrderDetailActivity.statusArr).contains(statusInt)) {
                                        VioFragment.showText(tv_status, OrderBean.STATUS_TYPE[statusInt]);
                                        // Status 3 is relabelled from returnViolationStatus: 0
                                        // shows the settling label, 1 and 4 the arrears label, and
                                        // any other number the peccancyStatus label; a non-numeric
                                        // value keeps the status-3 label.
                                        if (statusInt == 3) {
                                            Integer returnViolationStatus = StrUtil.getInteger(orderBean.returnViolationStatus);
                                            if (returnViolationStatus != null) {
                                                switch (returnViolationStatus) {
                                                    case 0:
                                                        VioFragment.showText(tv_status, "结算中");
                                                        break;
                                                    case 4:
                                                    case 1:
                                                        VioFragment.showText(tv_status, "欠费");
                                                        break;
                                                    default:
                                                        Integer illegalStatus = StrUtil.getInteger(orderBean.peccancyStatus);
                                                        // A missing or non-numeric peccancyStatus is treated
                                                        // as 1; a value outside 0 to 2 leaves the label
                                                        // already set.
                                                        if (illegalStatus == null) illegalStatus = 1;
                                                        if (illegalStatus >= 0 && illegalStatus <= 2) {

                                                            VioFragment.showText(tv_status, OrderDetailBean.STATUS_ILLEGAL[illegalStatus]);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                    // A negative balance overrides every label above with the
                                    // arrears label, whatever the status codes say.
                                    Double totalRest = StrUtil.getNumber(orderBean.totalRest);
                                    if (totalRest != null && totalRest < 0) {
                                        VioFragment.showText(tv_status, "欠费");
                                    }
                                    flag_ddbh.setText(orderNumber);
                                    tv_carname.setText(carName);
                                    tv_port.setText(license);
                                    flag_sj1.setText(DateUtils.format(date1, "yy-MM-dd HH:mm"));
                                    flag_sj2.setText(DateUtils.format(date2, "yy-MM-dd HH:mm"));
                                    // The arrears amount is appended only when the balance is
                                    // negative and returnViolationStatus is 1 or 4: totalRest
                                    // "-12.5" with status "1" shows ¥ plus orderAmount followed by
                                    // (欠费12.5). A negative balance with status "2" shows the
                                    // arrears label but a plain amount.
                                    if (!StrUtil.isEmpty(orderBean.totalRest)) {
                                        Double amount = StrUtil.getNumber(orderBean.totalRest);
                                        if (amount != null && amount < 0 && ("1".equals(orderBean.returnViolationStatus) || "4".equals(orderBean.returnViolationStatus))) {
                                            tv_orderAmount.setText("¥" + orderAmount + "(欠费" + Math.abs(amount) + ")");
                                        } else {
                                            tv_orderAmount.setText("¥" + orderAmount);
                                        }
                                    } else {
                                        tv_orderAmount.setText("¥" + orderAmount);
                                    }
                                } else {
                                    //预约
                                    String carTypeName = orderBean.carTypeName;
                                    tv_carname.setText(carTypeName);//车型
                                    // An empty peccancyStatus clears the label, "0" shows
                                    // STATUS_ILLEGAL[0], and any other value shows
                                    // STATUS_ILLEGAL[3].
                                    tv_status.setText(StrUtil.isEmpty(orderBean.peccancyStatus) ? "" : (orderBean.peccancyStatus.equals("0") ? OrderDetailBean.STATUS_ILLEGAL[0] : OrderDetailBean.STATUS_ILLEGAL[3]));
                                    flag_ddbh.setText(orderNumber);
                                    tv_carname.setText(carTypeName);
                                    tv_port.setText(license);
                                    flag_sj1.setText(DateUtils.format(date1, "yy-MM-dd HH:mm"));
                                    flag_sj2.setText(DateUtils.format(date2, "yy-MM-dd HH:mm"));
                                    tv_orderAmount.setText("¥" + orderAmount);

                                }
                            }
                        };
                    } else {
                        holder = new CommonHolder(itemView) {
                            @Override
                            public void setData(int position, List data) {
                                // The footer re-finds its views on every bind, hides the error
                                // text, and sets state 1 when more pages can load, 0 otherwise.
                                loading = itemView.findViewById(R.id.loading);
                                tv_info = itemView.findViewById(R.id.tv_info);
                                tv_err = itemView.findViewById(R.id.tv_err);
                                tv_err.setVisibility(View.GONE);
                                setFooterStatu(canLoadMore ? 1 : 0);
                            }
                        };
                    }
                    return holder;
                }
            };
        return adapter;
    }
}
