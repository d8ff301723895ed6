package company.szkj.piximage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start under Robolectric, the app's host here: launches the manifest's launcher activity as
 * Android does, follows each activity that the shown screen starts, and for each screen prints
 * its visible texts and writes target/start/NN-Screen.png and .txt. Run: see README.
 * Like Android, the host gives the package a signing certificate; it is not the app's own, so the
 * app's signature check stays in force. -Dstart.taps=idA,idB taps a view of that id on a screen
 * that starts nothing by itself (a user's tap), one per such screen. The remote services are the
 * stand-in server's (stubs/server), started here on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("host".getBytes())};
        File out = new File("target/start");
        out.mkdirs();
        server.StandInServer services = new server.StandInServer(0, out);
        System.setProperty("piximage.service.host", "http://127.0.0.1:" + services.getPort());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        Intent intent = launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        String[] taps = System.getProperty("start.taps", "").split(",");
        int tapIndex = 0;
        for (int n = 1; intent != null && n <= 12; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            String name = String.format("%02d-%s", n, cls.getSimpleName());
            show(name, activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(name + "-dialog", dialog.getWindow().getDecorView());
            }
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null && tapIndex < taps.length && !taps[tapIndex].isEmpty()) {
                int id = activity.getResources().getIdentifier(taps[tapIndex++], "id", activity.getPackageName());
                System.out.println("tap " + taps[tapIndex - 1]);
                activity.findViewById(id).performClick();
                idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (intent != null && intent.getComponent() == null) {
                System.out.println("starts " + intent + " (outside the app)");
                intent = null;
            }
        }
        services.stop();
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        String joined = String.join("\n", texts);
        System.out.println("== " + name + "\n" + joined);
        try (FileOutputStream txt = new FileOutputStream("target/start/" + name + ".txt")) {
            txt.write(joined.getBytes("UTF-8"));
        }
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/start/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
