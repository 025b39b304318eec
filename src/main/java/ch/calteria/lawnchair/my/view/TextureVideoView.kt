package ch.calteria.lawnchair.my.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import kotlin.math.max

/** Plays a video file looped and muted into its texture; errors are logged, never thrown. */
class TextureVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        TextureView(context, attrs), TextureView.SurfaceTextureListener {

    enum class ScaleType { CENTER_CROP }

    private var player: MediaPlayer? = null
    private var prepared = false
    private var playWanted = false
    private var path: String? = null
    private var surface: Surface? = null
    private var scaleType: ScaleType? = null
    private var videoWidth = 0
    private var videoHeight = 0

    init {
        surfaceTextureListener = this
    }

    fun setDataSource(path: String) {
        release()
        this.path = path
        open()
    }

    fun setScaleType(scaleType: ScaleType) {
        this.scaleType = scaleType
        updateTransform()
    }

    fun play() {
        playWanted = true
        val mp = player
        if (mp == null) open() else if (prepared) safely { if (!mp.isPlaying) mp.start() }
    }

    fun pause() {
        playWanted = false
        val mp = player ?: return
        if (prepared) safely { if (mp.isPlaying) mp.pause() }
    }

    fun stop() {
        playWanted = false
        release()
    }

    private fun open() {
        val source = path ?: return
        val target = surface ?: return
        if (player != null) return
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setOnPreparedListener {
                prepared = true
                if (playWanted) it.start()
            }
            mp.setOnVideoSizeChangedListener { _, w, h ->
                videoWidth = w
                videoHeight = h
                updateTransform()
            }
            mp.setOnErrorListener { _, what, extra ->
                Log.w(TAG, "Playback error $what/$extra: $source")
                true
            }
            mp.setDataSource(source)
            mp.setSurface(target)
            mp.isLooping = true
            mp.setVolume(0f, 0f)
            mp.prepareAsync()
        } catch (e: Exception) {
            Log.w(TAG, "Cannot open $source", e)
            release()
        }
    }

    private fun release() {
        player?.let { mp -> safely { mp.release() } }
        player = null
        prepared = false
    }

    private fun updateTransform() {
        if (scaleType != ScaleType.CENTER_CROP || videoWidth == 0 || videoHeight == 0 || width == 0 || height == 0) return
        // The texture stretches the video to the view; rescale so it keeps its ratio and fills the view.
        val scale = max(width.toFloat() / videoWidth, height.toFloat() / videoHeight)
        val matrix = Matrix()
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f)
        setTransform(matrix)
    }

    private inline fun safely(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Log.w(TAG, "Video failed: $path", e)
        }
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        updateTransform()
        open()
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = updateTransform()

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        release()
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    companion object {
        private const val TAG = "TextureVideoView"
    }
}
