/*
 * Builds the float array Predictor feeds to the model, sized from Config.inputShape; init must run
 * before toInput. Each input pixel takes the nearest source pixel, and channels are written as
 * three planes one after another.
 */
package company.szkj.piximage.matting;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a picture into the model's input: sampled to the input size, NCHW floats in [-1, 1].
 */
public class Preprocess {
    private Config config;

    public void init(Config config) {
        this.config = config;
    }

    public float[] toInput(Bitmap bitmap) {
        int h = (int) config.inputShape[2], w = (int) config.inputShape[3], n = w * h;
        boolean bgr = "BGR".equalsIgnoreCase(config.inputColorFormat);
        float[] data = new float[3 * n];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Integer scaling picks the source pixel: for a 1000-pixel-wide bitmap and w =
                // 256, x = 1 reads column 1000/256, truncated to 3.
                int p = bitmap.getPixel(x * bitmap.getWidth() / w, y * bitmap.getHeight() / h), i = y * w + x;
                // 0 maps to -1 and 255 to 1; BGR swaps the first and third planes.
                data[i] = (bgr ? Color.blue(p) : Color.red(p)) / 127.5f - 1;
                data[n + i] = Color.green(p) / 127.5f - 1;
                data[2 * n + i] = (bgr ? Color.red(p) : Color.blue(p)) / 127.5f - 1;
            }
        }
        return data;
    }
}
