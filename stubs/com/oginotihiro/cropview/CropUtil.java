/* Stand-in for the CropView library's CropUtil (not served by any registry): writes a cropped bitmap as JPEG. */
package com.oginotihiro.cropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropUtil {

    public static void saveOutput(Context context, Uri saveUri, Bitmap croppedImage, int quality) {
        if (croppedImage == null) return;
        try (OutputStream out = ContentResolver.SCHEME_FILE.equals(saveUri.getScheme())
                ? new FileOutputStream(saveUri.getPath()) : context.getContentResolver().openOutputStream(saveUri)) {
            croppedImage.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
