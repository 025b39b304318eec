/*
 * Runs a boost screen that stops background processes of user-installed launcher apps, animates a
 * counter over them, then opens FinishActivity with the amount of RAM freed. onCreate records used
 * RAM, and launchBoost kills the processes and counts them. A repeating task on a single-thread
 * scheduler then posts updateProgress to the main thread every 100 ms. When the counter reaches
 * the total, the RAM difference becomes the status text. launchNext then starts the finish screen,
 * or defers it to the next onResume if the activity is not in the foreground.
 */
package ch.calteria.lawnchair.my.screen.optimizer.boost

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView

import ch.calteria.lawnchair.my.screen.optimizer.common.Common
import ch.calteria.lawnchair.my.screen.optimizer.finish.FinishActivity
import ch.calteria.lawnchair.my.screen.utils.MemoryUtils
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class BoostActivity : AppCompatActivity() {
    /**
     * Only schedules ticks; every view update is posted back through handler so it runs on the
     * main thread.
     */
    private val executorService: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    private val updateProgressTask = Runnable { updateProgress() }

    private var currentApp: Int = 0
    private var isResume = false
    private var isNeedLaunchNext = false
    private var appCount: Int = 0
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper.
     */
    private val handler = Handler()
    private var status = ""
    private var usedRamMemoryValue: Long = 0
    private var schedule: ScheduledFuture<*>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boost)
        // Baseline used RAM, compared against a fresh reading once the counter finishes.
        usedRamMemoryValue = MemoryUtils.getTotalRamMemorySize(this) - MemoryUtils.getFreeRamMemorySize(this)

        // Delays the kill loop so setContentView and the pulse animation start first.
        Handler().postDelayed({ launchBoost() }, 20)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            stopUpdate()
            finish()
        }

        Common.startPulseAnimation(findViewById(R.id.ivRingSmall),
                findViewById(R.id.ivRingLight),
                findViewById(R.id.ivRingBig))
    }

    private fun launchBoost() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val intent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        for (info in packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)) {

            val app: ApplicationInfo? = info.activityInfo.applicationInfo
            // Only non-system apps count, and entries whose resolved filter also has the home
            // category are skipped. appCount grows once per matching launcher activity, so a
            // package with two launcher activities is counted and killed twice.
            if (app != null && app.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                if (info.filter != null && info.filter.hasCategory(Intent.CATEGORY_HOME))
                    continue
                appCount++
                activityManager.killBackgroundProcesses(app.packageName)
            }
        }
        runUpdate()
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("Boost Screen")
        isResume = true
        if (isNeedLaunchNext) {
            isNeedLaunchNext = false
            launchNext()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    private fun runUpdate() {
        // Cancels any earlier schedule so only one ticker runs. After onDestroy shuts the executor
        // down, scheduling would be rejected, hence the isShutdown check.
        stopUpdate()
        if (!executorService.isShutdown) {
            schedule = executorService.scheduleAtFixedRate({
                handler.post(updateProgressTask)
            }, 100, 100, TimeUnit.MILLISECONDS)
        }
    }

    private fun stopUpdate() {
        // Does not interrupt a tick that is running, and a tick already posted to handler can
        // still run.
        schedule?.cancel(false)
    }

    /**
     * Starts the next activity only while resumed; otherwise isNeedLaunchNext makes onResume do
     * it.
     */
    private fun launchNext() {
        if (isResume) {
            startActivity(FinishActivity.makeIntent(this, status, 1))
            finish()
        } else {
            isNeedLaunchNext = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        stopUpdate()
        executorService.shutdown()
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress() {
        // Steps by two per 100 ms tick and clamps to appCount. With appCount 5 the counter reads 2
        // (40%), 4 (80%), then 5 (100%) and finishes. With appCount 0 the ratio is NaN, which
        // toInt turns into 0, and the first tick already finishes.
        currentApp += 2

        if (currentApp > appCount) currentApp = appCount

        val percent = (currentApp.toDouble() / appCount * 100).toInt()

        findViewById<TextView>(R.id.tvPercent).text = percent.toString()

        findViewById<TextView>(R.id.tvProgressApp).text = "$currentApp/$appCount"

        if (currentApp == appCount) {
            stopUpdate()

            val usedRamMemoryNewValue = MemoryUtils.getTotalRamMemorySize(this) - MemoryUtils.getFreeRamMemorySize(this)
            val valueRamDiff = usedRamMemoryValue - usedRamMemoryNewValue
            // A non-positive difference, meaning used RAM did not drop, leaves status empty.
            status = if (valueRamDiff > 0) {
                "${MemoryUtils.humanReadableByteCount(valueRamDiff, true)} ${getString(R.string.finish_memory_freed)}"
            } else {
                ""
            }

            launchNext()
        }
    }

}
