/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) OnSuccessListener: result of a task, a path or message on success or failure. */
package com.yljt.platform.common;

public interface OnSuccessListener {
    void success(String successMessage);

    void failed(String failedMessage);
}
