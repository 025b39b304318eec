package ch.calteria.lawnchair.my.wallpaper.wallpaper3d

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.service.wallpaper.WallpaperService
import android.view.SurfaceHolder

import ch.calteria.lawnchair.my.repository.RepositoryProvider

/**
 * Draws the saved 3D layers (KeyStorage.getWallps3d) through GLWallpaperPreview, shifted by the
 * accelerometer while visible.
 */
class Wallpaper3dService : WallpaperService() {

    override fun onCreateEngine(): Engine = Wallpaper3dEngine()

    inner class Wallpaper3dEngine : Engine(), SensorEventListener {
        private val preview = GLWallpaperPreview(this@Wallpaper3dService)
        private val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            preview.init(RepositoryProvider.provideKeyStorage().wallps3d)
            preview.layout(0, 0, width, height)
            draw(holder)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            sensorManager.unregisterListener(this)
            if (visible) {
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                    sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
                }
            }
        }

        override fun onSensorChanged(event: SensorEvent) {
            preview.onSensorChanged(event)
            draw(surfaceHolder)
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

        override fun onDestroy() {
            sensorManager.unregisterListener(this)
            super.onDestroy()
        }

        private fun draw(holder: SurfaceHolder) {
            val canvas = holder.lockCanvas() ?: return
            try {
                preview.draw(canvas)
            } finally {
                holder.unlockCanvasAndPost(canvas)
            }
        }
    }
}
