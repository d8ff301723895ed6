/*
 * Lets the user pick a paint size with a SeekBar and reports it to an OnSelectedPaintSize callback
 * on OK. The caller's size seeds both the bar and a label of the form paint_size:size. Dragging
 * updates currentSize and the label together, and cancel closes without a callback.
 */
package company.szkj.piximage.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yljt.platform.widget.dailog.BaseDialog;

import company.szkj.piximage.R;

public class SurePaintSizeDialog extends BaseDialog {
    /**
     * Starts at 16 unless showDialog with a size overwrites it, and keeps the last value between
     * shows.
     */
    private int currentSize = 16;
    private String title;
    public OnSelectedPaintSize onSelectedPaintSize;

    public void showDialog(Context mContext, String title, int paintSize) {
        this.title = title;
        currentSize = paintSize;
        showDialog(mContext);
    }

    @Override
    public void showDialog(final Context mContext) {
        init(mContext, R.layout.layout_sure_paint_size_dialog);
        SeekBar myCustomSeekBar = alertDialog.findViewById(R.id.myCustomSeekBar);
        Button cancelView = alertDialog.findViewById(R.id.cancelView);
        Button okView = alertDialog.findViewById(R.id.okView);
        TextView tvTitle = alertDialog.findViewById(R.id.dialog_title);
        TextView dialog_content = alertDialog.findViewById(R.id.dialog_content);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        dialog_content.setText(mContext.getResources().getString(R.string.paint_size) + ":" + currentSize);
        // Set before the listener is attached, so the starting value skips the minimum-of-1 rule
        // below and is reported unchanged if the bar is never moved.
        myCustomSeekBar.setProgress(currentSize);

        myCustomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 滑动中
                currentSize = seekBar.getProgress();

                // Keeps the size at 1 or more: a progress of 0 is stored and shown as 1.
                if (currentSize <= 1) {
                    currentSize = 1;
                }

                dialog_content.setText(mContext.getResources().getString(R.string.paint_size) + ":" + currentSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 滑动开始
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 滑动停止
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == cancelView) {
                    closeLDialog();
                } else if (v == okView) {
                    if (onSelectedPaintSize != null) {
                        // Reports the clamped value, for example 1 when the bar was dragged to 0.
                        onSelectedPaintSize.setSize(currentSize);
                    }

                    closeLDialog();
                }
            }
        };

        cancelView.setOnClickListener(listener);
        okView.setOnClickListener(listener);
        showDialog();
    }

    public void setOnSelectedPaintSize(OnSelectedPaintSize onSelectedPaintSize) {
        this.onSelectedPaintSize = onSelectedPaintSize;
    }

    public interface OnSelectedPaintSize {
        void setSize(int size);
    }
}
