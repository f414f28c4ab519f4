/*
 * Shows the personal zone screen, switching between a logged-out header with a login button and a
 * logged-in header with avatar, phone and verification label. On every resume, handleUser treats
 * any non-empty saved "login_user" string as logged in, redraws the layout through
 * initRefreshView, and, when logged in, fetches fresh user data whose success path saves it back
 * and fills the header through refreshView. The toolbar menu text acts either as logout, behind a
 * confirmation dialog that sends the logout request, or as a link to registration. A non-null
 * userBean is what lets the protected rows open their pages; while it is null they open the login
 * screen instead. Registering with EventBus at setup and unregistering on destroy lets the avatar
 * reload when a new head picture event arrives.
 */
package cn.zaldarix.app.activity.person;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.activity.WaitressActivity;
import cn.zaldarix.app.activity.login.ForgetPwdActivity;
import cn.zaldarix.app.activity.login.LoginActivity;
import cn.zaldarix.app.activity.login.RegistStepOneActivity;
import cn.zaldarix.app.activity.order.OrdersManageActivity;
import cn.zaldarix.app.activity.order.ViolationCenterActivity;
import cn.zaldarix.app.bean.ShowNewHeadEvent;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.AppHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.CircleImageViewPower;
import cn.zaldarix.app.views.ItemView;

import de.greenrobot.event.EventBus;

import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

/**
 * 我的　页面
 * 
 */
public class MimeActivity extends BaseActivity {

	public static final Object TAG = "MimeActivity";
	private RelativeLayout rl_head;
	private ItemView itemview_my_account;
	private ItemView itemview_illegal_log;
	private RelativeLayout rl_head2;
	private ItemView itemview_order_manage;
	private ItemView itemview_contact_waitress;
	private Button btn_login;
	private boolean hasData = false;
	/**
	 * Null until the user-info response parses; reset to null when no saved login exists, so
	 * widgetClick can use it as proof of a loaded, logged-in user.
	 */
	private UserBean userBean;
	private CircleImageViewPower iv_head;
	private TextView tv_phone;
	private TextView tv_auth;
	private Toolbar toolbar;
	private TextView tv_menu;
	private DialogUtils dialogUnlogin;
	private DialogUtils dialogNotCommonDevice;
	/**
	 * Derived only from whether the saved login string is non-empty, not from the server; the
	 * server check happens afterwards in reqNet4UserInfo.
	 */
	private boolean isLogin = false;
	private View view_margintop;
	private LoadingUtil loadingUtil;

	@Override
	protected int initContentView() {
		return R.layout.activity_mime;
	}

	@Override
	public void initWidget() {
		// Pairs with the unregister in onDestroy; without it onEventMainThread never receives
		// ShowNewHeadEvent.
		EventBus.getDefault().register(this);
		findView();
		initSetView();
	}

	private void initSetView() {
		itemview_illegal_log.hiddenDeadline();
		itemview_contact_waitress.hiddenDeadline();
		ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.my_zone);
		loadingUtil = new LoadingUtil(this);

		// 登出的dialog
		View root = View.inflate(this, R.layout.dialog_common_tips, null);
		// Only this text view from the inflated tips layout is handed to the dialog as its
		// content.
		TextView cancel_content_tips = root.findViewById(R.id.tv_content_tips);
		cancel_content_tips.setText("您确定要退出登录吗？");
		cancel_content_tips.setGravity(Gravity.CENTER);
		// 显示的dialog
		dialogUnlogin = new DialogUtils(this, false);
		dialogUnlogin.setButtonText("取消", "确定");
		// The confirm callback only closes the dialog; the right-button callback closes it and
		// then sends the logout request.
		dialogUnlogin.setDialog("温馨提示", cancel_content_tips, new DialogUtils.CommonDialogClickListenter() {
			@Override
			public void confirm() {
				dialogUnlogin.closeProgressDilog();
			}
		}, new DialogUtils.CommonDialogRightClickListenter() {
			@Override
			public void rightClick() {
				// 关闭dialog
				dialogUnlogin.closeProgressDilog();
				reqNet4Unlogin();
			}
		});

		// Both buttons clear the local login before navigating, so the login or password screen
		// starts from a logged-out state.
		dialogNotCommonDevice = new DialogUtils(this, false, new DialogUtils.DialogClickListener() {
			@Override
			public void leftEvent() {
				// 登陆页面
				MyApplication.unlogin(getApplicationContext());
				startActivity(LoginActivity.class);
			}

			@Override
			public void rightEvent() {
				MyApplication.unlogin(getApplicationContext());
				startActivity(ForgetPwdActivity.class);
			}
		});
		dialogNotCommonDevice.setDialog("提示", R.drawable.tip_red, "不是常有设备,需要短信验证!", "确定", "修改密码");
	}

	/**
	 * Shows loading until the server answers. On success it clears the local login and replaces
	 * this screen with the home page. On a tip it only hides loading and toasts a non-empty
	 * message, leaving the local login untouched.
	 */
	private void reqNet4Unlogin() {
		loadingUtil.startShowLoading();
		NetHelper.reqNet4Data(this, "https://demo.carshare.example/app/user/logout", null, new DefaultNetCallBack2() {
			@Override
			public void onSuccess(String data) {
				loadingUtil.stopShowLoading();
				MyApplication.unlogin(MimeActivity.this);
				// 跳转首页
				startActivityAndFinish(HomeActivity.class);
			}

			@Override
			public void onTips(String code, String msg) {
				loadingUtil.stopShowLoading();
				if (!StrUtil.isEmpty(msg)) {
					ToastUtil.showShort(MimeActivity.this, msg);
				}
			}
		});
	}

	/**
	 * 根据登录状态切换不同的样式
	 */
	private void initRefreshView() {
		// Each call replaces tv_menu's click listener, so the menu action always matches the
		// current login state.
		if (isLogin) {
			// 头部显示
			view_margintop.setVisibility(View.VISIBLE);
			rl_head2.setVisibility(View.VISIBLE);
			rl_head.setVisibility(View.GONE);
			// 显示 退出登录 并且显示 dialog
			tv_menu.setText("退出登录");
			tv_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUnlogin.showTipsDialog();
				}
			});
		} else {
			view_margintop.setVisibility(View.GONE);
			rl_head.setVisibility(View.VISIBLE);
			rl_head2.setVisibility(View.GONE);
			// The login button gets its listener only in the logged-out branch, the only one where
			// its header is visible.
			btn_login.setOnClickListener(this);
			// tv_menu显示 注册
			tv_menu.setText("注册");
			tv_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到注册 界面
					startActivity(RegistStepOneActivity.class);
				}
			});
		}
		// Row listeners are attached in both states; the rows themselves decide between their page
		// and login by checking userBean.
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running on every resume makes returning from login, logout, profile or registration
		// pages refresh both layout and data.
		handleUser();
	}

	/**
	 * 处理显示用户重登陆 or 登陆 页面.
	 */
	private void handleUser() {
		// 获得sp中的用户信息
		String userBeanStr = SPUtils.getString(getApplicationContext(), "login_user", "");
		if (!StrUtil.isEmpty(userBeanStr)) {
			// 重新 从网络获取用户信息
			isLogin = true;
		} else {
			isLogin = false;
			userBean = null;
		}
		// The layout is switched before the request, so the logged-in header shows at once with
		// its old content until fresh data arrives.
		initRefreshView();
		if (isLogin) {
			reqNet4UserInfo();
		}
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// 跳转到登录界面
			startActivity(LoginActivity.class);
			break;
		case R.id.rl_head2:
			// Does nothing while userBean is still null, e.g. when the info request is pending or
			// has failed.
			if (userBean != null) {
				startActivity(ProfileActivity.class);
			}
			break;
		case R.id.itemview_order_manage:
			// 跳转到订单管理页面
			if (userBean != null) {
				startActivity(OrdersManageActivity.class);
			} else {
				startActivity(LoginActivity.class);
			}
			break;
		case R.id.itemview_my_account:
			if (userBean != null) {
				// 跳转到账户信息页面
				Bundle bundle = new Bundle();
				// Only the user name is passed, under the key "name".
				bundle.putString("name", userBean.userName);
				startActivity(AccountInfoActivity.class, bundle);
			} else {
				startActivity(LoginActivity.class);
			}
			break;
		case R.id.itemview_illegal_log:
			// 跳转到违规记录管理页面
			if (userBean != null) {
				startActivity(ViolationCenterActivity.class);
			} else {
				startActivity(LoginActivity.class);
			}
			break;
		case R.id.itemview_contact_waitress:
			// 跳转到联系客服页面
			startActivity(WaitressActivity.class);
			break;
		default:
			break;
		}
	}

	private void reqNet4UserInfo() {
		// 从服务器获取用户信息
		LogUtil.i(TAG, "获取用户信息---------------------------");
		String url = "https://demo.carshare.example/app/user/getUserBaseInfo/";
		LogUtil.i(TAG, "url === " + url);
		loadingUtil.startShowLoading();
		NetHelper.reqNet4Data(this, url, null, new DefaultNetCallBack2() {
			@Override
			public void onSuccess(String data) {
				loadingUtil.stopShowLoading();
				LogUtil.i(TAG, data);
				// A null result means the response could not be mapped to UserBean and is handled
				// as incomplete user data.
				userBean = GsonUtils.parse2Bean(data, UserBean.class);
				if (userBean != null) {
					// 保存用户信息到sp，保持账户不退出
					SPUtils.saveString(MimeActivity.this, "login_user", data);
					refreshView();
					hasData = true;
				} else {
					ToastUtil.showShort(MimeActivity.this, "用户信息不完整,请重新登陆!");
					// After clearing the login, handleUser rereads preferences and redraws the
					// layout for whatever state is now saved.
					MyApplication.unlogin(MimeActivity.this);
					// 展示登录页
					handleUser();
				}
			}

			@Override
			public void onTips(String code, String msg) {
				loadingUtil.stopShowLoading();
				// handleTip receives a retry callback that simply reissues this same request.
				handleTip(code, msg, new BtnCallBack() {
					@Override
					public void onClick(View view) {
						reqNet4UserInfo();
					}
				});
				// For code "ec0002" handleUser runs again: it rereads the saved login, redraws,
				// and requests the info again if the string is still present.
				if ("ec0002".equals(code)) {
					handleUser();
				}
			}
		});
	}

	private void refreshView() {
		// iv_head 头像
		if (!StrUtil.isEmpty(userBean.headPic)) {
			AppHelper.showHeadPic(this, iv_head);
		}
		// tv_phone 手机号
		showText(tv_phone, userBean.phone);
		// tv_auth 状态
		if (!StrUtil.isEmpty(userBean.status)) {
			// Only parsed values 1 to 5 change the label. For example "3" gives the verified text
			// with a check icon, "4" gives the unverified text with an orange icon, and "0", "7"
			// or a non-numeric value leave the label as it was.
			Integer status = StrUtil.getInteger(userBean.status);
			if (status != null) {
				if (status > 0 && status < 6) {
					if (status == 3) {
						// 认证通过
						tv_auth.setText("租客已认证");
						Drawable drawable = getResources().getDrawable(R.drawable.checkbox_yes);
						tv_auth.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					} else {
						// 未认证
						tv_auth.setText("租客未认证");
						Drawable drawable = getResources().getDrawable(R.drawable.cbx_no_orange);
						tv_auth.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					}
				}
			}
		}
		// 设置监听
		setListener();
	}

	private void setListener() {
		// 监听用户查看和跳转到修改个人信息
		rl_head2.setOnClickListener(this);
		// 监听继续--》订单管理
		itemview_order_manage.setOnClickListener(this);
		// 监听继续--》违规管理
		itemview_illegal_log.setOnClickListener(this);
		// 监听继续--》账户管理
		itemview_my_account.setOnClickListener(this);
		// 监听继续--》联系客服
		itemview_contact_waitress.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching a destroyed screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// event消息处理方法
	public void onEventMainThread(ShowNewHeadEvent event) {
		// 更新头像
		if (!StrUtil.isEmpty(userBean.headPic)) {
			// Triggered after ProfileActivity uploads a new avatar and posts ShowNewHeadEvent on
			// the main thread.
			AppHelper.showHeadPic(this, iv_head);
		}
	}

	/**
	 * Must run before initSetView and any refresh, since every later method dereferences these
	 * views.
	 */
	private void findView() {
		tv_menu = find(R.id.tv_menu);
		toolbar = find(R.id.toolbar);
		rl_head2 = find(R.id.rl_head2);
		iv_head = find(R.id.iv_head);
		tv_phone = find(R.id.tv_phone);
		tv_auth = find(R.id.tv_auth);

		rl_head = find(R.id.rl_head);
		btn_login = find(R.id.btn_login);

		itemview_contact_waitress = find(R.id.itemview_contact_waitress);
		itemview_order_manage = find(R.id.itemview_order_manage);
		itemview_illegal_log = find(R.id.itemview_illegal_log);
		itemview_my_account = find(R.id.itemview_my_account);

		view_margintop = find(R.id.view_margintop);
	}

}
