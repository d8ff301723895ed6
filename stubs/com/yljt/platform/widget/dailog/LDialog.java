/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) LDialog: the one message or input dialog shown at a time; clicks on its okView/cancleView reach the caller's listener. */
package com.yljt.platform.widget.dailog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.yljt.platform.R;

public class LDialog {
    private static Dialog dialog;

    public interface OnInputListener {
        void setDialogContent(String content);

        void setDissmiss();
    }

    /**
     * One-line information with an OK button that closes it.
     */
    public static void openMessageDialog(String content, Context context) {
        open(context, null, content, null, null, false, null);
    }

    public static void openMessageDialog(String title, String content, View.OnClickListener listener, Context context) {
        open(context, title, content, null, null, true, listener);
    }

    public static void openMessageDialog(boolean showCancel, String okText, String title, String content,
                                         View.OnClickListener listener, Context context) {
        open(context, title, content, okText, null, showCancel, listener);
    }

    public static void openMessageDialog(String okText, String cancelText, String title, String content,
                                         View.OnClickListener listener, Context context) {
        open(context, title, content, okText, cancelText, true, listener);
    }

    /**
     * An input line: OK hands its text to setDialogContent; setDissmiss is called when the dialog closes.
     */
    public static void openInPutMessageDialog(String title, final OnInputListener listener, Context context) {
        final Dialog d = open(context, title, null, null, null, true, null);
        final EditText input = d.findViewById(R.id.lDialogInput);
        input.setVisibility(View.VISIBLE);
        input.setHint(title);
        d.findViewById(R.id.okView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLDialog();
                listener.setDialogContent(input.getText().toString().trim());
            }
        });
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                listener.setDissmiss();
            }
        });
    }

    private static Dialog open(Context context, String title, String content, String okText, String cancelText,
                               boolean showCancel, final View.OnClickListener listener) {
        closeLDialog();
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.l_dialog);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = d.findViewById(R.id.lDialogTitle);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
        TextView tvContent = d.findViewById(R.id.lDialogContent);
        tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        tvContent.setText(content);
        TextView okView = d.findViewById(R.id.okView);
        TextView cancleView = d.findViewById(R.id.cancleView);
        if (okText != null) okView.setText(okText);
        if (cancelText != null) cancleView.setText(cancelText);
        cancleView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // OK is left to the listener (without one it closes); cancel always closes after the listener.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                else closeLDialog();
            }
        });
        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                d.dismiss();
            }
        });
        dialog = d;
        d.show();
        return d;
    }

    public static void setLDialogCancel(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public static void closeLDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
