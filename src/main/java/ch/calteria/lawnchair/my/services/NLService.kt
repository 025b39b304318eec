/*
 * A notification listener with two jobs. When clearing is enabled in KeyStorage, it removes
 * clearable notifications of other apps that are not on the ignore list. It records each one in
 * the repository's shared notificationList and keeps a summary notification with the count, which
 * opens ClearNotifActivity. On phone-state broadcasts it starts CallScreenActivity for a ringing
 * call when a call theme is enabled and stored, and for any other state it broadcasts a reject.
 * Commands sent on ACTION reload settings or press the ringing call's answer or decline action.
 * Receivers and the list observer are added in onCreate and removed in onDestroy.
 */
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
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.support.v4.app.NotificationCompat
import android.telephony.TelephonyManager

import ch.calteria.lawnchair.my.model.optimizer.NotificationItem
import ch.calteria.lawnchair.my.model.wallpaper.UserContact
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.clear_notification.ClearNotifActivity
import ch.calteria.lawnchair.my.screen.store.call_screen.CallScreenActivity
import ch.calteria.lawnchair.my.screen.utils.Utils

import com.android.launcher3.R

class NLService : NotificationListenerService() {

    /**
     * The shared KeyStorage and repository. notificationList is the repository's own list, so
     * writes here reach every other observer of it.
     */
    private val keyStorage = RepositoryProvider.provideKeyStorage()
    private val repository = RepositoryProvider.provideRepository()
    private val notificationList = repository.notificationList
    /**
     * Cached copies of the clearing settings, refreshed in onCreate, on the update command and
     * before each posted notification.
     */
    private var isClearEnable = false
    private var ignoreApps = emptySet<String>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing or unknown command is ignored. accept and cancel press an action on the
            // ringing call's notification.
            when (intent.getStringExtra("command")) {
                "update" -> loadSettings()
                "accept" -> sendCallAction(true)
                "cancel" -> sendCallAction(false)
            }
        }
    }

    private val phoneReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Every state other than ringing, including a missing extra, broadcasts REJECT to the
            // call screen.
            when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
                TelephonyManager.EXTRA_STATE_RINGING -> {
                    val wallpaperCall = keyStorage.wallpCall
                    // Nothing happens unless the call theme is enabled and a theme is stored.
                    if (!keyStorage.isWallpaperCallEnabled || wallpaperCall == null) return
                    // The theme and the caller are put in the repository first, so they are set
                    // before CallScreenActivity starts.
                    repository.wallpaperCall = wallpaperCall
                    repository.callUserContact = findContact(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
                    // A service has no task of its own, so NEW_TASK is needed to start an activity
                    // from it.
                    startActivity(Intent(context, CallScreenActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                else -> sendBroadcast(Intent(CallScreenActivity.ACTION_CALL)
                        .putExtra(CallScreenActivity.KEY, CallScreenActivity.REJECT))
            }
        }
    }

    /**
     * Runs on every change to the list, including changes made elsewhere; a null list counts as 0.
     */
    private val listObserver = Observer<List<NotificationItem>> { updateSummary(it.orEmpty().size) }

    override fun onCreate() {
        super.onCreate()
        loadSettings()
        registerReceiver(receiver, IntentFilter(ACTION))
        registerReceiver(phoneReceiver, IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        // observeForever has no lifecycle owner, so onDestroy must remove the observer.
        notificationList.observeForever(listObserver)
    }

    override fun onDestroy() {
        notificationList.removeObserver(listObserver)
        unregisterReceiver(receiver)
        unregisterReceiver(phoneReceiver)
        super.onDestroy()
    }

    private fun loadSettings() {
        isClearEnable = keyStorage.isClearNotifAppsEnable
        ignoreApps = keyStorage.clearNotifIgnoreApps
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // Reloading here applies KeyStorage changes even when no update command was sent.
        loadSettings()
        // The service's own package is skipped, so its summary is never removed. Notifications
        // that are not clearable are left alone.
        if (!isClearEnable || !sbn.isClearable || sbn.packageName == packageName || sbn.packageName in ignoreApps) return
        val extras = sbn.notification.extras
        // A new list is assigned instead of changing the old one, so observers get a new value. A
        // missing title or text becomes empty.
        notificationList.value = notificationList.value.orEmpty() + NotificationItem(sbn.packageName,
                extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: "",
                extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: "", sbn.postTime)
        // The notification is cancelled only after it has been recorded.
        cancelNotification(sbn.key)
    }

    private fun findContact(number: String?): UserContact {
        // A null or empty number gives a placeholder contact with number -1, without any lookup.
        if (number.isNullOrEmpty()) return UserContact("", "-1", null)
        contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI),
                null, null, null)?.use {
            // Only the first match is used. Its photo is decoded when it has a PHOTO_URI;
            // otherwise the bitmap is null.
            if (it.moveToFirst()) {
                val bitmap = it.getString(1)?.let { photo ->
                    contentResolver.openInputStream(Uri.parse(photo))?.use(BitmapFactory::decodeStream)
                }
                return UserContact(it.getString(0) ?: "", number, bitmap)
            }
        }
        // With no match or no cursor, the contact keeps the number and has an empty name.
        return UserContact("", number, null)
    }

    /** The ringing call's notification lists decline first and answer last. */
    private fun sendCallAction(answer: Boolean) {
        // Uses the first active notification in the call category; with none, or with no actions,
        // nothing is sent.
        val actions = activeNotifications.firstOrNull { it.notification.category == Notification.CATEGORY_CALL }
                ?.notification?.actions
        if (actions.isNullOrEmpty()) return
        (if (answer) actions.last() else actions.first()).actionIntent.send()
    }

    private fun updateSummary(count: Int) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The summary is removed when the list is empty or clearing is off.
        if (count == 0 || !isClearEnable) {
            manager.cancel(SUMMARY_ID)
            return
        }
        // Channels exist only from Android O, and creating a channel that already exists is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.clear_notification),
                    NotificationManager.IMPORTANCE_LOW))
        }
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent for the summary.
        val intent = PendingIntent.getActivity(this, 0,
                Intent(this, ClearNotifActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT)
        // The fixed SUMMARY_ID makes each update replace the previous summary instead of adding a
        // new one.
        manager.notify(SUMMARY_ID, NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_delete)
                .setContentTitle(getString(R.string.clear_notification))
                .setContentText(getString(R.string.notif_summary, count))
                .setContentIntent(intent)
                .build())
    }

    companion object {
        /**
         * The action the command receiver listens on.
         */
        const val ACTION = "com.security.antivirus.NOTIFICATION_LISTENER_SERVICE"
        private const val CHANNEL_ID = "clear_notification"
        const val SUMMARY_ID = 1

        /**
         * && binds tighter than ||. The result is true only with notification access and either
         * clearing enabled or a call theme that is both enabled and stored.
         */
        fun canStartService(context: Context, keyStorage: KeyStorage): Boolean =
                Utils.isHasAccessToNotification(context) &&
                        (keyStorage.isClearNotifAppsEnable || keyStorage.isWallpaperCallEnabled && keyStorage.wallpCall != null)
    }
}
