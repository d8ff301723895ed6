package company.szkj.piximage.matting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.paddle.lite.MobileConfig;
import com.baidu.paddle.lite.PaddlePredictor;
import com.baidu.paddle.lite.PowerMode;
import com.baidu.paddle.lite.Tensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs the matting model through Paddle-Lite: init loads it, setInputImage and runModel make
 * outputImage.
 */
public class Predictor {
    private static final String TAG = "Predictor";
    private Config config;
    private PaddlePredictor paddlePredictor;
    private Bitmap inputImage;
    private Bitmap bgImage;
    private Bitmap outputImage;

    /**
     * Copies the model out of the assets and loads it. False, with nothing loaded, when a model
     * file is missing or cannot be loaded.
     */
    public boolean init(Context appCtx, Config config) {
        this.config = config;
        paddlePredictor = null;
        try {
            // The label list belongs to the model files; the mask needs no labels, only its presence.
            appCtx.getAssets().open(config.labelPath).close();
            File model = new File(appCtx.getCacheDir(), config.modelPath + "/model.nb");
            model.getParentFile().mkdirs();
            try (InputStream in = appCtx.getAssets().open(config.modelPath + "/model.nb");
                 OutputStream out = new FileOutputStream(model)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            MobileConfig mobileConfig = new MobileConfig();
            mobileConfig.setModelFromFile(model.getAbsolutePath());
            mobileConfig.setThreads(config.cpuThreadNum);
            mobileConfig.setPowerMode(PowerMode.valueOf(config.cpuPowerMode));
            paddlePredictor = PaddlePredictor.createPaddlePredictor(mobileConfig);
        } catch (Exception e) {
            Log.e(TAG, "matting model not loaded", e);
        }
        return isLoaded();
    }

    public boolean isLoaded() {
        return paddlePredictor != null;
    }

    public void setInputImage(Bitmap src, Bitmap bg) {
        inputImage = src;
        bgImage = bg;
    }

    /**
     * bgIsTransparent keeps the background transparent; otherwise the background image shows there.
     */
    public boolean runModel(Preprocess preprocess, Visualize visualize, boolean bgIsTransparent) {
        if (inputImage == null || !isLoaded()) {
            return false;
        }
        Tensor input = paddlePredictor.getInput(0);
        input.resize(config.inputShape);
        if (!input.setData(preprocess.toInput(inputImage)) || !paddlePredictor.run()) {
            return false;
        }
        Tensor output = paddlePredictor.getOutput(0);
        long[] shape = output.shape();
        outputImage = visualize.draw(inputImage, bgImage, output.getFloatData(), (int) shape[3], (int) shape[2], bgIsTransparent);
        return true;
    }

    public Bitmap outputImage() {
        return outputImage;
    }
}
