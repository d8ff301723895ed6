/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) BaseFragment: inflates getContentView(), hands it to initContentView and calls lazyLoadData the first time the fragment is shown. */
package com.yljt.platform.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected Resources resources;
    private boolean isLoaded = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        resources = context.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentView(), container, false);
        initContentView(view);
        return view;
    }

    public abstract int getContentView();

    public void initContentView(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoaded && !isHidden()) {
            isLoaded = true;
            lazyLoadData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !isLoaded && isResumed()) {
            isLoaded = true;
            lazyLoadData();
        }
    }

    public void lazyLoadData() {
    }

    public void goActivity(Class<?> cls) {
        startActivity(new Intent(mActivity, cls));
    }
}
