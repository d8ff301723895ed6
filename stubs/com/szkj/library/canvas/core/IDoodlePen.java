/* Stand-in for the maker's drawing library (com.szkj.library.canvas, not served by any registry): a pen. */
package com.szkj.library.canvas.core;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface IDoodlePen {
    void config(IDoodleItem item, Paint paint);

    IDoodlePen copy();

    /** Draws the pen's helpers over the board. */
    void drawHelpers(Canvas canvas, IDoodle doodle);
}
