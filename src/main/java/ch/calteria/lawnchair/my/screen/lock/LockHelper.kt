/*
 * Keeps one background thread that checks once a second which app most recently came to the
 * foreground. When that app is in the locked set and has not been unlocked, the thread opens
 * LockActivity over it. The LockHelper object starts the thread only when KeyStorage holds locked
 * apps and a non-empty key, and it passes settings changes and unlock notices on to the thread.
 * The thread reloads its settings from KeyStorage and stops itself when the locked set becomes
 * empty.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.repository.RepositoryProvider

import java.util.Collections

object LockHelper {

    const val UNLOCK_ACTION = "UNLOCK_ACTION"
    const val LOCK_SERVICE_LASTAPP = "LOCK_SERVICE_LASTAPP"
    const val CHANGE_PREF = "PREF_CHANGE"

    /**
     * At most one live thread exists; run() replaces a finished one rather than starting a second.
     */
    private var lockThread : LockThread? = null

    fun run(){
        if(lockThread?.isAlive == true){
            return
        }
        // With no locked apps or no stored key nothing is started, and calls passed on to a null
        // thread do nothing.
        if(RepositoryProvider.provideKeyStorage().lockApps.size > 0 &&
            !TextUtils.isEmpty(RepositoryProvider.provideKeyStorage().keyLock)) {
            lockThread = LockThread()
            lockThread?.start()
        }

    }

    fun close(){
        lockThread?.close()
    }

    /**
     * Starts the thread if it is not alive, then makes it reload its settings. With an empty
     * locked set the reload stops the thread, which is how turning the lock off takes effect.
     */
    fun changePref(){
        run()
        lockThread?.updatePref()
    }

    /**
     * Called after a successful unlock; ignored when no thread exists.
     */
    fun addPackage(packageName: String){
        lockThread?.addPackage(packageName)
    }


    private class LockThread : Thread(){

        private var usageStatsManager : UsageStatsManager? = null
        private lateinit var ignorePackage: String
        private var isNeedLockAfterGoToForeground = false
        /**
         * Holds only the package unlocked last and is used in the lock-after-leaving mode.
         */
        @Volatile private var lastUnlockPackage = ""
        // Written by addPackage on the main thread while this thread reads it.
        private val unlockPackageSet = Collections.synchronizedSet(LinkedHashSet<String>())
        private lateinit var blockAppSet : Set<String>
        // Starts true so that a close() before run() begins is kept.
        @Volatile private var mRunning = true

        override fun run() {
            usageStatsManager = LawnchairApp.sApplication!!.getSystemService(
                Context.USAGE_STATS_SERVICE) as UsageStatsManager
            // The launcher's own package is never locked, so its screens never trigger a lock.
            ignorePackage = LawnchairApp.sApplication!!.packageName
            updatePref()
            // Stays false if close() already ran or the usage stats service is missing; in that
            // case the loop never runs.
            mRunning = mRunning && usageStatsManager != null
            while (mRunning){
                val topApp = getLauncherTopApp()
                if((topApp != ignorePackage)) {
                    // In this mode only the app just unlocked is exempt. Leaving it drops the
                    // exemption, so returning to it asks again. No foreground event in the window
                    // ("") means the user has not left.
                    if (isNeedLockAfterGoToForeground) {
                        if(lastUnlockPackage != topApp && topApp.isNotEmpty()){
                            lastUnlockPackage = ""
                        }
                        if(blockAppSet.contains(topApp)){
                            if(lastUnlockPackage != topApp) {
                                passwordLock(topApp)
                            }
                        }
                    }else{
                        if(blockAppSet.contains(topApp)) {
                            // In this mode an unlocked package stays exempt for as long as this
                            // thread runs, since the set is only ever added to.
                            if(!unlockPackageSet.contains(topApp)) {
                                passwordLock(topApp)
                            }
                        }
                    }
                }
                // Each pass waits one second. An interrupt is ignored and the loop goes on until
                // mRunning is false, so close() takes effect at the next check.
                try {
                    Thread.sleep(1000)
                }catch (e : Exception){

                }

            }
        }

        fun updatePref(){
            blockAppSet = RepositoryProvider.provideKeyStorage().lockApps
            isNeedLockAfterGoToForeground = RepositoryProvider.provideKeyStorage().blockAfterCloseApp
            if(blockAppSet.isEmpty()){
                close()
            }
        }

        /**
         * Scans usage events from the last 10 seconds (1000 * 10 ms) and keeps the package of the
         * latest MOVE_TO_FOREGROUND event. For example, A coming to the foreground 8 s ago and B 3
         * s ago gives B. Returns "" if no such event exists or the manager is null after close().
         */
        fun getLauncherTopApp(): String {
            val endTime = System.currentTimeMillis()
            val startTime = endTime - 1000 * 10

            val usageEvents = usageStatsManager?.queryEvents(startTime, endTime)
            var topPackageName = ""
            val event = UsageEvents.Event()
            while (usageEvents!=null && usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event)
                if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    topPackageName = event.packageName
                }
            }
            return if (TextUtils.isEmpty(topPackageName)) "" else topPackageName
        }

        /**
         * While a blocked app that is not exempt stays the latest foreground app, each pass starts
         * this again. NEW_TASK is needed because the start comes from the application context, not
         * from an activity.
         */
        fun passwordLock(packageName: String){

            val context : Context? = LawnchairApp.sApplication
            if (context != null) {
                val pauseLockIntent = LockActivity.makeIntent(context, packageName)
                pauseLockIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(pauseLockIntent)
            }else{
                close()
            }

        }

        fun addPackage(packageName: String){
            if (isNeedLockAfterGoToForeground){
                lastUnlockPackage = packageName
            }else{
                unlockPackageSet.add(packageName)
            }
        }

        /**
         * Only tells the loop to end; the thread leaves the loop at its next check.
         */
        fun close(){
            mRunning = false
            usageStatsManager = null
        }


    }


}
