/* Stand-in for the maker's drawing library (com.szkj.library.canvas, not served by any registry): a scroll gesture on
 * the board becomes a stroke, drawn piece by piece in the picture's coordinates. */
package com.szkj.library.canvas;

import android.view.MotionEvent;

public class DoodleOnTouchGestureListener {
    private final DoodleView doodle;
    private float lastX, lastY;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener selectionListener) {
        this.doodle = doodle;
    }

    void onScrollBegin(MotionEvent e) {
        float[] p = doodle.toPicture(e.getX(), e.getY());
        lastX = p[0];
        lastY = p[1];
        doodle.beginStroke();
        doodle.drawLine(lastX, lastY, lastX, lastY);
    }

    void onScroll(MotionEvent e) {
        float[] p = doodle.toPicture(e.getX(), e.getY());
        doodle.drawLine(lastX, lastY, p[0], p[1]);
        lastX = p[0];
        lastY = p[1];
    }

    /** Told when items are selected; this board selects none. */
    public interface ISelectionListener {
    }
}
