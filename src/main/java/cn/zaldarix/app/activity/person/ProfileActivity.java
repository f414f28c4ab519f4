/*
 * Shows the user's profile (avatar, name, gender, masked phone and one combined ID-card and
 * driving-licence verification status) and lets the user replace the avatar. Each resume refetches
 * the details, and refreshView fills the views and decides whether the verification row is
 * clickable. Tapping the avatar opens a menu choosing gallery or camera. onActivityResult then
 * resolves the image path by request code, scales and shows the image, saves it to a file and
 * uploads it as picture type "3". A successful upload posts ShowNewHeadEvent so MimeActivity
 * reloads its avatar, and the verification row passes picture URLs and statuses on to
 * AuthenticateActivity.
 */
package cn.zaldarix.app.activity.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.login.AuthenticateActivity;
import cn.zaldarix.app.bean.ShowNewHeadEvent;
import cn.zaldarix.app.bean.UserDetailBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.DefaultNetCallBack2;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.AppHelper;
import cn.zaldarix.app.tools.PopupUtils;
import cn.zaldarix.app.tools.TakePhotoHelper;
import cn.zaldarix.app.tools.ToolbarHelper;
import cn.zaldarix.app.views.CircleImageViewPower;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息
 * 
 */
public class ProfileActivity extends BaseActivity {

	private static final Object TAG = "ProfileActivity";
	private CircleImageViewPower civ_head;
	private TextView tv_username_value;
	private RadioGroup rg_gender;
	private TextView tv_phone_value;
	private TextView tv_idcard_status;
	private RelativeLayout rl_id_card;
	/**
	 * Created lazily by showBigPic together with bigImageView and reused on later calls.
	 */
	private PopupWindow popupWindow;
	private ImageView bigImageView;
	private PopupUtils popup;
	private UserDetailBean userDetailBean;
	private Toolbar toolbar;
	/**
	 * Request codes passed to the gallery and camera helpers and matched again in onActivityResult
	 * to pick how the image path is read.
	 */
	private static final int FLAG_FROM_CAMERA = 101;
	private static final int FLAG_FROM_GALLERY = 100;
	@Override
	protected int initContentView() {
		return R.layout.activity_profile2;
	}

	@Override
	public void initWidget() {
		findView();
		initSetView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume shows statuses changed in AuthenticateActivity after
		// returning from it.
		reqNet4UserInfo();
	}

	private void reqNet4UserInfo() {
		// 调用userinfo 获取个人信息
		NetHelper.reqNet4Data(this, "https://demo.carshare.example/app/user/center/userInfo", null, new DefaultNetCallBack2() {
			@Override
			public void onSuccess(String data) {
				LogUtil.i(TAG, data);
				// An empty or unparsable response leaves every view as it was.
				if (!StrUtil.isEmpty(data)) {
					userDetailBean = GsonUtils.parse2Bean(data, UserDetailBean.class);
					if (userDetailBean != null) {
						// 刷新界面
						refreshView();
					}
				}
			}

			@Override
			public void onTips(String code, String msg) {
				// 错误　重试
				handleTip(code, msg, new BtnCallBack() {
					@Override
					public void onClick(View view) {
						reqNet4UserInfo();
					}
				});
			}
		});
	}


	/**
	 * 点击图片显示大图片
	 * @param v
	 */
	private void showBigPic(ImageView v) {
        // The window and its image view are built only once; later calls just swap the image and
        // show it again.
        if(popupWindow==null){
        	popupWindow = new PopupWindow(this);
        	  //设置背景
        	Drawable drawable = getResources().getDrawable(R.color.color_translation_black);
        	popupWindow.setBackgroundDrawable(drawable);
        	popupWindow.setFocusable(true);
        	popupWindow.setTouchable(true);
        	popupWindow.setOutsideTouchable(true);
        	
        	bigImageView = new ImageView(this);
        	popupWindow.setContentView(bigImageView);
        	bigImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	bigImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	// 设置宽度   
        	popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);   
        	popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        	//设置动画
        	popupWindow.setAnimationStyle(R.style.popupWindwoAnimation);
        	bigImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the full-screen image closes the window.
					popupWindow.dismiss();
				}
        	});
        }
        //设置图片
        Drawable drawable2 = v.getDrawable();
        // If the source view has no drawable, the previously shown image stays in the window.
        if(drawable2!=null)
        	bigImageView.setImageDrawable(drawable2);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        popupWindow.update();
	}

	/**
	 * 数据有了
	 * 刷新界面
	 */
	private void refreshView() {
		//civ_head		 图片
		AppHelper.showHeadPic(this,civ_head);
		// The avatar becomes clickable only after data has loaded.
		civ_head.setOnClickListener(this);
		//tv_username_value 姓名
		if(!StrUtil.isEmpty(userDetailBean.name)){
			tv_username_value.setText(userDetailBean.name);
		}else{
			tv_username_value.setText("");
		}
		//gender 性别   0 女 1 男
		rg_gender.clearCheck();
		if(!StrUtil.isEmpty(userDetailBean.gender)){
			if("0".equals(userDetailBean.gender)){
				//女
				rg_gender.check(R.id.rbn_female);
			}else if("1".equals(userDetailBean.gender)){
				//男 
				rg_gender.check(R.id.rbn_male);
			}
		}
		//tv_phone号码
		if(!StrUtil.isEmpty(userDetailBean.phoneNum)){
			//显示手机号码中间部分
			String hiddenPhone = StrUtil.hiddenMobile(userDetailBean.phoneNum);
			tv_phone_value.setText(hiddenPhone);
		}else{
			tv_phone_value.setText("");
		}
		//身份证 认证状态
		rl_id_card.setOnClickListener(this);
		// Both statuses must be non-empty and parse to 0..3, otherwise the method returns and
		// keeps the previous label and enabled state.
		if(!StrUtil.isEmpty(userDetailBean.idStatus)&&!StrUtil.isEmpty(userDetailBean.driverStatus)){
			Integer idPicStatus = StrUtil.getInteger(userDetailBean.idStatus);
			Integer dcPicStatus = StrUtil.getInteger(userDetailBean.driverStatus);
			if(idPicStatus!=null&&dcPicStatus!=null){
				if(idPicStatus<0||idPicStatus>3){
					return;
				}
				if(dcPicStatus<0||dcPicStatus>3){
					return;
				}
				int status;
				// Matching 1 or matching 0 statuses show that entry and lock the row; only mixed
				// statuses keep it tappable.
				if(idPicStatus==1&&dcPicStatus==1){
					tv_idcard_status.setText(UserDetailBean.PIC_STATUS[1]);
					rl_id_card.setEnabled(false);
						return ;
				}
				if(idPicStatus==0 && dcPicStatus==0){
					tv_idcard_status.setText(UserDetailBean.PIC_STATUS[0]);
					rl_id_card.setEnabled(false);
					return;
				}
				// 取两者中较大的状态
				if(idPicStatus>dcPicStatus){
					status = idPicStatus;
				}else{
					status = dcPicStatus;
				}
				tv_idcard_status.setText(UserDetailBean.PIC_STATUS[status]);
				rl_id_card.setEnabled(true);
			}
		}
	}

	private void initSetView() {
		// 设置toolbar
		ToolbarHelper.setNormalTitleAndBack(this, toolbar, R.string.profile);
		popup = new PopupUtils(this);
		popup.setOnItemClickListener(new PopupUtils.OnItemClickListener() {
			@Override
			public void onItemOneClickListener(View view) {
				//跳转到相册
				LogUtil.i(TAG, "点击了第一个菜单，跳转到相册");
				TakePhotoHelper.toGallery(ProfileActivity.this,FLAG_FROM_GALLERY);
			}
			@Override
			public void onItemTwoClickListener(View view) {
				//拍照
				LogUtil.i(TAG, "点击了第二个菜单，跳转到拍照");
				TakePhotoHelper.toGetPic(ProfileActivity.this,FLAG_FROM_CAMERA);
			}
			@Override
			public void onCancelListener() {
			}
		});
	}

	private void findView() {
		toolbar = find(R.id.toolbar);
		civ_head = find(R.id.civ_head);
		
		tv_username_value = find(R.id.tv_username_value);
		rg_gender = find(R.id.rg_gender);
		tv_phone_value = find(R.id.tv_phone_value);
		tv_idcard_status = find(R.id.tv_idcard_status);
		rl_id_card = find(R.id.rl_id_card);
	}

	@Override
	public void widgetClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.rl_id_card:
			bundle = new Bundle();
			//传递个人信息到认证界面
			bundle.putString("url_idpic",userDetailBean.idPic);
			bundle.putString("url_dcpic",userDetailBean.driverCardPic);
			bundle.putString("status_idpic",userDetailBean.idStatus);
			bundle.putString("status_dcpic",userDetailBean.driverStatus);
			// The false flag tells the verification screen it is opened from the profile, not from
			// registration.
			bundle.putBoolean("isComefromRegist", false);
			startActivity(AuthenticateActivity.class,bundle);
			break;
		case R.id.civ_head:
			//显示头像拍照或者相册的选择按钮
			popup.showPopupWindow(v);
			break;
		default:
			break;
		}
	}
	
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		super.onActivityResult(requestCode, resultCode, data);
 		// Stays null for any other request code, so the empty check below skips everything.
 		String path = null;
 		switch (requestCode) {
		case FLAG_FROM_GALLERY:
			//从相册取数据
			path = TakePhotoHelper.getImgPathFromGallery(this, data);
			break;
		case FLAG_FROM_CAMERA:
			path =TakePhotoHelper.getImgPathFromCamera();
			break;
		}
 		if(!StrUtil.isEmpty(path)){
 			//展示提交
 			Bitmap bmp = TakePhotoHelper.getLocImg(path, 300, 300);
 			if(bmp!=null){
 				//展示
 				civ_head.setImageBitmap(bmp);
 				//保存图片到本地  再上传
 				String newPath = TakePhotoHelper.saveBitmap2File(bmp,MyApplication.HEAD_NAME);
 				if(!StrUtil.isEmpty(newPath)){
 					LogUtil.i(TAG, "保存为新的图片，并且开始上传图片");
 					
 					Map<String,Object> params = new HashMap<String,Object>();
 					// 3：头像
 					params.put("picType","3");
 					File newFile = new File(newPath);
					// picName is the saved file's own name and pic is the file itself.
					params.put("picName",newFile.getName());
 					params.put("pic",newFile);
 					NetHelper.uploadFile(this, "https://demo.carshare.example/app/user/center/picUpload", params,new NetCallBack() {
						@Override
						public void onSuccess(String data) {
							LogUtil.i(TAG, "正确获取到数据："+data);
							// After the toast, the posted event makes MimeActivity reload its
							// avatar.
							ToastUtil.showShort(ProfileActivity.this, "恭喜您，成功上传头像！");
							//上传成功,更新头像
							EventBus.getDefault().post(new ShowNewHeadEvent(true));
						}

						@Override
						public void onTips(String msg) {
							// Shows the server's message as a toast; the avatar already displayed
							// locally is not reverted.
							ToastUtil.showShort(ProfileActivity.this, msg);
						}

						@Override
						public void onErr(VolleyError err) {
						}
 					});
 				}
 			}
 		}
	}

}
