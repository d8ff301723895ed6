/*
 * Profile tab that shows the user's name, use count, share count, level, VIP badge and VIP expiry,
 * and lets the user rename themselves or open the payment screen. Both lazyLoadData and
 * pull-to-refresh call refreshUserInfo. It rereads the user from the application object, fills the
 * views, starts a VIP status query and ends the refresh animation. SystemConst.adIsOpen decides
 * whether the integral row and the VIP upgrade parts appear, and whether VIP clicks open
 * ApaActivity. Every click except settings first passes the login check in userSystemUtils.
 */
package company.szkj.piximage.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.LogUtil;
import com.yljt.platform.utils.SizeUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LDialog;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.base.ABaseFragment;
import company.szkj.piximage.common.GlideUtils;
import company.szkj.piximage.common.StringUtil;
import company.szkj.piximage.common.SystemConst;
import company.szkj.piximage.ui.pay.ApaActivity;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.USSettingActivity;
import company.szkj.usersystem.UserSystemUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class FragmentMine extends ABaseFragment {
    @ViewInject(R.id.llUSLoginArea)
    private LinearLayout llUSLoginArea;
    @ViewInject(R.id.llVipUpdate)
    private LinearLayout llVipUpdate;
    /**
     * Replaced on every refreshUserInfo call; null means no one is logged in, and renaming is then
     * skipped.
     */
    private LoginUser loginUser;
    @ViewInject(R.id.me_scroll_view)
    private ScrollView mScrollView;
    @ViewInject(R.id.mine_click_to_edit_imageview)
    private ImageView mine_click_to_edit_imageview;
    @ViewInject(R.id.mine_divider_2)
    private View mine_divider_2;
    @ViewInject(R.id.mine_fans_count)
    private TextView mine_fans_count;
    @ViewInject(R.id.mine_focus_count)
    private TextView mine_focus_count;
    @ViewInject(R.id.mine_integral)
    private TextView mine_integral;
    @ViewInject(R.id.mine_integral_layout)
    private LinearLayout mine_integral_layout;
    @ViewInject(R.id.mine_login_count)
    private TextView mine_login_count;
    @ViewInject(R.id.mine_share_count)
    private TextView mine_share_count;
    @ViewInject(R.id.mine_user_level)
    private TextView mine_user_level;
    @ViewInject(R.id.mine_user_name)
    private TextView mine_user_name;
    @ViewInject(R.id.mine_user_vip)
    private ImageView mine_user_vip;
    @ViewInject(R.id.me_ptr_layout)
    private PtrClassicFrameLayout ptrLayout;
    @ViewInject(R.id.tvVipDue)
    private TextView tvVipDue;
    @ViewInject(R.id.tv_mine_nickname)
    private TextView tv_mine_nickname;
    /**
     * Set to true only when the user confirms the expiry dialog with its ok button; until then
     * each refresh that reports expiry opens the dialog again.
     */
    private boolean isShowTip = false;

    @Override
    public int getContentView() {
        return R.layout.fragment_mine_view;
    }

    @Override
    public void initContentView(View rootView) {
        super.initContentView(rootView);
        initWidget(rootView);
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        refreshUserInfo();
    }

    private void initWidget(View mainView) {
        initHeaderView(mainView);
        enableBack();
        setTitleBg(this.resources.getColor(R.color.theme_color));
        this.ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when mScrollView can't scroll up any further; the scroll
                // view is checked instead of the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshUserInfo();
            }
        });
        // The integral row and its divider are shown only when adIsOpen is set; otherwise both are
        // hidden.
        if (SystemConst.adIsOpen) {
            this.mine_divider_2.setVisibility(View.VISIBLE);
            this.mine_integral_layout.setVisibility(View.VISIBLE);
            return;
        }
        this.mine_integral_layout.setVisibility(View.GONE);
        this.mine_divider_2.setVisibility(View.GONE);
    }

    public void refreshUserInfo() {
        // Reread on every call rather than kept from an earlier one, so a refresh shows the
        // current login state.
        this.loginUser = ApplicationLL.instance.getLoginUser();
        setTitle(this.resources.getString(R.string.mine_title));
        // The avatar is always the bundled logo, drawn as a circle 90dp wide, whatever the user
        // is.
        GlideUtils.LoadCircleImage(this.mActivity, R.mipmap.logo_head_512, this.mine_click_to_edit_imageview, SizeUtils.dp2px(this.mActivity, 90.0f));
        if (this.loginUser != null) {
            this.llUSLoginArea.setVisibility(View.GONE);
            // An empty nickname leaves the name view's text as it was.
            if (StringUtil.IsNotEmpty(this.loginUser.nickName) && this.mine_user_name != null) {
                this.mine_user_name.setText("" + this.loginUser.nickName);
            }
            if (this.mine_login_count != null) {
                this.mine_login_count.setText("" + this.loginUser.useCounts);
            }
            // The integral text becomes "1次" only when the stored is_has_use_chance flag is true;
            // otherwise it is left unchanged.
            if (((ABaseActivity) this.mActivity).spUtils != null && ((ABaseActivity) this.mActivity).spUtils.getBoolean("is_has_use_chance", false)) {
                this.mine_integral.setText("1次");
            }
            this.commonBusiness.fillUserShareCount(this.mine_share_count, this.mine_user_level);
            // A VIP sees the VIP icon and no upgrade row or right title button. A non-VIP sees the
            // other icon, and the upgrade row and icon appear only when adIsOpen is set.
            if (this.loginUser.isVip) {
                this.llVipUpdate.setVisibility(View.GONE);
                this.tvRight.setVisibility(View.INVISIBLE);
                this.mine_user_vip.setImageResource(R.drawable.icon_vip);
            } else {
                this.mine_user_vip.setImageResource(R.drawable.icon_vip_no);
                if (SystemConst.adIsOpen) {
                    this.llVipUpdate.setVisibility(View.VISIBLE);
                    this.mine_user_vip.setVisibility(View.VISIBLE);
                } else {
                    this.llVipUpdate.setVisibility(View.GONE);
                    this.mine_user_vip.setVisibility(View.GONE);
                }
            }
            // The expiry text stays hidden until the query answers; each of the four callbacks
            // sets its own text and shows it.
            this.tvVipDue.setVisibility(View.GONE);
            this.userSystemUtils.queryVipStatus(new UserSystemUtils.OnQueryVipListener() {
                @Override
                public void onVipDueSoon(String endTimes) {
                    tvVipDue.setText(endTimes + "到期");
                    tvVipDue.setVisibility(View.VISIBLE);
                    AlertUtil.showLong(mActivity, "会员快要到期了，为了不影响您的使用请尽快续费!");
                }

                @Override
                public void onVipDue(String endTimes) {
                    tvVipDue.setText("已于" + endTimes + "到期，尽快续费");
                    tvVipDue.setVisibility(View.VISIBLE);
                    // The expiry dialog's ok button marks the tip as shown, closes the dialog and
                    // opens the payment screen.
                    if (!isShowTip) {
                        LDialog.openMessageDialog(null, "会员已到期，为了不影响您的使用请尽快续费!", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.okView) {
                                    isShowTip = true;
                                    LDialog.closeLDialog();
                                    goActivity(ApaActivity.class);
                                }
                            }
                        }, mActivity);
                    }
                }

                @Override
                public void onVipNormal(String endTimes) {
                    tvVipDue.setText(endTimes + "到期");
                    tvVipDue.setVisibility(View.VISIBLE);
                }

                @Override
                public void onVipNotNormal() {
                    tvVipDue.setText("客服手动调整用户");
                    tvVipDue.setVisibility(View.VISIBLE);
                }
            });
        } else {
            this.llUSLoginArea.setVisibility(View.VISIBLE);
            this.llVipUpdate.setVisibility(View.GONE);
        }
        // Runs in both branches and right after the VIP query starts, so the pull animation ends
        // before that query answers.
        this.ptrLayout.refreshComplete();
    }

    private void updateName() {
        LDialog.openInPutMessageDialog(this.resources.getString(R.string.mine_nickname_tip), new LDialog.OnInputListener() {
            @Override
            public void setDissmiss() {
            }

            @Override
            public void setDialogContent(String name) {
                if (StringUtil.IsNotEmpty(name)) {
                    // Names longer than 30 characters are rejected with a tip, so 31 characters
                    // fail and 30 pass.
                    if (name.length() > 30) {
                        AlertUtil.showLong(mActivity, resources.getString(R.string.mine_nickname_max_tip));
                    } else if (loginUser != null) {
                        // The local user takes the new name before the server replies. On failure
                        // it gets the old name back and the user is told.
                        final String oldName = loginUser.nickName;
                        loginUser.setNickName(name);
                        loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    // The new name reaches the screen only after the server
                                    // confirms it; the input dialog alone does not change the
                                    // view.
                                    mine_user_name.setText("" + loginUser.nickName);
                                    LogUtil.e("IConstant", resources.getString(R.string.update_success));
                                    LDialog.openMessageDialog(resources.getString(R.string.update_success), mActivity);
                                    return;
                                }
                                loginUser.setNickName(oldName);
                                LogUtil.e("IConstant", resources.getString(R.string.update_failed) + e.getMessage());
                                LDialog.openMessageDialog(resources.getString(R.string.update_failed) + e.getMessage(), mActivity);
                            }
                        });
                    }
                } else {
                    // Empty input puts back the saved nickname, or the app name when no user is
                    // logged in.
                    mine_user_name.setText(loginUser == null ? resources.getString(R.string.app_name) : loginUser.nickName);
                }
            }
        }, this.mActivity);
    }

    @OnClick({R.id.mine_focus_count, R.id.tv_mine_nickname, R.id.mine_share_count, R.id.tvVipDue, R.id.mine_fans_count, R.id.mine_login_count, R.id.llVipUpdate, R.id.tvSetting, R.id.mine_integral_layout, R.id.mine_user_vip})
    private void onClick(View view) {
        // Settings opens without the login check; every other listed view acts only when
        // checkUserLoginStatus returns true.
        if (view.getId() == R.id.tvSetting) {
            goActivity(USSettingActivity.class);
        } else if (this.userSystemUtils.checkUserLoginStatus(this.mActivity)) {
            doAfterLogin(view);
        }
    }

    private void doAfterLogin(View view) {
        switch (view.getId()) {
            case R.id.llVipUpdate:
            case R.id.mine_user_vip:
            case R.id.tvVipDue:
                // The three VIP-related views do nothing when adIsOpen is off.
                if (SystemConst.adIsOpen) {
                    goActivity(ApaActivity.class);
                    return;
                }
                return;
            case R.id.tv_mine_nickname:
                // When isForBidUse is set, renaming is blocked and a service tip is shown instead.
                if (SystemConst.isForBidUse) {
                    AlertUtil.showDialogAlert(this.mActivity, this.resources.getString(R.string.vip_service_error_tip));
                    return;
                } else {
                    updateName();
                    return;
                }
            default:
                return;
        }
    }
}
