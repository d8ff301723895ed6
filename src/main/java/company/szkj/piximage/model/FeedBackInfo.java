/*
 * Bmob record with four public string fields: content, imei, contact and phoneNumber.
 */
package company.szkj.piximage.model;

import cn.bmob.v3.BmobObject;

public class FeedBackInfo extends BmobObject {
    private static final long serialVersionUID = 5590545625722535515L;
    public String content;
    public String imei;
    public String contact;
    public String phoneNumber;
}
