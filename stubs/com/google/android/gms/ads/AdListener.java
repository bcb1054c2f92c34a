// Stand-in for the ad service's listener: c() is called when an interstitial closes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void c() {
    }
}
