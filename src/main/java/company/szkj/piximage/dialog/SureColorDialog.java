/*
 * Builds a grid of color cells from the seven_color and seven_color_name arrays and reports a
 * tapped cell to an OnSelectedColor callback before closing. The grid is rebuilt on each show:
 * rows of five TextViews are added to paint_layout and also kept in viewCache, then a second pass
 * sizes each cell, colors it and attaches its click handler. The first color is reported as
 * transparent rather than by its value.
 */
package company.szkj.piximage.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yljt.platform.widget.dailog.BaseDialog;

import company.szkj.piximage.R;

import java.util.ArrayList;

public class SureColorDialog extends BaseDialog {
    private int currentPosition;
    private String[] seven_color;
    private String[] seven_color_name;
    /**
     * Holds the cells in row order, so index i here matches index i in both color arrays.
     */
    private ArrayList<TextView> viewCache = new ArrayList<>();
    private String title;
    public OnSelectedColor onSelectedColor;

    public void showDialog(Context mContext, String title) {
        this.title = title;
        showDialog(mContext);
    }

    @Override
    public void showDialog(final Context mContext) {
        init(mContext, R.layout.layout_sure_color_dialog);
        LinearLayout paint_layout = alertDialog.findViewById(R.id.paint_layout);
        TextView tvTitle = alertDialog.findViewById(R.id.dialog_title);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        seven_color = mContext.getResources().getStringArray(R.array.seven_color);
        seven_color_name = mContext.getResources().getStringArray(R.array.seven_color_name);

        if (seven_color != null && seven_color.length > 0) {
            paint_layout.removeAllViews();
            // Clearing both the layout and the cache keeps a second show from adding another set
            // of cells.
            viewCache.clear();
            int length = seven_color.length;
            // five color cells per row
            int row = length / 5 + (length % 5 == 0 ? 0 : 1);

            for (int i = 0; i < row; i++) {
                LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                for (int j = 0; j < 5; j++) {
                    TextView textView = new TextView(mContext);
                    linearLayout.addView(textView);
                    viewCache.add(textView);
                }

                paint_layout.addView(linearLayout);
            }

            for (int i = 0; i < viewCache.size(); i++) {
                TextView v = viewCache.get(i);
                int size = mContext.getResources().getDimensionPixelSize(R.dimen.px90);
                int margin = mContext.getResources().getDimensionPixelSize(R.dimen.px10);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // Square cells with no left margin; the other three sides use the px10 size.
                params.setMargins(0, margin, margin, margin);
                v.setLayoutParams(params);

                // Spare cells in the last row, such as cells 7 to 9 for 7 colors, stay INVISIBLE
                // rather than GONE, so they keep their space and the last row lines up with the
                // full rows.
                if (i >= length) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    // Each value must be a string Color.parseColor accepts, and seven_color_name
                    // needs at least as many entries as seven_color, or the name lookup below
                    // fails.
                    v.setBackgroundColor(Color.parseColor(seven_color[i]));

                    // The first two cells get black text and every other cell white text.
                    if (i <= 1) {
                        v.setTextColor(mContext.getResources().getColor(R.color.black));
                    } else {
                        v.setTextColor(mContext.getResources().getColor(R.color.white));
                    }

                    v.setText(seven_color_name[i]);
                    v.setGravity(Gravity.CENTER);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    final int position = i;
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentPosition = position;
                            if (onSelectedColor != null) {
                                // Position 0 calls setColorTransparent instead of setColor, so its
                                // array value is never passed on.
                                if (currentPosition == 0) {
                                    onSelectedColor.setColorTransparent();
                                } else {
                                    onSelectedColor.setColor(seven_color[currentPosition], seven_color_name[currentPosition]);
                                }
                            }
                            closeLDialog();
                        }
                    });
                }
            }
        }

        showDialog();
    }

    public void setOnSelectedColor(OnSelectedColor onSelectedColor) {
        this.onSelectedColor = onSelectedColor;
    }

    public interface OnSelectedColor {
        void setColor(String color, String colorName);
        void setColorTransparent();
    }
}
