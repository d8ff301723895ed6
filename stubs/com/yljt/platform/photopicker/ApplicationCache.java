/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) photopicker ApplicationCache: the app's picture folders and copying a picture into the phone's pictures. */
package com.yljt.platform.photopicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApplicationCache {
    private static Context context;

    /**
     * Called once by the Application.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * The works' folder: both versions of "my works" look for kt_image, ps_image and mosaic_image under
     * it, one through getImageCachePath, the other through getAppCachePath, so they are one folder.
     */
    public static String getAppCachePath() {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "image_cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getImageCachePath() {
        return getAppCachePath();
    }

    /**
     * A new file path in the cache's temp folder (not one of the works' folders).
     */
    public static String getRandomFileName(String name) {
        File dir = new File(getAppCachePath(), "temp");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + name).getAbsolutePath();
    }

    /**
     * Copies the file into the phone's Pictures folder and tells the media scanner, so galleries see it.
     */
    public static boolean saveToPhotoPath(Context context, String path) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dest = new File(dir, new File(path).getName());
        dir.mkdirs();
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
        return true;
    }
}
