/*
 * Shows the VIP month card offer and starts its payment. The price is fixed once, when the content
 * is built. It is the same value shown in tvVipPrice and passed to WX_Pay, so the shown price and
 * the ordered amount agree. Paying first requires a logged-in user.
 */
package company.szkj.piximage.ui.pay;

import android.view.View;
import android.widget.TextView;

import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.wxapi.WX_Pay;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.UserSystemUtils;

/**
 * VIP offer: price from the service config, the VIP agreement and payment through WeChat.
 */
public class ApaActivity extends ABaseActivity {

    @ViewInject(R.id.tvVipPrice)
    public TextView tvVipPrice;

    /**
     * Month card price in yuan; 15 while no service config is loaded.
     */
    private int vipMoney = 15;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_apa);
        initHeaderView();
        enableBack();
        setTitle("开通会员");
        // A missing config or a zero or negative vipMoney keeps the default; e.g. a config
        // vipMoney of 30 shows "会员月卡 ¥30 / 31天".
        if (ApplicationLL.instance.configInfo != null && ApplicationLL.instance.configInfo.vipMoney > 0) {
            vipMoney = ApplicationLL.instance.configInfo.vipMoney;
        }
        tvVipPrice.setText("会员月卡 ¥" + vipMoney + " / 31天");
    }

    @OnClick({R.id.tvVipAgreement, R.id.btnVipPay})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvVipAgreement:
                pageJumpUtils.jumpToH5Web(UserSystemUtils.APP_VIP_URL, "会员服务协议");
                break;
            case R.id.btnVipPay:
                // The order is placed only after the login check passes; otherwise the click ends
                // here.
                if (!userSystemUtils.checkUserLoginStatus(mActivity)) {
                    return;
                }
                LoginUser loginUser = ApplicationLL.instance.getLoginUser();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在下单...");
                // The order number is the user's object id followed by the current milliseconds,
                // e.g. id "abc" at time 123 gives "abc123", so repeated orders by one user differ.
                new WX_Pay(mActivity).pay(vipMoney, "会员月卡", loginUser.getObjectId() + System.currentTimeMillis(), null);
                break;
        }
    }
}
