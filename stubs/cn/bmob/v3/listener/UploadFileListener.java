/* Stand-in for the Bmob Android SDK's UploadFileListener: upload progress in percent and the result, on the main thread. */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UploadFileListener {
    public abstract void done(BmobException e);

    public void onProgress(Integer value) {
    }
}
