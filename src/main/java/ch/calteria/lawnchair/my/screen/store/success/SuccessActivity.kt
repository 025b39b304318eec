package ch.calteria.lawnchair.my.screen.store.success

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity

class SuccessActivity : AppCompatActivity() {

    companion object {
        fun makeIntent(activity: Activity, type: Int, fileName: String): Intent {
            TODO("Wallpaper store: server stand-in and setting, catalogue tabs, preview and download, install, success and rate (J24, J25, J27, J30, J31)")
        }
    }
}
