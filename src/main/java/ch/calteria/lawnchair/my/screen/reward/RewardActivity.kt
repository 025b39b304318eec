package ch.calteria.lawnchair.my.screen.reward

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.AdHelper
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

/**
 * Shows the rewarded ad; RESULT_OK only once the ad was shown and closed.
 */
class RewardActivity : AppCompatActivity(), AdHelper.AdCallback {
    private val adHelper = AdHelper(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reopen)
        YandexHelper.reportScreen("Reward Screen")
        if (RepositoryProvider.provideKeyStorage().isPremium())
            finish()
        else
            adHelper.initInterAds(this, this, R.string.ad_reward)
    }

    override fun onResume() {
        super.onResume()
        adHelper.setResume(true)
        if (adHelper.getInterStatusAndShowAd() == AdHelper.STATUS_FAILED)
            finish()
    }

    override fun onPause() {
        super.onPause()
        adHelper.setResume(false)
    }

    // A failed load also calls this; only a loaded (so shown) ad earns the reward.
    override fun onAdClosed() {
        if (adHelper.getInterStatusAndShowAd() == AdHelper.STATUS_LOADED)
            setResult(Activity.RESULT_OK)
        finish()
    }
}
