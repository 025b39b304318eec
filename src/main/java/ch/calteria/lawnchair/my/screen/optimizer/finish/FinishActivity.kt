/*
 * Ends an optimizer flow with a title picked from the type extra and a status line. Users who are
 * not premium also see an interstitial that was loaded earlier. makeIntent writes both extras
 * under the keys that onCreate reads.
 */
package ch.calteria.lawnchair.my.screen.optimizer.finish

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

class FinishActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish)

        // A missing extra defaults to 1. That default, type 1 and any unlisted value such as 5 all
        // show the boost title.
        findViewById<TextView>(R.id.tvTitle).setText(when (intent.getIntExtra(EXTRA_TYPE, 1)) {
            2 -> R.string.optimizer_clean
            3 -> R.string.optimizer_cpu
            4 -> R.string.optimizer_battery
            6 -> R.string.clear_notification
            else -> R.string.optimizer_boost
        })
        val status = intent.getStringExtra(EXTRA_STATUS)
        // A null or empty status falls back to the default optimized text.
        findViewById<TextView>(R.id.tvStatus).text = if (status.isNullOrEmpty()) getString(R.string.finish_optimized) else status

        // Premium users see no ad. For everyone else, showLoadedInterAd shows an interstitial
        // loaded earlier by the application's ad helper; if none is loaded, it calls that helper's
        // callback at once.
        if (!RepositoryProvider.provideKeyStorage().isPremium()) {
            (applicationContext as LawnchairApp).adHelper.showLoadedInterAd()
        }
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("Finish Screen")
    }

    companion object {
        private const val EXTRA_STATUS = "status"
        private const val EXTRA_TYPE = "type"

        fun makeIntent(context: Context, status: String, type: Int): Intent {
            val intent = Intent(context, FinishActivity::class.java)
            intent.putExtra(EXTRA_STATUS, status)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }
}
