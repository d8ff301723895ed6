/* Stand-in for Paddle-Lite's Java API (com.baidu.paddle.lite, not served by any registry). No inference engine runs
 * here: the predictor checks and reads the model file, and for an NCHW image input computes a 1x1xHxW foreground mask
 * by a plain rule: a pixel is foreground by its colour distance from the mean colour of the image's border. */
package com.baidu.paddle.lite;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PaddlePredictor {
    private final Tensor input = new Tensor();
    private final Tensor output = new Tensor();

    private PaddlePredictor() {
    }

    public static PaddlePredictor createPaddlePredictor(MobileConfig config) {
        File model = new File(String.valueOf(config.modelFile));
        try {
            if (Files.readAllBytes(model.toPath()).length == 0) throw new IOException("empty model");
        } catch (IOException e) {
            throw new RuntimeException("Paddle-Lite: cannot load model " + model, e);
        }
        return new PaddlePredictor();
    }

    public Tensor getInput(int i) {
        return input;
    }

    public Tensor getOutput(int i) {
        return output;
    }

    public boolean run() {
        long[] s = input.shape();
        if (s.length != 4) return false;
        int c = (int) s[1], h = (int) s[2], w = (int) s[3], n = h * w;
        float[] in = input.getFloatData(), mean = new float[c], mask = new float[n];
        if (in.length != c * n) return false;
        int border = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (y == 0 || x == 0 || y == h - 1 || x == w - 1) {
                    for (int k = 0; k < c; k++) mean[k] += in[k * n + y * w + x];
                    border++;
                }
            }
        }
        for (int k = 0; k < c; k++) mean[k] /= border;
        // Inputs are normalised to [-1, 1]: closer than 0.2 is background, farther than 0.4 foreground.
        for (int i = 0; i < n; i++) {
            float d = 0;
            for (int k = 0; k < c; k++) d += (in[k * n + i] - mean[k]) * (in[k * n + i] - mean[k]);
            mask[i] = Math.max(0f, Math.min(1f, ((float) Math.sqrt(d) - 0.2f) / 0.2f));
        }
        output.resize(new long[]{1, 1, h, w});
        return output.setData(mask);
    }
}
