/*
 * Hosts the wallpaper store. Four tabs, built from NavigationMenuItem values, each put a
 * WallpaperFragment into the container under a string tag, and currentTag, which is saved across
 * recreation, names the one shown. The back key opens ByeDialog. Its exit click goes straight to
 * ByeActivity for premium users; for others it shows an interstitial whose close callback does the
 * same, so onBackPressed loads the ads before they can be shown. On resume a one-time rate prompt
 * may open, and rating sends the user to the store listing.
 */
package ch.calteria.lawnchair.my.screen.store.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.ImageView

import ch.calteria.lawnchair.my.model.wallpaper.NavigationMenuItem
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.store.bye.ByeActivity
import ch.calteria.lawnchair.my.screen.store.bye.ByeDialog
import ch.calteria.lawnchair.my.screen.store.main_settings.MainSettingsActivity
import ch.calteria.lawnchair.my.screen.store.parent.ParentActivity
import ch.calteria.lawnchair.my.screen.store.rate_us.RateUsDialog
import ch.calteria.lawnchair.my.screen.store.wallpaper.WallpaperFragment
import ch.calteria.lawnchair.my.screen.utils.AdHelper
import ch.calteria.lawnchair.my.screen.utils.Utils

import com.android.launcher3.R
import com.applovin.sdk.AppLovinSdk

class NavigationActivity : ParentActivity(), RateUsDialog.OnDialogListener, ByeDialog.OnDialogListener, View.OnClickListener, AdHelper.AdCallback {

    lateinit var keyStorage: KeyStorage
    /**
     * Tag of the shown tab's fragment, always one of the four FRAG_ constants. Tab positions 0 to
     * 3 map to 3d, live, 4K and call in that order.
     */
    private var currentTag = FRAG_3D

    companion object {

        const val EXTRA_CURRENT_TAG = "current_tag"

        const val FRAG_3D = "3d"
        const val FRAG_4K = "4K"
        const val FRAG_LIVE = "live"
        const val FRAG_CALL = "call"

        val TAG = NavigationActivity::class.java.simpleName
    }

    private val adHelper = AdHelper(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation)

        keyStorage = RepositoryProvider.provideKeyStorage()

        //init sdk for showing ads
        AppLovinSdk.initializeSdk(this)

        Utils.startService(this, keyStorage)

        // With no saved state, or no stored tag, the 3D tab is shown; a recreated activity returns
        // to the tab stored by onSaveInstanceState.
        currentTag = savedInstanceState?.getString(EXTRA_CURRENT_TAG, FRAG_3D) ?: FRAG_3D
        initUI()
        updateFragment()

        launchNotificationAlarm()
    }

    private fun launchNotificationAlarm() {
    }

    private fun initUI() {
        findViewById<ImageView>(R.id.ivSettings).setOnClickListener(this)
        // Tabs are added in enum order, so each tab's position equals its ordinal, which addTab
        // relies on.
        for (i in NavigationMenuItem.values().indices) {
            addTab(i, NavigationMenuItem.values()[i])
        }
        // The restored tab is selected before the listener is added; onCreate shows its list.
        findViewById<TabLayout>(R.id.tabs).getTabAt(listOf(FRAG_3D, FRAG_LIVE, FRAG_4K, FRAG_CALL).indexOf(currentTag))?.select()

        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Positions follow the same order as the list used to restore the selection above;
                // any other position changes nothing.
                when (tab.position) {
                    0 -> {
                        currentTag = FRAG_3D
                        updateFragment()
                    }
                    1 -> {
                        currentTag = FRAG_LIVE
                        updateFragment()
                    }
                    2 -> {
                        currentTag = FRAG_4K
                        updateFragment()
                    }
                    3 -> {
                        currentTag = FRAG_CALL
                        updateFragment()
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivSettings -> {
                startActivity(Intent(this, MainSettingsActivity::class.java))
            }
        }
    }


    private fun addTab(index: Int, navigationMenuItem: NavigationMenuItem) {
        val mInflater = layoutInflater
        val tabs = findViewById<TabLayout>(R.id.tabs)

        tabs.addTab(tabs.newTab())

        // The new tab sits at index only because tabs are added one by one, in order, to a layout
        // that starts empty; otherwise the lookup could be null and the !! would throw.
        val tab = tabs.getTabAt(index)!!

        val v = mInflater.inflate(R.layout.item_tab, null, false)
        tab.customView = v
        tab.text = getString(navigationMenuItem.titleResId)
        tab.icon = ContextCompat.getDrawable(this, navigationMenuItem.imageResId)
    }

    override fun onResume() {
        super.onResume()

        // super.onResume first runs ParentActivity's reopen check.
        showRateDialog()
    }

    override fun onExitClick() {
        // Premium users leave at once; others see the interstitial loaded in onBackPressed, and
        // leaving waits for onAdClosed.
        if (keyStorage.isPremium())
            launchByActivity()
        else
            adHelper.showLoadedInterAd()

    }

    private fun launchByActivity() {
        startActivity(Intent(this, ByeActivity::class.java))
        // Finishing removes this screen, so backing out of ByeActivity does not return here.
        finish()
    }

    /**
     * AdHelper calls this when the exit interstitial shown in onExitClick closes, which completes
     * the exit.
     */
    override fun onAdClosed() {
        launchByActivity()
    }

    private fun showRateDialog() {
        // Example: after the first wallpaper is set the count is 1, so the dialog opens and the
        // count becomes 2. Later resumes see 2 and skip it, so the prompt appears once.
        if (keyStorage.getCountSetWallpaper() == 1) {
            keyStorage.setCountSetWallpaper(2)
            RateUsDialog().show(supportFragmentManager, RateUsDialog.TAG)
        }
    }

    override fun onRateClick() {
        val appPackageName = packageName
        rateAppInGooglePlay(appPackageName)
    }

    private fun rateAppInGooglePlay(appPackageName: String) {
        try {
            // The market: scheme opens the store app; if no activity handles it, the
            // ActivityNotFoundException falls back to the web listing.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }

    }

    // this is getting passed onto the current fragment manually
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentByTag(currentTag)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(EXTRA_CURRENT_TAG, currentTag)
    }

    private fun updateFragment() {
        // A fragment already registered under this tag is reused with its state; otherwise one is
        // built. The number passed to newInstance differs per tab: 3d gets 1, live 2, 4K 3 and
        // call 4, and an unknown tag falls back to 1.
        var fragment = supportFragmentManager.findFragmentByTag(currentTag)

        if (fragment == null) {
            Log.d(TAG, "$currentTag not found, creating a new one.")
            fragment =
                    when (currentTag) {
                        FRAG_3D -> {
                            WallpaperFragment.newInstance(1)
                        }
                        FRAG_4K -> {
                            WallpaperFragment.newInstance(3)
                        }
                        FRAG_LIVE -> {
                            WallpaperFragment.newInstance(2)
                        }
                        FRAG_CALL -> {
                            WallpaperFragment.newInstance(4)
                        }
                        else -> {
                            WallpaperFragment.newInstance(1)
                        }
                    }
        } else {
            Log.d(TAG, "$currentTag found.")
        }

        // Replacing under the tag lets findFragmentByTag find the shown fragment again on the next
        // switch and in onActivityResult; each switch also pushes a back stack entry.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, currentTag)
                .addToBackStack(currentTag)
                .commit()
    }

    override fun onBackPressed() {
        if (!keyStorage.isPremium()) {
            // Ads are loaded from three ad unit string resources so onExitClick has one to show;
            // this activity, which implements AdHelper.AdCallback, is passed in.
            adHelper.initInterAds(this, this, R.string.ad_inter_exit, R.string.ad_inter_exit2, R.string.ad_inter_exit3)
        }
        // Since super is not called, back never closes the activity or pops the fragment back
        // stack here; the dialog decides.
        ByeDialog().show(supportFragmentManager, ByeDialog.TAG)
    }
}
