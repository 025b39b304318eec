/*
 * Builds the settings screen, the hidden-apps screen and the launcher under Robolectric. It finds
 * list rows by their text and clicks them to check which activity each row opens. It also checks
 * that hiding an app records it in key storage and removes it from the launcher, and that the
 * privacy text holds its heading only once.
 */
package ch.calteria.lawnchair.settings.ui

import android.app.Activity
import android.content.*
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import ch.calteria.lawnchair.LawnchairLauncher
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.rate.DislikeActivity
import ch.calteria.lawnchair.my.screen.settings.HideAppActivity
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Hidden apps and the privacy text, from Settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * findViewsWithText matches contained text without regard to case, so null comes back both
     * when no view matches and when more than one does. The walk up then stops at the direct child
     * of the RecyclerView, which is the row that takes the click.
     */
    private fun row(activity: Activity, text: String): View? {
        shadowOf(Looper.getMainLooper()).idle()
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        var view = found.singleOrNull() ?: return null
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    private fun open(activity: Activity, text: String): Intent? {
        // A missing or ambiguous row fails here with a NullPointerException.
        row(activity, text)!!.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun opensFeedbackPrivacyAndHiddenAppsLeftOffHome() {
        val maps = ComponentName("com.example.maps", "com.example.maps.Main")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Registers a launcher activity so the hidden-apps list and the launcher have an app to
        // show.
        pm.addActivityIfNotPresent(maps)
        pm.addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(DislikeActivity::class.java.name, open(settings, "Feedback")!!.component!!.className)

        val hide = Robolectric.buildActivity(HideAppActivity::class.java, open(settings, "Hidden apps")).setup().get()
        val keys = RepositoryProvider.provideKeyStorage()
        open(hide, maps.className)
        assertEquals(setOf(maps.flattenToString()), keys.hiddenApps)
        // Once hidden, the maps app has no row on the launcher.
        assertNull(row(Robolectric.buildActivity(LawnchairLauncher::class.java).setup().get(), maps.className))
        open(hide, maps.className)
        assertEquals(setOf<String>(), keys.hiddenApps)

        open(settings, "Privacy policy")
        shadowOf(Looper.getMainLooper()).idle()
        val policy = settings.findViewById<TextView>(R.id.tvText).text.toString()
        // The heading must start the text and must not appear again after index 0.
        assertTrue(policy.startsWith("Privacy policy") && policy.indexOf("Privacy policy", 1) < 0)
    }
}
