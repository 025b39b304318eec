/*
 * Runs the settings screen: a link to rate the app, a link to the privacy policy and a switch for
 * the wallpaper call feature, plus a native ad for non-premium users. onCreate must fetch
 * KeyStorage before initViews, since initViews reads the switch state from it. The ad is requested
 * only when isPremium is false, and onNativeLoaded then fills adView. Every click is routed
 * through the single onClick.
 */
package ch.calteria.lawnchair.my.screen.store.main_settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.store.main_privacy.MainPrivacyActivity
import ch.calteria.lawnchair.my.screen.store.parent.ParentActivity
import ch.calteria.lawnchair.my.screen.utils.AdHelper
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R
import com.google.android.gms.ads.formats.UnifiedNativeAd

import kotlinx.android.synthetic.main.activity_main_settings.*

class MainSettingsActivity : ParentActivity(), View.OnClickListener, AdHelper.NativeCallBack {
    override fun onNativeFailed() {
        super.onNativeFailed()
    }

    override fun onNativeLoaded(unifiedNativeAd: UnifiedNativeAd) {
        super.onNativeLoaded(unifiedNativeAd)
        AdHelper.populateUnifiedNativeAdView(unifiedNativeAd, adView, 1)
    }

    lateinit var keyStorage: KeyStorage
    private var adHelper = AdHelper(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_settings)
        keyStorage = RepositoryProvider.provideKeyStorage()
        YandexHelper.reportScreen("Settings Screen")
        initViews()
        if (!keyStorage.isPremium())
            adHelper.initNative(this, this, R.string.ad_native_settings)
    }

    private fun initViews() {
        tvTitle.setText(R.string.main_settings)
        ivBack.setOnClickListener(this)
        llRate.setOnClickListener(this)
        llPrivacy.setOnClickListener(this)
        // The switch uses a click listener rather than a change listener, so only user taps are
        // saved; setting isChecked on the next line does not write back to KeyStorage.
        sw.setOnClickListener(this)
        sw.isChecked = keyStorage.isWallpaperCallEnabled
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.llRate -> {
                try {
                    // Tries the store app's market URI first; if no activity can handle it, the
                    // same package is opened through the web URL instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
            }
            R.id.llPrivacy -> {
                startActivity(Intent(this@MainSettingsActivity, MainPrivacyActivity::class.java))
            }
            R.id.sw -> {
                // The switch has already toggled by the time onClick runs, so isChecked holds the
                // new value to persist.
                keyStorage.isWallpaperCallEnabled = sw.isChecked
            }
        }
    }

}
