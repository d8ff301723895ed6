/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) BaseInjectFragment: a BaseFragment whose view gets its @ViewInject fields and @OnClick methods injected. */
package com.yljt.platform.common;

import android.view.View;

import com.yljt.platform.view.ViewUtils;

public abstract class BaseInjectFragment extends BaseFragment {

    @Override
    public void initContentView(View view) {
        super.initContentView(view);
        ViewUtils.inject(this, view);
    }
}
