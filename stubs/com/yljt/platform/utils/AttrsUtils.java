/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) AttrsUtils: a string-array resource as a list. */
package com.yljt.platform.utils;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class AttrsUtils {

    public static List<String> getListFormArray(Context context, int arrayId) {
        return Arrays.asList(context.getResources().getStringArray(arrayId));
    }
}
