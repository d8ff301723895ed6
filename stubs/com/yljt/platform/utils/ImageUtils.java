/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) ImageUtils: draws a text watermark on a copy of a picture. */
package com.yljt.platform.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ImageUtils {

    /**
     * The text's baseline starts at (x, y).
     */
    public static Bitmap addTextWatermark(Bitmap src, String content, float textSize, int color, int alpha, float x, float y) {
        Bitmap ret = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setTextSize(textSize);
        new Canvas(ret).drawText(content, x, y, paint);
        return ret;
    }
}
