package ch.calteria.lawnchair.my.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.arch.lifecycle.Observer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.support.v4.app.NotificationCompat

import ch.calteria.lawnchair.my.model.optimizer.NotificationItem
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.clear_notification.ClearNotifActivity
import ch.calteria.lawnchair.my.screen.utils.Utils

import com.android.launcher3.R

class NLService : NotificationListenerService() {

    private val keyStorage = RepositoryProvider.provideKeyStorage()
    private val notificationList = RepositoryProvider.provideRepository().notificationList
    private var isClearEnable = false
    private var ignoreApps = emptySet<String>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra("command")) {
                "update" -> loadSettings()
            }
        }
    }

    private val listObserver = Observer<List<NotificationItem>> { updateSummary(it.orEmpty().size) }

    override fun onCreate() {
        super.onCreate()
        loadSettings()
        registerReceiver(receiver, IntentFilter(ACTION))
        notificationList.observeForever(listObserver)
    }

    override fun onDestroy() {
        notificationList.removeObserver(listObserver)
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun loadSettings() {
        isClearEnable = keyStorage.isClearNotifAppsEnable
        ignoreApps = keyStorage.clearNotifIgnoreApps
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        if (!isClearEnable || !sbn.isClearable || sbn.packageName == packageName || sbn.packageName in ignoreApps) return
        val extras = sbn.notification.extras
        notificationList.value = notificationList.value.orEmpty() + NotificationItem(sbn.packageName,
                extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: "",
                extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: "", sbn.postTime)
        cancelNotification(sbn.key)
    }

    private fun updateSummary(count: Int) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (count == 0 || !isClearEnable) {
            manager.cancel(SUMMARY_ID)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.clear_notification),
                    NotificationManager.IMPORTANCE_LOW))
        }
        val intent = PendingIntent.getActivity(this, 0,
                Intent(this, ClearNotifActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT)
        manager.notify(SUMMARY_ID, NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_delete)
                .setContentTitle(getString(R.string.clear_notification))
                .setContentText(getString(R.string.notif_summary, count))
                .setContentIntent(intent)
                .build())
    }

    companion object {
        const val ACTION = "com.security.antivirus.NOTIFICATION_LISTENER_SERVICE"
        private const val CHANNEL_ID = "clear_notification"
        private const val SUMMARY_ID = 1

        fun canStartService(context: Context, keyStorage: KeyStorage): Boolean =
                Utils.isHasAccessToNotification(context) &&
                        (keyStorage.isClearNotifAppsEnable || keyStorage.isWallpaperCallEnabled && keyStorage.wallpCall != null)
    }
}
