/*
 * Shows a two-button tip through one lazily created shared instance, and reports which button was
 * pressed to an OnItemClick callback. Callers chain getInstance, setTitle, setContent and
 * setOnItemClick before showDialog; each setter writes the field and returns the shared instance.
 * A press runs the callback, closes the dialog and clears the shared reference, so the next
 * getInstance builds a new dialog.
 */
package company.szkj.piximage.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yljt.platform.widget.dailog.BaseDialog;

import company.szkj.piximage.R;

/**
 * One instance is shared by all callers until a button closes it. Title, content and onItemClick
 * set earlier stay until then or until overwritten, and empty values keep the layout's text.
 */
public class LLTipDialog extends BaseDialog {

    private String title;
    private String content;

    protected Context context = null;
    public OnItemClick onItemClick;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private volatile static LLTipDialog instance;

    public static LLTipDialog getInstance() {
        if (instance == null) {
            synchronized (LLTipDialog.class) {
                if (instance == null) {
                    instance = new LLTipDialog();
                }
            }
        }

        return instance;
    }

    public LLTipDialog setTitle(String title) {
        this.title = title;
        // Returns the shared field, not this, so chaining matches the object only when it was
        // reached through getInstance.
        return instance;
    }

    public LLTipDialog setContent(String content) {
        this.content = content;
        return instance;
    }


    @Override
    public void showDialog(final Context mContext) {
        init(mContext, R.layout.layout_ai_auto_kou_tu_tip_dialog);
        Button btnCancel = alertDialog.findViewById(R.id.cancelView);
        Button btnOk = alertDialog.findViewById(R.id.okView);
        TextView tvTitle = alertDialog.findViewById(R.id.dialog_title);
        TextView tvContent = alertDialog.findViewById(R.id.dialog_content);


        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }



        View.OnClickListener listener = v -> {
            if (v == btnCancel) {
                if (onItemClick != null) {
                    // The cancel button reports CLICK_RIGHT and the OK button CLICK_LEFT, both
                    // before the dialog closes.
                    onItemClick.click(OnItemClick.CLICK_RIGHT);
                }

                closeLDialog();
            } else if (v == btnOk) {
                if (onItemClick != null) {
                    onItemClick.click(OnItemClick.CLICK_LEFT);
                }
                closeLDialog();
            }
            // Let go once a button closes it, so the shared instance keeps no screen alive.
            instance = null;
        };

        btnCancel.setOnClickListener(listener);
        btnOk.setOnClickListener(listener);
        showDialog();
    }

    public LLTipDialog setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
        return instance;
    }

    public interface OnItemClick {
        int CLICK_LEFT = 0;
        int CLICK_RIGHT = 1;

        void click(int which);
    }
}
