/*
 * Tests NLService through Listener, which creates the service as Robolectric runs services and
 * posts notifications to it. A posted notification should be kept in the repository's
 * notificationList, and leave the service's active notifications, only when the clearing setting
 * is on and the notification is clearable. It must also come from another app that is not ignored.
 * The second test checks when the service may be started.
 */
package ch.calteria.lawnchair.my.services

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** NLService as the system runs it, with an emptied kept list; [post] hands it a notification as the system does. */
internal class Listener {
    private val controller = Robolectric.buildService(NLService::class.java).create()
    val service: NLService = controller.get()
    /**
     * Package names in the repository's list, or empty while that list is null.
     */
    val kept get() = RepositoryProvider.provideRepository().notificationList.value.orEmpty().map { it.packageName }

    init {
        // The list lives in the repository rather than in the service, so it is reset here to give
        // each Listener an empty start.
        RepositoryProvider.provideRepository().notificationList.value = null
    }

    fun post(pkg: String, flags: Int = 0) {
        val n = Notification.Builder(service, "c").setContentTitle("Hi from $pkg").setContentText("Text").build()
        n.flags = n.flags or flags
        val sbn = StatusBarNotification(pkg, pkg, 7, null, 0, 0, n, Process.myUserHandle(), null, 1000L)
        // Added to the active list before onNotificationPosted, so the notification is already
        // active when the service handles the post, as with a system posting.
        shadowOf(service).addActiveNotification(sbn)
        service.onNotificationPosted(sbn)
    }

    fun update() {
        service.sendBroadcast(Intent(NLService.ACTION).putExtra("command", "update"))
        // The broadcast is delivered only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun destroy() = controller.destroy()
}

@RunWith(RobolectricTestRunner::class)
class NLServiceTest {
    private val keyStorage = RepositoryProvider.provideKeyStorage()
    private var listener: Listener? = null

    @After
    fun tearDown() {
        // The second test makes no Listener, so there is nothing to destroy then.
        listener?.destroy()
    }

    @Test
    fun keepsOnlyClearableNotificationsOfOtherNotIgnoredAppsWhileOn() {
        keyStorage.isClearNotifAppsEnable = true
        keyStorage.clearNotifIgnoreApps = setOf("com.example.bank")
        val listener = Listener().also { listener = it }
        listener.post("com.example.bank")
        listener.post(listener.service.packageName)
        listener.post("com.example.music", Notification.FLAG_ONGOING_EVENT)
        listener.post("com.example.mail")
        assertEquals(listOf("com.example.mail"), listener.kept)
        // Only mail left the active list; the three skipped notifications stay there.
        assertEquals(listOf("com.example.bank", listener.service.packageName, "com.example.music"),
                listener.service.activeNotifications.map { it.packageName })

        keyStorage.isClearNotifAppsEnable = false
        listener.update()
        listener.post("com.example.chat")
        // After update with the setting off, chat is not kept and mail remains from before.
        assertEquals(listOf("com.example.mail"), listener.kept)
    }

    @Test
    fun startsOnlyWithNotificationAccessAndAFeatureThatNeedsIt() {
        val app = RuntimeEnvironment.getApplication()
        keyStorage.isClearNotifAppsEnable = true
        assertFalse(NLService.canStartService(app, keyStorage))
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
                ComponentName(app, NLService::class.java).flattenToString())
        assertTrue(NLService.canStartService(app, keyStorage))
        keyStorage.isClearNotifAppsEnable = false
        assertFalse(NLService.canStartService(app, keyStorage))
    }
}
