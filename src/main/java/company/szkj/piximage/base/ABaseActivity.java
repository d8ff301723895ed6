/*
 * Abstract activity base that builds shared helpers and screen measurements when
 * initApplicationData runs, then turns each successful activity result into hooks that subclasses
 * override: onFileSelected for an image path, onCreateFile for a picker path list, and
 * onSelectedWord for a word layer. Crop results carry no path in the Intent; the path is read from
 * SharedPreferences under "crop_path", so whatever starts a crop must store it there first. The
 * base onSelectedWord and onFileSelected do nothing, and onCreateFile forwards only the first path
 * to onFileSelected.
 */
package company.szkj.piximage.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yljt.platform.common.BaseTitleActivity;
import com.yljt.platform.utils.LogUtil;
import com.yljt.platform.utils.LruJsonCache;
import com.yljt.platform.utils.SPUtils;
import com.yljt.platform.utils.SizeUtils;

import company.szkj.piximage.PreviewImageActivity;
import company.szkj.piximage.common.CommonBusiness;
import company.szkj.piximage.common.IConstant;
import company.szkj.piximage.common.PageJumpUtils;
import company.szkj.piximage.ui.imageframe.DiyLayerBean;
import company.szkj.usersystem.UserSystemUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ABaseActivity extends BaseTitleActivity implements IConstant {
    public PageJumpUtils pageJumpUtils;
    public CommonBusiness commonBusiness;
    public SPUtils spUtils;
    public UserSystemUtils userSystemUtils;
    protected int contentHeight = 0;//显示的内容高度
    protected int statusHeight = 0;//状态栏高度
    protected int contentWidth = 0;
    protected LruJsonCache lruJsonCache;

    @Override
    public void initApplicationData() {
        initApplication();
    }

    protected void initApplication() {
        commonBusiness = new CommonBusiness(this);
        pageJumpUtils = new PageJumpUtils(mActivity);
        // onActivityResult reads "crop_path" from this "sp_ptkt" store, so initApplication must
        // have run before any result arrives.
        spUtils = new SPUtils(mActivity, "sp_ptkt");
        userSystemUtils = new UserSystemUtils();
        statusHeight = SizeUtils.getBarHeight(mActivity);
        // Content height is screen height minus status bar height; for example, a 2340-pixel
        // screen with a 90-pixel bar gives 2250.
        contentHeight = resources.getDisplayMetrics().heightPixels - statusHeight;
        contentWidth = resources.getDisplayMetrics().widthPixels;
        // Opens the same cache name that ABaseFragment uses, so activities and fragments see the
        // same cached data.
        lruJsonCache = LruJsonCache.get(mActivity, "water_mark_cache_data");
        LogUtil.e("BaseFragment", "statusHeight" + statusHeight + "  contentHeight" + contentHeight + "   contentWidth" + contentWidth);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, crop results included.
        if (Activity.RESULT_OK == resultCode) {
            // Both crop branches ignore data and take the path from "crop_path": request code 6709
            // opens PreviewImageActivity with it, while REQUEST_EDIT_IMAGE_CORP hands it to
            // onFileSelected.
            if (6709 == requestCode) {//裁剪
                Intent intent = new Intent(mActivity, PreviewImageActivity.class);
                intent.putExtra("image_path", spUtils.getString("crop_path"));
                startActivity(intent);
            } else if (REQUEST_EDIT_IMAGE_CORP == requestCode) {
                onFileSelected(requestCode, spUtils.getString("crop_path"));
            } else {
                // Every other request code needs an Intent; a null one returns without calling any
                // hook.
                if (data == null) return;
                // REQUEST_CODE_ADD_WORD carries a word layer and stops here. All other codes go on to
                // file handling.
                if (REQUEST_CODE_ADD_WORD == requestCode) {
                    DiyLayerBean bean = (DiyLayerBean) data.getSerializableExtra("add_word_tag");
                    onSelectedWord(bean);
                    return;
                }
                // A non-empty "picker_result" list wins; PictureSelector's result is read only
                // when that list is absent or empty.
                ArrayList<String> list = data.getStringArrayListExtra("picker_result");
                if (list != null && list.size() > 0) {
                    onCreateFile(requestCode, list);
                } else {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // onFileSelected is called once per selected item, so selecting three images
                    // calls it three times with the same request code.
                    for (LocalMedia media : selectList) {
                        Log.i("IConstant", "是否压缩:" + media.isCompressed());
                        Log.i("IConstant", "压缩:" + media.getCompressPath());
                        Log.i("IConstant", "原图:" + media.getPath());
                        Log.i("IConstant", "是否裁剪:" + media.isCut());
                        Log.i("IConstant", "裁剪:" + media.getCutPath());
                        Log.i("IConstant", "是否开启原图:" + media.isOriginal());
                        Log.i("IConstant", "原图路径:" + media.getOriginalPath());
                        Log.i("IConstant", "Android Q 特有Path:" + media.getAndroidQToPath());
                        Log.i("IConstant", "Size: " + media.getSize());
                        // A cropped item uses its cut path; otherwise API 29 and above uses the
                        // Android Q path and older versions the plain path, so an uncropped pick
                        // on API 29 passes getAndroidQToPath.
                        if (media.isCut()) {
                            onFileSelected(requestCode, media.getCutPath());
                        } else {
                            if (Build.VERSION.SDK_INT > 28) {
                                onFileSelected(requestCode, media.getAndroidQToPath());
                            } else {
                                onFileSelected(requestCode, media.getPath());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Default does nothing; subclasses override it to receive the word layer from
     * REQUEST_CODE_ADD_WORD.
     */
    public void onSelectedWord(DiyLayerBean diyLayerBean) {

    }

    /**
     * Only index 0 is forwarded, so a list of two paths loses the second.
     */
    public void onCreateFile(int requestCode, ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            onFileSelected(requestCode, list.get(0));
        }
    }

    /**
     * Default does nothing; subclasses override it to receive each chosen or cropped file path
     * with its request code.
     */
    public void onFileSelected(int requestCode, String filePath) {

    }
}
