/*
 * Loads the user's in-progress orders one page at a time and shows them in the inherited list,
 * with a footer row at the end for paging. initData sends orderType "5", pageNum nowPage and rows
 * page, and picks the endpoint from the static OrdersManageActivity.type. It then merges the
 * parsed page into data and updates the refresh spinner, the empty-state tip and the load-more
 * flag. getAdapter builds the adapter once; its holders fill order rows according to the same
 * type, and a click opens OrderDetailActivity with the order id and that type. isLoading is set
 * before each request and cleared by onsuccess, onFailure and onTips.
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
import com.zhy.android.percent.support.PercentRelativeLayout;

import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.StrUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/// 进行中的订单
public class OrderIngFragment extends BaseListFragment<OrderBean> {
    /**
     * Sent as the orderType query parameter on every request from this fragment.
     */
    private final String TYPE_ORDER = "5";
    /**
     * View-type codes returned by getItemViewType and mapped to layouts in getItemLayout;
     * TYPE_FOOTER always marks the last adapter position.
     */
    private final int   TYPE_LONG   = 0;
    private final int   TYPE_SHORT  = 1;
    private final int TYPE_FOOTER = 3;

    @Override
    public void initData() {
        // Set before the request goes out; each finishing callback below resets it, while onStart
        // and onloading leave it set.
        isLoading = true;
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("orderType", TYPE_ORDER);
        // nowPage starts the list at 0 and is advanced after a successful non-empty reply; page is
        // the page size, also used to detect the last page.
        requestParams.addQueryStringParameter("pageNum", String.valueOf(nowPage));
        requestParams.addQueryStringParameter("rows", String.valueOf(page));
        // Type 1 uses the order-list endpoint and any other value uses the reserve one; the static
        // type is read when the request is sent.
        XutilHttpClient.send(context, HttpRequest.HttpMethod.POST,
                OrdersManageActivity.type==1?"https://demo.rental.example/app/order/orderList": "https://demo.rental.example/app/order/reserve/orderList", requestParams,
                new XutilHttpClient.JsonResponseHandler() {
                    @Override
                    public void onsuccess(String res) {
                        Gson gson = new Gson();
                        // The body is parsed as a JSON array of OrderBean; a body that is not
                        // valid JSON makes Gson throw here.
                        List<OrderBean> orders = gson.fromJson(res, new TypeToken<ArrayList<OrderBean>>() {}.getType());
                        // The reply for page 0 replaces the list, and later pages are appended to
                        // what is already shown.
                        if (nowPage == 0) {
                            data.clear();
                        }
                        data.addAll(orders);
                        // Checks the merged list rather than this page, so an empty later page
                        // keeps the rows already loaded.
                        if (data.size() == 0) {
                            isLoading = false;
                            refreshLayout.setRefreshing(false);
                            // Notifies before the list is hidden so the adapter also drops rows
                            // that the page-0 clear removed.
                            getAdapter().notifyDataSetChanged();
                            tip.setText("没有进行中的订单...");
                            relativeLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            relativeLayout.setVisibility(View.GONE);
                            // A short page ends paging: with page 10, a reply of 7 orders turns
                            // load-more off, while exactly 10 leaves it on and the next request
                            // may return 0, which then turns it off.
                            if (orders.size() < page) {
                                setCanLoadMore(false);
                            }
                            // Advanced whenever the merged list is non-empty, even when this page
                            // added nothing.
                            nowPage++;
                            // Stopping the spinner and notifying run in a runnable posted with a 1
                            // ms delay, so they happen on a later turn of the UI thread's queue.
                            refreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setRefreshing(false);
                                    getAdapter().notifyDataSetChanged();
                                }
                            },1);
                            isLoading = false;
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Failures and server tips share the same base-class error state and both
                        // clear isLoading, so another load can start.
                        setErrState(null);
                        isLoading = false;
                    }

                    @Override
                    public void onloading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onTips(String code, String msg) {
                        setErrState(null);
                        isLoading = false;
                    }

                    @Override
                    public void onStart() {
                        // Runs before the reply arrives and puts the base class into its reload
                        // state.
                        setReloadState();
                    }
                });

    }

    @Override
    protected CommonRceycleAdapter getAdapter(){

        // Built only on the first call and cached in the inherited field, so every later call
        // returns the same adapter.
        if (adapter==null) {

            adapter = new CommonRceycleAdapter<OrderBean>(context, data,
                    new RecycleItemClickListener<OrderBean>() {
                        @Override
                        public void onItemClick(View view, OrderBean orderBean) {
                            Bundle bundle = new Bundle();
                            bundle.putString("orderId", orderBean.orderId);
                            // The detail screen receives the current static type as rentType
                            // together with the clicked row's order id.
                            bundle.putInt("rentType" ,OrdersManageActivity.type);
                            startActivity(OrderDetailActivity.class, bundle);
                        }
                    }
            ) {
                @Override
                public int getItemLayout(int viewType) {

                    // The footer type maps to the footer layout, TYPE_SHORT to the short item
                    // layout, and any other type to the long layout.
                    return viewType==TYPE_FOOTER?R.layout.item_list_footer:viewType == TYPE_SHORT ? R.layout.item_ordering_pager_short
                            : R.layout.item_ordering_pager_long;
                }

                @Override
                protected CommonHolder getHolder(View itemView, int viewType) {
                    CommonHolder holder=null;

                    // Order rows and the footer get different holders; the footer holder reads no
                    // order data.
                    if (viewType !=TYPE_FOOTER) {
                          holder = new CommonHolder<OrderBean>(itemView) {

                            // The views are looked up once when the holder is created, not on each
                            // bind.
                            public TextView flag_ddbh = itemView.findViewById(R.id.flag_ddbh);
                            public TextView tv_status = itemView.findViewById(R.id.tv_status);
                            public TextView tv_carname = itemView.findViewById(R.id.tv_carname);
                            public TextView flag_sj1 = itemView.findViewById(R.id.flag_sj1);
                            public TextView flag_sj2 = itemView.findViewById(R.id.flag_time2);
                            public TextView tv_qcwd1 = itemView.findViewById(R.id.tv_qcwd1);
                            public TextView tv_qcwd2 = itemView.findViewById(R.id.tv_qcwd2);
                            public TextView tv_orderAmount = itemView.findViewById(R.id.orderAmount);
                            public TextView tv_port = itemView.findViewById(R.id.tv_port);
                            public PercentRelativeLayout port = itemView.findViewById(R.id.port);
                            public TextView flag_qhwd1 = itemView.findViewById(R.id.flag_qhwd1);
                            public TextView tv_viostatu = itemView.findViewById(R.id.tv_viostatu);
                            public TextView flag_yfje = itemView.findViewById(R.id.flag_yfje);

                            @Override
                            public void setData(int position, List<OrderBean> data) {

                                OrderBean orderBean = data.get(position);
                                String orderNumber = orderBean.orderNumber;
                                String orderId = orderBean.orderId;
                                String orderAmount = orderBean.orderAmount;
                                String pickCarDate = orderBean.pickCarDate;
                                String returnCarDate = orderBean.returnCarDate;
                                // Dates arrive as "yyyy-MM-dd HH:mm" and are shown below with the
                                // four-digit year cut to two digits.
                                Date pickDate = DateUtils.parse(pickCarDate,"yyyy-MM-dd HH:mm");
                                Date returnDate = DateUtils.parse(returnCarDate,"yyyy-MM-dd HH:mm");
                                String status = orderBean.status;
                                String returnCarAddress = orderBean.returnCarAddress;
                                String pickCarAddress = orderBean.pickCarAddress;
                                String carName = orderBean.carName;
                                String license = MyApplication.hiddenLicense(orderBean.license);
                                String orderPayStatus = orderBean.orderPayStatus;
                                // The status code is replaced by the display text from getStatus;
                                // the checks below still read the raw code from orderBean.status.
                                status = getStatus(status);

                                flag_ddbh.setText(orderNumber);
                                tv_status.setText(status);
                                flag_sj1.setText(DateUtils.format(pickDate,"yy-MM-dd HH:mm"));
                                flag_sj2.setText(DateUtils.format(returnDate,"yy-MM-dd HH:mm"));

                                String unpaidText = OrdersManageActivity.type==1?"尚未支付":"到店支付";
                                // Status "0" shows a word instead of a price, one word for type 1
                                // and another for any other type; every other status shows ¥
                                // followed by the amount.
                                tv_orderAmount.setText(!"0".equals(orderBean.status)?"¥"+orderAmount:unpaidText);
                                // With type 1 and status "0" the label is the layout's own "应付金额:",
                                // set again here in case the holder showed a paid row before.
                                if(OrdersManageActivity.type==1){
                                    if(!"0".equals(orderBean.status)){
                                        flag_yfje.setText("已付金额:");
                                    }else{
                                        flag_yfje.setText("应付金额:");
                                    }
                                }else if(OrdersManageActivity.type==2){
                                    // For type 2, status "0" gets the prepaid label and any other
                                    // status gets the paid label; for types other than 1 and 2 the
                                    // label is left as this recycled view last had it.
                                    if("0".equals(orderBean.status)){
                                        flag_yfje.setText("预付金额:");
                                    }else{
                                        flag_yfje.setText("已付金额:");
                                    }
                                }
                                // Type 1 rows show the masked plate, the pick and return addresses
                                // and the car name; other types show store names and the car type,
                                // hide the plate block and relabel the place field.
                                if (OrdersManageActivity.type==1) {
                                    tv_port.setText(license);
                                    tv_qcwd1.setText(pickCarAddress);
                                    tv_qcwd2.setText(returnCarAddress);
                                    tv_carname.setText(carName);
                                }else{
                                    String pickCarStoreName = orderBean.pickCarStoreName;
                                    String returnCarStoreName = orderBean.returnCarStoreName;
                                    String orderTime = orderBean.orderTime;
                                    String carTypeName = orderBean.carTypeName;
                                    String peccancyStatus = orderBean.peccancyStatus;

                                    tv_carname.setText(carTypeName);
                                    tv_qcwd1.setText(pickCarStoreName);
                                    tv_qcwd2.setText(returnCarStoreName);
                                    port.setVisibility(View.GONE);
                                    flag_qhwd1.setText("取还门店：");

                                    // An empty or "0" peccancyStatus leaves the field blank, and
                                    // any other value shows the pending-violation text.
                                    tv_viostatu.setText(StrUtil.isEmpty(orderBean.peccancyStatus) ?"":orderBean.peccancyStatus.equals("0")?"":"违章待处理");
                                }

                            }

                        };
                    }else{

                        holder = new CommonHolder(itemView) {

                            @Override
                            public void setData(int position,List data) {
                                // Binds the base holder's footer fields on each bind, hides the
                                // error text, then sets footer state 1 when more can load and 0
                                // otherwise.
                                loading = itemView.findViewById(R.id.loading);
                                tv_info = itemView.findViewById(R.id.tv_info);
                                tv_err = itemView.findViewById(R.id.tv_err);
                                tv_err.setVisibility(View.GONE);
                                setFooterStatu(canLoadMore?1: 0);
                            }
                        };
                    }
                    return holder;

                }

                @Override
                public int getItemViewType(int position) {
                    int type = -1;
                    // The last position is always the footer, so data is indexed only for the
                    // positions before it.
                    if (position==getItemCount()-1){
                        type = TYPE_FOOTER;
                    }else {
                        OrderBean orderBean = data.get(position);
                        String pickCarAddress = orderBean.pickCarAddress;
                        String returnCarAddress = orderBean.returnCarAddress;
                        String pickCarStoreName = orderBean.pickCarStoreName;
                        String returnCarStoreName = orderBean.returnCarStoreName;
                        // Every non-footer row gets TYPE_SHORT, so getItemLayout gives all order
                        // rows the short layout.
                        type = TYPE_SHORT;

                    }
                    return type;
                }
            };
        }
        return adapter;
    }

}
