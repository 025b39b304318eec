package ch.calteria.lawnchair.my.wallpaper.wallpaper_live

import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.SurfaceHolder

import ch.calteria.lawnchair.my.repository.RepositoryProvider

import java.io.File

/**
 * Loops the saved live video (KeyStorage.getLiveWallp), muted, on the wallpaper surface while visible.
 */
class LiveWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = LiveEngine()

    inner class LiveEngine : Engine() {
        private var player: MediaPlayer? = null
        private var prepared = false

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            val file = File(filesDir, RepositoryProvider.provideKeyStorage().liveWallp)
            val mp = MediaPlayer()
            player = mp
            try {
                mp.setOnPreparedListener {
                    prepared = true
                    if (isVisible) it.start()
                }
                mp.setSurface(holder.surface)
                mp.setDataSource(file.absolutePath)
                mp.isLooping = true
                mp.setVolume(0f, 0f)
                mp.prepareAsync()
            } catch (e: Exception) {
                Log.w(TAG, "Cannot play $file", e)
            }
        }

        override fun onVisibilityChanged(visible: Boolean) {
            val mp = player ?: return
            if (!prepared) return
            if (visible) mp.start() else mp.pause()
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            player?.release()
            player = null
            prepared = false
            super.onSurfaceDestroyed(holder)
        }
    }

    companion object {
        private const val TAG = "LiveWallpaperService"
    }
}
