/*
 * Shows history orders one page at a time. initData posts orderType 7 with the current page number
 * and page size. It goes to one of two order-list endpoints, chosen by OrdersManageActivity.type,
 * and parses the reply as a JSON array of OrderBean. Page 0 replaces the shared data list and
 * later pages append to it. After that the fragment shows an empty tip, or it advances nowPage and
 * refreshes the list on the UI queue. isLoading is set before each request and cleared on success,
 * failure or tips. getAdapter builds one adapter lazily; its last row is a footer, and tapping an
 * order opens OrderDetailActivity.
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
import java.util.Date;
import java.util.List;

public class HistoryOrderFragment extends BaseListFragment {

    /**
     * Order type code sent with every request for history orders.
     */
    private final String TYPE_ORDER = "7";//历史订单
    /**
     * Boxed constants; they unbox when returned from getItemViewType and when compared with the
     * int viewType.
     */
    private final Integer TYPE_FOOTER = 1;
    private final Integer TYPE_ITEM = 0;


    @Override
    public void initData() {
        // Set before the request; every callback path except onStart and onloading clears it
        // again.
        isLoading = true;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderType", TYPE_ORDER);
        // nowPage starts at 0, the page that replaces the list; page is sent as the row count per
        // page.
        params.addQueryStringParameter("pageNum", String.valueOf(nowPage));
        params.addQueryStringParameter("rows", String.valueOf(page));
        // The same OrdersManageActivity.type value later decides what each row shows and is passed
        // to the detail screen as rentType.
        XutilHttpClient.send(context, HttpRequest.HttpMethod.POST, OrdersManageActivity.type == 1 ? "http://demo.rental.example/app/order/orderList" : "http://demo.rental.example/app/order/reserve/orderList", params, new XutilHttpClient.JsonResponseHandler() {
            @Override
            public void onsuccess(String result) {
                Gson gson = new Gson();
                List<OrderBean> orders = gson.fromJson(result, new TypeToken<ArrayList<OrderBean>>() {
                }.getType());
                // Page 0 replaces the old rows instead of appending, so reloading the first page
                // does not duplicate orders.
                if (nowPage == 0) data.clear();
                data.addAll(orders);
                // Tests the whole list, not just this page, so the empty tip appears only when
                // there are no orders at all.
                if (data.size() == 0) {
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                    getAdapter().notifyDataSetChanged();
                    tip.setText("没有历史订单...");
                    relativeLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);

                } else {
                    relativeLayout.setVisibility(View.GONE);
                    // A short page ends paging: with a page size of 10, a reply with 7 orders
                    // turns load-more off. A full page of 10 leaves it on, and if the next reply
                    // is empty, that turns it off.
                    if (orders.size() < page) setCanLoadMore(false);
                    // Advanced only after a non-empty result, so the next call asks for the
                    // following page.
                    nowPage++;
                   
                    // Stopping the refresh indicator and notifying the adapter are posted to the
                    // view's queue, so they run after this callback returns, which is after
                    // isLoading is cleared below.
                    refreshLayout.post(new Runnable()
					{
						
						@Override
						public void run()
						{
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
                // nowPage is left unchanged, so a retry asks for the same page again.
                setErrState(null);
                isLoading = false;
            }

            @Override
            public void onloading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onTips(String responseCode, String msg) {
                // A server tip is treated like a failure: error state, and loading cleared.
                setErrState(null);
                isLoading = false;
            }

            @Override
            public void onStart() {
                // Runs before the request goes out and puts the list into its reload state.
                setReloadState();
            }
        });
    }

    @Override
    protected CommonRceycleAdapter getAdapter() {
        // Built once and reused; it shares the data list, so rows added to data appear after
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new CommonRceycleAdapter<OrderBean>(context, data, new RecycleItemClickListener<OrderBean>() {
                @Override
                public void onItemClick(View v, OrderBean entity) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", entity.orderId);
                    // Lets the detail screen pick the same rental kind that chose the endpoint.
                    bundle.putInt("rentType", OrdersManageActivity.type);
                    startActivity(OrderDetailActivity.class, bundle);
                }
            }) {

                @Override
                public int getItemViewType(int position) {
                    // The last position is the footer, so the row count must include one extra row
                    // beyond the orders.
                    return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
                }

                @Override
                public int getItemLayout(int viewType) {
                    return viewType == TYPE_FOOTER ? R.layout.item_list_footer : R.layout.item_history_order_pager;
                }

                @Override
                protected CommonHolder getHolder(View v, int viewType) {
                    CommonHolder holder;
                    if (viewType == TYPE_ITEM) {
                        holder = new CommonHolder<OrderBean>(v) {
                            public TextView flag_ddbh = itemView.findViewById(R.id.flag_ddbh);
                            public TextView tv_status = itemView.findViewById(R.id.tv_status);
                            public TextView tv_carname = itemView.findViewById(R.id.tv_carname);
                            public TextView tv_port = itemView.findViewById(R.id.tv_port);
                            public TextView flag_sj1 = itemView.findViewById(R.id.flag_sj1);
                            public TextView flag_sj2 = itemView.findViewById(R.id.flag_time2);
                            public TextView tv_orderAmount = itemView.findViewById(R.id.orderAmount);

                            @Override
                            public void setData(int position, List<OrderBean> list) {
                                String orderNumber;// 订单号
                                String orderAmount;// 订单金额
                                String carName;// 车辆名称
                                String carTypeName;// 车型名称
                                String pickCarDate;// 取车时间
                                String returnCarDate;// 还车时间
                                String license;

                                OrderBean orderBean = list.get(position);
                                orderNumber = orderBean.orderNumber;
                                orderAmount = orderBean.orderAmount;
                                pickCarDate = orderBean.pickCarDate;
                                returnCarDate = orderBean.returnCarDate;
                                // Dates are parsed with a four-digit year and shown below with a
                                // two-digit year.
                                Date pickDate = DateUtils.parse(pickCarDate, "yyyy-MM-dd HH:mm");
                                Date returnDate = DateUtils.parse(returnCarDate, "yyyy-MM-dd HH:mm");
                                // The plate number is passed through hiddenLicense before display.
                                license = MyApplication.hiddenLicense(orderBean.license);
                                if (OrdersManageActivity.type == 1) {
                                        String orderId = orderBean.orderId;
                                        String status = orderBean.status;// 状态
                                        String carstatus;
                                        carName = orderBean.carName;
                                        String peccancyStatus = orderBean.peccancyStatus;
                                        carstatus = "待处理";
                                        // Label rules: returnViolationStatus 0 gives 结算中; 1 or 4
                                        // gives 欠费; any other number indexes STATUS_ILLEGAL2 by
                                        // peccancyStatus. A missing peccancyStatus counts as 1
                                        // (待处理), and values outside 0 to 2 keep the default. For
                                        // example, status 2 with peccancyStatus "0" gives 待查违章中.
                                        Integer returnViolationStatus = StrUtil.getInteger(orderBean.returnViolationStatus);
                                        if (returnViolationStatus != null) {

                                            if (returnViolationStatus == 0) {
                                                carstatus = "结算中";
                                            } else if (returnViolationStatus == 1 || returnViolationStatus == 4) {//欠费
                                                carstatus = "欠费";

                                            } else {
                                                Integer peccancyStatu = StrUtil.getInteger(orderBean.peccancyStatus);
                                                if (peccancyStatu == null) {
                                                    peccancyStatu = 1;
                                                }
                                                if (peccancyStatu >= 0 && peccancyStatu <= 2) {
                                                    carstatus = OrderDetailBean.STATUS_ILLEGAL2[peccancyStatu];

                                                }
                                            }

                                        }
                                        if (StrUtil.isEmpty(carstatus)) {
                                            carstatus = "待处理";
                                        }
                                        tv_status.setText(carstatus);
                                        flag_ddbh.setText(orderNumber);
                                        tv_carname.setText(carName);
                                        tv_port.setText(license);
                                        flag_sj1.setText(DateUtils.format(pickDate, "yy-MM-dd HH:mm"));
                                        flag_sj2.setText(DateUtils.format(returnDate, "yy-MM-dd HH:mm"));

                                        // The arrears suffix appears only when totalRest is
                                        // negative and returnViolationStatus is "1" or "4". For
                                        // example, amount "200", totalRest -35.5 and status "1"
                                        // show ¥200(欠费35.5). Every other case shows only the
                                        // amount.
                                        if (!StrUtil.isEmpty(orderBean.totalRest)) {
                                            Double totalRest = StrUtil.getNumber(orderBean.totalRest);

                                            if (totalRest != null) {
                                                if (totalRest < 0 && ("1".equals(orderBean.returnViolationStatus) || "4".equals(orderBean.returnViolationStatus))) {
                                                    tv_orderAmount.setText("¥" + orderAmount + "(欠费" +
                                                            Math.abs(totalRest) + ")");
                                                } else {
                                                    tv_orderAmount.setText("¥" + orderAmount);
                                                }
                                            } else {
                                                tv_orderAmount.setText("¥" + orderAmount);
                                            }
                                        } else {
                                            tv_orderAmount.setText("¥" + orderAmount);
                                        }

                                        // The values set from here on are what the row finally
                                        // shows; the status text comes from getStatus on the
                                        // order's status field.
                                        carstatus = getStatus(status);
                                        flag_ddbh.setText(orderNumber);
                                        tv_status.setText(carstatus);
                                        tv_carname.setText(carName);
                                        tv_port.setText(license);
                                        flag_sj1.setText(DateUtils.format(pickDate, "yy-MM-dd HH:mm"));
                                        flag_sj2.setText(DateUtils.format(returnDate, "yy-MM-dd HH:mm"));
                                } else {
                                        // Rows of the other rental type show the car type name and
                                        // the plain amount, with no arrears check.
                                        carTypeName = orderBean.carTypeName;
                                        tv_carname.setText(carTypeName);
                                        String status = getStatus(orderBean.status);
                                        tv_status.setText(status);
                                        flag_ddbh.setText(orderNumber);
                                        tv_carname.setText(carTypeName);
                                        tv_port.setText(license);
                                        flag_sj1.setText(DateUtils.format(pickDate, "yy-MM-dd HH:mm"));
                                        flag_sj2.setText(DateUtils.format(returnDate, "yy-MM-dd HH:mm"));
                                        tv_orderAmount.setText("¥" + orderAmount);
                                }

                            }

                        };
                    } else {

                        // The footer holder looks up its views again on each bind and stores them
                        // in the fragment's footer fields, so the footer state setter acts on the
                        // footer that is currently bound.
                        holder = new CommonHolder(v) {

                            @Override
                            public void setData(int position, List list) {
                                loading = itemView.findViewById(R.id.loading);
                                tv_info = itemView.findViewById(R.id.tv_info);
                                tv_err = itemView.findViewById(R.id.tv_err);
                                tv_err.setVisibility(View.GONE);
                                // Passes 1 while more pages can load and 0 once paging has ended,
                                // and the error text stays hidden.
                                setFooterStatu(canLoadMore ? 1 : 0);
                            }
                        };
                    }
                    return holder;
                }
            };
        }
        return adapter;
    }

}
