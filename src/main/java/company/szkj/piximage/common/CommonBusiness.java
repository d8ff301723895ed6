/*
 * An activity-scoped helper that holds the activity, its ApplicationLL and its resources, and
 * serves several screens. It uploads a local file with BmobFile behind a progress dialog. It works
 * out and shows the login user's level, and reads or uses up a free-trial flag kept through
 * SPUtils. It also drives an interstitial ad: showTxAd skips VIP users, otherwise builds a fresh
 * ad, sets its video options and loads it. The listener then shows the ad when it arrives and may
 * open a free dialog when it closes. The iad field is shared by getIAD, setVideoOption, showAD and
 * the listener, so setVideoOption must run after getIAD.
 */
package company.szkj.piximage.common;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.FileUtils;
import com.yljt.platform.utils.LogUtil;
import com.yljt.platform.utils.SPUtils;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.UserSystemUtils;

import java.io.File;
import java.util.Locale;

public class CommonBusiness implements IConstant {
    public Activity mActivity;
    public ApplicationLL mApplicationLL;
    public Resources resources;

    /**
     * The current interstitial; null until showTxAd first runs, and replaced by a new instance on
     * each later run.
     */
    private UnifiedInterstitialAD iad;

    public CommonBusiness(Activity activity) {
        this.mActivity = activity;
        this.mApplicationLL = (ApplicationLL) activity.getApplication();
        this.resources = activity.getResources();
    }

    /**
     * Opens a loading dialog, then uploads in blocks; the progress callback rewrites the dialog
     * text, and done closes it and shows a toast for the result.
     */
    public void uploadFile(String path) {
        // An empty path or a missing file ends here with a toast, before any dialog is opened, so
        // nothing is left to close.
        if (TextUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
            AlertUtil.showLong(mActivity, "上传文件不存在!");
            return;
        }
        FileUtils.getFileName(path);
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在上传文件...");
        final BmobFile bmobFile = new BmobFile(new File(path));
        bmobFile.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                // The dialog is closed before the outcome is checked, so it goes away on success
                // and failure alike.
                LProgressLoadingDialog.closeDialog();
                if (e == null) {
                    AlertUtil.showLong(mActivity, "上传文件成功！");
                    LogUtil.i(APP_TAG, "上传文件成功:" + bmobFile.getFileUrl());
                } else {
                    AlertUtil.showLong(mActivity, "上传文件失败!");
                    LogUtil.i(APP_TAG, "上传文件失败:" + e.getMessage());
                }
            }

            @Override
            public void onProgress(Integer value) {
                // value is a percentage; 42 shows "已上传42%".
                LProgressLoadingDialog.setText("已上传" + value + "%");
            }
        });
    }

    /**
     * Returns early if the first view or the login user is null; the second view has no null
     * check, so callers must pass a non-null one.
     */
    public void fillUserShareCount(TextView txt_share_free, TextView txt_permission_day) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (txt_share_free == null || loginUser == null) {
            return;
        }
        txt_share_free.setText("100");
        //计算等级
        int levelInt = loginUser.useCounts + 200 + (int) (3 * loginUser.spentMoney);
        int levelNumber;
        // The bands are powers of ten: under 10 is level 1, each further decade adds one, and
        // 100000 or more is level 6.
        if (levelInt < 10) {
            levelNumber = 1;
        } else if (levelInt >= 10 && levelInt < 100) {
            levelNumber = 2;
        } else if (levelInt >= 100 && levelInt < 1000) {
            levelNumber = 3;
        } else if (levelInt >= 1000 && levelInt < 10000) {
            levelNumber = 4;
        } else if (levelInt >= 10000 && levelInt < 100000) {
            levelNumber = 5;
        } else {
            levelNumber = 6;
        }
        String level = levelNumber + "";
        // LEVELS is read from its end, so level 1 maps to LEVELS[5] and level 6 to LEVELS[0];
        // levelNumber stays in 1..6, so the index stays in 0..5.
        String des = LEVELS[LEVELS.length - levelNumber];
        txt_permission_day.setText(mActivity.getString(R.string.mine_level, level, des));
        LogUtil.e(APP_TAG, "fillUserShareCount success");
    }

    /**
     * Reports false when spUtils is null or the "is_has_use_chance" key was never written.
     */
    public boolean isHasFreeChance(SPUtils spUtils) {
        if (spUtils == null) {
            return false;
        }
        return spUtils.getBoolean("is_has_use_chance", false);
    }

    /**
     * Clears the flag and shows the toast only while the flag is set, so every call after the
     * first is a no-op.
     */
    public void spentFreeChance(SPUtils spUtils) {
        if (spUtils == null) {
            return;
        }
        if (spUtils.getBoolean("is_has_use_chance", false)) {
            spUtils.putBoolean("is_has_use_chance", false);
            AlertUtil.showLong(mActivity, "试用机会已使用！(〃'▽'〃)");
        }
    }

    /**
     * 插屏广告监听器
     */
    final UnifiedInterstitialADListener unifiedInterstitialADListener = new UnifiedInterstitialADListener() {
        // Runs after loadAD succeeds and shows the ad at once through showAD, so it appears as
        // soon as it has loaded.
        @Override
        public void onADReceive() {
            LogUtil.e(APP_TAG, "广告加载成功 ！ ");

            // Only pattern type 2 gets a media listener, and every callback in it is empty.
            if (iad.getAdPatternType() == 2) {
                iad.setMediaListener(new UnifiedInterstitialMediaListener() {
                    @Override
                    public void onVideoInit() {

                    }

                    @Override
                    public void onVideoLoading() {

                    }

                    @Override
                    public void onVideoReady(long l) {

                    }

                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoPageOpen() {

                    }

                    @Override
                    public void onVideoPageClose() {

                    }

                    @Override
                    public void onVideoError(AdError adError) {

                    }
                });
            }

            showAD();

        }

        @Override
        public void onVideoCached() {
        }

        // A failed load is only logged; the user sees nothing and iad keeps the unloaded instance.
        @Override
        public void onNoAD(AdError error) {
            LogUtil.e(APP_TAG, String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
        }

        @Override
        public void onADOpened() {
            LogUtil.e(APP_TAG, "onADOpened");
        }

        @Override
        public void onADExposure() {
            LogUtil.e(APP_TAG, "onADExposure");
        }

        @Override
        public void onADClicked() {
            LogUtil.e(APP_TAG, "onADClicked");
        }

        @Override
        public void onADLeftApplication() {
            LogUtil.e(APP_TAG, "onADLeftApplication");
        }

        // After the ad closes, only a user for whom checkUserLoginStatus returns true is shown the
        // free dialog.
        @Override
        public void onADClosed() {
            LogUtil.e(APP_TAG, "onADClosed");
            if (!ApplicationLL.getUserSystemUtils().checkUserLoginStatus(mActivity)) {
                return;
            }
            ApplicationLL.getUserSystemUtils().showFreeDialog(mActivity, "尊敬的用户");

        }

        @Override
        public void onRenderSuccess() {

        }

        @Override
        public void onRenderFail() {

        }
    };

    /**
     * Closes and destroys any earlier ad before building a new one on the shared listener, so at
     * most one instance is held at a time.
     */
    private UnifiedInterstitialAD getIAD(Activity activity) {
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        if (iad == null) {
            iad = new UnifiedInterstitialAD(activity, "YOUR_INTERSTITIAL_POS_ID", unifiedInterstitialADListener);

        }
        return iad;
    }

    /**
     * Shows the ad only while it exists and the activity is present and not finishing; otherwise
     * it logs and does nothing.
     */
    private void showAD() {
        if (iad != null && mActivity != null && !mActivity.isFinishing()) {
            iad.show();
        } else {
            LogUtil.e(APP_TAG, "请加载广告后再进行展示 ！ ");
        }
    }

    private void close() {
        if (iad != null) {
            iad.close();
        } else {
            LogUtil.e(APP_TAG, "广告尚未加载 ！ ");
        }
    }


    /**
     * Uses iad directly, so it must follow getIAD. It turns off muted autoplay, sets autoplay
     * policy 1 and a maximum video duration of 50.
     */
    private void setVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.build();
        VideoOption option = builder.setAutoPlayMuted(false)
                .setAutoPlayPolicy(1)
                .build();
        iad.setVideoOption(option);
        iad.setMaxVideoDuration(50);

    }

    /**
     * VIP users get no ad. For other users the ad is built, configured and loaded here, and it is
     * shown later, asynchronously, in onADReceive.
     */
    public void showTxAd() {
        UserSystemUtils userSystemUtils = new UserSystemUtils();
        if (!userSystemUtils.checkIsVip()) {
            iad = getIAD(mActivity);
            setVideoOption();
            iad.loadAD();
        }
    }
}
