/*
 * Lets the user type or edit a text, pick its color from a grid of swatches and pick a line
 * length, then returns these as a DiyLayerBean. The incoming text arrives in the "add_word_tag"
 * Intent extra, which initApplicationData reads before addViewIntoContent puts it into the editor.
 * The result goes back under the same key with RESULT_OK. Swatch taps update the shared colorIndex
 * and isSelected flags and rebuild the grid, and the seek bar listener keeps wordLength current,
 * so the confirm handler only reads these fields. Cancel and back hide the keyboard and finish
 * with RESULT_CANCELED after a delay.
 */
package company.szkj.piximage.imageframe;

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

/**
 * 添加编辑文字页面
 *
 */
public class AddWordActivity extends ABaseActivity {
// ----------------------------------控件定义 start--------------------------------------
    //编辑界面的 文字头部
    @ViewInject(R.id.etAddWord)
    private EditText etAddWord;

    @ViewInject(R.id.ivAddSure)
    private ImageView ivAddSure;

    @ViewInject(R.id.ivAddCancel)
    private ImageView ivAddCancel;

    //文字颜色布局
    @ViewInject(R.id.llWordColor)
    private LinearLayout llWordColor;
    //行长布局
    @ViewInject(R.id.tvLineLength)
    private TextView tvLineLength;
    /**
     * Its range and starting value are set in initLineLength, not in the layout.
     */
    @ViewInject(R.id.sbLineLength)
    private SeekBar sbLineLength;
// ----------------------------------控件定义 end-------------------------------------
// ----------------------------------自定义变量 start-------------------------------------
    protected String word;
    //默认行长
    protected int wordLength = 10;
    //文字颜色数据
    private ArrayList<DiyAttrBean> colorAttrs = new ArrayList<>();
    /**
     * Holds every cell from the last grid build in row order, so cell i matches colorAttrs entry
     * i. Cells past the color count are placeholders.
     */
    private ArrayList<View> viewCache = new ArrayList<>();
    /**
     * Index of the last tapped swatch. It stays 0 until a tap, so confirming without a tap uses
     * the first color even though no swatch is drawn as selected.
     */
    private int colorIndex = 0;
// ----------------------------------自定义变量 end-------------------------------------

    @Override
    public void initApplicationData() {
        super.initApplicationData();
        // Null when the extra is absent; the isEmpty check in addViewIntoContent skips filling the
        // editor then.
        word = getIntent().getStringExtra("add_word_tag");
    }

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_add_word);

        if (!TextUtils.isEmpty(word)) {
            etAddWord.setText(word);
        }

        // The loop runs over the colors list and reads colorNames at the same index, so the name
        // array must be at least as long as the color array.
        List<String> colors = AttrsUtils.getListFormArray(mActivity, R.array.seven_color);
        List<String> colorNames = AttrsUtils.getListFormArray(mActivity, R.array.seven_color_name);
        for (int i = 0; i < colors.size(); i++) {
            DiyAttrBean attrBean = new DiyAttrBean();
            attrBean.name = colorNames.get(i);
            attrBean.extendColor = colors.get(i);
            attrBean.specialColor = "#FFFFFF";
            colorAttrs.add(attrBean);
        }
        // Must run after colorAttrs is filled, since the grid size and cell colors come from it.
        createColorAttrsList();

        initLineLength();
    }

    /**
     * Delegates to pageJumpUtils with two fixed leading arguments and the given stroke and fill
     * colors.
     */
    private GradientDrawable getGradientDrawable(int strokeColor, int fillColor) {
        return pageJumpUtils.getGradientDrawable(4, 4, strokeColor, fillColor);
    }

    /**
     * 资源对象的颜色值显示到界面上
     */
    private void createColorAttrsList() {
        final int size = colorAttrs.size();
        final int padding = SizeUtils.dp2px(mActivity, 10f);

        // Clearing first lets each tap call this method again and replace the grid instead of
        // appending a second one.
        llWordColor.removeAllViews();
        llWordColor.setBackgroundColor(resources.getColor(R.color.white));
        llWordColor.setPadding(padding, padding,
                padding, padding);

        viewCache.clear();
        // Six cells per row, each with a margin on both sides, plus the container's own padding on
        // both sides. Example: contentWidth 1080 and padding 30 give (1080 - 60 - 360) / 6 = 110.
        final int width = (contentWidth - padding * 2 - padding * 12) / 6;
        if (size > 0) {
            // Rounds up to whole rows. Example: 7 colors give 7 / 6 = 1, plus 1 for the remainder,
            // so 2 rows and 12 cells.
            int lines = size / 6;
            if (size % 6 != 0) {
                lines = lines + 1;
            }

            // 添加新的View
            for (int i = 0; i < lines; i++) {
                LinearLayout linearLayout = new LinearLayout(mActivity);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                for (int j = 0; j < 6; j++) {
                    View colorView = View.inflate(mActivity, R.layout.layout_diy_select_style_item, null);
                    linearLayout.addView(colorView);
                    viewCache.add(colorView);
                }
                llWordColor.addView(linearLayout);
            }
        }

        // Sizing is applied to placeholders too, so a partly filled last row keeps the same cell
        // width as full rows.
        for (int i = 0; i < viewCache.size(); i++) {
            View view = viewCache.get(i);

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width, width);
            itemParams.setMargins(padding, padding, padding, padding);
            view.setLayoutParams(itemParams);

            // INVISIBLE still takes up layout space, which keeps the real cells of the last row
            // aligned with the rows above.
            if (i >= size) {
                // 多余的占位格子不显示
                view.setVisibility(View.INVISIBLE);
            } else {
                final DiyAttrBean bean = colorAttrs.get(i);
                final int index = i;
                // Color.parseColor throws IllegalArgumentException on an unparseable string, and
                // this call is outside the click handler's try block.
                final int defaultColor = Color.parseColor(bean.extendColor);
                final int colorSelect = resources.getColor(R.color.black);
                LinearLayout llDiyStyle = view.findViewById(R.id.llDiyStyle);
                TextView tvDiyStyle = view.findViewById(R.id.tvDiyStyle);

                GradientDrawable drawableCenter;
                // A selected swatch gets a black border around its own color. Unselected
                // swatches are bordered and filled with their color.
                if (bean.isSelected) {
                    drawableCenter = getGradientDrawable(colorSelect, defaultColor);
                    if (i == 0) {
                        tvDiyStyle.setText("");
                    } else {
                        tvDiyStyle.setText("");
                    }
                } else {
                    drawableCenter = getGradientDrawable(defaultColor, defaultColor);
                    if (i == 0) {
                        tvDiyStyle.setText("");
                    } else {
                        tvDiyStyle.setText("");
                    }
                }

                llDiyStyle.setBackgroundDrawable(drawableCenter);
                tvDiyStyle.setBackgroundColor(defaultColor);
                // This activity always sets specialColor to white, so every label gets white text.
                if (!TextUtils.isEmpty(bean.specialColor)) {
                    tvDiyStyle.setTextColor(Color.parseColor(bean.specialColor));
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // index is captured per cell, so each listener records its own
                            // position.
                            colorIndex = index;
                            for (int j = 0; j < colorAttrs.size(); j++) {
                                    colorAttrs.get(j).isSelected = false;
                            }
                            bean.isSelected = true;
                            // Rebuilding discards the old cells and redraws every border, so only
                            // the tapped swatch gets the black stroke.
                            createColorAttrsList();
                            // The editor previews the chosen color immediately. The confirm
                            // handler later reads the same entry through colorIndex.
                            etAddWord.setTextColor(Color.parseColor(colorAttrs.get(colorIndex).extendColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void initLineLength() {
        tvLineLength.setText(resources.getString(R.string.addWordLengthTip, "" + wordLength));
        // With max 30 and the clamp below, wordLength stays between 1 and 30.
        sbLineLength.setMax(30);
        sbLineLength.setProgress(wordLength);
        sbLineLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wordLength = progress;
                // Progress 0 is stored and shown as 1, so the line length is never zero.
                if (progress < 1) {
                    wordLength = 1;
                }
                tvLineLength.setText(resources.getString(R.string.addWordLengthTip, "" + wordLength));
            }
        });
    }

    /********
     * 方法回调
     ******/
    @OnClick(value = { R.id.ivAddCancel, R.id.ivAddSure })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAddSure:
                String s = etAddWord.getText().toString();
                // Empty text shows the input hint and keeps the page open without returning a
                // result.
                if (TextUtils.isEmpty(s)) {
                    AlertUtil.showShort(mActivity, resources.getString(R.string.input_hint));
                    return;
                }
                DiyLayerBean bean = new DiyLayerBean();
                bean.editWord = s;
                // Needs colorAttrs to be non-empty, because colorIndex defaults to 0.
                bean.editWordColor = colorAttrs.get(colorIndex).extendColor;
                bean.editWordLineLength = wordLength;

                // The keyboard is hidden before finish so it does not stay over the previous
                // screen.
                KeyboardUtils.hideSoftInput(mActivity);

                Intent i = new Intent();
                // DiyLayerBean is Serializable, so this is the putExtra(String, Serializable)
                // overload, and the caller reads it under the same key.
                i.putExtra("add_word_tag", bean);
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.ivAddCancel:
                onBackDo();
                break;
        }
    }

    private void onBackDo() {
        KeyboardUtils.hideSoftInput(mActivity);
        // A Handler made without a Looper uses the current thread's looper, here the UI thread.
        // setResult and finish run 300 ms after the keyboard hide request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then the same delayed cancel path as the cancel
        // button.
        super.onBackPressed();
        onBackDo();
    }

    /**
     * This page handles no file selection.
     */
    @Override
    public void onFileSelected(int inRequestCode, String inFileName) {

    }
}
