/* Stand-in for the Bmob Android SDK's UpdateListener: result of update and delete, on the main thread. */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
