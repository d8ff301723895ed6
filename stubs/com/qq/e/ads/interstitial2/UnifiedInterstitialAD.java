/* Stand-in for the GDT ad SDK's UnifiedInterstitialAD (not served by any registry): no ad is available here,
   so loadAD reports onNoAD on the main thread and there is never an ad to show. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    public static final int NO_AD = 5004;
    private final UnifiedInterstitialADListener listener;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) listener.onNoAD(new AdError(NO_AD, "没有可展示的广告"));
        });
    }

    /** Only a loaded ad has a pattern type; none is ever loaded. */
    public int getAdPatternType() {
        return 0;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    /** Nothing is loaded, so there is nothing to show or close. */
    public void show() {
    }

    public void close() {
    }

    public void destroy() {
        destroyed = true;
    }
}
