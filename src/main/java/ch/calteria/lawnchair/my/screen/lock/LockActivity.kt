/*
 * Shows a full-screen pattern lock for the package named in the "package" extra that makeIntent
 * sets. onCreate loads the stored key and wires the pattern listener. It also fills the icons and
 * title from that package's ApplicationInfo, sets up the ad area and builds the shake animation. A
 * drawn pattern is turned into a string and compared with the stored key. On a match, an unlock
 * broadcast carrying the package name goes out and the screen closes after 500 ms. Otherwise the
 * large icon shakes and the pattern shows as wrong for 400 ms. Back goes to the home screen.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation

import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.AdHelper
import ch.calteria.lawnchair.my.screen.utils.Images
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.android.launcher3.R

import kotlinx.android.synthetic.main.activity_lock.*

class LockActivity : AppCompatActivity(){

    private lateinit var keyStorage : KeyStorage
    // The package being guarded; it is read in onCreate and used for the icons, the title and the
    // unlock broadcast.
    private var packageNameExtra : String = ""
    // Set by makeAnimation, which onCreate runs before any pattern can be drawn.
    private lateinit var translateAnimation: TranslateAnimation

    private val patternLockViewListener = object : PatternLockViewListener {
        override fun onComplete(pattern: List<PatternLockView.Dot>) {
            // The stored key must use the string form this call produces, or even a correct
            // pattern will never match.
            val realPin = PatternLockUtils.patternToString(patternLockView, pattern)

            if (realPin == keyStorage.getKeyLock()) {
                val unlockIntent = Intent(LockHelper.UNLOCK_ACTION)
                unlockIntent.putExtra(LockHelper.LOCK_SERVICE_LASTAPP, packageNameExtra)
                sendBroadcast(unlockIntent)

                // The 500 ms delay leaves the completed pattern on screen briefly before the
                // activity closes.
                patternLockView.postDelayed(object : Runnable {
                    override fun run() {
                        finish()
                    }
                }, 500)
            } else {
                ivIconBig.startAnimation(translateAnimation)
                patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG)
                // Input stays off while the wrong pattern shows; the 400 ms callback below clears
                // the dots and turns input back on.
                patternLockView.isInputEnabled = false

                patternLockView.postDelayed(object : Runnable {
                    override fun run() {
                        patternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT)
                        patternLockView.clearPattern()
                        patternLockView.isInputEnabled = true
                    }
                }, 400)
            }
        }

        // These callbacks do nothing; only onComplete acts on the pattern.
        override fun onStarted() {

        }

        override fun onProgress(progressPattern: List<PatternLockView.Dot>) {

        }

        override fun onCleared() {

        }
    }

    override fun onResume() {
        super.onResume()
        // Reports a "Lock Screen" view each time the activity comes to the front.
        YandexHelper.reportScreen("Lock Screen")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)

        keyStorage = RepositoryProvider.provideKeyStorage()
        // The activity must be started with this extra, as makeIntent does; if it is missing, the
        // assignment to this non-null field throws.
        packageNameExtra = intent.getStringExtra(EXTRA_PACKAGE)

        patternLockView.addPatternLockListener(patternLockViewListener)

        // Must run after packageNameExtra is set; getApplicationInfo throws NameNotFoundException
        // if the package is not installed.
        initUI()

        initAd()

        makeAnimation()
    }

    private fun initAd() {
        val lawnchairApp = applicationContext as LawnchairApp
        val nativeAd = lawnchairApp.getNativeAd()
        // A native ad already held by the application object fills adView and hides the big icon;
        // without one, the big icon takes the space.
        if (nativeAd != null) {
            AdHelper.populateUnifiedNativeAdView(nativeAd, adView, 3)

            ivIconBig.visibility = View.GONE
        } else {
            adView.visibility = View.GONE
            ivIconBig.visibility = View.VISIBLE
        }
        (applicationContext as LawnchairApp).loadNativeAd()
    }

    private fun makeAnimation() {
        // The icon shifts between -5 and 5 px; with a 100 ms duration and 4 reversing repeats, it
        // runs 5 passes, about 500 ms in all.
        translateAnimation = TranslateAnimation(-5f, 5f, 0f, 0f)
        translateAnimation.duration = 100
        translateAnimation.repeatCount = 4
        translateAnimation.repeatMode = Animation.REVERSE
        translateAnimation.interpolator = OvershootInterpolator()
    }

    private fun initUI() {
        val selectedApp = packageManager.getApplicationInfo(packageNameExtra, PackageManager.GET_META_DATA)

        Images.loadImageFromAppInfo(ivIcon, selectedApp)
        Images.loadImageFromAppInfo(ivIconBig, selectedApp)
        tvTitle.text = packageManager.getApplicationLabel(selectedApp).toString()
    }

    // Back opens the home screen instead of returning to the locked app behind this screen.
    override fun onBackPressed() {

        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
        finish()
    }

    companion object {

        private const val EXTRA_PACKAGE = "package"

        /**
         * Builds the only kind of intent onCreate accepts, with the package name stored under
         * EXTRA_PACKAGE.
         */
        fun makeIntent(context: Context, packageName: String): Intent {
            val lockActivityIntent = Intent(context, LockActivity::class.java)
            lockActivityIntent.putExtra(EXTRA_PACKAGE, packageName)
            return lockActivityIntent
        }
    }
}
