/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) AppInstallationUtil: opens the app's page in a store app to rate it. */
package com.yljt.platform.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yljt.platform.common.OnSuccessListener;

public class AppInstallationUtil {

    public static void pingjiaMyApp(Context context) {
        pingjiaMyApp(context, null);
    }

    /**
     * success when a store app could be opened, failed when none is installed.
     */
    public static void pingjiaMyApp(Context context, OnSuccessListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            if (listener != null) listener.success(context.getPackageName());
        } else {
            AlertUtil.showShort(context, "没有找到应用市场");
            if (listener != null) listener.failed("没有找到应用市场");
        }
    }
}
