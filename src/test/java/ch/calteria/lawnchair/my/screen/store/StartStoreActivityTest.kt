/*
 * Checks the store splash. During setup it logs a screen event under the tag YandexHelper. After
 * idling, it shows the native splash ad and a six-second countdown. Once the countdown has run,
 * tapping close opens NavigationActivity and finishes the splash. A splash built after setPremium
 * keeps its ad container gone.
 */
package ch.calteria.lawnchair.my.screen.store

import android.os.Looper
import android.view.View
import android.widget.TextView
import ch.calteria.lawnchair.my.screen.store.navigation.NavigationActivity
import ch.calteria.lawnchair.my.screen.utils.adHeadline
import ch.calteria.lawnchair.my.screen.utils.nextStarted
import ch.calteria.lawnchair.my.screen.utils.setPremium
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartStoreActivityTest {

    @Test
    fun splashShowsAdsCountsDownAndOpensStore() {
        val looper = shadowOf(Looper.getMainLooper())
        val a = Robolectric.buildActivity(StartStoreActivity::class.java).setup().get()
        // The log is checked before any idling, so it must be written during setup itself.
        assertTrue(ShadowLog.getLogsForTag("YandexHelper").any { it.msg == "screen: Splash Screen" })
        // Runs posted work, so the ad headline is filled before it is read.
        looper.idle()
        assertEquals("native-splash", adHeadline(a))
        assertEquals("6 sec", a.findViewById<TextView>(R.id.tvTimer).text.toString())
        // Moves looper time past the six-second countdown before tapping close.
        looper.idleFor(Duration.ofSeconds(6))
        a.findViewById<View>(R.id.ivClose).performClick()
        assertEquals(NavigationActivity::class.java.name, nextStarted(a))
        assertTrue(a.isFinishing)

        // The second splash is created after setPremium, so it sees the premium state from its
        // first frame.
        setPremium()
        val p = Robolectric.buildActivity(StartStoreActivity::class.java).setup().get()
        looper.idle()
        assertEquals(View.GONE, p.findViewById<View>(R.id.slAd).visibility)
    }
}
