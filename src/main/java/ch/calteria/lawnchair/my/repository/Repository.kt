/*
 * Single shared holder, obtained from RepositoryProvider, for call and notification state and for
 * wallpaper network work. loadWallpapers reads one catalogue JSON on a daemon thread, parses it
 * into the Wallpaper subclass for its type and posts the list to the main thread. The two download
 * methods run fetch inside download(). download() tracks each thread in downloads, calls
 * DownloadCallback.update from the worker thread and ends with progress 100 or -1. stopAllDownload
 * interrupts these threads.
 */
package ch.calteria.lawnchair.my.repository

import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper
import android.util.Log
import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.model.optimizer.NotificationItem
import ch.calteria.lawnchair.my.model.wallpaper.Pictures
import ch.calteria.lawnchair.my.model.wallpaper.UserContact
import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper
import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper3d
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperCall
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperLive
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperWithUrl
import ch.calteria.lawnchair.my.screen.store.wallpaper_preview.DownloadCallback
import ch.calteria.lawnchair.my.screen.utils.Utils
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray

class Repository {

    /** The call theme and caller of the ringing call, set by NLService for CallScreenActivity. */
    var wallpaperCall: WallpaperCall? = null
    var callUserContact: UserContact? = null

    /** The notifications NLService took off the status bar; its summary notification follows this list. */
    val notificationList = MutableLiveData<List<NotificationItem>>()

    /**
     * Layers download one after another on one thread. Layer i at p% maps to (i*100+p)/n overall,
     * so the second of three layers at 50% gives 50. File names are written only after all layers
     * succeed.
     */
    fun addDownload3d(wallpaper: Wallpaper3d, callback: DownloadCallback) {
        val urls = wallpaper.pictures.urls
        download(wallpaper, callback) {
            val names = urls.mapIndexed { i, url ->
                fetch(url) { setProgress(wallpaper, callback, (i * 100 + it) / urls.size) }
            }
            names.forEachIndexed { i, name -> wallpaper.pictures.fileNames[i] = name }
        }
    }

    fun addDownloadWallpaper(wallpaper: Wallpaper, callback: DownloadCallback) {
        // Throws ClassCastException on the caller's thread for anything that is not a
        // WallpaperWithUrl, before any thread starts.
        wallpaper as WallpaperWithUrl
        download(wallpaper, callback) {
            wallpaper.fileName = fetch(wallpaper.url) { setProgress(wallpaper, callback, it) }
        }
    }

    /**
     * Interrupted downloads stop at their next read check and end without a final callback.
     */
    fun stopAllDownload() {
        synchronized(downloads) {
            downloads.forEach { it.interrupt() }
            downloads.clear()
        }
    }

    private val downloads = HashSet<Thread>()

    /** The catalogue of one type, handed to callback on the main thread; null when the server cannot be read. */
    fun loadWallpapers(type: Int, callback: (List<Wallpaper>?) -> Unit) {
        val thread = Thread {
            // Any failure, including a parse error in one entry, turns the whole result into null.
            val wallpapers = try {
                val connection = open("/catalogue/$type.json")
                try {
                    parse(type, connection.inputStream.use { String(it.readBytes()) })
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                Log.w(TAG, "Cannot load catalogue $type", e)
                null
            }
            Handler(Looper.getMainLooper()).post { callback(wallpapers) }
        }
        thread.isDaemon = true
        thread.start()
    }

    private fun parse(type: Int, json: String): List<Wallpaper> {
        val array = JSONArray(json)
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            val id = o.getInt("id")
            val thumbnail = o.getString("thumbnail")
            // Type 3 and any other number fall to WallpaperWithUrl with that type; a missing key
            // throws JSONException.
            when (type) {
                1 -> {
                    val pictures = o.getJSONArray("pictures")
                    Wallpaper3d(id, thumbnail, Pictures(Array(pictures.length()) { pictures.getString(it) }))
                }
                2 -> WallpaperLive(id, thumbnail, o.getString("file"))
                4 -> WallpaperCall(id, thumbnail, o.getString("file"))
                else -> WallpaperWithUrl(id, type, thumbnail, o.getString("file"))
            }
        }
    }

    private fun download(wallpaper: Wallpaper, callback: DownloadCallback, work: () -> Unit) {
        val thread = Thread {
            try {
                setProgress(wallpaper, callback, 1)
                work()
                wallpaper.progress = 100
            } catch (e: InterruptedException) {
                return@Thread
            } catch (e: Exception) {
                Log.w(TAG, "Download failed: wallpaper ${wallpaper.id}", e)
                wallpaper.progress = -1
            } finally {
                synchronized(downloads) { downloads.remove(Thread.currentThread()) }
            }
            // Runs once per finished or failed download, with progress 100 or -1.
            callback.update(wallpaper)
        }
        thread.isDaemon = true
        // Added before start so the thread cannot run its removal before it is tracked.
        synchronized(downloads) { downloads.add(thread) }
        thread.start()
    }

    private fun setProgress(wallpaper: Wallpaper, callback: DownloadCallback, progress: Int) {
        // Clamped to 1..100 so a 0% report never reads as not started or failed. Unchanged values
        // send no update, so many 8 KB chunks at 3% notify once.
        val value = progress.coerceIn(1, 100)
        if (value != wallpaper.progress) {
            wallpaper.progress = value
            callback.update(wallpaper)
        }
    }

    /** Saves the file at path into filesDir under its own name, unless it is there already; returns the name. */
    private fun fetch(path: String, onProgress: (Int) -> Unit): String {
        val name = path.substringAfterLast('/')
        val file = File(LawnchairApp.sApplication.filesDir, name)
        if (file.exists()) return name
        // Bytes go to a .part file first, so a partial download never sits under the final name
        // that the exists() check looks for.
        val part = File(file.path + ".part")
        val connection = open(path)
        try {
            // A non-200 reply becomes an IOException, so download() marks progress -1.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}: $path")
            // The length is -1 when the server sends none; then no percentage is reported during
            // the copy.
            val length = connection.contentLength
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        // interrupted() also clears the flag; the InterruptedException lets
                        // download() end quietly.
                        if (Thread.interrupted()) throw InterruptedException()
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        done += count
                        // done is a Long, so done*100 cannot overflow: 30 MB is 31,457,280 bytes,
                        // and ×100 exceeds Int's 2,147,483,647.
                        if (length > 0) onProgress((done * 100 / length).toInt())
                    }
                }
            }
            if (!part.renameTo(file)) throw IOException("Cannot save $file")
        } finally {
            connection.disconnect()
            // After a successful rename there is nothing left to delete; on any failure this drops
            // the partial file.
            part.delete()
        }
        return name
    }

    private fun open(path: String): HttpURLConnection {
        val connection = URL(Utils.serverUrl(SERVER + path)).openConnection() as HttpURLConnection
        // Five-second limits make a stalled server end in an exception instead of a hang.
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        return connection
    }

    companion object {
        private const val TAG = "Repository"
        private const val SERVER = "http://203.0.113.10"
        private const val TIMEOUT_MS = 5000
    }
}
