/*
 * Confirms that a wallpaper or call theme was applied. For the static type it applies the
 * wallpaper itself by streaming a file from the app's files directory into WallpaperManager.
 * Setting and counting happen only when savedInstanceState is null, so a recreated activity, for
 * example after rotation, does neither again and only rebuilds the message and the button.
 */
package ch.calteria.lawnchair.my.screen.store.success

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Button
import android.widget.TextView

import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

import java.io.File

/**
 * Type 3 (static): sets the saved file as the wallpaper. 1 and 2: the live wallpaper was chosen;
 * 4: the call theme was set. Each set counts once in KeyStorage.
 */
class SuccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)
        YandexHelper.reportScreen("Success Screen")

        // A missing type defaults to 3, so a missing type and any type other than 1, 2 or 4 take
        // the static path.
        var message = when (intent.getIntExtra(EXTRA_TYPE, 3)) {
            1, 2 -> R.string.success_live
            4 -> R.string.success_call
            else -> R.string.success_static
        }
        if (savedInstanceState == null) {
            if (message == R.string.success_static) {
                try {
                    // A missing file name or a missing file throws here. use closes the stream
                    // whether setStream succeeds or not.
                    File(filesDir, intent.getStringExtra(EXTRA_FILE_NAME)).inputStream().use {
                        WallpaperManager.getInstance(this).setStream(it)
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Cannot set the wallpaper", e)
                    // Switching to the error message also keeps the counter below from increasing.
                    message = R.string.success_error
                }
            }
            // The live and call types always count; the static type counts only when setStream
            // succeeded.
            if (message != R.string.success_error) {
                val keyStorage = RepositoryProvider.provideKeyStorage()
                keyStorage.countSetWallpaper = keyStorage.countSetWallpaper + 1
            }
        }
        findViewById<TextView>(R.id.tvMessage).setText(message)
        findViewById<Button>(R.id.btnOk).setOnClickListener { finish() }
    }

    companion object {
        private const val TAG = "SuccessActivity"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_FILE_NAME = "file_name"

        fun makeIntent(activity: Activity, type: Int, fileName: String): Intent =
                Intent(activity, SuccessActivity::class.java).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_FILE_NAME, fileName)
    }
}
