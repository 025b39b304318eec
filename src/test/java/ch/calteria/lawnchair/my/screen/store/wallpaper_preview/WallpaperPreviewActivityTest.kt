/*
 * Tests the wallpaper preview screen with a WallpaperManager shadow that keeps the bytes passed to
 * setStream. A static wallpaper first fails to download with no server, then succeeds on retry
 * under serve and is set from the stub file. A 3D wallpaper shows its preview only after all three
 * layers have file names. 3D and live wallpapers install through the system picker, which names
 * this app's services, and each install adds one to the set count. open unlocks each wallpaper
 * before building the screen, and success reads the SuccessActivity message.
 */
package ch.calteria.lawnchair.my.screen.store.wallpaper_preview

import android.app.*
import android.arch.lifecycle.ViewModelProviders
import android.content.ComponentName
import android.hardware.*
import android.view.*
import android.widget.*
import ch.calteria.lawnchair.my.model.wallpaper.*
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.store.serve
import ch.calteria.lawnchair.my.screen.store.success.SuccessActivity
import ch.calteria.lawnchair.my.screen.store.waitFor
import ch.calteria.lawnchair.my.wallpaper.wallpaper3d.*
import ch.calteria.lawnchair.my.wallpaper.wallpaper_live.LiveWallpaperService
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowSensor
import java.io.*

/** Robolectric's WallpaperManager shadow needs an API 36 class. */
@Implements(WallpaperManager::class)
class RecordingWallpaperManager {
    // Reads the whole stream into set and reports 1. The companion field keeps only the last
    // call's bytes, shared across tests.
    @Implementation
    fun setStream(data: InputStream, hint: android.graphics.Rect?, backup: Boolean, which: Int) = 1.also { set = data.readBytes() }

    // Returning null reports that no live wallpaper is currently set.
    @Implementation
    fun getWallpaperInfo(): WallpaperInfo? = null

    companion object {
        var set: ByteArray? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWallpaperManager::class])
class WallpaperPreviewActivityTest {

    private val keyStorage = RepositoryProvider.provideKeyStorage()

    private fun open(wallpaper: Wallpaper): WallpaperPreviewActivity {
        // Unlocking before the screen is built lets these tests reach Install without a reward.
        keyStorage.setUnlock(wallpaper.id)
        val intent = WallpaperPreviewActivity.makeIntent(Robolectric.buildActivity(Activity::class.java).get(), wallpaper)
        return Robolectric.buildActivity(WallpaperPreviewActivity::class.java, intent).setup().get()
    }

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).isShown

    private fun success(activity: Activity): String {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SuccessActivity::class.java.name, intent.component!!.className)
        val success = Robolectric.buildActivity(SuccessActivity::class.java, intent).setup().get()
        return success.findViewById<TextView>(R.id.tvMessage).text.toString()
    }

    @Test
    fun failedDownloadShowsRetryThenStaticPreviewIsSetBySuccess() {
        // No server is running, so the download fails and the retry block appears.
        val activity = open(WallpaperWithUrl(301, 3, "/thumbs/4k_301.png", "/files/4k_301.png"))
        waitFor { shown(activity, R.id.llRetry) }

        serve {
            activity.findViewById<View>(R.id.btnRetry).performClick()
            waitFor { shown(activity, R.id.svMain) }
        }
        // After the retry, the start block is hidden and Install is shown.
        assertTrue(!shown(activity, R.id.rlStart) && shown(activity, R.id.tvInstall))
        activity.findViewById<View>(R.id.tvInstall).performClick()
        assertEquals("Wallpaper set", success(activity))
        // The bytes given to the wallpaper manager must equal the stub file served for
        // "/files/4k_301.png".
        assertArrayEquals(File("stubs/server/files/4k_301.png").readBytes(), RecordingWallpaperManager.set)
        // One static set makes the counter 1.
        assertEquals(1, keyStorage.countSetWallpaper)
    }

    @Test
    fun threeDOpensOnlyOnceAllThreeLayersAreSaved() {
        // No server runs here, so each layer's file name is filled in by hand instead of being
        // downloaded.
        val activity = open(Wallpaper3d(102, "/thumbs/3d_101.png", Pictures(arrayOf("/a", "/b", "/c"))))
        val wallpaper = activity.wallpaper as Wallpaper3d
        // Before each of the three updates the preview is still hidden, and only the third update,
        // with all names filled, shows it.
        for (i in 0..2) {
            assertFalse(shown(activity, R.id.svMain))
            wallpaper.pictures.fileNames[i] = "$i.png"
            // LiveData's setValue on the main thread calls observers at once, so the next check
            // sees the result.
            ViewModelProviders.of(activity).get(WallpaperPreviewViewModel::class.java).getDownloadLiveData().value = wallpaper
        }
        assertTrue(shown(activity, R.id.svMain))
    }

    @Test
    fun threeDAndLiveInstallThroughThePickerWithOurServices() = serve {
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        // The accelerometer must exist so the 3D preview can register as its listener, which is
        // checked below.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // The layer names 3d_101_0.png to 3d_101_2.png are what wallps3d must hold at the end, in
        // this order.
        val layers = (0..2).map { "3d_101_$it.png" }
        for ((wallpaper, view, service) in listOf(
                Triple(Wallpaper3d(101, "/thumbs/3d_101.png", Pictures(layers.map { "/files/$it" }.toTypedArray())), R.id.glwp, Wallpaper3dService::class.java),
                Triple(WallpaperLive(201, "/thumbs/live_201.png", "/files/live_201.mp4"), R.id.videoPlayer, LiveWallpaperService::class.java))) {
            val activity = open(wallpaper)
            // Waits until the main view is shown and the preview image has loaded.
            waitFor { shown(activity, R.id.svMain) && activity.findViewById<ImageView>(R.id.ivPreview).drawable != null }
            assertNotNull(activity.findViewById(view))
            if (view == R.id.glwp) assertTrue(sensors.hasListener(activity.findViewById<GLWallpaperPreview>(view)))
            // The repository's last update can come after the preview is shown: it adds no second view.
            val children = activity.findViewById<ViewGroup>(R.id.rlWallpaper).childCount
            ViewModelProviders.of(activity).get(WallpaperPreviewViewModel::class.java).getDownloadLiveData().value = activity.wallpaper
            assertEquals(children, activity.findViewById<ViewGroup>(R.id.rlWallpaper).childCount)
            activity.findViewById<View>(R.id.tvInstall).performClick()
            // Install starts the picker for a result, and its extra must name this wallpaper
            // kind's service.
            val picker = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(ComponentName(activity, service), picker.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
            // A RESULT_OK from the picker must lead to the success screen.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null)
            assertEquals("Live wallpaper chosen", success(activity))
        }
        assertEquals(layers, keyStorage.wallps3d.toList())
        assertEquals("live_201.mp4", keyStorage.liveWallp)
        // One 3D and one live install make the counter 2.
        assertEquals(2, keyStorage.countSetWallpaper)
    }
}
