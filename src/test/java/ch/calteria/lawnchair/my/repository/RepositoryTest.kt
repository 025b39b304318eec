/*
 * Loads the wallpaper catalogue and downloads wallpapers through the shared repository, first with
 * no server and then inside serve, which returns its block's value. Callbacks arrive
 * asynchronously, so each step polls with waitFor until a flag, a progress value or a file name
 * changes.
 */
package ch.calteria.lawnchair.my.repository

import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.model.wallpaper.*
import ch.calteria.lawnchair.my.screen.store.serve
import ch.calteria.lawnchair.my.screen.store.waitFor
import ch.calteria.lawnchair.my.screen.store.wallpaper_preview.DownloadCallback
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    private val repository = RepositoryProvider.provideRepository()

    /**
     * Turns the callback-based load into a return value, which is null when the load reports null,
     * as it does with no server.
     */
    private fun catalogue(type: Int): List<Wallpaper>? {
        var result: List<Wallpaper>? = null
        var done = false
        repository.loadWallpapers(type) { result = it; done = true }
        waitFor { done }
        return result
    }

    @Test
    fun catalogueIsParsedByType() {
        assertNull(catalogue(1))
        val firsts = serve { (1..4).map { catalogue(it)!!.first() } }
        assertEquals(listOf(Wallpaper3d::class, WallpaperLive::class, WallpaperWithUrl::class, WallpaperCall::class), firsts.map { it::class })
        assertEquals("/files/3d_101_2.png", (firsts[0] as Wallpaper3d).pictures.urls[2])
        assertEquals("/files/4k_301.png", (firsts[2] as WallpaperWithUrl).url)
    }

    @Test
    fun downloadsReportProgressFailureAndFileNames() {
        val seen = ArrayList<Int>()
        val callback = object : DownloadCallback {
            override fun update(wallpaper: Wallpaper) {
                synchronized(seen) { seen.add(wallpaper.progress) }
            }
        }
        val live = WallpaperLive(201, "/thumbs/live_201.png", "/files/live_201.mp4")
        repository.addDownloadWallpaper(live, callback)
        // A negative progress marks a failed download, and the file name stays empty.
        waitFor { live.progress < 0 }
        assertEquals("", live.fileName)
        serve {
            repository.addDownloadWallpaper(live, callback)
            waitFor { live.fileName.isNotEmpty() }
        }
        val filesDir = LawnchairApp.sApplication.filesDir
        assertEquals("live_201.mp4", live.fileName)
        // The saved copy must have the same size as the served source file.
        assertEquals(File("stubs/server/files/live_201.mp4").length(), File(filesDir, live.fileName).length())
        synchronized(seen) {
            // The failed attempt reports 1 then -1, and the retry starts again at 1.
            assertEquals(listOf(1, -1, 1), seen.take(3))
            assertTrue(seen.drop(2).all { it in 1..100 })
        }

        // A file already exists in filesDir under the URL's last segment, so this download is
        // expected to end at 100 with that name.
        File(filesDir, "4k_301.png").writeText("saved")
        val saved = WallpaperWithUrl(301, 3, "/thumbs/4k_301.png", "/files/4k_301.png")
        repository.addDownloadWallpaper(saved, callback)
        waitFor { saved.progress == 100 }
        assertEquals("4k_301.png", saved.fileName)
    }
}
