/*
 * Shows the user's avatar, ID card and driver's licence images in ImageViews. Each method first
 * looks for a copy saved under the app's folder on external storage. If there is none, it calls
 * NetHelper.downFile, and the callback decodes the file at the path it gets back and shows it. The
 * avatar method first reads the logged-in user as JSON from shared preferences, and it only logs
 * and stops if that data is missing, cannot be parsed or has no picture path.
 */
package cn.zaldarix.app.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetHelper;

import com.android.volley.VolleyError;

import feezu.wcz_lib.tools.GsonUtils;
import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.io.File;

public class AppHelper {

	/**
	 * Declared as Object because it is only handed to LogUtil as a log tag.
	 */
	private static final Object TAG = "AppHelper";

	/**
	 * 更新用户的头像
	 */
	public static void showHeadPic(final Context context,
			final ImageView iv_head) {
		// The empty default means a missing key reaches the isEmpty check rather than becoming
		// null.
		String userStr = SPUtils.getString(context, "login_user",
				"");
		if (StrUtil.isEmpty(userStr)) {
			LogUtil.e(TAG, "refreshView()," + "获取保存在偏好里的用户数据为空");
		} else {
			UserBean user = GsonUtils.parse2Bean(userStr,
					UserBean.class);
			if (user == null) {
				LogUtil.e(TAG, "refreshView()," + "从偏好里拿去的用户数据，解析失败");
			} else {

				// 如果头像为空
				if (StrUtil.isEmpty(user.headPic)) {
					LogUtil.i(TAG, "用户头像为空");
				} else {

					// 先从本地看看有没有，有就直接提取使用
					File headFile = new File(
							Environment.getExternalStorageDirectory(),
							File.separator + MyApplication.ROOT_DIR
									+ File.separator + MyApplication.HEAD_NAME);

					// Only the file's existence is checked, so a stored avatar is shown whatever
					// headPic now holds.
					if (headFile.exists()) {
						LogUtil.i(TAG, "直接从本地拿去保存的用户头像信息");
						Bitmap bmp = TakePhotoHelper.getLocImg(
								headFile.getAbsolutePath(), 300, 300);
						iv_head.setImageBitmap(bmp);
					} else {

						// 网路图片绝对路径
						String urlStr = "http://demo.carshare.example/app" + user.headPic;
						String savefileName = "head";
						NetCallBack callBack = new NetCallBack() {

							@Override
							public void onSuccess(String data) {
								File headPic = new File(data);
								if (headPic.exists()) {
									Bitmap bmp = TakePhotoHelper.getLocImg(
											headPic.getAbsolutePath(), 300, 300);
									iv_head.setImageBitmap(bmp);
								}
							}

							@Override
							public void onTips(String msg) {
								ToastUtil.showShort(context, msg);
							}

							// A failed download is ignored, so the image view keeps whatever it
							// showed before.
							@Override
							public void onErr(VolleyError err) {
							}
						};

						NetHelper.downFile(context, urlStr, null, savefileName,
								callBack);
					}
				}
			}
		}
	}

	/**
	 * Works like the avatar path but skips the preferences lookup, taking the ID picture path from
	 * the caller and decoding at 480 by 320.
	 */
	public static void showIdCardPic(final Context context, String idPic,
			final ImageView iv) {

		File idCardFile = new File(Environment.getExternalStorageDirectory(),
				File.separator + MyApplication.ROOT_DIR + File.separator
						+ MyApplication.ID_CARD_NAME);
		if (idCardFile.exists()) {
			Bitmap bmp = TakePhotoHelper.getLocImg(
					idCardFile.getAbsolutePath(), 480, 320);
			iv.setImageBitmap(bmp);
		} else {

			String url = "https://demo.carshare.example/app" + idPic;
			String fileName = "id_card";
			NetCallBack callBack = new NetCallBack() {

				// Tip messages are dropped here, whereas the avatar loader shows them as toasts.
				@Override
				public void onTips(String msg) {
				}

				@Override
				public void onSuccess(String data) {
					File file = new File(data);
					if (file.exists()) {
						Bitmap bmp = TakePhotoHelper.getLocImg(
								file.getAbsolutePath(), 480, 320);
						iv.setImageBitmap(bmp);
					} else {
						LogUtil.e(TAG, "从网络没有获取到身份证图片");
					}
				}

				@Override
				public void onErr(VolleyError err) {
				}
			};

			NetHelper.downFile(context, url, null, fileName, callBack);
		}
	}

	/**
	 * Same flow as showIdCardPic, but it uses the driver card file name and the driver_card save
	 * name.
	 */
	public static void showDriverCardPic(final Context context,
			String driverPic, final ImageView iv) {
		File dirverCardFile = new File(Environment.getExternalStorageDirectory(),
				File.separator + MyApplication.ROOT_DIR + File.separator
						+ MyApplication.DRIVER_CARD_NAME);
		if (dirverCardFile.exists()) {
			Bitmap bmp = TakePhotoHelper.getLocImg(
					dirverCardFile.getAbsolutePath(), 480, 320);
			iv.setImageBitmap(bmp);
		} else {

			String url = "https://demo.carshare.example/app" + driverPic;
			String fileName = "driver_card";
			NetCallBack callBack = new NetCallBack() {

				@Override
				public void onTips(String msg) {
				}

				@Override
				public void onSuccess(String data) {
					File file = new File(data);
					if (file.exists()) {
						Bitmap bmp = TakePhotoHelper.getLocImg(
								file.getAbsolutePath(), 480, 320);
						iv.setImageBitmap(bmp);
					} else {
						LogUtil.e(TAG, "从网络没有获取到驾照图片");
					}
				}

				@Override
				public void onErr(VolleyError err) {
				}
			};

			NetHelper.downFile(context, url, null, fileName, callBack);
		}
	}

	/**
	 * The result is cast to whatever type the caller assigns it to, so a mismatched type throws
	 * ClassCastException at that assignment.
	 */
	@SuppressWarnings("unchecked")
	public static <E> E find(View parent, int resId) {
		return (E) parent.findViewById(resId);
	}
	
	public static  int getScreenWidth(Context cnx) {
		WindowManager wm = (WindowManager) cnx.getSystemService(Context.WINDOW_SERVICE);
		// Gives the default display's width in pixels, as reported by WindowManager.
		return wm.getDefaultDisplay().getWidth();
	}
	public static  int getScreenHeight(Context cnx) {
		WindowManager wm = (WindowManager) cnx.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

}
