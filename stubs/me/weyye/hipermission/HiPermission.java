/* Stand-in for the HiPermission library (not served by any registry): asks the system for the listed permissions
   not yet granted, then onGuarantee/onDeny per permission and onFinish when all are granted; onClose when the
   request was dismissed without an answer. */
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HiPermission {
    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();
    private ActivityResultLauncher<String[]> launcher;

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    /** The system's permission prompt has no style of its own, so the style is not used. */
    public HiPermission style(int styleRes) {
        return this;
    }

    public void checkMutiPermission(final PermissionCallback callback) {
        final List<String> asked = new ArrayList<>();
        for (PermissionItem item : items) {
            if (ContextCompat.checkSelfPermission(context, item.Permission) != PackageManager.PERMISSION_GRANTED) {
                asked.add(item.Permission);
            }
        }
        if (asked.isEmpty()) {
            callback.onFinish();
            return;
        }
        launcher = ((ComponentActivity) context).getActivityResultRegistry().register("hipermission",
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher.unregister();
                    if (result.isEmpty()) {
                        callback.onClose();
                        return;
                    }
                    boolean all = true;
                    for (int i = 0; i < asked.size(); i++) {
                        if (Boolean.TRUE.equals(result.get(asked.get(i)))) {
                            callback.onGuarantee(asked.get(i), i);
                        } else {
                            all = false;
                            callback.onDeny(asked.get(i), i);
                        }
                    }
                    if (all) callback.onFinish();
                });
        launcher.launch(asked.toArray(new String[0]));
    }
}
