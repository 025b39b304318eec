/*
 * Application subclass that sets up process-wide hooks and holds the ads that screens show.
 * onCreate publishes itself in sApplication and registers ApplicationObserver on the process
 * lifecycle. It then registers one receiver for three actions, which it routes to LockHelper or
 * Utils, calls LockHelper.run and starts loading both native ads. The native ads arrive
 * asynchronously into fields that the getters return, so they are null until loaded, after a
 * failed first load, or for premium users.
 */
package ch.calteria.lawnchair;

import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.launcher3.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import ch.calteria.lawnchair.my.repository.KeyStorage;
import ch.calteria.lawnchair.my.repository.RepositoryProvider;
import ch.calteria.lawnchair.my.screen.lock.LockHelper;
import ch.calteria.lawnchair.my.screen.utils.AdHelper;
import ch.calteria.lawnchair.my.screen.utils.Utils;

public class LawnchairApp extends Application {

    /**
     * Set first in onCreate. KeyStorage reads the preferences through it, so nothing may use
     * KeyStorage before this assignment runs.
     */
    public static LawnchairApp sApplication;

    public static final String ACTION_LAUNCH = "com.toprevenueapp.launcher.LAUNCH";

    private UnifiedNativeAd nativeAd;
    private UnifiedNativeAd nativeAdLockInstall;
    /** Holds the interstitial that FinishActivity shows. */
    private AdHelper adHelper = new AdHelper(false);

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(ApplicationObserver.INSTANCE);

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case LockHelper.UNLOCK_ACTION:
                        LockHelper.INSTANCE.addPackage(intent.getStringExtra(LockHelper.LOCK_SERVICE_LASTAPP));
                        break;
                    case LockHelper.CHANGE_PREF:
                        LockHelper.INSTANCE.changePref();
                        break;
                    default:
                        // Reached only for ACTION_LAUNCH, the one other action in the filter.
                        Utils.INSTANCE.startService(context, getKeyStorage());
                }
            }
        }, filter(LockHelper.UNLOCK_ACTION, LockHelper.CHANGE_PREF, ACTION_LAUNCH));
        LockHelper.INSTANCE.run();

        loadNativeAd();
        loadNative(R.string.ad_native_lock_install, true);
    }

    /**
     * Builds one filter that matches any of the given actions.
     */
    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    private KeyStorage getKeyStorage() {
        return RepositoryProvider.provideKeyStorage();
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public UnifiedNativeAd getNativeAdLockInstall() {
        return nativeAdLockInstall;
    }

    /** Loads the native ad of the lock screen; the one shown is replaced once it arrives. */
    public void loadNativeAd() {
        loadNative(R.string.ad_native_lock, false);
    }

    /**
     * Premium is checked when the load starts. Each call uses its own AdHelper, not the adHelper
     * field. A success overwrites the matching field, while a failure leaves the previous ad in
     * place.
     */
    private void loadNative(int adUnitRes, final boolean lockInstall) {
        if (getKeyStorage().isPremium()) {
            return;
        }
        new AdHelper(false).initNative(this, new AdHelper.NativeCallBack() {
            @Override
            public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (lockInstall) {
                    nativeAdLockInstall = unifiedNativeAd;
                } else {
                    nativeAd = unifiedNativeAd;
                }
            }

            @Override
            public void onNativeFailed() {
            }
        }, adUnitRes);
    }

    /** Preloads the interstitial that FinishActivity shows, trying the ad units in order. */
    public void initAdHelperAndInter(int... adUnitRes) {
        // Replaced on every call, also for premium users, so getAdHelper then returns a helper
        // with no interstitial requested.
        adHelper = new AdHelper(false);
        if (!getKeyStorage().isPremium()) {
            adHelper.initInterAds(this, new AdHelper.AdCallback() {
                @Override
                public void onAdClosed() {
                }
            }, adUnitRes);
        }
    }

    public AdHelper getAdHelper() {
        return adHelper;
    }
}
