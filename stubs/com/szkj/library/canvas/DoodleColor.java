/* Stand-in for the maker's drawing library (com.szkj.library.canvas, not served by any registry): a colour that paints
 * with a bitmap seen through a matrix (bitmap to picture), e.g. a shrunk copy scaled back up: the mosaic. */
package com.szkj.library.canvas;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class DoodleColor {
    private final Bitmap bitmap;
    private final float[] toBitmap = new float[9];
    private int level;

    public DoodleColor(Bitmap bitmap, Matrix matrix) {
        this.bitmap = bitmap;
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.getValues(toBitmap);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The colour at point (x, y) of the picture. */
    int colorAt(float x, float y) {
        int bx = (int) (toBitmap[0] * x + toBitmap[1] * y + toBitmap[2]);
        int by = (int) (toBitmap[3] * x + toBitmap[4] * y + toBitmap[5]);
        return bitmap.getPixel(Math.max(0, Math.min(bitmap.getWidth() - 1, bx)), Math.max(0, Math.min(bitmap.getHeight() - 1, by)));
    }
}
