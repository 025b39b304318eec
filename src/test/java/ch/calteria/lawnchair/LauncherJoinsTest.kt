package ch.calteria.lawnchair

import android.app.DialogFragment
import android.content.*
import android.content.Intent.*
import android.content.pm.*
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.lock.LockInstallActivity
import ch.calteria.lawnchair.my.screen.open_wallpaper.OpenWallpaperDialog
import ch.calteria.lawnchair.my.screen.optimizer.ClearJunkActivity
import ch.calteria.lawnchair.my.screen.set_launcher.*
import ch.calteria.lawnchair.my.screen.store.StartStoreActivity
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The joins of the home screen: default launcher, wallpaper offer, app installed and removed. */
@RunWith(RobolectricTestRunner::class)
class LauncherJoinsTest {
    private val keys get() = RepositoryProvider.provideKeyStorage()
    private val pm get() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    private val home = Intent(ACTION_MAIN).addCategory(CATEGORY_HOME)
    private val launcher by lazy { Robolectric.buildActivity(LawnchairLauncher::class.java).setup() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun started() = shadowOf(launcher.get()).nextStartedActivity

    private fun back(): DialogFragment? {
        launcher.pause().stop().restart().start().resume()
        idle()
        return listOf(RetryDialog.TAG, SetLauncherDialog.TAG, OpenWallpaperDialog.TAG)
                .mapNotNull { launcher.get().fragmentManager.findFragmentByTag(it) as DialogFragment? }.singleOrNull()
    }

    private fun click(dialog: DialogFragment?, id: Int) {
        dialog!!.view!!.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun setLauncherOnceADayThenRetryWhileNotDefault() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        pm.addResolveInfoForIntent(home, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other" } })
        keys.setWallpaperDialogNeedShow(false)
        keys.timeSetLauncherShow = System.currentTimeMillis() - 23 * 3600_000L
        assertNull(back())
        keys.timeSetLauncherShow -= 2 * 3600_000L
        val setLauncher = back()
        assertTrue(setLauncher is SetLauncherDialog && System.currentTimeMillis() - keys.timeSetLauncherShow < 9000)
        click(setLauncher, R.id.btnOk)
        val settings = started().action!!
        assertTrue(settings.endsWith("SETTINGS"))

        val retry = back()!!
        assertTrue(retry.view!!.findViewById<View>(R.id.videoPlayer).isShown)
        click(retry, R.id.btnRetry)
        assertEquals(settings, started().action)
        assertNull(back())

        launcher.get().openDefaultLauncherClick()
        pm.removeResolveInfosForIntent(home, "other")
        keys.timeSetLauncherShow = 0
        assertNull(back())
    }

    @Test
    fun wallpaperOfferShowsOnceAndOpensStore() {
        keys.timeSetLauncherShow = System.currentTimeMillis()
        click(back(), R.id.btnOk)
        assertEquals(StartStoreActivity::class.java.name, started().component!!.className)
        assertFalse(keys.isWallpaperDialogNeedShow)
        assertNull(back())
    }

    @Test
    fun installOffersLockUninstallOffersCleanReplaceNothing() {
        val maps = ComponentName("com.example.maps", "com.example.maps.Main")
        pm.addActivityIfNotPresent(maps)
        pm.addIntentFilterForActivity(maps, IntentFilter(ACTION_MAIN).apply { addCategory(CATEGORY_LAUNCHER) })
        fun send(action: String, replacing: Boolean): Intent? {
            launcher.get().sendBroadcast(Intent(action, Uri.parse("package:" + maps.packageName)).putExtra(EXTRA_REPLACING, replacing))
            idle()
            return started()
        }
        assertNull(send(ACTION_PACKAGE_ADDED, true) ?: send(ACTION_PACKAGE_REMOVED, true))

        val lock = Robolectric.buildActivity(LockInstallActivity::class.java, send(ACTION_PACKAGE_ADDED, false)).setup().get()
        assertTrue(lock.findViewById<TextView>(R.id.tvDesc).text.contains(maps.packageName))

        val junk = send(ACTION_PACKAGE_REMOVED, false)
        assertEquals(ClearJunkActivity::class.java.name, junk!!.component!!.className)
        assertEquals(maps.className, LawnchairLauncher.uninstalledCacheEntry!!.title)
        assertTrue(Robolectric.buildActivity(ClearJunkActivity::class.java, junk).setup().get()
                .findViewById<TextView>(R.id.tvDesc).text.contains(maps.className))
    }
}
