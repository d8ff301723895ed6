/* Stand-in for the maker's drawing library (com.szkj.library.canvas, not served by any registry): turns a finger's
 * touch events into a scroll gesture: its start, then each move up to the finger's lift. */
package com.szkj.library.canvas;

import android.content.Context;
import android.view.MotionEvent;

public class DoodleTouchDetector {
    private final DoodleOnTouchGestureListener listener;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onScrollBegin(event);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onScroll(event);
                break;
        }
        return true;
    }
}
