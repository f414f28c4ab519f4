/*
 * Shows the booking-success summary built from the order-detail JSON passed in the "data" extra,
 * and lets the user choose in-store or online payment. On each resume the JSON is parsed into
 * OrderDetailBean. On success the views are filled and "longOrderId" is stored; on failure a toast
 * appears and the handler returns to HomeActivity after one second. Times, amount and every click
 * listener are set only when the price detail holds exactly one son price, so the clicks in
 * widgetClick can rely on a parsed bean.
 */
package cn.zaldarix.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.common.CarOrStationLocActivity2;
import cn.zaldarix.app.activity.divid.DividTimePayActivity;
import cn.zaldarix.app.bean.DividOrderBean;
import cn.zaldarix.app.bean.OrderDetailBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.tools.ToolbarHelper;

import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.TimeUtils;
import feezu.wcz_lib.tools.ToastUtil;

/*预订成功*/
public class PreOrderSuccessActivity extends BaseActivity {
	private static final Object TAG = "PreOrderSuccessActivity";
	/**
	 * Messages 0 and 1 both return to HomeActivity with clear-top; only 0 is sent in this class.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 0:
					startActivityClearTop(PreOrderSuccessActivity.this, HomeActivity.class,null);
					break;
				case 1:
					startActivityClearTop(PreOrderSuccessActivity.this, HomeActivity.class,null);
					break;
			}
		}
	};
	private Toolbar toolbar;
	private Button btn_shop_pay;
	private Button btn_online_pay;
	private TextView tv_car_type;
	private TextView tv_order_number_value;
	private TextView tv_get_car_loc;
	private TextView tv_return_car_loc;
	private TextView tv_order_amount;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private TextView tv_hold_time;

	/**
	 * Stays null when the extra is missing or empty, and onResume then leaves the screen unfilled.
	 */
	private String data;
	private RelativeLayout rl_get_car_loc;
	private RelativeLayout rl_return_car_loc;
	private RelativeLayout rl_order_number;
	private OrderDetailBean orderDetailBean;

	@Override
	protected int initContentView() {
		return R.layout.activity_preorder_success;
	}

	@Override
	public void initWidget() {
		// findViews must come first, because the toolbar setup uses the toolbar found there.
		findViews();
		getBundleArgs();
		ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.preorder_success);
	}

	/*
	 *
	 * 获取藏在bundle里的参数 (界面传递的信息)
	 */
	private void getBundleArgs() {
		Intent intent = getIntent();
		if(intent != null ){
			String order = intent.getStringExtra("data");
			LogUtil.i(TAG,"在PreOrderSuccessActivity界面接受的data : "+order);
			if (!StrUtil.isEmpty(order)) {
				data = order;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from ShopOrderNoticeActivity parses again and
		// sets "longOrderNotice" back to true after the shop-pay click had cleared it.
		if (!StrUtil.isEmpty(data)) {
			parseOrderInfo();
			if (orderDetailBean != null) {
				SPUtils.saveString(this,"longOrderId",orderDetailBean.orderId);
			}
			// The notice flag is saved even when parsing failed; the order id is saved only when
			// parsing succeeded.
			SPUtils.saveBoolean(this, "longOrderNotice", true);
		}
	}

	/*
	重订单详情界面跳转过来的时候,获取到的是总的订单详情json
	需要进行解析
	 */
	private void parseOrderInfo() {
		orderDetailBean = GsonUtils.parse2Bean(data,OrderDetailBean.class);
		if (orderDetailBean != null){
			LogUtil.i(TAG,"获取到了订单详情信息,刷新界面显示");
			refreshView();
		}else{
			ToastUtil.showShort(this,"app大姨妈了, 您体谅下!");
			// The one-second delay leaves the toast visible before HomeActivity replaces this
			// screen.
			handler.sendEmptyMessageDelayed(0,1000);
		}
	}
	/**
	 * 刷新界面控件的显示
	 */
	private void refreshView() {
		/*
		汽车车型
		 */
		showText(tv_car_type,orderDetailBean.carTypeName);
		/*
		订单号
		 */
		showText(tv_order_number_value,orderDetailBean.orderNumber);

		/*
		获取地址
		 */
		showText(tv_get_car_loc,orderDetailBean.pickCarStoreName);

		/*
		返回地址
		 */
		showText(tv_return_car_loc,orderDetailBean.returnCarStoreName);
		// With zero son prices or more than one, the time, amount and duration views keep their
		// layout text and no button or row gets a click listener.
		if (orderDetailBean.detailPrice != null && orderDetailBean.detailPrice.orderSonPrice != null && orderDetailBean.detailPrice.orderSonPrice.size() == 1 && orderDetailBean.detailPrice.orderSonPrice.get(0) != null) {
			OrderDetailBean.OrderSonPrice sonPrice = orderDetailBean.detailPrice.orderSonPrice.get(0);
			/*
			取车时间
			 */
			String pickCarDateStr = TimeUtils.changeDateFormat(sonPrice.startTime, "yyyy-MM-dd HH:mm", "yy-MM-dd HH:mm");
			/*
			还车时间
			 */
			String returnCarDateStr = TimeUtils.changeDateFormat(sonPrice.endTime, "yyyy-MM-dd HH:mm", "yy-MM-dd HH:mm");
			/*
			时长
			 */
			String showDiffTime = DateUtils.getDiff(sonPrice.startTime, sonPrice.endTime, "yyyy-MM-dd HH:mm");
			/*
			显示预订费用
			 */
			if (!StrUtil.isEmpty(sonPrice.actuallyAmount)) {
				showText(tv_order_amount, "¥"+sonPrice.actuallyAmount);
			} else {
				showText(tv_order_amount, "¥0.00");
			}
			showText(tv_start_time,pickCarDateStr);
			showText(tv_end_time,returnCarDateStr);
			showText(tv_hold_time,showDiffTime);

            /*
            设置监听事件
             */
			btn_online_pay.setOnClickListener(this);
			btn_shop_pay.setOnClickListener(this);
			rl_get_car_loc.setOnClickListener(this);
			rl_return_car_loc.setOnClickListener(this);
			rl_order_number.setOnClickListener(this);
		}
	}

	private void findViews() {
		toolbar = find(R.id.toolbar);
		tv_car_type = find(R.id.tv_car_type);
		tv_order_number_value = find(R.id.tv_order_number_value);
		tv_get_car_loc = find(R.id.tv_get_car_loc);
		tv_return_car_loc = find(R.id.tv_return_car_loc);
		tv_order_amount = find(R.id.tv_order_amount);
		tv_start_time = find(R.id.tv_start_time);
		tv_end_time = find(R.id.tv_end_time);
		tv_hold_time = find(R.id.tv_hold_time);
		btn_shop_pay = find(R.id.btn_shop_pay);
		btn_online_pay = find(R.id.btn_online_pay);
		rl_get_car_loc = find(R.id.rl_get_car_loc);
		rl_return_car_loc = find(R.id.rl_return_car_loc);
		rl_order_number = find(R.id.rl_order_number);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()){
			case R.id.rl_get_car_loc:
				if (orderDetailBean != null) {
					// Without both coordinates the user only sees a toast and no map screen opens.
					if (StrUtil.isEmpty(orderDetailBean.pickCarStoreLatitude) || StrUtil.isEmpty(orderDetailBean.pickCarStoreLongitude)) {
						ToastUtil.showShort(getApplicationContext(),"没有取车门店的地理位置信息");
					} else {
						Bundle bundle1 = new Bundle();
						bundle1.putString("latitude", orderDetailBean.pickCarStoreLatitude);
						bundle1.putString("longitude", orderDetailBean.pickCarStoreLongitude);
						bundle1.putString("type", "1");
						// stationType "0" marks the pickup store and "1" the return store; type is
						// "1" for both.
						bundle1.putString("stationType", "0");
						bundle1.putString("pickCarAddress",orderDetailBean.pickCarStoreAddress);
						startActivity(CarOrStationLocActivity2.class, bundle1);
					}
				}
				break;
			case R.id.rl_return_car_loc:
				if (orderDetailBean != null) {
					if (StrUtil.isEmpty(orderDetailBean.returnCarStoreLatitude) || StrUtil.isEmpty(orderDetailBean.returnCarStoreLongitude)) {
						ToastUtil.showShort(getApplicationContext(),"没有还车门店的地理位置信息");
					} else {
						Bundle bundle1 = new Bundle();
						bundle1.putString("latitude", orderDetailBean.returnCarStoreLatitude);
						bundle1.putString("longitude", orderDetailBean.returnCarStoreLongitude);
						bundle1.putString("type", "1");
						bundle1.putString("stationType", "1");
						bundle1.putString("pickCarAddress", orderDetailBean.returnCarStoreAddress);
						startActivity(CarOrStationLocActivity2.class, bundle1);
					}
				}
				break;
			case R.id.rl_order_number:
				Bundle bundle1 = new Bundle();
				// orderDetailBean is non-null here because this row's listener is attached only
				// after a successful parse.
				bundle1.putString("orderId", orderDetailBean.orderId);
				bundle1.putInt("rentType",2);
				startActivityAndFinish(OrderDetailActivity.class,bundle1);
				break;
			case R.id.btn_shop_pay:
				/*选择了到店支付方式,将订单预定成功滞空*/
				SPUtils.saveBoolean(this, "longOrderNotice", false);
				Bundle bundle = new Bundle();
				// Hands over the unparsed order JSON, not the parsed bean.
				bundle.putString("order", data);
				startActivity(ShopOrderNoticeActivity.class, bundle);
				break;
			case R.id.btn_online_pay:
                /*去预付费界面*/
				DividOrderBean bean = new DividOrderBean();
				bean.orderId = orderDetailBean.orderId;
				// The amount comes from the single son price that the guard in refreshView
				// confirmed, and the whole amount is set as due now.
				bean.orderAmount = orderDetailBean.detailPrice.orderSonPrice.get(0).actuallyAmount;
				bean.needPay = bean.orderAmount;
				bean.orderType = 7;
				bean.orderNumber = orderDetailBean.orderNumber;
				Bundle bundle2 = new Bundle();
				bundle2.putString("order", GsonUtils.getString(bean));
				// This extra tells the payment screen that it was opened from here; the success
				// screen finishes once it is started.
				bundle2.putBoolean("comeFromPreOrderSuccessActivity",true);
				startActivityAndFinish(DividTimePayActivity.class,bundle2);
				break;
		}
	}
}
