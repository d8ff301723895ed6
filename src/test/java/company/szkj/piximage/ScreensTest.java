/*
 * Robolectric tests that drive the app's screens from launch through consent, the personal centre,
 * the VIP offer, the settings sub-screens, the permissions screen and the template editor. Each
 * test builds an activity, clicks views by id, and reads the shadow's next started activity to
 * follow navigation into the next screen. State shared across screens lives in the "sp_ptkt"
 * preferences, in ApplicationLL.instance (login user and config) and in the static
 * SystemConst.adIsOpen. Bmob saves and queries report back through posted work, so each such call
 * is followed by idle() before its result is read.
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.yljt.platform.utils.SPUtils;

import company.szkj.piximage.common.SystemConst;
import company.szkj.piximage.model.ConfigInfo;
import company.szkj.piximage.model.FeedBackInfo;
import company.szkj.piximage.ui.MainActivity;
import company.szkj.piximage.ui.imageframe.AddWordActivity;
import company.szkj.piximage.ui.imageframe.DiyLayerBean;
import company.szkj.piximage.ui.main.FragmentMine;
import company.szkj.piximage.ui.main.MeCenterActivity;
import company.szkj.piximage.ui.pay.ApaActivity;
import company.szkj.piximage.ui.ps.PSImageActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USAccountManageActivity;
import company.szkj.usersystem.USAuthorityManageActivity;
import company.szkj.usersystem.USFeedBackActivity;
import company.szkj.usersystem.USFirstAlertActivity;
import company.szkj.usersystem.USLoginActivity;
import company.szkj.usersystem.USSettingActivity;
import company.szkj.usersystem.UserSystemUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * The consent flags isCanShow and isFirstShow are read from this preferences file, and the
     * login credentials are written into it.
     */
    private final SPUtils sp = new SPUtils(RuntimeEnvironment.getApplication(), "sp_ptkt");

    @After
    public void resetProcessState() {
        // The flag is static and outlives a test, so a test that sets it true would otherwise leak
        // it into the next test in the same process.
        SystemConst.adIsOpen = false;
    }

    @Test
    public void startGoesThroughTheAgreementToTheMainScreen() {
        // The manifest's launcher activity must resolve to AppStartActivity, the same lookup
        // Android does from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(AppStartActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name);

        // With no consent stored yet, the start screen hands over to the agreement screen and
        // finishes itself.
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(USFirstAlertActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        Activity alert = Robolectric.buildActivity(USFirstAlertActivity.class, next).setup().get();
        // The privacy link opens a page whose address travels in the "url" extra.
        alert.findViewById(R.id.tvFirstAgreeYSZC).performClick();
        assertEquals(UserSystemUtils.APP_PRIVACY_URL, shadowOf(alert).getNextStartedActivity().getStringExtra("url"));
        alert.findViewById(R.id.btnFirstAgree).performClick();
        // Agreeing moves on only after posted work runs, so the looper is drained before the next
        // start is read.
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
        // Consent is recorded as isCanShow = 1 and isFirstShow = false; the defaults passed here
        // are the opposite values, so a missing key fails the check.
        assertEquals(1, sp.getInt("isCanShow", 0));
        assertFalse(sp.getBoolean("isFirstShow", true));

        // Consent given: the launcher loads the service config, then opens the main screen.
        ConfigInfo config = new ConfigInfo();
        // The version string is saved as given; only vipMoney = 30 is checked after the relaunch.
        config.version = "ptkts_vi141";
        config.vipMoney = 30;
        config.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
            }
        });
        idle();
        // Relaunching after consent loads the saved config into ApplicationLL.instance.configInfo
        // and goes straight to MainActivity, with no agreement screen.
        start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        idle();
        assertEquals(30, ApplicationLL.instance.configInfo.vipMoney);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingGoesOnRestrictedOrAgreesAfterAll() {
        Activity alert = Robolectric.buildActivity(USFirstAlertActivity.class).setup().get();
        alert.findViewById(R.id.btnFirstNotAgree).performClick();
        // Refusing does not leave at once; it first shows a dialog that offers a second chance.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling the dialog keeps refusal: isFirstShow stays true, isCanShow is not 1, and the
        // app still opens MainActivity in its restricted form.
        dialog.findViewById(R.id.cancelView).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(sp.getBoolean("isFirstShow", false));
        assertNotEquals(1, sp.getInt("isCanShow", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());

        alert = Robolectric.buildActivity(USFirstAlertActivity.class).setup().get();
        alert.findViewById(R.id.btnFirstNotAgree).performClick();
        // In a fresh agreement screen, pressing ok in the same dialog counts as agreeing and
        // writes the same two flags as the agree button.
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        idle();
        assertEquals(1, sp.getInt("isCanShow", 0));
        assertFalse(sp.getBoolean("isFirstShow", true));
        assertEquals(MainActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void meCenterShowsTheUserAndLeadsToTheVipOfferAndSettings() {
        // Signs up and logs in a new Bmob user so the personal centre has a nickname to show.
        LoginUser user = login("screens01", "小画家");
        SystemConst.adIsOpen = true;
        // Price 30 comes from this config; the second half clears it to reach the fallback price.
        ApplicationLL.instance.configInfo = new ConfigInfo();
        ApplicationLL.instance.configInfo.vipMoney = 30;
        FragmentActivity me = Robolectric.buildActivity(MeCenterActivity.class).setup().get();
        idle();
        // The activity hosts FragmentMine in R.id.container, as fragmentOf looks it up.
        assertTrue(fragmentOf(me) instanceof FragmentMine);
        assertEquals(user.nickName, ((TextView) me.findViewById(R.id.mine_user_name)).getText().toString());
        me.findViewById(R.id.tvSetting).performClick();
        assertEquals(USSettingActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        // The VIP entry opens ApaActivity; its intent is reused to build the offer screen.
        me.findViewById(R.id.llVipUpdate).performClick();
        Intent offer = shadowOf(me).getNextStartedActivity();
        assertEquals(ApaActivity.class.getName(), offer.getComponent().getClassName());

        // The VIP offer: the configured price and the VIP agreement.
        Activity apa = Robolectric.buildActivity(ApaActivity.class, offer).setup().get();
        // The price is checked with contains because the label may carry text around the number.
        assertTrue(((TextView) apa.findViewById(R.id.tvVipPrice)).getText().toString().contains("30"));
        apa.findViewById(R.id.tvVipAgreement).performClick();
        assertEquals(UserSystemUtils.APP_VIP_URL, shadowOf(apa).getNextStartedActivity().getStringExtra("url"));

        // Without config the month card costs 15; paying needs a logged-in user.
        ApplicationLL.instance.configInfo = null;
        // With no user, the pay button must send the user to the login screen instead of starting
        // a payment.
        ApplicationLL.instance.setLoginUser(null);
        apa = Robolectric.buildActivity(ApaActivity.class).setup().get();
        assertTrue(((TextView) apa.findViewById(R.id.tvVipPrice)).getText().toString().contains("15"));
        apa.findViewById(R.id.btnVipPay).performClick();
        assertEquals(USLoginActivity.class.getName(), shadowOf(apa).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackFromSettingsRefusesEmptyAndSavesTheMessage() {
        // A logged-in user is needed because the saved feedback row stores the user's object id.
        LoginUser user = login("screens02", "反馈者");
        Activity settings = Robolectric.buildActivity(USSettingActivity.class).setup().get();
        settings.findViewById(R.id.tvSetting1).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(USFeedBackActivity.class.getName(), next.getComponent().getClassName());

        Activity feedback = Robolectric.buildActivity(USFeedBackActivity.class, next).setup().get();
        // Submitting with empty content only shows a toast; the query afterwards proves no row
        // reached Bmob.
        feedback.findViewById(R.id.btnFeedBackSubmit).performClick();
        idle();
        assertEquals("请输入反馈内容!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedFeedBack().size());

        ((EditText) feedback.findViewById(R.id.etFeedBackContent)).setText("希望增加更多模板");
        ((EditText) feedback.findViewById(R.id.etFeedBackContact)).setText("qq12345");
        // The second submit saves one row whose imei field holds the user's object id, then closes
        // the screen.
        feedback.findViewById(R.id.btnFeedBackSubmit).performClick();
        idle();
        List<FeedBackInfo> saved = savedFeedBack();
        assertEquals(1, saved.size());
        assertEquals("希望增加更多模板", saved.get(0).content);
        assertEquals("qq12345", saved.get(0).contact);
        assertEquals(user.getObjectId(), saved.get(0).imei);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void accountCancellationDeletesTheUserAfterConfirmation() {
        // Stored account and password let the test check that the login screen shown after
        // deletion starts empty.
        login("screens03", "注销者");
        sp.putString(UserSystemUtils.LOGIN_ACCOUNT, "screens03");
        sp.putString(UserSystemUtils.LOGIN_PASSWORD, "123456");
        Activity settings = Robolectric.buildActivity(USSettingActivity.class).setup().get();
        settings.findViewById(R.id.tvAccountOut).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(USAccountManageActivity.class.getName(), next.getComponent().getClassName());

        Activity manage = Robolectric.buildActivity(USAccountManageActivity.class, next).setup().get();
        manage.findViewById(R.id.btnAccountDelete).performClick();
        // The cancel button's id is spelt cancleView; cancelling keeps the Bmob session.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancleView).performClick();
        idle();
        assertNotNull(LoginUser.getCurrentUser(LoginUser.class));

        manage.findViewById(R.id.btnAccountDelete).performClick();
        // Confirming deletes the account: the Bmob session, the app's login user and auto-login
        // are all cleared, and the login screen opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        idle();
        assertNull(LoginUser.getCurrentUser(LoginUser.class));
        assertNull(ApplicationLL.instance.getLoginUser());
        assertFalse(sp.getBoolean(UserSystemUtils.IS_AUTO_LOGIN, true));
        Intent loginScreen = shadowOf(manage).getNextStartedActivity();
        assertEquals(USLoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        USLoginActivity loginActivity = Robolectric.buildActivity(USLoginActivity.class, loginScreen).setup().get();
        // The login fields stay empty even though credentials were stored before deletion.
        assertEquals("", loginActivity.etAccount.getText().toString());
        assertEquals("", loginActivity.etPassword.getText().toString());
        // A one-element array lets the anonymous listener hand its error out; a login error with
        // the old credentials shows the account is gone on the server.
        final BmobException[] error = new BmobException[1];
        LoginUser again = new LoginUser();
        again.setUsername("screens03");
        again.setPassword("123456");
        again.login(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser u, BmobException e) {
                error[0] = e;
            }
        });
        idle();
        assertNotNull(error[0]);
    }

    @Test
    public void permissionsScreenAsksForStorageOnlyWhenMissingAndShowsItOnlyWhenGranted() {
        Activity settings = Robolectric.buildActivity(USSettingActivity.class).setup().get();
        settings.findViewById(R.id.appAgreeList).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(USAuthorityManageActivity.class.getName(), next.getComponent().getClassName());

        Activity authority = Robolectric.buildActivity(USAuthorityManageActivity.class, next).setup().get();
        TextView status = authority.findViewById(R.id.tvStorageStatus);
        // Storage permission starts out not granted, so the status reads as off.
        assertEquals("未开启，去开启", status.getText().toString());
        authority.findViewById(R.id.llStoragePermission).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(authority).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // One of the two refused: still off.
        authority.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1});
        assertEquals("未开启，去开启", status.getText().toString());
        // Asked again on a new visit, the user grants both.
        authority = Robolectric.buildActivity(USAuthorityManageActivity.class).setup().get();
        authority.findViewById(R.id.llStoragePermission).performClick();
        // The grant is recorded in the shadow application first, so the screen's permission check
        // sees it when it handles the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which means every permission was granted.
        authority.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals("已开启", ((TextView) authority.findViewById(R.id.tvStorageStatus)).getText().toString());
        // Granted already: nothing is asked.
        authority = Robolectric.buildActivity(USAuthorityManageActivity.class).setup().get();
        // With the permissions already held, clicking asks nothing, so no request is recorded.
        authority.findViewById(R.id.llStoragePermission).performClick();
        assertNull(shadowOf(authority).getLastRequestedPermission());
    }

    @Test
    public void templateEditorAddsWordsAndSavesThePicture() throws Exception {
        // A 400×300 solid blue PNG in the cache directory is the picture the editor opens through
        // the "image_path" extra.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.png");
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PSImageActivity ps = Robolectric.buildActivity(PSImageActivity.class,
                new Intent().putExtra("image_path", picture.getPath())).setup().get();
        idle();
        assertEquals("模板合成", ((TextView) ps.findViewById(R.id.tvTitle)).getText().toString());
        FrameLayout content = ps.findViewById(R.id.flImageContent);
        View parent = ps.findViewById(R.id.flImageParent);
        // The image frame keeps the source's 4:3 shape within 2% and fills the parent in at least
        // one direction.
        assertEquals(4 / 3f, content.getWidth() / (float) content.getHeight(), 0.02f);
        assertTrue(content.getWidth() == parent.getWidth() || content.getHeight() == parent.getHeight());

        ps.findViewById(R.id.btnAddWord).performClick();
        Intent addWord = shadowOf(ps).getNextStartedActivity();
        assertEquals(AddWordActivity.class.getName(), addWord.getComponent().getClassName());
        // The word comes back as the activity result under "add_word_tag", as AddWordActivity
        // would return it.
        DiyLayerBean word = new DiyLayerBean();
        word.editWord = "新年快乐万事如意";
        word.editWordColor = "#FF0000";
        // A line length of 4 breaks the 8-character text into two lines of 4, which is why the
        // expected text is "新年快乐\n万事如意".
        word.editWordLineLength = 4;
        shadowOf(ps).receiveResult(addWord, Activity.RESULT_OK, new Intent().putExtra("add_word_tag", word));
        idle();
        // Two children: the picture plus the new word view at index 1.
        assertEquals(2, content.getChildCount());
        assertEquals("新年快乐\n万事如意", ((TextView) content.getChildAt(1)).getText().toString());

        ps.findViewById(R.id.btnSaveImage).performClick();
        // The preview start is polled with waitStarted because it may come only after work outside
        // the main looper finishes.
        Intent preview = waitStarted(ps);
        assertEquals(PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("image_path"));
        assertEquals("ps_image", saved.getParentFile().getName());
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // The saved file keeps the source width of 400, not the on-screen size.
        assertEquals(400, result.getWidth());
        // Counting pixels high in red and low in blue separates the red text from the blue
        // background; more than 50 shows the word was drawn into the saved picture.
        int red = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                int c = result.getPixel(x, y);
                if (Color.red(c) > 200 && Color.blue(c) < 80) red++;
            }
        }
        assertTrue(red > 50);
    }

    /**
     * Every user is created with the password 123456, which the cancellation test reuses to try
     * logging in again.
     */
    private static LoginUser login(String name, String nickName) {
        LoginUser user = new LoginUser();
        user.setUsername(name);
        user.setPassword("123456");
        user.nickName = nickName;
        user.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser u, BmobException e) {
            }
        });
        idle();
        // The user is read back from the Bmob session after signUp, so the returned object carries
        // its object id.
        LoginUser current = LoginUser.getCurrentUser(LoginUser.class);
        ApplicationLL.instance.setLoginUser(current);
        return current;
    }

    /**
     * Queries all FeedBackInfo rows; the callback fills the list during idle(), so it is read only
     * after that.
     */
    private static List<FeedBackInfo> savedFeedBack() {
        final List<FeedBackInfo> rows = new ArrayList<>();
        new BmobQuery<FeedBackInfo>().findObjects(new FindListener<FeedBackInfo>() {
            @Override
            public void done(List<FeedBackInfo> list, BmobException e) {
                rows.addAll(list);
            }
        });
        idle();
        return rows;
    }

    private static Fragment fragmentOf(FragmentActivity activity) {
        // Returns null when nothing is attached to R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Polls up to 100 times, idling and then sleeping 50 ms each round, so about 5 s in all;
     * returns null if nothing was started.
     */
    private static Intent waitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        return null;
    }

    private static void idle() {
        // Draining five times also runs work that tasks posted while the looper was already being
        // drained.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
