/*
 * Lets the user replace photos of an ID card and a driving licence, preview them and upload them.
 * initWidget reads the intent extras, builds the views, popups and dialogs, and then applies the
 * server status of each picture. A popup button records which card is being replaced and launches
 * the camera or gallery. onActivityResult saves a rescaled copy, stores its path and decides
 * whether the done button may be enabled. The done button overlays progress views and starts an
 * upload, while the handler advances a simulated progress bar that holds at 90 until a callback
 * sets isSuccess, then reaches 100 and shows the success dialog; a failed upload swaps the
 * overlays for failure views and re-enables the button.
 */
package cn.zaldarix.app.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.activity.HomeActivity;
import cn.zaldarix.app.bean.UserDetailBean;
import cn.zaldarix.app.manager.BaseActivity;
import cn.zaldarix.app.net.NetCallBack;
import cn.zaldarix.app.net.NetHelper;
import cn.zaldarix.app.tools.AppHelper;
import cn.zaldarix.app.tools.DialogUtils;
import cn.zaldarix.app.tools.PopupSuperClass;
import cn.zaldarix.app.tools.TakePhotoHelper;
import cn.zaldarix.app.tools.ToolbarHelper;

import com.android.volley.VolleyError;

import feezu.wcz_lib.tools.LogUtil;
import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 上传认证信息
 */
public class AuthenticateActivity extends BaseActivity {

    /**
     * True when opened right after registration; then both photos are required, a skip item is
     * shown, and the done button always uses the combined upload endpoint.
     */
    private boolean isComefromRegist=false;

    private Toolbar toolbar;
    private TextView tv_menu;
    /**
     * 用来上传图片的布局
     */
    private RelativeLayout rl_id_card,rl_driver_card,progress4DriveCard,
            progress4Id,uploadFail4DriveCard,uploadFail4Id;
    private ImageView iv_idcard, iv_driver_card,iv_camera_4id,iv_camera_4drivecard,
            /**
             * 当图片没有全部上传时，成功的一张需要用布局遮挡起来
             */
            iv_mask4drivecard,iv_mask4idcard;
    private Button btn_done;
    /**
     * Filled from intent extras; a status of "2" or "3" marks a picture that must be uploaded
     * again, and a status is also used as an index into UserDetailBean.PIC_STATUS.
     */
    private String url_idpic,url_dcpic,status_idpic,status_dcpic;
    private ProgressBar progressbar_id,progressbar_dc;

    /**
     * Each popup offers camera or gallery; its buttons set chooseIdOrDriveCard so that
     * onActivityResult knows which card the returned image belongs to.
     */
    private PopupSuperClass popupChooseId,popupChooseDriveCard;
    /**
     * 标志是选择了拍身份证或者驾驶证 0表示身份证；1代表驾驶证
     */
    private int chooseIdOrDriveCard=-1;
    /**
     * Request codes handed to TakePhotoHelper and matched in onActivityResult; any other request
     * code leaves imgPath null, so that result is ignored.
     */
    public static final int FLAG_TO_GALLERY =101;
    public static final int FLAG_TO_CAMERA = 1010;
    private DialogUtils dialogSuccess,dialogCancel;

    @Override
    protected int initContentView() {
        return R.layout.activity_authenticate;
    }

    @Override
    public void initWidget() {
        // Order matters: initSetViews branches on the extras read first and uses the views, popups
        // and dialogs that findViews creates.
        getBundleArgs();
        findViews();
        initSetViews();
    }

    /**
     * Paths of the rescaled copies written by onActivityResult; the done handler picks which
     * upload to run from which of them are set.
     */
    private String id_path,drivecard_path;
    public static final String dialogSuccessContent="\t\t\t\t您的身份信息已上传,我们将尽快为您审核，审核通过后将短信通知您.";
    private void getBundleArgs() {
        Intent intent=getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                // A missing key gives false or null here, so the url and status fields simply stay
                // unset.
                isComefromRegist=bundle.getBoolean("isComefromRegist",false);
                url_idpic=bundle.getString("url_idpic");
                url_dcpic=bundle.getString("url_dcpic");
                status_idpic=bundle.getString("status_idpic");
                status_dcpic=bundle.getString("status_dcpic");
                LogUtil.i(TAG,""+isComefromRegist);
                LogUtil.i(TAG,url_idpic);
                LogUtil.i(TAG,url_dcpic);
                LogUtil.i(TAG,status_idpic);
                LogUtil.i(TAG,status_dcpic);
            }
        }
    }

    private static final Object TAG=AuthenticateActivity.class.getSimpleName();
    public static final String dialogCancelContent="\t\t\t\t您真的要放弃认证么?离成功只差一步了呢! ";
    /**
     * Set by initSetViews from the statuses; outside registration they decide which new photos are
     * required before the done button is enabled. Both stay false when either status is empty, so
     * then any single new photo enables the button.
     */
    private boolean isNeedUploadId=false,isNeedUploadDc=false;

    private void initSetViews() {
        // In registration mode the toolbar back arrow opens the abandon dialog instead of leaving,
        // and the skip item goes straight home with the back stack cleared.
        if(isComefromRegist){
            ToolbarHelper.setNormalTitleAndBack(this,toolbar, R.string.title_authenticate, new ToolbarHelper.OnBackClickListener() {
                @Override
                public void onBackClick() {
                    dialogCancel.showTipsDialog();
                }
            });
            tv_menu.setVisibility(View.VISIBLE);
            tv_menu.setText("跳过");
            tv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityClearTop(AuthenticateActivity.this, HomeActivity.class, null);
                }
            });
        }else {
            ToolbarHelper.setNormalTitleAndBack(this,toolbar, R.string.title_authenticate);
            tv_menu.setVisibility(View.GONE);
        }
        // The activity is the click listener for these three views; their ids are handled in
        // widgetClick.
        btn_done.setOnClickListener(this);
        iv_camera_4id.setOnClickListener(this);
        iv_camera_4drivecard.setOnClickListener(this);

        if(!StrUtil.isEmpty(url_idpic)){
            // Clearing the background removes the placeholder before the existing server picture
            // is loaded into the view.
            iv_idcard.setBackgroundResource(0);
            AppHelper.showIdCardPic(this,url_idpic,iv_idcard);
        }

        if(!StrUtil.isEmpty(url_dcpic)){
            iv_driver_card.setBackgroundResource(0);
            AppHelper.showDriverCardPic(this,url_dcpic,iv_driver_card);
        }

        // 状态为2或3时需要重新上传
        if (!StrUtil.isEmpty(status_idpic)&&!StrUtil.isEmpty(status_dcpic)) {
            // Example: status_idpic "3" and status_dcpic "1" leave only the ID camera icon
            // visible, with isNeedUploadId true and isNeedUploadDc false.
            if("2".equals(status_idpic)||"3".equals(status_idpic)){
                iv_camera_4id.setVisibility(View.VISIBLE);
                isNeedUploadId=true;
            }else {
                iv_camera_4id.setVisibility(View.GONE);
                isNeedUploadId=false;
            }

            if("2".equals(status_dcpic)||"3".equals(status_dcpic)){
                iv_camera_4drivecard.setVisibility(View.VISIBLE);
                isNeedUploadDc=true;
            }else{
                iv_camera_4drivecard.setVisibility(View.GONE);
                isNeedUploadDc=false;
            }
            // Reuses the failure overlay to show each picture's status text and a right or wrong
            // icon as soon as the screen opens.
            uploadFail(status_idpic, status_dcpic);
        }

    }

    private void findViews() {
        toolbar = find(R.id.toolbar);
        tv_menu = find(R.id.tv_menu);
        rl_id_card = find(R.id.rl_id_card);
        rl_driver_card = find(R.id.rl_driver_card);
        iv_idcard = find(R.id.iv_idcard);
        iv_driver_card = find(R.id.iv_driver_card);
        iv_camera_4id = find(R.id.iv_camera_4id);
        iv_camera_4drivecard = find(R.id.iv_camera_4drivecard);
        iv_mask4drivecard = find(R.id.iv_mask4drivecard);
        iv_mask4idcard = find(R.id.iv_mask4idcard);
        btn_done = find(R.id.btn_done);
        // Stays disabled until onActivityResult has the photos that the current mode requires.
        btn_done.setEnabled(false);

        /**弹框： 选择身份证 */
        popupChooseId=new PopupSuperClass(this,R.layout.layout_choose_idcard) {
            @Override
            protected void findAndSetView(View view) {
                Button btnToCamera= AuthenticateActivity.this.find(view, R.id.btn_to_camera);
                Button btnToGallery= AuthenticateActivity.this.find(view, R.id.btn_to_gallery);
                btnToCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read only when the picked image returns in onActivityResult,
                        // so setting it right after the launch call is enough.
                        TakePhotoHelper.toGetPic(AuthenticateActivity.this,FLAG_TO_CAMERA);
                        chooseIdOrDriveCard=0;
                        popupChooseId.hiddenPop();
                    }
                });
                btnToGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TakePhotoHelper.toGallery(AuthenticateActivity.this,FLAG_TO_GALLERY);
                        chooseIdOrDriveCard=0;
                        popupChooseId.hiddenPop();
                    }
                });
            }
        };

        /**弹框： 选择驾驶证 */
        popupChooseDriveCard=new PopupSuperClass(this,R.layout.layout_choose_drivecard) {
            @Override
            protected void findAndSetView(View view) {
                Button btnToCamera= AuthenticateActivity.this.find(view, R.id.btn_to_camera);
                Button btnToGallery= AuthenticateActivity.this.find(view, R.id.btn_to_gallery);
                btnToCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TakePhotoHelper.toGetPic(AuthenticateActivity.this,FLAG_TO_CAMERA);
                        chooseIdOrDriveCard=1;
                        popupChooseDriveCard.hiddenPop();
                    }
                });
                btnToGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TakePhotoHelper.toGallery(AuthenticateActivity.this,FLAG_TO_GALLERY);
                        chooseIdOrDriveCard=1;
                        popupChooseDriveCard.hiddenPop();
                    }
                });
            }
        };

        // Both dialogs are built once here and reused; confirming the success dialog goes home
        // with the back stack cleared.
        View successView=View.inflate(this,R.layout.dialog_common_tips,null);
        TextView tv_success_content_tips= successView.findViewById(R.id.tv_content_tips);
        tv_success_content_tips.setText(dialogSuccessContent);

        dialogSuccess = new DialogUtils(this, false);
        dialogSuccess.setDialog("身份认证提醒", successView, new DialogUtils.CommonDialogClickListenter() {
            @Override
            public void confirm() {
                startActivityClearTop(AuthenticateActivity.this, HomeActivity.class, null);
            }
        });

        View cancelView=View.inflate(this,R.layout.dialog_common_tips,null);
        TextView cancel_content_tips= cancelView.findViewById(R.id.tv_content_tips);
        cancel_content_tips.setText(dialogCancelContent);
        dialogCancel = new DialogUtils(this, false);
        // The left button abandons and goes home; the right button only closes the dialog and
        // keeps the user here.
        dialogCancel.setButtonText("放弃认证","继续认证");
        dialogCancel.setDialog("身份认证提醒", cancel_content_tips, new DialogUtils.CommonDialogClickListenter() {
            @Override
            public void confirm() {
                if(isUploading){
                }
                dialogCancel.closeProgressDilog();
                startActivityClearTop(AuthenticateActivity.this, HomeActivity.class, null);
            }
        }, new DialogUtils.CommonDialogRightClickListenter() {
            @Override
            public void rightClick() {
                dialogCancel.closeProgressDilog();
            }
        });
    }

    @Override
    protected void onResume() {
        isUploading=false;
        super.onResume();
        // 暂停时停下的进度刷新, 回到前台后继续
        if(isProgressStopped){
            isProgressStopped=false;
            // The bar keeps its value while paused, so the tick loop resumes from the same point.
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.iv_camera_4id:
                popupChooseId.showPop(iv_camera_4id);
                break;

            case R.id.iv_camera_4drivecard:
                popupChooseDriveCard.showPop(iv_camera_4drivecard);
                break;

            case R.id.btn_done:
                // Registration always calls the combined endpoint, which reads both paths; there
                // the button is enabled only once both are set.
                if(isComefromRegist){
                    isUploading=true;
                    btn_done.setEnabled(false);
                    iv_mask4drivecard.setVisibility(View.VISIBLE);
                    iv_mask4idcard.setVisibility(View.VISIBLE);
                    iv_camera_4drivecard.setVisibility(View.GONE);
                    iv_camera_4id.setVisibility(View.GONE);

                    showProgressBars(2);
                    reqNet4UploadPics();
                    return;
                }

                // Outside registration the upload depends on which paths are set; with neither set
                // nothing happens.
                if(!StrUtil.isEmpty(drivecard_path)&&!StrUtil.isEmpty(id_path)){
                    //同时上传身份证和驾驶证
                    btn_done.setEnabled(false);
                    iv_mask4drivecard.setVisibility(View.VISIBLE);
                    iv_mask4idcard.setVisibility(View.VISIBLE);
                    iv_camera_4drivecard.setVisibility(View.GONE);
                    iv_camera_4id.setVisibility(View.GONE);

                    showProgressBars(2);
                    reqNet4UploadPics();
                }else if(!StrUtil.isEmpty(drivecard_path)&&StrUtil.isEmpty(id_path)){
                    //上传驾驶证照,路径为drivecard_path
                    btn_done.setEnabled(false);
                    iv_mask4drivecard.setVisibility(View.VISIBLE);
                    iv_camera_4drivecard.setVisibility(View.GONE);
                    // showProgressBars uses 0 for ID, 1 for licence and 2 for both, while
                    // reqNet4UploadPic takes 1 for ID and 2 for licence.
                    showProgressBars(1);
                    reqNet4UploadPic(2);
                }else if(StrUtil.isEmpty(drivecard_path)&&!StrUtil.isEmpty(id_path)){
                    //上传身份证，路径位id_path
                    btn_done.setEnabled(false);
                    iv_mask4idcard.setVisibility(View.VISIBLE);
                    iv_camera_4id.setVisibility(View.GONE);
                    showProgressBars(0);
                    reqNet4UploadPic(1);
                }
                break;
        }
    }

    private boolean isUploading=false;

    /**
     * 上传单张图片
     * @param type 1 身份证
     *             2 驾驶证
     */
    private void reqNet4UploadPic( int type) {
        // Sends the file, its name and picType as a string; for example, type 2 sends the licence
        // file with picType "2".
        Map<String ,Object>params=new HashMap<>();
        File imgFile=null;
        if(1==type){
            //新身份证路径
            if(!StrUtil.isEmpty(id_path)){
                imgFile=new File(id_path);
            }
        }else if(2==type){
            //新驾驶证路径
            if(!StrUtil.isEmpty(drivecard_path)){
                imgFile=new File(drivecard_path);
            }
        }
        if(imgFile==null||!imgFile.exists()){
            LogUtil.i(TAG, "上传的文件为null或者不存在");
        }

        params.put("pic", imgFile);
        params.put("picName", imgFile.getName());
        params.put("picType",""+type);

        NetCallBack callback=new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                LogUtil.i(TAG, "正确获取到数据：" + data);
                isSuccess=true;
                if(isWaiting){
                    handler.sendEmptyMessageDelayed(0,100);
                }
            }

            @Override
            public void onTips(String msg) {
                ToastUtil.showShort(AuthenticateActivity.this,msg);
                uploadFail();
                btn_done.setEnabled(true);
            }

            @Override
            public void onErr(VolleyError err) {
                uploadFail();
                btn_done.setEnabled(true);
            }
        };

        NetHelper.uploadFile(this, "https://demo.app.example/app/user/center/picUpload", params, callback);
    }

    private void reqNet4UploadPics() {
        LogUtil.i(TAG, "保存为新的图片，并且开始上传图片");
        Map<String, Object> params = new HashMap<>();

        // Both paths are used unconditionally; both callers reach this only when both paths are
        // set.
        File idFile = new File(id_path);
        File driveCardFile = new File(drivecard_path);
        params.put("idCardPic", idFile);
        params.put("idCardName", idFile.getName());
        params.put("dlPic", driveCardFile);
        params.put("dlName", driveCardFile.getName());

        NetCallBack callback = new NetCallBack() {
            @Override
            public void onSuccess(String data) {
                LogUtil.i(TAG, "正确获取到数据：" + data);
                isSuccess = true;
                if(isWaiting){
                    handler.sendEmptyMessageDelayed(0,100);
                }
            }

            @Override
            public void onTips(String msg) {
                ToastUtil.showShort(AuthenticateActivity.this, msg);
                uploadFail();
                btn_done.setEnabled(true);
            }

            @Override
            public void onErr(VolleyError err) {
                uploadFail();
                btn_done.setEnabled(true);
            }
        };
        NetHelper.uploadFile(this, "https://demo.app.example/app/user/center/uploadIDCardAndDL", params, callback);
    }

    /**
     * 上传失败
     */
    private void uploadFail() {
        uploadFail(null,null);
    }

    /**
     * 上传失败
     */
    private void uploadFail(String status_id, String status_dc) {
        // Drops the overlays from a previous attempt so that new ones do not stack on top of them.
        removeAddedViews();
        //链接失败，在上传的地方遮盖上失败的布局
        uploadFail4Id= (RelativeLayout) View.inflate(this, R.layout.item_upload_fail,null);
        uploadFail4DriveCard= (RelativeLayout) View.inflate(this,R.layout.item_upload_fail,null);

        //先加添加驾驶证，再添加身份证
        rl_driver_card.addView(uploadFail4DriveCard);
        rl_id_card.addView(uploadFail4Id);

        // The two icons are loaded on first use and cached in fields.
        if (tip_right == null) {
            tip_right = getResources().getDrawable(R.drawable.tip_right);
        }
        if (tip_wrong == null) {
            tip_wrong = getResources().getDrawable(R.drawable.tip_wrong);
        }

        // With no statuses, as after a failed upload, the overlays keep the layout's default text
        // and icon. Example: status "2" shows PIC_STATUS[2] with the wrong icon, and "0" shows the
        // right icon.
        if (!StrUtil.isEmpty(status_id) && !StrUtil.isEmpty(status_dc)) {
            TextView tv_tip_4id = find(uploadFail4Id, R.id.tv_tip);
            TextView tv_tip_4dc = find(uploadFail4DriveCard, R.id.tv_tip);
            ImageView iv_wrong_tip_4id = find(uploadFail4Id, R.id.iv_wrong_tip);
            ImageView iv_wrong_tip_4dc = find(uploadFail4DriveCard, R.id.iv_wrong_tip);

            Integer statusIdPic = StrUtil.getInteger(status_id);
            Integer statusDcPic = StrUtil.getInteger(status_dc);
            if (statusIdPic != null && statusDcPic != null) {
                tv_tip_4id.setText(UserDetailBean.PIC_STATUS[statusIdPic]);
                tv_tip_4dc.setText(UserDetailBean.PIC_STATUS[statusDcPic]);


                if (2 == statusIdPic || 3 == statusIdPic) {
                    iv_wrong_tip_4id.setImageDrawable(tip_wrong);
                } else if (statusIdPic == 0 || 1 == statusIdPic) {
                    iv_wrong_tip_4id.setImageDrawable(tip_right);
                }
                if (2 == statusDcPic || 3 == statusDcPic) {
                    iv_wrong_tip_4dc.setImageDrawable(tip_wrong);
                } else if (statusDcPic == 0 || 1 == statusDcPic) {
                    iv_wrong_tip_4dc.setImageDrawable(tip_right);
                }
            }
        }

        // Centering happens after addView because the overlay has no layout params until it is
        // attached.
        centerLayout(uploadFail4DriveCard);
        centerLayout(uploadFail4Id);
    }

    private void showProgressBars(int showWhere){
        // Both bars are inflated and reset to 0 even when only one is attached, and the handler
        // advances both of them.
        removeAddedViews();
        //初始化要添加的view
        progress4Id= (RelativeLayout) View.inflate(this, R.layout.item_upload_pic_progress,null);
        progress4DriveCard= (RelativeLayout) View.inflate(this,R.layout.item_upload_pic_progress,null);
        progressbar_id= find(progress4Id, R.id.progressbar_drivercard);
        progressbar_dc= find(progress4DriveCard, R.id.progressbar_drivercard);
        progressbar_id.setProgress(0);
        progressbar_dc.setProgress(0);

        switch (showWhere){
            case 0:
                rl_id_card.addView(progress4Id);
                centerLayout(progress4Id);
                break;

            case 1:
                rl_driver_card.addView(progress4DriveCard);
                centerLayout(progress4DriveCard);
                break;

            case 2:
                rl_driver_card.addView(progress4DriveCard);
                rl_id_card.addView(progress4Id);
                centerLayout(progress4DriveCard);
                centerLayout(progress4Id);
                break;
        }

        // Starts the tick loop, in which each message adds 1 to the progress every 100 ms.
        handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * 将上二次操作添加的布局移除掉
     */
    private void removeAddedViews() {
        // Failure overlays are removed only as a pair, when both are attached; progress overlays
        // are removed one at a time.
        if(uploadFail4Id != null&&rl_id_card.equals(uploadFail4Id.getParent())){
            if(uploadFail4DriveCard != null&&rl_driver_card.equals(uploadFail4DriveCard.getParent())){
                rl_id_card.removeView(uploadFail4Id);
                rl_driver_card.removeView(uploadFail4DriveCard);
            }
        }

        //将之前的添加的progressbar布局都移除掉
        if(progress4DriveCard != null&&rl_driver_card.equals(progress4DriveCard.getParent())){
            rl_driver_card.removeView(progress4DriveCard);
        }
        if(progress4Id != null&&rl_id_card.equals(progress4Id.getParent())){
            rl_id_card.removeView(progress4Id);
        }
    }

    /**
     * Drives the simulated progress. Example: going from 0 to 90 takes about 90 ticks, or about 9
     * s, and then the loop stops with isWaiting set until onSuccess sends a new message; going
     * from 90 to 100 takes about 1 s more and then shows the success dialog. If success arrives
     * before 90, the loop runs straight through to 100.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // 界面已不在前台时停止刷新进度, onResume 时继续
                    if (AuthenticateActivity.this == null || activityState > 0) {
                        isProgressStopped=true;
                        break;
                    }
                    // The value is read from the ID bar whenever it exists; because
                    // showProgressBars always inflates both bars, the ID bar's value drives both.
                    int curProgress=-1;
                    if(progressbar_id!=null) {
                        curProgress = progressbar_id.getProgress();
                    } else if(progressbar_dc!=null){
                        curProgress = progressbar_dc.getProgress();
                    }

                    if (curProgress >= 0) {
                        if(!isSuccess){
                            // Without a server answer the loop parks at 90 instead of scheduling
                            // another tick.
                            if(curProgress>=90){
                                isWaiting=true;
                                break;
                            }
                        }else {
                            // At 100 after success the loop ends and the success dialog replaces
                            // the progress.
                            if(curProgress==100){
                                isUploading=false;
                                dialogSuccess.showTipsDialog();
                                break;
                            }
                        }
                        curProgress++;
                        if(progressbar_id!=null) {
                            progressbar_id.setProgress(curProgress);
                        }
                        if(progressbar_dc!=null){
                            progressbar_dc.setProgress(curProgress);
                        }
                        handler.sendEmptyMessageDelayed(0, 100);
                    }
                    break;
            }
        }
    };

    private boolean isSuccess=false;
    private boolean isWaiting=false;
    private boolean isProgressStopped=false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imgPath = null;
        // The gallery result needs the returned intent; the camera path is taken from
        // TakePhotoHelper, where the capture was stored.
        switch (requestCode) {
            case FLAG_TO_GALLERY:
                imgPath = TakePhotoHelper.getImgPathFromGallery(this, data);
                break;
            case FLAG_TO_CAMERA:
                imgPath = TakePhotoHelper.getImgPathFromCamera();
                break;
        }

        Bitmap bmp = null;
        if (!StrUtil.isEmpty(imgPath)) {
            String bitName = null;
            // The ID is decoded with 800 and 600, the licence with 600 and 800; the saved copy is
            // then reloaded with 600 and 800 for the preview.
            if (1 == chooseIdOrDriveCard) {
                bitName = MyApplication.DRIVER_CARD_NAME;
                bmp = TakePhotoHelper.getLocImg(imgPath, 600, 800);
            } else if (chooseIdOrDriveCard == 0) {
                bitName = MyApplication.ID_CARD_NAME;
                bmp = TakePhotoHelper.getLocImg(imgPath, 800, 600);
            }
            // Nothing changes if decoding fails or no card was chosen (chooseIdOrDriveCard still
            // -1).
            if (bmp != null && !StrUtil.isEmpty(bitName)) {
                String newPath = TakePhotoHelper.saveBitmap2File(bmp, bitName);
                if (!StrUtil.isEmpty(newPath)) {
                    bmp = TakePhotoHelper.getLocImg(newPath, 600, 800);

                    if (1 == chooseIdOrDriveCard) {
                        iv_driver_card.setBackgroundResource(0);
                        iv_driver_card.setImageBitmap(bmp);
                        drivecard_path = newPath;
                    } else if (chooseIdOrDriveCard == 0) {
                        iv_idcard.setBackgroundResource(0);
                        iv_idcard.setImageBitmap(bmp);
                        id_path = newPath;
                    }
                    // Registration needs both paths. Otherwise each required photo must be
                    // present; for example, with isNeedUploadId true and isNeedUploadDc false, the
                    // button is enabled once id_path is set.
                    if(isComefromRegist){
                        if(!StrUtil.isEmpty(drivecard_path)&&!StrUtil.isEmpty(id_path)){
                            btn_done.setEnabled(true);
                        }
                    }else if((isNeedUploadId&&!StrUtil.isEmpty(id_path)||!isNeedUploadId)
                            &&(isNeedUploadDc&&!StrUtil.isEmpty(drivecard_path)||!isNeedUploadDc)){
                        btn_done.setEnabled(true);
                    }

                }
            }
        }
    }

    /**
     * The cast holds because the overlay was added to a RelativeLayout, which gives its children
     * RelativeLayout.LayoutParams when none are set.
     */
    private void centerLayout(ViewGroup vg){
        ((RelativeLayout.LayoutParams)vg.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        vg.requestLayout();
    }

    private Drawable tip_right,tip_wrong;


    @Override
    public void onBackPressed() {
        // The system back key always opens the abandon dialog, in either mode, instead of
        // finishing the screen.
        dialogCancel.showTipsDialog();
    }
}
