/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) DevicesUtil: phone maker and model, closing the keyboard. */
package com.yljt.platform.utils;

import android.app.Activity;
import android.os.Build;

public class DevicesUtil {

    public static String getPhoneName() {
        return Build.BRAND;
    }

    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static void closeSoftKeyBoard(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }
}
