/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) AppUtils: the app's version name and sharing a file through the system chooser. */
package com.yljt.platform.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUtils {

    public static AppInfo getAppInfo(Context context) {
        return new AppInfo(PkgUtil.getAppVersionName(context));
    }

    public static void shareBySystem(Activity activity, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        // Through the file provider that the app declares (PictureSelector's, it serves every path).
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".luckProvider", new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    public static void shareBySystemHasGDT(Activity activity, String path, String type) {
        shareBySystem(activity, path, type);
    }

    public static class AppInfo {
        private final String versionName;

        AppInfo(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
