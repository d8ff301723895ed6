/* Stand-in for the QQ Connect SDK's UserInfo (not served by any registry): QQ's user service can't be reached
   here, so getUserInfo reports onError. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ用户信息不可用", "no QQ service for app " + token.getAppId()));
    }
}
