/*
 * Callback through which a download reports each change in a wallpaper's state.
 */
package ch.calteria.lawnchair.my.screen.store.wallpaper_preview

import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper

interface DownloadCallback {
    fun update(wallpaper: Wallpaper)
}
