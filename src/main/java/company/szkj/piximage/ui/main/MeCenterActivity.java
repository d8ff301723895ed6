/*
 * Fills the container of the no-title fragment layout with a new FragmentMine and adds no logic of
 * its own.
 */
package company.szkj.piximage.ui.main;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;

/**
 * 个人中心: shows FragmentMine.
 */
public class MeCenterActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_fragment_no_title);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new FragmentMine())
                .commit();
    }
}
