/*
 * Opens the app's other screens and system pickers through Intents, and builds rounded
 * GradientDrawable backgrounds. The instance methods build their Intents from the Context given to
 * the constructor. The static methods take the Activity directly. selectedImage and selectedVideo
 * first show SelectedPhotoModeDialog: mode 0 leads to the in-app PhotoPickerActivity, and any
 * other mode leads to the PictureSelector gallery. Both paths start the picker with
 * startActivityForResult, so the choice comes back to the calling activity's onActivityResult
 * under the given request code. The one exception is the selectedImageNew overload that takes a
 * listener, which delivers the result to that listener. The folder methods catch every exception
 * and show a toast instead.
 */
package company.szkj.piximage.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.yljt.platform.common.PicturesActivity;
import com.yljt.platform.common.WebActivity;
import com.yljt.platform.photopicker.PhotoPickerActivity;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.SizeUtils;

import company.szkj.piximage.PreviewImageActivity;
import company.szkj.piximage.dialog.SelectedPhotoModeDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageJumpUtils implements IConstant {
    /**
     * Used to build the Intents and to start them in the jumpTo methods. It is also used for the
     * dp-to-pixel conversion in getGradientDrawable. The Intents are started without a new-task
     * flag, so an Activity context is expected here.
     */
    private Context context;

    public PageJumpUtils(Context context) {
        this.context = context;
    }

    /**
     * 预览图片
     */
    public void jumpToPreviewImage(String imagePath, boolean isOnlyLook) {
        Intent intent = new Intent(context, PreviewImageActivity.class);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("only_look", isOnlyLook);
        context.startActivity(intent);
    }

    /**
     * 跳转到h5网
     */
    public void jumpToH5Web(String jumpUrl, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", jumpUrl);
        intent.putExtra("title", title);
        context.startActivity(intent);

    }

    public void jumpToBigImage(List<String> urls) {
        Intent intent = new Intent(context, PicturesActivity.class);
        // The cast means urls must be a Serializable List, such as an ArrayList; another List type
        // throws ClassCastException here. Position 0 opens the gallery at the first picture.
        intent.putExtra("pictures", (Serializable) urls);
        intent.putExtra("position", 0);
        context.startActivity(intent);


    }

    public void jumpToBigImage(String url) {
        // Wraps the single URL in a one-element ArrayList so that it travels under the same
        // "pictures" and "position" extras as the list version.
        List<String> urls = new ArrayList<>();
        urls.add(url);
        Intent intent = new Intent(context, PicturesActivity.class);
        intent.putExtra("pictures", (Serializable) urls);
        intent.putExtra("position", 0);
        context.startActivity(intent);
    }

    /**
     * 选择图片
     */
    public void selectedImage(final Activity activity, final int code) {
        SelectedPhotoModeDialog dialog = new SelectedPhotoModeDialog();
        dialog.setOnSelectedMode(new SelectedPhotoModeDialog.OnSelectedMode() {
            @Override
            public void setMode(int mode) {
                // Mode 0 picks the in-app picker; every other value falls through to the
                // PictureSelector gallery.
                if (mode == 0) {
                    selectedImageOld(activity, code);
                } else {
                    selectedImageNew(activity, code);
                }
            }
        });
        // The picker opens only from the dialog callback. If the dialog is dismissed without a
        // choice, no picker starts and no result arrives.
        dialog.showDialog(activity);

    }

    /**
     * 选择视频
     */
    public void selectedVideo(final Activity activity, final int code) {
        SelectedPhotoModeDialog dialog = new SelectedPhotoModeDialog();
        dialog.setOnSelectedMode(new SelectedPhotoModeDialog.OnSelectedMode() {
            @Override
            public void setMode(int mode) {
                if (mode == 0) {
                    selectedVideoOld(activity, code);
                } else {
                    selectedVideoNew(activity, code);
                }
            }
        });
        dialog.showDialog(activity);

    }

    /**
     * 选择图片
     */
    public void selectedImageOld(Activity activity, int code) {
        // The Intent is built from the stored context, but it is started from activity, so the
        // result returns to that activity under code. The "is_show_video" extra is false here,
        // which is the only difference from selectedVideoOld.
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("is_show_video", false);
        intent.putExtra("select_mode", 0);
        activity.startActivityForResult(intent, code);
    }

    /**
     * 选择视频
     */
    public void selectedVideoOld(Activity activity, int code) {
        // Carries the same extras as selectedImageOld except that "is_show_video" is true.
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("is_show_video", true);
        intent.putExtra("select_mode", 0);
        activity.startActivityForResult(intent, code);
    }

    /**
     * 选择图片
     */
    public void selectedImageNew(Activity activity, int code) {
        // Single image selection with no camera tile. The picked image comes back through
        // onActivityResult under code.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .isCamera(false)
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)
                .isAndroidQTransform(true)// Android Q以上复制到沙盒,路径在getAndroidQToPath
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .forResult(code);
    }

    /**
     * 选择图片
     */
    public void selectedImageNew(Activity activity, OnResultCallbackListener<LocalMedia> onResultCallbackListener) {
        // Same gallery configuration as the overload above, but the result goes to the listener
        // instead of onActivityResult, so no request code is needed.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .isCamera(false)
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)
                .isAndroidQTransform(true)// Android Q以上复制到沙盒,路径在getAndroidQToPath
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .forResult(onResultCallbackListener);
    }

    /**
     * 选择视频
     */
    public void selectedVideoNew(Activity activity, int code) {
        // Video counterpart of selectedImageNew. Unlike the image pickers, it does not set
        // isAndroidQTransform.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .isWeChatStyle(true)
                .isCamera(false)
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .forResult(code);
    }

    /**
     * 多选图片
     */
    public void selectedImages(Activity activity, int num, int code) {
        // num caps the selection and at least one item is required. For example, num 9 lets the
        // user return anywhere from 1 to 9 images.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .isCamera(false)
                .maxSelectNum(num)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .forResult(code);
    }

    /**
     * 选择图片并按1:1裁剪
     */
    public void selectedImageToCut(Activity activity, int code) {

        // Fixes the crop ratio at 1:1 by passing 1 and 1 as width and height.
        selectedImageToCutWithRatio(activity, code, 1, 1);
    }

    /**
     * 选择图片并按指定比例裁剪
     */
    public void selectedImageToCutWithRatio(Activity activity, int code, int ratio_w, int ratio_h) {
        // The crop step is on and locked to ratio_w:ratio_h, for example 16 and 9 for a 16:9
        // frame. This picker shows 3 columns per row, where the other pickers show 4.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .enableCrop(true)
                .withAspectRatio(ratio_w, ratio_h)
                .isCamera(false)
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .forResult(code);
    }

    /**
     * Starts the in-app crop screen at a 1:1 ratio, which the user can then change with its seek
     * bars. The caller must match request code 6709 in onActivityResult. That screen returns no
     * data Intent; the saved file path is stored in preferences under "crop_path".
     */
    public static void ZoomCrop(Activity mActivity, String sourcePath) {
        Intent intent = new Intent(mActivity, ZoomCropImageActivity.class);
        intent.putExtra("image_path", sourcePath);
        intent.putExtra("image_aspect_x", 1);// 宽裁剪比例
        intent.putExtra("image_aspect_y", 1);// 高裁剪比例
        mActivity.startActivityForResult(intent, 6709);
    }


    /**
     * 打开文件 目录
     */
    public static void openFileExitBrowser(Activity mActivity, String sourcePath) {
        try {

            File currentDirFile = new File(sourcePath);
            // A path with no parent gives a null from getParent, and new File(null) then throws
            // NullPointerException. The catch below turns that into the failure toast.
            File parentFile = new File(currentDirFile.getParent());

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Passes the parent folder as the data with any MIME type, so the content chooser is
            // pointed at the folder holding the file.
            intent.setDataAndType(Uri.fromFile(parentFile), "*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            mActivity.startActivity(intent);


        } catch (Exception e) {

            // Reached for any exception while building the path or starting the activity,
            // including the case where no app handles the Intent.
            AlertUtil.showLong(mActivity, "打开失败，请确定是否已授权软件读取手机文件!");
        }
    }

    /**
     * 打开文件夹
     */
    public static void openFolder(Activity mActivity, String sourcePath) {
        try {

            File modelFile = new File(sourcePath);
            File currentDirFile = new File(modelFile.getParent());
            String currentDirPath = currentDirFile.getAbsolutePath();
            Uri uri = Uri.parse(currentDirPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "resource/folder");
            // Only starts the folder view if some installed app can handle the "resource/folder"
            // type; otherwise it falls back to a generic content chooser.
            if (intent.resolveActivityInfo(mActivity.getPackageManager(), 0) != null) {
                mActivity.startActivity(intent);
            } else {
                // 没有安装文件浏览器
                intent.setAction(Intent.ACTION_GET_CONTENT);
                uri = Uri.parse(currentDirPath);
                intent.setDataAndType(uri, "*/*");
                mActivity.startActivity(intent);

            }

        } catch (Exception e) {
            AlertUtil.showLong(mActivity, "打开失败，请确定是否已授权软件读取手机文件!");
        }
    }

    /**
     * @param strokeWidth  边框宽度
     * @param roundRadius  圆角
     * @param strokeColor  边框颜色
     * @param solidColor   背景颜色
     */
    public GradientDrawable getGradientDrawable(int strokeWidth, int roundRadius, int strokeColor, int solidColor) {
        // strokeWidth and roundRadius are taken in dp and converted to pixels with this context
        // before they are applied.
        int strokeWidth1 = SizeUtils.dp2px(context, strokeWidth);
        int roundRadius1 = SizeUtils.dp2px(context, roundRadius);

        GradientDrawable gd = new GradientDrawable();//创建drawable
        // The colors are used as given, so they must already be ARGB color ints, not resource IDs.
        gd.setColor(solidColor);
        gd.setCornerRadius(roundRadius1);
        gd.setStroke(strokeWidth1, strokeColor);

        return gd;
    }
}
