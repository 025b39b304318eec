/*
 * Each tab pairs a title string resource with an icon drawable resource, read through titleResId
 * and imageResId.
 */
package ch.calteria.lawnchair.my.model.wallpaper

import com.android.launcher3.R

/**
 * The store's tabs, in tab order.
 */
enum class NavigationMenuItem(val titleResId: Int, val imageResId: Int) {
    WALLPAPER_3D(R.string.tab_3d, R.drawable.tab_3d),
    WALLPAPER_LIVE(R.string.tab_live, R.drawable.tab_live),
    WALLPAPER_4K(R.string.tab_4k, R.drawable.tab_4k),
    WALLPAPER_CALL(R.string.tab_call, R.drawable.tab_call)
}
