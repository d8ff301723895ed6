/* Stand-in for the Bmob Android SDK's FindListener: the rows a BmobQuery found, on the main thread.
   Its type argument names the table, so callers subclass it (new FindListener<X>() {...}). */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
