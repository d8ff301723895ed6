/*
 * Bmob record of public configuration fields covering version and update details, usage mode, VIP
 * price and on/off switches. It holds data only.
 */
package company.szkj.piximage.model;

import cn.bmob.v3.BmobObject;

public class ConfigInfo extends BmobObject {
    private static final long serialVersionUID = -2892984537710941424L;
    public String version;
    public int versionCodeNewest;
    public String versionNewestUrl;
    public String updateContent;
    public int updateFlag;
    public String ktApiKey;
    public boolean enableFreeUse;
    public int appUseMode;
    public int vipMoney;
    public boolean adIsOpen;

}
