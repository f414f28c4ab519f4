/*
 * Lists traffic violations for an order in a pull-to-refresh RecyclerView and opens a detail
 * screen for a tapped row. The caller's arguments arrive through setArguments and are read by
 * initData. initData picks the endpoint from rentType, posts the orderId, parses the JSON array
 * with Gson into the shared data list, then shows either the list or an empty-state tip.
 * getAdapter lazily builds one adapter over that same list, with a row layout for violations and a
 * footer layout for the last position. rentType and fromOrder, set during initData, are copied
 * into the detail Intent on each tap.
 */
package cn.zaldarix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;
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
import feezu.wcz_lib.tools.StrUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VioListFragment extends BaseListFragment {
    /**
     * View-type codes that the adapter returns from getItemViewType and compares in getItemLayout
     * and getHolder: 1 marks the footer position and 0 a violation row.
     */
    private final Integer TYPE_FOOTER = 1;
    private final Integer TYPE_ITEM = 0;
    private Bundle bundle;
    private String url;
    /**
     * Endpoint used when rentType is "1"; requestURL2 serves every other rentType value, a missing
     * one included.
     */
    private String requestURL1 = "http://demo.rental.example/app/order/peccancyDetail2";
    private String requestURL2 = "http://demo.rental.example/app/order/reserve/peccancyDetail";
    /**
     * Becomes true only once initData has found a non-empty orderId; each tapped row hands it to
     * the detail screen as the fromOrder extra.
     */
    private boolean fromOrder = false;

    @Override
    public void setArguments(Bundle bundle) {
        // Keeps the Bundle in a field that initData later reads for orderId and rentType.
        this.bundle = bundle;
    }

    /**
     * Read from the arguments; a tapped row passes it on to the detail screen as type 1 or 2.
     */
    String rentType;

    @Override
    public void initData() {
        // Marks a request in flight; the success, failure and tips callbacks all clear it again.
        isLoading = true;
        RequestParams params = new RequestParams();
        // Without a non-empty orderId, nothing is added to the params, and url, rentType and
        // fromOrder keep their earlier values.
        if (bundle != null && !StrUtil.isEmpty(bundle.getString("orderId"))) {
            params.addQueryStringParameter("orderId", bundle.getString("orderId"));
            rentType = bundle.getString("rentType");
            if ("1".equals(rentType)) {
                url = requestURL1;
            } else {
                url = requestURL2;
            }
            fromOrder = true;
        }
        XutilHttpClient.send(context, HttpRequest.HttpMethod.POST, url, params, new XutilHttpClient.JsonResponseHandler() {
            @Override
            public void onsuccess(String res) {
                System.out.println("刷新res" + res);
                Gson gson = new Gson();
                // Gson reads the response body as a JSON array of PeccancyBean objects; the
                // TypeToken keeps the element type that erasure would otherwise lose.
                List<PeccancyBean> orders = gson.fromJson(res,
                        new TypeToken<ArrayList<PeccancyBean>>() {
                        }.getType());
                // Page 0 means a fresh load, so old rows are dropped before the new ones are
                // added; on later pages the batch is appended.
                if (nowPage.intValue() == 0) {
                    VioListFragment.this.data.clear();
                }
                VioListFragment.this.data.addAll(orders);
                // Checks the combined list rather than just this batch, so the empty tip appears
                // only when nothing at all is loaded; the adapter is still notified so that
                // cleared rows disappear.
                if (VioListFragment.this.data.size() == 0) {
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                    getAdapter().notifyDataSetChanged();
                    tip.setText("没有违章待查记录...");
                    relativeLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    relativeLayout.setVisibility(View.GONE);
                    // A batch shorter than page means the server has nothing further, so load-more
                    // is switched off; with page at 20, for example, a reply of 7 items stops
                    // further loads, while a reply of 20 keeps them on.
                    if (orders.size() < page) {
                        setCanLoadMore(false);
                    }
                    nowPage++;
                    // Stopping the spinner and redrawing are queued on the refresh layout's
                    // message queue, so they run after this callback returns.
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
                // Transport failure and server tips are handled the same way: the base class gets
                // an error state with no message and the load ends.
                setErrState(null);
                isLoading = false;
            }

            @Override
            public void onloading(long total, long current, boolean isUploading) {
                // Keeps the pull-to-refresh spinner showing while the transfer reports progress.
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onTips(String errorCode, String errMsg) {
                setErrState(null);
                isLoading = false;
            }


            @Override
            public void onStart() {
                // Lets the base class switch to its reload state as the request starts.
                setReloadState();
            }
        });
    }

    @Override
    protected CommonRceycleAdapter getAdapter() {
        // Built once and reused; it wraps the same data list that initData fills, so
        // notifyDataSetChanged is enough to show new rows.
        if (adapter == null) {
            adapter = new CommonRceycleAdapter<PeccancyBean>(context, data, new RecycleItemClickListener<PeccancyBean>() {
                @Override
                public void onItemClick(View v, PeccancyBean peccancyBean) {
                    // Packs the tapped row for ViolationDetailActivity, which is started with
                    // request code 1 so that its result comes back to this fragment.
                    Bundle bun = new Bundle();
                    bun.putSerializable("peccancyBean", peccancyBean);
                    // The same choice as the request's endpoint: "1" is short rent, anything else
                    // (a missing rentType too) long rent.
                    bun.putInt("type", "1".equals(rentType) ? 1 : 2);
                    Intent intent = new Intent();
                    intent.putExtras(bun);
                    intent.putExtra("fromOrder", fromOrder);
                    intent.setClass(getActivity(), ViolationDetailActivity.class);
                    startActivityForResult(intent, 1);
                }
            }) {
                @Override
                public int getItemViewType(int position) {
                    // The last adapter position is always the footer; with getItemCount at 5,
                    // positions 0 to 3 are violation rows and 4 is the footer.
                    return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
                }

                @Override
                public int getItemLayout(int itemType) {
                    return itemType == TYPE_FOOTER ? R.layout.item_list_footer : R.layout.item_violation;
                }

                @Override
                protected CommonHolder getHolder(View itemView, int itemType) {
                    CommonHolder commonHolder;
                    if (itemType == TYPE_ITEM) {
                        // Row views are looked up once when the holder is created and reused for
                        // every bind of that holder.
                        commonHolder = new CommonHolder<PeccancyBean>(itemView) {
                            public TextView tv_num = itemView.findViewById(R.id.tv_id);
                            public TextView tv_status = itemView.findViewById(R.id.tv_status);
                            public TextView tv_time = itemView.findViewById(R.id.tv_time);
                            public TextView tv_address = itemView.findViewById(R.id.tv_address);
                            public TextView tv_orderAmount = itemView.findViewById(R.id.tv_orderAmount);
                            public TextView tv_fen = itemView.findViewById(R.id.tv_fen);

                            @Override
                            public void setData(int pos, List<PeccancyBean> data) {
                                PeccancyBean peccancyBean = data.get(pos);
                                String peccancyCode = peccancyBean.peccancyCode;
                                String peccancyTime = peccancyBean.peccancyTime;
                                String peccancyCore = peccancyBean.peccancyCore;
                                String peccancyCost = peccancyBean.peccancyCost;
                                String peccancyPlace = peccancyBean.peccancyPlace;
                                String status = peccancyBean.status;
                                tv_num.setText(peccancyCode);
                                // Points and fine get unit and currency marks, so a core of "3"
                                // shows as 3分 and a cost of "200" as ¥200.
                                tv_fen.setText(peccancyCore + "分");
                                tv_orderAmount.setText("¥" + peccancyCost);

                                // Status "0" and "2" are both shown as unprocessed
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
                                    default:
                                        break;
                                }
                                // The server time, in yyyy-MM-dd HH:mm form, is parsed and shown
                                // again as a Chinese long date that includes the weekday.
                                Date dateTime = DateUtils.parse(peccancyTime, "yyyy-MM-dd HH:mm");
                                tv_time.setText(DateUtils.format(dateTime, "yyyy年MM月dd日 EEEE HH:mm"));
                                tv_address.setText(peccancyPlace);
                            }
                        };
                        return commonHolder;
                    } else {
                        commonHolder = new CommonHolder(itemView) {
                            @Override
                            public void setData(int pos, List data) {
                                // The footer looks up its views on every bind, hides the error
                                // text, and sets status 1 when more pages can be loaded and 0
                                // otherwise.
                                loading = itemView.findViewById(R.id.loading);
                                tv_info = itemView.findViewById(R.id.tv_info);
                                tv_err = itemView.findViewById(R.id.tv_err);
                                tv_err.setVisibility(View.GONE);
                                setFooterStatu(canLoadMore ? 1 : 0);
                            }
                        };
                    }
                    return commonHolder;
                }
            };

        }
        return adapter;
    }
}
