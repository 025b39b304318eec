/*
 * LiveScreenListActivity is expected to be finishing as soon as setup has run, before any
 * interaction.
 */
package ch.calteria.lawnchair.my.screen.live_screen

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class LiveScreenListActivityTest {
    @Test
    fun closesAtOnce() {
        assertTrue(Robolectric.buildActivity(LiveScreenListActivity::class.java).setup().get().isFinishing)
    }
}
