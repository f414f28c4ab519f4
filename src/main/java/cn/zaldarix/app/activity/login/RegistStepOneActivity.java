/*
 * Drives the first registration screen: it collects a phone number, a password, the password again
 * and an SMS code, checks each field when it loses focus and all of them on submit, requests a
 * code, and then posts the registration before moving on to the authentication screen. A static
 * start timestamp and a Handler message (what 7) that reposts itself run a 60-second countdown on
 * the code button. onResume restarts the countdown from that timestamp and onPause stops it.
 * validInput fills the phone, pwd, repwd and validCode fields that reqNet2Regist sends, so it has
 * to run first. Two dialogs cover a phone number that is already registered and confirming an
 * exit.
 */
package cn.zaldarix.app.activity.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.DialogUtils.CommonDialogClickListenter;
import cn.zaldarix.app.tools.DialogUtils.CommonDialogRightClickListenter;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.tools.ToolbarHelper.OnBackClickListener;

import com.android.volley.VolleyError;

import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LoadingUtil;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第一步界面
 */
public class RegistStepOneActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private static final String hint_error_code = "请填写正确的验证码";
	private static final String hint_error_phone = "请输入正确的手机号码";
	private static final String hint_error_pwd = "请填写6~16位的密码";
	private static final String hint_error_repwd = "两次密码输入不一致,请重新输入";
	private static final String hint_null = "请填写完整信息";

	private ImageView iv_wrong_phone,
			iv_wrong_pwd, iv_wrong_reped_pwd, iv_wrong_code;

	private Button btn_get_valid_code, btn_next;
	private TextView tv_voice_code;
	private EditText et_phone, et_pwd, et_reped_pwd, et_valid_code;
	private CheckBox cbx_agree_protocol;
	private TextView tv_protocol;

	private Toolbar toolbar;
	private static final Object TAG = RegistStepOneActivity.class.getSimpleName();
	private String phone, pwd, repwd, validCode;
	/**
	 * Milliseconds at which a code request succeeded, or -1 while no countdown runs. Because it is
	 * static, every instance shares it and it lasts until onDestroy resets it.
	 */
	private static long countDownStartTimeStramp = -1;
	private LoadingUtil loadingUtil;
	private TextView registPhone_content_tips,cancel_content_tips;
	private DialogUtils dialogRegistedPhone;
	private DialogUtils dialogBack;
	/**
	 * Template whose "xxx" is replaced with the phone number each time the registered-phone dialog
	 * is shown.
	 */
	private String dialogContent = "\t\t手机号码xxx已被注册.如果此账号为您本人注册,请直接登录,或者找回密码";

	/**
	 * Each message 7 is one tick. The remaining time is worked out again from the timestamp on
	 * every tick instead of counting down a stored value, so time spent paused is still counted.
	 * The tick reposts itself every second until the countdown ends.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 7:
					long timeDelta = System.currentTimeMillis() - countDownStartTimeStramp;
					// 发现获取成功时的时间戳大于短信需要的时间 或距离现时间大于60s,认为没数据，变回初始状态
					if (countDownStartTimeStramp < 0 || timeDelta > sixtySeconds || timeDelta < 0) {
						countDownStartTimeStramp = -1;
						btn_get_valid_code.setText("获取验证码");
						// 并判断手机号是否合法,合法的话才设置为可点击,不合法设置为不可点击
						String phone = et_phone.getText().toString();
						if (StrUtil.isEmpty(phone) || !StrUtil.isMobileNumber(phone)) {
							btn_get_valid_code.setEnabled(false);
						} else btn_get_valid_code.setEnabled(true);
						isCountDown = false;
						return;
					}
					// Integer division. For example, a delta of 12,400 ms gives 60 - 12 = 48. A
					// delta of exactly 60,000 ms is not above sixtySeconds, so one last "0" tick
					// is shown before the next tick resets the button.
					long leftSeconds = 60 - timeDelta / 1000;
					
					btn_get_valid_code.setEnabled(false);
					btn_get_valid_code.setText(leftSeconds + "秒后获取");
					handler.sendEmptyMessageDelayed(7, 1000);
					// isCountDown stops the phone focus listener from enabling the button again in
					// the middle of a countdown.
					isCountDown = true;
					break;
			}
		}

	};
	/**
	 * Countdown length in milliseconds. The literal 60 used for leftSeconds must stay in step with
	 * it.
	 */
	private long sixtySeconds = 1000 * 60;
	private boolean isCountDown=false;


	@Override
	protected int initContentView() {
		return R.layout.activity_regist_one;
	}
	
	/**
	 * 初始化控件
	 */
	public void initWidget(){
		// findView must run first, because initSetView uses every view it looks up.
		findView();
		initSetView();
	};

	/**
	 * 初始化控件
	 */
	private void initSetView() {
		// setFlags replaces all existing paint flags with only the underline flag.
		tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		loadingUtil = new LoadingUtil(RegistStepOneActivity.this, "正在注册...");
		// Inflated without a parent. Its text view is kept in a field so the network callbacks can
		// rewrite the message before the dialog is shown.
		View content_regist = View.inflate(RegistStepOneActivity.this,
				R.layout.dialog_common_tips, null);
		registPhone_content_tips = content_regist
				.findViewById(R.id.tv_content_tips); 
		registPhone_content_tips.setText(dialogContent);
		dialogRegistedPhone = new DialogUtils(RegistStepOneActivity.this, false);
		dialogRegistedPhone.setButtonText("找回密码", "确定");
		// The confirm callback opens ForgetPwdActivity. The right-button callback closes this
		// screen.
		dialogRegistedPhone.setDialog("提示",registPhone_content_tips , new CommonDialogClickListenter() {
			
			@Override
			public void confirm() {
				startActivity(ForgetPwdActivity.class);
			}
		}, new CommonDialogRightClickListenter() {
			
			@Override
			public void rightClick() {
				finish();
			}
		});
	    //自定义退出提示框初始化
		View cancel_content = View.inflate(RegistStepOneActivity.this,
				R.layout.dialog_common_tips, null);
		cancel_content_tips = cancel_content
				.findViewById(R.id.tv_content_tips); 
		cancel_content_tips.setText("您确定要退出登录吗？");
		cancel_content_tips.setGravity(Gravity.CENTER);
		dialogBack = new DialogUtils(RegistStepOneActivity.this, false);
		dialogBack.setButtonText("是", "否");
		// Confirming closes the screen. The right button only dismisses the dialog.
		dialogBack.setDialog("温馨提示", cancel_content_tips, new CommonDialogClickListenter() {
			
			@Override
			public void confirm() {
				finish();
			}
		}, new CommonDialogRightClickListenter() {
			
			@Override
			public void rightClick() {
				dialogBack.closeProgressDilog();
			}
		});

		// 初始化Toolbar
		ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.account_regist, new OnBackClickListener() {
			@Override
			public void onBackClick() {
				// In lenient mode validInput returns true when at least one field is valid.
				// Leaving is then confirmed only when something valid would be lost.
				if(validInput(true))
					dialogBack.showTipsDialog();
				else finish();
			}
		});
		

		btn_next.setOnClickListener(this);

		btn_get_valid_code.setOnClickListener(this);
		// The button starts disabled and is enabled only after a valid number is seen.
		btn_get_valid_code.setEnabled(false);
		// 设置协议同意事件
		cbx_agree_protocol.setOnCheckedChangeListener(this);
		// The listener is attached before this call, so a change of state reaches
		// onCheckedChanged, which enables btn_next.
		cbx_agree_protocol.setChecked(true);
		tv_protocol.setOnClickListener(this);

		// 初始化各框的焦点事件
		et_phone.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each field is checked only when focus leaves it, not while the user types.
				if (!hasFocus) {
					String phone = et_phone.getText().toString();
					if (StrUtil.isEmpty(phone)) {
						btn_get_valid_code.setEnabled(false);
						iv_wrong_phone.setVisibility(View.VISIBLE);
						iv_wrong_phone.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_answer_wrong));
					} else if (!StrUtil.isMobileNumber(phone)) {
						iv_wrong_phone.setVisibility(View.VISIBLE);
						iv_wrong_phone.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_answer_wrong));
						btn_get_valid_code.setEnabled(false);
					} else {
						iv_wrong_phone.setVisibility(View.GONE);
						// A valid number still leaves the button disabled while a countdown is
						// running.
						if(!isCountDown){
							btn_get_valid_code.setEnabled(true);
						}else btn_get_valid_code.setEnabled(false);
					}
				}

			}
		});
		et_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String pwd = et_pwd.getText().toString();
					if (StrUtil.isEmpty(pwd)) {
						iv_wrong_pwd.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_answer_wrong));
						iv_wrong_pwd.setVisibility(View.VISIBLE);
					} else if (StrUtil.isPwd(pwd)) {
						iv_wrong_pwd.setVisibility(View.GONE);
					} else {
						iv_wrong_pwd.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_answer_wrong));
						iv_wrong_pwd.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		et_reped_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String repwd = et_reped_pwd.getText().toString();
					if (StrUtil.isEmpty(repwd)) {
						iv_wrong_reped_pwd.setVisibility(View.VISIBLE);
						iv_wrong_reped_pwd.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_answer_wrong));
					} else if (StrUtil.isPwd(repwd)
							&& repwd.equals(et_pwd.getText().toString())) {
						iv_wrong_reped_pwd.setVisibility(View.GONE);
					} else {
						iv_wrong_reped_pwd.setVisibility(View.VISIBLE);
						iv_wrong_reped_pwd.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_answer_wrong));
					}
				}
			}
		});
		et_valid_code.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String code = et_valid_code.getText().toString();
					if (StrUtil.isEmpty(code)) {
						iv_wrong_code.setVisibility(View.VISIBLE);
						iv_wrong_code.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_answer_wrong));
					} else if (!StrUtil.isValidCode(code)) {
						iv_wrong_code.setVisibility(View.VISIBLE);
						iv_wrong_code.setImageDrawable(getResources()
								.getDrawable(R.drawable.icon_answer_wrong));
					} else {
						iv_wrong_code.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void findView() {
		toolbar = find(R.id.toolbar);
		
		et_phone = find(R.id.et_phone);
		et_pwd = find(R.id.et_pwd);
		et_reped_pwd = find(R.id.et_reped_pwd);
		et_valid_code = find(R.id.et_valid_code);
		btn_get_valid_code = find(R.id.btn_get_valid_code);
		tv_voice_code = find(R.id.tv_voice_code2);
		btn_next = find(R.id.btn_next);
		cbx_agree_protocol = find(R.id.cbx_agree_protocol);
		tv_protocol = find(R.id.tv_protocol);

		iv_wrong_phone = find(R.id.iv_wrong_phone);
		iv_wrong_code = find(R.id.iv_wrong_code);
		iv_wrong_pwd = find(R.id.iv_wrong_pwd);
		iv_wrong_reped_pwd = find(R.id.iv_wrong_reped_pwd);
		// All error icons start hidden. They appear only after a failed check.
		iv_wrong_phone.setVisibility(View.GONE);
		iv_wrong_code.setVisibility(View.GONE);
		iv_wrong_pwd.setVisibility(View.GONE);
		iv_wrong_reped_pwd.setVisibility(View.GONE);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_valid_code:// 点击获取验证码
			// Disabled at once so repeated taps cannot send duplicate requests. onTips or onErr
			// enable it again. After a success the countdown keeps it disabled. An invalid phone
			// makes reqNet4ValidCode return early and leaves the button disabled.
			btn_get_valid_code.setEnabled(false);
			reqNet4ValidCode();

			break;
		case R.id.btn_next:
			// 验证输入
			if (validInput()) { // 如果填写正确,则还可以开始下一步了
				reqNet2Regist();
			}
			break;
		case R.id.tv_protocol:
			startActivity(ProtocolActivity.class);
			break;
		}
	}

	/**
	 * 请求网络获取验证码
	 */
	private void reqNet4ValidCode() {
		// The number is trimmed only for the check. The untrimmed text is what gets sent.
		phone = et_phone.getText().toString();
		if (StrUtil.isEmpty(phone)|| !StrUtil.isMobileNumber(phone.trim())) {
			return;
		}
		String url = "http://demo.rental.example/app/user/getValidateCode";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", "0");
		NetHelper.reqNet4Data(this, url, params, new DefaultNetCallBack2() {
			@Override
			public void onSuccess(String data) {
				LogUtil.i(TAG, "获取校验码获得的数据：" + data);
				ToastUtil
						.showShort(RegistStepOneActivity.this,
								"验证码会以短信的形式发送到您输入的手机号，请注意查收!");
				// The countdown starts only on success. The first tick runs one second later.
				countDownStartTimeStramp = System.currentTimeMillis();
				// 给Handler发消息
				handler.sendEmptyMessageDelayed(7, 1000);
			}

			@Override
			public void onTips(String code, String msg) {
				btn_get_valid_code.setEnabled(true);
				// This code is answered with the already-registered dialog, shown with the number
				// masked by hiddenMobile.
				if("ec0003".equals(code)){
					registPhone_content_tips.setText(dialogContent.replace("xxx", StrUtil.hiddenMobile(et_phone.getText().toString())));
					dialogRegistedPhone.showTipsDialog();
				}else
				if(!StrUtil.isEmpty(msg))
				ToastUtil.showShort(RegistStepOneActivity.this, msg);
			}

			@Override
			public void onErr(VolleyError err) {
				// 失败
				btn_get_valid_code.setEnabled(true);
			}
		});
	}

	/**
	 * 请求网络第一步:注册
	 */
	private void reqNet2Regist() {
		String url = "https://demo.rental.example/app/user/register";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", pwd);
		params.put("validCode", validCode);
		// The device id is added as commonDevice only when it is not empty.
		String deviceId = MyApplication.getDeviceId(this);
		LogUtil.i(TAG, deviceId);
		if (StrUtil.isEmpty(deviceId)) {
			LogUtil.i(TAG, "设备唯一标示为null");
		}else{
			params.put("commonDevice", deviceId);
			
		// 日志中不输出密码
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.remove("password");
		LogUtil.showMap(TAG, logParams);
		// The loading indicator is stopped in onTips and onSuccess.
		loadingUtil.startShowLoading();
		NetHelper.reqNet4Data(this, url, params, new DefaultNetCallBack2() {
			
			@Override
			public void onTips(String code, String msg) {
				loadingUtil.stopShowLoading();
				if("ec0003".equals(code)){
					// Unlike the code request, this path puts the unmasked number into the dialog.
					registPhone_content_tips.setText(dialogContent.replace("xxx", et_phone.getText().toString()));
					dialogRegistedPhone.showTipsDialog();
				}else
				ToastUtil.showShort(RegistStepOneActivity.this, msg);
			}
			
			@Override
			public void onSuccess(String data) {
				loadingUtil.stopShowLoading();
				if(!StrUtil.isEmpty(data)){
					// The response is parsed only to confirm that it maps to a UserBean. The raw
					// JSON and the phone number are what get stored in preferences.
					UserBean userBean = GsonUtils.parse2Bean(data, UserBean.class);
					if(userBean != null){
						ToastUtil.showShort(RegistStepOneActivity.this, "注册成功！");
						SPUtils.saveString(getApplicationContext(), "login_user", data);
						SPUtils.saveString(getApplicationContext(), "user_phone", phone);
						//进入下一步
						Bundle bundle=new Bundle();
						// Tells AuthenticateActivity that it was opened from registration.
						bundle.putBoolean("isComefromRegist", true);
						startActivity(AuthenticateActivity.class,bundle);
					}
				}
			}
			
			@Override
			public void onErr(VolleyError err) {
				
			}
		});
	  }
	}

	private boolean validInput() {
		// Strict mode: all four fields must be valid, and failures show icons and a toast.
		return validInput(false);
	}

	/**
	 * 
	 * @param isAtLeastOne
	 *            设置为true表示输入的框满足其中有效一个即可
	 * @return
	 */
	private boolean validInput(boolean isAtLeastOne) {
		// Reads all four fields into the instance fields, marks each invalid field, and counts the
		// valid ones in validCount. Once flag is true, later toasts are skipped, so at most one
		// toast appears per call. In lenient mode flag starts true, so no toasts appear and no
		// error icons are shown. Example in strict mode: phone "12345" with everything else empty
		// gives the "fill in everything" toast, an icon on every field, validCount 0, and false.
		phone = et_phone.getText().toString();
		pwd = (et_pwd.getText().toString());
		repwd = (et_reped_pwd.getText().toString());
		validCode = et_valid_code.getText().toString();
		boolean flag=false;
		
		if (isAtLeastOne) {// 只需其中一个框有效,不弹出提示
			flag = true;
		} else if (StrUtil.isEmpty(phone) || StrUtil.isEmpty(pwd)
				|| StrUtil.isEmpty(repwd) || StrUtil.isEmpty(validCode)) {
			flag = true;
			ToastUtil.showShort(getApplicationContext(), "请填写完整信息");
		}

		int validCount=0;
		if (!StrUtil.isEmpty(phone)) {

			if (StrUtil.isMobileNumber(phone.trim())) {
				validCount++;
				iv_wrong_phone.setVisibility(View.GONE);
				// A valid phone also resyncs the code button. If a countdown began less than 60 s
				// ago, a tick is posted. Otherwise the timestamp is cleared and the button is
				// enabled.
				if (countDownStartTimeStramp > 0) {
					long timeDelta = System.currentTimeMillis() - countDownStartTimeStramp;
					// 发现获取成功时的时间戳大于短信需要的时间 或距离现时间大于60s,认为没数据，变回初始状态
					if (timeDelta < sixtySeconds && timeDelta > 0) {
						handler.sendEmptyMessageDelayed(7, 1000);
						btn_get_valid_code.setEnabled(false);
					} else {
						btn_get_valid_code.setEnabled(true);
						countDownStartTimeStramp = -1;
					}

				}
			} else {
				if (!isAtLeastOne) {
					btn_get_valid_code.setEnabled(false);
					iv_wrong_phone.setVisibility(View.VISIBLE);
					iv_wrong_phone.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_answer_wrong));
				}
				if (!flag) {
					ToastUtil.showShort(RegistStepOneActivity.this, "请输入正确的手机号码");
					flag = true;
				}
			}

		} else {
			if (!isAtLeastOne) {
				btn_get_valid_code.setEnabled(false);
				iv_wrong_phone.setVisibility(View.VISIBLE);
				iv_wrong_phone.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_answer_wrong));
			}
			if (!flag) {
				ToastUtil.showShort(RegistStepOneActivity.this, "请填写完整信息");
				flag = true;
			}
			
		}
		if (!StrUtil.isEmpty(pwd)) {
			if (StrUtil.isPwd(pwd.trim())) {
				validCount++;
				iv_wrong_pwd.setVisibility(View.GONE);
			} else {
				if (!isAtLeastOne) {
					iv_wrong_pwd.setVisibility(View.VISIBLE);
					iv_wrong_pwd.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_answer_wrong));
				}
				if (!flag) {
					ToastUtil.showShort(RegistStepOneActivity.this, "请填写6~16位的密码");
					flag = true;
				}
			}

		} else {
			if (!isAtLeastOne) {
				iv_wrong_pwd.setVisibility(View.VISIBLE);
				iv_wrong_pwd.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_answer_wrong));
			}
			if (!flag) {
				ToastUtil.showShort(RegistStepOneActivity.this, "请填写完整信息");
				flag = true;
			}
		}
		if (!StrUtil.isEmpty(repwd)) {
			// The repeated password is trimmed for the format check but compared untrimmed with
			// pwd.
			if (StrUtil.isPwd(repwd.trim()) && repwd.equals(pwd)) {
				validCount++;
				iv_wrong_reped_pwd.setVisibility(View.GONE);
			} else {
				if (!isAtLeastOne) {
					iv_wrong_reped_pwd.setVisibility(View.VISIBLE);
					iv_wrong_reped_pwd.setImageDrawable(getResources()
							.getDrawable(R.drawable.icon_answer_wrong));
				}
				if (!flag) {
					ToastUtil.showShort(RegistStepOneActivity.this,
							"两次密码输入不一致,请重新输入");
					flag = true;
				}
			}

		} else {
			if (!isAtLeastOne) {
				iv_wrong_reped_pwd.setVisibility(View.VISIBLE);
				iv_wrong_reped_pwd.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_answer_wrong));
			}
			if (!flag) {
				ToastUtil.showShort(RegistStepOneActivity.this, "请填写完整信息");
				flag = true;
			}
		}
		if (!StrUtil.isEmpty(validCode)) {
			if (StrUtil.isValidCode(validCode)) {
				validCount++;
				iv_wrong_code.setVisibility(View.GONE);
			} else {
				if (!isAtLeastOne) {
					iv_wrong_code.setVisibility(View.VISIBLE);
					iv_wrong_code.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_answer_wrong));
				}
				if (!flag) {
					ToastUtil.showShort(RegistStepOneActivity.this, "请填写正确的验证码");
				}
			}

		} else {
			if (!isAtLeastOne) {
				iv_wrong_code.setVisibility(View.VISIBLE);
				iv_wrong_code.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_answer_wrong));
			}
			if (!flag) {
				ToastUtil.showShort(RegistStepOneActivity.this, "请填写完整信息");
			}
		}
		// Example: with only a valid phone, validCount is 1, so lenient mode returns true while
		// strict mode returns false.
		if (isAtLeastOne) {
			if (validCount > 0)
				return true;
			return false;
		}
		// Strict mode passes only when all four checks incremented validCount.
		if (validCount == 4) {
			return true;
		} else
			return false;

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// btn_next stays enabled only while the agreement box is checked.
		if (isChecked) {
			btn_next.setEnabled(true);
		} else {
			btn_next.setEnabled(false);
			ToastUtil.showShort(getApplicationContext(), "请先阅读并同意用户服务协议");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared here. The first tick sets it again if the countdown is still running.
		isCountDown=false;
		// Resumes from the static timestamp. For example, returning 21,000 ms after a successful
		// request posts a tick that shows 39 seconds left.
		if (countDownStartTimeStramp > 0) {
			long timeDelta = System.currentTimeMillis() - countDownStartTimeStramp;
			// 发现获取成功时的时间戳大于短信需要的时间 或距离现时间大于60s,认为没数据，变回初始状态
			if (timeDelta < sixtySeconds && timeDelta > 0) {
				handler.sendEmptyMessageDelayed(7, 1000);
				btn_get_valid_code.setEnabled(false);
			} else {
				// Expired countdown: the button text is restored, the button is enabled only for a
				// valid number, and the timestamp is cleared.
				setValidBtnStatus();
				countDownStartTimeStramp = -1;
			}

		} else {
			setValidBtnStatus();
		}
	}

	private void setValidBtnStatus() {
		btn_get_valid_code.setText("获取校验码");
		String phone = et_phone.getText().toString();
		if (StrUtil.isMobileNumber(phone))
			btn_get_valid_code.setEnabled(true);
		else {
			btn_get_valid_code.setEnabled(false);
		}
	}

	@Override
	public void onPause() {
		// Drops every pending tick so none run while the screen is paused. onResume posts them
		// again.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// The system back key follows the same rule as the toolbar back button.
		if(validInput(true))
			dialogBack.showTipsDialog();
		else super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static timestamp so a new instance starts with no countdown.
		countDownStartTimeStramp = -1;
		super.onDestroy();
	}
}
