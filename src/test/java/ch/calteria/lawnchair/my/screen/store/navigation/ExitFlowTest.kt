/*
 * Checks leaving the store through the back button. A back press shows ByeDialog with the exit
 * native ad. After Exit, nothing starts until the looper is idled, and then ByeActivity starts and
 * NavigationActivity finishes. ByeActivity closes itself within two seconds of looper time. For a
 * premium user, the dialog's headline is empty and ByeActivity starts without idling.
 */
package ch.calteria.lawnchair.my.screen.store.navigation

import android.os.Looper
import android.widget.TextView
import ch.calteria.lawnchair.ApplicationObserver
import ch.calteria.lawnchair.my.screen.store.bye.ByeActivity
import ch.calteria.lawnchair.my.screen.store.bye.ByeDialog
import ch.calteria.lawnchair.my.screen.utils.nextStarted
import ch.calteria.lawnchair.my.screen.utils.setPremium
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExitFlowTest {
    private val looper = shadowOf(Looper.getMainLooper())

    private fun backThenExit(headline: String): NavigationActivity {
        // The shared static flag is set to false before each run, so both calls start from the
        // same state.
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        val c = Robolectric.buildActivity(NavigationActivity::class.java)
        c.create()
        val a = c.start().resume().get()
        a.onBackPressed()
        looper.idle()
        // Finds the dialog by its tag after idling. The cast fails if the tag is missing or held
        // by another fragment type.
        val v = (a.supportFragmentManager.findFragmentByTag(ByeDialog.TAG) as ByeDialog).view!!
        assertEquals(headline, v.findViewById<TextView>(R.id.ad_headline).text.toString())
        v.findViewById<TextView>(R.id.btnExit).performClick()
        return a
    }

    @Test
    fun backOpensByeDialogAndExitShowsInterThenBye() {
        val a = backThenExit("native-exit")
        // Right after Exit nothing has started yet. The next idle runs the posted work that starts
        // ByeActivity.
        assertNull(nextStarted(a))
        looper.idle()
        assertEquals(ByeActivity::class.java.name, nextStarted(a))
        assertTrue(a.isFinishing)

        val bye = Robolectric.buildActivity(ByeActivity::class.java).setup().get()
        // Two seconds of looper time are enough for ByeActivity to finish itself.
        looper.idleFor(Duration.ofSeconds(2))
        assertTrue(bye.isFinishing)

        setPremium()
        // For a premium user the headline is blank, and ByeActivity is already started without
        // another idle.
        assertEquals(ByeActivity::class.java.name, nextStarted(backThenExit("")))
    }
}
