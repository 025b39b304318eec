package ch.calteria.lawnchair.my.services

import android.app.Notification
import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.ContactsContract
import android.provider.ContactsContract.PhoneLookup
import android.service.notification.StatusBarNotification
import android.telephony.TelephonyManager
import android.app.Activity
import android.view.View
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperCall
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.store.call_screen.CallScreenActivity
import android.widget.TextView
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
import java.io.ByteArrayOutputStream

class Contacts : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI)).apply {
                if (uri.lastPathSegment == "5550101") addRow(arrayOf("Ann", PHOTO))
            }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        const val PHOTO = "content://com.android.contacts/contacts/1/photo"
    }
}

@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    private val app = RuntimeEnvironment.getApplication()
    private val keyStorage = RepositoryProvider.provideKeyStorage()
    private val controller = Robolectric.buildService(NLService::class.java).create()

    @After
    fun tearDown() = controller.destroy().let { }

    private fun phone(state: String, number: String? = null): Intent? {
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    private fun Activity.v(id: Int) = findViewById<View>(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun screen(intent: Intent) = Robolectric.buildActivity(CallScreenActivity::class.java, intent).setup().get()

    @Test
    fun ringingShowsTheCallerOverTheThemeAndTheButtonsAnswerOrDeclineTheCall() {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val png = ByteArrayOutputStream()
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        shadowOf(app.contentResolver).registerInputStream(Uri.parse(Contacts.PHOTO), png.toByteArray().inputStream())
        keyStorage.wallpCall = WallpaperCall(7, "/thumb/7.png", "/call/7.mp4", "7.mp4")
        val actions = listOf("decline", "answer").map {
            Notification.Action.Builder(null, it, PendingIntent.getBroadcast(app, 0, Intent(it), PendingIntent.FLAG_IMMUTABLE)).build()
        }
        val call = Notification.Builder(app, "c").setCategory(Notification.CATEGORY_CALL).setActions(*actions.toTypedArray()).build()
        shadowOf(controller.get()).addActiveNotification(StatusBarNotification("dialer", "dialer", 1, null, 0, 0, call,
                Process.myUserHandle(), null, 0L))

        val intent = phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101")!!
        assertEquals(CallScreenActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        var activity = screen(intent)
        assertEquals("Ann", activity.text(R.id.tvCaller))
        assertEquals("5550101", activity.text(R.id.tvNumber))
        assertEquals(View.VISIBLE, activity.v(R.id.ivCaller).visibility)
        assertFalse(activity.isFinishing)
        activity.v(R.id.ivAccept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity = screen(intent)
        activity.v(R.id.ivReject).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("answer", "decline"), shadowOf(app).broadcastIntents.map { it.action }.filter { it in listOf("answer", "decline") })

        activity = screen(intent)
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withheldNumberHidesTheCallerAndADisabledThemeShowsNoScreen() {
        keyStorage.wallpCall = WallpaperCall(7, "/thumb/7.png", "/call/7.mp4", "7.mp4")
        val activity = screen(phone(TelephonyManager.EXTRA_STATE_RINGING)!!)
        assertEquals("-1", RepositoryProvider.provideRepository().callUserContact!!.number)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE),
                listOf(R.id.ivCaller, R.id.tvCaller, R.id.tvNumber).map { activity.v(it).visibility })
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        assertTrue(activity.isFinishing)

        keyStorage.isWallpaperCallEnabled = false
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING, "5550101"))
    }
}
