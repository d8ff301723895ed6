/*
 * Offers one or two ways to earn a chance, and reports the chosen button as mode 0 or 1 to an
 * OnSelectedMode callback. showDialog with content and type stores both, then the one-argument
 * form inflates the layout, decides which buttons are visible and wires them. Either button closes
 * the dialog after the callback.
 */
package company.szkj.piximage.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yljt.platform.widget.dailog.BaseDialog;

import company.szkj.piximage.R;

public class SelectedGetChanceDialog extends BaseDialog {

    private String content;
    public OnSelectedMode onSelectedMode;
    /**
     * Type 1 shows both buttons; any other value shows only the first.
     */
    private int mType = 0;

    public void showDialog(Context mContext, String content, int type) {
        // Stored in fields, so a later plain showDialog(Context) repeats the last content and
        // type.
        this.content = content;
        mType = type;
        showDialog(mContext);
    }

    @Override
    public void showDialog(final Context mContext) {
        init(mContext, R.layout.activity_free_get_chance_select_dialog);
        Button btnSubmit0 = alertDialog.findViewById(R.id.btnSubmit0);
        Button btnSubmit1 = alertDialog.findViewById(R.id.btnSubmit1);
        TextView tvTitle = alertDialog.findViewById(R.id.dialog_title);
        TextView tvContent = alertDialog.findViewById(R.id.dialog_content);

        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

        if (mType == 1) {
            btnSubmit0.setVisibility(View.VISIBLE);
            btnSubmit1.setVisibility(View.VISIBLE);
            // Replaces the layout's label for the second button only in type 1.
            btnSubmit1.setText("6字以上好评得Vip");
        } else {
            btnSubmit0.setVisibility(View.VISIBLE);
            btnSubmit1.setVisibility(View.GONE);
        }



        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnSubmit0) {
                    if (onSelectedMode != null) {
                        // btnSubmit0 always reports 0 and btnSubmit1 reports 1, whatever mType
                        // was.
                        onSelectedMode.setMode(0);
                    }

                    closeLDialog();
                } else if (v == btnSubmit1) {
                    if (onSelectedMode != null) {
                        onSelectedMode.setMode(1);
                    }

                    closeLDialog();
                }
            }
        };

        btnSubmit0.setOnClickListener(listener);
        btnSubmit1.setOnClickListener(listener);
        showDialog();
    }

    public void setOnSelectedMode(OnSelectedMode onSelectedMode) {
        this.onSelectedMode = onSelectedMode;
    }

    public interface OnSelectedMode {
        void setMode(int mode);
    }
}
