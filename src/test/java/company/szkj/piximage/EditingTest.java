/*
 * Robolectric tests that drive the picture editing screens end to end. Each writes a generated PNG
 * to the cache folder and starts a screen with its path in the "image_path" extra. It then uses
 * synthetic swipes and clicks and checks pixels of the file the screen hands to
 * PreviewImageActivity. waitFor polls while idling the main looper, for results not ready right
 * after a click. The mosaic and clear screen tests end by checking that an unreadable path closes
 * the screen.
 */
package company.szkj.piximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import company.szkj.piximage.core.CutoutView;
import company.szkj.piximage.ui.kt.PickerImagePixActivity;
import company.szkj.piximage.ui.mosaic.MosaicImageActivity;
import company.szkj.piximage.ui.mosaic.MosaicPainter;
import company.szkj.piximage.ui.remove.ClearImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * NATIVE graphics mode gives real bitmap drawing, so getPixel sees what the screens actually
 * painted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingTest {

    /** A 200x200 picture: white, with a red square from 50 to 150; or a 1px black and white checkerboard. */
    private static String picture(String name, boolean checker) throws Exception {
        int[] px = new int[200 * 200];
        // Index i maps to column i % 200 and row i / 200; e.g. i = 10150 is (150, 50), just
        // outside the red square since 150 is excluded.
        for (int i = 0; i < px.length; i++) {
            int x = i % 200, y = i / 200;
            // On the checkerboard an even x + y is black, so (100, 100) is black and (100, 5) is
            // white.
            px[i] = checker ? ((x + y) % 2 == 0 ? Color.BLACK : Color.WHITE)
                    : (x >= 50 && x < 150 && y >= 50 && y < 150 ? Color.RED : Color.WHITE);
        }
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, 200, 0, 0, 200, 200);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so decoding returns exact colours for the pixel asserts.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds, idling the looper each round so posted work
        // runs; the final assert fails if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger across the view at height y, from the left edge to the right edge. */
    private static void swipe(View view, float y) {
        long t = SystemClock.uptimeMillis();
        int w = view.getWidth();
        // Coordinates are in the view's own space: down at x 1, a move to the middle, up at width
        // minus 1, 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w - 1, y, 0));
    }

    private static <T extends Activity> T start(Class<T> type, String path) {
        // setup() takes the screen through create, start and resume and makes it visible; idling
        // then runs what those steps posted.
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("image_path", path)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String previewPath(Activity activity, String folder) {
        // getNextStartedActivity removes the recorded intent it returns, so each call sees the
        // next start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("image_path");
        // The path is the failure message; e.g. ".../kt_image/x.png" passes for folder "kt_image".
        assertTrue(path, new File(path).isFile() && path.contains("/" + folder + "/"));
        return path;
    }

    @Test
    public void smartCutout() throws Exception {
        PickerImagePixActivity activity = start(PickerImagePixActivity.class, picture("cut.png", false));
        CutoutView cutout = activity.findViewById(R.id.cvCutoutView);
        // Strokes and undo only make sense once the cutout view has its result bitmap.
        waitFor(() -> cutout.getEraserResultBitmap() != null);
        // Swipes run through the vertical middle, which the pixel checks treat as picture row 100.
        float middle = cutout.getHeight() / 2f;

        // AI matting (transparent background): the white around the square goes, the square stays.
        activity.findViewById(R.id.btnAiMatting).performClick();
        // The matting starts from the ok view of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        // A pixel value of 0 is fully transparent.
        waitFor(() -> cutout.getEraserResultBitmap().getPixel(10, 10) == 0);
        assertEquals(Color.RED, cutout.getEraserResultBitmap().getPixel(100, 100));

        // Erase a line through the middle; the brush radius is 10 screen pixels, so (100, 60) stays.
        activity.findViewById(R.id.btnPixEraser).performClick();
        swipe(cutout, middle);
        assertEquals(View.GONE, activity.findViewById(R.id.llPaintSize).getVisibility());
        assertEquals(0, cutout.getEraserResultBitmap().getPixel(100, 100));
        assertEquals(Color.RED, cutout.getEraserResultBitmap().getPixel(100, 60));
        // Cut (keep) mode brings the picture back under the finger; each stroke can be taken back.
        activity.findViewById(R.id.btnPixCut).performClick();
        swipe(cutout, middle);
        assertEquals(Color.RED, cutout.getEraserResultBitmap().getPixel(100, 100));
        // The first undo takes back the keep stroke, so (100, 100) is erased again; the second
        // takes back the erase stroke and the red returns.
        activity.findViewById(R.id.btnPixLast).performClick();
        assertEquals(0, cutout.getEraserResultBitmap().getPixel(100, 100));
        activity.findViewById(R.id.btnPixLast).performClick();
        assertEquals(Color.RED, cutout.getEraserResultBitmap().getPixel(100, 100));

        // A bigger brush reaches (100, 60); progress 0 becomes radius 1.
        SeekBar seekBar = activity.findViewById(R.id.paintSeekBar);
        seekBar.setProgress(0);
        assertEquals("涂改半径:1", ((TextView) activity.findViewById(R.id.tvPaintName)).getText().toString());
        // Progress 100 gives a brush wide enough to reach 40 picture pixels above the stroke.
        seekBar.setProgress(100);
        activity.findViewById(R.id.btnPixEraser).performClick();
        swipe(cutout, middle);
        assertEquals(0, cutout.getEraserResultBitmap().getPixel(100, 60));
        // Undoing this stroke leaves only the matting, so the save shows the whole red square on a
        // cleared background.
        activity.findViewById(R.id.btnPixLast).performClick();

        // Background colour: the third cell of the colour dialog.
        activity.findViewById(R.id.btnPixBg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.paint_layout)).getChildAt(0)).getChildAt(2).performClick();
        String[] colors = activity.getResources().getStringArray(R.array.seven_color);
        String[] names = activity.getResources().getStringArray(R.array.seven_color_name);
        assertEquals("当前抠图保留背景颜色为:" + names[2], ((TextView) activity.findViewById(R.id.tvBgColorTip)).getText().toString());

        // Save: a watermarked PNG in kt_image, opened in the preview, with the colour where it was cut away.
        activity.findViewById(R.id.tvComplete).performClick();
        // Saving ends by finishing the screen; the preview intent is read only after that.
        waitFor(activity::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(previewPath(activity, "kt_image"));
        assertEquals(200, saved.getWidth());
        // ORing in 0xFF000000 forces full alpha, so the colour string matches the opaque saved
        // pixel; (10, 190) lies in the cleared background.
        assertEquals(Color.parseColor(colors[2]) | 0xFF000000, saved.getPixel(10, 190));
        assertEquals(Color.RED, saved.getPixel(100, 100));
    }

    @Test
    public void cutoutFailures() throws Exception {
        // No picture given: nothing changed, nothing saved.
        PickerImagePixActivity empty = start(PickerImagePixActivity.class, null);
        // With no path nothing is loaded, so completing only shows the alert.
        empty.findViewById(R.id.tvComplete).performClick();
        assertEquals("您还没有进行任何修改哦!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null next intent proves no preview screen was opened.
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void otherVersionCutout() throws Exception {
        // Same flow on the screen of the same name in the main.kt package, saved through
        // btnPixSave without matting.
        company.szkj.piximage.main.kt.PickerImagePixActivity activity = start(company.szkj.piximage.main.kt.PickerImagePixActivity.class, picture("cut2.png", false));
        CutoutView cutout = activity.findViewById(R.id.cvCutoutView);
        waitFor(() -> cutout.getEraserResultBitmap() != null);
        activity.findViewById(R.id.btnPixEraser).performClick();
        swipe(cutout, cutout.getHeight() / 2f);
        activity.findViewById(R.id.btnPixSave).performClick();
        // This version starts the preview at once, so no wait for finishing is needed.
        Bitmap saved = BitmapFactory.decodeFile(previewPath(activity, "kt_image"));
        // Only the erase stroke changed the picture: (100, 100) on it is transparent, (100, 60)
        // off the brush stays red.
        assertEquals(0, saved.getPixel(100, 100));
        assertEquals(Color.RED, saved.getPixel(100, 60));
    }

    @Test
    public void mosaic() throws Exception {
        String path = picture("checker.png", true);
        MosaicImageActivity activity = start(MosaicImageActivity.class, path);
        ViewGroup styles = activity.findViewById(R.id.llMosaicStyle);
        // The first style cell is selected at start; btnMosaicStyle3 sits in the second cell.
        assertTrue(styles.getChildAt(0).isSelected());
        activity.findViewById(R.id.btnMosaicStyle3).performClick();
        assertTrue(styles.getChildAt(1).isSelected());
        assertFalse(styles.getChildAt(0).isSelected());

        // The drawing view is the first child of canvasParent.
        View doodle = ((ViewGroup) activity.findViewById(R.id.canvasParent)).getChildAt(0);
        swipe(doodle, doodle.getHeight() / 2f);
        activity.findViewById(R.id.btnMosaicSave).performClick();
        // Here saving finishes the screen at once, with no waiting.
        assertTrue(activity.isFinishing());
        // Under the stroke the picture shows the mosaic, elsewhere it is unchanged.
        Bitmap saved = BitmapFactory.decodeFile(previewPath(activity, "mosaic_image"));
        Bitmap source = BitmapFactory.decodeFile(path);
        // On a 1px checkerboard any mosaic cell changes pixels under the stroke.
        assertNotEquals(source.getPixel(100, 100), saved.getPixel(100, 100));
        // Row 5 is far from the middle stroke, so it must match the source.
        assertEquals(source.getPixel(100, 5), saved.getPixel(100, 5));
        assertClosesWithoutPicture(MosaicImageActivity.class);
    }

    /** A picture that can't be read closes the screen with a note. */
    private static void assertClosesWithoutPicture(Class<? extends Activity> type) {
        assertTrue(start(type, "/nowhere/gone.png").isFinishing());
        assertEquals("图片读取失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherVersionMosaic() throws Exception {
        String path = picture("checker2.png", true);
        company.szkj.piximage.main.mosaic.MosaicImageActivity activity = start(company.szkj.piximage.main.mosaic.MosaicImageActivity.class, path);
        View doodle = ((ViewGroup) activity.findViewById(R.id.canvasParent)).getChildAt(0);
        // Mosaic strokes along the picture's rows 160, 40 and 100; two undos take back the last
        // two, a redo puts row 40 back, and the eraser takes the mosaic off row 160.
        activity.findViewById(R.id.btnMosaicStyle3).performClick();
        // Maps a picture row to view y for a fitted, centred picture; e.g. a 400x600 view gives
        // scale 2 and top 100, so row 40 is at y 180.
        float scale = Math.min(doodle.getWidth(), doodle.getHeight()) / 200f, top = (doodle.getHeight() - 200 * scale) / 2;
        for (int row : new int[]{160, 40, 100}) {
            swipe(doodle, top + row * scale);
        }
        // Two undos remove the row 100 and row 40 strokes; the redo restores row 40, leaving rows
        // 160 and 40.
        activity.findViewById(R.id.btnMosaicLastPath).performClick();
        activity.findViewById(R.id.btnMosaicLastPath).performClick();
        activity.findViewById(R.id.btnMosaicNextPath).performClick();
        activity.findViewById(R.id.btnMosaicEraser).performClick();
        // The eraser stroke clears the mosaic from row 160.
        swipe(doodle, top + 160 * scale);
        activity.findViewById(R.id.btnMosaicSave).performClick();
        Bitmap saved = BitmapFactory.decodeFile(previewPath(activity, "mosaic_image"));
        Bitmap source = BitmapFactory.decodeFile(path);
        assertNotEquals(source.getPixel(100, 40), saved.getPixel(100, 40));
        // Row 100 matches the source because its stroke was undone and never redone.
        assertEquals(source.getPixel(100, 100), saved.getPixel(100, 100));
        assertEquals(source.getPixel(100, 160), saved.getPixel(100, 160));
        assertClosesWithoutPicture(company.szkj.piximage.main.mosaic.MosaicImageActivity.class);
    }

    @Test
    public void clearImage() throws Exception {
        ClearImageActivity activity = start(ClearImageActivity.class, picture("clear.png", true));
        MosaicPainter painter = activity.findViewById(R.id.mpImage);
        // counts[0] holds the last draw-complete pixel count, counts[1] and counts[2] the pixel
        // and path counts after undo or redo.
        int[] counts = new int[3];
        painter.setMosaicInterFace(new MosaicPainter.MosaicInterFace() {
            public void onTouchDown() {
                // -1 marks that a stroke started, so a later 0 proves the draw-complete callback
                // ran.
                counts[0] = -1;
            }

            public void onTouchUp() {
            }

            public void onMosaicDrawComplete(int alphaPixelNum) {
                counts[0] = alphaPixelNum;
            }

            public void onUndoComplete(int alphaPixelNum, int mosaicPathCount) {
                counts[1] = alphaPixelNum;
                counts[2] = mosaicPathCount;
            }

            public void onRedoComplete(int alphaPixelNum, int mosaicPathCount) {
                // Redo reports into the same slots as undo.
                onUndoComplete(alphaPixelNum, mosaicPathCount);
            }
        });
        // The source is set once laid out; the default brush paints the (empty) blur picture.
        swipe(painter, painter.getHeight() / 2f);
        assertEquals(0, counts[0]);

        // A cover picture from the picker: strokes now paint with it.
        activity.findViewById(R.id.btnMosaicCover).performClick();
        // Only the Android Q path is set, the one a single-file pick reads above API 28 when
        // nothing was cropped.
        LocalMedia media = new LocalMedia();
        media.setAndroidQToPath(picture("cover.png", false));
        // The picker result is fed straight into the listener that btnMosaicCover registered.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        swipe(painter, painter.getHeight() / 2f);
        int painted = counts[0];
        assertTrue(painted > 0);
        // Undo removes the cover stroke: painted pixels drop to 0 and the first stroke remains as
        // one path.
        painter.undo();
        assertEquals(0, counts[1]);
        assertEquals(1, counts[2]);
        // Redo brings back the painted count and makes two paths again.
        painter.redo();
        assertEquals(painted, counts[1]);
        assertEquals(2, counts[2]);

        activity.findViewById(R.id.btnMosaicStyle7).performClick();
        // btnMosaicStyle7 is the fourth cell of the style row.
        assertTrue(((ViewGroup) activity.findViewById(R.id.llMosaicStyle)).getChildAt(3).isSelected());
        assertClosesWithoutPicture(ClearImageActivity.class);
    }
}
