/*
 * Stand-in for the ad service: not served at this API; only what AdHelper and the layouts use.
 * Every load answers on the main thread with a plain house ad (headline = the ad unit id); no
 * network.
 * A native ad's texts and icon (each may be null).
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public final class UnifiedNativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Drawable icon;

    public UnifiedNativeAd(String headline, String body, String callToAction, Drawable icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Drawable getIcon() {
        return icon;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
