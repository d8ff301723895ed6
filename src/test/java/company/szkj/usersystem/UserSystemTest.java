/*
 * Drives the app's register, login, start, main, banner and "mine" screens under Robolectric and
 * checks what they leave in the Bmob JSON table files under the app's files dir, in the sp_ptkt
 * preferences, in ApplicationLL and in the static SystemConst flags. Bmob calls do their work at
 * once but post their callbacks to the main looper. So each step that waits on a save, query or
 * login idles the looper before asserting. Helpers create accounts and rows through the Bmob API.
 * seedOrders writes OrderInfo.json by hand to get orders created on past days, and table reads a
 * table file back as raw text for contains checks.
 */
package company.szkj.usersystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.yljt.platform.utils.SPUtils;

import company.szkj.piximage.AppStartActivity;
import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.common.SystemConst;
import company.szkj.piximage.model.ConfigInfo;
import company.szkj.piximage.model.PTBannerInfo;
import company.szkj.piximage.ui.MainActivity;
import company.szkj.piximage.ui.main.MeCenterActivity;

import com.yljt.platform.widget.dailog.LDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Accounts, service config, banners and VIP state through the app's screens, on the device store
 * of the cloud stand-in (its tables are JSON files; tests seed rows with past dates there).
 */
@RunWith(RobolectricTestRunner.class)
public class UserSystemTest {
    /**
     * Robolectric's application for the current test; the helpers use it for package info, the
     * files dir and resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The sp_ptkt preference file, where the tests read the saved login account and password,
     * pay_result_flag_wx and task_comment.
     */
    private final SPUtils sp = new SPUtils(app, "sp_ptkt");

    /**
     * Runs after every test because static fields can keep their values from one test to the next:
     * startLoadsTheConfigOfThisVersion turns adIsOpen on and IS_PINGJIA_THIS off.
     */
    @After
    public void resetFlags() {
        SystemConst.adIsOpen = false;
        SystemConst.IS_PINGJIA_THIS = true;
        SystemConst.isForBidUse = false;
        LDialog.closeLDialog();
    }

    /**
     * Each failing attempt breaks one rule, so each toast shows which rule the screen applies;
     * these toasts are read without idling, so the input checks run inside the click itself.
     */
    @Test
    public void registerChecksInputAndSavesUserWithRandomNickname() {
        // setup() takes the screen through create, start and resume, so its views can be found and
        // clicked.
        USRegisterActivity a = Robolectric.buildActivity(USRegisterActivity.class).setup().get();
        register(a, "abcdef", "123456", "123456");
        assertEquals("请先勾选同意隐私政策和用户协议!", ShadowToast.getTextOfLatestToast());
        // Clicking tvUserRegister ticks the agreement for this screen, so the attempts after it
        // reach the input checks.
        a.findViewById(R.id.tvUserRegister).performClick();
        register(a, "", "", "");
        assertEquals("账号密码不能为空噢!", ShadowToast.getTextOfLatestToast());
        // "abc" has 3 characters, under the 6 the screen needs.
        register(a, "abc", "123456", "123456");
        assertEquals("账号至少6位!", ShadowToast.getTextOfLatestToast());
        register(a, "abcdef", "123", "123");
        assertEquals("密码至少6位!", ShadowToast.getTextOfLatestToast());
        register(a, "abcdef", "123456", "654321");
        assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // The spaces around the account are expected to be dropped, since the saved user name
        // below is "abcdef".
        register(a, " abcdef ", "123456", "123456");
        // The sign-up result arrives through a callback posted to the main looper, so the toast
        // and the finish show only after idling.
        idle();
        assertEquals("注册成功，快去登录体验吧！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // A successful sign-up also becomes Bmob's current user, which is how the test reads back
        // the saved row.
        LoginUser saved = LoginUser.getCurrentUser(LoginUser.class);
        assertEquals("abcdef", saved.getUsername());
        assertFalse(saved.nickName.isEmpty());

        // A fresh screen with the same account: signUp fails because the name is taken (code 202),
        // and the screen must stay open with the failure toast.
        USRegisterActivity again = Robolectric.buildActivity(USRegisterActivity.class).setup().get();
        again.findViewById(R.id.tvUserRegister).performClick();
        register(again, "abcdef", "999999", "999999");
        idle();
        assertEquals("注册失败,账号有可能被占用！", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginChecksInputAndStoresAccountUseCountVersionAndDevice() {
        // Creates the account directly through Bmob, so the login screen has a row to check
        // against.
        signUp("abcdef", "123456");
        USLoginActivity a = Robolectric.buildActivity(USLoginActivity.class).setup().get();
        login(a, "abcdef", "123456");
        // On this screen a missing agreement is reported in an alert dialog, not a toast.
        assertEquals("请先勾选同意隐私政策和用户协议!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        a.findViewById(R.id.tvUserLogin).performClick();
        login(a, "", "");
        assertEquals("账号密码不能为空噢!", ShadowToast.getTextOfLatestToast());
        login(a, "abc", "123456");
        assertEquals("账号至少6位!", ShadowToast.getTextOfLatestToast());
        login(a, "abcdef", "123");
        assertEquals("密码至少6位!", ShadowToast.getTextOfLatestToast());
        // A wrong password of the right length passes the input checks and fails in Bmob's login,
        // so it needs an idle and must leave ApplicationLL without a user.
        login(a, "abcdef", "654321");
        idle();
        assertEquals("登录失败，请检查账号密码是否正确！", ShadowToast.getTextOfLatestToast());
        assertNull(ApplicationLL.instance.getLoginUser());

        login(a, "abcdef", "123456");
        idle();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // A successful login keeps the account and password in sp_ptkt;
        // mainScreenLogsInAutomaticallyAndRepairsLostPayment relies on these keys.
        assertEquals("abcdef", sp.getString("login_account"));
        assertEquals("123456", sp.getString("login_password"));
        LoginUser user = ApplicationLL.instance.getLoginUser();
        assertEquals("abcdef", user.getUsername());
        LoginUser saved = LoginUser.getCurrentUser(LoginUser.class);
        assertEquals(1, saved.useCounts);
        assertEquals("ptkts_vi141_tencent", saved.downloadChannel);
        // Robolectric may leave versionName null, and the expected value is then the empty string.
        assertEquals(packageInfo().versionName == null ? "" : packageInfo().versionName, saved.currentVersion);
        assertEquals(Build.BRAND + "_" + Build.MODEL, saved.mobileName);
    }

    @Test
    public void mainScreenLogsInAutomaticallyAndRepairsLostPayment() throws Exception {
        signUp("abcdef", "123456");
        // A stored account with the wrong password makes the main screen's automatic login fail,
        // leaving no user.
        sp.putString("login_account", "abcdef");
        sp.putString("login_password", "654321");
        startMain();
        idle();
        assertNull(ApplicationLL.instance.getLoginUser());

        // a paid order whose result was lost: the login makes the user VIP and saves the order
        sp.putString("login_password", "123456");
        sp.putBoolean("pay_result_flag_wx", true);
        startMain();
        idle();
        LoginUser user = ApplicationLL.instance.getLoginUser();
        assertEquals("abcdef", user.getUsername());
        assertEquals(1, user.useCounts);
        assertTrue(user.isVip);
        // The repair is expected to take spentMoney from 0 on the new account to 15.
        assertEquals(15, user.spentMoney, 0);
        assertTrue(LoginUser.getCurrentUser(LoginUser.class).isVip);
        String orders = table("OrderInfo");
        // The repair order must carry the user's objectId, tying it to this account.
        assertTrue(orders.contains("掉单暂补月卡") && orders.contains(user.getObjectId()));

        // the main screen's resume repairs a logged-in non-VIP user the same way
        user.isVip = false;
        user.spentMoney = 0;
        // The user changed above is the object ApplicationLL holds, so the new screen's resume
        // sees a non-VIP user although nothing was saved.
        startMain();
        idle();
        assertTrue(LoginUser.getCurrentUser(LoginUser.class).isVip);
        assertEquals(15, LoginUser.getCurrentUser(LoginUser.class).spentMoney, 0);
        assertTrue(table("OrderInfo").contains("微信掉单暂补月卡"));
        // once VIP the flag is cleared
        startMain();
        // With a default of true, this check fails if the key is merely removed; the flag must be
        // written as false, by the end of startMain's setup and 100 ms idle.
        assertFalse(sp.getBoolean("pay_result_flag_wx", true));
    }

    @Test
    public void startLoadsTheConfigOfThisVersion() {
        sp.putInt("isCanShow", 1);
        ConfigInfo other = new ConfigInfo();
        other.version = "ptkts_vi140";
        other.adIsOpen = true;
        // The version ptkts_vi140 differs from the one this build loads, so start must ignore the
        // row: no config, and ads stay off.
        save(other);
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        idle();
        assertNull(ApplicationLL.instance.configInfo);
        assertFalse(SystemConst.adIsOpen);
        // The start screen goes on to MainActivity whether or not a config row matches.
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        ConfigInfo config = new ConfigInfo();
        // ptkts_vi141 is the start of the download channel saved at login (ptkts_vi141_tencent),
        // and this row is expected to be loaded.
        config.version = "ptkts_vi141";
        config.adIsOpen = true;
        config.enableFreeUse = true;
        config.ktApiKey = "key-1";
        save(config);
        start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        idle();
        assertEquals("key-1", ApplicationLL.instance.configInfo.ktApiKey);
        assertTrue(SystemConst.adIsOpen);
        // With this row loaded, IS_PINGJIA_THIS is expected to go from true, its value after
        // resetFlags, to false.
        assertFalse(SystemConst.IS_PINGJIA_THIS);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeBannerShowsSavedRowsOrTheTwoLocalPages() {
        // With no PTBannerInfo rows the pager shows the two bundled images; the pages go into a
        // set because their order is not checked.
        Activity main = startMain().get();
        Set<Integer> images = new HashSet<>();
        for (View page : bannerPages(main)) {
            // getCreatedFromResId names the drawable resource that each page's image was built
            // from.
            images.add(shadowOf(((ImageView) page.findViewById(R.id.banner_image)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.home_banner0, R.drawable.home_banner1)), images);

        // Two type-2 rows replace the bundled pages; clicking a page must open a screen with that
        // row's jumpUrl as the "url" extra.
        save(banner("2", "http://example.com/a"));
        save(banner("2", "http://example.com/b"));
        main = startMain().get();
        Set<String> opened = new HashSet<>();
        for (View page : bannerPages(main)) {
            page.performClick();
            // getNextStartedActivity takes the started intent off the queue, so each click reads
            // its own.
            opened.add(shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        }
        assertEquals(new HashSet<>(Arrays.asList("http://example.com/a", "http://example.com/b")), opened);
    }

    @Test
    public void vipStateFollowsTheOrders() throws Exception {
        // normal: a month bought today
        LoginUser user = vipUser();
        seedOrders(user, order(0, 31));
        TextView due = vipDue();
        // The expected due date is the creation day plus the bought days plus one: 0 + 31 + 1
        // gives day(32).
        assertEquals(day(32) + "到期", due.getText().toString());
        // A far-off due date writes no VipDueInfo row for the user.
        assertFalse(table("VipDueInfo").contains(user.getObjectId()));

        // due soon: 1 day left of the first order when the second came, then 11 days: due in 3 days
        seedOrders(user, order(-40, 31) + "," + order(-10, 11));
        due = vipDue();
        assertEquals(day(3) + "到期", due.getText().toString());
        assertEquals("会员快要到期了，为了不影响您的使用请尽快续费!", ShadowToast.getTextOfLatestToast());
        assertTrue(table("VipDueInfo").contains("会员还有3天到期"));
        assertTrue(LoginUser.getCurrentUser(LoginUser.class).isVip);

        // due: the month ran out 8 days ago; VIP is closed and logged
        seedOrders(user, order(-40, 31));
        due = vipDue();
        // A single 31-day order made 40 days ago gives -40 + 31 + 1, a due date of day(-8).
        assertEquals("已于" + day(-8) + "到期，尽快续费", due.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(table("VipDueInfo").contains("会员已到期"));
        // user is the object ApplicationLL holds, so closing VIP must show both in memory and in
        // the saved row.
        assertFalse(user.isVip);
        assertFalse(LoginUser.getCurrentUser(LoginUser.class).isVip);
    }

    @Test
    public void renameInMineSavesTheNickname() {
        LoginUser user = signUp("abcdef", "123456");
        // No login screen runs here, so the new account is set as the login user by hand.
        ApplicationLL.instance.setLoginUser(user);
        Activity me = Robolectric.buildActivity(MeCenterActivity.class).setup().get();
        idle();
        me.findViewById(R.id.tv_mine_nickname).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.lDialogInput)).setText("0123456789012345678901234567890");
        // The input has 31 characters and is expected to be turned down with the length tip.
        input.findViewById(R.id.okView).performClick();
        assertEquals(app.getString(R.string.mine_nickname_max_tip), ShadowToast.getTextOfLatestToast());

        me.findViewById(R.id.tv_mine_nickname).performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.lDialogInput)).setText("新名字");
        input.findViewById(R.id.okView).performClick();
        // The accepted name is saved through Bmob, so the view and the saved row are checked after
        // idling.
        idle();
        assertEquals("新名字", ((TextView) me.findViewById(R.id.mine_user_name)).getText().toString());
        assertEquals("新名字", LoginUser.getCurrentUser(LoginUser.class).nickName);
    }

    @Test
    public void ratingTheAppForTenSecondsGivesOneVipDay() throws Exception {
        LoginUser user = signUp("abcdef", "123456");
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.app";
        store.activityInfo.name = "store.app.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        save(banner("6", ""));
        ActivityController<MainActivity> main = startMain();
        // The login user is set after the screen is up; the reward is checked on this object's
        // saved row.
        ApplicationLL.instance.setLoginUser(user);

        // back after 5 seconds: no reward
        bannerPages(main.get()).iterator().next().performClick();
        // The only saved banner row is the type-6 one, so the first page in the set is clicked,
        // and the started intent must carry the market URI.
        assertEquals(market.getData(), shadowOf(main.get()).getNextStartedActivity().getData());
        main.pause();
        // Pausing, advancing the main looper's clock by 5 seconds and resuming plays a visit to
        // the store that is shorter than the ten seconds named in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.resume();
        idle();
        assertFalse(user.isVip);

        bannerPages(main.get()).iterator().next().performClick();
        main.pause();
        // 12 seconds is over the ten, so the resume is expected to grant one VIP day, set
        // task_comment and log a task-reward order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        main.resume();
        idle();
        assertTrue(LoginUser.getCurrentUser(LoginUser.class).isVip);
        assertTrue(sp.getBoolean("task_comment", false));
        assertTrue(table("OrderInfo").contains("任务奖励天卡"));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜你获得1天Vip试用机会!", shadowOf(popup).getMessage());
    }

    /**
     * Runs every task due now on the main looper, including posted Bmob callbacks; the clock does
     * not move, so delayed posts stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the three fields and submits without idling. Checks that answer at once can be read
     * right away, while results from Bmob need idle() first.
     */
    private void register(Activity a, String account, String password, String again) {
        ((EditText) a.findViewById(R.id.etAccount)).setText(account);
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
        ((EditText) a.findViewById(R.id.etPasswordAgain)).setText(again);
        a.findViewById(R.id.btnSubmit).performClick();
    }

    private void login(Activity a, String account, String password) {
        ((EditText) a.findViewById(R.id.etAccount)).setText(account);
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
        a.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * BmobUser.signUp also marks the new account as Bmob's current user. idle() runs the posted
     * callback, and the returned object already carries the objectId that insert set on it.
     */
    private LoginUser signUp(String name, String password) {
        LoginUser user = new LoginUser();
        user.setUsername(name);
        user.setPassword(password);
        user.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser result, BmobException e) {
            }
        });
        idle();
        return user;
    }

    /**
     * Inserts the row into the table named after its class, with createdAt set to now; the empty
     * listener ignores any error.
     */
    private void save(BmobObject row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
            }
        });
        idle();
    }

    private PTBannerInfo banner(String type, String url) {
        PTBannerInfo banner = new PTBannerInfo();
        banner.type = type;
        banner.jumpUrl = url;
        banner.title = "t";
        banner.imageUrl = "";
        return banner;
    }

    /**
     * Turns the checked exception of getPackageInfo into an AssertionError, so callers need no
     * throws clause.
     */
    private PackageInfo packageInfo() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The main screen behind the signing check: a certificate that is not the app's own. */
    private ActivityController<MainActivity> startMain() {
        PackageInfo info = packageInfo();
        info.signatures = new Signature[]{new Signature("0102030405")};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Each call builds a new MainActivity; the screens from earlier calls are not destroyed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs main-looper work posted with a delay of up to 100 ms, such as the callbacks of the
        // screen's Bmob calls; later posts stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    private Set<View> bannerPages(Activity main) {
        // The banner view's first child is taken as the pager, and its children are the pages.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        Set<View> pages = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        return pages;
    }

    private LoginUser vipUser() {
        // The user name is fixed and a second signUp with it would fail, so this can be called
        // only once per test; update() then saves isVip and spentMoney over the row.
        LoginUser user = signUp("vipuser", "123456");
        user.isVip = true;
        user.spentMoney = 15;
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        idle();
        ApplicationLL.instance.setLoginUser(user);
        return user;
    }

    /**
     * Opens a new MeCenterActivity and idles so that its queries finish before the due text is
     * read.
     */
    private TextView vipDue() {
        Activity me = Robolectric.buildActivity(MeCenterActivity.class).setup().get();
        idle();
        return me.findViewById(R.id.tvVipDue);
    }

    /**
     * One OrderInfo row as JSON, created the given number of days from now (negative for the
     * past), with %s left for the user's id. The id is "o" plus the offset, so two orders in one
     * seed need different offsets.
     */
    private String order(int createdDaysAgo, int days) {
        return "{\"objectId\":\"o" + createdDaysAgo + "\",\"createdAt\":\"" + time(createdDaysAgo)
                + "\",\"buyVipDay\":" + days + ",\"imei\":\"%s\"}";
    }

    /**
     * Writes the table file directly and replaces any rows in it, because save() always stamps
     * createdAt with the current time; the path is the one the Bmob table uses.
     */
    private void seedOrders(LoginUser user, String rows) throws Exception {
        File file = new File(app.getFilesDir(), "bmob/OrderInfo.json");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("[" + rows.replace("%s", user.getObjectId()) + "]").getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * An absent table file gives an empty string, so contains checks fail instead of throwing.
     */
    private String table(String name) throws Exception {
        File file = new File(app.getFilesDir(), "bmob/" + name + ".json");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Uses the same pattern and default time zone as Bmob's createdAt. The long factor keeps the
     * product from overflowing int: -40 days gives -3,456,000,000 ms.
     */
    private static String time(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static String day(int days) {
        // The yyyy-MM-dd part, as shown in the due text.
        return time(days).substring(0, 10);
    }
}
