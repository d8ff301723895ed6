/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) AlertUtil: toasts and a plain alert dialog. */
package com.yljt.platform.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class AlertUtil {

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showDialogAlert(Context context, String message) {
        new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(message)
                .setPositiveButton("确定", null).show();
    }
}
