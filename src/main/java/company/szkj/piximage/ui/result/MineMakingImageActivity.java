/*
 * Hosts a single MineMakingImagesFragment, swapped into the container of a title-less layout.
 */
package company.szkj.piximage.ui.result;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;

/**
 * 我的作品: shows MineMakingImagesFragment.
 */
public class MineMakingImageActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_fragment_no_title);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new MineMakingImagesFragment())
                .commit();
    }
}
