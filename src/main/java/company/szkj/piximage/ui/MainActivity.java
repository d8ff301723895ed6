/*
 * Hosts the home screen and sends picked images on to the editor screens. Building the content
 * puts a HomeFragment in R.id.container, starts auto-login behind a loading dialog and records the
 * static instance. It then closes every activity if the MD5 hex of the signing certificate lacks
 * an expected prefix and suffix. Each resume checks for an app update and for a lost VIP record,
 * and queries VIP status until a tip has been shown. The back key opens an exit dialog, and
 * onFileSelected maps request codes to target activities, passing the path as image_path.
 */
package company.szkj.piximage.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.yljt.platform.common.BaseFragment;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.AppInstallationUtil;
import com.yljt.platform.utils.AppManager;
import com.yljt.platform.widget.dailog.LDialog;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.PreviewImageActivity;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.dialog.AppUpdateDialog;
import company.szkj.piximage.ui.imageframe.HighBaseImageActivity;
import company.szkj.piximage.ui.kt.PickerImagePixActivity;
import company.szkj.piximage.ui.main.HomeFragment;
import company.szkj.piximage.ui.mosaic.MosaicImageActivity;
import company.szkj.piximage.ui.pay.ApaActivity;
import company.szkj.piximage.ui.ps.PSImageActivity;
import company.szkj.usersystem.OnNetLoadDataListener;
import company.szkj.usersystem.UserSystemUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends ABaseActivity {

    /**
     * Static reference to the most recently built MainActivity, assigned in addViewIntoContent. It
     * is null until then.
     */
    public static MainActivity instance;

    /**
     * Becomes true once the due-soon toast shows or the user taps OK on the due dialog. While it
     * stays false, every onResume queries VIP status again.
     */
    private boolean isShowTip = false;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_fragment_no_title);
        //添加fragment
        HomeFragment homeFragment = new HomeFragment();
        // showTypeContent uses replace, so calling it again swaps the fragment in R.id.container
        // rather than stacking a second one.
        showTypeContent(homeFragment);
        //自动登录app
        userSystemUtils.autoLogin(ApplicationLL.getContext(), spUtils, new OnNetLoadDataListener() {
            @Override
            public void loadStart() {
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, resources.getString(R.string.doInitTip));
            }

            @Override
            public void loadEnd() {
                LProgressLoadingDialog.closeDialog();
            }
        });
        instance = this;
        //校验签名是否有破坏
        String md5Str = getSMd5Str();
        // An empty string means the certificate could not be read, and then the check is skipped.
        // Only a non-empty digest without both the expected first six and last six hex characters
        // finishes all activities.
        if (!TextUtils.isEmpty(md5Str)) {
            if (!md5Str.startsWith("5d1691") || !md5Str.endsWith("493b8a")) {//签名有被破坏,禁用使用
                AppManager.getAppManager().finishAllActivity();
            }
        }
    }

    //显示分类内容界面
    private void showTypeContent(BaseFragment baseFragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, baseFragment)
                .commit();
    }

    /**
     * Reads the app's own package info with GET_SIGNATURES and hashes the bytes of the first
     * signature through encryptionMD5. The result is a lowercase hex string, or an empty string if
     * the package name is not found.
     */
    public String getSMd5Str() {
        try {
            PackageManager pm = this.getPackageManager();
            String packageName = this.getPackageName();
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();
            String sMd5Str = encryptionMD5(cert);
            return sMd5Str;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the MD5 digest of byteStr as two lowercase hex digits per byte, so the 16-byte
     * digest gives 32 characters. If MD5 is unavailable, it prints the trace and returns an empty
     * string.
     */
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                // Bytes below 0x10 give a single hex digit, so a leading zero is added: 0x0A
                // becomes 0a rather than a. The 0xFF mask turns a negative byte such as -1 into ff
                // instead of a sign-extended value.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    /**
     * Runs on every return to this screen in this order: version check, lost-VIP check for the
     * logged-in user, then the VIP status query unless a tip was already shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUpdateDialog.checkThisAppVersion(mActivity);
        //检查当前是否有丢失的VIP记录
        userSystemUtils.sysCheckVipIsLost(ApplicationLL.instance.getLoginUser(), spUtils);
        if (!isShowTip) {
            //查询Vip的状态
            userSystemUtils.queryVipStatus(new UserSystemUtils.OnQueryVipListener() {
                // Only the due-soon and due callbacks act. The not-normal and normal callbacks do
                // nothing and leave isShowTip false, so the query repeats on the next resume.
                @Override
                public void onVipNotNormal() {

                }

                @Override
                public void onVipNormal(String days) {

                }

                @Override
                public void onVipDueSoon(String days) {
                    AlertUtil.showLong(mActivity, "会员快要到期了，为了不影响您的使用请尽快续费!");
                    isShowTip = true;
                }

                @Override
                public void onVipDue(String days) {
                    // isShowTip is set only in the OK branch, so this dialog opens again on each
                    // resume until OK is tapped. OK closes the dialog and opens ApaActivity.
                    LDialog.openMessageDialog(false, "购买Vip", "温馨提示", "会员已到期，为了不影响您的使用请尽快续费!", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.okView:
                                    isShowTip = true;
                                    LDialog.closeLDialog();
                                    goActivity(ApaActivity.class);
                                    break;
                            }
                        }
                    }, mActivity);
                }
            });
        }
    }

    /*
    * 监听返回键操作
    * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it never reaches super and this screen is not closed directly.
        // All other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        String exitTitle = resources.getString(R.string.exit_ok);
        String contentText = resources.getString(R.string.exit_tip);
        String cancelTitle = resources.getString(R.string.exit_cancel);
        LDialog.openMessageDialog(exitTitle, cancelTitle, "温馨提示", contentText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancleView button clears the login user and configInfo on the application
                // instance, if that instance exists, and then finishes all activities. The okView
                // button only closes the dialog.
                switch (v.getId()) {
                    case R.id.cancleView:
                        LDialog.closeLDialog();
                        if (ApplicationLL.instance != null) {
                            ApplicationLL.instance.setLoginUser(null);
                            ApplicationLL.instance.configInfo = null;
                        }
                        AppManager.getAppManager().finishAllActivity();
                        break;
                    case R.id.okView:
                        LDialog.closeLDialog();
                        if (false) {
                            AppInstallationUtil.pingjiaMyApp(mActivity);
                        }
                        break;
                }
            }
        }, mActivity);
    }

    /**
     * Each branch passes the path as image_path to a different activity. only_look is true for
     * PreviewImageActivity, false for HighBaseImageActivity and PickerImagePixActivity, and absent
     * for the mosaic and PS screens. Unknown request codes are ignored.
     */
    @Override
    public void onFileSelected(int requestCode, String filePath) {
        if (requestCode == REQUEST_IMAGE) {
            Intent intent = new Intent(mActivity, MosaicImageActivity.class);
            intent.putExtra("image_path", filePath);
            startActivity(intent);
        } else if (requestCode == REQUEST_LOOK_IMAGE) {
            Intent intent = new Intent(mActivity, PreviewImageActivity.class);
            intent.putExtra("image_path", filePath);
            intent.putExtra("only_look", true);
            startActivity(intent);
        } else if (requestCode == REQUEST_IMAGE_DELETE_WATER) {
            Intent intent = new Intent(mActivity, HighBaseImageActivity.class);
            intent.putExtra("image_path", filePath);
            intent.putExtra("only_look", false);
            startActivity(intent);
        } else if (requestCode == REQUEST_IMAGE_PS) {
            Intent intent = new Intent(mActivity, PSImageActivity.class);
            intent.putExtra("image_path", filePath);
            startActivity(intent);
        } else if (requestCode == REQUEST_IMAGE_PICKER_PIX) {
            Intent intent = new Intent(mActivity, PickerImagePixActivity.class);
            intent.putExtra("image_path", filePath);
            intent.putExtra("only_look", false);
            startActivity(intent);
        }
    }
}
