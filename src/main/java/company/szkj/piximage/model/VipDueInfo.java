/*
 * Bmob record with descript, money, buyVipDay, nickName, imei and an isCloseVip flag, and no
 * logic.
 */
package company.szkj.piximage.model;

import cn.bmob.v3.BmobObject;

public class VipDueInfo extends BmobObject {
    private static final long serialVersionUID = 5590545625722535515L;
    public String descript;
    public double money;
    public int buyVipDay;
    public String nickName;
    public String imei;
    public boolean isCloseVip;
}
