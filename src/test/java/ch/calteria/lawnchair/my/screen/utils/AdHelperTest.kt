/*
 * Drives AdHelper under Robolectric with a context in which the ad_native_exit3 unit reads as
 * empty, so loads from that unit fail while the other units load. The first test records every
 * callback in log and checks their order. It also checks the status that getInterStatusAndShowAd
 * returns after each round of main-looper work. The second test checks that the lock, lock-install
 * and settings screens show native ads, and that a premium app preloads no interstitial.
 */
package ch.calteria.lawnchair.my.screen.utils

import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.screen.lock.LockActivity
import ch.calteria.lawnchair.my.screen.lock.LockInstallActivity
import ch.calteria.lawnchair.my.screen.store.main_settings.MainSettingsActivity
import com.android.launcher3.R
import com.google.android.gms.ads.formats.UnifiedNativeAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdHelperTest {
    private val app = RuntimeEnvironment.getApplication() as LawnchairApp
    private val looper = shadowOf(Looper.getMainLooper())
    private val no = R.string.ad_native_exit3
    /**
     * Collects, in call order, the native headlines and the markers written by cb; the last
     * assertion compares the whole sequence.
     */
    private val log = mutableListOf<String?>()

    // ad_native_exit3 reads as "": its load fails.
    private val ctx = object : ContextWrapper(app) {
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            // Only getString(Int) is overridden, so only code that reads the unit through that
            // call on ctx sees the empty string; every other resource lookup goes to the app.
            override fun getString(id: Int) = if (id == no) "" else app.getString(id)
        }
        override fun getResources() = res
    }
    private val cb = object : AdHelper.AdCallback, AdHelper.NativeCallBack {
        override fun onAdClosed() { log += "closed" }
        override fun onNativeLoaded(unifiedNativeAd: UnifiedNativeAd) { log += unifiedNativeAd.headline }
        override fun onNativeFailed() { log += "failed" }
    }

    @Test
    fun adUnitsInOrderStatusesAndClosing() {
        val h = AdHelper(false)
        h.initNative(ctx, cb, no, R.string.ad_native_exit2, R.string.ad_native_exit)
        h.initInterAds(ctx, cb, no, R.string.ad_inter_exit)
        // The status is asserted three times: 0 before the main looper has run, 1 after it ran
        // with the working inter unit, and 2 after initInterAds was given only the failing unit.
        assertEquals(0, h.getInterStatusAndShowAd())
        looper.idle()
        assertEquals(1, h.getInterStatusAndShowAd())
        looper.idle()
        h.initNative(ctx, cb, no)
        h.initInterAds(ctx, cb, no)
        looper.idle()
        assertEquals(2, h.getInterStatusAndShowAd())
        h.showLoadedInterAd()
        val w = AdHelper(true)
        w.initInterAds(ctx, cb, R.string.ad_inter_exit)
        looper.idle()
        // Separates the callbacks logged before setResume(true) from the two closings expected
        // after it.
        log += "resume"
        w.setResume(true)
        looper.idle()
        w.initInterAds(ctx, cb, no)
        looper.idle()
        assertEquals(listOf("native-exit2", "closed", "failed", "closed", "resume", "closed", "closed"), log)
    }

    @Test
    fun nativesFillScreensAndPremiumPreloadsNone() {
        // Runs whatever is already queued on the main looper before the first screen is built.
        looper.idle()
        assertEquals("native-lock", adHeadline(Robolectric.buildActivity(LockActivity::class.java,
            LockActivity.makeIntent(app, app.packageName)).setup().get()))
        assertEquals("native-lock-install", adHeadline(Robolectric.buildActivity(LockInstallActivity::class.java,
            LockInstallActivity.makeIntent(app, app.packageName)).setup().get()))
        val settings = Robolectric.buildActivity(MainSettingsActivity::class.java).setup().get()
        looper.idle()
        assertEquals("native-settings", adHeadline(settings))

        setPremium()
        app.initAdHelperAndInter(R.string.ad_inter_boost)
        looper.idle()
        assertEquals(0, app.adHelper.getInterStatusAndShowAd())
        app.adHelper.showLoadedInterAd()
    }
}
