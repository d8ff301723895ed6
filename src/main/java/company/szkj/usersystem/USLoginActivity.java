/*
 * Signs a user in with account and password or through QQ authorization, and on success saves the
 * credentials, updates the server user record and closes the screen. On start it reads the saved
 * credentials and the auto-login flag from spUtils, fills the fields and may log in at once. The
 * QQ path runs loginQQ, then getQQInfo once a token arrives, then signUp, which on success or
 * error 202 calls login, so both paths end in login. The isAgree flag blocks both submit buttons
 * until the agreement box is ticked, and isStartLoginQQ refuses a second QQ tap while one
 * authorization is pending.
 */
package company.szkj.usersystem;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.DevicesUtil;
import com.yljt.platform.utils.LogUtil;
import com.yljt.platform.utils.OnClickUtil;
import com.yljt.platform.utils.PkgUtil;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class USLoginActivity extends ABaseActivity {

    @ViewInject(value = R.id.etAccount)
    public EditText etAccount;
    @ViewInject(R.id.etPassword)
    public EditText etPassword;

    @ViewInject(R.id.tvAutoLogin)
    public TextView tvAutoLogin;

    @ViewInject(R.id.tvUserLogin)
    public TextView tvUserLogin;

    /**
     * A saved account longer than this is not copied into the input fields on startup, but
     * auto-login below still uses it.
     */
    public static final int ACCOUNT_MAX_LENGTH = 18;

    //QQ登录
    private Tencent mTencent;
    /**
     * Kept in a field because onActivityResult must hand this same listener back to the SDK. It
     * stays null until the QQ button has started a login.
     */
    private IUiListener listener;//IUiListener：下面登录会用到，是qq提供的工具包中的类
    private final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Fixed password shared by every QQ-based account. signUp and the following login both pair it
     * with the QQ openId as the username.
     */
    private final String QQ_AUTH_REGISTER_PW_D = "YOUR_QQ_AUTH_PASSWORD";

    /**
     * isAgree starts false, so the box must be ticked again each time this screen opens.
     * isStartLoginQQ is set before authorization and cleared in onCancel, onComplete and onError,
     * but not in onWarning.
     */
    boolean isAgree = false, isStartLoginQQ = false;
    /**
     * Defaults to true. addViewIntoContent replaces it with the stored "is_auto_login" value when
     * spUtils exists.
     */
    private boolean isAutoLogin = true;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.us_activity_login);
        // When spUtils is null, the screen keeps its defaults and no auto-login happens.
        if (null != spUtils) {
            isAutoLogin = spUtils.getBoolean("is_auto_login", true);
            refreshAutoLogin();
            String localAccount = spUtils.getString("login_account");
            // Both saved values must be non-empty. Auto-login calls login directly, so it skips
            // the agreement check and the six-character minimums that the submit button enforces.
            if (!TextUtils.isEmpty(localAccount) && !TextUtils.isEmpty(spUtils.getString("login_password"))) {
                if (localAccount.length() <= ACCOUNT_MAX_LENGTH) {
                    etAccount.setText(localAccount);
                    etPassword.setText(spUtils.getString("login_password"));
                }
                if (isAutoLogin) {
                    login(localAccount, spUtils.getString("login_password"));
                }
            }
        }
    }

    @OnClick({R.id.btnSubmit, R.id.ivClose, R.id.tvRegisterNew, R.id.btnSubmitQQ, R.id.tvUserLogin,
            R.id.tvUserRegisterWord, R.id.tvUserRegisterYSWord, R.id.tvAutoLogin})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                if (!isAgree) {
                    AlertUtil.showDialogAlert(mActivity, "请先勾选同意隐私政策和用户协议!");
                    return;
                }
                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    AlertUtil.showLong(mActivity, "账号密码不能为空噢!");
                } else {
                    // Emptiness is tested before trimming. An input of three spaces passes that
                    // test, trims to length 0, and is then rejected as shorter than 6.
                    account = account.trim();
                    password = password.trim();
                    if (account.length() < 6) {
                        AlertUtil.showLong(mActivity, "账号至少6位!");
                    } else if (password.length() < 6) {
                        AlertUtil.showLong(mActivity, "密码至少6位!");
                    } else {
                        login(account, password);
                    }
                }
                break;
            case R.id.btnSubmitQQ:
                // Debounces rapid taps before any other check runs.
                if (OnClickUtil.isTooFast()) {
                    return;
                }
                if (!isAgree) {
                    AlertUtil.showDialogAlert(mActivity, "请先勾选同意隐私政策和用户协议!");
                    return;
                }
                if (!isStartLoginQQ) {
                    isStartLoginQQ = true;
                    LogUtil.e("USLoginActivity", "登录start 0 ");
                    // A new Tencent instance is made on each accepted tap. If its session is
                    // already valid, the flag is simply reset and no login starts.
                    mTencent = Tencent.createInstance(QQ_APP_ID, this);
                    if (!mTencent.isSessionValid()) {
                        loginQQ();
                    } else
                        isStartLoginQQ = false;
                } else {
                    AlertUtil.showLong(mActivity, "正在拉起QQ授权，请稍等...");
                }
                break;
            case R.id.ivClose:
                finish();
                break;
            case R.id.tvAutoLogin:
                // The toggle is stored at once. Any later successful login sets the stored value
                // back to true.
                isAutoLogin = !isAutoLogin;
                refreshAutoLogin();
                if (null != spUtils) {
                    spUtils.putBoolean("is_auto_login", isAutoLogin);
                }
                break;
            case R.id.tvRegisterNew:
                goActivity(USRegisterActivity.class);
                break;
            case R.id.tvUserLogin:
                isAgree = !isAgree;
                if (isAgree) {
                    tvUserLogin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box1), null, null, null);
                } else {
                    tvUserLogin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box0), null, null, null);
                }
                break;
            case R.id.tvUserRegisterWord:
                pageJumpUtils.jumpToH5Web("http://www.app-pages.example/AppHtml/ptktsAppYhzcxy.html", "用户注册协议");
                break;
            case R.id.tvUserRegisterYSWord:
                pageJumpUtils.jumpToH5Web("http://www.app-pages.example/AppHtml/ptktsAppYscl.html", "隐私政策");
                break;
        }
    }

    private void refreshAutoLogin() {
        if (isAutoLogin) {
            tvAutoLogin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box1), null, null, null);
        } else {
            tvAutoLogin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.us_check_box0), null, null, null);
        }
    }

    /**
     * Shows a loading dialog and logs in through LoginUser. On success it saves the account and
     * password to spUtils, then edits the current user: it adds one to useCounts, stamps the
     * channel, app version and device name, and runs the VIP expiry check before sending the
     * update. Only a failed login shows the error alert. The update callback always closes the
     * dialog and finishes the activity.
     */
    private void login(final String username, final String password) {
        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, resources.getString(com.szkj.library.R.string.login_loading));
        final LoginUser loginUser = new LoginUser();
        loginUser.setUsername(username);
        loginUser.setPassword(password);
        loginUser.login(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser bmobUser, BmobException e) {
                if (e == null) {
                    if (null != spUtils) {
                        spUtils.putString("login_account", username);
                        spUtils.putString("login_password", password);
                    }
                    // The fields are set on the session user from getCurrentUser, not on the
                    // callback argument. That same object is later stored in ApplicationLL.
                    final LoginUser user = LoginUser.getCurrentUser(LoginUser.class);
                    // For example, a stored count of 4 becomes 5 and is saved by the update below.
                    user.useCounts = user.useCounts + 1;
                    user.downloadChannel = "ptkts_vi141_tencent";
                    user.currentVersion = PkgUtil.getAppVersionName(mActivity);
                    user.mobileName = DevicesUtil.getPhoneName() + "_" + DevicesUtil.getPhoneType();
                    //检测vip是否过期
                    userSystemUtils.checkVipIsLost(user, spUtils);
                    user.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                            // The update's exception is not checked, so the login counts as
                            // successful even if the update fails.
                            LProgressLoadingDialog.closeDialog();
                            DevicesUtil.closeSoftKeyBoard(mActivity);
                            ApplicationLL.instance.setLoginUser(user);
                            // Forces auto-login back on after every successful login, even if the
                            // user had turned it off.
                            spUtils.putBoolean("is_auto_login", true);
                            spUtils.putBoolean("isFirstShow", false);
                            finish();
                            AlertUtil.showLong(mActivity, "登录成功");
                        }
                    });
                } else {
                    LProgressLoadingDialog.closeDialog();
                    AlertUtil.showLong(mActivity, "登录失败，请检查账号密码是否正确！");
                }
            }
        });
    }

    /**
     * Builds the listener for the SDK login and starts authorization. The result comes back
     * through onActivityResult, which passes it to this listener.
     */
    private void loginQQ() {
        LogUtil.e("USLoginActivity", "登录start 1 listener ");
        listener = new IUiListener() {
            @Override
            public void onCancel() {
                isStartLoginQQ = false;
                LogUtil.e("USLoginActivity", "登录取消");
            }

            @Override
            public void onComplete(Object response) {
                // Cleared first, so the button can be tapped again even if reading the response
                // below throws.
                isStartLoginQQ = false;
                // the response carries the access token, so it is not logged
                LogUtil.e("USLoginActivity", "登录成功");
                JSONObject object = (JSONObject) response;
                // If a key is missing, the exception is caught and dropped. The flow then stops
                // with no message to the user.
                try {
                    String accessToken = object.getString("access_token");
                    String expires = object.getString("expires_in");
                    String openId = object.getString("openid");
                    // The token and openId must be set on mTencent before getQQInfo, because it
                    // builds its UserInfo from getQQToken.
                    mTencent.setAccessToken(accessToken, expires);
                    mTencent.setOpenId(openId);
                    getQQInfo();
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(UiError uiError) {
                isStartLoginQQ = false;
                LogUtil.e("USLoginActivity", "登录失败" + uiError.errorDetail);
                LogUtil.e("USLoginActivity", "登录失败" + uiError.errorMessage);
                LogUtil.e("USLoginActivity", "登录失败" + uiError.errorCode);
            }

            @Override
            public void onWarning(int i) {

            }
        };
        mTencent.login(this, "all", listener);
    }

    /**
     * Asks the SDK for the profile of the authorized user. It then turns the nickname and avatar
     * URL, together with the openId, into an account through signUp.
     */
    private void getQQInfo() {
        QQToken qqToken = mTencent.getQQToken();
        UserInfo info = new UserInfo(this, qqToken);
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    LogUtil.e("USLoginActivity", "个人信息：" + response.toString());
                    String headImg = ((JSONObject) response).getString("figureurl_2");
                    String userName = ((JSONObject) response).getString("nickname");

                    String openId = mTencent.getOpenId();
                    // The openId is read before this logout call. After logout, the account rests
                    // only on the openId and the fixed password.
                    mTencent.logout(mActivity);
                    //qq登录一般不需要用户名密码登录，但是bmob套件必须就是使用账号密码登录
                    //账号即为QQ的openId；密码用个静态密码即可；昵称即为qq昵称
                    signUp(openId, QQ_AUTH_REGISTER_PW_D, userName, headImg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
                // Only an error shows a message. A cancel or a warning ends the QQ flow silently.
                AlertUtil.showLong(mActivity, "授权登录失败，请稍后再试！");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    //注册成功后，直接登陆
    private void signUp(final String username, final String password, final String nickName, final String headImageUrl) {
        // Registers an account from the openId, the fixed password, a safe code derived from that
        // password, and the QQ nickname and avatar. Success and error 202 both call login with the
        // same pair, so a returning QQ user signs up only once and afterwards just logs in. Any
        // other error shows an alert. No dialog is opened here; login opens its own.
        String safeCode = new UserSystemUtils().getSafeCodeString(password);
        LoginUser loginUser = new LoginUser();
        loginUser.setUsername(username);
        loginUser.setPassword(password);
        loginUser.setSafeCode(safeCode);
        loginUser.setNickName(nickName);
        loginUser.setHeadImageUrl(headImageUrl);
        loginUser.signUp(new SaveListener<LoginUser>() {
            @Override
            public void done(LoginUser loginUser, BmobException e) {
                if (e == null) {
                    login(username, password);
                    LogUtil.e("USLoginActivity", "注册成功，快去登录体验吧！");
                } else { //202:用户名已被注册
                    if (e.getErrorCode() == 202) {
                        login(username, password);
                    } else {
                        AlertUtil.showLong(mActivity, "授权登录失败，请稍后再试！");
                    }
                }
            }
        });
    }

    //重写onActivityResult把返回结果交给Tencent处理，否则qq登录的回调不会执行
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the SDK with the listener stored by loginQQ.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        // For this one pair of request and result codes, the data is also passed to
        // handleResultData with the same listener.
        if (requestCode == 10100 && resultCode == 11101) {
            Tencent.handleResultData(data, listener);
        }
    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }
}
