/*
 * Crop screen that loads an image from the "image_path" extra and shows it in a CropView locked to
 * a width:height ratio. Two seek bars change that ratio. Finish crops on a worker thread, saves a
 * JPEG at quality 90 to a random temp file, and stores that file's path in preferences under
 * "crop_path". It then returns RESULT_OK with no data Intent. The image Uri is looked up in the
 * MediaStore first and falls back to a file Uri. The fields mAspectX, mAspectY and source are
 * shared between startup and the seek bar listener.
 */
package company.szkj.piximage.common;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oginotihiro.cropview.CropUtil;
import com.oginotihiro.cropview.CropView;
import com.yljt.platform.photopicker.ApplicationCache;
import com.yljt.platform.utils.LogUtil;
import com.yljt.platform.view.OnClick;
import com.yljt.platform.view.ViewInject;

import company.szkj.piximage.R;
import company.szkj.piximage.base.ABaseActivity;

import java.io.File;

public class ZoomCropImageActivity extends ABaseActivity {

    @ViewInject(R.id.rlBack)
    private RelativeLayout rlBack;
    @ViewInject(R.id.tvFinish)
    private TextView tvFinish;
    @ViewInject(R.id.tvSeekBarX)
    private TextView tvSeekBarX;
    @ViewInject(R.id.myCustomSeekBarX)
    private SeekBar myCustomSeekBarX;
    @ViewInject(R.id.tvSeekBarY)
    private TextView tvSeekBarY;
    @ViewInject(R.id.myCustomSeekBarY)
    private SeekBar myCustomSeekBarY;
    @ViewInject(R.id.cropView)
    private CropView cropView;

    /**
     * Current crop ratio. Both parts stay at 1 or more, because startup and the listener each
     * clamp them.
     */
    private int mAspectX = 1;
    private int mAspectY = 1;
    private String path;
    /**
     * Resolved once at startup and reused each time the listener reloads the crop view with a new
     * ratio.
     */
    private Uri source;
    /**
     * Written on the worker thread in makeCorpImage.
     */
    private Bitmap croppedBitmap;


    @Override
    public void addViewIntoContent() {
        this.addView(R.layout.activity_corp_image_view);
        path = getIntent().getStringExtra("image_path");//图片路径

        mAspectX = getIntent().getIntExtra("image_aspect_x", 1);// 宽裁剪比例
        mAspectY = getIntent().getIntExtra("image_aspect_y", 1);// 高裁剪比例
        // Zero or negative extras become 1, so a 0:2 request becomes 1:2.
        if (mAspectX < 1) mAspectX = 1;
        if (mAspectY < 1) mAspectY = 1;

         /*----------- 滑块 初始化--------------*/

        initSeekBar();

        source = FilePathToUri(mActivity, path);
        if (source == null) {
            source = Uri.fromFile(new File(path));
        }


        //为CropView加载图片
        cropView.of(source)
                .withAspect(mAspectX, mAspectY) //自定义切图比例
                .initialize(this);
    }

    private void initSeekBar() {
        tvSeekBarX.setText("宽:" + mAspectX);
        tvSeekBarY.setText("高:" + mAspectY);
        // Both bars share one listener, which tells them apart by view id.
        myCustomSeekBarX.setOnSeekBarChangeListener(onSeekBarChangeListener);
        myCustomSeekBarY.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Both start from the current ratio, so moving one bar keeps the other side. Moving X to 4
        // from 3:2 gives 4:2.
        int x;
        int y;

        //当拖动条刚开始拖动时执行
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        //当拖动条拖动时
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            x = mAspectX;
            y = mAspectY;
            if (seekBar.getId() == myCustomSeekBarX.getId()) {
                x = seekBar.getProgress();
            } else if (seekBar.getId() == myCustomSeekBarY.getId()) {
                y = seekBar.getProgress();
            }
            // A bar dragged to 0 still gives a ratio part of 1.
            if (x < 1) x = 1;
            if (y < 1) y = 1;
            // Reloads the crop view only when the ratio really changed, so repeated callbacks with
            // the same value do not reload the image.
            if (x != mAspectX || y != mAspectY) {
                mAspectX = x;
                mAspectY = y;
                tvSeekBarX.setText("宽:" + mAspectX);
                tvSeekBarY.setText("高:" + mAspectY);
                cropView.of(source)
                        .withAspect(mAspectX, mAspectY)
                        .initialize(ZoomCropImageActivity.this);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    };


    @Override
    public void initApplicationData() {
        super.initApplicationData();
    }

    /**
     * 根据文件路径查询媒体库中对应图片的Uri，查不到时返回null
     */
    private Uri FilePathToUri(Context context, String filePath) {
        LogUtil.d("TAG", "filePath is " + filePath);
        if (filePath != null) {
            // Removes %-escapes so the value can match the plain file path stored in the media
            // DATA column.
            String path = Uri.decode(filePath);
            LogUtil.d("TAG", "path2 is " + path);
            ContentResolver cr = context.getContentResolver();
            StringBuffer buff = new StringBuffer();
            // Builds the selection "(_data=?)", with the path as the bound argument, so only an
            // exact path match is found.
            buff.append("(")
                    .append(MediaStore.Images.ImageColumns.DATA)
                    .append("=?")
                    .append(")");
            Cursor cur = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID},
                    buff.toString(),
                    new String[]{path},
                    null);
            int index = 0;
            // If several rows match, the last row's ID wins. No rows leaves index at 0.
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            }
            if (index != 0) {
                Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
                LogUtil.d("TAG", "uri_temp is " + uri_temp);
                if (uri_temp != null) {
                    cur.close();
                    return uri_temp;
                }
            }
            // Closes the cursor on the not-found path; the found path already closed it before
            // returning.
            if (!cur.isClosed()) {
                cur.close();
            }
        }
        return null;
    }




    @Override
    public void onFileSelected(int requestCode,String temp_path) {

    }


    @OnClick({R.id.rlBack, R.id.tvFinish})
    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlBack) {
            finish();
        } else if (id == R.id.tvFinish) {
            //图片裁剪完成，返回到上个页面
            makeCorpImage();
        }
    }

    private void makeCorpImage() {
        // A blocking progress dialog that the user cannot cancel, so the screen takes no input
        // while the crop is saved.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "Please wait…", true, false);

        new Thread() {
            @Override
            public void run() {
                // Both the crop and the file write run off the UI thread, so large images do not
                // block the screen.
                croppedBitmap = cropView.getOutput();


                String temp_path = ApplicationCache.getRandomFileName("temp.jpg");
                // The path is stored in preferences because setResult below sends no data Intent.
                // This key is how the caller finds the output file.
                spUtils.putString("crop_path", temp_path);
                Uri destination = Uri.parse("file://" + temp_path);
                CropUtil.saveOutput(ZoomCropImageActivity.this, destination, croppedBitmap, 90);
                // Dismissing the dialog, setting the result and finishing must happen on the UI
                // thread, so they are posted back from the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }.start();
    }
}
