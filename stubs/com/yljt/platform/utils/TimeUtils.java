/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) TimeUtils: "yyyy-MM-dd HH:mm:ss" to millis or Date, millis to "yyyy-MM-dd". */
package com.yljt.platform.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date string2Date(String time) {
        try {
            return new SimpleDateFormat(PATTERN).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long string2Milliseconds(String time) {
        Date date = string2Date(time);
        return date == null ? -1 : date.getTime();
    }

    public static String milliseconds2StringOnlyDay(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
