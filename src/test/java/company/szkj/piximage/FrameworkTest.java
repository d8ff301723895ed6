/*
 * Robolectric tests that drive real app screens through clicks and check what they leave behind:
 * view text and visibility, started intents, toasts, dialogs, prefs and files on disk. The
 * preview, cutout and settings screens are checked in the first two tests. The last test feeds the
 * picture-join screen from FakeMedia, which is registered under the "media" authority so that
 * media-store queries return the PNGs in its static list. It then follows the joined picture into
 * the works screen. Pictures come from picture(), and background work is awaited with waitFor(),
 * which sleeps and drains the main looper through idle() until its condition holds.
 */
package company.szkj.piximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.yljt.platform.common.WebActivity;
import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.utils.SPUtils;
import com.yljt.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.piximage.core.DeepWaterUtils;
import company.szkj.piximage.ui.jointimage.AddImageAdapter;
import company.szkj.piximage.ui.jointimage.JointImageActivity;
import company.szkj.piximage.ui.kt.PickerImagePixActivity;
import company.szkj.piximage.ui.result.MineMakingImageActivity;
import company.szkj.usersystem.USSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Native graphics mode makes Bitmap pixels, PNG encoding and decoding real, so the pixel and size
 * asserts below test actual image content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest {

    @Test
    public void screensShowTheirTitleAndClicksReachTheirMethods() throws Exception {
        // A 40 × 30 red PNG; its height of 30 is checked again after it comes back through the
        // shared content Uri.
        File picture = picture("shown.png", 40, 30, Color.RED);
        // The screen reads the picture path from the "image_path" extra.
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent().putExtra("image_path", picture.getPath())).setup().get();
        assertEquals(preview.getString(R.string.image_look), text(preview, R.id.tvTitle));
        assertTrue(text(preview, R.id.tvImagePath).startsWith(preview.getString(R.string.image_path)));
        // The picture goes to the phone's pictures off the main thread, the result toast comes back on it.
        preview.findViewById(R.id.tvToolsSave).performClick();
        // The saved copy is expected under the public Pictures directory with the source file's
        // name.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shown.png");
        // The save runs off the main thread, so the test polls until the success toast appears.
        waitFor(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Equal byte lengths show that the whole file was copied.
        assertEquals(picture.length(), copy.length());
        // Shared through the system chooser as a content Uri that reads the picture.
        preview.findViewById(R.id.tvToolsShare).performClick();
        // The started activity is the chooser; the real send intent is nested in its EXTRA_INTENT.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Opening the Uri through the content resolver and decoding it gives back height 30,
        // proving that the Uri serves the same picture.
        assertEquals(30, BitmapFactory.decodeStream(preview.getContentResolver().openInputStream(uri)).getHeight());
        preview.findViewById(R.id.ivLeft).performClick();
        assertTrue(preview.isFinishing());

        // The cutout screen's numeric @OnClick ids and private method work.
        PickerImagePixActivity pix = Robolectric.buildActivity(PickerImagePixActivity.class).setup().get();
        assertEquals("当前抠图保留背景颜色为:透明", text(pix, R.id.tvBgColorTip));
        // The eraser button shows the paint-size row and takes the dark font colour as its
        // background.
        pix.findViewById(R.id.btnPixEraser).performClick();
        assertEquals(View.VISIBLE, pix.findViewById(R.id.llPaintSize).getVisibility());
        assertEquals(pix.getResources().getColor(R.color.black_deep_font),
                ((ColorDrawable) pix.findViewById(R.id.btnPixEraser).getBackground()).getColor());
        pix.findViewById(R.id.btnAiMatting).performClick();
        // The AI-matting button opens a tip dialog; cancelling it closes only the dialog, not the
        // screen.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.cancelView).performClick();
        assertFalse(tip.isShowing());
        assertFalse(pix.isFinishing());
        // The screen's own back arrow (in its layout) got the click.
        pix.findViewById(R.id.flContent).findViewById(R.id.ivLeft).performClick();
        assertTrue(pix.isFinishing());
    }

    @Test
    public void messageDialogReportsThePressedButtonAndWebPagesOpen() {
        // The same prefs file the settings screen writes, read back to see the consent flag.
        SPUtils sp = new SPUtils(RuntimeEnvironment.getApplication(), "sp_ptkt");
        USSettingActivity settings = Robolectric.buildActivity(USSettingActivity.class).setup().get();
        // Withdrawing consent first asks in a dialog, whose title and OK label are checked.
        settings.findViewById(R.id.notAgreeNow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("撤回隐私政策授权", ((TextView) dialog.findViewById(R.id.lDialogTitle)).getText().toString());
        assertEquals("确认撤回", ((TextView) dialog.findViewById(com.szkj.library.R.id.okView)).getText().toString());
        // Cancel leaves the flag unset (the default false comes back) and starts no screen.
        dialog.findViewById(com.szkj.library.R.id.cancleView).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(sp.getBoolean("isFirstShow", false));
        assertNull(shadowOf(settings).getNextStartedActivity());

        // The second time, confirming sets the flag, restarts at AppStartActivity and finishes
        // settings.
        settings.findViewById(R.id.notAgreeNow).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.szkj.library.R.id.okView).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(sp.getBoolean("isFirstShow", false));
        assertEquals(AppStartActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // A fresh settings screen is needed because the previous one is finishing.
        settings = Robolectric.buildActivity(USSettingActivity.class).setup().get();
        settings.findViewById(R.id.tvSetting2).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The privacy-policy row opens WebActivity with its page address and title passed as
        // extras.
        assertEquals("http://www.app-pages.example/AppHtml/ptktsAppYscl.html", page.getStringExtra("url"));
        assertEquals("隐私政策", page.getStringExtra("title"));
    }

    @Test
    public void joinedAndSavedPicturesAppearInMyWorks() throws Exception {
        // The list is static and is also used by LibsTest, so it is cleared before each use.
        FakeMedia.files.clear();
        FakeMedia.files.add(picture("a.png", 40, 30, Color.RED));
        FakeMedia.files.add(picture("b.png", 60, 30, Color.BLUE));
        // Creating the provider under "media", the media store's authority, sends the joint
        // screen's picture query here.
        Robolectric.buildContentProvider(FakeMedia.class).create("media");

        JointImageActivity joint = Robolectric.buildActivity(JointImageActivity.class).setup().get();
        RecyclerView grid = ((PtrRecyclerView) joint.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        // The grid loads asynchronously; wait until both pictures have views.
        waitFor(() -> grid.getChildCount() == 2);
        // Picked second image first, side by side: blue (60 px) then red (40 px).
        grid.getChildAt(1).findViewById(R.id.ivDesignItemSelect).performClick();
        idle();
        grid.getChildAt(0).findViewById(R.id.ivDesignItemSelect).performClick();
        joint.findViewById(R.id.rbMakeImage1).performClick();
        joint.findViewById(R.id.container).findViewById(R.id.tvRight).performClick();
        // Joining runs in the background, so the preview intent is polled for.
        Intent shown = waitStarted(joint);
        assertEquals(PreviewImageActivity.class.getName(), shown.getComponent().getClassName());
        String joined = shown.getStringExtra("image_path");
        // The joined file lands directly in the BitmapReadUtils cache folder, whose path ends in
        // "/".
        assertEquals(BitmapReadUtils.getBitmapReadUtilsCachePath(), new File(joined).getParent() + "/");
        Bitmap bitmap = BitmapFactory.decodeFile(joined);
        // Side by side the widths add (60 + 40 = 100) and the shared height of 30 stays.
        assertEquals(100, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        // x = 10 lies in the first 60 px (blue) and x = 90 in the last 40 (red).
        assertEquals(Color.BLUE, bitmap.getPixel(10, 15));
        assertEquals(Color.RED, bitmap.getPixel(90, 15));
        // The picks are used up: none is shown ticked or in the strip any more.
        idle();
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.tvDesignItemDate).getVisibility());
        assertEquals(0, ((ViewGroup) joint.findViewById(R.id.llMakeImageList)).getChildCount());
        // Select all picks every picture, in grid order, and fills the strip.
        AddImageAdapter adapter = (AddImageAdapter) grid.getAdapter();
        // selectAll picks both in grid order, numbering sortPosition from 1, so the second gets 2.
        adapter.selectAll();
        assertEquals(2, adapter.getSelectList().size());
        assertEquals(2, adapter.getSelectList().get(1).sortPosition);
        assertEquals(2, ((ViewGroup) joint.findViewById(R.id.llMakeImageList)).getChildCount());

        // A 200 × 150 picture saved through DeepWaterUtils under "mosaic_image", before the works
        // screen loads its lists.
        String mosaic = DeepWaterUtils.addDeepWater(Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888), "mosaic_image");
        MineMakingImageActivity works = Robolectric.buildActivity(MineMakingImageActivity.class).setup().get();
        TabLayout tabs = works.findViewById(R.id.tlHomeTab);
        View empty = works.findViewById(R.id.llEmpty);
        RecyclerView list = ((PtrRecyclerView) works.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
        // The first tab is empty; tabs 3 and 2 each list one item.
        assertEquals(View.VISIBLE, empty.getVisibility());
        tabs.getTabAt(3).select();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Tab 2's only item is the joined picture: tapping it opens preview with that path.
        list.getChildAt(0).findViewById(R.id.ivDesignItemImage).performClick();
        assertEquals(joined, shadowOf(works).getNextStartedActivity().getStringExtra("image_path"));
        assertTrue(new File(mosaic).exists());
    }

    /** The phone's pictures as MediaStore lists them. */
    public static class FakeMedia extends ContentProvider {
        /**
         * Static, so tests fill it before the provider instance exists; query() reads it on each
         * call.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection, so any column set the app asks for gets a
            // value.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case "_data": row[c] = f.getPath(); break;
                        case "_display_name": row[c] = f.getName(); break;
                        case "mime_type": row[c] = "image/png"; break;
                        case "_size": row[c] = f.length(); break;
                        // Any other column, such as an id, gets the 1-based file index, for
                        // example 2 for the second file.
                        default: row[c] = i + 1;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; the write methods do nothing and report
         * nothing changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a solid-colour PNG to the app cache; PNG is lossless, so the colour reads back
     * exactly.
     */
    private static File picture(String name, int w, int h, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity consumes the intent, so the one that ends the wait is kept in a
     * one-slot array that the lambda can assign.
     */
    private static Intent waitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The condition is checked before each sleep, up to 100 tries at 30 ms with the looper drained
     * between, about 3 s in all; the last result decides the assert.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 100 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(ok);
    }

    /**
     * Drains the main looper five times, so that messages posted by other threads between passes
     * also run.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
