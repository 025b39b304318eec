/*
 * Puts images into ImageViews. App icons come straight from the package manager; remote images are
 * fetched over HTTP on a new daemon thread for each call. A remote load rewrites the URL through
 * Utils.serverUrl, then connects and reads with 5-second timeouts. It decodes the stream and posts
 * the bitmap back to the view. Failures are only logged and leave the view unchanged.
 */
package ch.calteria.lawnchair.my.screen.utils

import android.content.pm.ApplicationInfo
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL

object Images {
    private const val TAG = "Images"
    private const val TIMEOUT_MS = 5000

    fun loadImageFromAppInfo(view: ImageView, applicationInfo: ApplicationInfo) {
        // Runs on the caller's thread.
        view.setImageDrawable(applicationInfo.loadIcon(view.context.packageManager))
    }

    /** Loads url (after the server setting) off the main thread; fadeIn fades the image in once set.
     *  The view keeps the address in its tag, so only its latest load is set. */
    @JvmStatic
    @JvmOverloads
    fun loadImageFromUri(view: ImageView, url: String, fadeIn: Boolean = true) {
        val address = Utils.serverUrl(url)
        view.tag = address
        val thread = Thread {
            try {
                val connection = URL(address).openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT_MS
                connection.readTimeout = TIMEOUT_MS
                // The connection is disconnected even when reading or decoding throws.
                val bitmap = try {
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
                // decodeStream returns null for data it cannot decode.
                if (bitmap == null) {
                    Log.w(TAG, "Not an image: $address")
                    return@Thread
                }
                // post runs the block on the view's UI thread, where views may be changed.
                view.post {
                    if (view.tag != address) return@post
                    view.setImageBitmap(bitmap)
                    if (fadeIn) {
                        view.alpha = 0f
                        // The fade runs from alpha 0 to 1 over 300 ms.
                        view.animate().alpha(1f).setDuration(300)
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Cannot load $address", e)
            }
        }
        thread.isDaemon = true
        thread.start()
    }
}
