/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) BitmapReadUtils: reads pictures at most 2K, saves PNGs into the works' folders, joins pictures, lays a picture over a colour. */
package com.yljt.platform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.yljt.platform.photopicker.ApplicationCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BitmapReadUtils {
    private static final int MAX_SIDE = 2048;

    /**
     * Joined pictures lie directly in it; savePNGToSD's sub-folders are under it.
     */
    public static String getBitmapReadUtilsCachePath() {
        return ApplicationCache.getImageCachePath() + "/";
    }

    /**
     * Decodes the file halving it until neither side exceeds 2048 px; null if it is no picture.
     */
    public static Bitmap decode2KBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as a new PNG in the sub-folder (the folder itself when empty); returns its
     * path, or "" when it could not be written.
     */
    public static String savePNGToSD(Bitmap bitmap, String subDir) {
        File dir = new File(getBitmapReadUtilsCachePath() + (TextUtils.isEmpty(subDir) ? "" : subDir));
        dir.mkdirs();
        long name = System.currentTimeMillis();
        File file;
        while ((file = new File(dir, name++ + ".png")).exists()) ;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * Joins the pictures in order, one under another (isHor false, all scaled to the first one's
     * width) or side by side (isHor true, all scaled to the first one's height), and saves the result.
     */
    public static String newJointMuchBitmapPath(List<String> paths, boolean isHor) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (String path : paths) {
            Bitmap bitmap = decode2KBitmapFromFile(path);
            if (bitmap != null) bitmaps.add(bitmap);
        }
        if (bitmaps.isEmpty()) return "";
        int side = isHor ? bitmaps.get(0).getHeight() : bitmaps.get(0).getWidth();
        int length = 0;
        for (Bitmap b : bitmaps) {
            length += isHor ? b.getWidth() * side / b.getHeight() : b.getHeight() * side / b.getWidth();
        }
        Bitmap result = isHor ? Bitmap.createBitmap(length, side, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(side, length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int offset = 0;
        for (Bitmap b : bitmaps) {
            int size = isHor ? b.getWidth() * side / b.getHeight() : b.getHeight() * side / b.getWidth();
            Rect dst = isHor ? new Rect(offset, 0, offset + size, side) : new Rect(0, offset, side, offset + size);
            canvas.drawBitmap(b, null, dst, null);
            offset += size;
        }
        return savePNGToSD(result, "");
    }

    /**
     * The picture drawn over a plain background of the colour ("#RRGGBB" or "#AARRGGBB").
     */
    public static Bitmap getThisBgBitmap(Bitmap bitmap, String color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.parseColor(color));
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
