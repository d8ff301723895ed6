/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) BaseDialog: a dialog built from a layout by init; subclasses find its views in alertDialog and show it. */
package com.yljt.platform.widget.dailog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public abstract class BaseDialog {
    protected Dialog alertDialog;

    public void init(Context context, int layoutId) {
        alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(layoutId);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void showDialog(Context context);

    public void showDialog() {
        alertDialog.show();
    }

    public void closeLDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void setCancelable(boolean cancelable) {
        if (alertDialog != null) {
            alertDialog.setCancelable(cancelable);
        }
    }
}
