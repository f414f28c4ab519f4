/*
 * Holds app-wide static state and helpers. The state is the login flag, the last location, the
 * current city and two rental calendars. The helpers read package version data, clear a login
 * session along with its cached photos, and build device identifiers that are cached in shared
 * preferences. onCreate sets up the analytics agent and installs the crash handler. Android runs
 * Application.onCreate before any activity starts. Static helpers that get no context fall back to
 * the activity on top of AppManager, so they can only act while an activity is open.
 */
package cn.zaldarix.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import cn.zaldarix.app.bean.City;
import cn.zaldarix.app.manager.AppManager;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.manager.CrashHandler;
import cn.zaldarix.app.net.JsonObjectPostRequest;

import com.baidu.location.BDLocation;
import com.umeng.analytics.MobclickAgent;

import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.StrUtil;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

public class MyApplication extends Application {
	private static final String TAG = "MyApplication";
	public static boolean loginFlag = false;
	public static BDLocation location = null;
	public static City currentCity = null;
	static {
		setNullCalendar();
		setDefaultCurrentCity();
	}

	private static void setDefaultCurrentCity() {
		currentCity = new City();
		currentCity.cityId = "";
		currentCity.cityName = "";
	}

	public static void setNullCalendar() {
		getCarCalendar = null;
		rtnCarCalendar = null;
	}

	/**
	 * Returns the foreground activity rather than the application context. The result is null when
	 * AppManager has no instance, and it may be null when no activity is open.
	 */
	public static Context getContext() {
		AppManager am = AppManager.getAppManager();
		return am == null ? null : am.currentActivity();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(this);
		//App全局的UncaughtException的捕获
		CrashHandler.getInstance().init(getApplicationContext());
	}

	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;

		try {
			PackageManager pm = getPackageManager();
			pi = pm.getPackageInfo(getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

		// An empty PackageInfo is returned when the lookup fails, so callers always get a non-null
		// object, but its versionName is null.
		if (pi == null) {
			pi = new PackageInfo();
		}

		return pi;
	}

	public int getVersion() {
		PackageInfo pi = null;
		PackageManager pm = this.getPackageManager();
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pi.versionCode;
	}

	public String getVersionName() {
		PackageInfo packageInfo = getPackageInfo();
		return packageInfo == null ? "0" : packageInfo.versionName;
	}

	public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";

	// 当前日历
	public static Calendar getCarCalendar, rtnCarCalendar;

	// 退出登录
	public static void unlogin(Context context) {
		// If no context is passed and no activity is open, logout returns early. It then does
		// nothing at all, not even clearing the session cookie.
		if (context == null) {
			context = getContext();
			if (context == null) {
				return;
			}
		}
		//清除sessionID
		JsonObjectPostRequest.cookieStr = null;
		// Clears the saved phone, a password that older versions saved, and the login user so the
		// next start does not log in again automatically.
		SPUtils.saveString(context, "user_phone", null);
		SPUtils.saveString(context, "user_pwd", null);
		SPUtils.saveString(context, "login_user", null);
		// The head photo and the two card images sit under ROOT_DIR on external storage. Each one
		// is deleted only if it exists, so a missing file is simply skipped.
		File headFile = new File(Environment.getExternalStorageDirectory(), File.separator + ROOT_DIR + File.separator + HEAD_NAME);
		File idCardFile = new File(Environment.getExternalStorageDirectory(), File.separator + ROOT_DIR + File.separator + ID_CARD_NAME);
		File driverCardFile = new File(Environment.getExternalStorageDirectory(), File.separator + ROOT_DIR + File.separator + DRIVER_CARD_NAME);

		if (headFile.exists()) headFile.delete();
		if (idCardFile.exists()) idCardFile.delete();
		if (driverCardFile.exists()) driverCardFile.delete();
	}

	public static String ROOT_DIR = "feezu";
	public static String ID_CARD_NAME = "id_card.png";
	public static String DRIVER_CARD_NAME = "driver_card.png";
	public static String HEAD_NAME = "head.png";

	public static String getDeviceId(BaseActivity ba) {
		String device_id = SPUtils.getString(ba, "device_id", "");
		if (StrUtil.isEmpty(device_id)) {
			final TelephonyManager tm = (TelephonyManager) ba.getSystemService(TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null from any of the three sources into the text
			// "null", so the hashCode calls below never throw.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + android.provider.Settings.Secure.getString(ba.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			// The device-id hash fills the high 32 bits of the low UUID half and the SIM serial
			// hash its low 32 bits. The ANDROID_ID hash becomes the high half.
			long m = (long) tmDevice.hashCode() << 32;
			m = m | (tmSerial.hashCode() & 0xffffffffL);
			device_id = new UUID(androidId.hashCode(), m).toString();
			if (!StrUtil.isEmpty(device_id)) {
				SPUtils.saveString(ba, "device_id", device_id);
			}
		}
		// Fallback used when no id could be built or read. It takes the first 18 characters of a
		// random UUID, which are three hex groups with their dashes (8+1+4+1+4). The result is
		// saved, so later calls return the same value.
		if (StrUtil.isEmpty(device_id)) {
			String uuid = UUID.randomUUID().toString();
			device_id = "unknown_device_id-" + uuid.substring(0, 18);
			SPUtils.saveString(ba, "device_id", device_id);
		}

		LogUtil.i(TAG, "getDeviceId =  " + device_id);
		return device_id;
	}


	public static String getDeviceType(BaseActivity ba) {
		String device_type = SPUtils.getString(ba, "device_type", "");
		if (StrUtil.isEmpty(device_type)) {
			// Each pair takes its first non-empty value, and the parts are joined with dashes. For
			// example, MANUFACTURER "Acme", MODEL "X1" and USER "builder" give "Acme-X1-builder".
			// If both values of the last pair are empty, the text ends with a dash.
			Build build = new Build();
			StringBuilder sb = new StringBuilder();
			if (!StrUtil.isEmpty(build.MANUFACTURER)) {
				sb.append(build.MANUFACTURER).append("-");
			} else if (!StrUtil.isEmpty(build.BRAND)) {
				sb.append(build.BRAND).append("-");
			}
			if (!StrUtil.isEmpty(build.MODEL)) {
				sb.append(build.MODEL).append("-");
			} else if (!StrUtil.isEmpty(build.PRODUCT)) {
				sb.append(build.PRODUCT).append("-");
			}
			if (!StrUtil.isEmpty(build.USER)) {
				sb.append(build.USER);
			} else if (!StrUtil.isEmpty(build.DEVICE)) {
				sb.append(build.DEVICE);
			}
			device_type = sb.toString();
			if (!StrUtil.isEmpty(device_type)) {
				SPUtils.saveString(getContext(), "device_type", device_type);
			}
		}
		if (StrUtil.isEmpty(device_type)) {
			String uuid = UUID.randomUUID().toString();
			device_type = "unknown_device_type-" + uuid.substring(0, 18);
			SPUtils.saveString(ba, "device_type", device_type);
		}
		LogUtil.i(TAG, "getDeviceType =  " + device_type);
		return device_type;
	}

	@NonNull
	public static String hiddenLicense(String license) {
		StringBuilder sb = new StringBuilder();
		// Keeps the first two and the last three characters and puts a single "**" in place of the
		// middle. For example, "ABC12345" gives "AB**345" and "ABCDEF" gives "AB**DEF". Strings of
		// five or fewer characters come back unchanged, and null or empty input gives "".
		if(!StrUtil.isEmpty(license)) {
			for(int i = 0;i<license.length();i++){
				if(i<=1||i>=license.length()-3){
					sb.append(license.charAt(i));
				}else{
					if(!sb.toString().contains("**")){
						sb.append("**");
					}
				}
			}
		}
		return sb.toString();
	}


}
