package com.fenvaro.promotion.ads.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import callback.AdCallback;

/**
 * Stand-in for the promotion library's ad service, which is not rebuilt here: it has no ads, so no
 * interstitial is shown and no banner is loaded.
 */
public class AdsHelper {
    private static AdsHelper instance;

    public static synchronized AdsHelper getInstance(Application application) {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    /**
     * Returns false: no ad was shown, so the caller opens its screen itself.
     */
    public boolean showInterstitialAd(Activity activity, String placement, boolean force, AdCallback callback) {
        return false;
    }

    public void loadBanner(Context context, FrameLayout container) {
    }

    public void releaseBanner(FrameLayout container) {
    }
}
