/*
 * Lets the user pick between two photo modes with radio buttons and confirm with OK, which passes
 * the chosen mode to an OnSelectedMode callback. The caller's starting mode is held in mMode,
 * changed by the radio group's listener and read only when OK is pressed. Cancel closes without
 * any callback.
 */
package company.szkj.piximage.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yljt.platform.widget.dailog.BaseDialog;

import company.szkj.piximage.R;

public class SelectedPhotoModeDialog extends BaseDialog {

    /**
     * Holds the caller's value until a radio button is checked, so OK without any pick reports the
     * value passed to showDialog.
     */
    private int mMode = 0;
    private String title;
    public OnSelectedMode onSelectedMode;

    public void showDialog(Context mContext, String title, int mode) {
        this.title = title;
        mMode = mode;
        showDialog(mContext);
    }

    @Override
    public void showDialog(final Context mContext) {
        init(mContext,  R.layout.layout_select_photo_type_dialog);
        RadioGroup rgSelectMode = alertDialog.findViewById(R.id.rgSelectMode);
        Button cancelView = alertDialog.findViewById(R.id.cancelView);
        Button okView = alertDialog.findViewById(R.id.okView);
        TextView tvTitle = alertDialog.findViewById(R.id.dialog_title);
        TextView tvContent = alertDialog.findViewById(R.id.dialog_content);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }


        rgSelectMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only the two known radio ids change the mode; any other checked id leaves mMode
                // as it was.
                switch (checkedId) {
                    case R.id.rbSelectMode0:
                        mMode = 0;
                        break;
                    case R.id.rbSelectMode1:
                        mMode = 1;
                        break;
                }
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == cancelView) {
                    closeLDialog();
                } else if (v == okView) {
                    if (onSelectedMode != null) {
                        // Cancel skips this, so the callback fires only on OK.
                        onSelectedMode.setMode(mMode);
                    }

                    closeLDialog();
                }
            }
        };

        cancelView.setOnClickListener(listener);
        okView.setOnClickListener(listener);
        showDialog();
    }

    public void setOnSelectedMode(OnSelectedMode onSelectedMode) {
        this.onSelectedMode = onSelectedMode;
    }

    public interface OnSelectedMode {
        void setMode(int mode);
    }
}
