package ch.calteria.lawnchair.my.screen.utils

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.launcher3.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * Loads one interstitial and one native ad, each trying its ad units (string resources) in order
 * and moving to the next on failure. With [showWhenLoaded] a loaded interstitial is shown as soon
 * as the screen is resumed.
 */
class AdHelper(private val showWhenLoaded: Boolean) {

    interface AdCallback {
        fun onAdClosed() {}
    }

    interface NativeCallBack {
        fun onNativeLoaded(unifiedNativeAd: UnifiedNativeAd) {}
        fun onNativeFailed() {}
    }

    private var interAd: InterstitialAd? = null
    private var interStatus = STATUS_LOADING
    private var callback: AdCallback? = null
    private var isResume = false
    private var nativeAd: UnifiedNativeAd? = null

    fun initInterAds(context: Context, callback: AdCallback, vararg adUnitRes: Int) {
        this.callback = callback
        interStatus = STATUS_LOADING
        loadInter(context, adUnitRes, 0)
    }

    private fun loadInter(context: Context, adUnitRes: IntArray, index: Int) {
        if (index >= adUnitRes.size) {
            interAd = null
            interStatus = STATUS_FAILED
            // No ad will come, so a screen waiting for one moves on.
            if (showWhenLoaded && isResume) callback?.onAdClosed()
            return
        }
        val ad = InterstitialAd(context)
        interAd = ad
        ad.setAdUnitId(context.getString(adUnitRes[index]))
        ad.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // A newer initInterAds call replaced this ad.
                if (interAd !== ad) return
                interStatus = STATUS_LOADED
                if (showWhenLoaded && isResume) ad.show()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                if (interAd === ad) loadInter(context, adUnitRes, index + 1)
            }

            override fun onAdClosed() {
                if (interAd === ad) callback?.onAdClosed()
            }
        })
        ad.loadAd(AdRequest.Builder().build())
    }

    /** 0 loading, 1 loaded (and shown now), 2 failed. */
    fun getInterStatusAndShowAd(): Int {
        if (interStatus == STATUS_LOADED && interAd?.isLoaded == true) interAd?.show()
        return interStatus
    }

    fun setResume(isResume: Boolean) {
        this.isResume = isResume
        if (isResume && showWhenLoaded && interAd?.isLoaded == true) interAd?.show()
    }

    /** Shows the loaded interstitial; without one the flow goes on at once. */
    fun showLoadedInterAd() {
        val ad = interAd
        if (ad != null && ad.isLoaded) ad.show() else callback?.onAdClosed()
    }

    fun initNative(context: Context, callback: NativeCallBack, vararg adUnitRes: Int) {
        loadNative(context, callback, adUnitRes, 0)
    }

    private fun loadNative(context: Context, callback: NativeCallBack, adUnitRes: IntArray, index: Int) {
        if (index >= adUnitRes.size) {
            callback.onNativeFailed()
            return
        }
        AdLoader.Builder(context, context.getString(adUnitRes[index]))
            .forUnifiedNativeAd { ad ->
                nativeAd = ad
                callback.onNativeLoaded(ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    loadNative(context, callback, adUnitRes, index + 1)
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    fun getLoadedNativeAd(): UnifiedNativeAd? = nativeAd

    companion object {
        const val STATUS_LOADING = 0
        const val STATUS_LOADED = 1
        const val STATUS_FAILED = 2

        /**
         * Binds the ad's texts and icon into the adView's children (missing ones are skipped) and
         * shows it. Every layout variant ([type]) uses the same child ids.
         */
        @Suppress("UNUSED_PARAMETER")
        fun populateUnifiedNativeAdView(ad: UnifiedNativeAd, adView: UnifiedNativeAdView, type: Int) {
            adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline)
            adView.bodyView = adView.findViewById<TextView>(R.id.ad_body)
            adView.callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
            ad.headline?.let { (adView.headlineView as? TextView)?.text = it }
            ad.body?.let { (adView.bodyView as? TextView)?.text = it }
            ad.callToAction?.let { (adView.callToActionView as? Button)?.text = it }
            (adView.iconView as? ImageView)?.let {
                it.setImageDrawable(ad.icon)
                it.visibility = if (ad.icon == null) View.GONE else View.VISIBLE
            }
            adView.visibility = View.VISIBLE
            adView.setNativeAd(ad)
        }
    }
}
