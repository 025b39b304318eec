/*
 * Checks that the 3D wallpaper engine, once its surface changes, draws the three saved layer
 * images onto the surface in their stored order. A SurfaceHolder over a plain 20x30 bitmap serves
 * as the surface, and Robolectric's bitmap description records what was drawn.
 */
package ch.calteria.lawnchair.my.wallpaper.wallpaper3d

import android.graphics.*
import android.view.*
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class Wallpaper3dServiceTest {

    @Test
    fun drawsTheSavedLayersFrontLast() {
        val service = Robolectric.setupService(Wallpaper3dService::class.java)
        val layers = (0..2).map { "3d_102_$it.png" }
        // The layer files are read relative to the working directory and copied under the same
        // names into the service's files directory.
        layers.forEach { File("stubs/server/files/$it").copyTo(File(service.filesDir, it)) }
        RepositoryProvider.provideKeyStorage().setWallps3d(layers.toTypedArray())

        val surface = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888)
        val holder = object : SurfaceHolder {
            override fun lockCanvas() = Canvas(surface)
            override fun lockCanvas(r: Rect?) = Canvas(surface)
            override fun unlockCanvasAndPost(c: Canvas) {}
            override fun addCallback(c: SurfaceHolder.Callback?) {}
            override fun removeCallback(c: SurfaceHolder.Callback?) {}
            override fun isCreating() = false
            override fun setType(t: Int) {}
            override fun setFixedSize(w: Int, h: Int) {}
            override fun setSizeFromLayout() {}
            override fun setFormat(f: Int) {}
            override fun setKeepScreenOn(on: Boolean) {}
            override fun getSurfaceFrame() = Rect(0, 0, 20, 30)
            override fun getSurface(): Surface? = null
        }
        service.onCreateEngine().onSurfaceChanged(holder, 0, 20, 30)
        val drawn = shadowOf(surface).description
        // Each index must be found and must increase along the list. For indexes 5, 40 and 80,
        // both pairs (5,40) and (40,80) pass; a missing layer gives -1 and fails.
        assertTrue(drawn, layers.map { drawn.indexOf(it) }.zipWithNext().all { (a, b) -> a in 0 until b })
    }
}
