/*
 * Bmob record declaring the same fields as OrderInfo, with downloadChannel initialised to an empty
 * string. It holds data only.
 */
package company.szkj.piximage.model;

import cn.bmob.v3.BmobObject;

public class PrePayInfo extends BmobObject {
    public String oderId;
    public String descript;
    public boolean isZfb;
    public double money;
    public String orderStatus;
    public int buyVipDay;
    public String nickName;
    public String imei;
    public String downloadChannel = "";
}
