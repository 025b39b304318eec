/*
 * Each test stores a pattern key, locks one installed package, writes the block-after-close
 * preference and broadcasts PREF_CHANGE. It then records foreground events and waits for the lock
 * screen. The watcher runs on its own thread, so checks use real sleeps alongside main-looper
 * idling. The @After call to stopGuard keeps that thread from reaching the next test.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.preference.PreferenceManager
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import com.android.launcher3.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** LockHelper's thread, started and fed by LawnchairApp's receivers, over UsageStatsManager events. */
@RunWith(RobolectricTestRunner::class)
class LockHelperTest {
    private val atlas = "com.example.atlas"

    /**
     * Records a MOVE_TO_FOREGROUND event for pkg at the current wall-clock time, which is how the
     * watcher learns which app is in front.
     */
    private fun front(pkg: String) = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        .addEvent(pkg, System.currentTimeMillis(), MOVE_TO_FOREGROUND)

    /** Waits for the lock screen over atlas, then brings it (our own package) to the front as Android would. */
    private fun awaitLock() = await { started() }.also {
        assertEquals(LockActivity::class.java.name, it.component!!.className)
        assertEquals(atlas, it.getStringExtra("package"))
        front(app.packageName)
    }

    private fun assertNoLock() {
        // A check that nothing happens cannot poll, so it waits a fixed 2 s for the thread before
        // expecting no started activity.
        Thread.sleep(2000)
        idle()
        assertNull(started())
    }

    private fun leaveAndReturn() {
        front("com.example.other")
        // The pause keeps leaving and returning apart in time, as two separate events.
        Thread.sleep(1500)
        front(atlas)
    }

    private fun start(blockAfterClose: Boolean) {
        installApp(atlas, "Atlas")
        // Key 0125 is dots 0, 1 and 2 of the top row, then 5 (row 1, column 2), which is what
        // right.lock.draw(0, 1, 2, 5) draws below.
        RepositoryProvider.provideKeyStorage().apply { keyLock = "0125"; lockApps = setOf(atlas) }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_lock_settings_block", blockAfterClose).commit()
        // Sent only after the key, the app set and the committed preference are stored, so the
        // receivers read the new values.
        app.sendBroadcast(Intent("PREF_CHANGE"))
        front(atlas)
    }

    @After
    fun stop() = stopGuard()

    @Test
    fun j12LockScreenOverLockedApp() {
        start(false)
        val intent = awaitLock()
        val wrong = buildActivity(LockActivity::class.java, intent).setup().get()
        assertEquals("Atlas", wrong.text(R.id.tvTitle))
        // A wrong pattern shakes the big icon once and blocks input until 400 ms have passed.
        wrong.lock.draw(0, 3, 6, 7)
        assertEquals(1, shadowOf(wrong.view(R.id.ivIconBig)).animations.size)
        assertFalse(wrong.lock.isInputEnabled)
        idle(400)
        assertTrue(wrong.lock.isInputEnabled)
        // Back from the lock screen goes to the home screen, not into the locked app.
        wrong.onBackPressed()
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME))

        val right = buildActivity(LockActivity::class.java, intent).setup().get()
        right.lock.draw(0, 1, 2, 5)
        idle(500)
        assertTrue(right.isFinishing)
        // default mode: an unlocked app stays open for the life of the thread
        leaveAndReturn()
        assertNoLock()
    }

    @Test
    fun blockAfterCloseLocksAgainOnReturn() {
        start(true)
        awaitLock()
        // Reports atlas as just unlocked, the same way the lock screen does.
        app.sendBroadcast(Intent("UNLOCK_ACTION").putExtra("LOCK_SERVICE_LASTAPP", atlas))
        idle()
        front(atlas)
        assertNoLock()
        // staying in atlas longer than the 10 s window, then moving within it
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).simulateTimeChange(-11000)
        Thread.sleep(1500)
        front(atlas)
        assertNoLock()
        leaveAndReturn()
        awaitLock()
    }
}
