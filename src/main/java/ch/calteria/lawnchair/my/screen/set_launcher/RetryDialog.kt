/*
 * Dialog that offers another attempt at choosing the default launcher. Its view plays a muted,
 * looping video from the app's assets with ExoPlayer, picked by the "locale" string resource, and
 * swaps to a static image if playback fails. Retry calls Utils.openDefaultLauncherClick, and both
 * retry and close dismiss the dialog. The player is created in onViewCreated and released in
 * onDestroyView, so it lives only as long as the view.
 */
package ch.calteria.lawnchair.my.screen.set_launcher

import android.app.DialogFragment
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import ch.calteria.lawnchair.my.screen.utils.Utils
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource

class RetryDialog : DialogFragment(), View.OnClickListener {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Sets a no-title style with the MyDialog theme; this must happen in onCreate, before the
    // dialog is built.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog)
  }

  override
  fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflated with a null parent, so the root's layout params from XML are not applied.
    return inflater.inflate(R.layout.dialog_retry, null)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // getView() is non-null here because onCreateView returned the inflated layout.
    getView()!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
    getView()!!.findViewById<Button>(R.id.btnRetry).setOnClickListener(this)

    // With no attached activity no player is built, and the dialog shows only its buttons.
    if (activity != null) {
      val videoTrackSelectionFactory: TrackSelection.Factory = AdaptiveTrackSelection.Factory(null)
      val trackSelector: TrackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
      player = ExoPlayerFactory.newSimpleInstance(activity!!, trackSelector)
      // Volume 0 with REPEAT_MODE_ONE makes the single clip loop silently.
      player!!.setVolume(0f)
      player!!.repeatMode = Player.REPEAT_MODE_ONE
      // Controls are disabled and hidden so the video cannot be interacted with; RESIZE_MODE_ZOOM
      // fills the view by cropping instead of letterboxing.
      getView()!!.findViewById<PlayerView>(R.id.videoPlayer).useController = false
      getView()!!.findViewById<PlayerView>(R.id.videoPlayer).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
      getView()!!.findViewById<PlayerView>(R.id.videoPlayer).hideController()
      getView()!!.findViewById<PlayerView>(R.id.videoPlayer).requestFocus()
      getView()!!.findViewById<PlayerView>(R.id.videoPlayer).player = player
      player!!.addListener(object : Player.EventListener {
        override fun onSeekProcessed() {
        }

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
        }

        // On any playback error the video view is hidden and the fallback image shown; the player
        // itself stays until onDestroyView.
        override fun onPlayerError(error: ExoPlaybackException?) {
          getView()!!.findViewById<PlayerView>(R.id.videoPlayer).visibility = View.GONE
          getView()!!.findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
        }

        override fun onLoadingChanged(isLoading: Boolean) {
        }

        override fun onPositionDiscontinuity(reason: Int) {
        }

        override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {
        }
      })
      val dataSourceFactory: DataSource.Factory = object : DataSource.Factory {
        override fun createDataSource(): DataSource {
          return AssetDataSource(activity!!)
        }
      }
      // Plays set_launcher_ru.mp4 only when the locale resource equals "ru"; any other value, such
      // as "en", plays set_launcher.mp4.
      val videoSource: MediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(if (getString(R.string.locale) == "ru") "assets:///set_launcher_ru.mp4" else "assets:///set_launcher.mp4"))
      player!!.prepare(videoSource)
      // Playback starts as soon as enough of the source is buffered.
      player!!.playWhenReady = true
    }
  }

  override fun onResume() {
    super.onResume()
    YandexHelper.reportScreen("RetrySetLauncher Dialog Screen")
  }

  override fun onClick(view: View) {
    // Only the retry button opens the launcher chooser; the close icon falls straight through to
    // dismiss.
    if (view.id == R.id.btnRetry) {
      if (activity != null) {
        Utils.openDefaultLauncherClick(activity!!)
      }
    }
    dismiss()
  }

  /**
   * Stays null until onViewCreated runs with an attached activity.
   */
  var player: SimpleExoPlayer? = null

  override fun onDestroyView() {
    super.onDestroyView()
    // The null check covers a view created without an activity; release frees the player's
    // playback resources.
    if (player != null) {
      player!!.release()
    }
  }

  companion object {
    /**
     * The class's simple name, usable as the fragment tag when the dialog is shown.
     */
    val TAG: String = RetryDialog::class.java.simpleName
  }
}
