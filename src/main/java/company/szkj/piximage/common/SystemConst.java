/*
 * Holds app-wide version and user-flag strings, preference key names, and three mutable static
 * flags. The flags start with the defaults set here and can be changed from anywhere in the
 * process.
 */
package company.szkj.piximage.common;

public class SystemConst implements IConstant {

    //发布版本号
    public static final String CONFIG_VERSION = "ptkts_vi141";
    //用户标志
    public static final String CONFIG_VERSION_USER_FLAG = "_tencent";
    public static boolean IS_PINGJIA_THIS = true;
    public static boolean isForBidUse = false;
    public static boolean adIsOpen = false;
    public static final String IS_PINGJIA = "is_pingjia";
    public static final String IS_HAS_USE_CHANCE = "is_has_use_chance";
    public static final String USER_FLAG_NO_COMMENT = "tencent";


}
