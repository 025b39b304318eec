/*
 * Small helpers for settings, screen metrics, random ranges, permissions, NLService and server
 * URLs. Images calls serverUrl before every remote image load. Setting the server.url system
 * property therefore redirects any URL that starts with one of SERVER_ADDRESSES.
 */
package ch.calteria.lawnchair.my.screen.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.ContextCompat
import android.util.Log
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.services.NLService
import kotlin.math.roundToInt
import kotlin.random.Random

object Utils {
    private const val TAG = "Utils"
    /**
     * Prefixes that serverUrl may replace, tried in this order.
     */
    private val SERVER_ADDRESSES = arrayOf("http://203.0.113.10", "http://203.0.113.11")

    fun openDefaultLauncherClick(activity: Activity) {
        var intent = Intent(Settings.ACTION_HOME_SETTINGS)
        // Falls back to the general settings screen when nothing handles home settings; a failing
        // start is only logged.
        if (intent.resolveActivity(activity.packageManager) == null) intent = Intent(Settings.ACTION_SETTINGS)
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.w(TAG, "No settings screen", e)
        }
    }

    fun getScreenWidthInDPs(context: Context): Int {
        val metrics = context.resources.displayMetrics
        // Truncates: 1080 px at density 2.625 gives 411.4, returned as 411.
        return (metrics.widthPixels / metrics.density).toInt()
    }

    /**
     * Rounds instead: 10 dp at density 2.625 gives 26.25, returned as 26.
     */
    fun convertDpToPixels(dp: Float, context: Context): Int =
            (dp * context.resources.displayMetrics.density).roundToInt()

    /**
     * nextLong excludes its upper end, so passing max + 1 makes max reachable: (1, 3) returns 1, 2
     * or 3. A min greater than max throws.
     */
    fun randomBetween(min: Long, max: Long): Long = Random.nextLong(min, max + 1)

    fun isHasAccessToNotification(context: Context): Boolean =
            NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

    fun checkPermission(context: Context): Boolean = hasPermission(context,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)

    /**
     * True only when each permission is granted; with no permissions given it is true.
     */
    fun hasPermission(context: Context, vararg permissions: String): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun startService(context: Context, keyStorage: KeyStorage) {
        // Skips the start when NLService.canStartService is false; an exception from startService
        // is only logged.
        if (!NLService.canStartService(context, keyStorage)) return
        try {
            context.startService(Intent(context, NLService::class.java))
        } catch (e: Exception) {
            Log.w(TAG, "Cannot start NLService", e)
        }
    }

    /** The server setting (system property server.url) replaces the code's server address; unset, url stays. */
    @JvmStatic
    fun serverUrl(url: String): String {
        val base = System.getProperty("server.url")
        if (base.isNullOrEmpty()) return url
        for (address in SERVER_ADDRESSES) {
            // The check after the prefix keeps a longer host from matching. The prefix is replaced
            // when followed by nothing or by '/', but not when followed by a digit. A trailing
            // slash on the setting is trimmed so the path's own slash is not doubled.
            if (url.startsWith(address) && (url.length == address.length || url[address.length] == '/')) {
                return base.trimEnd('/') + url.substring(address.length)
            }
        }
        return url
    }
}
