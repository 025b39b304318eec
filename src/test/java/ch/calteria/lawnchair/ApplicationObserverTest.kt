package ch.calteria.lawnchair

import android.arch.lifecycle.ProcessLifecycleOwner
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer
import android.os.Looper
import ch.calteria.lawnchair.my.screen.reopen.ReopenActivity
import ch.calteria.lawnchair.my.screen.store.main_settings.MainSettingsActivity
import ch.calteria.lawnchair.my.screen.utils.nextStarted
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ApplicationObserverTest {

    @Test
    fun backFromBackgroundOpensReopenInterstitial() {
        // Robolectric skips manifest providers.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // JVM-wide: forget activities other tests left started.
        val owner = ProcessLifecycleOwner.get()
        for (f in listOf("mStartedCounter", "mResumedCounter")) {
            owner.javaClass.getDeclaredField(f).apply { isAccessible = true }.setInt(owner, 0)
        }
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        val looper = shadowOf(Looper.getMainLooper())
        val c = Robolectric.buildActivity(MainSettingsActivity::class.java).setup()
        c.pause().stop()
        looper.idleFor(Duration.ofSeconds(1))
        c.start()
        assertTrue(ApplicationObserver.IS_NEED_SHOW_INTERSITIAL)
        c.resume()
        assertEquals(ReopenActivity::class.java.name, nextStarted(c.get()))

        val reopen = Robolectric.buildActivity(ReopenActivity::class.java).create()
        assertFalse(reopen.get().isFinishing)
        reopen.start().resume()
        looper.idle()
        assertTrue(reopen.get().isFinishing)
    }
}
