/*
 * Takes an image path from the launching Intent and loads it into a CutoutView, starting in mode
 * 1, with a progress dialog shown and closed as the view reports loading. Buttons switch the view
 * between modes 1 and 2 or step it back. Saving writes the view's result as a PNG and opens
 * PreviewImageActivity with the saved path.
 */
package company.szkj.piximage.main.kt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.yljt.platform.utils.BitmapReadUtils;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;
import com.yljt.platform.widget.dailog.LProgressLoadingDialog;

import company.szkj.piximage.PreviewImageActivity;
import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;
import company.szkj.piximage.core.CutoutView;

public class PickerImagePixActivity extends ABaseActivity {
    @ViewInject(R.id.cvCutoutView)
    private CutoutView mCutoutView;
    private String path;
    private boolean isLook;

    @Override
    public void addViewIntoContent() {

        addView(R.layout.activity_image_picker_pix);

        Intent intent = getIntent();
        // May be null when the caller sets no extra; the check below then leaves the view without
        // a photo or a listener.
        path = intent.getStringExtra("image_path");
        Log.i("IConstant", "PickerImagePixActivity:path -- >: " + path);
        isLook = intent.getBooleanExtra("only_look", false);

        initHeaderView();
        enableBack();
        setTitle("智能抠图");

        // TextUtils.isEmpty is true for both null and an empty string, so setup runs only with a
        // non-empty path.
        if (!TextUtils.isEmpty(path)) {
            // 1 = cutting mode
            mCutoutView.setMode(1);
            // Registering the listener before setPhoto means any loading callbacks that loading
            // the photo triggers reach the dialog code.
            mCutoutView.setOnCutoutListener(new CutoutView.OnCutoutListener() {
                @Override
                public void showLoading() {
                    LProgressLoadingDialog.initProgressLoadingDialog(mActivity, "");
                }

                @Override
                public void dismissLoading() {
                    LProgressLoadingDialog.closeDialog();
                }

                @Override
                public void canBack(int back) {
                }
            });
            mCutoutView.setPhoto(path);
        }

    }

    @Override
    public void onFileSelected(int requestCode, String path) {

    }

    @OnClick({R.id.btnPixCut, R.id.btnPixEraser, R.id.btnPixLast, R.id.btnPixSave})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPixCut: {
                mCutoutView.setMode(1);
                break;
            }
            case R.id.btnPixEraser: {
                // 2 = eraser mode
                mCutoutView.setMode(2);
                break;
            }
            case R.id.btnPixLast: {
                // Asks the view to step one action back; what counts as an action is decided
                // inside CutoutView.
                mCutoutView.back();
                break;
            }
            case R.id.btnPixSave: {
                // Takes the view's current result, writes it as PNG under the name "kt_image", and
                // passes the returned path on under the same "image_path" key this screen reads.
                Bitmap eraserResultBitmap = mCutoutView.getEraserResultBitmap();
                String imagePath = BitmapReadUtils.savePNGToSD(eraserResultBitmap, "kt_image");

                Intent intent = new Intent(mActivity, PreviewImageActivity.class);
                intent.putExtra("image_path", imagePath);
                startActivity(intent);
                break;
            }
        }

    }

}
