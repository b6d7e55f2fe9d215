// Stand-in for the Facebook Audience Network SDK's interstitial (an ad service, not rebuilt here).
// loadAd answers later on the main thread: loaded when the placement id is non-empty, an error
// when it is empty. show() of a loaded ad opens a plain "Ad" dialog; closing it dismisses the ad.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !placementId.isEmpty();
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError("No fill: empty placement id"));
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new AlertDialog.Builder(context).setMessage("Ad").setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> listener.onInterstitialDismissed(this)).show();
        // The SDK also reports onLoggingImpression when an ad is seen; this class calls only
        // onInterstitialDisplayed and never onAdClicked.
        listener.onInterstitialDisplayed(this);
        return true;
    }
}
