/*
 * Creates an account from an account name and a password typed twice, once the agreement box is
 * ticked. onClick checks the input and calls signUp. signUp registers the account with a safe code
 * derived from the password and a random nickname, then closes the screen on success. It does not
 * log the user in, so the user must sign in on the login screen afterwards.
 */
package company.szkj.usersystem;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.common.NameData;

public class USRegisterActivity extends ABaseActivity {

    @ViewInject(value = R.id.etAccount)
    public EditText etAccount;
    @ViewInject(R.id.etPassword)
    public EditText etPassword;
    @ViewInject(R.id.etPasswordAgain)
    public EditText etPasswordAgain;

    @ViewInject(R.id.tvUserRegister)
    public TextView tvUserRegister;

    /**
     * Starts false on each opening. It is flipped by tvUserRegister, and the submit button refuses
     * to act while it is false.
     */
    boolean isAgree = false;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_register);
    }

    @OnClick({R.id.ivClose, R.id.tvUserRegister, R.id.btnSubmit,
            R.id.tvUserRegisterWord, R.id.tvUserRegisterYSWord})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.tvUserRegister:
                isAgree = !isAgree;
                if (isAgree) {
                    tvUserRegister.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box1), null, null, null);
                } else {
                    tvUserRegister.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box0), null, null, null);
                }
                break;
            case R.id.btnSubmit:
                if (!isAgree) {
                    AlertUtil.showLong(mActivity, "请先勾选同意隐私政策和用户协议!");
                    return;
                }
                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();
                String passwordAgain = etPasswordAgain.getText().toString();
                // Only the account and the first password are checked for emptiness. The repeated
                // password just has to match after trimming.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    AlertUtil.showLong(mActivity, "账号密码不能为空噢!");
                } else {
                    // Trimming happens before the length and equality checks, so "abc123 " and
                    // "abc123" count as the same password.
                    account = account.trim();
                    password = password.trim();
                    passwordAgain = passwordAgain.trim();
                    if (account.length() < 6) {
                        AlertUtil.showLong(mActivity, "账号至少6位!");
                    } else if (password.length() < 6) {
                        AlertUtil.showLong(mActivity, "密码至少6位!");
                    } else if (!password.equals(passwordAgain)) {
                        AlertUtil.showLong(mActivity, "两次输入的密码不一致!");
                    } else {
                        signUp(account, password);
                    }
                }
                break;
            case R.id.tvUserRegisterWord:
                pageJumpUtils.jumpToH5Web("http://www.app-pages.example/AppHtml/ptktsAppYhzcxy.html", "用户协议");
                break;
            case R.id.tvUserRegisterYSWord:
                pageJumpUtils.jumpToH5Web("http://www.app-pages.example/AppHtml/ptktsAppYscl.html", "隐私政策");
                break;
        }
    }

    /**
     * Shows a loading dialog, derives a safe code from the password with UserSystemUtils, and
     * submits a new LoginUser. The dialog is closed in the callback before either outcome is
     * handled.
     */
    private void signUp(final String username, final String password) {
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, resources.getString(com.szkj.library.R.string.register_loading));
        String safeCode = new UserSystemUtils().getSafeCodeString(password);
        LoginUser loginUser = new LoginUser();
        loginUser.setUsername(username);
        loginUser.setPassword(password);
        loginUser.setSafeCode(safeCode);
        // Nothing in this method sets a nickname, so when the field is empty a random name from
        // NameData is assigned.
        if (TextUtils.isEmpty(loginUser.nickName)) {
            loginUser.nickName = NameData.getInstance().getRandomName();
        }
        loginUser.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser userBean, BmobException e) {
                LProgressLoadingDialog.closeDialog();
                if (e == null) {
                    AlertUtil.showLong(mActivity, "注册成功，快去登录体验吧！");
                    finish();
                } else {
                    // This message appears for any sign-up error, not only for a taken account.
                    AlertUtil.showLong(mActivity, "注册失败,账号有可能被占用！");
                }
            }
        });
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }

}
