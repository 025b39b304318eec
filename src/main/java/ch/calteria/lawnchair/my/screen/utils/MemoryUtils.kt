/*
 * Reports storage sizes from StatFs on the data directory and RAM sizes from ActivityManager, all
 * in bytes, and formats byte counts for display.
 */
package ch.calteria.lawnchair.my.screen.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import java.util.Locale
import kotlin.math.abs

object MemoryUtils {

    /** "12.3 MB": number, space, always a 2-letter unit (callers split the last 2 characters off). */
    fun humanReadableByteCount(bytes: Long, si: Boolean): String {
        val unit = if (si) 1000.0 else 1024.0
        val prefixes = if (si) "kMGTPE" else "KMGTPE"
        var value = bytes / unit
        var i = 0
        // Starting one unit up, the value is divided until it drops below the unit minus 0.05,
        // capped at E. Binary examples: 1536 gives 1.5 KB and 500 gives 0.5 KB. 1048575 gives
        // 0.99999 MB, printed as 1.0 MB rather than 1024.0 KB.
        while (abs(value) >= unit - 0.05 && i < prefixes.length - 1) {
            value /= unit
            i++
        }
        return String.format(Locale.US, "%.1f %sB", value, prefixes[i])
    }

    fun getTotalInternalMemorySize(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        return stat.blockCountLong * stat.blockSizeLong
    }

    fun getAvailableInternalMemorySize(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        // Counts only the blocks available to apps, so it can be smaller than the raw free space.
        return stat.availableBlocksLong * stat.blockSizeLong
    }

    fun getTotalRamMemorySize(context: Context): Long = memoryInfo(context).totalMem

    fun getFreeRamMemorySize(context: Context): Long = memoryInfo(context).availMem

    private fun memoryInfo(context: Context): ActivityManager.MemoryInfo {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return info
    }
}
