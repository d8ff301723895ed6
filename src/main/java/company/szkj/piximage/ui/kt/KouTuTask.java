/*
 * Runs an on-device matting model that cuts the subject out of a local image and places it over a
 * solid colour or a transparent background. initMatModel must run first: it fills the Config, lets
 * Preprocess read it, then loads the Predictor and reports whether loading worked. onStartModel
 * decodes the image, builds a same-sized background in the requested colour, runs the model on a
 * ThreadTask worker and saves a PNG. It then reports the saved path or a failure to the listener.
 */
package company.szkj.piximage.ui.kt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.yljt.platform.common.OnSuccessListener;
import com.yljt.platform.common.ThreadTask;
import com.yljt.platform.utils.BitmapReadUtils;

import company.szkj.piximage.matting.Config;
import company.szkj.piximage.matting.Predictor;
import company.szkj.piximage.matting.Preprocess;
import company.szkj.piximage.matting.Visualize;

public class KouTuTask {
    // mats model
    private Config config = new Config();


    private Predictor predictor = new Predictor();
    private Preprocess preprocess = new Preprocess();
    private Visualize visualize = new Visualize();


    /**
     * config init model
     *
     * @param mActivity
     */
    public boolean initMatModel(Activity mActivity) {
        // param init
        config.init("image_matting/models/modnet",
                "image_matting/labels/label_list", 2, "LITE_POWER_HIGH", "RGB", new long[]{1, 3, 256, 256});
        // config processe
        preprocess.init(config);
        // init predictor
        return predictor.init(mActivity, config);
    }


    /**
     * @param newImage  图片本路径
     * @param newColor  背景颜色
     * @param bgIsTransparent 是否透明背景
     */
    public void onStartModel(String newImage, String newColor, boolean bgIsTransparent, OnSuccessListener onSuccessListener) {
        // Returns without calling the listener when the path or colour is empty, the model is not
        // loaded or the listener is null, so the caller gets no failed() in these cases.
        if (TextUtils.isEmpty(newImage) || TextUtils.isEmpty(newColor) || !predictor.isLoaded() || onSuccessListener == null) {
            return;
        }

        class FileTask extends ThreadTask<String> {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public String onDoInBackground() {
                Bitmap srcBitmap = BitmapReadUtils.decode2KBitmapFromFile(newImage);

                int width = srcBitmap.getWidth();
                int height = srcBitmap.getHeight();

                // ARGB_8888 keeps alpha, so a colour string such as #00000000 gives a fully
                // transparent background.
                Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bgBitmap);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);//充满
                // 填充背景色
                paint.setColor(Color.parseColor(newColor));
                RectF rect = new RectF(0, 0, width, height);
                canvas.drawRect(rect, paint);
                predictor.setInputImage(srcBitmap, bgBitmap);
                // If runModel reports failure, nothing is saved and the empty string below is
                // returned.
                if (predictor.runModel(preprocess, visualize, bgIsTransparent)) {
                    Bitmap outputImage = predictor.outputImage();
                    return BitmapReadUtils.savePNGToSD(outputImage, "ps_image");
                }

                return "";
            }

            @Override
            public void onResult(String result) {
                super.onResult(result);
                // An empty result, from the model or from savePNGToSD, goes to failed(), which
                // receives that empty string.
                if (!TextUtils.isEmpty(result)) {
                    onSuccessListener.success(result);
                } else {
                    onSuccessListener.failed(result);
                }
            }
        }
        new FileTask().execute();
    }


}
