/*
 * Opens the image named by the "image_path" intent extra, decodes it and hosts a DoodleView that
 * paints hand-drawn strokes with a mosaic colour built from a shrunken copy of that image. The
 * mosaic colour needs doodleView to exist first, because getMosaicColor reads the view's bitmap.
 * Each style button rebuilds the colour at another block level and moves the selection highlight
 * to itself. Save hands the painted bitmap to onSaved, which writes a PNG, opens the preview page
 * and closes this screen.
 */
package company.szkj.piximage.ui.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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

public class MosaicImageActivity extends ABaseActivity {

    @ViewInject(R.id.canvasParent)
    private FrameLayout canvasParent;
    @ViewInject(R.id.llMosaicStyle)
    private LinearLayout llMosaicStyle;

    private String path;
    private Bitmap srcBitmap;
    private DoodleView doodleView;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_mosaic_image);
        path = getIntent().getStringExtra("image_path");
        initHeaderView();
        enableBack();
        setTitle(resources.getString(R.string.mosaic_title));

        // Any decode exception is only printed, so the null check below handles both a thrown
        // failure and a null result.
        try {
            srcBitmap = BitmapReadUtils.decode2KBitmapFromFile(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (srcBitmap == null) {
            AlertUtil.showLong(mActivity, "图片读取失败!");
            finish();
            // Returning here keeps the rest of the setup from running without a bitmap.
            return;
        }

        doodleView = new DoodleView(this, srcBitmap, true, new IDoodleListener() {

            @Override
            public void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable runnable) {
                // Writes the painted bitmap as a PNG, then passes the returned path to the preview
                // page before this screen finishes.
                String outPath = BitmapReadUtils.savePNGToSD(doodleBitmap, "mosaic_image");
                pageJumpUtils.jumpToPreviewImage(outPath, false);
                finish();
            }

            @Override
            public void onReady(IDoodle doodle) {
                // Sets the brush to 30 units once the view is ready, so the brush scales with the
                // view's unit size.
                doodle.setSize(doodle.getUnitSize() * 30);
            }

        });
        // A null second argument is passed to the gesture listener, which is then wrapped in a
        // DoodleTouchDetector and installed as the view's default touch handling.
        DoodleOnTouchGestureListener selectTouchDetector = new DoodleOnTouchGestureListener(doodleView, null);
        DoodleTouchDetector handWriteTouchDetector = new DoodleTouchDetector(this, selectTouchDetector);
        doodleView.setDefaultTouchDetector(handWriteTouchDetector);
        doodleView.setPen(new MosaicPen());
        doodleView.setShape(DoodleShape.HAND_WRITE);
        canvasParent.addView(doodleView);

        // The start level 5 matches the btnMosaicStyle1 case, and child 0 of llMosaicStyle is
        // marked selected to match.
        doodleView.setColor(getMosaicColor(5));
        llMosaicStyle.getChildAt(0).setSelected(true);
    }

    /**
     * 获取马赛克颜色
     */
    private DoodleColor getMosaicColor(final int level) {
        Matrix matrix = new Matrix();
        // Shrinks the view's bitmap by 1/level with filtering. For example, at level 5 a 2000x1000
        // bitmap becomes about 400x200, so each pixel averages a 5x5 block.
        matrix.setScale(1 / (float) level, 1 / (float) level);
        Bitmap mosaicBitmap = Bitmap.createBitmap(doodleView.getBitmap(), 0, 0,
                doodleView.getBitmap().getWidth(), doodleView.getBitmap().getHeight(), matrix, true);
        matrix.reset();
        // The same matrix is then reused at scale level, which maps the small bitmap back to full
        // size, so each averaged pixel fills a level-by-level square.
        matrix.setScale(level, level);
        DoodleColor doodleColor = new DoodleColor(mosaicBitmap, matrix);
        doodleColor.setLevel(level);
        return doodleColor;
    }

    @OnClick({R.id.btnMosaicSave, R.id.btnMosaicStyle1, R.id.btnMosaicStyle3, R.id.btnMosaicStyle5, R.id.btnMosaicStyle7})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnMosaicSave:
                doodleView.save();
                break;
            case R.id.btnMosaicStyle1:
                doodleView.setColor(getMosaicColor(5));
                refreshThisSelect(view);
                break;
            case R.id.btnMosaicStyle3:
                doodleView.setColor(getMosaicColor(20));
                refreshThisSelect(view);
                break;
            case R.id.btnMosaicStyle5:
                doodleView.setColor(getMosaicColor(50));
                refreshThisSelect(view);
                break;
            case R.id.btnMosaicStyle7:
                doodleView.setColor(getMosaicColor(70));
                refreshThisSelect(view);
                break;
        }
    }


    /**
     * 刷新点击状态
     */
    private void refreshThisSelect(View view) {
        // Clears every style child before selecting the clicked view, so only one style stays
        // highlighted.
        for (int i = 0; i < llMosaicStyle.getChildCount(); i++) {
            llMosaicStyle.getChildAt(i).setSelected(false);
        }
        view.setSelected(true);
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }

    /**
     * 马赛克画笔
     */

    private static class MosaicPen implements IDoodlePen {

        /**
         * config leaves the paint unchanged, so strokes use whatever the view sets up from the
         * mosaic colour.
         */
        @Override
        public void config(IDoodleItem item, Paint paint) {
        }

        @Override
        public IDoodlePen copy() {
            // copy returns the same instance, because the pen holds no state.
            return this;
        }

        @Override
        public void drawHelpers(Canvas canvas, IDoodle doodle) {
        }
    }
}
