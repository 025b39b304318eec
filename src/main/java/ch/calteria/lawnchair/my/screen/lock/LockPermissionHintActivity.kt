/*
 * Plays a muted, looping instruction video from the app's assets. The Russian or English file is
 * chosen by the locale string resource, and the view is sized from the screen width. The player is
 * created in onCreate and attached to a PlayerView with its controls turned off. It is fed by a
 * data source factory that reads from the assets. A tap on the root view or a playback error
 * releases the player and finishes the activity, and onDestroy releases it as well.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import ch.calteria.lawnchair.my.screen.utils.Utils
import com.android.launcher3.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource

class LockPermissionHintActivity: AppCompatActivity() {


    /**
     * This is nullable because it is created in onCreate and released along the tap, error and
     * onDestroy paths.
     */
    var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_permission_hint)

        val trackSelectionFactory = AdaptiveTrackSelection.Factory(null)

        val trackSelector = DefaultTrackSelector(trackSelectionFactory)

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)

        player!!.volume = 0f

        player!!.repeatMode = Player.REPEAT_MODE_ONE

        // For example, a screen 380 dp wide gives 360 dp. That makes the view 360 dp wide and 360
        // / 1.74 ≈ 206.9 dp tall, and Utils converts both values to pixels.
        val screenWidth = Utils.getScreenWidthInDPs(this) - 20

        val videoPlayerParams = (findViewById<PlayerView>(R.id.videoPlayer)).layoutParams
        videoPlayerParams.height = Utils.convertDpToPixels(screenWidth.toFloat() / 1.74f, this)
        videoPlayerParams.width = Utils.convertDpToPixels(screenWidth.toFloat(), this)

        (findViewById<PlayerView>(R.id.videoPlayer)).requestLayout()
        (findViewById<PlayerView>(R.id.videoPlayer)).useController = false
        (findViewById<PlayerView>(R.id.videoPlayer)).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        (findViewById<PlayerView>(R.id.videoPlayer)).hideController()
        (findViewById<PlayerView>(R.id.videoPlayer)).requestFocus()
        (findViewById<PlayerView>(R.id.videoPlayer)).player = player

        player!!.addListener(object : Player.EventListener {
            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {

            }

            override fun onLoadingChanged(isLoading: Boolean) {

            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

            }

            // On any playback error, the screen releases the player and closes instead of showing
            // an empty view.
            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                player?.release()
                finish()
            }

            override fun onPositionDiscontinuity(reason: Int) {

            }

            override fun onSeekProcessed() {

            }
        })

        val dataSourceFactory = object : DataSource.Factory {

            override fun createDataSource(): DataSource {
                return AssetDataSource(this@LockPermissionHintActivity)
            }
        }

        // If the locale string equals "ru", enable_ru.mp4 is played; any other value plays
        // enable_en.mp4.
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse( if(getString(R.string.locale).equals("ru")) "assets:///enable_ru.mp4" else "assets:///enable_en.mp4"))

        player!!.prepare(videoSource)
        // Playback starts as soon as the source is prepared, and REPEAT_MODE_ONE, set above, loops
        // the clip.
        player!!.playWhenReady = true

        (findViewById<LinearLayout>(R.id.root)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                player?.release()
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    companion object {
        val TAG: String = LockPermissionHintActivity::class.java.simpleName
    }
}
