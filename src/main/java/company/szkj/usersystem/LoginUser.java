/*
 * Extends the Bmob user record with the app's own columns. Fields are public and read directly.
 * Setters exist only for nickname, head image, safe code and VIP flag.
 */
package company.szkj.usersystem;

import cn.bmob.v3.BmobUser;

/**
 * The app's account record: profile, VIP state, points and usage.
 */
public class LoginUser extends BmobUser {
    public String nickName;
    public String headImageUrl;
    public String safeCode;
    /**
     * Written through setVip, which keeps the usual boolean setter name.
     */
    public boolean isVip;
    public int integral;
    public int experience;
    public int remainUseDay;
    public double spentMoney;
    public int useCounts;
    public String downloadChannel;
    public String currentVersion;
    public String mobileName;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void setSafeCode(String safeCode) {
        this.safeCode = safeCode;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }
}
