/*
 * Registers a launchable activity with Robolectric's package manager before the launcher is built.
 * The test then reads the text of each laid-out row of the home RecyclerView, clicks the row that
 * shows that activity's class name and checks which component was started. Last, it draws the
 * window into a bitmap.
 */
package ch.calteria.lawnchair

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.android.launcher3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/** The home list, and the README's start command: prints the home list and writes target/home.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LawnchairLauncherTest {

    @Test
    fun homeListsLaunchableActivitiesAndStartsOne() {
        val maps = ComponentName("com.example.maps", "com.example.maps.Main")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.addActivityIfNotPresent(maps)
        pm.addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

        val activity = Robolectric.buildActivity(LawnchairLauncher::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Runs the work posted to the main looper so the rows exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle()
        // Only laid-out children are read, not every adapter item, so a row scrolled out of view
        // would be missing from labels.
        val labels = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
        println("Home screen lists: $labels")
        assertTrue(labels.contains("Wallpapers") && labels.contains("Settings"))

        assertTrue(!labels.contains("Launcher"))
        // If no row shows the class name, indexOf gives -1, getChildAt(-1) returns null and the
        // click throws.
        list.getChildAt(labels.indexOf(maps.className)).performClick()
        assertEquals(maps, shadowOf(activity).nextStartedActivity.component)

        val root = activity.window.decorView
        // Width and height are kept at 1 or more because createBitmap throws on a zero size if the
        // window was not laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target directory must already
        // exist.
        FileOutputStream(File("target/home.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
