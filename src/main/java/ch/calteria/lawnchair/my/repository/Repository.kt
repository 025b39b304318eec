package ch.calteria.lawnchair.my.repository

import android.arch.lifecycle.MutableLiveData
import ch.calteria.lawnchair.my.model.optimizer.NotificationItem
import ch.calteria.lawnchair.my.model.wallpaper.UserContact
import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper
import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper3d
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperCall
import ch.calteria.lawnchair.my.screen.store.wallpaper_preview.DownloadCallback

class Repository {

    /** The call theme and caller of the ringing call, set by NLService for CallScreenActivity. */
    var wallpaperCall: WallpaperCall? = null
    var callUserContact: UserContact? = null

    /** The notifications NLService took off the status bar; its summary notification follows this list. */
    val notificationList = MutableLiveData<List<NotificationItem>>()

    fun addDownload3d(wallpaper: Wallpaper3d, callback: DownloadCallback) {
        TODO("Wallpaper store: server stand-in and setting, catalogue tabs, preview and download, install, success and rate (J24, J25, J27, J30, J31)")
    }

    fun addDownloadWallpaper(wallpaper: Wallpaper, callback: DownloadCallback) {
        TODO("Wallpaper store: server stand-in and setting, catalogue tabs, preview and download, install, success and rate (J24, J25, J27, J30, J31)")
    }

    fun stopAllDownload() {
    }
}
