/*
 * Robolectric tests of the main screen and the screens it routes to: the exit and update dialogs,
 * VIP-end reminders, home tools opening the picker and handing the pick to the right editor, the
 * me center, preview's folder and VIP offers, and the WeChat pay result. startMain() installs a
 * package signature that is not the app's own, so MainActivity finishes after its check but can
 * still receive results. Tests share static state in ApplicationLL.instance, SystemConst.adIsOpen,
 * LDialog and the "sp_ptkt" prefs; reset() clears the ad flag and any LDialog after each test.
 * Users come from login() through Bmob signUp, and seedOrder() writes the order file read for VIP
 * checks.
 */
package company.szkj.piximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.luck.picture.lib.PictureBaseActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yljt.platform.utils.SPUtils;
import com.yljt.platform.widget.dailog.LDialog;

import company.szkj.piximage.common.SystemConst;
import company.szkj.piximage.model.ConfigInfo;
import company.szkj.piximage.ui.MainActivity;
import company.szkj.piximage.ui.imageframe.HighBaseImageActivity;
import company.szkj.piximage.ui.jointimage.JointImageActivity;
import company.szkj.piximage.ui.kt.PickerImageObjectActivity;
import company.szkj.piximage.ui.kt.PickerImagePixActivity;
import company.szkj.piximage.ui.main.HomeFragment;
import company.szkj.piximage.ui.main.MeCenterActivity;
import company.szkj.piximage.ui.mosaic.MosaicImageActivity;
import company.szkj.piximage.ui.mosaic.OnSingleFileListener;
import company.szkj.piximage.ui.pay.ApaActivity;
import company.szkj.piximage.ui.ps.PSImageActivity;
import company.szkj.piximage.ui.result.MineMakingImageActivity;
import company.szkj.piximage.wxapi.WXPayEntryActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USFeedBackActivity;
import company.szkj.usersystem.USFirstAlertActivity;
import company.szkj.usersystem.USLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The main screen, behind its signing check (the host's certificate is not the app's own), its
 * tool routes, and the me, preview and pay-result jobs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    /**
     * The test application, from which every screen here shares the prefs below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same prefs file the app writes the consent and pay flags to.
     */
    private final SPUtils sp = new SPUtils(app, "sp_ptkt");

    @After
    public void reset() {
        // The ad flag is static and some tests turn it on, so it is switched off after each test,
        // and any open LDialog is closed.
        SystemConst.adIsOpen = false;
        LDialog.closeLDialog();
    }

    @Test
    public void backAsksFirstAndOnlyExitClosesTheApp() {
        login("main01");
        ApplicationLL.instance.configInfo = new ConfigInfo();
        MainActivity main = startMain().get();
        // The signing check finishes the main screen right away; another screen is opened so the
        // exit choice can be seen to close it.
        assertTrue(main.isFinishing());
        Activity opened = Robolectric.buildActivity(TeachSpeakActivity.class).setup().get();

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出应用吗？", text(ask, R.id.lDialogContent));
        // OK in the exit dialog only dismisses it: the other screen and the login stay.
        ask.findViewById(R.id.okView).performClick();
        assertFalse(ask.isShowing() || opened.isFinishing());
        assertNotNull(ApplicationLL.instance.getLoginUser());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ask = ShadowDialog.getLatestDialog();
        assertEquals("退出", text(ask, R.id.cancleView));
        // The button labelled exit finishes the other screen and clears both the login and the
        // config.
        ask.findViewById(R.id.cancleView).performClick();
        assertTrue(opened.isFinishing());
        assertNull(ApplicationLL.instance.getLoginUser());
        assertNull(ApplicationLL.instance.configInfo);
    }

    @Test
    public void updateDialogShowsOnResumeOnlyForANewerVersion() {
        ConfigInfo config = new ConfigInfo();
        // At version 1 no dialog shows; raising it to 2 makes the next resume show one.
        config.versionCodeNewest = 1;
        config.updateContent = "<b>修复</b>了保存问题";
        config.versionNewestUrl = "http://127.0.0.1/new.apk";
        ApplicationLL.instance.configInfo = config;
        ActivityController<MainActivity> main = startMain();
        assertNull(ShadowDialog.getLatestDialog());

        config.versionCodeNewest = 2;
        main.pause().resume();
        Dialog update = ShadowDialog.getLatestDialog();
        // The HTML bold tags are stripped from the update text.
        assertEquals("修复了保存问题", text(update, R.id.tvAppUpdateContent));
        update.findViewById(R.id.btnAppUpdateCancel).performClick();
        assertFalse(update.isShowing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // Forced: no cancel, no back; OK opens the download page.
        config.updateFlag = 1;
        main.pause().resume();
        update = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, update.findViewById(R.id.btnAppUpdateCancel).getVisibility());
        assertFalse(shadowOf(update).isCancelable());
        update.findViewById(R.id.btnAppUpdateOk).performClick();
        // OK starts an intent whose data is the download address.
        assertEquals(config.versionNewestUrl, shadowOf(main.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void resumeRemindsOfTheVipEndOnceAndOffersRenewalWhenItEnded() throws Exception {
        LoginUser user = login("main02");
        user.isVip = true;
        // An order of 31 days placed 29 days ago leaves 2 days, so the reminder toast shows; a
        // second resume shows it no more.
        seedOrder(user, -29);
        ActivityController<MainActivity> main = startMain();
        assertEquals("会员快要到期了，为了不影响您的使用请尽快续费!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main.pause().resume();
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Placed 40 days ago, the 31 days are over: a new main screen shows the renewal dialog and
        // drops isVip.
        seedOrder(user, -40);
        MainActivity ended = startMain().get();
        Dialog renew = ShadowDialog.getLatestDialog();
        assertEquals("会员已到期，为了不影响您的使用请尽快续费!", text(renew, R.id.lDialogContent));
        renew.findViewById(R.id.okView).performClick();
        assertEquals(ApaActivity.class.getName(), shadowOf(ended).getNextStartedActivity().getComponent().getClassName());
        assertFalse(user.isVip);
    }

    @Test
    public void homeToolsOpenTheirScreensAndPickedPicturesReachTheirEditor() throws Exception {
        login("main03");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The main screen, closing behind its check, still gets results; the buttons are tapped on
        // a home shown in an open screen.
        MainActivity main = startMain().get();
        // Home is shown inside MeCenterActivity, which passes permission results on.
        Activity home = home();
        // Each row pairs a home button with the screen it opens directly.
        Object[][] screens = {{R.id.llHomeBtn2, JointImageActivity.class}, {R.id.llHomeBtn4, MineMakingImageActivity.class},
                {R.id.llHomeBtn5, MeCenterActivity.class}, {R.id.llHomeBtn6, USFeedBackActivity.class},
                {R.id.llHomeBtnPickerObject, PickerImageObjectActivity.class}};
        for (Object[] s : screens) {
            home.findViewById((Integer) s[0]).performClick();
            assertEquals(((Class<?>) s[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Buttons 0, 1, 3 open the picker; the picture goes to the editor of the request code (0: no button).
        Object[][] pickers = {{R.id.llHomeBtn0, 10075, PickerImagePixActivity.class}, {R.id.llHomeBtn1, 10809, PSImageActivity.class},
                {R.id.llHomeBtn3, 10066, MosaicImageActivity.class}, {0, 10079, HighBaseImageActivity.class},
                {0, 10067, PreviewImageActivity.class}, {0, 10069, null}};
        for (Object[] p : pickers) {
            Thread.sleep(800); // the picker ignores a second opening within 800 ms
            // Cleared so that only the picker's start-for-result is read next.
            shadowOf(main).clearNextStartedActivities();
            if ((Integer) p[0] != 0) {
                home.findViewById((Integer) p[0]).performClick();
            } else {
                main.pageJumpUtils.selectedImageNew(main, (Integer) p[1]);
            }
            ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(p[1], picker.requestCode);
            shadowOf(main).clearNextStartedActivities();
            LocalMedia media = new LocalMedia();
            media.setAndroidQToPath("/sdcard/DCIM/p" + p[1] + ".png");
            // A cancelled result must start nothing; only the OK result with one picked file opens
            // the editor.
            shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
            shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
            Intent editor = shadowOf(main).getNextStartedActivity();
            // Exactly one screen is started per result.
            assertNull(shadowOf(main).getNextStartedActivity());
            if (p[2] == null) {
                assertNull(editor);
                continue;
            }
            assertEquals(((Class<?>) p[2]).getName(), editor.getComponent().getClassName());
            assertEquals(media.getAndroidQToPath(), editor.getStringExtra("image_path"));
            // only_look is set only when the pick goes to preview.
            assertEquals(p[2] == PreviewImageActivity.class, editor.getBooleanExtra("only_look", false));
        }
    }

    @Test
    public void aPictureChosenInThePickerReachesTheEditorAsAFile() throws Exception {
        login("main08");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain().get();
        // The phone's picture is a content Uri above Android 9: the picker hands on a copy of it,
        // as a result to the main screen and to a screen's own listener.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String[] picked = new String[2];
        PictureSelectionConfig.listener = null; // a closed picker leaves none; other tests' pickers are never closed
        for (int form = 0; form < 2; form++) {
            Thread.sleep(800); // the picker ignores a second opening within 800 ms
            if (form == 0) {
                main.pageJumpUtils.selectedImageNew(main, 10075);
            } else {
                main.pageJumpUtils.selectedImageNew(main, new OnSingleFileListener() {
                    @Override
                    public void OnSelectedFile(String filePath) {
                        picked[1] = filePath;
                    }
                });
            }
            ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
            LocalMedia media = new LocalMedia();
            // Ids 7 and 8 give each pass its own content Uri.
            media.setId(7 + form);
            media.setPath("content://media/external/images/media/" + media.getId());
            media.setMimeType("image/png");
            // The content resolver returns these bytes when the Uri is opened.
            shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(media.getPath()), new ByteArrayInputStream(png.toByteArray()));
            // The user picks it in the gallery: the picker's own result step runs.
            Activity gallery = Robolectric.buildActivity(PictureSelectorActivity.class, picker.intent).create().get();
            // onResult is not public, so reflection runs the picker's own result step.
            Method onResult = PictureBaseActivity.class.getDeclaredMethod("onResult", List.class);
            onResult.setAccessible(true);
            onResult.invoke(gallery, new ArrayList<>(Collections.singletonList(media)));
            // Polls up to 50 × 100 ms for the gallery's result intent in pass 0, or for the
            // listener's path in pass 1.
            for (int i = 0; i < 50 && (form == 0 ? shadowOf(gallery).getResultIntent() : picked[1]) == null; i++) {
                Thread.sleep(100);
                idle();
            }
            if (form == 0) {
                // The gallery's result is handed to the main screen, which opens the editor with
                // the copied path.
                shadowOf(main).receiveResult(picker.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
                picked[0] = shadowOf(main).getNextStartedActivity().getStringExtra("image_path");
            }
            assertNotNull(picked[form]);
            // The copied file is the full PNG, byte for byte in length.
            assertEquals(png.size(), new File(picked[form]).length());
        }
    }

    @Test
    public void toolsNeedConsentLoginAndStorage() throws Exception {
        Activity home = home();
        // Agreement declined: a tool only offers the agreement again.
        sp.putBoolean("isFirstShow", true);
        home.findViewById(R.id.llHomeBtn2).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        assertEquals(USFirstAlertActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        sp.putBoolean("isFirstShow", false);

        // Logged out, the tool opens the login screen with a toast.
        home.findViewById(R.id.llHomeBtn0).performClick();
        assertEquals(USLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("使用需要先登录噢，快去登录吧！", ShadowToast.getTextOfLatestToast());

        // Storage is asked for first; the picker opens once it is granted.
        login("main04");
        // The picker ignores a second opening within 800 ms.
        Thread.sleep(800);
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.llHomeBtn0).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        // Only the permission request was started.
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home).clearNextStartedActivities();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A fresh int array is all zeros, which equals PERMISSION_GRANTED.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Once storage is granted the picker opens with the cutout code 10075.
        assertEquals(10075, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    /**
     * xxhdpi means 3 px per dp, so the 1dp ring is 3 px wide.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void meShowsTheLevelAndPullingDownReloadsTheUser() throws Exception {
        LoginUser user = login("main05");
        // 50 uses shows level Lv3; after the refresh, 900 uses and 30 spent show Lv4.
        user.useCounts = 50;
        user.nickName = "小画家";
        Activity me = Robolectric.buildActivity(MeCenterActivity.class).setup().get();
        idle();
        assertEquals("50", text(me, R.id.mine_login_count));
        assertEquals("等级:Lv3 知名", text(me, R.id.mine_user_level));
        // The avatar is drawn round with a thin (1dp, here 3 px) white ring.
        ImageView avatar = me.findViewById(R.id.mine_click_to_edit_imageview);
        for (int i = 0; i < 500 && !(avatar.getDrawable() instanceof BitmapDrawable); i++) {
            idle();
            Thread.sleep(10);
        }
        Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // y = 1 lies inside the white ring and y = 6 below it.
        assertEquals(Color.WHITE, round.getPixel(round.getWidth() / 2, 1));
        assertNotEquals(Color.WHITE, round.getPixel(round.getWidth() / 2, 6));

        // A new name the server can't store: the old name stays, and the user is told.
        new File(app.getFilesDir(), "bmob/_User.json").delete();
        me.findViewById(R.id.tv_mine_nickname).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.lDialogInput)).setText("另一个");
        ask.findViewById(R.id.okView).performClick();
        idle();
        assertEquals("小画家", user.nickName);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.lDialogContent).startsWith("修改失败"));

        // Changed only on the local user; the pull-down refresh must reload and show them.
        user.useCounts = 900;
        user.spentMoney = 30;
        user.nickName = "新昵称";
        View ptr = me.findViewById(R.id.me_ptr_layout);
        long t = SystemClock.uptimeMillis();
        // Drags down from y = 50 to y = 800 in 40 px steps, far enough past the header to trigger
        // a refresh.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 80; y <= 800; y += 40) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Released past the header the refresh runs at once (its scroll back is not awaited).
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        assertEquals("900", text(me, R.id.mine_login_count));
        assertEquals("等级:Lv4 职业", text(me, R.id.mine_user_level));
        assertEquals("新昵称", text(me, R.id.mine_user_name));
    }

    @Test
    public void previewOpensTheFolderForUsersWhoMayAndOffersVipOtherwise() throws Exception {
        // The file itself is never created; only its parent folder matters.
        File shown = new File(app.getCacheDir(), "open.png");
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent().putExtra("image_path", shown.getPath())).setup().get();
        // Logged out, open sends the user to login.
        preview.findViewById(R.id.tvImagePathOpen).performClick();
        assertEquals(USLoginActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        // No file manager takes "resource/folder": an app that picks from the folder opens it.
        LoginUser user = login("main06");
        preview.findViewById(R.id.tvImagePathOpen).performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
        // The intent's data path is the picture's folder.
        assertEquals(shown.getParent(), open.getData().getPath());

        // With ads on, open starts nothing and offers VIP in a dialog; its first button opens pay
        // without making the user VIP.
        SystemConst.adIsOpen = true;
        preview.findViewById(R.id.tvImagePathOpen).performClick();
        assertNull(shadowOf(preview).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit0).performClick();
        assertEquals(ApaActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertFalse(user.isVip);
    }

    @Test
    public void previewRatingTaskGivesAVipDayOnReturn() throws Exception {
        // Lets the market intent resolve, so the rating task can open the store.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        ApplicationLL.instance.configInfo = new ConfigInfo();
        // appUseMode 1, with ads on, makes open offer the rating task.
        ApplicationLL.instance.configInfo.appUseMode = 1;
        SystemConst.adIsOpen = true;
        LoginUser user = login("main07");
        ActivityController<PreviewImageActivity> preview = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent().putExtra("image_path", new File(app.getCacheDir(), "rate.png").getPath())).setup();
        preview.get().findViewById(R.id.tvImagePathOpen).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit1).performClick();
        // Pause, 12 s of looper time and resume stand for leaving to rate and coming back; the
        // user is then VIP.
        preview.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        preview.resume();
        idle();
        assertTrue(LoginUser.getCurrentUser(LoginUser.class).isVip);
        // configInfo is static on the app instance, so it is cleared for the other tests.
        ApplicationLL.instance.configInfo = null;
    }

    @Test
    public void weChatPayResultIsKeptForTheMainScreen() {
        PayResp result = new PayResp();
        // A non-zero code stores false (the read default is true, so false proves a write) and
        // finishes the entry screen; code 0 stores true.
        result.errCode = -2;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(result);
        assertTrue(entry.isFinishing());
        assertFalse(sp.getBoolean(WXPayEntryActivity.PAY_RESULT_FLAG, true));

        result.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(result);
        assertTrue(sp.getBoolean(WXPayEntryActivity.PAY_RESULT_FLAG, false));
    }

    private ActivityController<MainActivity> startMain() {
        // Any signature other than the app's own makes the main screen's check fail.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** The running version's home in an open screen that passes on permission results. */
    private static Activity home() {
        // MeCenterActivity has a container to replace and passes permission results to the
        // fragment.
        FragmentActivity host = Robolectric.buildActivity(MeCenterActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commitNow();
        idle();
        return host;
    }

    /**
     * Sets the same user object on the app right after signUp, so field changes made by a test are
     * seen by the screens.
     */
    private static LoginUser login(String name) {
        LoginUser user = new LoginUser();
        user.setUsername(name);
        user.setPassword("123456");
        user.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser u, BmobException e) {
            }
        });
        idle();
        ApplicationLL.instance.setLoginUser(user);
        return user;
    }

    /** The user's one order (31 days of VIP) in the cloud stand-in's store, made days ago. */
    private void seedOrder(LoginUser user, int days) throws Exception {
        // days × 86,400,000 ms shifts the creation time; for example -29 gives 29 days ago, in the
        // same date format as the other fields.
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
        File file = new File(app.getFilesDir(), "bmob/OrderInfo.json");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The order is tied to the user through the imei field, which holds the user's
            // objectId.
            out.write(("[{\"objectId\":\"o1\",\"createdAt\":\"" + created + "\",\"buyVipDay\":31,\"imei\":\"" + user.getObjectId() + "\"}]").getBytes("UTF-8"));
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
