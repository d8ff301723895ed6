/*
 * Keeps the signed-in user's account state in step with the Bmob backend: points, experience, VIP
 * flag, days, money spent and head image. It also restores a login from stored credentials,
 * fetches the server config, and works out VIP expiry from the user's order records. Most update
 * methods change the in-memory LoginUser held by ApplicationLL first and then push it with an
 * asynchronous update, so local state can run ahead of the server. A per-instance
 * SharedPreferences wrapper holds local counters and flags, such as the monthly free-use allowance
 * and the missed-payment marker. A flag on the instance limits how often expiry records are
 * written.
 */
package company.szkj.usersystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.framework.callback.OnLoadDataListener;
import com.framework.check.ICheckPermission;
import com.lxj.xpopup.R;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.DevicesUtil;
import com.yljt.platform.utils.LogUtil;
import com.yljt.platform.utils.MoneyUtils;
import com.yljt.platform.utils.PkgUtil;
import com.yljt.platform.utils.SPUtils;
import com.yljt.platform.utils.TimeUtils;
import com.yljt.platform.widget.dailog.LDialog;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.common.IConstant;
import company.szkj.piximage.common.NameData;
import company.szkj.piximage.common.SystemConst;
import company.szkj.piximage.model.ConfigInfo;
import company.szkj.piximage.model.OrderInfo;
import company.szkj.piximage.model.VipDueInfo;
import company.szkj.piximage.ui.pay.ApaActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class UserSystemUtils implements IConstant {
    /**
     * Prefix comes from MoneyUtils.getCurTimeInt(), evaluated once when the class loads. The key
     * stays fixed for the life of the process, even if the time period rolls over while the app
     * runs.
     */
    public static final String TASK_TAG_VIDEO = MoneyUtils.getCurTimeInt() + "_look_video";
    public static final String TASK_TAG_COMMENT = "task_comment";
    /**
     * Set to true inside the save callback of createVipDueLog. After the first save completes,
     * later calls on this same instance write no further VipDueInfo records.
     */
    private boolean isCreateVipDue = false;
    /**
     * Preferences file shared by every local flag and counter in this class. getSpUtils recreates
     * it if the field is ever null.
     */
    private SPUtils spUtils = new SPUtils(ApplicationLL.getContext(), "sp_ptkt");
    //添加vip免费继续使用
    public static final String VIP_S_KT_MONTH_LIMIT = MoneyUtils.getCurTimeYM() + "_kt_limit";
    /**
     * Allowance read back when the current period's key has never been written. Each new key value
     * therefore starts with 10 free uses.
     */
    public static final int VIP_S_KT_LIMIT_MONTH_NUMBER = 10;
    /**
     * Key evaluated once at class load from MoneyUtils.getCurTimeInt(). A new prefix value gives a
     * fresh "first time" flag.
     */
    public static final String IS_FIRST_ALERT_PRO_USE = MoneyUtils.getCurTimeInt() + "first_pro_use";

    public static final String APP_VIP_URL = "http://www.appvendor.example/AppHtml/ptktsVipxy.html";
    public static final String APP_USER_URL = "http://www.appvendor.example/AppHtml/ptktsAppYhzcxy.html";
    public static final String APP_PRIVACY_URL = "http://www.appvendor.example/AppHtml/ptktsAppYscl.html";
    /**
     * Button and message texts for the consent-reminder dialog opened by checkIsFirstShow.
     */
    public static final String NO_AGREE_TIP = "你没有同意相关协议和使用读取存储和保存图片相关的权限所以无法进行这项操作，如需使用请重新打开软件先同意相关协议和权限...";
    public static final String NO_AGREE_OK = "马上去同意";
    public static final String NO_AGREE_CANCEL = "不同意";


    /**
     * Lazily rebuilds the wrapper so callers get a usable instance even if the field was cleared.
     * Some methods below read the field directly instead.
     */
    public SPUtils getSpUtils() {
        if (spUtils == null) {
            spUtils = new SPUtils(ApplicationLL.getContext(), "sp_ptkt");
        }
        return spUtils;
    }

    /**
     * Returns true until setIsFirstAlertProUse has stored false under the current key.
     */
    public boolean isFirstAlertProUse() {
        return getSpUtils().getBoolean(IS_FIRST_ALERT_PRO_USE, true);
    }

    public void setIsFirstAlertProUse() {
        getSpUtils().putBoolean(IS_FIRST_ALERT_PRO_USE, false);
    }

    //免费使用VIP功能次数
    public int getVipKtCounts() {
        // Remaining free VIP uses for the current key. Example: no stored value gives 10; after
        // three spentVipKtCounts calls it gives 7.
        int number = getSpUtils().getInt(VIP_S_KT_MONTH_LIMIT, VIP_S_KT_LIMIT_MONTH_NUMBER);
        return number;
    }

    /**
     * Read-decrement-write with no lower bound. From 0 the stored value becomes -1, so callers
     * must check getVipKtCounts before spending.
     */
    public void spentVipKtCounts() {
        int number = getSpUtils().getInt(VIP_S_KT_MONTH_LIMIT, VIP_S_KT_LIMIT_MONTH_NUMBER);
        getSpUtils().putInt(VIP_S_KT_MONTH_LIMIT, (number - 1));
    }

    /**
     * Builds a scrambled string: one random character, then baseSafe reversed with a random
     * character after its third character, then another random character. Characters come from the
     * 64-character table at indices from NameData. Example: "abcde" becomes R1 + "edc" + R2 + "ba"
     * + R3. An empty input yields only R1 + R3. A null input throws when length() is called.
     */
    public String getSafeCodeString(String baseSafe) {
        String hex = "0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@.";
        String safe = "";
        //随机数
        int role = NameData.getInstance().getRandomNumber(64);
        int roleTwo = NameData.getInstance().getRandomNumber(64);
        int roleThr = NameData.getInstance().getRandomNumber(64);

        String first = "" + hex.charAt(role);
        String twox = "" + hex.charAt(roleTwo);
        String threex = "" + hex.charAt(roleThr);
        // Walks from the last character to the first, so safe grows in reverse order.
        for (int a = baseSafe.length() - 1; a >= 0; a--) {
            //倒序拼接，第三位后插入随机字符
            safe += baseSafe.charAt(a);
            // Only true once, right after the third appended character. Inputs shorter than three
            // characters get no middle random character.
            if (safe.length() == 3) {
                safe += twox;
            }
        }
        return first + safe + threex;
    }

    /**
     * Adds the same amount to both integral and experience, then saves. The listener's loadSuccess
     * fires in the update callback whether or not the save failed. Nothing happens, and the
     * listener is not called, when no user is signed in.
     */
    public void updateUserIntegral(final float integral, final OnLoadDataListener onLoadDataListener) {
        final LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        if (currentLoginUser != null) {
            currentLoginUser.integral += integral;
            currentLoginUser.experience += integral;
            // Targets the row by object id. Local fields are already changed at this point, so a
            // failed update leaves memory and server out of step.
            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    LogUtil.e("IConstant", "用户签名币变动!" + integral);
                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadSuccess();
                    }
                }
            });
            // Runs right after the asynchronous update is queued, before the server answers, so
            // readers see the new values at once.
            ApplicationLL.instance.setLoginUser(currentLoginUser);
        }
    }

    public void spentUserIntegral() {
        final LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        if (currentLoginUser != null) {
            currentLoginUser.integral -= 50;
            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    LogUtil.e("IConstant", "用户币变动!");
                }
            });
            ApplicationLL.instance.setLoginUser(currentLoginUser);
        }
    }

    /**
     * Marks the user VIP and credits 100 points per unit of money, truncated. It adds vipUseDay to
     * remainUseDay and money to spentMoney. Example: money 1.5, 30 days gives integral +150,
     * remainUseDay +30, spentMoney +1.5. The listener is called after the update even on failure,
     * and also when no user is signed in.
     */
    public void toBeVip(final double money, int vipUseDay, final OnLoadDataListener onLoadDataListener) {
        final LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        if (currentLoginUser != null) {
            currentLoginUser.setVip(true);
            // The cast truncates the fractional part of money*100.
            currentLoginUser.integral += (int) (money * 100);
            currentLoginUser.remainUseDay += vipUseDay;
            currentLoginUser.spentMoney += money;

            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    // Re-stores the same object once the server answers; it was already stored
                    // below when the call was queued.
                    ApplicationLL.instance.setLoginUser(currentLoginUser);
                    LogUtil.e("IConstant", "用户成功成为Vip,花费!" + money);
                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadSuccess();
                    }
                }
            });
            ApplicationLL.instance.setLoginUser(currentLoginUser);
        } else {
            if (onLoadDataListener != null) {
                onLoadDataListener.loadSuccess();
            }
        }
    }

    /**
     * Saves a new head image URL only when it differs from the stored one. A toast reports the
     * result, and onUpdateHeadListener fires only on success. A null headUrl throws on equals().
     */
    public void updateUserHead(final Context mContext, final String headUrl, final OnUpdateHeadListener onUpdateHeadListener) {
        final LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        // Skipping identical URLs avoids a useless round trip and a misleading success toast.
        if (currentLoginUser != null && !headUrl.equals(currentLoginUser.headImageUrl)) {
            currentLoginUser.headImageUrl = headUrl;
            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e != null) {
                        AlertUtil.showLong(mContext, "更新头像失败!");
                        return;
                    }
                    AlertUtil.showLong(mContext, "更新头像成功!");
                    LogUtil.e("IConstant", "用户成功更新头像");
                    if (onUpdateHeadListener != null) {
                        onUpdateHeadListener.success();
                    }
                }
            });
            ApplicationLL.instance.setLoginUser(currentLoginUser);
        }
    }

    /**
     * Callback run only after the head image update succeeds on the server.
     */
    public interface OnUpdateHeadListener {
        void success();
    }

    /**
     * Writes an OrderInfo row recording a credited VIP period, with a fixed order id and channel
     * string. queryVipStatus later reads these rows to compute expiry, so buyVipDay here directly
     * extends the computed membership. The save result is ignored.
     */
    private void createOrderId(LoginUser currentLoginUser, String comeDescript, double getMoney, int buyVipDay) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.oderId = "2222222222222";
        orderInfo.orderStatus = "成功兑换";
        orderInfo.money = getMoney;
        orderInfo.buyVipDay = buyVipDay;
        orderInfo.isZfb = true;
        orderInfo.descript = comeDescript;
        orderInfo.downloadChannel = "ptkts_vi141_tencent";
        // Falls back to a random display name when the user has none.
        orderInfo.nickName = currentLoginUser.nickName != null ? currentLoginUser.nickName : NameData.getInstance().getRandomName();
        // The object id goes into imei. queryVipStatus matches orders on this field against
        // ApplicationLL's compatible user ids.
        orderInfo.imei = currentLoginUser.getObjectId();
        orderInfo.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
            }
        });
    }

    /**
     * Grants VIP as a task reward. Once the user update returns, it logs a one-day order worth
     * 0.5, which queryVipStatus will count as one purchased day. The order and listener run
     * whether or not the update failed.
     */
    public void toBeVipTask(final OnLoadDataListener onLoadDataListener) {
        final LoginUser currentLoginUser = ApplicationLL.instance.getLoginUser();
        if (currentLoginUser != null) {
            currentLoginUser.setVip(true);
            currentLoginUser.update(currentLoginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    ApplicationLL.instance.setLoginUser(currentLoginUser);
                    //插入一条付款记录
                    createOrderId(currentLoginUser, "任务奖励天卡", 0.5d, 1);
                    LogUtil.e("IConstant", "用户兑换成功成为Vip!");
                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadSuccess();
                    }
                }
            });
            ApplicationLL.instance.setLoginUser(currentLoginUser);
        }
    }


    /**
     * Adding changes both integral and experience; subtracting changes only integral. The change
     * is saved to the server with only a log in the callback. This method does not call
     * setLoginUser.
     */
    public void updateUserScore(boolean isAdd, int score) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser != null) {
            if (isAdd) {
                loginUser.integral += score;
                loginUser.experience += score;
            } else {
                loginUser.integral -= score;
            }
            loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    LogUtil.e("IConstant", "更新成功:");
                }
            });
        }
    }

    /**
     * When ads are off, returns true. When ads are on, VIP users get true, and non-VIP users with
     * more than 50 points get true after spending 50 via spentUserIntegral. Everyone else gets
     * false. Example: integral 60, not VIP, gives true and leaves 10. Integral exactly 50 gives
     * false. With ads on, a signed-in user is required.
     */
    public boolean verificationUser() {
        boolean isNeedPay = true;
        if (SystemConst.adIsOpen) {
            LoginUser loginUser = ApplicationLL.instance.getLoginUser();
            if (loginUser.isVip || loginUser.integral > 50) {
                if (!loginUser.isVip) {
                    spentUserIntegral();
                }
            } else {
                isNeedPay = false;
            }
        }
        return isNeedPay;
    }


    /**
     * Shows a VIP prompt with the given message. OK closes it and opens ApaActivity; cancel just
     * closes it.
     */
    public void showFreeDialog(final Activity mActivity, String message) {
        String cancel = mActivity.getResources().getString(R.string.cancel);
        LDialog.openMessageDialog(mActivity.getResources().getString(company.szkj.piximage.R.string.vip_ok),
                cancel,
                message,
                mActivity.getResources().getString(company.szkj.piximage.R.string.vip_service_open_tip),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case com.szkj.library.R.id.okView:
                                LDialog.closeLDialog();
                                mActivity.startActivity(new Intent(mActivity, ApaActivity.class));
                                break;
                            case com.szkj.library.R.id.cancleView:
                                LDialog.closeLDialog();
                                break;
                        }
                    }
                }, mActivity);
        // Applied after opening, so the dialog cannot be dismissed except by its two buttons.
        LDialog.setLDialogCancel(false);
    }


    /**
     * With ads switched off, every caller is treated as VIP. With ads on, it returns true only for
     * a signed-in user whose isVip flag is set.
     */
    public boolean checkIsVip() {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (!SystemConst.adIsOpen) {
            return true;
        }
        if (SystemConst.adIsOpen) {
            if (loginUser == null) {
                return false;
            } else if (loginUser.isVip) {
                return true;
            }
        }
        return false;
    }

    //判断VIP是否开通超过1元以上的金额
    public boolean checkIsOpenVipOld() {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser == null) {
            return false;
        }

        // Strictly greater than 1, so a total of exactly 1 returns false.
        if (loginUser.spentMoney > 1) {
            return true;
        }
        return false;
    }

    //判断是否为VIP且开通金额达到15元
    public boolean checkIsOpenVip() {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser == null) {
            return false;
        }

        // Both conditions are required: a user who spent 15 but lost VIP status gets false.
        if (loginUser.spentMoney >= 15 && loginUser.isVip) {
            return true;
        }
        return false;
    }

    /**
     * Results of queryVipStatus and showThisTimeVip. The String arguments carry the due date
     * formatted as a day.
     */
    public interface OnQueryVipListener {
        void onVipNormal(String msg);

        void onVipNotNormal();

        void onVipDueSoon(String msg);

        void onVipDue(String msg);
    }

    /**
     * Signs in with the account and password stored in preferences. It runs only when no user is
     * in memory, auto-login is not disabled, and both values are non-empty. On success it bumps
     * useCounts, stamps channel, version and device name, and applies any missed-payment credit.
     * It then saves everything in one update and stores the user. loadStart and loadEnd are called
     * only when a sign-in is actually attempted.
     */
    public void autoLogin(final Context mContext, final SPUtils spUtils, final OnNetLoadDataListener onNetLoadDataListener) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (spUtils != null && loginUser == null) {
            // Defaults to true. needLoginAgain writes false to stop later automatic sign-ins.
            boolean isAutoLogin = spUtils.getBoolean(IS_AUTO_LOGIN, true);
            String account = spUtils.getString(LOGIN_ACCOUNT);
            String password = spUtils.getString(LOGIN_PASSWORD);
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && isAutoLogin) {
                if (onNetLoadDataListener != null) {
                    onNetLoadDataListener.loadStart();
                }
                final LoginUser auLoginUser = new LoginUser();
                auLoginUser.setUsername(account);
                auLoginUser.setPassword(password);
                auLoginUser.login(new SaveListener<LoginUser>() {
                    @Override
                    public void done(LoginUser bmobUser, BmobException e) {
                        if (e == null) {
                            // Uses the SDK's current-user object rather than the callback
                            // argument, so the fields set below go to the session user.
                            final LoginUser currentLoginUser = LoginUser.getCurrentUser(LoginUser.class);
                            currentLoginUser.useCounts++;
                            currentLoginUser.downloadChannel = "ptkts_vi141_tencent";
                            currentLoginUser.currentVersion = PkgUtil.getAppVersionName(mContext);
                            currentLoginUser.mobileName = DevicesUtil.getPhoneName() + "_" + DevicesUtil.getPhoneType();
                            //判断是否掉单
                            checkVipIsLost(currentLoginUser, spUtils);
                            // This one update also persists any VIP and spentMoney change made by
                            // checkVipIsLost. loadEnd fires even if the update fails.
                            currentLoginUser.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    ApplicationLL.instance.setLoginUser(currentLoginUser);
                                    LogUtil.e("IConstant", "自动登录成功");
                                    if (onNetLoadDataListener != null) {
                                        onNetLoadDataListener.loadEnd();
                                    }
                                }
                            });
                        } else {
                            // Failure ends the loading state without storing a user; the app stays
                            // signed out.
                            if (onNetLoadDataListener != null) {
                                onNetLoadDataListener.loadEnd();
                            }
                            LogUtil.e("IConstant", "自动登录失败，请检查账号密码是否正确！");
                        }
                    }
                });
            }
        }
    }


    /**
     * If preferences flag a missed WeChat payment and the user is not VIP, it grants VIP, adds 15
     * to spentMoney and logs a 31-day order. It does not save the user itself; the caller's update
     * must persist the change.
     */
    public void checkVipIsLost(LoginUser currentLoginUser, SPUtils spUtils) {
        if (spUtils != null && currentLoginUser != null) {
            boolean isLoseWx = spUtils.getBoolean("pay_result_flag_wx", false);
            if (isLoseWx && !currentLoginUser.isVip) {
                currentLoginUser.isVip = true;
                currentLoginUser.spentMoney = currentLoginUser.spentMoney + (15);
                createOrderId(currentLoginUser, "掉单暂补月卡", 15, 31);
            } else {
                // The flag is cleared only on this branch. After a credit is granted, it stays set
                // until a later call finds the user already VIP.
                spUtils.putBoolean("pay_result_flag_wx", false);
            }
        }
    }

    /**
     * Same credit as checkVipIsLost, but saves the user itself. It writes the 31-day order in the
     * update callback regardless of the update result.
     */
    public void sysCheckVipIsLost(final LoginUser currentLoginUser, SPUtils spUtils) {
        if (spUtils != null && currentLoginUser != null) {
            boolean isLoseWx = spUtils.getBoolean("pay_result_flag_wx", false);
            if (isLoseWx && !currentLoginUser.isVip) {
                currentLoginUser.isVip = true;
                currentLoginUser.spentMoney = currentLoginUser.spentMoney + (15);
                currentLoginUser.update(new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        createOrderId(currentLoginUser, "微信掉单暂补月卡", 15, 31);
                    }
                });
            } else {
                spUtils.putBoolean("pay_result_flag_wx", false);
            }
        }
    }

    /**
     * Drops the in-memory user and turns off auto-login before opening the login screen, so
     * autoLogin will not silently sign back in. NEW_TASK allows starting from a non-Activity
     * context.
     */
    public void needLoginAgain(Context mContext) {
        ApplicationLL.instance.setLoginUser(null);
        SPUtils spUtils = new SPUtils(mContext, "sp_ptkt");
        spUtils.putBoolean(IS_AUTO_LOGIN, false);
        Intent intent = new Intent(mContext, USLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Opens the login screen without clearing the current user or the auto-login flag.
     */
    public void needLogin(Context mContext) {
        Intent intent = new Intent(mContext, USLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    /**
     * When the stored isFirstShow flag is true, shows a dialog explaining that agreement and
     * permissions are needed, and returns true so callers stop. OK resets isCanShow to 0 and opens
     * USFirstAlertActivity. Returns false when the flag is false or unset.
     */
    public boolean checkIsFirstShow(final Activity mActivity) {
        boolean isFirstShow = getSpUtils().getBoolean("isFirstShow", false);
        if (isFirstShow) {
            LDialog.openMessageDialog(NO_AGREE_OK,
                    NO_AGREE_CANCEL,
                    "温馨提示",
                    NO_AGREE_TIP,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case com.szkj.library.R.id.okView:
                                    LDialog.closeLDialog();
                                    spUtils.putInt("isCanShow", 0);
                                    Intent intent = new Intent(mActivity, USFirstAlertActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mActivity.startActivity(intent);
                                    break;
                                case com.szkj.library.R.id.cancleView:
                                    LDialog.closeLDialog();
                                    break;
                            }
                        }
                    }, mActivity);
            return true;
        } else {
            return false;
        }
    }


    //根据订单记录计算会员状态
    public void queryVipStatus(final OnQueryVipListener onQueryVipListener) {
        // Recomputes VIP expiry from the user's order history. It does nothing for a missing user,
        // when use is forbidden, or when the user is not VIP. A query error also produces no
        // callback.
        final LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser == null) {
            return;
        } else if (SystemConst.isForBidUse) {
            return;
        } else if (!loginUser.isVip) {
            return;
        }
        //重新计算时间
        BmobQuery<OrderInfo> query = new BmobQuery<OrderInfo>();
        // Matches orders whose imei is any of the ids ApplicationLL treats as this user.
        query.addWhereContainedIn("imei", ApplicationLL.instance.getCompatibleUserIds());
        // Ascending creation time is required; the loop below takes each order's next neighbour as
        // the one that superseded it.
        query.order("createdAt");
        query.findObjects(new FindListener<OrderInfo>() {
            @Override
            public void done(List<OrderInfo> object, BmobException e) {
                if (e == null) {
                    if (object != null && object.size() > 0) {
                        int queryCount = object.size();
                        // A single order's expiry is simply its start plus its purchased days.
                        if (queryCount == 1) {
                            OrderInfo resOrderInfo = object.get(0);
                            showThisTimeVip(resOrderInfo.getCreatedAt(), resOrderInfo.buyVipDay, loginUser, onQueryVipListener);
                        } else {
                            //用户存在多个订单，累加每单在下一单开始前剩余的天数
                            long totalVipTimeAddDays = 0;
                            // Each order contributes the days it still had left when the next
                            // order began, floored at zero. The last order then adds its full
                            // length from its own start. Example: A on day 0 with 31 days, B on
                            // day 10 with 31 days. A leaves 31-10 = 21, so the total is 21 + 31 =
                            // 52 days from B's start.
                            for (int pos = 0; pos < queryCount; ) {
                                //主项目
                                final OrderInfo orderInfo = object.get(pos);
                                pos++;
                                if (pos < queryCount) {
                                    //副项目
                                    OrderInfo ghostLordInfolae = object.get(pos);
                                    //当前项目的开始时间
                                    long curCreateTime = TimeUtils.string2Milliseconds(orderInfo.getCreatedAt());
                                    //升级项目的开始时间
                                    long nextCreateTime = TimeUtils.string2Milliseconds(ghostLordInfolae.getCreatedAt());
                                    // Whole days between the two starts; integer division drops
                                    // any partial day.
                                    long curDays = (nextCreateTime - curCreateTime) / 24 / 3600 / 1000;
                                    long addVipDays = (orderInfo.buyVipDay - curDays);
                                    // An order that had already run out before the next one
                                    // started adds nothing, rather than shortening the total.
                                    if (addVipDays < 0) {
                                        addVipDays = 0;
                                    }
                                    totalVipTimeAddDays += addVipDays;
                                }
                            }
                            OrderInfo orderInfo = object.get(queryCount - 1);
                            totalVipTimeAddDays += orderInfo.buyVipDay;
                            showThisTimeVip(orderInfo.getCreatedAt(), (int) totalVipTimeAddDays, loginUser, onQueryVipListener);
                        }
                    } else {
                        // A VIP flag with no matching orders is reported as not normal.
                        if (onQueryVipListener != null) {
                            onQueryVipListener.onVipNotNormal();
                        }
                    }
                }
            }
        });
    }

    /**
     * Works out the due date as the start date plus buyVipDays plus one day. It compares local day
     * numbers for today and the due date and picks one listener event. A gap of 2 to 4 days means
     * due soon; 0 or less means expired, which also closes VIP via createVipDueLog. A gap of
     * exactly 1 or 5 and more counts as normal. Zero or negative days report not normal.
     */
    private void showThisTimeVip(String createAt, int buyVipDays, LoginUser loginUser, OnQueryVipListener onQueryVipListener) {
        LogUtil.e("time", createAt + "");
        //开通时间，转换成标准时间
        Date beginTime = TimeUtils.string2Date(createAt);
        if (buyVipDays > 0) {
            //到期时间
            Calendar c = Calendar.getInstance();
            c.setTime(beginTime);
            // Example: a start on January 1 with 31 days adds 32, giving February 2. Calendar
            // rolls the day-of-month overflow into the next month.
            int addDays = (buyVipDays + 1);
            c.set(Calendar.DATE, c.get(Calendar.DATE) + addDays);
            String dueDay = TimeUtils.milliseconds2StringOnlyDay(c.getTimeInMillis());
            if (!TextUtils.isEmpty(dueDay)) {
                // Adding the zone offset before dividing by a day's milliseconds yields local
                // calendar day numbers, so the gap counts midnights crossed rather than elapsed
                // 24-hour spans.
                long time = (System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis())) / 86400000L;
                long dueTime = (c.getTimeInMillis() + TimeZone.getDefault().getOffset(c.getTimeInMillis())) / 86400000L;
                //大于1天
                if ((dueTime - time) > 1 && (dueTime - time) < 5) {
                    createVipDueLog("会员还有" + (dueTime - time) + "天到期", false, loginUser);
                    if (onQueryVipListener != null) {
                        onQueryVipListener.onVipDueSoon(dueDay);
                    }
                } else if ((dueTime - time) < 1) {
                    createVipDueLog("会员已到期", true, loginUser);
                    if (onQueryVipListener != null) {
                        onQueryVipListener.onVipDue(dueDay);
                    }
                } else {
                    // Reached for a gap of exactly one day as well as for five or more days.
                    if (onQueryVipListener != null) {
                        onQueryVipListener.onVipNormal(dueDay);
                    }
                }
            }
        } else {
            if (onQueryVipListener != null) {
                onQueryVipListener.onVipNotNormal();
            }
        }
    }

    /**
     * Saves a VipDueInfo row with the user's remaining days and total spent. When isCloseVip is
     * true, it also clears isVip locally and on the server. Calls on an instance whose earlier
     * save already completed return early, and so skip closing VIP. A negative spentMoney also
     * stops the call.
     */
    public void createVipDueLog(String descript, boolean isCloseVip, LoginUser loginUser) {
        if (loginUser == null || isCreateVipDue) {
            return;
        }
        if (loginUser.spentMoney < 0) {
            return;
        }
        VipDueInfo vipDueInfo = new VipDueInfo();
        vipDueInfo.imei = loginUser.getObjectId();
        vipDueInfo.descript = descript;
        vipDueInfo.nickName = loginUser != null ? loginUser.nickName : "";
        vipDueInfo.buyVipDay = loginUser != null ? loginUser.remainUseDay : 0;
        vipDueInfo.money = loginUser != null ? loginUser.spentMoney : 0;
        vipDueInfo.isCloseVip = isCloseVip;
        vipDueInfo.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // Set whether or not the save failed; any completed attempt blocks further records
                // from this instance.
                isCreateVipDue = true;
            }
        });
        //关闭会员
        if (isCloseVip && loginUser != null) {
            // Runs right after the save is queued, independent of its outcome.
            loginUser.isVip = false;
            loginUser.update(new UpdateListener() {
                @Override
                public void done(BmobException e) {
                }
            });
        }
    }

    /**
     * Runs the consent check first and returns if the reminder dialog was shown. Otherwise it asks
     * ICheckPermission for storage access and passes the grant to the caller's listener. Nothing
     * happens for a null or finishing Activity.
     */
    public void checkStorage(final Activity mActivity, final OnLoadDataListener onLoadDataListener) {
        if (mActivity != null && !mActivity.isFinishing()) {
            // A true result means the reminder dialog is showing, so the permission request waits.
            if (checkIsFirstShow(mActivity)) {
                return;
            }
            ICheckPermission.Ins().checkStorage(mActivity, "（读取本地图片,保存图片到相册等产品功能）", new OnLoadDataListener() {
                @Override
                public void loadSuccess() {
                    if (onLoadDataListener != null) {
                        onLoadDataListener.loadSuccess();
                    }
                }
            });
        }
    }


    /**
     * Returns false and redirects to login with a toast when nobody is signed in.
     */
    public boolean checkUserLoginStatus(Context mContext) {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        if (loginUser == null) {
            needLogin(mContext);
            AlertUtil.showLong(mContext, "使用需要先登录噢，快去登录吧！");
            return false;
        }
        return true;
    }

    //获取服务配置
    public void getServiceConfig(Context mContext, final OnLoadDataListener onLoadDataListener) {
        // Loads the config row for a fixed version string once and caches it on ApplicationLL. It
        // copies adIsOpen and sets IS_PINGJIA_THIS to the opposite of enableFreeUse. The
        // listener's loadSuccess runs on every path, including errors and an empty result. Only a
        // successful non-empty result fills the cache, so later calls query again otherwise.
        if (ApplicationLL.instance.configInfo == null) {
            // Seeds the flag from the last stored value while the query runs.
            SystemConst.IS_PINGJIA_THIS = spUtils.getBoolean("is_pingjia", false);
            BmobQuery<ConfigInfo> orderBmobQuery = new BmobQuery<>();
            orderBmobQuery.addWhereEqualTo("version", "ptkts_vi141");
            orderBmobQuery.findObjects(new FindListener<ConfigInfo>() {
                @Override
                public void done(List<ConfigInfo> object, BmobException e) {
                    if (e == null) {
                        LogUtil.i("IConstant", "查询成功：共" + object.size() + "条数据。");
                        if (object != null && object.size() > 0) {
                            ConfigInfo configInfo = object.get(0);
                            ApplicationLL.instance.configInfo = configInfo;
                            SystemConst.adIsOpen = configInfo.adIsOpen;
                            // Example: enableFreeUse false gives IS_PINGJIA_THIS true.
                            if (!configInfo.enableFreeUse) {
                                SystemConst.IS_PINGJIA_THIS = true;
                            } else {
                                SystemConst.IS_PINGJIA_THIS = false;
                            }
                            if (onLoadDataListener != null) {
                                onLoadDataListener.loadSuccess();
                            }
                        } else {
                            // With no config row, the flag falls back to true.
                            SystemConst.IS_PINGJIA_THIS = true;
                            if (onLoadDataListener != null) {
                                onLoadDataListener.loadSuccess();
                            }
                        }
                    } else {
                        LogUtil.i("IConstant", "getServiceConfig->" + "失败");
                        // A failed query sets the same true fallback and still lets the caller
                        // continue.
                        SystemConst.IS_PINGJIA_THIS = true;
                        if (onLoadDataListener != null) {
                            onLoadDataListener.loadSuccess();
                        }
                    }
                }
            });
        } else {
            // Cached config means no network call; the caller proceeds at once.
            if (onLoadDataListener != null) {
                onLoadDataListener.loadSuccess();
            }
        }
    }

    /**
     * Log tag string; the keys below name the preference entries read by autoLogin and written by
     * needLoginAgain.
     */
    public static final String TAG = "USLoginActivity";

    /**
     * 本地存储自动登录状态
     */
    public static final String IS_AUTO_LOGIN = "is_auto_login";
    /**
     * 本地存储账号
     */
    public static final String LOGIN_ACCOUNT = "login_account";
    /**
     * 本地存储密码
     */
    public static final String LOGIN_PASSWORD = "login_password";
}
