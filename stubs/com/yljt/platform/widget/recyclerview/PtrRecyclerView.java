/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) PtrRecyclerView: a list view holding a RecyclerView (the app's lists use no pull to refresh: Mode.DISABLED). */
package com.yljt.platform.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class PtrRecyclerView extends FrameLayout {
    private final RecyclerView recyclerView;

    public enum Mode {
        DISABLED
    }

    public PtrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRefreshableView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }
}
