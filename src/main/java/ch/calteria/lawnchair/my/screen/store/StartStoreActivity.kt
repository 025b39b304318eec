/*
 * Runs a splash screen that loads an interstitial and a native ad for non-premium users, then
 * opens NavigationActivity. When the interstitial closes, any loaded native ad is shown with a
 * countdown before a close button appears; with no native ad the next screen starts at once. A
 * launch requested while paused is deferred: launchActivity sets isNeedLaunchNext and onResume
 * retries it, while canLaunchNext stops a second start. The remaining countdown is kept in
 * millisUntilFinish, so a pause and resume continue from where it stopped.
 */
package ch.calteria.lawnchair.my.screen.store

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatActivity
import android.view.View

import ch.calteria.lawnchair.ApplicationObserver
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.store.navigation.NavigationActivity
import ch.calteria.lawnchair.my.screen.utils.AdHelper
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R
import com.google.android.gms.ads.formats.UnifiedNativeAd
import kotlinx.android.synthetic.main.activity_start_store.*

class StartStoreActivity : AppCompatActivity(), AdHelper.AdCallback, AdHelper.NativeCallBack {
    lateinit var keyStorage: KeyStorage

    private var nativeAd: UnifiedNativeAd? = null
    private var isNativeShowed = false

    private var adHelper = AdHelper(true)

    private var isInterClosed = false
    private var isNativeFailed = false

    private var isResume = false
    private var isNeedLaunchNext = false
    private var canLaunchNext = true

    private var timer: Timer? = null
    // Remaining countdown in milliseconds, written by Timer on each tick and read by showTimer, so
    // a resumed countdown picks up the stored value instead of starting again at six seconds.
    private var millisUntilFinish = TIMER_TIME


    companion object {
        const val TIMER_TIME = 6000L
        const val TIMER_INTERVAL = 1000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_store)
        keyStorage = RepositoryProvider.provideKeyStorage()
        YandexHelper.reportScreen("Splash Screen")
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        ivClose.setOnClickListener { launchActivity() }
        if (!keyStorage.isPremium()) {
            initAds()
        }
    }

    override fun onResume() {
        super.onResume()
        adHelper.setResume(true)
        isResume = true
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchActivity()
        }
        if (isNativeShowed) {
            showTimer()
        }
    }

    private fun showTimer() {
        // Cancelling first keeps a resume after showNative from leaving two timers updating the
        // same views.
        timer?.cancel()
        timer = Timer(millisUntilFinish, TIMER_INTERVAL)
        timer?.start()
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        adHelper.setResume(false)
        timer?.cancel()
    }

    private fun initAds() {
        adHelper.initInterAds(
            this,
            this,
            R.string.ad_inter_splash,
            R.string.ad_inter_splash2,
            R.string.ad_inter_splash3
        )
        adHelper.initNative(
            this,
            this,
            R.string.ad_native_splash,
            R.string.ad_native_splash2,
            R.string.ad_native_splash3
        )
    }

    private fun showNative() {
        // Reached only from onAdClosed after getLoadedNativeAd returned non-null, so the non-null
        // assertion holds.
        AdHelper.populateUnifiedNativeAdView(nativeAd!!, adView, 1)
        ad_call_to_action.setBackgroundResource(R.drawable.border_yellow2)
        ad_call_to_action.setTextColor(Color.WHITE)
        slAd.visibility = View.VISIBLE
        isNativeShowed = true
        showTimer()
    }

    override fun onAdClosed() {
        nativeAd = adHelper.getLoadedNativeAd()
        if (nativeAd == null) {
            launchActivity()
        } else {
            showNative()
        }
    }

    private fun launchActivity() {
        // Another activity is started only while resumed; otherwise the request is stored and
        // onResume repeats it. canLaunchNext turns false on the first start, so the close button
        // and onAdClosed cannot both open NavigationActivity.
        if (isResume && canLaunchNext) {
            ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
            canLaunchNext = false
            startActivity(Intent(this, NavigationActivity::class.java))
            finish()
        } else {
            isNeedLaunchNext = true
        }
    }

    private fun updateUI() {
        // Example: 6000 ms left shows "6 sec", 2500 ms shows "2 sec", and below 1000 ms the label
        // hides and the close button appears.
        if (millisUntilFinish < TIMER_INTERVAL) {
            tvTimer.visibility = View.GONE
            ivClose.visibility = View.VISIBLE
        } else {
            tvTimer.visibility = View.VISIBLE
            ivClose.visibility = View.GONE
            tvTimer.text = (millisUntilFinish / TIMER_INTERVAL).toString() + " sec"
        }
    }

    override fun onBackPressed() {
        // Back does nothing while the native ad is on screen.
        if (!isNativeShowed) {
            super.onBackPressed()
        }
    }

    inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            millisUntilFinish = millisUntilFinished
            updateUI()
        }

        override fun onFinish() {
            millisUntilFinish = 0
            updateUI()
        }
    }
}
