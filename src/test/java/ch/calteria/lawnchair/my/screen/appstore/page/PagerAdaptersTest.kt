/*
 * Places SetPagerAdapter and TopPagerAdapter in a real ViewPager on a Robolectric activity, then
 * checks page counts, how item views are grouped, that clicks reach the listener with the item's
 * id, and which image paths are requested. A local HttpServer on a free port answers every request
 * with 404 and records only its path. Its address goes into the server.url system property before
 * the adapters are built, and the old value is put back afterwards.
 */
package ch.calteria.lawnchair.my.screen.appstore.page

import android.app.Activity
import android.os.Looper
import android.support.v4.view.*
import android.view.*
import ch.calteria.lawnchair.my.model.request.appstore.AppStoreItem
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.*

/** Both pagers in a ViewPager, as their caller would hold them. */
@RunWith(RobolectricTestRunner::class)
class PagerAdaptersTest {
    // Seven items with ids 0 to 6. Only the logo path is set, so each image request can be matched
    // to one item.
    private val items = Array(7) { AppStoreItem(it, "/logo$it.png", "", "") }
    private val clicked = ArrayList<Int>()

    // Idles the main looper after setting the page, so the pager has instantiated its pages before
    // the test looks up views.
    private fun pager(page: Int, adapter: (Activity) -> PagerAdapter): ViewPager {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = ViewPager(activity)
        activity.setContentView(pager)
        pager.adapter = adapter(activity)
        pager.currentItem = page
        shadowOf(Looper.getMainLooper()).idle()
        return pager
    }

    @Test
    fun pagesItemsClicksAndImagesFromServerSetting() {
        val paths = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { paths.add(it.requestURI.path); it.sendResponseHeaders(404, -1); it.close() }
        server.start()
        val old = System.setProperty("server.url", "http://127.0.0.1:${server.address.port}")
        val set = pager(2) { SetPagerAdapter(it, object : SetPagerAdapter.OnSetPagerAdapterListener {
            override fun clickAppStoreItem(appStoreItem: AppStoreItem) { clicked.add(appStoreItem.id) }
        }, items) }
        // On page 2 the set pager is expected to hold views 1003 and 1006. Three views share
        // 1003's parent and one sits under 1006's.
        assertEquals(listOf(3, 1), listOf(1003, 1006).map { (set.findViewById<View>(it).parent as ViewGroup).childCount })
        set.findViewById<View>(1004).performClick()

        val top = pager(0) { TopPagerAdapter(it, object : TopPagerAdapter.TopPagerAdapterListener {
            override fun clickAppStoreItem(appStoreItem: AppStoreItem) { clicked.add(appStoreItem.id) }
        }, items, 0.8f) }
        top.findViewWithTag<View>(1).performClick()
        assertEquals(listOf(3, 7, 4, 1), listOf(set.adapter!!.count, top.adapter!!.count) + clicked)

        val seen = HashSet<String>()
        // Waits up to 10 s for each request. A timeout breaks out, so the assertion below reports
        // the paths that did arrive.
        while (seen.size < 6) seen.add(paths.poll(10, TimeUnit.SECONDS) ?: break)
        assertEquals((3..6).map { "/logo$it.png" }.toSet() + (0..1).map { "/slader/$it.png" }, seen)
        System.setProperty("server.url", old)
        server.stop(0)
    }
}
