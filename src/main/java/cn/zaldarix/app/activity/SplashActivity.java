/*
 * Launch screen that, on every resume, checks connectivity and asks the server whether a newer
 * build exists. It then either opens the home screen after a minimum two-second display, offers an
 * optional update dialog, or downloads the package at once for a forced update. On the first
 * launch it also fetches the server time and stores two dates derived from it in preferences. A
 * background thread downloads the package and posts percent strings to a handler, which resizes a
 * progress bar using a per-percent width computed in downLoadApk. The downloaded archive is
 * installed only if its package name and signatures match the installed app.
 */
package cn.zaldarix.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.bean.UpdateBean;
import cn.zaldarix.app.manager.AppManager;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.DialogUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import feezu.wcz_lib.net.NetUtils;
import feezu.wcz_lib.tools.DateUtils;
import feezu.wcz_lib.tools.SPUtils;
import feezu.wcz_lib.tools.ScreenUtils;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.TimeUtils;
import feezu.wcz_lib.tools.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Filled by the update check's success callback; the download thread reads its downloadUrl, so
     * a download must only start after a successful parse.
     */
    private UpdateBean updateBean;
    /**
     * The notice dialog is built at most once per activity instance, while the progress dialog is
     * rebuilt on each download.
     */
    private Dialog update, updating;
    private FileOutputStream fos;
    private TextView tv_cancel, tv_update, tv_persent;
    private View v_bar;

    /**
     * Message 0 is the normal exit to the home screen, scheduled by delay().
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startActivityAndFinish(HomeActivity.class);
                    break;
            }
        }
    };
    /**
     * barTotalWidth is 75% of the display width, and lenP is the pixels per percent: a 1080 px
     * display gives 810 px, or 8.1 px per percent, so 50% draws a 405 px bar.
     */
    private double barTotalWidth;
    private double lenP;
    private RelativeLayout.LayoutParams linearParams;

    /**
     * start is taken when the update request begins, so delay() can measure how long the splash
     * has already been visible.
     */
    private long start;
    private long end;
    private DialogUtils dialog = null;
    private String systemTime;


    /**
     * Codes from the download path: 1 means an optional update failed and 2 means no external
     * storage, and both continue to home; 3 is progress; 4 means a forced update failed, which
     * closes the screen without going home.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showShort(getApplicationContext(), "下载新版本失败");
                    startActivityAndFinish(HomeActivity.class);
                    break;
                case 2:
                    ToastUtil.showShort(getApplicationContext(), "没有找到SD卡!");
                    startActivityAndFinish(HomeActivity.class);
                    break;
                case 3:
                    // The percent arrives as text such as "37%" from the "0%" formatter, so the
                    // sign is stripped before parsing it as a whole number and scaling it by lenP.
                    String percent = msg.getData().get("percent").toString();
                    String percentInt = percent.replace("%", "");
                    double length = Integer.parseInt(percentInt) * lenP;
                    tv_persent.setText("更新中···" + percent);
                    linearParams.width = (int) length;
                    v_bar.setLayoutParams(linearParams);
                    break;
                case 4:
                    ToastUtil.showShort(getApplicationContext(), "下载新版本失败");
                    finish();
                    break;
            }
        }
    };

    @Override
    protected int initContentView() {
        return R.layout.activity_splash;
    }

    @Override
    public void initWidget() {
        //启动页被带到前台时直接关闭,防止重复打开
        if (!((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            findView();
            //获取系统时间
            systemTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
            //记录用户第一次打开APP的时间
            if (SPUtils.getBoolean(this, "user_first_date_boolean", true)) {
                //记录用户打开APP
                SPUtils.saveBoolean(this, "user_first_date_boolean", false);
                //请求当前系统的时间
                req4SystemTime();
            }
        } else {
            finish();
        }
    }

    //请求系统当前时间
    private void req4SystemTime() {
        String url = "http://demo.rental.example/app/sys/serverTime";
        // Every outcome saves a time: the server's value when it is non-empty, or otherwise the
        // local time captured in initWidget.
        NetCallBack netCallBack = new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                if (!StrUtil.isEmpty(data)) {
                    //data为服务器时间
                    systemTime = data;
                    saveSystemTime(systemTime);
                } else {
                    saveSystemTime(systemTime);
                }
            }

            @Override
            public void onTips(String msg) {
                saveSystemTime(systemTime);
            }

            @Override
            public void onErr(VolleyError err) {
                saveSystemTime(systemTime);
            }
        };
        NetHelper.reqNet4Data(this, url, null, netCallBack);
    }

    /**
     * Stores the result of getDateAfterOrBefore(time, 2) and the date-only form of time. The
     * conversion expects time in yyyy-MM-dd HH:mm:ss format.
     */
    private void saveSystemTime(String time) {
        //保存用户第一次使用的的时间
        SPUtils.saveString(this, "user_first_date_after_three", DateUtils.getDateAfterOrBefore(time, 2));
        SPUtils.saveString(this, "system_time_now", TimeUtils.changeDateFormat(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
    }

    /**
     * Runs on every resume, so returning from the Wi-Fi settings opened by noNetDialog repeats the
     * connectivity check and the update request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!NetUtils.isConnnected(this)) {
            noNetDialog();
        } else {
            req4UpDate();
        }
    }


    private void req4UpDate() {
        start = System.currentTimeMillis();
        Map<String, String> reqParams = new HashMap<String, String>();
        MyApplication app = (MyApplication) getApplication();
        int appVersion = app.getVersion();
        // Sends systemType "1" together with the app's numeric version as a string.
        reqParams.put("systemType", "1");
        reqParams.put("currentVersion", appVersion + "");

        String url = "http://demo.rental.example/app/sys/updateVersion";
        NetCallBack callback = new NetCallBack() {

            @Override
            public void onSuccess(String data) {
                if (!StrUtil.isEmpty(data)) {
                    Gson gson = new Gson();
                    updateBean = gson.fromJson(data, new TypeToken<UpdateBean>() {
                    }.getType());
                    // needUpdate and forceUpdate are compared as the strings "true" and "false"; a
                    // parsed bean with any other needUpdate value schedules nothing.
                    if (updateBean != null) {
                        if (updateBean.needUpdate.equals("true")) {
                            if (updateBean.forceUpdate.equals("true")) {
                                // Tag "1" marks a forced update and "0" a user-chosen one; the tag
                                // only decides which failure message the download thread sends.
                                downLoadApk("1");
                            } else {
                                showUpdateNoticeDialog(updateBean.downloadUrl, updateBean.newVersionDesc, updateBean.versionName);
                            }
                        } else if (updateBean.needUpdate.equals("false")) {
                            delay();
                        }
                    }
                } else {
                    delay();
                }
            }

            @Override
            public void onTips(String msg) {
                ToastUtil.showShort(getApplicationContext(), msg);
                delay();
            }

            @Override
            public void onErr(VolleyError err) {
                delay();
            }
        };
        end = System.currentTimeMillis();

        NetHelper.reqNet4Data(this, url, reqParams, callback);

    }

    /**
     * Holds the splash for whatever remains of 2000 ms since start. A reply after 600 ms waits
     * 1400 ms; a reply after 2500 ms gives -500, which is negative, so the full 2000 ms is used
     * instead.
     */
    private void delay() {
        end = System.currentTimeMillis();
        mhandler.sendEmptyMessageDelayed(0, 2000 - (end - start) >= 0 ? 2000 - (end - start) : 2000);
    }

    private void showUpdateNoticeDialog(String downloadUrl,
                                        String newVersionDesc, String versionName) {
        int width = ScreenUtils.getInstance(this).getScreenWidth();
        // While the dialog already exists this method does nothing, not even show it again.
        if (update == null) {
            update = new Dialog(SplashActivity.this, R.style.update_dialog);
            update.setContentView(R.layout.dialog_update);
            update.setCanceledOnTouchOutside(false);
            // Pressing back on the notice is treated like choosing cancel: it continues to home.
            update.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    startActivityAndFinish(HomeActivity.class);
                }

            });

            Window dialogWindow = update.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Integer division happens first, so 1080 px gives 1080 / 4 = 270, times 3 = 810 px.
            lp.width = width / 4 * 3;
            dialogWindow.setAttributes(lp);
            TextView tv_version = update
                    .findViewById(R.id.tv_version);
            tv_version.setText("发现新版本" + versionName);
            TextView tv_update_info = update
                    .findViewById(R.id.tv_update_info);
            tv_update_info.setText(newVersionDesc + "还不快去更新！");
            tv_cancel = update.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(this);
            // onTouch below gives the pressed button a shrinking-text effect; the click itself is
            // handled in widgetClick.
            tv_cancel.setOnTouchListener(this);
            tv_update = update.findViewById(R.id.tv_update);
            tv_update.setOnClickListener(this);
            tv_update.setOnTouchListener(this);
            update.show();
        }
    }

    private void findView() {

    }

    @Override
    public void widgetClick(View v) {
        // Cancel continues to home. Update checks connectivity again, because the network may have
        // dropped while the dialog was open, before downloading with tag "0".
        switch (v.getId()) {
            case R.id.tv_cancel:
                update.dismiss();
                startActivityAndFinish(HomeActivity.class);
                break;
            case R.id.tv_update:
                update.dismiss();
                if (!NetUtils.isConnnected(this)) {
                    noNetDialog();
                    return;
                } else if (NetUtils.isConnnected(this)) {
                    downLoadApk("0");
                }
                break;
        }
    }

    private void noNetDialog() {
        // The left button closes the app, and the right one opens Wi-Fi settings; onResume repeats
        // the check when the user comes back.
        dialog = new DialogUtils(this, false, new DialogUtils.DialogClickListener() {
            @Override
            public void leftEvent() {
                finish();
            }

            @Override
            public void rightEvent() {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        dialog.setDialog("系统提示", R.drawable.tip_red, "未连接网络，请检查WIFI或数据是否开启", "取消", "设置");
        dialog.showProcessDialog();
    }

    private void downLoadApk(final String tag) {
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        barTotalWidth = wm.getDefaultDisplay().getWidth() * 0.75;
        // Dividing by 100 turns each whole percent reported by the download into pixels of bar
        // width.
        lenP = barTotalWidth / 100;

        updating = new Dialog(SplashActivity.this, R.style.update_dialog1);
        updating.setContentView(R.layout.dialog_updating);
        updating.setCanceledOnTouchOutside(false);
        // The progress dialog cannot be dismissed by the user, so it stays up until the download
        // thread dismisses it.
        updating.setCancelable(false);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = updating.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        lp.height = display.getHeight();
        updating.getWindow().setAttributes(lp);
        tv_persent = updating.findViewById(R.id.tv_persent);
        v_bar = updating.findViewById(R.id.v_bar);
        linearParams = (RelativeLayout.LayoutParams) v_bar.getLayoutParams();
        // External storage is checked before the dialog is shown; message 2 skips the download and
        // continues to home.
        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        } else {
            updating.show();
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        // After a successful download and verification, the installer is launched
                        // and AppManager finishes an activity so the app gets out of the way.
                        File file = getFileFromServer(updateBean.downloadUrl,
                                updating);
                        updating.dismiss();
                        installApk(file);
                        AppManager.getAppManager().finishActivity();
                    } catch (Exception e) {
                        updating.dismiss();
                        if (tag.equals("0")) {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else if (tag.equals("1")) {
                            Message msg = new Message();
                            msg.what = 4;
                            handler.sendMessage(msg);
                        }
                        e.printStackTrace();
                    }
                    Looper.loop();
                }
            }.start();
        }
    }

    private void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Streams the package in 1 KB chunks to external storage and posts a progress message after
     * each chunk. It returns the file only after the signature check passes.
     */
    private File getFileFromServer(String downloadUrl, Dialog update)
            throws Exception {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            URL url = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            double totalLength = conn.getContentLength();
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(),
                    "weizuche.apk");
            fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            DecimalFormat formater = new DecimalFormat("0%");
            Bundle bundle = new Bundle();

            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // Progress is bytes so far over the content length: 512 KB of 2048 KB gives 0.25,
                // which the formatter turns into "25%".
                double result = total / totalLength;
                String percent = formater.format(result);
                Message msg = new Message();
                msg.what = 3;
                bundle.putString("percent", percent);
                msg.setData(bundle);

                handler.sendMessage(msg);

            }
            fos.close();
            bis.close();
            is.close();
            // On a mismatch the file is deleted and an exception is thrown, so the caller takes
            // its failure path instead of installing.
            if (!isSignedLikeThisApp(file)) {
                file.delete();
                throw new Exception("downloaded package does not match the installed application");
            }
            return file;
        } else {
            ToastUtil.showShort(this, "没有找到SD卡！");
            startActivityAndFinish(HomeActivity.class);
            return null;
        }
    }

    /**
     * Returns false if the archive cannot be parsed, carries no signatures, or declares a
     * different package name. Otherwise it compares its signature array with the installed app's,
     * element by element and in order.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_cancel.setTextSize(10);
                        break;
                    case MotionEvent.ACTION_UP:
                        tv_cancel.setTextSize(14);
                }
                break;
            case R.id.tv_update:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv_update.setTextSize(10);
                        break;
                    case MotionEvent.ACTION_UP:
                        tv_update.setTextSize(14);
                }
                break;

            default:
                break;
        }
        return false;
    }

}
