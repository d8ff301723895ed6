/* Stand-in for the com.framework permission library's ICheckPermission (not served by any registry): storage permission, at once when granted, else asked for (telling the reason) and reported when granted. */
package com.framework.check;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.framework.callback.OnLoadDataListener;

public class ICheckPermission {
    public static final int REQUEST_STORAGE = 0x5354;
    private static final ICheckPermission instance = new ICheckPermission();
    /**
     * The app targets API 28: storage is the external storage permissions on every Android version.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private OnLoadDataListener pending;

    public static ICheckPermission Ins() {
        return instance;
    }

    public void checkStorage(final Activity activity, String reason, OnLoadDataListener listener) {
        boolean granted = true;
        for (String permission : STORAGE) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.loadSuccess();
            return;
        }
        pending = listener;
        Toast.makeText(activity, "需要您授权读写手机存储" + reason, Toast.LENGTH_LONG).show();
        ActivityCompat.requestPermissions(activity, STORAGE, REQUEST_STORAGE);
    }

    /**
     * The screens pass their permission results here (BaseTitleActivity does).
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE || pending == null) return;
        OnLoadDataListener listener = pending;
        pending = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        if (grantResults.length > 0) listener.loadSuccess();
    }
}
