/*
 * Decodes the image named by the "image_path" extra and closes with a message if that fails.
 * Otherwise it wraps the bitmap in a DoodleView inside canvasParent, drawing with a pen that adds
 * nothing, so strokes show whatever DoodleColor is set. Style buttons set a pixelated copy of the
 * image as that color at different block sizes. The eraser sets the unscaled image instead. Undo,
 * redo and save go straight to the view; the saved bitmap arrives in onSaved, which writes a PNG,
 * opens the preview and finishes this screen.
 */
package company.szkj.piximage.main.mosaic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.szkj.library.canvas.DoodleColor;
import com.szkj.library.canvas.DoodleOnTouchGestureListener;
import com.szkj.library.canvas.DoodleShape;
import com.szkj.library.canvas.DoodleTouchDetector;
import com.szkj.library.canvas.DoodleView;
import com.szkj.library.canvas.IDoodleListener;
import com.szkj.library.canvas.core.IDoodle;
import com.szkj.library.canvas.core.IDoodleItem;
import com.szkj.library.canvas.core.IDoodlePen;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.ui.mosaic.MosaicPainter;

public class MosaicImageActivity extends ABaseActivity implements MosaicPainter.MosaicInterFace {

    @ViewInject(R.id.mpImage)
    private MosaicPainter mpImage;
    @ViewInject(R.id.llMosaicStyle)
    private LinearLayout llMosaicStyle;
    @ViewInject(R.id.canvasParent)
    private FrameLayout canvasParent;
    private String path;
    private Bitmap srcBitmap;

    /**
     * Created only after decoding succeeds; the click handlers use it without a null check.
     */
    private DoodleView doodleView;

    @Override
    public void addViewIntoContent() {

        addView(R.layout.activity_mosaic_image);

        Intent intent = getIntent();
        path = intent.getStringExtra("image_path");

        initHeaderView();
        enableBack();
        setTitle(resources.getString(R.string.mosaic_title));

        // If decoding throws, the error is only printed and srcBitmap stays null. Without a
        // picture the screen closes.
        try {
            srcBitmap = BitmapReadUtils.decode2KBitmapFromFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (srcBitmap == null) {
            AlertUtil.showLong(mActivity, "图片读取失败!");
            finish();
            return;
        }

        doodleView = new DoodleView(this, srcBitmap, true,
                new IDoodleListener() {
                    @Override
                    public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback) {
                        // This local path shadows the field; the saved PNG path goes to the
                        // preview, and finish() removes this screen so going back skips it.
                        String path = BitmapReadUtils.savePNGToSD(bitmap, "mosaic_image");
                        pageJumpUtils.jumpToPreviewImage(path, false);
                        finish();
                    }

                    @Override
                    public void onReady(IDoodle doodle) {
                        // Brush width is thirty of the view's unit sizes, e.g. a unit size of 2
                        // gives 60.
                        doodle.setSize(doodle.getUnitSize() * 30);
                    }
                });

        DoodleOnTouchGestureListener listener = new DoodleOnTouchGestureListener(doodleView, null);

        // Set as the default detector so touches on the view go through the gesture listener built
        // above.
        DoodleTouchDetector detector = new DoodleTouchDetector(this, listener);
        doodleView.setDefaultTouchDetector(detector);
        doodleView.setPen(new MosaicPen());
        doodleView.setShape(DoodleShape.HAND_WRITE);

        canvasParent.addView(doodleView);
        // Needs the DoodleView to exist because getMosaicColor reads its bitmap; level 5 is the
        // same value the first style button uses.
        doodleView.setColor(getMosaicColor(5));

        //设置当前选中第一个
        llMosaicStyle.getChildAt(0).setSelected(true);

    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }


    @Override
    public void onTouchDown() {

    }

    @Override
    public void onTouchUp() {

    }

    @Override
    public void onMosaicDrawComplete(int alphaPixelNum) {

    }

    @Override
    public void onUndoComplete(int alphaPixelNum, int mosaicPathCount) {

    }

    @Override
    public void onRedoComplete(int alphaPixelNum, int mosaicPathCount) {

    }

    /**
     * Draws no helpers and leaves the paint untouched, so a stroke's look depends on the
     * DoodleColor set on the view.
     */
    private static class MosaicPen implements IDoodlePen {

        @Override
        public void drawHelpers(Canvas canvas, IDoodle doodle) {
            // nothing
        }

        @Override
        public void config(IDoodleItem item, Paint paint) {
            // nothing
        }

        @Override
        public IDoodlePen copy() {
            // The pen holds no state, so one instance can stand in as its own copy.
            return this;
        }
    }


    /**
     * 根据level参数生成马赛克的内容
     */
    private DoodleColor getMosaicColor(int level) {
        // Pixelates in two steps: shrink by 1/level, then paint with a matrix that scales back up
        // by level, so each small pixel covers a level-by-level block. Example: level 5 on a
        // 1000x800 image gives a 200x160 bitmap, drawn back at 1000x800 in 5x5 blocks.
        Matrix matrix = new Matrix();
        float s = 1f / level;
        matrix.setScale(s, s);

        // The filter flag makes the shrink use bilinear filtering, so small pixels blend
        // neighbouring source pixels rather than dropping them.
        Bitmap bm = Bitmap.createBitmap(doodleView.getBitmap(), 0, 0,
                doodleView.getBitmap().getWidth(),
                doodleView.getBitmap().getHeight(),
                matrix, true);

        // The same Matrix is reused, now mapping the small bitmap back up to the image's size.
        matrix.reset();
        matrix.setScale(level, level);
        DoodleColor mosaicColor = new DoodleColor(bm, matrix);
        mosaicColor.setLevel(level);
        return mosaicColor;
    }

    private void setPic() {
        final Uri textureUri = Uri.parse("file:///android_asset/mosaic_style_colors.jpg");

        Glide.with(this)
                .asBitmap()
                .load(textureUri)
                .optionalCenterCrop()
                .into(new CustomTarget<Bitmap>(srcBitmap.getWidth(), srcBitmap.getHeight()) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mpImage.setPicModel(resource, textureUri);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }


    @OnClick({R.id.btnMosaicLastPath, R.id.btnMosaicNextPath, R.id.btnMosaicEraser, R.id.btnMosaicSave,
            R.id.btnMosaicStyle1, R.id.btnMosaicStyle3, R.id.btnMosaicStyle5, R.id.btnMosaicStyle7
    })
    private void onClick(View view) {
        // Each style click rebuilds the mosaic from the view's bitmap; higher levels (5, 20, 50,
        // 70) give larger blocks.
        switch (view.getId()) {
            case R.id.btnMosaicLastPath: {
                doodleView.undo();
                break;
            }
            case R.id.btnMosaicNextPath: {
                doodleView.redo();
                break;
            }
            case R.id.btnMosaicEraser: {
                // The eraser paints with the picture itself, which takes the mosaic away.
                doodleView.setColor(new DoodleColor(doodleView.getBitmap(), new Matrix()));
                break;
            }
            case R.id.btnMosaicSave: {
                // The result comes back through onSaved in the listener passed to the DoodleView.
                doodleView.save();
                break;
            }
            case R.id.btnMosaicStyle1: {
                doodleView.setColor(getMosaicColor(5));
                refreshThisSelect(view);
                break;
            }
            case R.id.btnMosaicStyle3: {
                doodleView.setColor(getMosaicColor(20));
                refreshThisSelect(view);
                break;
            }
            case R.id.btnMosaicStyle5: {
                doodleView.setColor(getMosaicColor(50));
                refreshThisSelect(view);
                break;
            }
            case R.id.btnMosaicStyle7: {
                doodleView.setColor(getMosaicColor(70));
                refreshThisSelect(view);
                break;
            }

        }

    }

    private void refreshThisSelect(View view) {
        // Clears every child before selecting the tapped button, so only one style is highlighted
        // when that button is a child of llMosaicStyle.
        for (int i = 0; i < llMosaicStyle.getChildCount(); i++) {
            llMosaicStyle.getChildAt(i).setSelected(false);
        }

        view.setSelected(true);

    }

    /**
     * 计算填充的缩放系数
     */
    private float computeFitScale(@NonNull Bitmap bitmap, int newWidth, int newHeight) {
        float paddingHorizontal = 0;
        float paddingVertical = 0;
        return Math.min((newWidth - paddingHorizontal) / (float) bitmap.getWidth(),
                (newHeight - paddingVertical) / (float) bitmap.getHeight());
    }
}
