/*
 * Previews a wallpaper passed in the launching intent, waits for its files to download, then lets
 * the user unlock and install it. onCreate reads the Wallpaper extra, wires the click handlers and
 * subscribes to the view model's download LiveData. Each non-null emission runs updateUI, which
 * shows progress, shows the retry panel, or calls openMain once the files are present. openMain
 * inflates a 3D GL preview or a video player only once, and the lifecycle callbacks start, pause
 * and stop them. Install hands a live wallpaper service to the system picker, whose result leads
 * to SuccessActivity, or opens SuccessActivity directly for static images.
 */
package ch.calteria.lawnchair.my.screen.store.wallpaper_preview

import android.app.Activity
import android.app.WallpaperManager
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import ch.calteria.lawnchair.ApplicationObserver
import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper
import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper3d
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperLive
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperWithUrl
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.reward.RewardActivity
import ch.calteria.lawnchair.my.screen.store.parent.ParentActivity
import ch.calteria.lawnchair.my.screen.store.success.SuccessActivity
import ch.calteria.lawnchair.my.screen.utils.AdHelper
import ch.calteria.lawnchair.my.screen.utils.Images
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import ch.calteria.lawnchair.my.view.TextureVideoView
import ch.calteria.lawnchair.my.wallpaper.wallpaper3d.GLWallpaperPreview
import ch.calteria.lawnchair.my.wallpaper.wallpaper3d.Wallpaper3dService
import ch.calteria.lawnchair.my.wallpaper.wallpaper_live.LiveWallpaperService

import com.android.launcher3.R
import com.google.android.gms.ads.formats.UnifiedNativeAd

import java.io.File
import java.io.Serializable

/**
 * Serves as its own click listener for back, install, unlock and retry, and as the native ad
 * callback.
 */
class WallpaperPreviewActivity : ParentActivity(), View.OnClickListener, AdHelper.NativeCallBack {

    private var adHelper = AdHelper(false)
    private lateinit var previewViewModel: WallpaperPreviewViewModel

    /**
     * Set once openMain has inflated the 3D or live preview; static wallpapers never set it.
     */
    private var isInit = false
    lateinit var keyStorage: KeyStorage

    override fun onNativeFailed() {
        super.onNativeFailed()
    }

    /**
     * Type 1 is treated as 3D, type 2 as live and any other value as static, here and in every
     * branch below.
     */
    lateinit var wallpaper: Wallpaper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_preview)

        previewViewModel = ViewModelProviders.of(this).get(WallpaperPreviewViewModel::class.java)
        keyStorage = RepositoryProvider.provideKeyStorage()

        // The cast matches the Serializable extra written by makeIntent under the same key.
        wallpaper = intent.getSerializableExtra(EXTRA_WALLPAPER) as Wallpaper
        initYa()

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.sucess_wallpaper)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvInstall).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUnlock).setOnClickListener(this)
        findViewById<Button>(R.id.btnRetry).setOnClickListener(this)

        // initUI runs first, so an already unlocked wallpaper shows Install before any download
        // state arrives.
        initUI()
        // Native ads are requested only for non-premium users; premium users leave adView
        // unpopulated.
        if (!keyStorage.isPremium)
            initNative()
        initObservers()
    }

    private fun initYa() {
        val type = when (wallpaper.type) {
            1 -> "3D"
            2 -> "Live"
            else -> "Static"
        }
        // For example, a type 2 wallpaper is reported as "PreviewLive Screen".
        YandexHelper.reportScreen("Preview$type Screen")
    }

    private fun initObservers() {
        // The emitted value is only null-checked; updateUI reads this activity's own wallpaper
        // field for file names and progress.
        previewViewModel.getDownloadLiveData().observe(this, Observer { wallpaper: Wallpaper? ->
            if (wallpaper != null) {
                updateUI()
            }
        })
        // Starts the download; btnRetry calls the same method again after a failure.
        previewViewModel.addDownload(wallpaper)
    }

    private fun updateUI() {
        // A 3D wallpaper counts as downloaded only when all three of its file names are
        // non-empty. Every other type must be a WallpaperWithUrl here, or the cast throws.
        val isDownloaded = if (wallpaper.type == 1) {
            (wallpaper as Wallpaper3d).pictures.fileNames[0].isNotEmpty() && (wallpaper as Wallpaper3d).pictures.fileNames[1].isNotEmpty() && (wallpaper as Wallpaper3d).pictures.fileNames[2].isNotEmpty()
        } else {
            (wallpaper as WallpaperWithUrl).fileName.isNotEmpty()
        }

        if (isDownloaded) {
            openMain()
        } else {
            // Positive progress shows the loading panel with the bar at that value, negative
            // progress is treated as failure and shows the retry panel, and exactly zero changes
            // nothing.
            if (wallpaper.progress > 0) {
                showLoading()

                val progress = findViewById<ProgressBar>(R.id.progressBar)
                progress.progress = wallpaper.progress
            } else if (wallpaper.progress < 0) {
                hideLoading()
            }
        }
    }

    /**
     * Each type passes its own three native ad unit string resources.
     */
    private fun initNative() {
        when (wallpaper.type) {
            1 -> adHelper.initNative(this, this, R.string.ad_native_preview_3d, R.string.ad_native_preview_3d2, R.string.ad_native_preview_3d3)
            2 -> adHelper.initNative(this, this, R.string.ad_native_preview_live, R.string.ad_native_preview_live2, R.string.ad_native_preview_live3)
            else -> adHelper.initNative(this, this, R.string.ad_native_preview_static, R.string.ad_native_preview_static2, R.string.ad_native_preview_static3)
        }
    }

    /**
     * True between onResume and onPause, so openMain knows whether a GL preview inflated later
     * must be started at once.
     */
    private var isResume = false
    override fun onResume() {
        super.onResume()
        isResume = true
        // The GL view exists only after openMain has inflated it, so before the download completes
        // this check skips it.
        if (findViewById<GLWallpaperPreview>(R.id.glwp) != null) {
            findViewById<GLWallpaperPreview>(R.id.glwp).start()
        }
        playVideo()
    }

    /**
     * Called from onResume and from openMain right after inflation, so playback starts whichever
     * happens last. It does nothing until the player view exists and a live file name is set, and
     * it plays that file from the app's filesDir.
     */
    private fun playVideo() {
        if (findViewById<TextureVideoView>(R.id.videoPlayer) != null) {
            if (wallpaper.type == 2) {
                if (!TextUtils.isEmpty((wallpaper as WallpaperLive).fileName)) {
                    val file = File(filesDir.absolutePath, (wallpaper as WallpaperLive).fileName)

                    findViewById<TextureVideoView>(R.id.videoPlayer).setDataSource(file.absolutePath)
                    findViewById<TextureVideoView>(R.id.videoPlayer).play()
                    findViewById<TextureVideoView>(R.id.videoPlayer).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        if (findViewById<GLWallpaperPreview>(R.id.glwp) != null) {
            findViewById<GLWallpaperPreview>(R.id.glwp).stop()
        }

        // The safe call covers the state before openMain has added the video layout.
        findViewById<TextureVideoView>(R.id.videoPlayer)?.pause()
    }

    override fun onStop() {
        super.onStop()
        // Stopped here, whereas onPause only pauses; the next onResume sets the data source again
        // through playVideo.
        findViewById<TextureVideoView>(R.id.videoPlayer)?.stop()
    }

    /**
     * Calling unlock here also writes the id to keyStorage again.
     */
    private fun initUI() {
        if (keyStorage.isUnlocked(wallpaper.id))
            unlock()
        // The thumbnail path is appended to a fixed host prefix and loaded while the download is
        // still pending.
        Images.loadImageFromUri(findViewById(R.id.ivPreview), "http://203.0.113.10" + wallpaper.thumbnail, false)
    }

    override fun onNativeLoaded(unifiedNativeAd: UnifiedNativeAd) {
        AdHelper.populateUnifiedNativeAdView(unifiedNativeAd, findViewById(R.id.adView), 2)
    }

    /**
     * The loading and retry panels are always shown one at a time, so these two methods only swap
     * them.
     */
    private fun showLoading() {
        findViewById<LinearLayout>(R.id.llLoading).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llRetry).visibility = View.GONE
    }

    private fun hideLoading() {
        findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llRetry).visibility = View.VISIBLE
    }

    /**
     * Persists the unlock and swaps the Unlock button for Install; reached from initUI or from a
     * successful reward result.
     */
    private fun unlock() {
        keyStorage.setUnlock(wallpaper.id)
        findViewById<TextView>(R.id.tvInstall).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvUnlock).visibility = View.GONE
    }

    /**
     * Runs on every updateUI call once the files are downloaded, so the visibility switches repeat
     * but stay idempotent.
     */
    private fun openMain() {
        findViewById<RelativeLayout>(R.id.rlStart).visibility = View.GONE
        findViewById<ScrollView>(R.id.svMain).visibility = View.VISIBLE

        // isInit keeps repeated updateUI calls from inflating and initialising a second 3D or
        // live preview.
        if (wallpaper.type == 1 && !isInit) {
            val container = layoutInflater.inflate(R.layout.layout_parallax2, null, false)
            findViewById<RelativeLayout>(R.id.rlWallpaper).addView(container)
            // Receives the same three file names that updateUI checked for being non-empty.
            findViewById<GLWallpaperPreview>(R.id.glwp).init((wallpaper as Wallpaper3d).pictures.fileNames)
            // If the download finished while paused, this is skipped and onResume starts the view
            // later, because glwp now exists.
            if (isResume)
                findViewById<GLWallpaperPreview>(R.id.glwp).start()
            isInit = true
        } else if (wallpaper.type == 2 && !isInit) {
            val container = layoutInflater.inflate(R.layout.layout_video, null, false)
            findViewById<RelativeLayout>(R.id.rlWallpaper).addView(container)
            // CENTER_CROP is set before playVideo so the first frame already uses it.
            findViewById<TextureVideoView>(R.id.videoPlayer).setScaleType(TextureVideoView.ScaleType.CENTER_CROP)
            playVideo()
            isInit = true
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.tvInstall -> {
                try {
                    when {
                        // The file names are saved before opening the system live-wallpaper
                        // picker, which is preselected with Wallpaper3dService.
                        wallpaper.type == 1 -> {
                            keyStorage.setWallps3d((wallpaper as Wallpaper3d).pictures.fileNames)
                            val liveWallpaperIntent = Intent()
                            liveWallpaperIntent.action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
                            liveWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(this, Wallpaper3dService::class.java))
                            startActivityForResult(liveWallpaperIntent, RC_3D_WALLPAPER)
                        }
                        wallpaper.type == 2 -> {
                            // Same flow as 3D, but it stores one video file name and preselects
                            // LiveWallpaperService.
                            keyStorage.setLiveWallp((wallpaper as WallpaperLive).fileName)

                            val liveWallpaperIntent = Intent()
                            liveWallpaperIntent.action = WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER
                            liveWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(this, LiveWallpaperService::class.java))
                            startActivityForResult(liveWallpaperIntent, RC_LIVE_WALLPAPER)
                        }
                        else -> {
                            // Static wallpapers skip the system picker; SuccessActivity gets the
                            // type and file name, and this activity finishes.
                            startActivity(SuccessActivity.makeIntent(this, wallpaper.type, (wallpaper as WallpaperWithUrl).fileName))
                            finish()
                        }
                    }
                } catch (e: ActivityNotFoundException) {
                    // Shown when no activity handles the live-wallpaper change intent; the
                    // activity stays open.
                    Toast.makeText(this, R.string.preview_error, Toast.LENGTH_SHORT).show()
                }
            }
            R.id.tvUnlock -> {
                startActivityForResult(Intent(this, RewardActivity::class.java), RC_REWARD)
            }
            R.id.btnRetry -> {
                previewViewModel.addDownload(wallpaper)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cleared for every returned result, before the request code is checked.
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        // Any result code for the two wallpaper requests, including a cancel, leads to
        // SuccessActivity with an empty file name.
        if (requestCode == RC_3D_WALLPAPER) {
            startActivity(SuccessActivity.makeIntent(this, 1, ""))
            finish()
        } else if (requestCode == RC_LIVE_WALLPAPER) {
            startActivity(SuccessActivity.makeIntent(this, 2, ""))
            finish()
        } else if (requestCode == RC_REWARD && resultCode == Activity.RESULT_OK) {
            unlock()
        }
    }

    companion object {
        val TAG = WallpaperPreviewActivity::class.java.simpleName
        /**
         * The three request codes must stay distinct, because onActivityResult tells the flows
         * apart only by these values.
         */
        const val RC_3D_WALLPAPER = 111
        const val RC_LIVE_WALLPAPER = 222
        const val RC_REWARD = 333
        const val EXTRA_WALLPAPER = "wallpaper"

        /**
         * The Serializable cast selects the putExtra overload that getSerializableExtra in
         * onCreate reads back.
         */
        fun makeIntent(activity: Activity, wallpaper: Wallpaper): Intent {
            val intent = Intent(activity, WallpaperPreviewActivity::class.java)
            intent.putExtra(EXTRA_WALLPAPER, wallpaper as Serializable)
            return intent
        }
    }
}
