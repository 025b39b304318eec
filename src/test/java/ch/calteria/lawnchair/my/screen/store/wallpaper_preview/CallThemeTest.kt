/*
 * Takes a call theme through download, permissions and storage. The preview loads the theme's
 * video and thumbnail from the stub server. The first Set Theme opens PermissionActivity, which
 * asks for three phone permissions. It then sends the user to notification-listener settings and
 * finishes once NLService is an enabled listener. A second Set Theme stores the video's file name,
 * relabels the button and opens SuccessActivity. Finally, CallScreenActivity must show an image
 * for the theme set in the repository.
 */
package ch.calteria.lawnchair.my.screen.store.wallpaper_preview

import android.Manifest.permission.*
import android.app.Activity
import android.content.ComponentName
import android.provider.Settings
import android.view.View
import android.widget.*
import ch.calteria.lawnchair.my.model.wallpaper.*
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.store.*
import ch.calteria.lawnchair.my.screen.store.call_screen.CallScreenActivity
import ch.calteria.lawnchair.my.screen.store.permission.PermissionActivity
import ch.calteria.lawnchair.my.screen.store.success.SuccessActivity
import ch.calteria.lawnchair.my.services.NLService
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallThemeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val keys = RepositoryProvider.provideKeyStorage()
    /**
     * The request must contain exactly these permissions in this order.
     */
    private val phone = arrayOf(CALL_PHONE, READ_CONTACTS, READ_PHONE_STATE)

    private fun Activity.shown(id: Int) = findViewById<View>(id).isShown
    private fun Activity.v(id: Int) = findViewById<TextView>(id)
    private fun Activity.image() = findViewById<ImageView>(R.id.ivImage).drawable
    /**
     * Writes the secure setting that lists enabled notification listeners, and "" leaves none
     * enabled.
     */
    private fun access(to: String) = Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", to)

    @Test
    fun downloadPlaySetAsksPermissionsThenStoresTheme() {
        access("")
        // A different theme is stored first, so 401 does not start as the current theme.
        keys.wallpCall = WallpaperCall(402, "", "")
        val call = WallpaperCall(401, "/thumbs/call_401.png", "/files/call_401.mp4")
        // makeIntent only needs a context, so a bare Activity is built for that.
        val intent = WallpaperCallPreviewActivity.makeIntent(Robolectric.buildActivity(Activity::class.java).get(), call)
        // The server runs only until the video and image are shown, and the test ends its
        // downloads there.
        val preview = serve {
            Robolectric.buildActivity(WallpaperCallPreviewActivity::class.java, intent).setup().get()
                    .also { waitFor { it.shown(R.id.videoPlayer) && it.image() != null } }
        }
        preview.v(R.id.tvSetTheme).performClick()
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(preview).nextStartedActivity).setup()
        val permission = screen.get()
        permission.v(R.id.btnOk).performClick()
        assertArrayEquals(phone, shadowOf(permission).lastRequestedPermission.requestedPermissions)
        // Clears earlier starts, so the next read returns only the intent sent after the
        // permission result.
        shadowOf(permission).clearNextStartedActivities()
        shadowOf(app).grantPermissions(*phone)
        // IntArray(3) holds three zeros, and 0 is PackageManager.PERMISSION_GRANTED, so all three
        // are reported as granted.
        permission.onRequestPermissionsResult(PermissionActivity.RC_PERMISSION, phone, IntArray(3))
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(permission).nextStartedActivity.action)
        // On resume the permission block must be hidden and the notification block shown.
        screen.pause().resume()
        assertTrue(!permission.shown(R.id.llPermision) && permission.shown(R.id.llNotification))
        // flattenToString gives the "package/class" form that this setting lists.
        access(ComponentName(app, NLService::class.java).flattenToString())
        screen.pause().resume()
        // With the listener enabled, resume finishes the screen and starts NLService.
        assertTrue(permission.isFinishing)
        assertEquals(NLService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        preview.v(R.id.tvSetTheme).performClick()
        // The stored name is the last path segment of the video path "/files/call_401.mp4".
        assertEquals("call_401.mp4", keys.wallpCall!!.fileName)
        assertEquals(app.getString(R.string.preview_current), preview.v(R.id.tvSetTheme).text.toString())
        val success = Robolectric.buildActivity(SuccessActivity::class.java, shadowOf(preview).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.success_call), success.v(R.id.tvMessage).text.toString())

        // The repository receives the theme and a contact before CallScreenActivity is built, and
        // the screen must load its image from the stubs.
        RepositoryProvider.provideRepository().apply { wallpaperCall = call; callUserContact = UserContact("", "-1", null) }
        serve { Robolectric.buildActivity(CallScreenActivity::class.java).setup().get().let { waitFor { it.image() != null } } }
    }
}
