/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) photopicker LogUtils: android Log by level. */
package com.yljt.platform.photopicker.utils;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
