/*
 * Runs BoostActivity over one user app and one system app and checks its final progress and the
 * RAM it reports as freed. Free memory changes between onCreate and onStart, so the freed figure
 * comes from the gap between those two readings.
 */
package ch.calteria.lawnchair.my.screen.optimizer.boost

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import ch.calteria.lawnchair.my.screen.optimizer.finish.FinishActivity
import ch.calteria.lawnchair.my.screen.optimizer.idleUntil
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BoostActivityTest {

    @Test
    fun killsUserAppsWithClampedProgressThenReportsFreedRam() {
        val app = RuntimeEnvironment.getApplication()
        val pm = shadowOf(app.packageManager)
        // Both packages get a MAIN/LAUNCHER activity, so they differ only in FLAG_SYSTEM.
        for ((name, flags) in listOf("user" to 0, "system" to ApplicationInfo.FLAG_SYSTEM)) {
            val main = ComponentName("com.example.$name", "Main")
            pm.installPackage(PackageInfo().apply {
                packageName = main.packageName
                applicationInfo = ApplicationInfo().apply { packageName = main.packageName; this.flags = flags }
            })
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val ram = ActivityManager.MemoryInfo().apply { totalMem = 4_000_000_000; availMem = 1_000_000_000 }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ram)
        // Only create() runs here, so onCreate reads 1 GB free before that value changes.
        val controller = Robolectric.buildActivity(BoostActivity::class.java).create()
        // RAM in use drops from 3 GB to 2 GB once onCreate has read it.
        ram.availMem = 2_000_000_000
        val activity = controller.start().resume().visible().get()
        // The activity finishes itself once the boost is done, and idleUntil allows up to 10 s for
        // that.
        idleUntil { activity.isFinishing }

        // Two apps a tick, clamped at the count: 8 own entries and the user app (not system, not home).
        assertEquals(listOf("9/9", "100"), listOf(R.id.tvProgressApp, R.id.tvPercent).map { activity.findViewById<TextView>(it).text.toString() })
        val finish = Robolectric.buildActivity(FinishActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // 3 GB used before and 2 GB after give 1.0 GB freed.
        assertEquals(listOf("Boost", "1.0 GB freed"), listOf(R.id.tvTitle, R.id.tvStatus).map { finish.findViewById<TextView>(it).text.toString() })
    }
}
