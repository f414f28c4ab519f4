/*
 * Holds app-wide constants: server addresses, keys for passing order data, unit strings such as
 * the KM suffix that BaiduMapHelper.getDistance appends, message codes for UI handlers, and debug
 * switches. FLAG_LOCAL_DEBUG is always false, because it ANDs FLAG_VERSION_DEBUG with false.
 * DATA_FOLDER is built once at class load from the external storage root plus a fixed folder name.
 */
package cn.zaldarix.app.tools;

import android.os.Environment;

import java.io.File;

/**
 * @Description 参数常量
 */
public class Constants {
	
	/** 支付宝回调地址 */
	public final static String ALIPAY_NOTIFY_URL = "http://mobile.carrent.example/app/alipayApp_nofifyByAlipay.action";
	/**
	 * Base address of the mobile server; ALIPAY_NOTIFY_URL above uses the same host.
	 */
	public final static String WEB_URL = "http://mobile.carrent.example";
	/**当前订单*/
	public static final String CURRENT_ORDER = "currentOrder";
	/**订单号*/
	public static final String LONG_ORDER_ID = "longOrderId";
	/**需要收到的更新通知*/
	public static final String LONG_ORDER_NEED_NOTICE = "longOrderNotice";
	
	/**自己的标签*/
	public static final String TAGCONTENT_PRE = "tag ";
	
	public static final String RMB = "¥";
	/**
	 * Suffix that getDistance appends once a distance exceeds 1000 metres and has been divided
	 * into kilometres.
	 */
	public static final String KM = "公里";
	public static final int ROUTE_SEARCH_RESULT = 120;
	public static final int ROUTE_SEARCH_ERROR = 121;
	/** 这是 预定时间后 的成功页面 调用的 修改界面的消息 */
	public static final String COME_FROM_PREORDERSUCCESSACTIVITY = "comeFromPreOrderSuccessActivity";

	

	// ====== UI
	/** 更新UI消息 */
	public static final int NEED_UPDATE_UI = 9923;
	/** 更新UI消息2 */
	public static final int NEED_UPDATE_UI_2 = 9924;
	/** 更新UI消息3 */
	public static final int NEED_UPDATE_UI_3 = 8824;
	/** 网络错误1 */
	public static final int NETWORK_ERROR_1 = 9925;
	/** 网络错误2 */
	public static final int NETWORK_ERROR_2 = 9926;
	/** 其他错误1 */
	public static final int OTHER_ERROR_1 = 9927;

	public static final int TIME_REQUEST_TIMEOUT_TIME = 7000;

	/**调试网络*/
	public static final  boolean FLAG_VERSION_DEBUG = true;
	/**非真实网络*/
	public static final boolean FLAG_LOCAL_DEBUG = FLAG_VERSION_DEBUG && false ;
	/**日志开关*/
	public static final boolean PINGBI_LOG = false;

	/**缓存数据*/
	public static final String DATA_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yiyueche";
	/**保存图片的文件夹名名称*/
	public final static String IMAGE_FOLDER = "images";
	/**是否开启imge调试开关*/
	public static final boolean PINGBI_IMAGE_LOADER = false;

	/**已经登录 ，过期 后 不登录界面 ， 直接返回 已经登录的状态   */
	public static final boolean FLAG_PINGBI_LOGINERROR = false;

	/**
	 * Not final, so any code can change these sizes and every later reader sees the new values.
	 */
	public static int icon_width = 500;
	public static int icon_height = 200;
	

}
