/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) SizeUtils: dp to px and the status bar height. */
package com.yljt.platform.utils;

import android.content.Context;

public class SizeUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
