/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) BaseTitleActivity: a screen with the shared title bar above its content, injected views and clicks. */
package com.yljt.platform.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.framework.check.ICheckPermission;
import com.yljt.platform.R;
import com.yljt.platform.utils.AppManager;
import com.yljt.platform.view.ViewUtils;

public abstract class BaseTitleActivity extends AppCompatActivity {
    protected Activity mActivity;
    protected Resources resources;
    protected View rlHeadLayout;
    protected ImageView ivLeft;
    protected ImageView ivRight;
    protected TextView tvTitle;
    protected TextView tvRight;
    protected FrameLayout flContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        resources = getResources();
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.l_base_title);
        rlHeadLayout = findViewById(R.id.rl_head_layout);
        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);
        tvTitle = findViewById(R.id.tvTitle);
        tvRight = findViewById(R.id.tvRight);
        flContent = findViewById(R.id.flContent);
        // The title bar shows only on screens that call initHeaderView.
        rlHeadLayout.setVisibility(View.GONE);
        initApplicationData();
        enableScreenLight();
        addViewIntoContent();
    }

    public void initApplicationData() {
    }

    /**
     * Keeps the screen on while the screen is shown.
     */
    public void enableScreenLight() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public abstract void addViewIntoContent();

    /**
     * Puts the layout under the title bar and injects its views and clicks.
     */
    public void addView(int layoutId) {
        getLayoutInflater().inflate(layoutId, flContent, true);
        ViewUtils.inject(this, flContent, getWindow().getDecorView());
    }

    public void initHeaderView() {
        rlHeadLayout.setVisibility(View.VISIBLE);
    }

    public void enableBack() {
        ivLeft.setVisibility(View.VISIBLE);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setTitleBg(int color) {
        rlHeadLayout.setBackgroundColor(color);
    }

    public void setRightTitle(CharSequence title) {
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(title);
    }

    public void goActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ICheckPermission.Ins().onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
