/*
 * Bmob record with four public strings: type, title, imageUrl and jumpUrl.
 */
package company.szkj.piximage.model;

import cn.bmob.v3.BmobObject;

public class PTBannerInfo extends BmobObject {
    public String type;
    public String title;
    public String imageUrl;
    public String jumpUrl;
}
