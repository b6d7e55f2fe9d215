// Stand-in for the Google Mobile Ads SDK's interstitial (an ad service, not rebuilt here).
// loadAd answers later on the main thread: loaded when the ad unit id is non-empty, failed with
// ERROR_CODE_INVALID_REQUEST when it is empty. show() of a loaded ad opens a plain "Ad" dialog;
// closing it closes the ad.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !adUnitId.isEmpty();
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    /**
     * The SDK calls onAdOpened when the ad shows; this class reports only onAdClosed, on
     * dismissal.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null)
                    .setOnDismissListener(dialog -> listener.onAdClosed()).show();
        }
    }
}
