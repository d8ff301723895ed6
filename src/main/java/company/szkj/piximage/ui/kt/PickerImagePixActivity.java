/*
 * Lets the user cut a subject out of an image by hand or with an automatic model, then save the
 * result with a chosen background colour. addViewIntoContent reads the image path from the intent,
 * loads it into the CutoutView and wires the view's listeners and the radius slider. onClick
 * switches the view between mode 1 and mode 2, undoes, picks a background colour, runs the
 * KouTuTask model or saves. Two fields tie these steps together: currentBgColor, which feeds both
 * saving and the model, and isUpdateImage, which edits and finished loads set and which gates
 * saving.
 */
package company.szkj.piximage.ui.kt;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yljt.platform.common.OnSuccessListener;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.core.CutoutView;
import company.szkj.piximage.core.DeepWaterUtils;
import company.szkj.piximage.dialog.LLTipDialog;
import company.szkj.piximage.dialog.SureColorDialog;

public class PickerImagePixActivity extends ABaseActivity {
    @ViewInject(R.id.btnPixCut)
    private TextView btnPixCut;
    @ViewInject(R.id.btnPixEraser)
    private TextView btnPixEraser;
    /**
     * Radius passed to setEraserRadius and shown in tvPaintName; it starts at 10, and the slider
     * listener keeps it at 1 or more.
     */
    private int eraserPaintSize = 10;
    private boolean isLook;
    /**
     * Stays false until a touch, a finished load in the view or a successful model run sets it;
     * tvComplete refuses to save while it is false.
     */
    private boolean isUpdateImage = false;
    @ViewInject(R.id.ivBgColor)
    private ImageView ivBgColor;
    /**
     * Set up with initMatModel only when a path was given, and run from the automatic-matting
     * dialog.
     */
    private KouTuTask kouTuTask = new KouTuTask();
    @ViewInject(R.id.llPaintSize)
    private View llPaintSize;
    @ViewInject(R.id.cvCutoutView)
    private CutoutView mCutoutView;
    private String path;
    @ViewInject(R.id.paintSeekBar)
    private SeekBar paintSeekBar;
    @ViewInject(R.id.tvBgColorTip)
    private TextView tvBgColorTip;
    @ViewInject(R.id.tvPaintName)
    private TextView tvPaintName;
    /**
     * ARGB hex string in which "#00000000" means transparent; the model call compares it to that
     * exact literal to pick its transparency flag.
     */
    private String currentBgColor = "#00000000";

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_image_picker_pix);
        Intent intent = getIntent();
        this.path = intent.getStringExtra("image_path");
        Log.i("IConstant", "PickerImagePixActivity:path -- >: " + this.path);
        this.isLook = intent.getBooleanExtra("only_look", false);
        this.tvBgColorTip.setText("当前抠图保留背景颜色为:透明");
        // The preview starts as a white circle, and the transparency icon is set after it because
        // refreshImageColor clears the foreground image.
        refreshImageColor(this.ivBgColor, "#FFFFFF");
        this.ivBgColor.setImageResource(R.drawable.icon_alpa_0);
        // With an empty path the model is not initialised and the view gets no photo and no
        // listeners; the buttons and slider are still wired.
        if (!TextUtils.isEmpty(this.path)) {
            this.kouTuTask.initMatModel(this.mActivity);
            // Mode 1 matches the cut button, which is highlighted below; the eraser button selects
            // mode 2.
            this.mCutoutView.setMode(1);
            this.mCutoutView.setOnCutoutListener(new CutoutView.OnCutoutListener() {
                @Override
                public void canBack(int count) {
                }

                @Override
                public void showLoading() {
                    LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "");
                }

                @Override
                public void dismissLoading() {
                    LProgressLoadingDialog.closeDialog();
                    // Each finished loading step counts as a change, so tvComplete will save after
                    // it even if the user has not touched the image.
                    isUpdateImage = true;
                }
            });
            this.mCutoutView.setPhoto(this.path);
            this.mCutoutView.setOnTouchListener(new CutoutView.OnTouchListener() {
                @Override
                public void onTouch() {
                    // Any touch on the view counts as an edit and hides the radius panel; the
                    // panel comes back only when the cut or eraser button is tapped.
                    isUpdateImage = true;
                    llPaintSize.setVisibility(View.GONE);
                }
            });
        }
        this.btnPixCut.setBackgroundColor(this.resources.getColor(R.color.black_deep_font));
        this.btnPixEraser.setBackgroundColor(this.resources.getColor(R.color.cool_black));
        this.tvPaintName.setText("涂改半径:" + this.eraserPaintSize);
        this.paintSeekBar.setProgress(this.eraserPaintSize);
        this.paintSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserPaintSize = seekBar.getProgress();
                // A slider at 0 is clamped, giving a radius of 1 and the label "涂改半径:1".
                if (eraserPaintSize <= 1) {
                    eraserPaintSize = 1;
                }
                mCutoutView.setEraserRadius(eraserPaintSize);
                tvPaintName.setText("涂改半径:" + eraserPaintSize);
            }
        });
    }

    @Override
    public void onFileSelected(int requestCode, String path) {
    }

    @OnClick({R.id.ivLeft, R.id.tvComplete, R.id.btnPixCut, R.id.btnPixLast, R.id.btnPixEraser, R.id.btnAiMatting, R.id.btnPixBg})
    private void onClick(View view) {
        int id = view.getId();
        // btnAiMatting is handled in the else branch; the other buttons go through the switch,
        // whose inner switch covers ivLeft and tvComplete.
        if (id != R.id.btnAiMatting) {
            switch (id) {
                case R.id.btnPixBg:
                    SureColorDialog sureColorDialog = new SureColorDialog();
                    sureColorDialog.setOnSelectedColor(new SureColorDialog.OnSelectedColor() {
                        @Override
                        public void setColor(String currentColor, String colorName) {
                            // The chosen colour is only stored and previewed here; the cutout view
                            // receives it when saving or after automatic matting.
                            currentBgColor = currentColor;
                            tvBgColorTip.setText("当前抠图保留背景颜色为:" + colorName);
                            refreshImageColor(ivBgColor, currentColor);
                        }

                        @Override
                        public void setColorTransparent() {
                            // Choosing transparent restores the same colour, tip text and preview
                            // that addViewIntoContent sets at start.
                            currentBgColor = "#00000000";
                            tvBgColorTip.setText("当前抠图保留背景颜色为:透明色");
                            refreshImageColor(ivBgColor, "#FFFFFF");
                            ivBgColor.setImageResource(R.drawable.icon_alpa_0);
                        }
                    });
                    sureColorDialog.showDialog(this.mActivity);
                    return;
                case R.id.btnPixCut:
                    this.llPaintSize.setVisibility(View.VISIBLE);
                    this.tvPaintName.setText("涂改半径:" + this.eraserPaintSize);
                    this.btnPixCut.setBackgroundColor(this.resources.getColor(R.color.black_deep_font));
                    this.btnPixEraser.setBackgroundColor(this.resources.getColor(R.color.cool_black));
                    // Returning to manual editing passes null to setBgColor, replacing the colour
                    // that a successful model run gave the view.
                    this.mCutoutView.setBgColor(null);
                    this.mCutoutView.setMode(1);
                    return;
                case R.id.btnPixEraser:
                    this.llPaintSize.setVisibility(View.VISIBLE);
                    this.tvPaintName.setText("涂改半径:" + this.eraserPaintSize);
                    this.btnPixCut.setBackgroundColor(this.resources.getColor(R.color.cool_black));
                    this.btnPixEraser.setBackgroundColor(this.resources.getColor(R.color.black_deep_font));
                    this.mCutoutView.setBgColor(null);
                    this.mCutoutView.setMode(2);
                    return;
                case R.id.btnPixLast:
                    // Undoes the last step in the view; the count reported to canBack is ignored.
                    this.mCutoutView.back();
                    return;
                default:
                    switch (id) {
                        case R.id.ivLeft:
                            finish();
                            return;
                        case R.id.tvComplete:
                            if (this.isUpdateImage) {
                                try {
                                    // The final bitmap is built with the current background
                                    // colour. On success the preview screen opens with the new
                                    // path and this one closes. A failure callback or a thrown
                                    // exception both show the same toast.
                                    DeepWaterUtils.dowWaterMark(this.mCutoutView.getFinalResultBitmap(this.currentBgColor), "kt_image", new OnSuccessListener() {
                                        @Override
                                        public void failed(String message) {
                                            AlertUtil.showLong(mActivity, "保存失败，请重试或者联系客服反馈问题!");
                                        }

                                        @Override
                                        public void success(String newPath) {
                                            pageJumpUtils.jumpToPreviewImage(newPath, false);
                                            finish();
                                        }
                                    });
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AlertUtil.showLong(this.mActivity, "保存失败，请重试或者联系客服反馈问题!");
                                    return;
                                }
                            } else {
                                AlertUtil.showDialogAlert(this.mActivity, "您还没有进行任何修改哦!");
                                return;
                            }
                        default:
                            return;
                    }
            }
        } else {
            // Only choice 0 starts the model; any other choice closes the dialog and does nothing
            // else.
            LLTipDialog.getInstance().setOnItemClick(new LLTipDialog.OnItemClick() {
                @Override
                public void click(int which) {
                    if (which == 0) {
                        LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "正在自动处理中...");
                        // The model always runs on the image at the intent's path, not on the
                        // view's edited state. On success its output replaces the photo and gets
                        // the current background colour. On failure only the loading dialog
                        // closes, without a message.
                        kouTuTask.onStartModel(path, currentBgColor, "#00000000".equals(currentBgColor), new OnSuccessListener() {
                            @Override
                            public void failed(String message) {
                                LProgressLoadingDialog.closeDialog();
                            }

                            @Override
                            public void success(String matPath) {
                                LProgressLoadingDialog.closeDialog();
                                isUpdateImage = true;
                                mCutoutView.setPhoto(matPath);
                                mCutoutView.setBgColor(currentBgColor);
                            }
                        });
                    }
                }
            }).showDialog(this.mActivity);
            return;
        }
    }

    /**
     * Paints a filled circle in the given colour and clears the
     * foreground image. If Color.parseColor rejects the string, the exception is caught before
     * setBackground, so the view stays unchanged.
     */
    public void refreshImageColor(ImageView imageView, String color) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(color));
            drawable.setShape(GradientDrawable.OVAL);
            imageView.setBackground(drawable);
            imageView.setImageResource(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
