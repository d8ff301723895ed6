/*
 * Shows the signed-in user's profile page: nickname, use count, share data and VIP state, with a
 * pull-to-refresh that reloads it. refreshUserInfo reads the current LoginUser from ApplicationLL
 * and toggles views between the logged-in and login-prompt layouts. It then queries VIP status
 * asynchronously to fill the expiry label, and ends the refresh animation. Most visibility choices
 * also depend on SystemConst.adIsOpen. The settings click works without a login, while every other
 * click first passes the login check and then is dispatched in doAfterLogin. Nickname editing
 * writes through the Bmob UpdateListener callback.
 */
package company.szkj.piximage.center;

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

    @ViewInject(R.id.me_scroll_view)
    private ScrollView mScrollView;
    @ViewInject(R.id.me_ptr_layout)
    private PtrClassicFrameLayout ptrLayout;
    @ViewInject(R.id.mine_click_to_edit_imageview)
    private ImageView mine_click_to_edit_imageview;
    @ViewInject(R.id.mine_focus_count)
    private TextView mine_focus_count;
    @ViewInject(R.id.mine_fans_count)
    private TextView mine_fans_count;
    @ViewInject(R.id.mine_user_name)
    private TextView mine_user_name;
    @ViewInject(R.id.mine_user_level)
    private TextView mine_user_level;
    @ViewInject(R.id.mine_share_count)
    private TextView mine_share_count;
    @ViewInject(R.id.mine_login_count)
    private TextView mine_login_count;
    @ViewInject(R.id.mine_user_vip)
    private ImageView mine_user_vip;
    @ViewInject(R.id.llVipUpdate)
    private LinearLayout llVipUpdate;
    @ViewInject(R.id.tvVipDue)
    private TextView tvVipDue;
    @ViewInject(R.id.tv_mine_nickname)
    private TextView tv_mine_nickname;
    @ViewInject(R.id.mine_integral_layout)
    private LinearLayout mine_integral_layout;
    @ViewInject(R.id.mine_divider_2)
    private View mine_divider_2;
    @ViewInject(R.id.mine_integral)
    private TextView mine_integral;
    @ViewInject(R.id.llUSLoginArea)
    private LinearLayout llUSLoginArea;

    /**
     * Re-read from ApplicationLL on every refresh. updateName relies on this cached copy, so a
     * rename made before any refresh sees null and is ignored.
     */
    private LoginUser loginUser;
    /**
     * Stops the expiry dialog from reopening on later refreshes once the user has tapped OK.
     * Dismissing it another way leaves the flag false.
     */
    private boolean isShowTip = false;

    @Override
    public void initContentView(View view) {
        super.initContentView(view);
        initWidget(view);
    }

    @Override
    public void lazyLoadData() {
        super.lazyLoadData();
        // The first lazy load fills the profile. After that, the pull-to-refresh handler triggers
        // the same method.
        refreshUserInfo();
    }

    private void initWidget(View view) {
        initHeaderView(view);
        enableBack();
        setTitleBg(resources.getColor(R.color.theme_color));
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshUserInfo();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the scroll view can no longer scroll up, so
                // dragging in the middle of the page scrolls the content instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
            }
        });
        // The integral row and its divider are shown or hidden together, following the same
        // adIsOpen switch used for the VIP upgrade views.
        if (SystemConst.adIsOpen) {
            mine_divider_2.setVisibility(View.VISIBLE);
            mine_integral_layout.setVisibility(View.VISIBLE);
        } else {
            mine_integral_layout.setVisibility(View.GONE);
            mine_divider_2.setVisibility(View.GONE);
        }
    }

    public void refreshUserInfo() {
        loginUser = ApplicationLL.instance.getLoginUser();
        setTitle(resources.getString(R.string.mine_title));
        // The avatar is always the bundled logo drawn as a 90dp circle, whatever user is signed
        // in.
        GlideUtils.LoadCircleImage(mActivity, R.mipmap.logo_head_512, mine_click_to_edit_imageview, SizeUtils.dp2px(mActivity, 90f));
        if (loginUser != null) {
            llUSLoginArea.setVisibility(View.GONE);
            if (StringUtil.IsNotEmpty(loginUser.nickName) && mine_user_name != null) {//设置用户昵称
                mine_user_name.setText(loginUser.nickName + "");
            }
            if (mine_login_count != null) {
                mine_login_count.setText(loginUser.useCounts + "");
            }
            // Only a stored true for "is_has_use_chance" sets the text to "1次". Otherwise the
            // label keeps whatever text it already had.
            if (((ABaseActivity) mActivity).spUtils != null && ((ABaseActivity) mActivity).spUtils.getBoolean("is_has_use_chance", false)) {
                mine_integral.setText("1次");
            }
            commonBusiness.fillUserShareCount(mine_share_count, mine_user_level);
            if (loginUser.isVip) {
                llVipUpdate.setVisibility(View.GONE);
                // VIP users also lose the header's right-hand button. It is made INVISIBLE, not
                // GONE, so the header keeps its layout.
                tvRight.setVisibility(View.INVISIBLE);
                mine_user_vip.setImageResource(R.drawable.icon_vip);
            } else {
                // For non-VIP users, the badge and upgrade row appear only while adIsOpen is set.
                // With ads off, both are removed.
                mine_user_vip.setImageResource(R.drawable.icon_vip_no);
                if (SystemConst.adIsOpen) {
                    llVipUpdate.setVisibility(View.VISIBLE);
                    mine_user_vip.setVisibility(View.VISIBLE);
                } else {
                    llVipUpdate.setVisibility(View.GONE);
                    mine_user_vip.setVisibility(View.GONE);
                }
            }
            // The label is hidden before the asynchronous query, so stale text from an earlier
            // refresh does not show until one of the callbacks sets it again.
            tvVipDue.setVisibility(View.GONE);
            userSystemUtils.queryVipStatus(new UserSystemUtils.OnQueryVipListener() {
                @Override
                public void onVipNormal(String dueDate) {
                    tvVipDue.setText(dueDate + "到期");
                    tvVipDue.setVisibility(View.VISIBLE);
                }

                @Override
                public void onVipNotNormal() {
                    tvVipDue.setText("客服手动调整用户");
                    tvVipDue.setVisibility(View.VISIBLE);
                }

                @Override
                public void onVipDueSoon(String dueDate) {
                    tvVipDue.setText(dueDate + "到期");
                    tvVipDue.setVisibility(View.VISIBLE);
                    AlertUtil.showLong(mActivity, "会员快要到期了，为了不影响您的使用请尽快续费!");
                }

                @Override
                public void onVipDue(String dueDate) {
                    tvVipDue.setText("已于" + dueDate + "到期，尽快续费");
                    tvVipDue.setVisibility(View.VISIBLE);
                    if (!isShowTip) {
                        // The label is updated on every refresh, but the dialog opens only until
                        // the user taps OK, which sets isShowTip and goes to ApaActivity.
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
            });
        } else {
            llUSLoginArea.setVisibility(View.VISIBLE);
            llVipUpdate.setVisibility(View.GONE);
        }
        // Called on both branches, and before the VIP query returns, so the pull header closes
        // even when the user is not logged in.
        ptrLayout.refreshComplete();
    }

    private void updateName() {
        LDialog.openInPutMessageDialog(resources.getString(R.string.mine_nickname_tip), new LDialog.OnInputListener() {
            @Override
            public void setDialogContent(String msgInfo) {
                if (StringUtil.IsNotEmpty(msgInfo)) {
                    // A name longer than 30 characters is rejected with a toast and never sent.
                    // Exactly 30 characters is allowed.
                    if (msgInfo.length() > 30) {
                        AlertUtil.showLong(mActivity, resources.getString(R.string.mine_nickname_max_tip));
                        return;
                    }
                    if (loginUser != null) {
                        // If the server update fails, the local user object gets the old name back
                        // and the user is told; the label changes only on success.
                        final String oldName = loginUser.nickName;
                        loginUser.setNickName(msgInfo);
                        loginUser.update(loginUser.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    mine_user_name.setText(loginUser.nickName + "");
                                    LogUtil.e("IConstant", resources.getString(R.string.update_success));
                                    LDialog.openMessageDialog(resources.getString(R.string.update_success), mActivity);
                                } else {
                                    loginUser.setNickName(oldName);
                                    LogUtil.e("IConstant", resources.getString(R.string.update_failed) + e.getMessage());
                                    LDialog.openMessageDialog(resources.getString(R.string.update_failed) + e.getMessage(), mActivity);
                                }
                            }
                        });
                    }
                } else {
                    // An empty entry sends nothing and resets the label to the current nickname,
                    // or to the app name when no user is cached.
                    mine_user_name.setText(loginUser == null ? resources.getString(R.string.app_name) : loginUser.nickName);
                }
            }

            @Override
            public void setDissmiss() {
            }
        }, mActivity);
    }

    @OnClick({R.id.tvSetting, R.id.tv_mine_nickname, R.id.llVipUpdate, R.id.mine_user_vip, R.id.mine_login_count, R.id.tvVipDue,
            R.id.mine_integral_layout, R.id.mine_share_count, R.id.mine_focus_count, R.id.mine_fans_count})
    private void onClick(View v) {
        // Settings opens without a login. Every other registered id must pass checkUserLoginStatus
        // before doAfterLogin runs.
        if (v.getId() == R.id.tvSetting) {//设置
            goActivity(USSettingActivity.class);
            return;
        }
        if (userSystemUtils.checkUserLoginStatus(mActivity))
            doAfterLogin(v);
    }

    private void doAfterLogin(View v) {
        switch (v.getId()) {
            case R.id.tv_mine_nickname:
                // While the system-wide ban flag is set, an alert appears and the rename dialog
                // never opens.
                if (SystemConst.isForBidUse) {//系统禁用
                    AlertUtil.showDialogAlert(mActivity, resources.getString(R.string.vip_service_error_tip));
                    return;
                }
                updateName();
                break;
            // All three VIP views share one action, and they go to ApaActivity only while adIsOpen
            // is set.
            case R.id.llVipUpdate:
            case R.id.mine_user_vip:
            case R.id.tvVipDue://会员到期操作
                if (SystemConst.adIsOpen) {
                    goActivity(ApaActivity.class);
                }
                break;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_mine_view;
    }
}
