/*
 * Decodes the image whose path arrives in the "image_path" extra and hands it to the MosaicPainter
 * view. If decoding yields null, the user sees an error and the screen closes before any view
 * setup. Sizing work is posted to the view because its width and height are only known after
 * layout. That step computes a fit scale, sets zoom limits and the image size on the view camera,
 * then installs the bitmaps. The style buttons keep exactly one child of the bottom bar selected,
 * and the cover button lets the user pick a second image for the painter.
 */
package company.szkj.piximage.ui.remove;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.utils.SizeUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.ui.mosaic.MosaicPainter;
import company.szkj.piximage.ui.mosaic.OnSingleFileListener;

import java.io.File;

import share2.FileUtil;

public class ClearImageActivity extends ABaseActivity implements MosaicPainter.MosaicInterFace {
    @ViewInject(R.id.mpImage)
    private MosaicPainter mpImage;
    /**
     * 底部的样式按钮列表
     */
    @ViewInject(R.id.llMosaicStyle)
    private LinearLayout llMosaicStyle;
    /**
     * 待打马赛克的源Bitmap
     */
    private Bitmap srcBitmap;
    /**
     * Path of the source image, read from the intent before decoding.
     */
    private String path;
    private String pathCover = "";

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_clear_image);
        path = getIntent().getStringExtra("image_path");

        initHeaderView();
        enableBack();
        setTitle(resources.getString(R.string.mosaic_title));

        try {
            // The bitmap is read through the 2K decoder, and a null result ends the activity; the
            // return skips listener setup and the initial style selection.
            srcBitmap = BitmapReadUtils.decode2KBitmapFromFile(path);
            if (srcBitmap == null) {
                AlertUtil.showLong(mActivity, "图片读取失败!");
                finish();
                return;
            }
            mpImage.setMosaicInterFace(this);

            // 视图完成布局后才能拿到宽高，再按宽高计算缩放
            mpImage.post(new Runnable() {
                @Override
                public void run() {
                    // 55dp is reserved at the bottom and subtracted from the height used for
                    // fitting, so the scaled image stays clear of that strip.
                    int padding = SizeUtils.dp2px(mActivity, 55);
                    mpImage.setBottomMargin(padding);
                    float scale = computeFitScale(srcBitmap, mpImage.getWidth(), mpImage.getHeight() - padding);

                    // 最大缩放为适配比例的 5 倍
                    mpImage.getViewCamera().setViewScale(scale, scale, 5 * scale);
                    // The camera is given the bitmap's pixel size, which matches the size of the
                    // blank bitmap created below.
                    mpImage.getViewCamera().setImageSize(srcBitmap.getWidth(), srcBitmap.getHeight());

                    // A blank ARGB_8888 bitmap the same size as the source is passed as the second
                    // bitmap to setBitmaps.
                    Bitmap blurBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    mpImage.setBitmaps(srcBitmap, blurBitmap);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Marks the first style button active at start, matching the single-selection rule kept by
        // refreshThisSelect.
        llMosaicStyle.getChildAt(0).setSelected(true);
    }

    /**
     * 功能按钮的点击事件
     */
    @OnClick({
            R.id.btnMosaicStyle1,
            R.id.btnMosaicStyle3,
            R.id.btnMosaicStyle5,
            R.id.btnMosaicStyle7,
            R.id.btnMosaicCover,
            R.id.btnMosaicSave
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMosaicStyle1:
            case R.id.btnMosaicStyle3:
            case R.id.btnMosaicStyle5:
            case R.id.btnMosaicStyle7:
                refreshThisSelect(view);
                break;
            case R.id.btnMosaicCover:
                // The picker callback decodes the chosen file and passes the bitmap together with
                // a content Uri from FileUtil to setPicModel; its path parameter shadows the
                // field.
                pageJumpUtils.selectedImageNew(mActivity, new OnSingleFileListener() {
                    @Override
                    public void OnSelectedFile(String path) {
                        Bitmap imgMosaic = BitmapReadUtils.decode2KBitmapFromFile(path);
                        Uri uri = FileUtil.getFileUri(mActivity, "image/*", new File(path));
                        mpImage.setPicModel(imgMosaic, uri);
                    }
                });
                break;
        }
    }

    /**
     * Deselects every child of the style bar before selecting the tapped button, so at most one
     * style appears selected.
     */
    private void refreshThisSelect(View view) {
        for (int i = 0; i < llMosaicStyle.getChildCount(); i++) {
            llMosaicStyle.getChildAt(i).setSelected(false);
        }

        view.setSelected(true);
    }

    @Override
    public void onMosaicDrawComplete(int size) {
    }

    @Override
    public void onUndoComplete(int size, int redoSize) {
    }

    @Override
    public void onRedoComplete(int size, int redoSize) {

    }

    @Override
    public void onTouchDown() {

    }

    @Override
    public void onTouchUp() {

    }

    @Override
    public void onFileSelected(int requestCode, String path) {
    }

    /**
     * 计算图片完整显示在目标区域内的缩放比例
     */
    private float computeFitScale(Bitmap startBmp, int targetWidth, int targetHeight) {
        // Subtracting 0f forces float division. Example: a 2000x1000 bitmap in a 1000x1500 area
        // gives widths 0.5 and heights 1.5, so min returns 0.5 and the image fills the width at
        // 500px tall.
        float scaleWidth = (targetWidth - 0f) / startBmp.getWidth();
        float scaleHeight = (targetHeight - 0f) / startBmp.getHeight();

        float scale = Math.min(scaleWidth, scaleHeight);
        return scale;
    }
}
