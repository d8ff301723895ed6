/* Stand-in for the SegmentedButton library's SegmentedButtonGroup (not served by any registry): a row of the
   buttons declared inside it; a tap selects one, and a change of position is reported to the listener. */
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {
    private int position;
    private OnPositionChangedListener listener;

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setSelected(indexOfChild(child) == position);
        child.setOnClickListener(v -> setPosition(indexOfChild(v), true));
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    /** Selects button {@code position}; there is no animation here. */
    public void setPosition(int position, boolean animate) {
        boolean changed = position != this.position;
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (changed && listener != null) listener.onPositionChanged(position);
    }
}
