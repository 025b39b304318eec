/*
 * Stand-in for an ad SDK: not served at this API; initializeSdk only logs.
 */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "initializeSdk: ad SDK stand-in, nothing to start");
    }
}
