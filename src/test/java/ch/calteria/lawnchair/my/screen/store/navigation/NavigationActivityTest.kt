/*
 * Exercises the store's main screen. The first test runs with no server, waits for the message
 * view, and checks that the chosen tab survives recreation. It then serves the stub catalogue with
 * some delayed replies and opens each tab's first item. It also checks that thumbnails end up in
 * the right cells after a tab is visited again and bound twice. The second test checks that coming
 * back from a successful theme set shows the rate dialog once, and that its OK opens the market
 * link. Both tests use waitFor to drain the looper while background loads finish.
 */
package ch.calteria.lawnchair.my.screen.store.navigation

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper
import ch.calteria.lawnchair.my.screen.store.rate_us.RateUsDialog
import ch.calteria.lawnchair.my.screen.store.serve
import ch.calteria.lawnchair.my.screen.store.success.SuccessActivity
import ch.calteria.lawnchair.my.screen.store.waitFor
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class NavigationActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tabsListTheirCatalogueAndOpenPreviews() {
        val controller = Robolectric.buildActivity(NavigationActivity::class.java).setup()
        val offline = controller.get()
        // No stub server is running yet, and the test waits for tvMessage to become visible.
        waitFor { offline.findViewById<View>(R.id.tvMessage).visibility == View.VISIBLE }
        (offline.findViewById<TabLayout>(R.id.tabs).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // After recreation the new activity must still select tab position 2.
        assertEquals(2, controller.recreate().get().findViewById<TabLayout>(R.id.tabs).selectedTabPosition)

        // Catalogue 1 answers after 100 ms, the 3d_101 thumbnail after 200 ms and the 3d_102
        // thumbnail after 1000 ms, so the first tab's two thumbnails arrive far apart.
        serve(mapOf("/catalogue/1.json" to 100L, "/thumbs/3d_101.png" to 200L, "/thumbs/3d_102.png" to 1000L)) {
            val activity = Robolectric.buildActivity(NavigationActivity::class.java).setup().get()
            val tabs = activity.findViewById<TabLayout>(R.id.tabs)
            // The four tab labels come in this order, and the loop below uses the same positions.
            assertEquals(listOf("3D", "Live", "4K", "Call"), (0..3).map { tabs.getTabAt(it)!!.text.toString() })
            val opened = (0..3).map { position ->
                (tabs.getChildAt(0) as ViewGroup).getChildAt(position).performClick()
                val list = { activity.findViewById<RecyclerView>(R.id.recyclerView) }
                // Each tab's list must fill with two rows before the first row is clicked.
                waitFor { list().childCount == 2 }
                list().getChildAt(0).performClick()
                val intent = shadowOf(activity).nextStartedActivity
                // Keeps the class name after ".Wallpaper" and adds the item id. For example,
                // WallpaperPreviewActivity with id 101 gives "PreviewActivity101", and
                // WallpaperCallPreviewActivity with 401 gives "CallPreviewActivity401".
                intent.component!!.className.substringAfterLast(".Wallpaper") + (intent.getSerializableExtra("wallpaper") as Wallpaper).id
            }
            assertEquals(listOf("PreviewActivity101", "PreviewActivity201", "PreviewActivity301", "CallPreviewActivity401"), opened)

            // A re-visited tab binds its held rows, then the reply binds them again: 101's cell, still fading
            // in, is not reused, so the cell still loading 102 gets 101. Each cell ends with its own thumbnail.
            (tabs.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
            // Each row is cast to ImageView, which throws ClassCastException for any other row
            // type.
            val cells = { activity.findViewById<RecyclerView>(R.id.recyclerView).run { (0 until childCount).map { getChildAt(it) as ImageView } } }
            waitFor { cells().size == 2 }
            // The half-second pause falls between the 200 ms reply for 3d_101 and the 1000 ms
            // reply for 3d_102.
            Thread.sleep(500)
            // Waits until both cells hold a drawable, which means the slow 3d_102 reply has
            // arrived.
            waitFor { cells().size == 2 && cells().all { it.drawable != null } }
            for (cell in cells()) {
                cell.performClick()
                val thumbnail = (shadowOf(activity).nextStartedActivity.getSerializableExtra("wallpaper") as Wallpaper).thumbnail
                // Compares the cell's top-left pixel with the stub file named by that cell's
                // wallpaper thumbnail, so a cell showing the other image fails.
                assertEquals(BitmapFactory.decodeFile("stubs/server$thumbnail").getPixel(0, 0), (cell.drawable as BitmapDrawable).bitmap.getPixel(0, 0))
            }

            // The settings icon must open MainSettingsActivity.
            activity.findViewById<View>(R.id.ivSettings).performClick()
            assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.endsWith(".MainSettingsActivity"))
        }
    }

    @Test
    fun firstSetShowsRateDialogOnceAndOkOpensMarket() {
        val controller = Robolectric.buildActivity(NavigationActivity::class.java).setup()
        val activity = controller.get()
        val dialog = { activity.supportFragmentManager.findFragmentByTag(RateUsDialog.TAG) }
        // A freshly opened screen shows no rate dialog.
        assertNull(dialog())

        controller.pause()
        // The navigation screen is paused while SuccessActivity runs and resumed after OK, as when
        // returning to it.
        val success = Robolectric.buildActivity(SuccessActivity::class.java, SuccessActivity.makeIntent(activity, 4, "")).setup().get()
        assertEquals("Call theme set", success.findViewById<TextView>(R.id.tvMessage).text.toString())
        success.findViewById<Button>(R.id.btnOk).performClick()
        controller.resume()
        // The dialog may be added after resume, so the test polls for it.
        waitFor { dialog() != null }
        dialog()!!.view!!.findViewById<Button>(R.id.btnOk).performClick()
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)

        // A second pause and resume must not show the dialog again, and waitFor { true } only
        // drains the looper once.
        controller.pause().resume()
        waitFor { true }
        assertNull(dialog())
    }
}
