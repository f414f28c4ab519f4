/*
 * Loads and shows one refund's details, using the orderId and refundId passed in the launching
 * intent's extras. initWidget reads those extras, finds the views and sends a POST; only when the
 * reply succeeds does initView inflate the list header, and then the amount, order number and
 * refund entries are bound. Entries are shown by an inline BaseAdapter with two row layouts, one
 * for the account type "5" and one for all others. Tapping the header's order row opens the order
 * detail page, passing the consumer type read from the reply.
 */
package cn.zaldarix.app.activity.person;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.order.OrderDetailActivity;
import cn.zaldarix.app.bean.UserRefundDetail;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.XutilHttpClient;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 退款
 *
 */
public class WithDrawActivity extends BaseActivity {

    private LoadingUtil loadingUtil;
    private String orderId;
    private String refundId;
    private Toolbar toolbar;
    private ListView listview;
    /**
     * Backing list for the adapter; it is refilled in place on success, so the adapter's reference
     * stays valid.
     */
    private List<UserRefundDetail.Detail> details = new ArrayList<>();
    private RelativeLayout dingdan;
    private TextView tv_amount,tv_accountType,ddbh;
    /**
     * Indexed by accountType minus one: "1" gives the first entry and "5" the last, "余额".
     */
    private String[] accountTypes = {"支付宝","银联","财付通","预授权","余额"};
    /**
     * Parsed from the reply; an empty value counts as 0. The header click sends it plus one as
     * rentType.
     */
    private int consumerType = 0;
    /**
     * Header container that is hidden when the reply has no order number.
     */
    private LinearLayout layout;

    @Override
    public void initWidget() {
        loadingUtil = new LoadingUtil(this);
        // The loading indicator starts before the request is sent; each callback path (success,
        // tip and failure) stops it.
        loadingUtil.startShowLoading();
        // Must run before setData, which sends orderId and refundId. A key missing from the extras
        // becomes an empty string.
        getParames();
        findViews();
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.withdraw);
        setData();
    }

    /**
     * Sends orderId and refundId as query parameters on a POST. The reply is parsed with Gson into
     * UserRefundDetail and bound into the header and list.
     */
    private void setData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orderId",orderId);
        params.addQueryStringParameter("refundId",refundId);
        XutilHttpClient.JsonResponseHandler handler = new XutilHttpClient.JsonResponseHandler() {
            @Override
            public void onloading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onsuccess(String res) {
                // Runs first because the header fields used below are only assigned inside
                // initView.
                initView();
                Gson gson = new Gson();
                UserRefundDetail userRefundDetail = gson.fromJson(res, UserRefundDetail.class);

                // E.g. an empty consumerType becomes "0", so the value is 0 and rentType later
                // sent is 1.
                consumerType = Integer.parseInt(StrUtil.isEmpty(userRefundDetail.consumerType)?"0":userRefundDetail.consumerType);

                tv_amount.setText("￥"+userRefundDetail.totalRefund);
                // With no order number the whole order block is hidden; otherwise the car name and
                // order number fill it.
                if(StrUtil.isEmpty(userRefundDetail.orderNumber)){
                       layout.setVisibility(View.GONE);
                }else{
                    tv_accountType.setText(userRefundDetail.carName);
                    ddbh.setText(userRefundDetail.orderNumber);
                }

                // Clearing before addAll replaces the entries rather than appending to any earlier
                // ones.
                details.clear();
                details.addAll(userRefundDetail.details);
                adapter.notifyDataSetChanged();
                loadingUtil.stopShowLoading();
            }

            @Override
            public void onTips(String code, String msg) {
                System.out.println(msg);
                loadingUtil.stopShowLoading();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println(s);
                loadingUtil.stopShowLoading();
            }
        };

        XutilHttpClient.send(this, HttpRequest.HttpMethod.POST, "http://demo.carrental.example/app/user/center/userRefundDetail",params, handler);
    }

    private void getParames() {
        Bundle bundle = getIntent().getExtras();
        orderId = bundle.getString("orderId", "");
        refundId =bundle.getString("refundId", "");
    }

    /**
     * Inflates the header, keeps references to its fields, attaches it above the list and only
     * then sets the adapter.
     */
    private void initView() {
        View header = View.inflate(this,R.layout.header_withdraw,null);
        layout = header.findViewById(R.id.layout);
        dingdan = header.findViewById(R.id.dingdan);
        tv_amount = header.findViewById(R.id.tv_amount);
        tv_accountType = header.findViewById(R.id.tv_accountType);
        ddbh = header.findViewById(R.id.ddbh);

        listview.addHeaderView(header);
        listview.setAdapter(adapter);

        dingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                // The order page receives consumerType shifted by one, e.g. 0 becomes 1.
                bundle.putInt("rentType", consumerType + 1);
                startActivityClearTop(WithDrawActivity.this,OrderDetailActivity.class, bundle);
            }
        });
    }

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getItemViewType(int position) {
            // Account type "5" uses the simpler layout (type 0); every other value uses the layout
            // with progress line and icon (type 1).
            return "5".equals(getItem(position).accountType) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let ListView hand back only a recycled view of the same type, so the
            // getTag casts below match the holder class.
            return 2;
        }

        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public UserRefundDetail.Detail getItem(int position) {
            return details.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder_yue holder_yue = null;
            ViewHolder_feiyue holder_feiyue = null;
            // A recycled view already has its holder in its tag; otherwise the layout for this
            // type is inflated and a new holder is stored on it.
            if(convertView!=null){
                switch (type){
                    case 0:
                        holder_yue = (ViewHolder_yue) convertView.getTag();
                        break;
                    case 1:
                        holder_feiyue = (ViewHolder_feiyue) convertView.getTag();
                        break;
                }
            }else{
                switch (type){
                    case 0:
                        convertView = View.inflate(WithDrawActivity.this, R.layout.item_withdraw_info_yue,null);
                        holder_yue = new ViewHolder_yue();
                        holder_yue.yinhang = convertView.findViewById(R.id.yinhang);
                        holder_yue.price = convertView.findViewById(R.id.price);
                        holder_yue.state = convertView.findViewById(R.id.state);
                        holder_yue.time = convertView.findViewById(R.id.time);
                        convertView.setTag(holder_yue);
                        break;
                    case 1:
                        convertView = View.inflate(WithDrawActivity.this, R.layout.item_withdraw_info,null);
                        holder_feiyue = new ViewHolder_feiyue();
                        holder_feiyue.yinhang = convertView.findViewById(R.id.yinhang);
                        holder_feiyue.price = convertView.findViewById(R.id.price);
                        holder_feiyue.state = convertView.findViewById(R.id.state);
                        holder_feiyue.tv_start_time = convertView.findViewById(R.id.tv_start_time);
                        holder_feiyue.suctime = convertView.findViewById(R.id.suctime);
                        holder_feiyue.line = convertView.findViewById(R.id.line);
                        holder_feiyue.right = convertView.findViewById(R.id.right);
                        convertView.setTag(holder_feiyue);
                        break;
                }
            }

            UserRefundDetail.Detail detail = getItem(position);
            switch (type){
                case 0:
                    // Maps accountType to its label, e.g. "2" gives index 1, "银联".
                    holder_yue.yinhang.setText(accountTypes[Integer.parseInt(detail.accountType)-1]);
                    holder_yue.price.setText("￥"+detail.refundPrice);
                    holder_yue.time.setText(detail.createTime);
                    if(!StrUtil.isEmpty(detail.refundStatus)){
                        // Statuses "1" and "2" both show as applied, "3" as failed and "4" as
                        // succeeded; any other value sets no state text.
                        if("1".equals(detail.refundStatus)||"2".equals(detail.refundStatus)){
                            holder_yue.state.setText("已申请");
                        }else if("3".equals(detail.refundStatus)){
                            holder_yue.state.setText("退款失败");
                        }else if("4".equals(detail.refundStatus)){
                            holder_yue.state.setText("退款成功");
                        }
                    }
                    break;
                case 1:
                    holder_feiyue.yinhang.setText(accountTypes[Integer.parseInt(detail.accountType)-1]);

                    holder_feiyue.price.setText("￥"+detail.refundPrice);
                    holder_feiyue.tv_start_time.setText(detail.createTime);
                    // For applied entries the expected wait text is shown, with the grey line and
                    // grey icon.
                    if(!StrUtil.isEmpty(detail.refundStatus) && (detail.refundStatus.equals("1")||detail.refundStatus.equals("2"))){
                        holder_feiyue.state.setText("已申请");
                        holder_feiyue.suctime.setText("预计需15个工作日");
                        holder_feiyue.line.setBackgroundColor(getResources().getColor(R.color.color_grays));
                        holder_feiyue.right.setBackgroundResource(R.drawable.greygou);
                    }else if(!StrUtil.isEmpty(detail.refundStatus) && detail.refundStatus.equals("4")){
                        holder_feiyue.state.setText("退款成功");
                        holder_feiyue.suctime.setText(detail.successTime);
                        holder_feiyue.line.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        holder_feiyue.right.setBackgroundResource(R.drawable.greengou);
                    }else if(!StrUtil.isEmpty(detail.refundStatus) && detail.refundStatus.equals("3")){
                        holder_feiyue.state.setText("退款失败");
                        holder_feiyue.suctime.setText("");
                        holder_feiyue.line.setBackgroundColor(getResources().getColor(R.color.color_grays));
                        holder_feiyue.right.setBackgroundResource(R.drawable.greygou);
                    }
                    break;
            }

            return convertView;
        }
    };

    /**
     * 非余额
     */
    class ViewHolder_feiyue{
        public TextView yinhang,state,price,tv_start_time,suctime;
        public View line;
        public ImageView right;
    }
    /**
     * 余额
     */
    class ViewHolder_yue{
        public TextView yinhang,state,price,time;
    }

    private void findViews() {
        toolbar = find(R.id.toolbar);
        listview = find(R.id.listview);
    }

    @Override
    protected int initContentView() {
        return R.layout.activity_withdraw_detail;
    }

    @Override
    public void widgetClick(View v) {

    }
}
