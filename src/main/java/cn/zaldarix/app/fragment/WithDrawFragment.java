/*
 * Shows the user's refund records as a paged RecyclerView with a footer row, and opens
 * WithDrawActivity for a tapped record. initData posts the current page number and page size,
 * parses the JSON array with Gson into the shared data list, then either shows an empty-state tip
 * or refreshes the list. nowPage advances after each non-empty result. getAdapter lazily builds
 * one adapter over that list, with a bill-style row layout and a footer at the last position. The
 * page field sets both the rows parameter and the short-batch test that ends load-more.
 */
package cn.zaldarix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.person.WithDrawActivity;
import cn.zaldarix.app.bean.UserRefund;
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

import java.util.ArrayList;
import java.util.List;

public class WithDrawFragment extends BaseListFragment {
    /**
     * View-type codes: 1 for the footer position and 0 for a refund row; getItemLayout and
     * getHolder branch on them.
     */
    private final Integer TYPE_FOOTER = 1;
    private final Integer TYPE_ITEM = 0;

    @Override
    public void initData() {
        isLoading = true;
        final RequestParams params = new RequestParams();
        // pageNum is the counter that each non-empty success advances, and rows is the batch size
        // taken from page.
        params.addQueryStringParameter("pageNum", String.valueOf(nowPage));
        params.addQueryStringParameter("rows", String.valueOf(page));
        String url = "http://demo.rental.example/app/user/center/userRefundList";
        XutilHttpClient.send(context, HttpRequest.HttpMethod.POST, url, params, new XutilHttpClient.JsonResponseHandler() {
            @Override
            public void onsuccess(String res) {
                Gson gson = new Gson();
                List<UserRefund> orders = gson.fromJson(res,
                        new TypeToken<ArrayList<UserRefund>>() {
                        }.getType());
                // A page-0 reply replaces the list, while later pages append to it.
                if (nowPage.intValue() == 0) {
                    data.clear();
                }
                data.addAll(orders);
                if (data.size() == 0) {
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                    // With nothing loaded, the tip and list visibility change through the layout's
                    // message queue rather than directly.
                    relativeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            tip.setText("您没有退款记录...");
                            relativeLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // With page at 100, a reply of 100 refunds leaves load-more on and the next
                    // request asks for a pageNum one higher, while a reply of 40 turns load-more
                    // off.
                    if (orders.size() < page) {
                        setCanLoadMore(false);
                    }
                    nowPage++;
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            getAdapter().notifyDataSetChanged();
                        }
                    });

                    isLoading = false;
                    relativeLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure and server tips only stop the spinner and end the load; the list and its
                // visibility stay as they were.
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onloading(long total, long current, boolean isUploading) {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onTips(String errorCode, String errMsg) {
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }


            @Override
            public void onStart() {
                // The spinner shows as soon as the request starts and stays on until a callback
                // turns it off.
                refreshLayout.setRefreshing(true);
            }
        });

    }

    @Override
    protected CommonRceycleAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CommonRceycleAdapter<UserRefund>(context, data, new RecycleItemClickListener<UserRefund>() {
                @Override
                public void onItemClick(View v, UserRefund refund) {
                    // Passes the refund's orderId and refundId through the base class's
                    // startActivity helper.
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", refund.orderId);
                    bundle.putString("refundId", refund.refundId);
                    startActivity(WithDrawActivity.class, bundle);
                }
            }) {
                @Override
                public int getItemViewType(int position) {
                    // The last adapter position is the footer; with getItemCount at 3, positions 0
                    // and 1 are refunds and 2 is the footer.
                    return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
                }

                @Override
                public int getItemLayout(int itemType) {
                    return itemType == TYPE_FOOTER ? R.layout.item_list_footer : R.layout.item_mybill;
                }

                @Override
                protected CommonHolder getHolder(View itemView, int itemType) {
                    CommonHolder commonHolder;
                    if (itemType == TYPE_ITEM) {
                        commonHolder = new CommonHolder<UserRefund>(itemView) {
                            public TextView title = itemView.findViewById(R.id.tradeName);
                            public TextView refundPrice = itemView.findViewById(R.id.amount);
                            public TextView refundDate = itemView.findViewById(R.id.tradeDate);
                            public TextView orderNumber = itemView.findViewById(R.id.tradeNumber);
                            public TextView ddbh = itemView.findViewById(R.id.ddbh);
                            public PercentRelativeLayout ddh = itemView.findViewById(R.id.ddh);
                            public View line = itemView.findViewById(R.id.line);

                            @Override
                            public void setData(int pos, List<UserRefund> data) {
                                UserRefund refund = data.get(pos);
                                title.setText(refund.title);
                                refundDate.setText(refund.refundDate);
                                // Amounts show as outflows, so a refundPrice of "50" reads -¥50.
                                refundPrice.setText("-¥" + refund.refundPrice);
                                // A refund titled 保证金 hides the order-number row and its divider;
                                // any other title shows them and fills in the number.
                                if (refund.title.equals("保证金")) {
                                    ddh.setVisibility(View.GONE);
                                    line.setVisibility(View.GONE);
                                } else {
                                    orderNumber.setText(refund.orderNumber);
                                    ddbh.setText("订单号：");
                                    ddh.setVisibility(View.VISIBLE);
                                    line.setVisibility(View.VISIBLE);
                                }
                            }
                        };
                        return commonHolder;
                    } else {
                        commonHolder = new CommonHolder(itemView) {
                            @Override
                            public void setData(int pos, List data) {
                                // Looks up the footer's views on each bind and sets status 1 while
                                // more pages may load and 0 once they have run out.
                                loading = itemView.findViewById(R.id.loading);
                                tv_info = itemView.findViewById(R.id.tv_info);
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

    /**
     * Batch size that is sent as rows and compared with each reply's length to decide whether more
     * pages exist.
     */
    protected final Integer page = 100;
}
