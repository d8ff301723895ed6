/*
 * Hosts the home screen and runs startup work: it inflates a fragment container, puts a
 * HomeFragment in it, starts an automatic login behind a progress dialog, and closes every
 * activity when the signing certificate's MD5 digest does not match an expected prefix and suffix.
 * Each time the activity resumes it checks for an app update and the user's VIP status, and a flag
 * keeps the expiry reminder from being raised again once it has been shown. The back key opens an
 * exit dialog instead of leaving at once. Picked image paths arrive through onFileSelected and are
 * sent, by request code, to the matching editor or preview screen.
 */
package company.szkj.piximage;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.yljt.platform.common.BaseFragment;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.AppInstallationUtil;
import com.yljt.platform.utils.AppManager;
import com.yljt.platform.utils.StatusBarUtil;
import com.yljt.platform.widget.dailog.LDialog;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.center.HomeFragment;
import company.szkj.piximage.dialog.AppUpdateDialog;
import company.szkj.piximage.ui.imageframe.HighBaseImageActivity;
import company.szkj.piximage.main.kt.PickerImagePixActivity;
import company.szkj.piximage.main.mosaic.MosaicImageActivity;
import company.szkj.piximage.ui.ps.PSImageActivity;
import company.szkj.piximage.ui.pay.ApaActivity;
import company.szkj.usersystem.OnNetLoadDataListener;
import company.szkj.usersystem.UserSystemUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends ABaseActivity {

    /**
     * Static handle to the most recently created MainActivity, assigned near the end of
     * addViewIntoContent and never cleared here.
     */
    public static MainActivity instance;
    /**
     * Becomes true once a VIP reminder has been handled, either a due-soon toast or the OK tap on
     * the expiry dialog, so later onResume calls skip the status query.
     */
    private boolean isShowTip = false;

    @Override
    public void enableScreenLight() {
        // The theme colour is applied after the base call, so it is the colour the status bar ends
        // up with.
        super.enableScreenLight();
        StatusBarUtil.setColor(mActivity, resources.getColor(R.color.theme_color));
    }

    @Override
    public void addViewIntoContent() {
        // The layout must be added before the fragment transaction, because that layout supplies
        // the R.id.container view that showTypeContent replaces into.
        addView(R.layout.activity_fragment_no_title);
        showTypeContent(new HomeFragment());
        // The progress dialog opens in loadStart and closes in loadEnd, so the screen is covered
        // only while the login request is running.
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
        // Close the app when the signing certificate's MD5 does not match the expected one
        String _sMd5 = getSMd5Str();
        if (!TextUtils.isEmpty(_sMd5)) {
            // The digest from getSMd5Str is lowercase hex, and only its first and last six
            // characters are compared. A match does nothing, and anything else finishes all
            // activities. When getSMd5Str returns an empty string because the package lookup
            // failed, the outer check skips this test entirely.
            if (_sMd5.startsWith("5d1691") && _sMd5.endsWith("493b8a")) {
            } else {
                AppManager.getAppManager().finishAllActivity();
            }
        }
    }

    private void showTypeContent(BaseFragment fragment) {
        // Replace rather than add, so the container holds a single fragment at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public String getSMd5Str() {
        try {
            // Only the first certificate in the returned array is hashed.
            PackageInfo _spi = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] _s = _spi.signatures;
            String _nm = encryptionMD5(_s[0].toByteArray());
            return _nm;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty result means the lookup failed, and callers use it to skip the signature check.
        return "";
    }

    /**
     * MD5加密
     *
     * @param bytes 待计算的字节数组
     * @return 小写十六进制的MD5字符串
     */
    public static String encryptionMD5(byte[] bytes) {
        MessageDigest md;
        // If MD5 is unavailable, the exception is printed and this buffer stays empty, so the
        // method returns an empty string.
        StringBuffer sb = new StringBuffer();
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(bytes);
            byte[] result = md.digest();
            for (int i = 0; i < result.length; i++) {
                // Each byte is masked to 0–255 and padded to two hex digits, so the result is
                // always twice the digest length. For example, byte 0x0A gives "a", which is
                // padded to "0a", and byte -1 masks to 255 and gives "ff". A 16-byte MD5 digest
                // yields 32 characters.
                if (Integer.toHexString(0xFF & result[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & result[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & result[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The update check and the VIP checks run on every resume, not just once at creation.
        AppUpdateDialog.checkThisAppVersion(mActivity);
        userSystemUtils.sysCheckVipIsLost(ApplicationLL.instance.getLoginUser(), spUtils);
        // The two no-op callbacks leave isShowTip false, so the status is queried again on the
        // next resume.
        if (!isShowTip) {
            userSystemUtils.queryVipStatus(new UserSystemUtils.OnQueryVipListener() {
                @Override
                public void onVipNormal(String dueDate) {

                }

                @Override
                public void onVipNotNormal() {

                }

                @Override
                public void onVipDueSoon(String dueDate) {
                    AlertUtil.showLong(mActivity, "会员快要到期了，为了不影响您的使用请尽快续费!");
                    isShowTip = true;
                }

                @Override
                public void onVipDue(String dueDate) {
                    LDialog.openMessageDialog(false, "购买Vip", "温馨提示", "会员已到期，为了不影响您的使用请尽快续费!", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.okView) {
                                // The flag is set only when OK is tapped, so dismissing the dialog
                                // any other way lets it reappear on the next resume.
                                isShowTip = true;
                                LDialog.closeLDialog();
                                goActivity(ApaActivity.class);
                            }
                        }
                    }, mActivity);
                }
            });
        }
    }

    public void scanFileDir() {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // Broadcasts a media-scan request for the app's root folder. Any exception is printed
            // and swallowed.
            Uri uri = Uri.fromFile(new File(ApplicationLL.instance.getRootFolder()));
            intent.setData(uri);
            mActivity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so leaving the app goes through the exit dialog.
        // Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        LDialog.openMessageDialog(resources.getString(R.string.exit_ok), resources.getString(R.string.exit_cancel), "温馨提示", resources.getString(R.string.exit_tip), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The cancleView button finishes every activity, which closes the app. The
                    // okView button only closes the dialog and calls
                    // AppInstallationUtil.pingjiaMyApp, so the app keeps running.
                    case R.id.cancleView:
                        LDialog.closeLDialog();
                        AppManager.getAppManager().finishAllActivity();
                        break;
                    case R.id.okView:
                        LDialog.closeLDialog();
                        AppInstallationUtil.pingjiaMyApp(mActivity);
                        break;
                }
            }
        }, mActivity);
    }

    @Override
    public void onFileSelected(int requestCode, String selectFilePath) {
        // Every branch passes the chosen file under "image_path". The preview is opened with
        // "only_look" true, and the watermark and pixel-picker screens get false. A request code
        // that matches no branch does nothing.
        if (requestCode == REQUEST_IMAGE) {
            Intent intent = new Intent(mActivity, MosaicImageActivity.class);
            intent.putExtra("image_path", selectFilePath);
            startActivity(intent);
        } else if (requestCode == REQUEST_LOOK_IMAGE) {
            Intent intent = new Intent(mActivity, PreviewImageActivity.class);
            intent.putExtra("image_path", selectFilePath);
            intent.putExtra("only_look", true);
            startActivity(intent);
        } else if (requestCode == REQUEST_IMAGE_DELETE_WATER) {
            Intent intent = new Intent(mActivity, HighBaseImageActivity.class);
            intent.putExtra("image_path", selectFilePath);
            intent.putExtra("only_look", false);
            startActivity(intent);
        } else if (requestCode == REQUEST_IMAGE_PS) {
            Intent intent = new Intent(mActivity, PSImageActivity.class);
            intent.putExtra("image_path", selectFilePath);
            startActivity(intent);
        }else if(requestCode == REQUEST_IMAGE_PICKER_PIX){
            Intent intent = new Intent(mActivity, PickerImagePixActivity.class);
            intent.putExtra("image_path", selectFilePath);
            intent.putExtra("only_look", false);
            startActivity(intent);
        }
    }
}
