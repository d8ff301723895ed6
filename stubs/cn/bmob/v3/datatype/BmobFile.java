/* Stand-in for the Bmob Android SDK's BmobFile: "uploading" copies the file into the app's files dir
   (bmob/files), reporting the percentage copied; the file URL is then the copy's file:// URI. */
package cn.bmob.v3.datatype;

import android.net.Uri;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * The copy runs through Bmob.run. A progress value is posted only when the whole percentage
 * changes, and getFileUrl stays null until the copy succeeds.
 */
public class BmobFile implements Serializable {
    private final transient File file;
    private String url;

    public BmobFile(File file) {
        this.file = file;
    }

    public String getFileUrl() {
        return url;
    }

    public void uploadblock(final UploadFileListener listener) {
        Bmob.run(() -> {
            File copy = new File(Bmob.dir("files"), UUID.randomUUID() + "_" + file.getName());
            long length = Math.max(file.length(), 1), copied = 0;
            int last = -1;
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    copied += n;
                    final int percent = (int) (copied * 100 / length);
                    if (percent != last) {
                        last = percent;
                        Bmob.post(() -> listener.onProgress(percent));
                    }
                }
            } catch (Exception e) {
                copy.delete();
                throw new BmobException(9015, e.toString());
            }
            url = Uri.fromFile(copy).toString();
            return null;
        }, (r, e) -> listener.done(e));
    }
}
