/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) ThreadTask: onStart on the caller's (main) thread, onDoInBackground on a worker, onResult back on the main thread. */
package com.yljt.platform.common;

import android.os.Handler;
import android.os.Looper;

public abstract class ThreadTask<T> {

    public void onStart() {
    }

    public abstract T onDoInBackground();

    public void onResult(T result) {
    }

    public void execute() {
        onStart();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = onDoInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }
}
