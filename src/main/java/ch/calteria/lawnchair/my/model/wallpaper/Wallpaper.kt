package ch.calteria.lawnchair.my.model.wallpaper

import java.io.Serializable

/**
 * A catalogue entry. type: 1 3D, 2 live, 3 static (4K), 4 call. progress: 1..100 while
 * downloading, negative after a failed download.
 */
open class Wallpaper(val id: Int, val type: Int, val thumbnail: String, var progress: Int = 0) : Serializable

open class WallpaperWithUrl(id: Int, type: Int, thumbnail: String, val url: String, var fileName: String = "") :
        Wallpaper(id, type, thumbnail)

class WallpaperLive(id: Int, thumbnail: String, url: String, fileName: String = "") :
        WallpaperWithUrl(id, 2, thumbnail, url, fileName)

class WallpaperCall(id: Int, thumbnail: String, url: String, fileName: String = "") :
        WallpaperWithUrl(id, 4, thumbnail, url, fileName)

/**
 * The three layers of a 3D wallpaper, back to front.
 */
class Pictures(val urls: Array<String>, val fileNames: Array<String> = arrayOf("", "", "")) : Serializable

class Wallpaper3d(id: Int, thumbnail: String, val pictures: Pictures) : Wallpaper(id, 1, thumbnail)
