/*
 * Shows a prompt offering to lock one app, named by the package extra that makeIntent puts on the
 * launching intent. initUI looks up that package's label and colors it inside the formatted
 * description, and the screen closes if the package cannot be found. initAd uses the native ad
 * kept on the application object. When the ad exists it fills the ad view and the second block
 * button is hidden; otherwise the ad view is hidden. Tapping the background or the close icon
 * dismisses the screen, and either block button opens LockStartActivity and then finishes.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.screen.utils.AdHelper
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import com.android.launcher3.R
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class LockInstallActivity : AppCompatActivity(), View.OnClickListener {



    private var packageNameExtra : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_lock_install)

        // This must be read before initUI, which resolves this package name through the
        // PackageManager.
        packageNameExtra = intent.getStringExtra(EXTRA_PACKAGE)

        initUI()
        // This runs after setContentView because it looks up both adView and btnBlock2 in the
        // inflated layout.
        initAd()

        (findViewById<FrameLayout>(R.id.root)).setOnClickListener(this)
        (findViewById<Button>(R.id.btnBlock)).setOnClickListener(this)
        (findViewById<Button>(R.id.btnBlock2)).setOnClickListener(this)
        (findViewById<ImageView>(R.id.ivClose)).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()

        YandexHelper.reportScreen("LockInstall Screen")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.root -> finish()
            R.id.ivClose -> finish()
            // Both block buttons do the same thing, and btnBlock2 stays visible only when no ad
            // was loaded.
            R.id.btnBlock -> {
                startActivity(Intent(this@LockInstallActivity, LockStartActivity::class.java))
                finish()
            }
            R.id.btnBlock2 -> {
                startActivity(Intent(this@LockInstallActivity, LockStartActivity::class.java))
                finish()
            }

        }

    }

    private fun initAd() {
        val ad = (applicationContext as LawnchairApp).nativeAdLockInstall
        if(ad != null) {
            AdHelper.populateUnifiedNativeAdView(ad, findViewById<UnifiedNativeAdView>(R.id.adView), 1)

            (findViewById<Button>(R.id.btnBlock2)).visibility = View.GONE
        }else{
            (findViewById<UnifiedNativeAdView>(R.id.adView)).visibility = View.GONE
        }
    }

    private fun initUI() {
        try {
            val ai = packageManager.getApplicationInfo(packageNameExtra, PackageManager.GET_META_DATA)
            if (ai != null) {
                val applicationName = packageManager.getApplicationLabel(ai).toString()

                val desc = String.format(getString(R.string.lock_install), applicationName)
                // The first occurrence of the label in the formatted text is used. For example, if
                // the text were "Lock Maps now" and the label "Maps", then index is 5 and the span
                // covers characters 5 to 9.
                val index = desc.indexOf(applicationName)
                var descSpan = SpannableString(desc)
                descSpan.setSpan(ForegroundColorSpan(Color.parseColor("#053CCA")), index, index + applicationName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                (findViewById<TextView>(R.id.tvDesc)).text = descSpan
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // finish() does not return from onCreate, so initAd and the click listeners are still
            // set up before the activity closes.
            finish()
        }
    }

    companion object {
        private const val EXTRA_PACKAGE = "package"
        /**
         * This is the way to start this screen, because onCreate expects the package name under
         * EXTRA_PACKAGE.
         */
        fun makeIntent(context: Context, packageName: String): Intent {
            val intent = Intent(context, LockInstallActivity::class.java)
            intent.putExtra(EXTRA_PACKAGE, packageName)
            return intent
        }
    }
}
