package ch.calteria.lawnchair.my.screen.store.wallpaper

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class WallpaperFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        TODO("Wallpaper store: server stand-in and setting, catalogue tabs, preview and download, install, success and rate (J24, J25, J27, J30, J31)")
    }

    companion object {
        fun newInstance(type: Int): WallpaperFragment {
            TODO("Wallpaper store: server stand-in and setting, catalogue tabs, preview and download, install, success and rate (J24, J25, J27, J30, J31)")
        }
    }
}
