/*
 * Shows a saved image, lets the user open its folder, save it to the photo gallery or share it,
 * and gates folder opening behind a VIP check. When that check fails, a dialog offers either the
 * payment screen or a review task. The review task launches the app review flow and starts a
 * one-second Handler tick counting time spent away. onResume then reads that count and, after at
 * least 10 ticks, records the task as done and requests a one-day VIP trial.
 */
package company.szkj.piximage;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.framework.callback.OnLoadDataListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.yljt.platform.common.OnSuccessListener;
import com.yljt.platform.common.ThreadTask;
import com.yljt.platform.photopicker.ApplicationCache;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.AppInstallationUtil;
import com.yljt.platform.utils.AppUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;
import com.yljt.platform.widget.zoomimageview.PinchImageView;

import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.common.PageJumpUtils;
import company.szkj.piximage.dialog.SelectedGetChanceDialog;
import company.szkj.piximage.ui.pay.ApaActivity;

import java.io.File;

public class PreviewImageActivity extends ABaseActivity{

    @ViewInject(R.id.tvImagePath)
    private TextView tvImagePath;
    @ViewInject(R.id.tvImagePathOpen)
    private TextView tvImagePathOpen;
    @ViewInject(R.id.ivImage)
    private PinchImageView ivImage;

    private String path;
    private boolean isLook;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_image_finish);
        Intent intent = getIntent();
        path = intent.getStringExtra("image_path");
        isLook = intent.getBooleanExtra("only_look",false);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle(resources.getString(R.string.image_look));
        initWidget(path);
    }

    @Override
    public void onFileSelected(int requestCode, String path) {
    }

    /**
     * Broadcasting a media-scanner request makes the file visible to gallery apps. Only VIP users
     * see the real path; others see a fixed label. A null path makes the File constructor throw,
     * so display, loading and the ad are all skipped.
     */
    protected void initWidget(String path){
        try {
            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            if(userSystemUtils.checkIsVip()){
                tvImagePath.setText(resources.getString(R.string.image_path)+path);
            }else{
                tvImagePath.setText(resources.getString(R.string.image_path)+"内部存储");
            }
            File file = new File(path);
            Glide.with(mActivity).load(file).into(ivImage);
            commonBusiness.showTxAd();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @OnClick({R.id.tvImagePathOpen,R.id.tvToolsSave,R.id.tvToolsShare})
    private void onClick(View view){
        switch (view.getId()){
            // A failed login check does nothing here; verificationUser gates the folder and
            // otherwise falls back to the VIP dialog.
            case R.id.tvImagePathOpen://打开图片保存文件夹
                if(userSystemUtils.checkUserLoginStatus(mActivity)){
                    if(userSystemUtils.verificationUser()) {
                        PageJumpUtils.openFolder(mActivity,path);
                    }else {
                        showNeedVipDialog();
                    }
                }
                break;
            case R.id.tvToolsSave://保存图片
                saveImageToPhone();
                break;
            case R.id.tvToolsShare://分享图片
                try {
                    AppUtils.shareBySystemHasGDT(mActivity,path,"image/*");
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * ThreadTask shows the loading dialog in onStart, runs the copy in the background, then closes
     * the dialog and toasts the boolean result in onResult.
     */
    private void saveImageToPhone(){
        class DoTask extends ThreadTask<Boolean> {

            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity,"正在保存...");
            }

            @Override
            public Boolean onDoInBackground() {
                return ApplicationCache.saveToPhotoPath(mActivity,path);
            }

            @Override
            public void onResult(Boolean saved) {
                super.onResult(saved);
                LProgressLoadingDialog.closeDialog();
                AlertUtil.showShort(mActivity,saved?"保存成功!":"保存失败！");
            }
        }
        new DoTask().execute();
    }

    /**
     * isStartPinJia is set by the tick handler and cleared by freshCommentStatus. spentTime counts
     * ticks since startPingJia, roughly seconds away from the app.
     */
    public boolean isStartPinJia;
    public boolean taskComment;
    private int spentTime = 0;
    /**
     * Message code for the tick loop and its delay in milliseconds, so each tick is about one
     * second.
     */
    private final int LOOPER_COMMENT = 101;
    private final long DEFAULT_TIME = 1000L;

    /**
     * 提示需要开通Vip
     */
    public void showNeedVipDialog() {
        // appUseMode defaults to 0 when no config is loaded. Mode 1 offers the review task, but it
        // is dropped back to 0 once "task_comment" is stored, so the task is granted only once.
        int appUseMode = 0;
        if(ApplicationLL.instance.configInfo != null){
            appUseMode = ApplicationLL.instance.configInfo.appUseMode;
        }
        taskComment = userSystemUtils.getSpUtils().getBoolean("task_comment",false);
        if(appUseMode == 1 && taskComment){
            appUseMode = 0;
        }
        String tit = userSystemUtils.checkIsOpenVipOld() ? resources.getString(R.string.vip_service_open_again_tip)
                : resources.getString(R.string.vip_service_open_tip);
        SelectedGetChanceDialog selectedGetChanceDialog = new SelectedGetChanceDialog();
        // The mode is copied into a final local so the anonymous listener can read it; choice 1
        // only starts the review when mode 1 was actually offered.
        final int type = appUseMode;
        selectedGetChanceDialog.setOnSelectedMode(new SelectedGetChanceDialog.OnSelectedMode() {
            @Override
            public void setMode(int mode) {
                switch (mode) {
                    case 0://没有做任务，开通VIP服务
                        goActivity(ApaActivity.class);
                        break;
                    case 1:
                        //做评价任务
                        if (type == 1) {
                            pingJia();
                        }
                        break;
                }
            }
        });
        selectedGetChanceDialog.showDialog(mActivity, tit, appUseMode);
        selectedGetChanceDialog.setCancelable(true);
    }

    /**
     * Each tick reposts itself, so the loop runs until stopPingJia removes it. Trace: the first
     * tick sees spentTime 0 and leaves the flag false, setting it to 1. The second tick, at about
     * 2 seconds, sets isStartPinJia and makes it 2.
     */
    private Handler mRemainSecondsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (spentTime > 0) {
                isStartPinJia = true;
            }
            spentTime++;
            mRemainSecondsHandler.sendEmptyMessageDelayed(LOOPER_COMMENT, DEFAULT_TIME);
        }
    };

    /**
     * The counter resets to 0 before the first delayed tick, so every review attempt is timed from
     * scratch.
     */
    private void startPingJia() {
        spentTime = 0;
        mRemainSecondsHandler.sendEmptyMessageDelayed(LOOPER_COMMENT, DEFAULT_TIME);
    }

    private void stopPingJia() {
        mRemainSecondsHandler.removeMessages(LOOPER_COMMENT);
    }

    public void pingJia() {
        // Timing starts only on the success callback; a failed launch leaves the counter idle.
        AppInstallationUtil.pingjiaMyApp(mActivity, new OnSuccessListener() {
            @Override
            public void success(String pkgName) {
                startPingJia();
            }

            @Override
            public void failed(String value) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        freshCommentStatus();
    }

    /**
     * This runs on every resume, but acts only after at least two ticks have set the flag. With
     * spentTime 12 and no stored flag, it grants the trial; with spentTime 5, it stops the timer
     * and grants nothing. The flag is stored before the async toBeVipTask call, so another resume
     * cannot request a second trial.
     */
    protected void freshCommentStatus() {
        if (isStartPinJia) {
            isStartPinJia = false;
            stopPingJia();
            taskComment = userSystemUtils.getSpUtils().getBoolean("task_comment",false);
            if(spentTime >= 10 && !taskComment) {
                userSystemUtils.getSpUtils().putBoolean("task_comment",true);
                userSystemUtils.toBeVipTask(new OnLoadDataListener() {
                    @Override
                    public void loadSuccess() {
                        new XPopup.Builder(mActivity).asConfirm("温馨提示","恭喜你获得1天Vip试用机会!", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }).show();
                    }
                });
            }
        }
    }
}
