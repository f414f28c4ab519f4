/*
 * Shows a three-tab pager of order lists (ongoing, violation lookup, history) with two radio
 * buttons that set the static type to 1 or 2 and then reload every attached list fragment.
 * getBundleArgs resets type to 1, and refresh reads it: with type 1, setNum fetches the badge for
 * the violation tab, and with type 2 that badge is set to "0" locally. On the first resume, if the
 * stored "currentOrder" flag is true and the screen was not opened with "bail", it first looks up
 * long-rent orders and switches to type 2 when any exist. The "bail" extra opens the violation
 * tab, and "isClear" makes back go to HomeActivity with clear-top.
 */
package cn.zaldarix.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.bean.OrderBean;
import cn.zaldarix.app.fragment.Base.BaseListFragment;
import cn.zaldarix.app.fragment.HistoryOrderFragment;
import cn.zaldarix.app.fragment.OrderIngFragment;
import cn.zaldarix.app.fragment.VioFragment;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.XutilHttpClient;
import cn.zaldarix.app.tools.ZoomOutPageTransformer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;

import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrdersManageActivity extends BaseActivity implements View.OnClickListener {
	private static final Object TAG = "OrdersManageActivity";
	/**
	 * Tab positions; they also index the fragment list, the titles array and the count array built
	 * in setNum.
	 */
	private final Integer ORDERING = 0;
	private final Integer VIO = 1;
	private final Integer HISTORY = 2;
	private TextView back;
	private TabPageIndicator pageIndicator;
	private ViewPager pager;
	private List<BaseListFragment> fragments;
	private RadioButton radio_dz;
	private RadioButton radio_cz;
	private boolean bail;
	private boolean isClear;
	/**
	 * Static, so one value is shared by all instances of this activity; 1 means radio_dz is
	 * checked and 2 means radio_cz is checked.
	 */
	public static int type;
	private int lastRentType = 1;
	private String[] titles;

	public OrdersManageActivity() {
		super();
		// The order must match the fragments added in initData, because the adapter takes titles
		// and pages by the same position.
		titles = new String[] { "进行中", "违章查询", "历史订单" };
	}

	@Override
	protected int initContentView() {
		return R.layout.simple_tabs;
	}
	@Override
	public void initWidget() {
		// getBundleArgs must run before initSetViews, which reads bail and type, and findViews
		// must run before initSetViews, which uses the views.
		getBundleArgs();
		findViews();
		initSetViews();
	}
		private void getBundleArgs() {
			Intent intent = getIntent();
			// Runs on every creation, so a type of 2 left by an earlier instance is discarded
			// here.
			type = 1;
			// lastRentType is 2 only when a previous long-rent lookup stored "currentOrder" as true;
			// onResume uses it to decide whether to query long-rent orders again.
			lastRentType = SPUtils.getBoolean(this, "currentOrder", false)?2:1;
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					bail = extras.getBoolean("bail", false);
					isClear = extras.getBoolean("isClear", false);
				}
			}
		}

		private void initSetViews() {
			pager.setAdapter(myAdapter);
			pageIndicator.setViewPager(pager, 0);
			pager.setPageTransformer(true, new ZoomOutPageTransformer());
			back.setOnClickListener(this);
			radio_dz.setOnClickListener(this);
			radio_cz.setOnClickListener(this);
			if (bail) {
				// A "bail" launch opens the violation tab instead of the first tab.
				pageIndicator.setCurrentItem(VIO);
			}
			switch (type) {
				case 1:
					radio_dz.setChecked(true);
					radio_cz.setChecked(false);
					break;
				case 2:
					radio_dz.setChecked(false);
					radio_cz.setChecked(true);
					break;
			}
		}

		@Override
		public void onBackPressed() {
			if (isClear) {
				startActivityClearTop(this,HomeActivity.class, null);
			} else {
				super.onBackPressed();
			}
		}

		private void findViews() {
			back = find(R.id.back);
			pageIndicator = find(R.id.indicator);
			pager = find(R.id.pager);
			// With three pages, a limit of 2 keeps every page alive, so the fragment loop in
			// refresh reaches all three lists.
			pager.setOffscreenPageLimit(2);
			radio_dz = find(R.id.radio_dz);
			radio_cz = find(R.id.radio_cz);
		}

		@Override
		public void widgetClick(View v) {
			switch (v.getId()) {
				case R.id.back:
					if (isClear) {
						startActivityClearTop(this,HomeActivity.class, null);
					} else {
						finish();
					}
					break;
				case R.id.radio_dz:
				case R.id.radio_cz:
					setRadio(v.getId());
					break;
			}
		}

		private void setRadio(int id) {
			// Both radios stay unclickable for 600 ms so that rapid taps cannot start overlapping
			// refreshes.
			radio_cz.setClickable(false);
			radio_dz.setClickable(false);
			radio_cz.setChecked(R.id.radio_cz == id);
			radio_dz.setChecked(R.id.radio_dz == id);
			// Any id other than radio_cz maps to type 1.
			type = (id == R.id.radio_cz) ? 2 : 1;
			pageIndicator.setCurrentItem(ORDERING);
			refresh();
			radio_cz.postDelayed(new Runnable() {
				@Override
				public void run() {
					radio_cz.setClickable(true);
					radio_dz.setClickable(true);
				}
			}, 600);

		}
	/**
	 * Makes the long-rent lookup run at most once for each activity instance.
	 */
	private boolean hasData=false;
	@Override
	protected void onResume() {
		super.onResume();
		if (!hasData&&lastRentType==2&&!bail) {
			// Updates the badge only; the lookup callback then chooses the type and does the full
			// fragment refresh.
			refresh(false);
			reqNet4GetLongRentUsingOrder();
			hasData = true;
		} else {
			refresh();
		}
	}
	private void refresh(boolean isFragmentRefresh){
		FragmentManager fm = getSupportFragmentManager();

		// This is null before any fragment has been added, and that case builds the page list
		// through initData instead of reloading.
		List<Fragment> fragments = fm.getFragments();
		if (type == 1) {
			setNum(VIO);
		}else{
			HashMap<Integer,String> hashMap = new HashMap<Integer, String>();
			// Long-rent mode shows a zero badge on the violation tab without asking the server.
			hashMap.put(VIO,"0");
			pageIndicator.setPopInfo(hashMap);
		}
		if (fragments != null) {
			if (isFragmentRefresh) {
				int i = 1;
				for (Fragment fragment : fragments) {
					// Every fragment in this manager is assumed to be a BaseListFragment; any
					// other type would throw ClassCastException here.
					BaseListFragment fragment1 = (BaseListFragment) fragment;
					System.out.println("刷新" + (i++));
					fragment1.reFresh();
				}
			}
		} else {
			initData();
		}
	}
	private void refresh(){
		refresh(true);
	}
		/**
		 * This must run before the adapter asks for a page. The list order matches the titles in
		 * titles and the ORDERING, VIO and HISTORY indices.
		 */
		protected void initData() {
			fragments = null;
			fragments = new ArrayList<BaseListFragment>();
			fragments.clear();
			fragments.add(new OrderIngFragment());
			fragments.add(new VioFragment());
			fragments.add(new HistoryOrderFragment());
		}

		/**
		 * FragmentPagerAdapter keeps a created fragment in the manager, so getItem is called only
		 * once for each position.
		 */
		private PagerAdapter myAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};

		/**
		 * 设置订单item中的数字
		 */
		public void setNum(final Integer... index){
			// Failures and tips are ignored, so the badges keep their previous values. Example:
			// setNum(VIO) with the response {"5":"2","6":"3","7":"9"} builds info ["2","3","9"]
			// and puts only 1→"3". An index outside 0..2 throws inside the try, is caught, and
			// leaves the badges unchanged.
			XutilHttpClient.send(this, HttpRequest.HttpMethod.POST, "http://demo.rental.example/app/order/orderCount", new RequestParams(), new XutilHttpClient.JsonResponseHandler() {
				@Override
				public void onsuccess(final String res) {
					LogUtil.i(TAG, "" + res);
					System.out.println("刷新列表"+res);
					try {
						if (!StrUtil.isEmpty(res)) {
							JSONObject result = new JSONObject(res);
							String orderingCount = result.optString("5");//进行中
							String vioCount = result.optString("6");//违章
							String historyCount = result.optString("7");//历史
								String[] info = new String[]{orderingCount,vioCount,historyCount};
								HashMap<Integer,String> hashMap = new HashMap<Integer, String>();
								for (int i1 = 0; i1 < index.length; i1++) {
									// An empty count adds no entry, so no badge value is given for
									// that tab.
									if (!StrUtil.isEmpty(info[index[i1]]))
										hashMap.put(index[i1], info[index[i1]]);
								}
								pageIndicator.setPopInfo(hashMap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}

				@Override
				public void onTips(String code, String msg) {

				}

				@Override
				public void onloading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onStart() {

				}
			});
		}

	/*
	   获取长租中的订单
	   */
	private void reqNet4GetLongRentUsingOrder() {
		// Requests the first page, with up to 5 rows, of orders of type "5".
		Map<String, String> params = new HashMap<>();
		params.put("orderType", "5");
		params.put("pageNum", "0");
		params.put("rows", "5");
		NetHelper.reqNet4Data(this, "http://demo.rental.example/app/order/reserve/orderList", params, new DefaultNetCallBack2() {
			@Override
			public void onSuccess(String data) {
				Gson gson = new Gson();
				// The callback data is expected to be a JSON array of OrderBean.
				List<OrderBean> orders = gson.fromJson(data, new TypeToken<ArrayList<OrderBean>>() {}.getType());
				if (orders!=null) {
					if (orders.size()>0) {
						// setRadio switches to type 2 and refreshes by itself, so the return skips
						// the refresh below.
						OrdersManageActivity.this.setRadio(R.id.radio_cz);
						SPUtils.saveBoolean(OrdersManageActivity.this,"currentOrder",true);
						return;
					}else{
						// With an empty list the flag is cleared and the refresh runs with type 1.
						// A null result leaves the flag unchanged.
						SPUtils.saveBoolean(OrdersManageActivity.this,"currentOrder",false);
					}
				}
				refresh();
			}
			@Override
			public void onTips(String code, String msg) {
				// On a tip response the lists reload with the current type, which is still 1 at
				// this point.
				refresh();
			}
		});
	}
	}
