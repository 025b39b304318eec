/*
 * Stand-in for the ad service: not served at this API; only what AdHelper and the layouts use.
 * Every load answers on the main thread with a plain house ad (headline = the ad unit id); no
 * network.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** Reported by a load whose ad unit id is empty. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
