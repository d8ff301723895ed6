/*
 * Abstract fragment base that, in onCreate, builds the same helpers, screen measurements and cache
 * as ABaseActivity, and offers helpers for a shared header bar. initHeaderView must be called with
 * a root view holding the header ids before enableBack, setTitleBg, setTitle or setRightTitle take
 * effect; until then their view fields are null and those calls do nothing.
 */
package company.szkj.piximage.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yljt.platform.common.BaseInjectFragment;
import com.yljt.platform.utils.LogUtil;
import com.yljt.platform.utils.LruJsonCache;
import com.yljt.platform.utils.SizeUtils;

import company.szkj.piximage.ApplicationLL;
import company.szkj.piximage.R;
import company.szkj.piximage.common.CommonBusiness;
import company.szkj.piximage.common.IConstant;
import company.szkj.piximage.common.PageJumpUtils;
import company.szkj.usersystem.UserSystemUtils;

public abstract class ABaseFragment extends BaseInjectFragment implements IConstant {
    protected ApplicationLL application = null;
    public PageJumpUtils pageJumpUtils;
    public CommonBusiness commonBusiness;
    public UserSystemUtils userSystemUtils;
    protected int contentHeight = 0;//显示的内容高度
    protected int statusHeight = 0;//状态栏高度
    protected int contentWidth = 0;
    protected RelativeLayout rlHeadLayout;
    protected ImageView ivLeft;
    protected ImageView ivRight;
    protected TextView tvTitle;
    protected TextView tvRight;
    protected LruJsonCache lruJsonCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so the helpers exist before the view is built; it
        // relies on mActivity and resources being usable at this point.
        initApplication();
    }

    protected void initApplication() {
        // Throws ClassCastException if the app's Application object is not an ApplicationLL.
        application = (ApplicationLL) mActivity.getApplication();
        pageJumpUtils = new PageJumpUtils(mActivity);
        commonBusiness = new CommonBusiness(mActivity);
        userSystemUtils = new UserSystemUtils();
        statusHeight = SizeUtils.getBarHeight(mActivity);
        // Content height is screen height minus status bar, the same derivation as in
        // ABaseActivity.
        contentHeight = resources.getDisplayMetrics().heightPixels - statusHeight;
        contentWidth = resources.getDisplayMetrics().widthPixels;
        lruJsonCache = LruJsonCache.get(mActivity, "water_mark_cache_data");
        LogUtil.e("BaseFragment", "statusHeight" + statusHeight + "  contentHeight" + contentHeight + "   contentWidth" + contentWidth);
    }

    /**
     * 初始化头部
     */
    public void initHeaderView(View rootView) {
        // findViewById returns null for any id missing from rootView, leaving that field null so
        // the matching setter below skips it.
        rlHeadLayout = rootView.findViewById(R.id.rl_head_layout);
        ivLeft = rootView.findViewById(R.id.ivLeft);
        ivRight = rootView.findViewById(R.id.ivRight);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvRight = rootView.findViewById(R.id.tvRight);
    }

    /**
     * 开启返回键
     */
    public void enableBack() {
        if (ivLeft != null) {
            ivLeft.setVisibility(View.VISIBLE);
            // The back button finishes the whole hosting activity, not only this fragment.
            ivLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * 设置背景颜色
     */
    public void setTitleBg(int color) {
        if (rlHeadLayout != null) {
            rlHeadLayout.setBackgroundColor(color);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(CharSequence title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置右侧标题
     */
    public void setRightTitle(CharSequence title) {
        if (tvRight != null) {
            // Also makes the view visible, so one call both shows the right-hand text and sets it.
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(title);
        }
    }
}
