/*
 * Shows a paged list of traffic-violation records from one of two endpoints, chosen in onCreate
 * from the "type" argument. initData posts the page number and page size, parses the JSON reply
 * into PeccancyBean objects and appends them to the data list inherited from BaseListFragment. It
 * clears that list first when nowPage is 0. getAdapter builds one adapter over the same list on
 * first use, rendering each record as a violation row plus a last footer row whose state follows
 * canLoadMore. Tapping a row opens ViolationDetailActivity for a result, passing the record and
 * the endpoint type.
 */
package cn.zaldarix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.order.ViolationCenterActivity;
import cn.zaldarix.app.activity.order.ViolationDetailActivity;
import cn.zaldarix.app.bean.PeccancyBean;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VioCenterFragment extends BaseListFragment {

    /**
     * View-type codes returned by getItemViewType and compared against the int viewType in
     * getItemLayout and getHolder; they are boxed, so each comparison unboxes them.
     */
    private final Integer TYPE_FOOTER = 1;
    private final Integer TYPE_ITEM = 0;
    /**
     * Initial value is the VIO_DZ endpoint; onCreate overwrites it from the "type" argument.
     */
    private String url = "http://demo.example/app/user/center/userPeccancyList2";
    /**
     * Endpoint selector taken from the arguments; besides picking the url, it is forwarded to the
     * detail screen on every row tap.
     */
    int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in setArguments, which a fragment restored by the system does not
        // go through. Any value other than VIO_DZ selects the reservation endpoint. A missing key
        // defaults to VIO_DZ, the same endpoint the field starts with. args is dereferenced with no
        // null check.
        Bundle args = getArguments();
        type = args.getInt("type", ViolationCenterActivity.VIO_DZ);
        url = type == ViolationCenterActivity.VIO_DZ ? "http://demo.example/app/user/center/userPeccancyList2" : "http://demo.example/app/user/center/reserve/userPeccancyList";
    }

    @Override
    public void initData() {
        // Marks a request in flight. The success path, onFailure and onTips reset it.
        isLoading = true;
        // pageNum carries nowPage, which is 0 for the first page given the clear below, and rows
        // carries the page size page; both go as query-string parameters on a POST.
        final RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("pageNum", String.valueOf(nowPage));
        requestParams.addQueryStringParameter("rows", String.valueOf(page));
        XutilHttpClient.send(context, HttpRequest.HttpMethod.POST,
                url, requestParams,
                new XutilHttpClient.JsonResponseHandler() {
                    @Override
                    public void onsuccess(String res) {
                        System.out.println("刷新res" + res);
                        Gson gson = new Gson();
                        // The reply must be a bare JSON array of records; the TypeToken keeps the
                        // ArrayList<PeccancyBean> element type, which Gson cannot recover from a
                        // raw List class.
                        List<PeccancyBean> orders = gson.fromJson(res, new TypeToken<ArrayList<PeccancyBean>>() {
                        }.getType());
                        // Page 0 is a fresh load, so earlier rows are dropped before appending;
                        // any later page appends to what is already shown.
                        if (nowPage == 0) {
                            data.clear();
                        }
                        data.addAll(orders);
                        // Emptiness is judged on the whole list, not the page just received, so an
                        // empty later page keeps the existing rows and skips the empty-state view.
                        if (data.size() == 0) {
                            isLoading = false;
                            refreshLayout.setRefreshing(false);
                            getAdapter().notifyDataSetChanged();
                            tip.setText("没有违章待查记录...");
                            relativeLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            relativeLayout.setVisibility(View.GONE);
                            // A short page ends paging: with page at 10 and 7 records returned,
                            // setCanLoadMore(false) is called; a full page of 10 leaves it
                            // unchanged, so one more request may return an empty page.
                            if (orders.size() < page) {
                                setCanLoadMore(false);
                            }
                            // Advanced only after a non-empty list, so the next initData call asks
                            // for the following page; an empty first page leaves it at 0.
                            nowPage++;
                            // Stopping the spinner and notifying the adapter are posted to
                            // refreshLayout's message queue, so they run after this callback
                            // returns rather than inside it.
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
                        // Both error callbacks show the base error state and clear isLoading
                        // without touching nowPage, so a retry requests the same page again.
                        setErrState(null);
                        isLoading = false;

                    }


                    @Override
                    public void onloading(long total, long current, boolean isUploading) {
                        // Each progress report turns the refresh spinner on; only the success path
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
                        // Runs before the reply arrives, putting the base fragment into its reload
                        // state for this request.
                        setReloadState();
                    }
                });

    }

    @Override
    protected CommonRceycleAdapter getAdapter() {
        // Built only on the first call and cached in adapter; initData's callbacks call
        // getAdapter() just to reach this same instance for notifyDataSetChanged.
        if (adapter == null)
            adapter = new CommonRceycleAdapter<PeccancyBean>(context, data, new RecycleItemClickListener<PeccancyBean>() {

                @Override
                public void onItemClick(View v, PeccancyBean peccancyBean) {
                    Bundle bundle = new Bundle();
                    // The bundle is brand new and has no "type" key, so getInt returns its default
                    // and the fragment's own type is what gets stored.
                    bundle.putInt("type", bundle.getInt("type", type));
                    bundle.putSerializable("peccancyBean", peccancyBean);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ViolationDetailActivity.class);
                    // Request code 1 identifies the detail screen's result in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }) {
                @Override
                public int getItemViewType(int position) {
                    // The last adapter position always gets the footer type; every other position
                    // is a violation row.
                    return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
                }

                @Override
                public int getItemLayout(int viewType) {
                    return viewType == TYPE_FOOTER ? R.layout.item_list_footer : R.layout.item_violation;
                }

                @Override
                protected CommonHolder getHolder(View itemView, int viewType) {
                    CommonHolder holder;
                    if (viewType == TYPE_ITEM) {
                        holder = new CommonHolder<PeccancyBean>(itemView) {

                            public TextView tv_num = itemView.findViewById(R.id.tv_id);
                            public TextView tv_status = itemView.findViewById(R.id.tv_status);
                            public TextView tv_time = itemView.findViewById(R.id.tv_time);
                            public TextView tv_address = itemView.findViewById(R.id.tv_address);
                            public TextView tv_orderAmount = itemView.findViewById(R.id.tv_orderAmount);
                            public TextView tv_fen = itemView.findViewById(R.id.tv_fen);

                            @Override
                            public void setData(int position, List<PeccancyBean> data) {
                                // Reads the row's record by position from the list passed in,
                                // which is the adapter's data.
                                PeccancyBean peccancyBean = data.get(position);
                                String peccancyCode = peccancyBean.peccancyCode;
                                String peccancyCore = peccancyBean.peccancyCore;
                                String peccancyCost = peccancyBean.peccancyCost;
                                String peccancyTime = peccancyBean.peccancyTime;
                                String peccancyPlace = peccancyBean.peccancyPlace;
                                String status = peccancyBean.status;

                                tv_num.setText(peccancyCode);
                                // Score is shown with a points suffix and cost with a yuan prefix;
                                // null fields would print as the text "null".
                                tv_fen.setText(peccancyCore + "分");
                                tv_orderAmount.setText("¥" + peccancyCost);
                                // Codes 0 and 2 get the same label and orange colour, 1 and 3
                                // their own; any other code leaves tv_status as it was.
                                switch (status) {
                                    case "0":
                                        tv_status.setText("未处理");
                                        tv_status.setTextColor(getResources().getColor(R.color.orange));
                                        break;

                                    case "1":
                                        tv_status.setText("复查中");
                                        tv_status.setTextColor(getResources().getColor(R.color.blue1));
                                        break;
                                    case "2":
                                        tv_status.setText("未处理");
                                        tv_status.setTextColor(getResources().getColor(R.color.orange));
                                        break;
                                    case "3":
                                        tv_status.setText("已处理");
                                        tv_status.setTextColor(getResources().getColor(R.color.colorPrimary));
                                        break;
                                }
                                // The record's time arrives as yyyy-MM-dd HH:mm and is redisplayed
                                // with a full weekday name; DateUtils does both the parse and the
                                // format.
                                Date date = DateUtils.parse(peccancyTime, "yyyy-MM-dd HH:mm");
                                tv_time.setText(DateUtils.format(date, "yyyy年MM月dd日 EEEE HH:mm"));
                                tv_address.setText(peccancyPlace);
                            }
                        };
                    } else {
                        holder = new CommonHolder(itemView) {
                            @Override
                            public void setData(int position, List data) {
                                // The footer re-finds its views on every bind, hides the error
                                // text, and sets footer state 1 when more pages can load and 0
                                // otherwise.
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
