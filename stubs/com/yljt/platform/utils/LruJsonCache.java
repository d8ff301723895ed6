/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) LruJsonCache: the app only opens its named cache, a folder under the app's cache dir. */
package com.yljt.platform.utils;

import android.content.Context;

import java.io.File;

public class LruJsonCache {

    public static LruJsonCache get(Context context, String name) {
        new File(context.getCacheDir(), name).mkdirs();
        return new LruJsonCache();
    }
}
