/*
 * Loads the user's trade records one page at a time and lists them, with a footer row at the end
 * that shows the paging state. initData posts orderType "6", pageNum nowPage and rows page to the
 * trade-info endpoint, parses the reply as TradeDetail objects, merges them into the inherited
 * data list, and updates the empty tip, the refresh spinner and the load-more flag. getAdapter
 * builds the adapter once; item rows show a trade's name, amount, date and number, and a click
 * opens OrderDetailActivity with the row's order id.
 */
package cn.zaldarix.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.bean.TradeDetail;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 交易明细
 */
public class TransactionFragment extends BaseListFragment {

    /**
     * Sent as the orderType query parameter on each request.
     */
    private final String TYPE_ORDER = "6"; //交易明细

    /**
     * Boxed Integers; the view-type checks compare them with an int, so they are unboxed and
     * compared by value.
     */
    private final Integer TYPE_FOOTER = 1;
    private final Integer TYPE_ITEM = 0;

    @Override
    public void initData() {
        isLoading = true;
        RequestParams requestParams=new RequestParams();
        requestParams.addQueryStringParameter("orderType", TYPE_ORDER);
        requestParams.addQueryStringParameter("pageNum", String.valueOf(nowPage));
        requestParams.addQueryStringParameter("rows", String.valueOf(page));
        XutilHttpClient.send(context, HttpRequest.HttpMethod.POST, "https://demo.rental.example/app/user/center/userTradeInfo",
                requestParams, new XutilHttpClient.JsonResponseHandler() {
            @Override
            public void onsuccess(String res) {
                Gson gson=new Gson();
                // The body is parsed as a JSON array of TradeDetail; a body that is not valid JSON
                // makes Gson throw here.
                List<TradeDetail> orders = gson.fromJson(res, new TypeToken<ArrayList<TradeDetail>>() {
                }.getType());
                // Page 0 replaces the list, and later pages are appended to it.
                if (nowPage==0) {
                    data.clear();
                }
                data.addAll(orders);
                // This early return keeps nowPage at 0.
                if (data.size()==0){
                    isLoading = false;
                    refreshLayout.setRefreshing(false);
                    // The tip and the visibility switch are posted so they run after the current
                    // UI work finishes.
                    relativeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            tip.setText("您没有交易记录...");
                            relativeLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                // A short page ends paging: with page 10, a reply of 4 records turns load-more
                // off, while a full reply of 10 leaves it on.
                if (orders.size()<page){
                    setCanLoadMore(false);
                }
                // Advanced only after a non-empty merge, so the next initData call asks for the
                // following page.
                nowPage++;
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        getAdapter().notifyDataSetChanged();
                    }
                });
                // Cleared at once, before the posted notify runs, so another load can be started
                // while that runnable is still queued.
                isLoading = false;
                relativeLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure only stops the spinner; the list and nowPage stay as they were, so a
                // retry asks for the same page.
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onloading(long total, long current, boolean isUploading) {
               // Keeps the spinner showing while the reply downloads.
               refreshLayout.setRefreshing(true);
            }

            @Override
            public void onTips(String code, String msg) {
                refreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onStart() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    protected CommonRceycleAdapter getAdapter() {
        // Built only on the first call and cached in the inherited field, so every later call
        // returns the same adapter.
        if (adapter== null) {
              adapter = new CommonRceycleAdapter<TradeDetail>(context, data, new RecycleItemClickListener<TradeDetail>() {
                  @Override
                  public void onItemClick(View view, TradeDetail tradeDetail) {
                      Bundle b=new Bundle();
                      b.putString("orderId", tradeDetail.orderId);
                      // Only the order id is passed to the detail screen; no rent type goes with
                      // it.
                      startActivity(OrderDetailActivity.class, b);
                  }
              }) {
                  @Override
                  public int getItemViewType(int position) {
                      // The last position is always the footer, and every position before it is a
                      // trade row indexed into data.
                      return position==getItemCount()-1?TYPE_FOOTER:TYPE_ITEM;
                  }

                  @Override
                  public int getItemLayout(int viewType) {
                      return viewType==TYPE_FOOTER?R.layout.item_list_footer:R.layout.item_mybill;
                  }

                  @Override
                  protected CommonHolder getHolder(View itemView, int viewType) {

                      CommonHolder holder=null;
                      // Any view type other than TYPE_ITEM gets the footer holder.
                      if (viewType==TYPE_ITEM){
                          holder=new CommonHolder<TradeDetail>(itemView){

                              public TextView tradeName = itemView.findViewById(R.id.tradeName);
                              public TextView amount = itemView.findViewById(R.id.amount);
                              public TextView tradeDate = itemView.findViewById(R.id.tradeDate);
                              public TextView tradeNumber = itemView.findViewById(R.id.tradeNumber);
                              @Override
                              public void setData(int position, List<TradeDetail> data) {
                                  System.out.println(data);
                                  TradeDetail tradeDetail = data.get(position);
                                  // The name joins the brand, the sub-brand and the car type with
                                  // no separator between them.
                                  tradeName.setText(tradeDetail.carBrandName+tradeDetail.carSubBrandName+tradeDetail.carTypeName);
                                  // Every amount is shown as a charge, with a minus sign and ¥
                                  // placed before the raw value.
                                  amount.setText("-¥"+tradeDetail.tradeAmount);
                                  tradeDate.setText(tradeDetail.tradeDate);
                                  tradeNumber.setText(tradeDetail.orderNumber);
                              }
                          };
                      }else{
                          holder=new CommonHolder(itemView) {
                              @Override
                              public void setData(int position, List data) {
                                  // The footer fields are looked up on each bind, then footer
                                  // state is set to 1 when more can load and 0 otherwise.
                                  loading = itemView.findViewById(R.id.loading);
                                  tv_info = itemView.findViewById(R.id.tv_info);
                                  setFooterStatu(canLoadMore?1: 0);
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
