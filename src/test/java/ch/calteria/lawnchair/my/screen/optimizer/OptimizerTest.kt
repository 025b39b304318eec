/*
 * Tests the optimizer screens, with readings set through Robolectric shadows: memory through
 * ActivityManager, storage through StatFs, and battery through a sticky ACTION_BATTERY_CHANGED
 * broadcast. The first test opens each tab's fragment and runs Battery and CPU through
 * AppActivity's scan to FinishActivity. It then checks the storage permission step before
 * cleaning. The second covers ClearJunkActivity's one-time offer for an uninstalled app and the
 * finish screen's interstitial. idleUntil, also used by the boost test, lets worker threads
 * deliver their results while the main looper runs.
 */
package ch.calteria.lawnchair.my.screen.optimizer

import android.Manifest
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.*
import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.LawnchairLauncher
import ch.calteria.lawnchair.my.screen.optimizer.clean.CleanActivity
import ch.calteria.lawnchair.my.screen.optimizer.common.AppActivity
import ch.calteria.lawnchair.my.screen.optimizer.finish.FinishActivity
import ch.calteria.lawnchair.my.screen.utils.AdHelper
import com.android.launcher3.R
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/**
 * Text of each view id, in the order given.
 */
private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

/** Idles the main looper while threads work, until [done] holds (10 s at most) */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    // Both waits are 20 ms, so done is checked about every 40 ms until the 10 s limit.
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
    // Checked once more after the loop, so a timeout fails the test instead of passing silently.
    assertTrue(done())
}

@RunWith(RobolectricTestRunner::class)
class OptimizerTest {

    /** The tabs; CPU and Battery from their tab to the finish screen; Clean up to the scan screen. */
    @Test
    fun tabsShowTheirReadingsAndStartTheirActions() {
        val app = RuntimeEnvironment.getApplication()
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        // 4 GB total with 1 GB free gives 3 GB used, which the Boost tab shows as 3.0 GB/4.0 GB
        // and 75.
        am.setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4_000_000_000; availMem = 1_000_000_000 })
        // 1000 blocks with 250 free. The Clean tab's 3.1 MB/4.1 MB and 75 match 750 and 1000
        // blocks of 4096 bytes, counted in units of 1,000,000 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250)
        // Battery temperature is in tenths of a degree, so 315 shows as 31.5°C on the CPU tab.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("temperature", 315))

        val activity = Robolectric.buildActivity(OptimizerActivity::class.java).setup().get()
        assertEquals(listOf("Boost", "Clean", "CPU", "Battery"), (0..3).map { activity.findViewById<TabLayout>(R.id.tabs).getTabAt(it)!!.text.toString() })
        // Switching tabs and idling creates the fragment, which is found by class name; tab 2's is
        // CpuFragment.
        val page = { tab: Int ->
            activity.findViewById<ViewPager>(R.id.viewPager).currentItem = tab
            shadowOf(Looper.getMainLooper()).idle()
            val name = listOf("Boost", "Clean", "Cpu", "Battery")[tab] + "Fragment"
            activity.supportFragmentManager.fragments.first { it.javaClass.simpleName == name }.view!!
        }
        // Returns AppActivity's title, then FinishActivity's title and status. all = false
        // unchecks cbDel before cleaning.
        val optimize = { tab: Int, button: Int, all: Boolean ->
            page(tab).findViewById<View>(button).performClick()
            val apps = Robolectric.buildActivity(AppActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            idleUntil { apps.findViewById<View>(R.id.btnClean).visibility == View.VISIBLE }
            val title = apps.window.decorView.texts(R.id.tvTitle)
            if (!all) apps.findViewById<View>(R.id.cbDel).performClick()
            apps.findViewById<View>(R.id.btnClean).performClick()
            title + Robolectric.buildActivity(FinishActivity::class.java, shadowOf(apps).nextStartedActivity).setup().get()
                    .window.decorView.texts(R.id.tvTitle, R.id.tvStatus)
        }

        assertEquals(listOf("3.0 GB/4.0 GB", "75"), page(0).texts(R.id.tvUsing, R.id.tvPercent))
        assertEquals(listOf("3.1 MB/4.1 MB", "75"), page(1).texts(R.id.tvUsing, R.id.tvPercent))
        assertEquals(listOf("31.5°C"), page(2).texts(R.id.tvTemp))
        assertEquals(listOf("57", "11h 24m", "2h 42m", "3h 36m"), page(3).texts(R.id.tvPercent, R.id.tvTime, R.id.tvCallDuration, R.id.tvWifiDuration))
        assertEquals(listOf("Optimize", "Battery", "Battery time increased"), optimize(3, R.id.btnOptimize, false))
        // With cbDel unchecked, no background process is killed, so the shadow has recorded no
        // package.
        assertNull(am.backgroundPackage)
        assertEquals(listOf("CPU cooler", "CPU", "CPU cooled down"), optimize(2, R.id.btnCool, true))
        // Cooling with every box checked passes this app's own package to killBackgroundProcesses.
        assertEquals(app.packageName, am.backgroundPackage)

        // Clean asks for storage first; once granted, the scan screen opens.
        page(1).findViewById<View>(R.id.btnClean).performClick()
        // Without storage permission, Clean first starts the system permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        shadowOf(app).grantPermissions(permission)
        // The grant is reported by a direct call with RC_WRITE_STORAGE, and that makes the
        // activity open CleanActivity.
        activity.onRequestPermissionsResult(OptimizerActivity.RC_WRITE_STORAGE, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(CleanActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** The clean offer after an uninstall, and the finish screen's interstitial, shown unless premium. */
    @Test
    fun showsTheUninstalledAppAndCleanOpensFinishElseCloses() {
        val icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The launcher's cached entry supplies the label and icon of the app just removed.
        LawnchairLauncher.uninstalledCacheEntry = LawnchairLauncher.CacheEntry("Maps", icon)
        val activity = Robolectric.buildActivity(ClearJunkActivity::class.java).setup().get()
        // The very bitmap from the entry is shown, not a copy.
        assertSame(icon, (activity.findViewById<ImageView>(R.id.ivIcon).drawable as BitmapDrawable).bitmap)
        val desc = activity.window.decorView.texts(R.id.tvDesc)[0]
        // The junk size varies, so any value from 1.0 to 3.9 MB is accepted.
        assertTrue(desc, desc.matches(Regex("Maps left [1-3]\\.\\d MB of junk files\\. Clean them now\\?")))

        activity.findViewById<View>(R.id.btnEnable).performClick()
        assertTrue(activity.isFinishing)
        val next = shadowOf(activity).nextStartedActivity
        val app = activity.application as LawnchairApp
        shadowOf(Looper.getMainLooper()).idle()
        // The interstitial is held by the app-wide AdHelper and read through its private interAd
        // field.
        val ad = AdHelper::class.java.getDeclaredField("interAd").apply { isAccessible = true }.get(app.adHelper) as InterstitialAd
        // Premium goes first, so the ad has not been used when the non-premium round checks it.
        // isLoaded is expected to stay true under premium and to be false after a non-premium
        // finish screen.
        for (premium in listOf(true, false)) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("premium", premium).commit()
            // Each finish screen is built from the same intent the clean offer started, and it
            // reports Clean as already optimized.
            val finish = Robolectric.buildActivity(FinishActivity::class.java, next).setup().get()
            assertEquals(listOf("Clean", "Already optimized"), finish.window.decorView.texts(R.id.tvTitle, R.id.tvStatus))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(premium, ad.isLoaded)
        }

        // The entry is used once: opened again, the screen closes.
        assertTrue(Robolectric.buildActivity(ClearJunkActivity::class.java).setup().get().isFinishing)
    }
}
