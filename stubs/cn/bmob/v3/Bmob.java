/* Stand-in for the Bmob Android SDK's Bmob (io.github.bmob:android-sdk needs Bmob's servers and native
   libraries): initialize() remembers the app's context; the tables live as JSON files in the app's files dir. */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Bmob {
    static final Gson GSON = new Gson();
    static Context context;

    /**
     * applicationId is ignored in this stub; the real SDK uses it to pick the app's tables on
     * Bmob's servers.
     */
    public static void initialize(Context context, String applicationId) {
        Bmob.context = context.getApplicationContext();
    }

    public static File dir(String name) {
        File dir = new File(context.getFilesDir(), "bmob/" + name);
        dir.mkdirs();
        return dir;
    }

    static String table(Class<?> c) {
        return BmobUser.class.isAssignableFrom(c) ? "_User" : c.getSimpleName();
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static synchronized JsonArray rows(String table) throws BmobException {
        File file = new File(dir(""), table + ".json");
        if (!file.exists()) {
            return new JsonArray();
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonArray();
        } catch (Exception e) {
            throw new BmobException(9015, e.toString());
        }
    }

    static synchronized void store(String table, JsonArray rows) throws BmobException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir(""), table + ".json")), "UTF-8")) {
            GSON.toJson(rows, out);
        } catch (Exception e) {
            throw new BmobException(9015, e.toString());
        }
    }

    static int indexOf(JsonArray rows, String key, String value) {
        for (int i = 0; i < rows.size(); i++) {
            JsonElement v = rows.get(i).getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public interface Work<R> {
        R run() throws BmobException;
    }

    public interface Done<R> {
        void done(R result, BmobException e);
    }

    /** Runs the work under the store's lock and hands its result or error to the main thread. */
    public static <R> void run(Work<R> work, final Done<R> done) {
        R result = null;
        BmobException error = null;
        // The work runs at once on the calling thread, unlike the real SDK's background request;
        // only the callback waits for the main looper.
        synchronized (Bmob.class) {
            try {
                result = work.run();
            } catch (BmobException e) {
                error = e;
            }
        }
        final R r = result;
        final BmobException e = error;
        post(() -> done.done(r, e));
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
