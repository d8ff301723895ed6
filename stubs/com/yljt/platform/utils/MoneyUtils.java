/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) MoneyUtils: today as yyyyMMdd and the month as yyyyMM. */
package com.yljt.platform.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoneyUtils {

    public static String getCurTimeInt() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    public static String getCurTimeYM() {
        return new SimpleDateFormat("yyyyMM").format(new Date());
    }
}
