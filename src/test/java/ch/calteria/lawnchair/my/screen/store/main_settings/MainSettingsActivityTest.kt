/*
 * Checks the store settings screen. Tapping the switch must leave the stored wallpaper-call flag
 * false. The rate row opens the Play Store web page while only https is handled, and the market:
 * link once a market handler exists. The privacy row opens MainPrivacyActivity.
 */
package ch.calteria.lawnchair.my.screen.store.main_settings

import android.content.*
import android.view.View
import android.widget.Switch
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainSettingsActivityTest {

    @Test
    fun switchRateAndPrivacy() {
        val activity = Robolectric.buildActivity(MainSettingsActivity::class.java).setup().get()
        activity.findViewById<Switch>(R.id.sw).performClick()
        // One click must leave the flag false.
        assertFalse(RepositoryProvider.provideKeyStorage().isWallpaperCallEnabled)

        val pm = shadowOf(activity.packageManager)
        // Registers a fake com.example activity that handles VIEW for the given scheme. With
        // checkActivities(true), a VIEW intent for a scheme with no handler would throw.
        fun handler(scheme: String) = ComponentName("com.example", scheme).let {
            pm.addActivityIfNotPresent(it)
            pm.addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
        }
        shadowOf(activity.application).checkActivities(true)
        // Only https resolves here, so the rate row must use the web address.
        handler("https")
        val rate = activity.findViewById<View>(R.id.llRate)
        rate.performClick()
        assertEquals("https://play.google.com/store/apps/details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        // Once market: resolves, the same tap must use the market link.
        handler("market")
        rate.performClick()
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)

        activity.findViewById<View>(R.id.llPrivacy).performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.endsWith(".MainPrivacyActivity"))
    }
}
