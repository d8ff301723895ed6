/* Stand-in for the Share2 library's FileUtil (not served by any registry): the Uri of a file; the one caller
   keeps it inside the app, so the file's own Uri serves. */
package share2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtil {

    public static Uri getFileUri(Context context, String shareContentType, File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}
