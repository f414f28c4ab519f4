/*
 * Shows the details of one withdrawal, identified by a trade id passed in the Intent that opens
 * this screen. Each time the screen resumes, it posts that id to the server, parses the JSON reply
 * into a Ransom, and fills a four-step progress timeline whose look depends on the status code.
 * The view fields start out null. findView must run before the toolbar setup and before any reply
 * arrives, because the reply handler writes straight into those views. Only the success callback
 * changes the screen; the other callbacks leave it as it was.
 */
package cn.zaldarix.app.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.bean.Ransom;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.XutilHttpClient;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zhy.android.percent.support.PercentLinearLayout;

import feezu.wcz_lib.tools.StrUtil;

public class BillDetailActivity extends BaseActivity {

    /**
     * Text views above the timeline for the amount, trade name, account type, masked account and
     * remark.
     */
    private TextView tv_amount;
    private TextView tv_tradeName;
    private TextView tv_accountType;
    private TextView tv_account;
    private TextView tv_remark;
    /**
     * Time text for each of the four timeline steps, numbered in order down the page.
     */
    private TextView tv_time1;
    private TextView tv_time2;
    private TextView tv_time3;
    private TextView tv_time4;
    /**
     * Caption beside each step's time, such as applied, expected before or completed.
     */
    private TextView tv_cl1;
    private TextView tv_cl2;
    private TextView tv_cl3;
    private TextView tv_cl4;
    /**
     * Extra note under step three; only statuses 2, 4 and 5 set it and make it visible.
     */
    private TextView info3;
    /**
     * Dots for steps two to four; each is swapped to point_select once the flow has reached that
     * step.
     */
    private ImageView point2;
    private ImageView point3;
    private ImageView point4;
    /**
     * Rows for steps three and four, removed with GONE when the flow ends early (status 3 removes
     * both, status 5 removes row four).
     */
    private PercentLinearLayout layout3;
    private PercentLinearLayout layout4;
    /**
     * Connectors after steps two and three; each turns into line_select when the following step is
     * reached.
     */
    private ImageView line2;
    private ImageView line3;

    /**
     * Step titles, recolored orange-red for steps the flow has reached.
     */
    private TextView title2;
    private TextView title3;
    private TextView title4;
    private Toolbar toolbar;

    @Override
    protected int initContentView() {
        // Layout resource inflated for this screen; every id looked up in findView must exist in
        // it.
        return R.layout.layout_withdraw_detail;
    }

    @Override
    public void initWidget() {
        // findView must come first because ToolbarHelper receives the toolbar field, which is null
        // until find fills it.
        findView();
        getBundleArgs();
        ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.title_avtivity_billDetail);
    }

    private void findView() {
        tv_amount = find(R.id.tv_amount);
        tv_tradeName = find(R.id.tv_tradeName);
        tv_accountType = find(R.id.tv_accountType);
        tv_account = find(R.id.tv_account);
        tv_remark = find(R.id.tv_remark);
        tv_time1 = find(R.id.time1);
        tv_time2 = find(R.id.time2);
        tv_time3 = find(R.id.time3);
        tv_time4 = find(R.id.time4);

        tv_cl1 = find(R.id.cl1);
        tv_cl2 = find(R.id.cl2);
        tv_cl3 = find(R.id.cl3);
        tv_cl4 = find(R.id.cl4);

        info3 = find(R.id.info3);
        point2 = find(R.id.point2);
        point3 = find(R.id.point3);
        point4 = find(R.id.point4);
        layout3 = find(R.id.layout3);
        layout4 = find(R.id.layout4);
        line2 = find(R.id.line2);
        line3 = find(R.id.line3);

        title2 = find(R.id.title2);
        title3 = find(R.id.title3);
        title4 = find(R.id.title4);
        toolbar = find(R.id.toolbar);
    }

    /**
     * Id of the trade to show. It is read once from the Intent extras and sent with every request.
     */
    private String tradeId;

    private void getBundleArgs() {
        // The extra key "tradeId" must match the key used by whatever starts this activity.
        tradeId = getIntent().getExtras().getString("tradeId");
    }

    /**
     * No click handling: nothing on this screen reacts to clicks.
     */
    @Override
    public void widgetClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than once at creation reloads the details every time the user
        // returns to the screen. This relies on tradeId already being read in initWidget.
        reqData();
    }

    private void reqData() {
        // The trade id goes in the query string even though the method is POST.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("tradeId", tradeId);
        XutilHttpClient.send(this, HttpRequest.HttpMethod.POST, "https://demo.example/app/user/center/userRansomDetail", requestParams,
                new XutilHttpClient.JsonResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onloading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onTips(String code, String msg) {

                    }

                    @Override
                    public void onsuccess(String res) {
                        // The reply is parsed straight into Ransom, so its JSON field names must
                        // match that class's fields.
                        Gson gson = new Gson();
                        Ransom ransom = gson.fromJson(res, Ransom.class);
                        //赋值
                        tv_amount.setText("¥" + ransom.amount);
                        tv_tradeName.setText(ransom.tradeName);
                        // Account type "1", compared case-insensitively, shows the payment-service
                        // label; any other value leaves the field blank.
                        tv_accountType.setText(ransom.accountType.equalsIgnoreCase("1") ? "支付宝" : "");
                        String account = ransom.account;
                        // The account is passed through StrUtil.hiddenStr, and only that result is
                        // displayed.
                        account = StrUtil.hiddenStr(account);
                        tv_account.setText(account);

                        String status = ransom.status;
                        String operationDate = ransom.operationDate;
                        final String realOperationDate = ransom.realOperationDate;

                        // The status string is read as an integer and picks how far the timeline
                        // is filled in. Codes outside 1 to 5 fall to default, which leaves the
                        // layout's initial state untouched.
                        switch (Integer.parseInt(status)) {
                            case 1://审核中
                                // Under review: nothing is highlighted. Step one shows the trade
                                // date as applied, and steps two to four show expected dates with
                                // "before completed" captions.
                                tv_time1.setText(ransom.tradeDate);
                                tv_cl1.setText("已申请");
                                tv_time2.setText("预计" + operationDate);
                                tv_cl2.setText("前完成");
                                tv_time3.setText("预计" + realOperationDate);
                                tv_cl3.setText("前完成");
                                tv_time4.setText("预计" + realOperationDate);
                                tv_cl4.setText("前完成");
                                tv_remark.setText("退款申请已提交，审核通过后，将于" + realOperationDate + "之前到账");
                                break;
                            case 2://审核通过
                                // Approved: steps one and two are marked done. Step two shows
                                // operationDate in orange-red, step three is still expected, and
                                // the note shows the trade number for tracking.
                                point2.setImageResource(R.drawable.point_select);
                                line2.setImageResource(R.drawable.line_select);
                                tv_time1.setText(ransom.tradeDate);
                                tv_time2.setText(operationDate);
                                tv_time2.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_cl2.setTextColor(getResources().getColor(R.color.color_orange_red));
                                title2.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_cl2.setText("已完成");
                                tv_cl1.setText("已完成");
                                tv_time3.setText("预计" + realOperationDate);
                                tv_cl3.setText("前完成");
                                info3.setText("您可以凭借交易号" + ransom.tradeNumber + "致电支付宝客服95188查询到账情况");
                                info3.setVisibility(View.VISIBLE);
                                tv_time4.setText("预计" + realOperationDate);
                                tv_cl4.setText("前完成");
                                tv_remark.setText("审核已通过，支付平台处理后，将于" + realOperationDate + "之前到账");
                                break;
                            case 3://审核不通过
                                // Rejected: both of the first steps show operationDate, not
                                // tradeDate. Step two reads as failed review, and rows three and
                                // four are removed, so the timeline ends at step two.
                                tv_time1.setText(ransom.operationDate);
                                tv_cl1.setText("已受理");
                                // line2 is hidden here, yet it is still given line_select below;
                                // with INVISIBLE the new image is set but not drawn.
                                line2.setVisibility(View.INVISIBLE);
                                tv_time2.setText(ransom.operationDate);
                                tv_cl2.setText("审核不通过");
                                layout4.setVisibility(View.GONE);
                                layout3.setVisibility(View.GONE);
                                point2.setImageResource(R.drawable.point_select);
                                line2.setImageResource(R.drawable.line_select);
                                title2.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_time2.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_cl2.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_remark.setText("审核未通过");
                                break;
                            case 4://已打款
                                // Paid out: all four titles, dots, connectors, times and captions
                                // turn to the reached style. Steps three and four show the actual
                                // realOperationDate without the "expected" prefix.
                                title2.setTextColor(getResources().getColor(R.color.color_orange_red));
                                title3.setTextColor(getResources().getColor(R.color.color_orange_red));
                                title4.setTextColor(getResources().getColor(R.color.color_orange_red));
                                point2.setImageResource(R.drawable.point_select);
                                line2.setImageResource(R.drawable.line_select);
                                point3.setImageResource(R.drawable.point_select);
                                point4.setImageResource(R.drawable.point_select);
                                line3.setImageResource(R.drawable.line_select);
                                tv_time1.setText(ransom.tradeDate);
                                tv_time2.setText(operationDate);
                                tv_time2.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_cl2.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_time3.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_cl3.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_time4.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_cl4.setTextColor(getResources().getColor(R.color.color_orange_red));

                                info3.setText("您可以凭借交易号" + ransom.tradeNumber + "致电支付宝客服95188查询到账情况");
                                info3.setVisibility(View.VISIBLE);
                                tv_cl2.setText("已完成");
                                tv_cl1.setText("已完成");
                                tv_time3.setText(realOperationDate);
                                tv_cl3.setText("已完成");
                                tv_time4.setText(realOperationDate);
                                tv_cl4.setText("已完成");
                                // The success remark embeds the amount, e.g. amount "100" gives
                                // "提现成功：100元..." followed by the rest of the message.
                                tv_remark.setText("提现成功：" + ransom.amount + "元已成功退至您的支付宝账户，请注意查收。");
                                break;
                            case 5://提现失败
                                // Withdrawal failed: steps one and two are marked done. Step three
                                // shows the failure date and caption, and its note and the main
                                // remark both show the server's remark.
                                point2.setImageResource(R.drawable.point_select);
                                line2.setImageResource(R.drawable.line_select);
                                tv_time1.setText(ransom.tradeDate);
                                tv_time2.setText(operationDate);
                                tv_time2.setTextColor(getResources().getColor(R.color.color_orange_red));
                                tv_cl2.setTextColor(getResources().getColor(R.color.color_orange_red));

                                tv_cl2.setText("已完成");
                                tv_cl1.setText("已完成");
                                title2.setTextColor(getResources().getColor(R.color.color_orange_red));

                                tv_time3.setText(realOperationDate);
                                tv_cl3.setText("提现失败");
                                info3.setText(ransom.remark);
                                info3.setVisibility(View.VISIBLE);
                                // Hiding line3 and removing row four ends the timeline at the
                                // failed step three.
                                line3.setVisibility(View.INVISIBLE);
                                layout4.setVisibility(View.GONE);
                                tv_remark.setText(ransom.remark);
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {

                    }
                });
    }
}
