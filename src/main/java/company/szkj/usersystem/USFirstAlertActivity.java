/*
 * Both links open the agreements in the web page screen. Agreeing stores isCanShow 1 and
 * isFirstShow false. Refusing opens USNotAgreeDialog: its left choice agrees after all, its right
 * choice stores isFirstShow true and leaves isCanShow alone. Each leaving path ends in goMain.
 */
package company.szkj.usersystem;

import android.view.View;

import com.framework.callback.OnLoadDataListener;
import com.yljt.platform.utils.AppManager;
import com.yljt.platform.view.OnClick;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.dialog.USNotAgreeDialog;
import company.szkj.piximage.ui.MainActivity;

/**
 * Privacy policy and user agreement shown until the user agrees. Disagreeing goes on in the
 * restricted mode ("isFirstShow" true) that UserSystemUtils.checkIsFirstShow enforces.
 */
public class USFirstAlertActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_us_first_alert);
        initHeaderView();
        setTitle("温馨提示");
    }

    @OnClick({R.id.tvFirstAgreeYSZC, R.id.tvFirstAgreeZCXY, R.id.btnFirstAgree, R.id.btnFirstNotAgree})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvFirstAgreeYSZC:
                pageJumpUtils.jumpToH5Web(UserSystemUtils.APP_PRIVACY_URL, "隐私政策");
                break;
            case R.id.tvFirstAgreeZCXY:
                pageJumpUtils.jumpToH5Web(UserSystemUtils.APP_USER_URL, "用户注册协议");
                break;
            case R.id.btnFirstAgree:
                agree();
                break;
            case R.id.btnFirstNotAgree:
                USNotAgreeDialog.Ins().showDialog(mActivity, new USNotAgreeDialog.OnSelectedListener() {
                    @Override
                    public void onSelectLeft() {
                        // The dialog's left choice counts as agreeing.
                        agree();
                    }

                    @Override
                    public void onSelectRight() {
                        // isFirstShow true is the only value written on this path; isCanShow keeps
                        // whatever it held.
                        spUtils.putBoolean("isFirstShow", true);
                        goMain();
                    }
                });
                break;
        }
    }

    private void agree() {
        // isCanShow is stored as an int while isFirstShow is a boolean, so readers must use the
        // matching getter type.
        spUtils.putInt("isCanShow", 1);
        spUtils.putBoolean("isFirstShow", false);
        goMain();
    }

    /**
     * Loads the service config, then opens a fresh main screen in place of every open screen.
     */
    private void goMain() {
        // Navigation happens only inside loadSuccess.
        userSystemUtils.getServiceConfig(mActivity, new OnLoadDataListener() {
            @Override
            public void loadSuccess() {
                goActivity(MainActivity.class);
                AppManager.getAppManager().finishAllActivity();
            }
        });
    }
}
