/*
 * Stand-in for the ad service: not served at this API; only what AdHelper and the layouts use.
 * Every load answers on the main thread with a plain house ad (headline = the ad unit id); no
 * network.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
