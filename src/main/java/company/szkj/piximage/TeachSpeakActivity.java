/*
 * Shows a static help screen with the themed header, a back button and a title, inflating
 * activity_teach_us into the base activity's content area.
 */
package company.szkj.piximage;

import android.widget.ImageView;
import android.widget.TextView;

import com.yljt.platform.view.ViewInject;

import company.szkj.piximage.base.ABaseActivity;

public class TeachSpeakActivity extends ABaseActivity {
    @ViewInject(R.id.tvExpContent)
    private TextView tvExpContent;
    @ViewInject(R.id.ivExpImage)
    private ImageView ivExpImage;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_teach_us);
        initHeaderView();
        setTitleBg(resources.getColor(R.color.theme_color));
        enableBack();
        setTitle(resources.getString(R.string.algorithm_remove_water_teach));
    }

    /**
     * No file selection is handled on this screen, so the base-class callback is left empty.
     */
    @Override
    public void onFileSelected(int requestCode, String path) {

    }

}
