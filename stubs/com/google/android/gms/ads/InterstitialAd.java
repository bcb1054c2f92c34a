// Stand-in for the ad service's interstitial: no ad service is reached, so no ad is ever ready or
// loading, and the screens go straight on.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Serves no ad. */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is ready: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Whether a load is under way: never. */
    public boolean isLoading() {
        return false;
    }

    /** Shows the ad: with none to show, it closes at once. */
    public void show() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
