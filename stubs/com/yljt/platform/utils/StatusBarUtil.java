/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) StatusBarUtil: colours the status bar. */
package com.yljt.platform.utils;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
