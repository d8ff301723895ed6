/*
 * Abstract activity base adding a rating reward and a VIP prompt on top of ABaseActivity. When
 * AppInstallationUtil.pingjiaMyApp reports success, a Handler adds 5 to spentTime every 5 seconds
 * until onResume stops it; if at least 10 seconds were counted, onResume grants a one-time trial
 * chance, recorded in SystemConst.IS_PINGJIA_THIS and in preferences. onResume also hashes the
 * first signing certificate with MD5 and ends the process when the hex string does not start and
 * end with fixed fragments. showNeedVipDialog offers payment or rating.
 */
package company.szkj.piximage.base;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.yljt.platform.common.OnSuccessListener;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.AppInstallationUtil;

import company.szkj.piximage.R;
import company.szkj.piximage.common.SystemConst;
import company.szkj.piximage.dialog.SelectedGetChanceDialog;
import company.szkj.piximage.ui.pay.ApaActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class BaseWaterCommonActivity extends ABaseActivity {
    protected int doVideoRate = 4096;
    private int spentTime = 0;//记录用户评价界面花费的时间
    private final int LOOPER_COMMENT = 101;
    private final long DEFAULT_TIME = 5000;//默认间隔时间

    private void startPingJia() {
        // Starts each attempt from zero; the first tick comes only after the first 5-second delay.
        spentTime = 0;
        mRemainSecondsHandler.sendEmptyMessageDelayed(LOOPER_COMMENT, DEFAULT_TIME);
    }

    private void stopPingJia() {
        mRemainSecondsHandler.removeMessages(LOOPER_COMMENT);
    }

    public void pingJia() {
        AppInstallationUtil.pingjiaMyApp(mActivity, new OnSuccessListener() {
            @Override
            public void success(String pPromptMsg) {
                startPingJia();
            }

            @Override
            public void failed(String pPromptMsg) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the loop first, so the count is frozen at the moment the user comes back.
        stopPingJia();
        // For example, returning 12 seconds after success gives ticks at 5 and 10 seconds, so
        // spentTime is 10 and the chance is granted; returning after 9 seconds gives 5 and
        // nothing. The static flag prevents a second grant while the process lives.
        if (spentTime >= 10 && !SystemConst.IS_PINGJIA_THIS) {
            SystemConst.IS_PINGJIA_THIS = true;
            spUtils.putBoolean("is_pingjia", true);
            spUtils.putBoolean("is_has_use_chance", true);
            AlertUtil.showLong(mActivity, "感谢你对我们产品的支持我们送给你一次试用机会赶紧去体验吧，不成敬意!");
        }

        String md5Str = getMd5Str();
        // An empty string, which getMd5Str returns when the lookup fails, skips the check, so the
        // process exits only when a hash exists and fails either end.
        if (!TextUtils.isEmpty(md5Str)) {
            if (!md5Str.startsWith("5d169") || !md5Str.endsWith("93b8a")) {
                System.exit(0);
            }
        }
    }

    /**
     * Each message reschedules itself, so the loop keeps running until stopPingJia removes the
     * pending message.
     */
    private Handler mRemainSecondsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick adds the delay in seconds: 5000 ms counts as 5.
            spentTime = spentTime + 5;
            mRemainSecondsHandler.sendEmptyMessageDelayed(LOOPER_COMMENT, DEFAULT_TIME);
        }
    };

    public void showNeedVipDialog() {
        // Users who held VIP before get the "open again" text instead of the first-time text.
        boolean isOldVip = userSystemUtils.checkIsOpenVipOld();
        String viptip = resources.getString(isOldVip ? R.string.vip_service_open_again_tip : R.string.vip_service_open_tip);
        // Both branches build the same dialog and differ only in the last showDialog argument: 0
        // before the rating reward was claimed in this process, 1 after. In each, mode 0 opens
        // ApaActivity, mode 1 starts rating, and other modes do nothing.
        if (!SystemConst.IS_PINGJIA_THIS) {
            SelectedGetChanceDialog selectedGetChanceDialog = new SelectedGetChanceDialog();
            selectedGetChanceDialog.setOnSelectedMode(new SelectedGetChanceDialog.OnSelectedMode() {
                @Override
                public void setMode(int mode) {
                    switch (mode) {
                        case 0:
                            goActivity(ApaActivity.class);
                            break;
                        case 1:
                            pingJia();
                            break;
                        default:
                            break;
                    }
                }
            });
            selectedGetChanceDialog.showDialog(mActivity, viptip, 0);
        } else {
            SelectedGetChanceDialog selectedGetChanceDialog = new SelectedGetChanceDialog();
            selectedGetChanceDialog.setOnSelectedMode(new SelectedGetChanceDialog.OnSelectedMode() {
                @Override
                public void setMode(int mode) {
                    switch (mode) {
                        case 0:
                            goActivity(ApaActivity.class);
                            break;
                        case 1:
                            pingJia();
                            break;
                        default:
                            break;
                    }
                }
            });
            selectedGetChanceDialog.showDialog(mActivity, viptip, 1);
        }

    }

    public String getMd5Str() {
        try {
            PackageInfo packageInfo;//注意：是PackageInfo 不是PackageItemInfo
            packageInfo = this.getPackageManager().
                    getPackageInfo(this.getPackageName()/*当前包名*/, PackageManager.GET_SIGNATURES);//GET_SIGNATURES   获取签名信息
            // Only the first signature is hashed.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            String md5 = encryptionMD5(cert);
            return md5;
        } catch (PackageManager.NameNotFoundException e) {
            // 没有获取到签名
            e.printStackTrace();
        }
        // Returned when the package lookup fails; onResume treats an empty value as nothing to
        // check.
        return "";
    }

    /**
     * 将签名字符串转换成需要的32位签名
     */
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            // Each byte becomes two lowercase hex digits. toHexString drops a leading zero, so
            // 0x0A gives "a" and gets a "0" prefix to make "0a", keeping a 16-byte digest at 32
            // characters.
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the buffer stays empty and an empty string is returned.
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }
}
