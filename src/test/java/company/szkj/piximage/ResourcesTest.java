package company.szkj.piximage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** The ids whose numbers PickerImagePixActivity, ClearImageActivity and FragmentMine write. */
    @Test
    public void pinnedIdsKeepTheNumbersTheCodeWrites() {
        assertArrayEquals(new int[]{0x7f090075, 0x7f09007d, 0x7f090082, 0x7f090083, 0x7f090084, 0x7f090085,
                        0x7f090144, 0x7f09017b, 0x7f09017c, 0x7f090194, 0x7f09019c, 0x7f09019e, 0x7f0901a3,
                        0x7f0902a3, 0x7f0902c4, 0x7f0902c8, 0x7f0902e4, 0x7f0902fb},
                new int[]{R.id.btnAiMatting, R.id.btnMosaicSave, R.id.btnPixBg, R.id.btnPixCut, R.id.btnPixEraser,
                        R.id.btnPixLast, R.id.ivLeft, R.id.llVipUpdate, R.id.mine_fans_count, R.id.mine_focus_count,
                        R.id.mine_integral_layout, R.id.mine_login_count, R.id.mine_share_count, R.id.tvComplete,
                        R.id.mine_user_vip, R.id.tvSetting, R.id.tvVipDue, R.id.tv_mine_nickname});
    }

    /** Every layout of the app inflates under the app's theme, custom views included. */
    @Test
    public void everyLayoutInflates() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String[] files = new File("src/main/res/layout").list();
        assertTrue(files.length > 30);
        for (String file : files) {
            String name = file.replace(".xml", "");
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            try {
                assertNotNull(name, LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
