/*
 * Robolectric tests of screens built on outside libraries: the home banner over Bmob rows,
 * storage-permission prompts on the other home, the crop screen, the object cutout fed through the
 * picture selector's listener, the logout dialog, QQ login and preview without an ad. Data goes
 * through the Bmob SDK calls (save, signUp), and each test waits for them with waitFor(), which
 * sleeps and drains the main looper. The crop test reuses FrameworkTest.FakeMedia with an empty
 * list, so the media store lists nothing. page() finds the banner page on screen by drawing the
 * pager until its scroll settles, and shown() reads one pixel of an ImageView's bitmap.
 */
package company.szkj.piximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yljt.platform.common.WebActivity;
import com.yljt.platform.utils.SPUtils;

import company.szkj.piximage.common.ZoomCropImageActivity;
import company.szkj.piximage.model.PTBannerInfo;
import company.szkj.piximage.ui.jointimage.JointImageActivity;
import company.szkj.piximage.ui.kt.PickerImageObjectActivity;
import company.szkj.piximage.ui.result.MineMakingImageActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USLoginActivity;
import company.szkj.usersystem.USSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibsTest {

    @Test
    public void homeBannerTurnsItsPagesAndTheirClicksAct() throws Exception {
        // Two banner rows: type "2" with a jump address, and type "6" with none; imageUrl points
        // at local PNGs so the banner can load them.
        saveBanner("2", "活动", "http://127.0.0.1/act.html", picture("b0.png", 32, 16, Color.RED));
        saveBanner("6", "好评", "", picture("b1.png", 32, 16, Color.BLUE));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "store.app";
        market.activityInfo.name = "store.app.Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, market);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The ui.main home is hosted in a bare FragmentActivity; commitNow makes its views exist
        // before the lookups below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new company.szkj.piximage.ui.main.HomeFragment()).commitNow();
        // The banner's first child is its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && page(pager) != null);
        // Two rows times 1000 is the count the adapter reports.
        assertEquals(2 * 1000, pager.getAdapter().getCount());

        // Page 0 is the first row: an in-app web page.
        waitFor(() -> ((ImageView) page(pager)).getDrawable() instanceof BitmapDrawable);
        // Pixel (4, 4) is red, so the page shown is the first row's picture.
        assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) page(pager)).getDrawable()).getBitmap().getPixel(4, 4));
        page(pager).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The jump address travels somewhere in the intent's extras, so the whole intent URI is
        // searched for it.
        assertTrue(web.toUri(0).contains("act.html"));

        // The timer turns to page 1, the rating row: the store opens.
        int first = pager.getCurrentItem();
        // 3.1 s of looper time passes the turn timer once, so the current item grows by exactly
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(first + 1, pager.getCurrentItem());
        // One more second lets the page scroll settle before page() looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page(pager).performClick();
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void otherVersionsHomeButtonsAskForStorageAndGoOnOnlyWhenGranted() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        FragmentActivity activity = centerHome();
        activity.findViewById(R.id.llHomeBtn2).performClick();
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Denied: the button's screen is not opened.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = centerHome();
        activity.findViewById(R.id.llHomeBtn4).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The grant is set on the app before the result is delivered, so a later permission check
        // by the fragment passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MineMakingImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Granted already: no prompt, straight on.
        activity.findViewById(R.id.llHomeBtn2).performClick();
        assertEquals(JointImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Hosts the center.HomeFragment home in a fresh FragmentActivity, committed at once.
     */
    private static FragmentActivity centerHome() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new company.szkj.piximage.center.HomeFragment()).commitNow();
        return activity;
    }

    @Test
    public void cropScreenCutsTheMovedFrameInTheAspectOfItsBars() throws Exception {
        // Red, green and blue thirds; the phone's media store does not list the file.
        Bitmap three = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        // x / 100 picks the third: x 0–99 red, 100–199 green, 200–299 blue.
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) three.setPixel(x, y, colours[x / 100]);
        }
        File file = save(three, "thirds.png");
        FrameworkTest.FakeMedia.files.clear();
        Robolectric.buildContentProvider(FrameworkTest.FakeMedia.class).create("media");

        ZoomCropImageActivity crop = Robolectric.buildActivity(ZoomCropImageActivity.class,
                new Intent().putExtra("image_path", file.getPath())).setup().get();
        ((SeekBar) crop.findViewById(R.id.myCustomSeekBarX)).setProgress(2);
        View frame = crop.findViewById(R.id.cropView);
        // The frame must be laid out for the drag to move it.
        assertTrue(frame.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // Dragging from x = 10 to the frame's right edge pushes the frame as far right as it goes.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, frame.getWidth(), 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, frame.getWidth(), 10, 0));
        crop.findViewById(R.id.tvFinish).performClick();
        waitFor(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop's path is read from the "crop_path" pref and decoded with ImageIO.
        BufferedImage out = ImageIO.read(new File(new SPUtils(crop, "sp_ptkt").getString("crop_path")));
        assertEquals(200, out.getWidth());
        assertEquals(100, out.getHeight());
        // Moved right to the edge: green then blue, no red.
        int left = out.getRGB(10, 50);
        int right = out.getRGB(190, 50);
        assertTrue(Color.green(left) > 200 && Color.red(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.green(right) < 60);
    }

    @Test
    public void objectCutoutSwitchesBetweenOriginalAndResult() throws Exception {
        // With storage granted, tapping open goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PickerImageObjectActivity activity = Robolectric.buildActivity(PickerImageObjectActivity.class).setup().get();
        ViewGroup group = activity.findViewById(R.id.segmentGroup);
        ImageView image = activity.findViewById(R.id.ivImage);
        // Opening sets the selector's static result listener; calling it directly plays the user's
        // pick.
        activity.findViewById(R.id.tvImagePathOpen).performClick();
        LocalMedia media = new LocalMedia();
        media.setPath(picture("original.png", 20, 20, Color.RED).getPath());
        media.setAndroidQToPath(media.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        // The original/result switch stays hidden until a result exists.
        assertEquals(View.INVISIBLE, group.getVisibility());

        // The removal's answer arrives: the result is shown and chosen.
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        // PNG bytes of a 20 × 20 blue image arrive as the removal's answer.
        activity.imageBytesToSave(png.toByteArray());
        waitFor(() -> group.getVisibility() == View.VISIBLE && shown(image) == Color.BLUE);
        // After the answer, the second segment (the result) is selected.
        assertTrue(group.getChildAt(1).isSelected());

        // Segment 0 shows the red original and takes the selection; segment 1 switches back to
        // blue.
        group.getChildAt(0).performClick();
        waitFor(() -> shown(image) == Color.RED);
        assertTrue(group.getChildAt(0).isSelected());
        assertFalse(group.getChildAt(1).isSelected());
        group.getChildAt(1).performClick();
        waitFor(() -> shown(image) == Color.BLUE);
    }

    @Test
    public void logoutAsksFirstAndOnlyConfirmLogsOut() throws Exception {
        // Logs in through Bmob signUp so the settings screen offers logout.
        login("libs02");
        USSettingActivity settings = Robolectric.buildActivity(USSettingActivity.class).setup().get();
        settings.findViewById(R.id.tvLoginExit).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出当前的账号吗？", shadowOf(ask).getMessage().toString());
        assertEquals("取消", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Cancel keeps the user and the screen.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(ApplicationLL.instance.getLoginUser());
        assertFalse(settings.isFinishing());

        settings.findViewById(R.id.tvLoginExit).performClick();
        // Confirm clears the logged-in user, opens the login screen and finishes settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(ApplicationLL.instance.getLoginUser());
        assertEquals(USLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void qqLoginFailsPlainlyAndCanBeTriedAgain() {
        USLoginActivity activity = Robolectric.buildActivity(USLoginActivity.class).setup().get();
        // tvUserLogin brings up the login form holding the QQ button.
        activity.findViewById(R.id.tvUserLogin).performClick();
        // Two taps, a second apart, must both pass without any toast.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.findViewById(R.id.btnSubmitQQ).performClick();
            idle();
            // A login left hanging would answer "正在拉起QQ授权" to the second tap.
            assertNull(ShadowToast.getTextOfLatestToast());
        }
        // No screen is started, the login screen stays open and no user is set.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertNull(ApplicationLL.instance.getLoginUser());
    }

    @Test
    public void previewShowsThePictureAndNoInterstitialAd() throws Exception {
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent().putExtra("image_path", picture("shown.png", 20, 20, Color.GREEN).getPath())).setup().get();
        // Wait until the green picture is shown, then give 5 s of looper time for any delayed
        // dialog.
        waitFor(() -> shown(preview.findViewById(R.id.ivImage)) == Color.GREEN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(preview.isFinishing());
    }

    /**
     * Returns the pixel at (2, 2), or 0 when no bitmap is shown; 0 is transparent and never equals
     * a test colour.
     */
    private static int shown(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(2, 2) : 0;
    }

    /** The banner page on screen, once the frames of its scroll are drawn. */
    private static View page(ViewPager pager) {
        // An unlaid pager has no page on screen yet.
        if (pager.getWidth() == 0) return null;
        // Each draw of the parent lets the pager's scroller step, so scrollX catches up before
        // pages are compared.
        Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2; i++) ((View) pager.getParent()).draw(canvas);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The child whose left edge equals the scroll offset is the page filling the view.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    /**
     * The signUp callback is ignored; the helper waits until the SDK holds a current user, then
     * hands that user to the app.
     */
    private static LoginUser login(String name) throws Exception {
        LoginUser user = new LoginUser();
        user.setUsername(name);
        user.setPassword("123456");
        user.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser u, BmobException e) {
            }
        });
        waitFor(() -> LoginUser.getCurrentUser(LoginUser.class) != null);
        ApplicationLL.instance.setLoginUser(LoginUser.getCurrentUser(LoginUser.class));
        return ApplicationLL.instance.getLoginUser();
    }

    /**
     * Saves one banner row and waits for the save callback, whatever error it reports.
     */
    private static void saveBanner(String type, String title, String jumpUrl, File image) throws Exception {
        PTBannerInfo row = new PTBannerInfo();
        row.type = type;
        row.title = title;
        row.jumpUrl = jumpUrl;
        row.imageUrl = image.getPath();
        final boolean[] saved = {false};
        row.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
                saved[0] = true;
            }
        });
        waitFor(() -> saved[0]);
    }

    private static File picture(String name, int w, int h, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return save(bitmap, name);
    }

    private static File save(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Up to 200 tries at 25 ms with the looper drained between; the final assert checks the
     * condition once more.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Drains the main looper five times, so that work posted from other threads between passes
     * also runs.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
