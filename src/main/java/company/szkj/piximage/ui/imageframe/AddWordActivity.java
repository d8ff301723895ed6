/*
 * Screen for entering text to add. It pre-fills the box from the add_word_tag extra, builds a grid
 * of colour swatches from the seven_color arrays and offers a seek bar for a length value. Tapping
 * a swatch records its index, marks it selected, rebuilds the grid and recolours the text. Confirm
 * packs the text, the chosen colour and the length into a DiyLayerBean returned under add_word_tag
 * with RESULT_OK. Cancel or back hides the keyboard and finishes with RESULT_CANCELED after 300
 * ms.
 */
package company.szkj.piximage.ui.imageframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.AttrsUtils;
import com.yljt.platform.utils.KeyboardUtils;
import com.yljt.platform.utils.SizeUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AddWordActivity extends ABaseActivity {

    @ViewInject(R.id.etAddWord)
    private EditText etAddWord;
    @ViewInject(R.id.llWordColor)
    private LinearLayout llWordColor;
    @ViewInject(R.id.ivAddCancel)
    private ImageView ivAddCancel;
    @ViewInject(R.id.ivAddSure)
    private ImageView ivAddSure;
    @ViewInject(R.id.tvLineLength)
    private TextView tvLineLength;
    @ViewInject(R.id.sbLineLength)
    private SeekBar sbLineLength;

    /**
     * Initial text from the add_word_tag extra. If it is null or empty, the box is left as
     * inflated.
     */
    protected String word;
    /**
     * Copied into editWordLineLength on confirm. It starts at 10, and the seek bar keeps it
     * between 1 and 30.
     */
    protected int wordLength = 10;

    /**
     * One entry per colour from the seven_color arrays. isSelected marks the swatch drawn with a
     * black border.
     */
    private ArrayList<DiyAttrBean> colorAttrs = new ArrayList<>();
    /**
     * Every inflated swatch cell, including blank padding cells. It is cleared and refilled on
     * each rebuild.
     */
    private ArrayList<View> viewCache = new ArrayList<>();

    /**
     * Index into colorAttrs of the chosen colour. It stays 0 until a swatch is tapped, so confirm
     * uses the first colour by default.
     */
    private int colorIndex = 0;

    @Override
    public void initApplicationData() {
        super.initApplicationData();
        word = getIntent().getStringExtra("add_word_tag");
    }

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_add_word);
        if (!TextUtils.isEmpty(word)) {
            etAddWord.setText(word);
        }
        // The two arrays are paired by index and the loop runs over colorVs, so seven_color_name
        // needs at least as many entries. Every swatch gets white (#FFFFFF) as its text colour.
        List<String> colorVs = AttrsUtils.getListFormArray(mActivity, R.array.seven_color);
        List<String> colorVsName = AttrsUtils.getListFormArray(mActivity, R.array.seven_color_name);
        for (int i = 0; i < colorVs.size(); i++) {
            DiyAttrBean attr = new DiyAttrBean();
            attr.name = colorVsName.get(i);
            attr.extendColor = colorVs.get(i);
            attr.specialColor = "#FFFFFF";
            colorAttrs.add(attr);
        }
        createColorAttrsList();
        initLineLength();
    }

    /**
     * Passes the fixed values 4 and 4 plus the given stroke and fill colours to
     * pageJumpUtils.getGradientDrawable.
     */
    private GradientDrawable getGradientDrawable(int strokeColor, int fillColor) {
        return pageJumpUtils.getGradientDrawable(4, 4, strokeColor, fillColor);
    }

    /**
     * Rebuilds the whole swatch grid from colorAttrs. All rows of six cells are inflated first,
     * and then each cell is sized, styled and given a click listener.
     */
    private void createColorAttrsList() {
        int count = colorAttrs.size();
        int margin = SizeUtils.dp2px(mActivity, 10);
        // Removing the old views and clearing viewCache lets a swatch click call this method again
        // without duplicating cells.
        llWordColor.removeAllViews();
        llWordColor.setBackgroundColor(resources.getColor(R.color.white));
        llWordColor.setPadding(margin, margin, margin, margin);
        viewCache.clear();
        // Cell width is contentWidth minus the outer padding (2 margins) and the left and right
        // margins of six cells (12 margins), split six ways with integer division. For example,
        // contentWidth 1080 and margin 30 give (1080 - 60 - 360) / 6 = 110.
        int w = (contentWidth - margin * 2 - margin * 6 * 2) / 6;
        if (count > 0) {
            // Rounds count / 6 upward. Seven colours give 7 / 6 + 1 = 2 rows, which is 12 cells.
            int rows = count / 6 + (count % 6 == 0 ? 0 : 1);
            for (int i = 0; i < rows; i++) {
                LinearLayout linearLayout = new LinearLayout(mActivity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                for (int p = 0; p < 6; p++) {
                    View view = View.inflate(mActivity, R.layout.layout_diy_select_style_item, null);
                    linearLayout.addView(view);
                    viewCache.add(view);
                }
                llWordColor.addView(linearLayout);
            }
        }

        for (int m = 0; m < viewCache.size(); m++) {
            View view = viewCache.get(m);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
            layoutParams.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(layoutParams);
            // Cells past the last colour are made INVISIBLE, so they keep their space and the last
            // row stays aligned. With seven colours, cells 7 to 11 are hidden.
            if (m >= count) {
                view.setVisibility(View.INVISIBLE);
            } else {
                DiyAttrBean bean = colorAttrs.get(m);
                int bgColor = Color.parseColor(bean.extendColor);
                int borderColor = resources.getColor(R.color.black);
                LinearLayout llItemBackground = view.findViewById(R.id.llDiyStyle);
                TextView tvItemBackground = view.findViewById(R.id.tvDiyStyle);
                GradientDrawable gradientDrawable;
                // The selected swatch gets a black stroke. Unselected swatches use their fill
                // colour as the stroke, so the border blends in. Both branches set empty text.
                if (bean.isSelected) {
                    gradientDrawable = getGradientDrawable(borderColor, bgColor);
                    if (m == 0) {
                        tvItemBackground.setText("");
                    } else {
                        tvItemBackground.setText("");
                    }
                } else {
                    gradientDrawable = getGradientDrawable(bgColor, bgColor);
                    if (m == 0) {
                        tvItemBackground.setText("");
                    } else {
                        tvItemBackground.setText("");
                    }
                }
                llItemBackground.setBackgroundDrawable(gradientDrawable);
                tvItemBackground.setBackgroundColor(bgColor);
                if (!TextUtils.isEmpty(bean.specialColor)) {
                    tvItemBackground.setTextColor(Color.parseColor(bean.specialColor));
                }
                final int index = m;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Clears every selection flag, sets this one and rebuilds the grid so
                            // the black border moves, then recolours the input text. Colour parse
                            // errors are caught and printed.
                            colorIndex = index;
                            for (int i = 0; i < colorAttrs.size(); i++) {
                                DiyAttrBean a = colorAttrs.get(i);
                                a.isSelected = false;
                            }
                            bean.isSelected = true;
                            createColorAttrsList();
                            etAddWord.setTextColor(Color.parseColor(colorAttrs.get(colorIndex).extendColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * The seek bar runs from 0 to 30 and starts at wordLength. Progress 0 is stored and shown as
     * 1, so the saved value always lies between 1 and 30.
     */
    private void initLineLength() {
        tvLineLength.setText(resources.getString(R.string.addWordLengthTip, wordLength + ""));
        sbLineLength.setMax(30);
        sbLineLength.setProgress(wordLength);
        sbLineLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wordLength = progress;
                if (wordLength < 1) {
                    wordLength = 1;
                }
                tvLineLength.setText(resources.getString(R.string.addWordLengthTip, wordLength + ""));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onFileSelected(int requestCode, String filePath) {
    }

    @OnClick({R.id.ivAddCancel, R.id.ivAddSure})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAddCancel:
                onBackDo();
                break;
            case R.id.ivAddSure:
                // Empty text shows the input hint and keeps the screen open. Otherwise the text,
                // the colour at colorIndex and wordLength go into a new DiyLayerBean, which is
                // Serializable and so fits in the Intent extra.
                String word = etAddWord.getText().toString();
                if (TextUtils.isEmpty(word)) {
                    AlertUtil.showShort(mActivity, resources.getString(R.string.input_hint));
                    return;
                }
                DiyLayerBean resultBean = new DiyLayerBean();
                resultBean.editWord = word;
                resultBean.editWordColor = colorAttrs.get(colorIndex).extendColor;
                resultBean.editWordLineLength = wordLength;
                KeyboardUtils.hideSoftInput(mActivity);
                Intent intent = new Intent();
                intent.putExtra("add_word_tag", resultBean);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Hides the keyboard at once, then sets RESULT_CANCELED and finishes only after 300 ms on a
     * new Handler.
     */
    private void onBackDo() {
        KeyboardUtils.hideSoftInput(mActivity);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // super runs first, and then onBackDo hides the keyboard and schedules the cancel result.
        super.onBackPressed();
        onBackDo();
    }
}
