/* Stand-in for the XPopup library's XPopup (not served by any registry): the confirm popup, as an AlertDialog. */
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;

import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title and content with 取消 / 确定; 确定 calls the listener. Shown by show(). */
        public AlertDialog asConfirm(CharSequence title, CharSequence content, final OnConfirmListener listener) {
            return new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.xpopup_ok, (dialog, which) -> {
                        if (listener != null) listener.onConfirm();
                    })
                    .create();
        }
    }
}
