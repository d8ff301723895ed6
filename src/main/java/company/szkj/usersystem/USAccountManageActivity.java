/*
 * Lets a logged-in user delete their account. The button checks login, then asks for confirmation.
 * Only the dialog's ok view leads to deleteAccount, which deletes the current user's record
 * through Bmob. On success it blanks the stored login account and password, calls needLoginAgain
 * and closes the screen.
 */
package company.szkj.usersystem;

import android.view.View;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.widget.dailog.LDialog;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;

/**
 * 注销账号: deletes the logged-in user's record after a confirmation.
 */
public class USAccountManageActivity extends ABaseActivity {

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_us_account_manage);
        initHeaderView();
        enableBack();
        setTitle("注销账号");
    }

    @OnClick({R.id.btnAccountDelete})
    private void onClick(View view) {
        if (!userSystemUtils.checkUserLoginStatus(mActivity)) {
            return;
        }
        LDialog.openMessageDialog("确认注销", "取消", "注销账号", "注销后账号的所有数据和会员权益将被清除且无法恢复，确定要注销当前账号吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes for either button before the choice is checked.
                LDialog.closeLDialog();
                if (v.getId() == com.szkj.library.R.id.okView) {
                    deleteAccount();
                }
            }
        }, mActivity);
    }

    private void deleteAccount() {
        LoginUser loginUser = ApplicationLL.instance.getLoginUser();
        // The delete reports back through done, with a null exception meaning success.
        loginUser.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    AlertUtil.showLong(mActivity, "账号已注销!");
                    // Blank strings overwrite the saved credentials of the deleted account.
                    spUtils.putString(UserSystemUtils.LOGIN_ACCOUNT, "");
                    spUtils.putString(UserSystemUtils.LOGIN_PASSWORD, "");
                    userSystemUtils.needLoginAgain(mActivity);
                    finish();
                } else {
                    // On failure nothing stored is changed and the screen stays open for another
                    // try.
                    AlertUtil.showLong(mActivity, "注销失败，请稍后再试!");
                }
            }
        });
    }
}
