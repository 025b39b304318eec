/*
 * Hosts an interstitial ad for non-premium users. onCreate starts loading ad units through
 * AdHelper, each onResume asks it to show the ad or report failure, and closing the ad finishes
 * the screen. Premium users finish at once. On either path
 * ApplicationObserver.IS_NEED_SHOW_INTERSITIAL ends up false.
 */
package ch.calteria.lawnchair.my.screen.reopen

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import ch.calteria.lawnchair.ApplicationObserver
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.AdHelper

import com.android.launcher3.R

class ReopenActivity : AppCompatActivity(), AdHelper.AdCallback {
  override fun onAdClosed() {
    super.onAdClosed()
    // Closing the ad ends this screen and returns to whatever lies beneath it.
    finish()
  }

  /**
   * Assigned in onCreate, which always runs before onResume reads it.
   */
  lateinit var keyStorage: KeyStorage
  private val adHelper = AdHelper(true)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_reopen)
    keyStorage = RepositoryProvider.provideKeyStorage()
    if (!keyStorage.isPremium()) {
      adHelper.initInterAds(this,
          this,
          R.string.ad_inter_reopen,
          R.string.ad_inter_reopen2,
          R.string.ad_inter_reopen3)
    } else {
      ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
      finish()
    }
  }

  /**
   * The back key is ignored, so only an ad callback or a failed load can close this screen.
   */
  override fun onBackPressed() {
  }

  override fun onResume() {
    super.onResume()
    // Marks the screen as resumed for AdHelper, paired with the false call in onPause.
    adHelper.setResume(true)
    ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
    // When the helper reports a failed load, the screen closes.
    if (!keyStorage.isPremium()
        && adHelper.getInterStatusAndShowAd() == AdHelper.STATUS_FAILED) {
      finish()
    }
  }

  override fun onPause() {
    super.onPause()
    adHelper.setResume(false)
  }

}
