/*
 * Shows the settings screen: the version name, policy and ICP pages, feedback, account and
 * permission screens, logout, and withdrawal of privacy consent. The logout and account-deletion
 * rows are hidden when ApplicationLL has no logged-in user. The llSetting4 row is always hidden.
 * Logout and consent withdrawal each ask for confirmation in a dialog before changing any state.
 */
package company.szkj.usersystem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.yljt.platform.utils.AppInstallationUtil;
import com.yljt.platform.utils.AppManager;
import com.yljt.platform.utils.AppUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LDialog;

import company.szkj.piximage.AppStartActivity;
import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;

public class USSettingActivity extends ABaseActivity {

    @ViewInject(R.id.llLoginOut)
    public LinearLayout llLoginOut;
    @ViewInject(R.id.llAccountDelete)
    public LinearLayout llAccountDelete;
    @ViewInject(R.id.llSetting4)
    public LinearLayout llSetting4;

    @ViewInject(R.id.tvVersionName)
    public TextView tvVersionName;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_setting);
        initHeaderView();
        enableBack();
        setTitle("设置");

        tvVersionName.setText("版本号:" + AppUtils.getAppInfo(mActivity).getVersionName());
        // Visibility is set once, when the view is built, so a login or logout made elsewhere is
        // not reflected until the screen is opened again.
        if (ApplicationLL.instance.getLoginUser() == null) {
            llAccountDelete.setVisibility(View.GONE);
            llLoginOut.setVisibility(View.GONE);
        }
        // Hidden on every opening, whatever the login state.
        llSetting4.setVisibility(View.GONE);

        //ICP备案号查询
        findViewById(R.id.llCompanyICP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageJumpUtils.jumpToH5Web("https://beian.miit.gov.cn", "ICP/IP地址/域名信息备案管理系统");
            }
        });
    }

    @OnClick({R.id.tvLoginExit, R.id.tvAccountOut, R.id.tvSetting1,
            R.id.tvSetting2, R.id.tvSetting3, R.id.appAgreeList, R.id.tvSetting4, R.id.notAgreeNow})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSetting1://意见反馈
                goActivity(USFeedBackActivity.class);
                break;
            case R.id.tvSetting2://隐私政策
                pageJumpUtils.jumpToH5Web("http://www.app-pages.example/AppHtml/ptktsAppYscl.html", "隐私政策");
                break;
            case R.id.tvSetting3://用户协议
                pageJumpUtils.jumpToH5Web("http://www.app-pages.example/AppHtml/ptktsAppYhzcxy.html", "用户注册协议");
                break;
            case R.id.tvSetting4:
                AppInstallationUtil.pingjiaMyApp(mActivity);
                break;
            case R.id.tvLoginExit://退出当前的账号
                XPopup.Builder dialog = new XPopup.Builder(mActivity);
                // needLoginAgain runs only after the user confirms, and this screen closes right
                // after it.
                dialog.asConfirm("温馨提示", "确定要退出当前的账号吗？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        userSystemUtils.needLoginAgain(mActivity);
                        finish();
                    }
                }).show();
                break;
            case R.id.tvAccountOut://注销账号
                goActivity(USAccountManageActivity.class);
                break;
            case R.id.appAgreeList:
                goActivity(USAuthorityManageActivity.class);
                break;
            case R.id.notAgreeNow:
                // Withdrawing consent sets "isFirstShow" back to true and "isCanShow" to 0, opens
                // AppStartActivity and finishes all activities. The app then starts over as if on
                // its first launch.
                LDialog.openMessageDialog("确认撤回", "取消", "撤回隐私政策授权", "确认撤回隐私政策授权？撤回后您将无法体验App所有功能！", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One listener receives clicks from both dialog buttons. They are told
                        // apart by the library's view ids, and both paths close the dialog.
                        if (v.getId() == com.szkj.library.R.id.okView) {
                            LDialog.closeLDialog();
                            spUtils.putBoolean("isFirstShow", true);
                            spUtils.putInt("isCanShow", 0);
                            goActivity(AppStartActivity.class);
                            AppManager.getAppManager().finishAllActivity();
                        } else if (v.getId() == com.szkj.library.R.id.cancleView) {
                            LDialog.closeLDialog();
                        }
                    }
                }, mActivity);
                break;
        }
    }
}
