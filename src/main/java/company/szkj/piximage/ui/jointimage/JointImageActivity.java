/*
 * Fills the container of the no-title fragment layout with a new JointImageFragment and adds no
 * logic of its own.
 */
package company.szkj.piximage.ui.jointimage;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;

/**
 * 图片拼接: shows JointImageFragment.
 */
public class JointImageActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_fragment_no_title);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new JointImageFragment())
                .commit();
    }
}
