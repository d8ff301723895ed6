package company.szkj.piximage.matting;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Applies the model's foreground mask to the picture: the background becomes transparent, or the
 * given background shows through it.
 */
public class Visualize {

    /**
     * mask is mw x mh values in [0, 1], stretched over the source.
     */
    public Bitmap draw(Bitmap src, Bitmap bg, float[] mask, int mw, int mh, boolean transparent) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h], bgPx = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        if (!transparent) {
            bg.getPixels(bgPx, 0, w, 0, 0, w, h);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                float a = mask[(y * mh / h) * mw + x * mw / w] * Color.alpha(px[i]) / 255f;
                px[i] = transparent ? (px[i] & 0xFFFFFF) | (Math.round(a * 255) << 24) : blend(px[i], bgPx[i], a);
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * fg with opacity a over bg (straight alpha).
     */
    public static int blend(int fg, int bg, float a) {
        float b = Color.alpha(bg) / 255f * (1 - a), out = a + b;
        if (out <= 0) {
            return 0;
        }
        return Color.argb(Math.round(255 * out), Math.round((Color.red(fg) * a + Color.red(bg) * b) / out),
                Math.round((Color.green(fg) * a + Color.green(bg) * b) / out), Math.round((Color.blue(fg) * a + Color.blue(bg) * b) / out));
    }
}
