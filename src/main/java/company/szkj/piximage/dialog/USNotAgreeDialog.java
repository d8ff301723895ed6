/*
 * Shows a non-cancelable agree or decline prompt through one shared instance created by Ins(),
 * with links to two web pages. showDialog with a listener stores it, then the one-argument form
 * builds a PageJumpUtils for the given context, inflates the layout and routes every tap through
 * one listener keyed on view id. Only the two buttons close the dialog, and each also clears the
 * shared instance.
 */
package company.szkj.piximage.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yljt.platform.widget.dailog.BaseDialog;

import company.szkj.piximage.R;
import company.szkj.piximage.common.PageJumpUtils;

public class USNotAgreeDialog extends BaseDialog {
    private PageJumpUtils pageJumpUtils;
    private OnSelectedListener onSelectedListener;
    /**
     * Volatile so the double-checked locking in Ins() never exposes a partly built object to
     * another thread.
     */
    private volatile static USNotAgreeDialog instance;

    /**
     * Private, so Ins() is the only way to obtain the dialog.
     */
    private USNotAgreeDialog() {}

    public static USNotAgreeDialog Ins() {
        if (instance == null) {
            synchronized (USNotAgreeDialog.class) {
                if (instance == null) {
                    instance = new USNotAgreeDialog();
                }
            }
        }

        return instance;
    }

    public void showDialog(Context mContext, OnSelectedListener onSelectedListener) {
        setOnSelectedListener(onSelectedListener);
        showDialog(mContext);
    }

    @Override
    public void showDialog(final Context mContext) {
        // Recreated on each show so the page links open from the context passed this time.
        pageJumpUtils = new PageJumpUtils(mContext);
        init(mContext, R.layout.us_first_not_agree_dialog);
        Button btnCancel = alertDialog.findViewById(R.id.cancelView);
        Button btnOk = alertDialog.findViewById(R.id.okView);
        TextView tvYszc = alertDialog.findViewById(R.id.tvFirstAgreeYSZC);
        TextView tvZcxy = alertDialog.findViewById(R.id.tvFirstAgreeZCXY);
        TextView tvDialogTitle = alertDialog.findViewById(R.id.dialog_title);
        TextView tvDialogContent = alertDialog.findViewById(R.id.dialog_content);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel calls onSelectRight and OK calls onSelectLeft, each before closing and
                // letting go of the shared instance, so it keeps no screen alive. The two text
                // links open pages and leave the dialog open.
                switch (v.getId()) {
                    default:
                        break;
                    case R.id.cancelView:
                        if (onSelectedListener != null) {
                            onSelectedListener.onSelectRight();
                        }
                        closeLDialog();
                        instance = null;
                        break;
                    case R.id.okView:
                        if (onSelectedListener != null) {
                            onSelectedListener.onSelectLeft();
                        }
                        closeLDialog();
                        instance = null;
                        break;
                    case R.id.tvFirstAgreeYSZC:
                        pageJumpUtils.jumpToH5Web("http://www.app-site.example/AppHtml/ptktsAppYscl.html", "隐私政策");
                        break;
                    case R.id.tvFirstAgreeZCXY:
                        pageJumpUtils.jumpToH5Web("http://www.app-site.example/AppHtml/ptktsAppYhzcxy.html", "注册协议");
                        break;
                }
            }
        };

        tvYszc.setOnClickListener(listener);
        tvZcxy.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
        btnOk.setOnClickListener(listener);
        // Back presses and outside taps cannot close it, so the user has to answer with one of the
        // two buttons.
        this.alertDialog.setCancelable(false);
        showDialog();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        // Replaces any earlier listener on the shared instance; a null listener still lets both
        // buttons close the dialog.
        this.onSelectedListener = onSelectedListener;
    }

    public interface OnSelectedListener {
        void onSelectLeft();
        void onSelectRight();
    }
}
