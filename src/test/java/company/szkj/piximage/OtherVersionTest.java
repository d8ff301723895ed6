/*
 * Robolectric tests that start screens directly, drive them with clicks, key events, picker
 * results and fragment transactions, and check the intents, results, toasts and finishing state
 * that follow. Each test builds its activities with Robolectric. Shared helpers host a fragment in
 * a bare FragmentActivity, reach the list inside a PtrRecyclerView, read a TextView's text and
 * drain the main looper. Several checks depend on order: queued intents are cleared before a click
 * so the next read matches it, and posted work shows up only after idle() or idleFor runs the main
 * looper.
 */
package company.szkj.piximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.widget.recyclerview.PtrRecyclerView;

import company.szkj.piximage.core.DeepWaterUtils;
import company.szkj.piximage.imageframe.AddWordActivity;
import company.szkj.piximage.imageframe.DiyLayerBean;
import company.szkj.piximage.main.result.MineMakingImagesFragment;
import company.szkj.piximage.ui.imageframe.HighBaseImageActivity;
import company.szkj.piximage.ui.jointimage.MyJointImageFragment;
import company.szkj.piximage.ui.main.MeCenterActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USLoginActivity;
import company.szkj.usersystem.USSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Screens that nothing in the running app opens, started directly, and the other version's screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionTest {
    /**
     * Robolectric's application, used to shadow the package manager and to resolve string
     * resources for comparison.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rootMainSendsPicturesToThisVersionsEditorsAndItsExitOffersRating() throws Exception {
        // A LoginUser is set on the application singleton before MainActivity is built, so the
        // screen starts with one already present.
        ApplicationLL.instance.setLoginUser(new LoginUser());
        // The signature is installed before MainActivity is built, so anything its setup reads
        // from package info sees this value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Even after setup and a drained looper leave the main screen finishing, its views still
        // answer the clicks and results below.
        idle();
        assertTrue(main.isFinishing());
        // Each row pairs a home button id, the request code its picker must use, and the editor
        // class the picked image goes to.
        Object[][] pickers = {{R.id.llHomeBtn0, 10075, company.szkj.piximage.main.kt.PickerImagePixActivity.class},
                {R.id.llHomeBtn3, 10066, company.szkj.piximage.main.mosaic.MosaicImageActivity.class}};
        for (Object[] p : pickers) {
            Thread.sleep(800); // the picker ignores a second opening within 800 ms
            // Drops intents queued by earlier steps, so the next read returns the picker started
            // by this click.
            shadowOf(main).clearNextStartedActivities();
            main.findViewById((Integer) p[0]).performClick();
            // Read as a for-result start so that both the request code and the intent can be fed
            // back through receiveResult.
            ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(p[1], picker.requestCode);
            // Cleared again so that the editor launch is the only queued intent once the result is
            // delivered.
            shadowOf(main).clearNextStartedActivities();
            LocalMedia media = new LocalMedia();
            // This Android Q path is the value the editor intent must carry as image_path.
            media.setAndroidQToPath("/sdcard/DCIM/a.png");
            // putIntentResult wraps the one-item media list into the data intent, delivered with
            // RESULT_OK as a real pick would be.
            shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
            Intent editor = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) p[2]).getName(), editor.getComponent().getClassName());
            assertEquals("/sdcard/DCIM/a.png", editor.getStringExtra("image_path"));
        }

        // Its exit dialog: OK goes to rate the app (no store here), cancel closes every screen.
        Activity opened = Robolectric.buildActivity(TeachSpeakActivity.class).setup().get();
        // The back key on the main screen raises its exit dialog, and the latest dialog is the one
        // just shown.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.okView).performClick();
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
        // OK leaves other open activities, such as the tutorial screen, running.
        assertFalse(opened.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancleView).performClick();
        // Cancel finishes the tutorial screen too, although it was started separately from main.
        assertTrue(opened.isFinishing());
    }

    @Test
    public void otherVersionsMineAsksToLogInFirst() {
        FragmentActivity me = Robolectric.buildActivity(MeCenterActivity.class).setup().get();
        // commitNow places the fragment into the container synchronously, so its views exist
        // before the looper is drained.
        me.getSupportFragmentManager().beginTransaction().replace(R.id.container, new company.szkj.piximage.center.FragmentMine()).commitNow();
        idle();
        // The search is limited to the container, so the title found is the fragment's own
        // tvTitle.
        assertEquals("个人中心", text(me.findViewById(R.id.container), R.id.tvTitle));
        assertEquals(View.VISIBLE, me.findViewById(R.id.llUSLoginArea).getVisibility());
        me.findViewById(R.id.tvSetting).performClick();
        assertEquals(USSettingActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        // Tapping the nickname opens the login screen directly, and no dialog appears on the way.
        me.findViewById(R.id.tv_mine_nickname).performClick();
        assertEquals(USLoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedWorksAndJoinedPicturesAreListedAndOpen() {
        // Saves a blank 40x30 bitmap through DeepWaterUtils under the ps_image tag; tapping the
        // listed work must send back the returned path.
        String saved = DeepWaterUtils.addDeepWater(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "ps_image");
        FragmentActivity works = host(new MineMakingImagesFragment());
        assertEquals("我制作的作品", text(works, R.id.tvTitle));
        View empty = works.findViewById(R.id.llEmpty);
        // The first tab shows the empty note even though a work was saved; the work appears only
        // after tab index 1 is selected.
        assertEquals(View.VISIBLE, empty.getVisibility());
        ((TabLayout) works.findViewById(R.id.tlHomeTab)).getTabAt(1).select();
        idle();
        assertEquals(View.GONE, empty.getVisibility());
        // Tapping the first row's image must start an intent whose image_path is the saved file.
        list(works).getChildAt(0).findViewById(R.id.ivDesignItemImage).performClick();
        assertEquals(saved, shadowOf(works).getNextStartedActivity().getStringExtra("image_path"));

        // My joins: empty until a join is saved; tapping the empty note goes back.
        FragmentActivity joins = host(new MyJointImageFragment());
        assertEquals(app.getString(R.string.image_joint_my), text(joins, R.id.tvTitle));
        // With no joins saved yet, tapping the empty note finishes the host activity.
        joins.findViewById(R.id.llEmpty).performClick();
        assertTrue(joins.isFinishing());
        String joined = BitmapReadUtils.savePNGToSD(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888), "");
        // A new host is built after saving, so the fragment loads its list with the file present
        // and shows exactly one item.
        joins = host(new MyJointImageFragment());
        assertEquals(View.GONE, joins.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(1, list(joins).getAdapter().getItemCount());
        list(joins).getChildAt(0).findViewById(R.id.ivDesignItemImage).performClick();
        assertEquals(joined, shadowOf(joins).getNextStartedActivity().getStringExtra("image_path"));
    }

    @Test
    public void addWordReturnsTheTextWithItsColourAndLineLength() {
        // The add_word_tag extra fills the edit box with existing text.
        Activity add = Robolectric.buildActivity(AddWordActivity.class, new Intent().putExtra("add_word_tag", "原来的字")).setup().get();
        EditText word = add.findViewById(R.id.etAddWord);
        assertEquals("原来的字", word.getText().toString());
        // Confirming with empty text shows the input hint toast and keeps the screen open.
        word.setText("");
        add.findViewById(R.id.ivAddSure).performClick();
        assertEquals(app.getString(R.string.input_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        word.setText("你好世界");
        ((ViewGroup) ((ViewGroup) add.findViewById(R.id.llWordColor)).getChildAt(0)).getChildAt(3).performClick();
        ((SeekBar) add.findViewById(R.id.sbLineLength)).setProgress(0);
        assertEquals("每行字数:1", text(add, R.id.tvLineLength));
        add.findViewById(R.id.ivAddSure).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The result comes back as a serialized DiyLayerBean under the same add_word_tag key used
        // for input.
        DiyLayerBean layer = (DiyLayerBean) shadowOf(add).getResultIntent().getSerializableExtra("add_word_tag");
        assertEquals("你好世界", layer.editWord);
        assertEquals("#F44336", layer.editWordColor);
        assertEquals(1, layer.editWordLineLength);

        add = Robolectric.buildActivity(AddWordActivity.class).setup().get();
        // Cancel finishes after a delay: the screen is still open right after the click, and it
        // finishes with RESULT_CANCELED once the looper has advanced 300 ms.
        add.findViewById(R.id.ivAddCancel).performClick();
        assertFalse(add.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
    }

    @Test
    public void tutorialAndEditorStartedDirectly() {
        Activity teach = Robolectric.buildActivity(TeachSpeakActivity.class).setup().get();
        assertEquals("使用教程", text(teach, R.id.tvTitle));
        assertEquals(app.getString(R.string.teach_content), text(teach, R.id.tvExpContent));
        // The left icon in the title bar closes the tutorial.
        teach.findViewById(R.id.ivLeft).performClick();
        assertTrue(teach.isFinishing());

        // The editor without a readable picture says so and closes.
        Activity editor = Robolectric.buildActivity(HighBaseImageActivity.class,
                new Intent().putExtra("image_path", "/sdcard/none.png")).setup().get();
        assertEquals("图片编辑", text(editor, R.id.tvTitle));
        assertEquals("图片读取失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    /**
     * Hosts the fragment in the content view of a bare FragmentActivity; commitNow attaches it
     * synchronously and idle() runs any work it posted.
     */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    /**
     * The RecyclerView sits inside the PtrRecyclerView wrapper and is reached through
     * getRefreshableView.
     */
    private static RecyclerView list(Activity activity) {
        return ((PtrRecyclerView) activity.findViewById(R.id.ptrRecyclerView)).getRefreshableView();
    }

    /**
     * Searches the whole decor view, so ids from both activity and fragment layouts are found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Fails the test with a ClassCastException or NullPointerException if the id is missing or is
     * not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper's due tasks five times over, giving chained posts several passes before
     * assertions read the views.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
