/*
 * Shared constants for every class that implements the interface: the preference file name, a log
 * tag, intent extra keys, request codes for activity results, resource arrays for expression
 * images and colours, ad and backend ids, and the titles shown for each user level.
 */
package company.szkj.piximage.common;

import company.szkj.piximage.R;

public interface IConstant {
    /**
     * Matches any string that contains at least one ASCII letter: "图a" matches, "图1" does not.
     */
    String REG_IS_ENGLISH = ".*[a-zA-Z]+.*";
    int MAIN_THEME_COLOR = R.color.cool_black;
    String SP_DEFAULT_NAME = "sp_ptkt";
    String APP_TAG = "IConstant";
    double IMAGE_RATIO = 1.78;
    String IMAGE_PATH = "image_path";
    String VIDEO_PATH = "video_path";
    String IMAGE_CROP_PATH = "crop_path";
    String IMAGE_ASPECT_X = "image_aspect_x";
    String IMAGE_ASPECT_Y = "image_aspect_y";
    String IS_SIMPLE_CUT = "is_simple_cut";
    String ADD_WORD_TAG = "add_word_tag";
    String ONLY_LOOK = "only_look";
    /**
     * Each request code is distinct, so a result handler can tell which request returned.
     */
    int REQUEST_IMAGE = 10066;
    int REQUEST_LOOK_IMAGE = 10067;
    int REQUEST_SELECTED_IMAGE = 10069;
    int REQUEST_PLAY_VIDEO = 10089;
    int REQUEST_EDIT_IMAGE_CORP = 10099;
    int REQUEST_EDIT_HIGH_IMAGE = 10808;
    int REQUEST_IMAGE_PS = 10809;
    int REQUEST_IMAGE_PICKER_PIX = 10075;
    int REQUEST_IMAGE_DELETE_WATER = 10079;
    int REQUEST_CODE_ADD_IMAGE = 700;
    int REQUEST_CODE_ADD_WORD = 701;

    int[] expressions = new int[]{R.mipmap.selected_photos, R.mipmap.expression1,
            R.mipmap.expression2,
            R.mipmap.expression3, R.mipmap.expression4, R.mipmap.expression5,
            R.mipmap.expression6, R.mipmap.expression7};

    int[] colors = new int[]{
            R.color.color1,
            R.color.color2,
            R.color.color3,
            R.color.color4,
            R.color.color5,
            R.color.color6,
            R.color.color7,
            R.color.color8,
            R.color.color9,
            R.color.color10
    };

    public static final String APPID = "YOUR_APP_ID";
    public static final String SplashPosID = "YOUR_SPLASH_POS_ID";
    public static final String BMOB_APPLICATION_ID = "YOUR_BMOB_APPLICATION_ID";
    /**
     * Six titles, highest level first. CommonBusiness reads them from the end for levels 1 to 6,
     * so the count must stay six.
     */
    public static final String[] LEVELS = new String[]{
            "元老", "著名", "职业", "知名", "正式", "见习",
    };
}
