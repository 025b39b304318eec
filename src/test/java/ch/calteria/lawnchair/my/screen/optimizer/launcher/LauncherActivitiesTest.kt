/*
 * Checks four shortcut activities, each of which finishes at once and starts another screen.
 * Without the optimize extra, each opens OptimizerActivity with "type" equal to its index in the
 * list. With the extra, each starts its own action instead. The clean shortcut reaches
 * CleanActivity only after write access to external storage is granted.
 */
package ch.calteria.lawnchair.my.screen.optimizer.launcher

import android.Manifest
import android.content.Intent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherActivitiesTest {

    @Test
    fun shortcutsOpenTheirTabOrTheActionItself() {
        val app = RuntimeEnvironment.getApplication()
        // The list order sets each shortcut's index, and that index is also the tab number
        // expected in "type".
        val shortcuts = listOf(BoostLauncherActivity::class.java, CleanLauncherActivity::class.java,
                CpuLauncherActivity::class.java, BatteryLauncherActivity::class.java)
        // The shortcut closes; screen started next, its tab, its app list kind.
        val opened = { tab: Int, optimize: Boolean ->
            val intent = Intent(app, shortcuts[tab])
            if (optimize) intent.putExtra(BaseOptimizerLauncherActivity.EXTA_NEED_LAUNCH_OPTIMIZE, true)
            val activity = Robolectric.buildActivity(shortcuts[tab], intent).create().get()
            assertTrue(activity.isFinishing)
            val next = shadowOf(activity).nextStartedActivity
            listOf(next.component!!.className.substringAfterLast('.'), next.getIntExtra("type", -1), next.getIntExtra("TYPE", -1))
        }
        // In every case "TYPE" is absent, so getIntExtra returns its default of -1.
        for (tab in 0..3) assertEquals(listOf("OptimizerActivity", tab, -1), opened(tab, false))
        val actions = listOf(listOf("BoostActivity", -1, -1), listOf("OptimizerActivity", 1, -1),
                listOf("AppActivity", -1, 3), listOf("AppActivity", -1, 4))
        // With the extra but without storage permission, the clean shortcut still lands on
        // OptimizerActivity tab 1. The last two shortcuts open AppActivity with "TYPE" 3 and 4 and
        // no "type".
        for (tab in 0..3) assertEquals(actions[tab], opened(tab, true))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the permission granted, the same clean shortcut now starts CleanActivity directly.
        assertEquals(listOf("CleanActivity", -1, -1), opened(1, true))
    }
}
