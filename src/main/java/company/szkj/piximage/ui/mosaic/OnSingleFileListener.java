/*
 * Turns the picture selector's result into one file path for OnSelectedFile. Only the first picked
 * item counts, and it hands on the cropped path, the Android Q copy path, or the plain path.
 */
package company.szkj.piximage.ui.mosaic;

import android.os.Build;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.List;

/**
 * Result listener of a single-image pick: hands on the chosen file's path the way
 * ABaseActivity.onActivityResult picks it.
 */
public abstract class OnSingleFileListener implements OnResultCallbackListener<LocalMedia> {

    public abstract void OnSelectedFile(String filePath);

    @Override
    public void onResult(List<LocalMedia> result) {
        // A null or empty result returns without calling OnSelectedFile, so subclasses only ever
        // get a real pick.
        if (result == null || result.size() == 0) {
            return;
        }
        LocalMedia media = result.get(0);
        if (media.isCut()) {
            OnSelectedFile(media.getCutPath());
        } else if (Build.VERSION.SDK_INT > 28) {
            OnSelectedFile(media.getAndroidQToPath());
        } else {
            OnSelectedFile(media.getPath());
        }
    }

    /**
     * Cancelling the picker produces no callback at all.
     */
    @Override
    public void onCancel() {
    }
}
