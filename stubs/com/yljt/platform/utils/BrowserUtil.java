/* Stand-in for the app framework's (com.yljt.platform, not served by any registry) BrowserUtil: opens a website, a QQ chat or a QQ group. */
package com.yljt.platform.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtil {

    public static void linkToWebSite(Context context, String url) {
        open(context, url);
    }

    public static void jumpToQQ(Context context, String qq) {
        open(context, "mqqwpa://im/chat?chat_type=wpa&uin=" + qq);
    }

    public static void jumpToQQGroup(Context context, String key) {
        open(context, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key);
    }

    private static void open(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertUtil.showShort(context, "没有可以打开的应用");
        }
    }
}
