/*
 * Loads images with Glide into a circle with a 1 dp white border, from either a path or a resource
 * id, at a square size of width by width. It also saves a file to the phone album on a background
 * thread while a progress dialog is shown. GlideCircleTransform crops the centre square of the
 * source, paints it as a circle through a BitmapShader and then strokes a border ring on top of
 * it.
 */
package company.szkj.piximage.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.framework.callback.OnLoadDataListener;
import com.yljt.platform.common.ThreadTask;
import com.yljt.platform.photopicker.ApplicationCache;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.SizeUtils;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.R;

import java.security.MessageDigest;

public class GlideUtils {
    /**
     * dp2px turns 1 dp into pixels for the border; override requests a square of width by width
     * pixels.
     */
    public static void LoadCircleImage(Context mContext, String path, ImageView imageview, int width) {
        int borderWidth = SizeUtils.dp2px(mContext, 1);
        Glide.with(mContext)
                .load(path).transform(new GlideCircleTransform(borderWidth, mContext.getResources().getColor(R.color.white)))
                .override(width, width)
                .into(imageview);
    }

    /**
     * The same pipeline as the path overload, for a drawable resource id.
     */
    public static void LoadCircleImage(Context mContext, int resId, ImageView imageview, int width) {
        int borderWidth = SizeUtils.dp2px(mContext, 1);
        Glide.with(mContext)
                .load(resId).transform(new GlideCircleTransform(borderWidth, mContext.getResources().getColor(R.color.white)))
                .override(width, width)
                .into(imageview);
    }

    /**
     * Shows a dialog, saves in the background, then closes the dialog. With a listener, a
     * successful save calls loadSuccess. Otherwise the result is shown in an alert.
     */
    public static void saveVideoToPhonePhotos(final Activity mActivity, String path, OnLoadDataListener onLoadDataListener) {
        ThreadTask<Boolean> doTask = new ThreadTask<Boolean>() {
            @Override
            public void onStart() {
                super.onStart();
                LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在保存...");
            }

            @Override
            public Boolean onDoInBackground() {
                // The boolean returned here is what onResult receives.
                return ApplicationCache.saveToPhotoPath(mActivity, path);
            }

            @Override
            public void onResult(Boolean result) {
                super.onResult(result);
                LProgressLoadingDialog.closeDialog();
                // On failure the alert is shown even when a listener is given, because the
                // listener is called only on success.
                if (result && onLoadDataListener != null) {
                    onLoadDataListener.loadSuccess();
                } else {
                    AlertUtil.showDialogAlert(mActivity, result ? "已成功保存到手机相册!" : "保存失败！");
                }
            }
        };
        doTask.execute();
    }


    static class GlideCircleTransform extends BitmapTransformation {
        private Paint mBorderPaint;
        private float mBorderWidth;

        /**
         * The width passed in is the stroke width in pixels.
         */
        public GlideCircleTransform(int width, int color) {
            // The width is stored as a float, so the half-width sums below keep their fraction.
            mBorderWidth = width;
            mBorderPaint = new Paint();
            mBorderPaint.setDither(true);
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setColor(color);
            // A STROKE paint draws only the ring, centred on the circle's path, so half the stroke
            // falls inside the radius.
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are ignored; the output size comes from the source alone.
            return circleCrop(pool, toTransform);
        }
        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            // Worked example: a 300x200 source with a border of 3 gives size (int)(200 - 1.5) =
            // 198, x = (300 - 198) / 2 = 51 and y = 1.
            int size = (int) (Math.min(source.getWidth(), source.getHeight()) - mBorderWidth / 2);
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            // Takes a pooled bitmap of the needed size when the pool has one, and creates a new
            // one when it returns null.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The CLAMP shader draws the square from the canvas origin, so a circle at (r, r) with
            // radius r covers exactly the square.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            if (mBorderPaint != null) {
                // Pulling the radius in by half the stroke keeps the ring's outer edge at r,
                // inside the bitmap. For size 198 and width 3, r is 99, the ring is drawn at 97.5
                // and it spans 96 to 99.
                float borderRadius = r - mBorderWidth / 2;
                canvas.drawCircle(r, r, borderRadius, mBorderPaint);
            }
            return result;
        }

        /**
         * Writes nothing into the digest, so the transform adds nothing to the disk cache key.
         */
        public void updateDiskCacheKey(MessageDigest messageDigest) {
        }

    }
}
