/*
 * Drives notification clearing through its screens. The start screen gets listener access, and a
 * Listener holds posted notifications and sums them in notification 1. ClearNotifActivity lists,
 * opens, swipes and clears them, while ClearNotificationIgnoreActivity excludes an app or turns
 * the feature off. All tests share the key storage from RepositoryProvider and the shadowed
 * NotificationManager. A Listener made by startListener is destroyed after each test, and the main
 * looper is idled after each step whose effect is posted.
 */
package ch.calteria.lawnchair.my.screen.clear_notification

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.TextView
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.lock.LockPermissionHintActivity
import ch.calteria.lawnchair.my.screen.optimizer.finish.FinishActivity
import ch.calteria.lawnchair.my.services.Listener
import ch.calteria.lawnchair.my.services.NLService
import com.android.launcher3.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class ClearNotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val keyStorage = RepositoryProvider.provideKeyStorage()
    /**
     * Shadow of the real notification service, so the summary notification can be read back by its
     * id.
     */
    private val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Registered as a launcher activity in startListener. A list row for its package opens this
     * component when clicked.
     */
    private val mail = ComponentName("com.example.mail", "com.example.mail.Main")
    private var listener: Listener? = null

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Gives null when notification 1 is absent or has no text, which is how the tests detect that
     * the summary was cancelled.
     */
    private fun summary() = manager.getNotification(1)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    /**
     * Returns only attached children, so rows scrolled out of view are missing; the ignore test
     * scrolls for that reason.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun startListener(): Listener {
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail,
                IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // Turned on before the Listener is created.
        keyStorage.isClearNotifAppsEnable = true
        return Listener().also { listener = it }
    }

    @After
    fun tearDown() {
        // Destroys only a Listener this test created. Tests that never call startListener leave
        // the field null.
        listener?.destroy()
    }

    @Test
    fun enableOpensAccessSettingsAndListOnceGranted() {
        val controller = Robolectric.buildActivity(ClearNotificationStartActivity::class.java).setup()
        val activity = controller.get()
        // Enabling stores the flag at once and starts two activities, which are read back below,
        // newest first.
        activity.findViewById<View>(R.id.btnEnable).performClick()
        assertTrue(keyStorage.isClearNotifAppsEnable)
        // The latest start comes first: the hint is started over the settings screen.
        assertEquals(LockPermissionHintActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).nextStartedActivity.action)

        // Listing NLService in enabled_notification_listeners marks listener access as granted.
        // The pause and resume below make the start screen check again on resume.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
                ComponentName(app, NLService::class.java).flattenToString())
        controller.pause().resume()
        idle()
        // Once access is granted, the start screen opens the list, finishes itself and starts
        // NLService.
        assertEquals(ClearNotifActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertEquals(NLService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun keptNotificationsAreSummedListedOpenedSwipedAndCleared() {
        val listener = startListener()
        // Two posts from different packages give the summary a count of 2, and mail's post becomes
        // the first row.
        listener.post(mail.packageName)
        listener.post("com.example.chat")
        assertEquals("2 notifications cleaned", summary())
        // Replays the summary's content intent to open the list as a tap on it would.
        val open = shadowOf(manager.getNotification(1).contentIntent).savedIntent
        assertEquals(ClearNotifActivity::class.java.name, open.component!!.className)

        val activity = Robolectric.buildActivity(ClearNotifActivity::class.java, open).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val row = rows(list)[0]
        // The title and text are those the Listener produced for mail's post.
        assertEquals(listOf(mail.packageName, "Hi from com.example.mail", "Text"),
                listOf(R.id.tvName, R.id.tvTitle, R.id.tvText).map { row.text(it) })
        row.performClick()
        assertEquals(mail, shadowOf(activity).nextStartedActivity.component)

        // Calls onSwiped directly with LEFT, skipping the touch gesture, so only the callback's
        // effect on the adapter is tested.
        SwipeToDeleteCallback(list.adapter as NotificationItemAdapter).onSwiped(list.getChildViewHolder(row), ItemTouchHelper.LEFT)
        idle()
        // A swipe removes mail from the Listener's kept list as well as from the rows, and the
        // summary count falls from 2 to 1.
        assertEquals(listOf("com.example.chat"), listener.kept)
        assertEquals(listOf("com.example.chat"), rows(list).map { it.text(R.id.tvName) })
        assertEquals("1 notifications cleaned", summary())

        // Clear starts FinishActivity. After idling, the kept list is empty, the summary is
        // cancelled, the empty view shows and the list becomes INVISIBLE rather than GONE.
        activity.findViewById<View>(R.id.btnClear).performClick()
        assertEquals(FinishActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        idle()
        assertEquals(emptyList<String>(), listener.kept)
        assertNull(manager.getNotification(1))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(View.INVISIBLE, list.visibility)
    }

    @Test
    fun uncheckedAppIsIgnoredAndSwitchOffCancelsSummaryAndBackGoesToStart() {
        val listener = startListener()
        // AsyncTasks run inline on the calling thread, so the app list has loaded by the time the
        // looper idles.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        var activity = Robolectric.buildActivity(ClearNotificationIgnoreActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling to the last item attaches the rows near the end, where the mail row has to be
        // found.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        rows(list).first { it.text(R.id.tvName) == mail.packageName }.findViewById<View>(R.id.cbCheck).performClick()
        assertEquals(setOf(mail.packageName), keyStorage.clearNotifIgnoreApps)
        activity.findViewById<View>(R.id.ivBack).performClick()
        // With mail ignored, only the chat post is kept.
        listener.post(mail.packageName)
        listener.post("com.example.chat")
        assertEquals(listOf("com.example.chat"), listener.kept)

        activity = Robolectric.buildActivity(ClearNotificationIgnoreActivity::class.java).setup().get()
        idle()
        // On a fresh ignore screen, the first cbCheck found is the switch that turns the feature
        // off, and the summary is cancelled at once.
        activity.findViewById<View>(R.id.cbCheck).performClick()
        assertFalse(keyStorage.isClearNotifAppsEnable)
        assertNull(manager.getNotification(1))
        // After switching off, another chat post leaves the kept list as it was and brings no
        // summary back.
        listener.post("com.example.chat")
        assertEquals(listOf("com.example.chat"), listener.kept)
        assertNull(manager.getNotification(1))
        // Back from the ignore screen returns to the start screen and finishes.
        activity.findViewById<View>(R.id.ivBack).performClick()
        assertEquals(ClearNotificationStartActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
