/*
 * Stamps the DEEP_WORD text twice onto a bitmap, saves the result as a PNG and returns the saved
 * path, with an empty string meaning failure. dowWaterMark runs addDeepWater in a ThreadTask and
 * passes the path to the listener as success or failed. addDeepWater can also be called directly,
 * and then runs on the caller's thread.
 */
package company.szkj.piximage.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.yljt.platform.common.OnSuccessListener;
import com.yljt.platform.common.ThreadTask;
import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.utils.ImageUtils;

public class DeepWaterUtils {

    public static final String DEEP_WORD = "_手机·制作_";
    /**
     * Read by Color.parseColor as #AARRGGBB, so this is black with alpha 0x3f out of 0xff, mostly
     * see-through.
     */
    public static final String DEEP_WORD_COLOR = "#3f000000";


    public static void dowWaterMark(final Bitmap old,
                                    final String secondFolderName,
                                    final OnSuccessListener onSuccessListener) {
        class FileTask extends ThreadTask<String> {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public String onDoInBackground() {
                return addDeepWater(old, secondFolderName);
            }

            @Override
            public void onResult(String result) {
                super.onResult(result);

                // A null or empty path, which addDeepWater returns for a null bitmap or a thrown
                // exception, goes to failed; with no listener the result is dropped.
                if (onSuccessListener != null) {
                    if (!TextUtils.isEmpty(result)) {
                        onSuccessListener.success(result);
                    } else {
                        onSuccessListener.failed(result);
                    }
                }
            }
        }

        FileTask task = new FileTask();
        task.execute();
    }

    public static String addDeepWater(Bitmap old, String secondFolderName) {
        String saveUrl = "";

        if (old == null) {
            return "";
        }

        try {
            int oldWidth = old.getWidth();
            int oldHeight = old.getHeight();

            // Bitmaps of 100 pixels or less on either side are saved unmarked. Otherwise oldWidth
            // / 24 is integer math: for 480x640 it is 20, and the second mark gets 480 - 120 = 360
            // and 640 - 10 = 630.0 as its last two arguments.
            if (oldWidth > 100 && oldHeight > 100) {
                int deepWordColor = Color.parseColor(DEEP_WORD_COLOR);
                Bitmap relBitmap01 = ImageUtils.addTextWatermark(old, DEEP_WORD, oldWidth / 24, deepWordColor, 255, 25, oldWidth / 24);

                // Stamps onto the first result, so the saved image carries both marks.
                Bitmap relBitmap02 = ImageUtils.addTextWatermark(relBitmap01, DEEP_WORD, oldWidth / 24, deepWordColor, 255, oldWidth - (oldWidth / 24) * 6, oldHeight - (oldWidth / 24) / 2.0F);

                saveUrl = BitmapReadUtils.savePNGToSD(relBitmap02, secondFolderName);
            } else {
                saveUrl = BitmapReadUtils.savePNGToSD(old, secondFolderName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return saveUrl;
    }
}
