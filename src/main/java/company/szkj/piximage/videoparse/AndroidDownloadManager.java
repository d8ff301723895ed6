/*
 * Saves what one URL returns as a time-stamped .mp4 under the public DCIM folder. download() calls
 * onPrepare on the caller's thread. It then starts a new thread that fetches the URL with OkHttp
 * and streams the body to disk. Success and every exception go through report(), which posts to
 * the main looper, so the listener always hears back on the main thread.
 */
package company.szkj.piximage.videoparse;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a video URL into the phone's DCIM folder on a worker thread and reports the result to
 * the listener on the main thread.
 */
public class AndroidDownloadManager {
    private final String url;
    private AndroidDownloadManagerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is not kept; only the URL is stored.
     */
    public AndroidDownloadManager(Context context, String url) {
        this.url = url;
    }

    public AndroidDownloadManager setListener(AndroidDownloadManagerListener listener) {
        this.listener = listener;
        return this;
    }

    public void download() {
        if (listener != null) {
            listener.onPrepare();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File file = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
                // try-with-resources closes the response on success and on every failure path.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx status is turned into an exception so it shares the failure path,
                    // e.g. a 404 gives "HTTP 404 " plus the URL.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    dir.mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    report(file.getAbsolutePath(), null);
                } catch (Exception e) {
                    // Removes a partly written file; if it was never created, delete simply
                    // returns false.
                    file.delete();
                    report(null, e);
                }
            }
        }).start();
    }

    private void report(final String path, final Throwable e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, not when the download started.
                if (listener == null) {
                    return;
                }
                if (e == null) {
                    listener.onSuccess(path);
                } else {
                    listener.onFailed(e);
                }
            }
        });
    }
}
