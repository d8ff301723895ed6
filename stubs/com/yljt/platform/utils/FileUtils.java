/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) FileUtils: file checks by path. */
package com.yljt.platform.utils;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }
}
