/*
 * Checks that turning on the lock preference screen's switch changes what the key storage reports
 * for blockAfterCloseApp. It also checks the formatter's text for SI and binary units, including
 * values under one unit and values that round up to the next unit.
 */
package ch.calteria.lawnchair.my

import android.support.v7.preference.PreferenceManager
import android.support.v7.preference.SwitchPreferenceCompat
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.MemoryUtils
import com.android.launcher3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Test
    fun blockAfterCloseReadsTheLockPreferenceSwitch() {
        val app = RuntimeEnvironment.getApplication()
        val screen = PreferenceManager(app).inflateFromResource(app, R.xml.lock_preference, null)
        val switch = screen.findPreference("pref_lock_settings_block") as SwitchPreferenceCompat
        assertFalse(RepositoryProvider.provideKeyStorage().blockAfterCloseApp)
        // Setting isChecked on the inflated preference writes the value to the manager's shared
        // preferences, which the key storage is then expected to read.
        switch.isChecked = true
        assertTrue(RepositoryProvider.provideKeyStorage().blockAfterCloseApp)
    }

    @Test
    fun byteCountEndsInSpaceAndTwoLetterUnit() {
        assertEquals("12.3 MB", MemoryUtils.humanReadableByteCount(12_300_000, true))
        assertEquals("1.5 KB", MemoryUtils.humanReadableByteCount(1536, false))
        assertEquals("0.5 kB", MemoryUtils.humanReadableByteCount(500, true))
        // 999,999 bytes is 999.999 kB, which the expected text shows rounded up and moved to MB.
        assertEquals("1.0 MB", MemoryUtils.humanReadableByteCount(999_999, true))
    }
}
