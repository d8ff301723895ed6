/* Stand-in for the maker's drawing library (com.szkj.library.canvas, not served by any registry): board events. */
package com.szkj.library.canvas;

import android.graphics.Bitmap;

import com.szkj.library.canvas.core.IDoodle;

public interface IDoodleListener {
    /** The picture with its strokes, from DoodleView.save(); callback may be run when done with it. */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);

    /** The board is laid out: unit size and brush size can be used. */
    void onReady(IDoodle doodle);
}
