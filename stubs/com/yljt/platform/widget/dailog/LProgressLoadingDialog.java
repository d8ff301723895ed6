/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) LProgressLoadingDialog: the one progress dialog shown while work runs. */
package com.yljt.platform.widget.dailog;

import android.app.ProgressDialog;
import android.content.Context;

public class LProgressLoadingDialog {
    private static ProgressDialog dialog;

    public static void initProgressLoadingDialog(Context context, String message) {
        closeDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void setText(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    public static void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
