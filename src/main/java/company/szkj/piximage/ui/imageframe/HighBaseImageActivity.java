/*
 * The picture is shown in flImageContent, which is resized after layout to the fitted size of the
 * picture. Word layers are TextViews added to the same frame and dragged by the finger. Saving
 * scales the frame's coordinates up to the full picture and draws each layer onto a copy.
 * DeepWaterUtils receives that copy, and the activity opens the preview on success.
 */
package company.szkj.piximage.ui.imageframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yljt.platform.common.OnSuccessListener;
import com.yljt.platform.utils.AlertUtil;
import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.core.DeepWaterUtils;

/**
 * Picture editor: shows "image_path" fitted in the screen, adds word layers from AddWordActivity
 * that the finger moves, and saves the picture with its layers into "ps_image".
 */
public class HighBaseImageActivity extends ABaseActivity {

    @ViewInject(R.id.flImageParent)
    private FrameLayout flImageParent;
    @ViewInject(R.id.flImageContent)
    private FrameLayout flImageContent;
    @ViewInject(R.id.ivImage)
    private ImageView ivImage;

    /**
     * Loaded once in addViewIntoContent; saveImage draws layers onto a copy and never changes it.
     */
    private Bitmap srcBitmap;

    protected String getEditTitle() {
        return "图片编辑";
    }

    @Override
    public void addViewIntoContent() {
        addView(R.layout.activity_high_base_image);
        initHeaderView();
        enableBack();
        setTitle(getEditTitle());
        // A missing extra or unreadable file gives null, and the activity closes at once.
        srcBitmap = BitmapReadUtils.decode2KBitmapFromFile(getIntent().getStringExtra("image_path"));
        if (srcBitmap == null) {
            AlertUtil.showLong(mActivity, "图片读取失败!");
            finish();
            return;
        }
        ivImage.setImageBitmap(srcBitmap);
        // The parent's size is known only after layout. The listener skips passes with zero width,
        // then removes itself so the frame is sized once.
        flImageParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (flImageParent.getWidth() == 0) {
                    return;
                }
                flImageParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                DesignParamBean imageParam = new DesignParamBean();
                imageParam.width = srcBitmap.getWidth();
                imageParam.height = srcBitmap.getHeight();
                DesignParamBean parentParam = new DesignParamBean();
                parentParam.width = flImageParent.getWidth();
                parentParam.height = flImageParent.getHeight();
                // flImageContent takes the size getFitDesignParam returns; saveImage later derives
                // its scale from the width of this frame.
                DesignParamBean fit = DesignParamBean.getFitDesignParam(imageParam, parentParam);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) flImageContent.getLayoutParams();
                params.width = (int) fit.width;
                params.height = (int) fit.height;
                flImageContent.setLayoutParams(params);
            }
        });
    }

    @OnClick({R.id.btnAddWord, R.id.btnSaveImage})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddWord:
                startActivityForResult(new Intent(mActivity, AddWordActivity.class), REQUEST_CODE_ADD_WORD);
                break;
            case R.id.btnSaveImage:
                saveImage();
                break;
        }
    }

    @Override
    public void onSelectedWord(DiyLayerBean diyLayerBean) {
        if (diyLayerBean == null) {
            return;
        }
        // The words are broken into lines of editWordLineLength characters.
        StringBuilder text = new StringBuilder();
        String word = diyLayerBean.editWord;
        // Cuts the words into lines of editWordLineLength characters: "abcdefg" with length 3
        // becomes "abc", "def", "g".
        for (int i = 0; i < word.length(); i += diyLayerBean.editWordLineLength) {
            if (i > 0) {
                text.append("\n");
            }
            text.append(word, i, Math.min(word.length(), i + diyLayerBean.editWordLineLength));
        }
        TextView tvLayer = new TextView(mActivity);
        tvLayer.setText(text);
        tvLayer.setTextSize(24);
        // Color.parseColor throws for a colour string it cannot read.
        tvLayer.setTextColor(Color.parseColor(diyLayerBean.editWordColor));
        tvLayer.setOnTouchListener(new View.OnTouchListener() {
            // Offset from the layer's corner to the finger, kept so the layer does not jump to the
            // finger.
            private float downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Raw screen coordinates are used because the layer moves under the finger,
                    // which would skew coordinates taken relative to the layer.
                    downX = event.getRawX() - v.getX();
                    downY = event.getRawY() - v.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setX(event.getRawX() - downX);
                    v.setY(event.getRawY() - downY);
                }
                return true;
            }
        });
        // New layers start centred on the shown picture.
        flImageContent.addView(tvLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Draws the layers over the full-size picture at the scale the picture is shown in, then
     * saves it with the watermark and opens the preview.
     */
    private void saveImage() {
        // A mutable copy, so srcBitmap stays clean if saving is repeated or fails.
        Bitmap result = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Full-size width over shown width: a 2000-pixel picture shown 1000 wide gives 2, so a
        // layer at x = 100 lands at 200 and twice as large. Math.max avoids division by zero
        // before layout.
        float scale = (float) result.getWidth() / Math.max(1, flImageContent.getWidth());
        canvas.scale(scale, scale);
        for (int i = 0; i < flImageContent.getChildCount(); i++) {
            View layer = flImageContent.getChildAt(i);
            // The picture view is the source itself, already in result.
            if (layer == ivImage) {
                continue;
            }
            canvas.save();
            // getX includes the drag offset; a view draws from its own origin, so the canvas is
            // moved there first.
            canvas.translate(layer.getX(), layer.getY());
            layer.draw(canvas);
            canvas.restore();
        }
        // On success the preview opens and the editor closes. On failure the editor stays open so
        // saving can be tried again.
        DeepWaterUtils.dowWaterMark(result, "ps_image", new OnSuccessListener() {
            @Override
            public void success(String path) {
                pageJumpUtils.jumpToPreviewImage(path, false);
                finish();
            }

            @Override
            public void failed(String message) {
                AlertUtil.showLong(mActivity, "保存失败，请重试或者联系客服反馈问题!");
            }
        });
    }
}
