/*
 * Runs the cleaner screen from scan to deletion under Robolectric. The test registers another
 * package and gives it a cache folder in the shared external app-data area. It also writes two log
 * files and one non-log file. It then opens CleanActivity, waits for the scan and checks the size
 * labels. Next it expands two groups of the ExpandableListView and changes the check boxes. After
 * it taps Clean, it follows the started intent into FinishActivity and waits until the ticked
 * files are gone, while the unticked log must survive.
 */
package ch.calteria.lawnchair.my.screen.optimizer.clean

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.*
import ch.calteria.lawnchair.my.screen.optimizer.finish.FinishActivity
import ch.calteria.lawnchair.my.screen.optimizer.idleUntil
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class CleanActivityTest {

    /**
     * Parent directories are created first, so nested paths such as "logs/small.log" can be
     * written. The file holds size zero bytes, so its length equals the size the scan measures.
     */
    private fun file(dir: File, path: String, size: Int) = File(dir, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    @Test
    fun scansCachesAndLogsThenDeletesOnlyTheCheckedEntries() {
        val app = RuntimeEnvironment.getApplication()
        // The package is registered in the shadow package manager, and the expected rows later
        // list its cache under the name com.example.maps.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.maps"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.maps" }
        })
        val ext = Environment.getExternalStorageDirectory()
        // Another app's Android/data/<package>/cache, beside this app's own.
        val cache = file(app.externalCacheDir!!.parentFile!!.parentFile!!, "com.example.maps/cache/tiles/a.bin", 2000)
        val bigLog = file(ext, "big.log", 1000)
        val smallLog = file(ext, "logs/small.log", 500)
        // notes.txt is not a log, so it is in no total. The logs give 1000 + 500 = 1500 bytes,
        // shown as 1.5 kB, and with the 2000-byte cache that makes the 3.5 kB total.
        file(ext, "notes.txt", 700)

        val activity = Robolectric.buildActivity(CleanActivity::class.java).setup().get()
        // Waits for llClean to become visible before reading any size label.
        idleUntil { activity.findViewById<View>(R.id.llClean).visibility == View.VISIBLE }
        assertEquals(listOf("2.0 kB", "1.5 kB", "3.5", "kB"), listOf(R.id.tvCache, R.id.tvTemp, R.id.tvSize2, R.id.tvSizeMeasure2)
                .map { activity.findViewById<TextView>(it).text.toString() })
        val list = activity.findViewById<ExpandableListView>(R.id.elv)
        // Idles the main looper before reading the children, so expansion changes are laid out
        // first. Each call reads the list's visible children afresh.
        val rows = { shadowOf(Looper.getMainLooper()).idle(); (0 until list.childCount).map { list.getChildAt(it) } }
        val label = { row: View, id: Int -> row.findViewById<TextView>(id).text.toString() }
        // first throws NoSuchElementException when no visible row has that name.
        val row = { name: String -> rows().first { label(it, R.id.tvName) == name } }
        val box = { name: String -> row(name).findViewById<CheckBox>(R.id.cbCheck) }
        // Clicking a group row expands it. The APK files group stays collapsed at 0.0 kB because
        // no .apk file exists.
        row("App cache").performClick()
        row("Log files").performClick()
        assertEquals(listOf("App cache 2.0 kB", "com.example.maps 2.0 kB", "APK files 0.0 kB", "Log files 1.5 kB", "big.log 1.0 kB", "small.log 0.5 kB"),
                rows().map { label(it, R.id.tvName) + " " + label(it, R.id.tvSize) })

        // Unticking the Log files group unticks both logs, and ticking big.log again leaves only
        // that log checked. The partly checked group then reads false, while the cache keeps its
        // tick.
        box("Log files").performClick()
        box("big.log").performClick()
        assertEquals(listOf(true, false, true, false), listOf("com.example.maps", "Log files", "big.log", "small.log").map { box(it).isChecked })

        // Only the 2000-byte cache and the 1000-byte big.log are ticked, which gives "3.0 kB
        // cleared".
        activity.findViewById<View>(R.id.btnClean).performClick()
        val finish = Robolectric.buildActivity(FinishActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("3.0 kB cleared", finish.findViewById<TextView>(R.id.tvStatus).text.toString())
        // Deletion may end after the finish screen appears, so the test polls. Two parentFile
        // steps from a.bin reach the cache directory, and that whole directory must be gone.
        idleUntil { !bigLog.exists() && !cache.parentFile!!.parentFile!!.exists() }
        // small.log was unticked, so it must still exist.
        assertTrue(smallLog.exists())
    }
}
