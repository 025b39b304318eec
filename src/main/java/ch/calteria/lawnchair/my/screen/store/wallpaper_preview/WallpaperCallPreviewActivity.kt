/*
 * Shows a preview of the call wallpaper passed in the intent and starts its download through
 * WallpaperPreviewViewModel. onCreate reads the extra and the stored current wallpaper from
 * KeyStorage, then builds the static UI. It registers an observer before calling addDownload, so
 * every published value re-runs updateUI. updateUI either opens the main card with video, shows
 * progress, or offers a retry. Playback follows onResume, onPause and onStop, and the set button
 * saves the wallpaper as current once both permission checks pass.
 */
package ch.calteria.lawnchair.my.screen.store.wallpaper_preview

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper
import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper3d
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperCall
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperWithUrl
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.store.parent.ParentActivity
import ch.calteria.lawnchair.my.screen.store.permission.PermissionActivity
import ch.calteria.lawnchair.my.screen.store.success.SuccessActivity
import ch.calteria.lawnchair.my.screen.utils.Images
import ch.calteria.lawnchair.my.screen.utils.Utils
import ch.calteria.lawnchair.my.view.TextureVideoView

import com.android.launcher3.R

import kotlinx.android.synthetic.main.activity_wallpaper_call_preview.*

import java.io.File

class WallpaperCallPreviewActivity : ParentActivity(), View.OnClickListener {
  private lateinit var previewViewModel: WallpaperPreviewViewModel
  private var isInit = false
  private var isResume = false
  /**
   * The call wallpaper stored in KeyStorage as current, or null when none is stored; it is
   * compared by id with the previewed one.
   */
  private var wallpCall: WallpaperCall? = null
  lateinit var wallpaper: WallpaperCall
  lateinit var keyStorage: KeyStorage

  companion object {
    val TAG = WallpaperCallPreviewActivity::class.java.simpleName
    const val EXTRA_WALLPAPER = "wallpaper"

    /**
     * Builds the intent that starts this screen. onCreate casts the extra straight back to
     * WallpaperCall, so it must be one.
     */
    fun makeIntent(activity: Activity, wallpaper: WallpaperCall): Intent {
      val intent = Intent(activity, WallpaperCallPreviewActivity::class.java)
      intent.putExtra(EXTRA_WALLPAPER, wallpaper)
      return intent
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_wallpaper_call_preview)
    keyStorage = RepositoryProvider.provideKeyStorage()
    previewViewModel = ViewModelProviders.of(this).get(WallpaperPreviewViewModel::class.java)
    wallpaper = intent.getSerializableExtra(EXTRA_WALLPAPER) as WallpaperCall
    ivBack.setOnClickListener(this)
    tvSetTheme.setOnClickListener(this)
    btnRetry.setOnClickListener(this)
    wallpCall = keyStorage.wallpCall
    // If the previewed wallpaper is already the stored one, the button shows the current label
    // instead of the set action.
    wallpCall?.let {
      if (it.id == wallpaper.id) {
        tvSetTheme.setText(R.string.preview_current)
      }
    }
    initUI()
    initObservers()
  }

  private fun initObservers() {
    // updateUI reads this activity's wallpaper field, not the delivered value; the delivered value
    // is only checked for null.
    previewViewModel.getDownloadLiveData().observe(this, object : Observer<Wallpaper> {
      override fun onChanged(wallpaper: Wallpaper?) {
        if (wallpaper != null)
          updateUI()
      }
    })
    previewViewModel.addDownload(wallpaper)
  }

  private fun updateUI() {
    // Files count as ready when type 1 has all three picture file names non-empty, or when any
    // other type has a non-empty fileName.
    var hasFiles: Boolean = false
    if (wallpaper.type == 1) {
      val wallpaper3d = wallpaper as Wallpaper3d
      hasFiles = wallpaper3d.pictures.fileNames[0].isNotEmpty() &&
          wallpaper3d.pictures.fileNames[1].isNotEmpty() &&
          wallpaper3d.pictures.fileNames[2].isNotEmpty()
    } else {
      wallpaper as WallpaperWithUrl
      hasFiles = wallpaper.fileName.isNotEmpty()
    }
    if (hasFiles) {
      openMain()
    } else {
      // With files missing, a positive progress shows the loading panel at that value, a negative
      // one shows the retry panel, and exactly 0 leaves both panels as they are.
      if (wallpaper.progress > 0) {
        showLoading()
        progressBar.setProgress(wallpaper.progress)
      } else if (wallpaper.progress < 0)
        hideLoading()
    }
  }

  override fun onResume() {
    super.onResume()
    isResume = true
    playVideo()
  }

  /**
   * Called from both onResume and openMain, so whichever comes later starts playback, for example
   * when a download finishes while the screen is visible; nothing plays until fileName is set.
   */
  private fun playVideo() {
    videoPlayer?.let {
      if (!TextUtils.isEmpty(wallpaper.fileName)) {
        // Downloaded files are resolved under the app's private files directory.
        val f = File(filesDir.absolutePath, wallpaper.fileName)
        videoPlayer.setDataSource(f.absolutePath)
        videoPlayer.play()
        videoPlayer.visibility = View.VISIBLE
      }
    }
  }

  override fun onPause() {
    super.onPause()
    isResume = false
    videoPlayer?.pause()
  }

  override fun onStop() {
    super.onStop()
    videoPlayer?.stop()
  }

  private fun initUI() {
    Images.loadImageFromUri(ivImage, "http://203.0.113.10" + wallpaper.thumbnail, false)
    // Swings the accept icon between -10 and 10 degrees around a pivot at half its width and 90%
    // of its height, reversing every 200 ms without end.
    val anim = RotateAnimation(
        -10.0f, 10.0f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.9f)
    anim.duration = 200
    anim.repeatCount = Animation.INFINITE
    anim.repeatMode = Animation.REVERSE
    ivAccept.startAnimation(anim)
    videoPlayer.setScaleType(TextureVideoView.ScaleType.CENTER_CROP)
  }

  /**
   * The loading and retry panels are never visible at the same time.
   */
  private fun showLoading() {
    llLoading.visibility = View.VISIBLE
    llRetry.visibility = View.GONE
  }

  private fun hideLoading() {
    llLoading.visibility = View.GONE
    llRetry.visibility = View.VISIBLE
  }

  private fun openMain() {
    rlStart.visibility = View.GONE
    cvMain.visibility = View.VISIBLE
    playVideo()
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.ivBack -> {
        onBackPressed()
      }
      // Both Utils checks are needed; otherwise the permission screen opens. If this wallpaper is
      // already stored, nothing happens. Otherwise it is saved to KeyStorage, mirrored in
      // wallpCall, and the success screen opens before this screen finishes.
      R.id.tvSetTheme -> {
        this@WallpaperCallPreviewActivity.also {
          if (Utils.checkPermission(it) && Utils.isHasAccessToNotification(it)) {
            if (wallpCall?.id == wallpaper.id)
              return@also
            keyStorage.wallpCall = wallpaper
            wallpCall = wallpaper
            tvSetTheme.setText(R.string.preview_current)
            startActivity(SuccessActivity.makeIntent(this, 4, ""))
            finish()
          } else startActivity(Intent(it, PermissionActivity::class.java))
        }
      }
      // Retry reuses addDownload, which republishes the wallpaper and requests its download again.
      R.id.btnRetry -> {
        previewViewModel.addDownload(wallpaper)
      }
    }
  }
}
