/*
 * Tests the incoming-call flow under Robolectric: a phone-state broadcast should start
 * CallScreenActivity, which shows the caller from a fake contacts provider. Its answer and decline
 * buttons should fire the actions of an active call notification held by NLService. The second
 * test covers a withheld number, the screen finishing once the call goes off hook, and no screen
 * at all when the call wallpaper setting is off.
 */
package ch.calteria.lawnchair.my.services

import android.app.*
import android.content.*
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.*
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager.*
import android.view.View
import android.widget.TextView
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperCall
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.store.call_screen.CallScreenActivity
import com.android.launcher3.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/**
 * Answers every query with the display_name and photo_uri columns, but adds the one row (Ann,
 * PHOTO) only when the URI ends in 5550101; any other number gives an empty cursor.
 */
class Contacts : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("display_name", "photo_uri")).apply { if (uri.lastPathSegment == "5550101") addRow(arrayOf("Ann", PHOTO)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

const val PHOTO = "content://com.android.contacts/photo"

@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    private val app = RuntimeEnvironment.getApplication()
    private val keys = RepositoryProvider.provideKeyStorage()
    private val service = Robolectric.buildService(NLService::class.java).create()

    init {
        // JUnit makes a new instance for each test method, so this runs before each test and both
        // tests start with this call wallpaper stored.
        keys.wallpCall = WallpaperCall(7, "/t.png", "/c.mp4", "c.mp4")
    }

    /**
     * A null number is still put as an extra holding null. Returns the activity started while the
     * broadcast was handled, or null if none was started.
     */
    private fun phone(state: String, number: String? = null): Intent? {
        app.sendBroadcast(Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state).putExtra(EXTRA_INCOMING_NUMBER, number))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    private fun screen(intent: Intent) = Robolectric.buildActivity(CallScreenActivity::class.java, intent).setup().get()

    private fun Activity.v(id: Int) = findViewById<View>(id)

    @Test
    fun ringingShowsCallerButtonsAnswerOrDecline() {
        Robolectric.setupContentProvider(Contacts::class.java, "com.android.contacts")
        // A 1x1 PNG registered for PHOTO, so reading the caller photo gets real image bytes.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 0, it) }
        shadowOf(app.contentResolver).registerInputStream(Uri.parse(PHOTO), png.toByteArray().inputStream())
        // Each action's PendingIntent broadcasts an intent whose action equals the action's title,
        // which is how the clicks are traced at the end.
        val actions = arrayOf("decline", "answer").map { Notification.Action(0, it, PendingIntent.getBroadcast(app, 0, Intent(it), 0)) }
        val call = Notification.Builder(app, "c").setCategory(Notification.CATEGORY_CALL).setActions(*actions.toTypedArray()).build()
        shadowOf(service.get()).addActiveNotification(StatusBarNotification("d", "d", 1, null, 0, 0, call, Process.myUserHandle(), null, 0))

        val intent = phone(EXTRA_STATE_RINGING, "5550101")!!
        assertEquals(CallScreenActivity::class.java.name to Intent.FLAG_ACTIVITY_NEW_TASK, intent.component!!.className to intent.flags)
        val activity = screen(intent)
        assertEquals(listOf("Ann", "5550101"), listOf(R.id.tvCaller, R.id.tvNumber).map { (activity.v(it) as TextView).text.toString() })
        assertEquals(View.VISIBLE, activity.v(R.id.ivCaller).visibility)
        activity.v(R.id.ivAccept).performClick()
        screen(intent).v(R.id.ivReject).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The filter drops the phone-state broadcasts this test also sent; answer must come before
        // decline, in click order.
        assertEquals(listOf("answer", "decline"), shadowOf(app).broadcastIntents.map { it.action }.filter { it == "answer" || it == "decline" })
    }

    @Test
    fun withheldHidesCallerCallEndClosesThemeOffNoScreen() {
        val activity = screen(phone(EXTRA_STATE_RINGING)!!)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE),
                listOf(R.id.ivCaller, R.id.tvCaller, R.id.tvNumber).map { activity.v(it).visibility })
        assertFalse(activity.isFinishing)
        phone(EXTRA_STATE_OFFHOOK)
        assertTrue(activity.isFinishing)

        keys.isWallpaperCallEnabled = false
        // With the setting off, the same ringing number starts no activity.
        assertNull(phone(EXTRA_STATE_RINGING, "5550101"))
    }
}
