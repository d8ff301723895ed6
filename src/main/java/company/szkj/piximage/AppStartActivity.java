package company.szkj.piximage;

import com.framework.callback.OnLoadDataListener;

import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.ui.MainActivity;
import company.szkj.usersystem.USFirstAlertActivity;

/**
 * Launcher: asks for consent until it is given ("isCanShow" 1), then loads the service config and
 * opens the main screen.
 */
public class AppStartActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_app_start);
        if (spUtils.getInt("isCanShow", 0) != 1) {
            goActivity(USFirstAlertActivity.class);
            finish();
            return;
        }
        userSystemUtils.getServiceConfig(mActivity, new OnLoadDataListener() {
            @Override
            public void loadSuccess() {
                goActivity(MainActivity.class);
                finish();
            }
        });
    }
}
