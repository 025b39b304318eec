package ch.calteria.lawnchair.my.wallpaper.wallpaper_live

import android.service.wallpaper.WallpaperService

class LiveWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine {
        TODO("Wallpaper store: server stand-in and setting, catalogue tabs, preview and download, install, success and rate (J24, J25, J27, J30, J31)")
    }
}
