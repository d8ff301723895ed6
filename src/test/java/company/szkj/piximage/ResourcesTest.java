/*
 * Inflates every XML file under src/main/res/layout in an AppCompatActivity and fails with the
 * layout's name when inflation throws or returns null.
 */
package company.szkj.piximage;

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

    /** Every layout of the app inflates under the app's theme, custom views included. */
    @Test
    public void everyLayoutInflates() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The path is relative to the working directory, which must be the module root; the count
        // check guards against an empty or wrong listing.
        String[] files = new File("src/main/res/layout").list();
        assertTrue(files.length > 30);
        for (String file : files) {
            String name = file.replace(".xml", "");
            // Ids are looked up by file name, so each file must match a layout resource.
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            try {
                assertNotNull(name, LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                // Wraps the failure so the report names the layout that broke.
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
