/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) OnClickUtil: tells a second click within half a second. */
package com.yljt.platform.utils;

import android.os.SystemClock;

public class OnClickUtil {
    private static long lastClick = -1000;

    public static boolean isTooFast() {
        long now = SystemClock.elapsedRealtime();
        boolean tooFast = now - lastClick < 500;
        lastClick = now;
        return tooFast;
    }
}
