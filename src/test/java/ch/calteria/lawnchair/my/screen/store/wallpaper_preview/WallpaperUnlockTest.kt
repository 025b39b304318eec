/*
 * Checks unlocking a locked static wallpaper with a rewarded ad. The preview shows its native ad.
 * Unlock starts RewardActivity for a result. Only the reward screen's RESULT_OK, passed back to
 * the preview, unlocks id 7 and shows Install. A RewardActivity built after setPremium finishes at
 * once with RESULT_CANCELED.
 */
package ch.calteria.lawnchair.my.screen.store.wallpaper_preview

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperWithUrl
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.reward.RewardActivity
import ch.calteria.lawnchair.my.screen.utils.adHeadline
import ch.calteria.lawnchair.my.screen.utils.setPremium
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WallpaperUnlockTest {

    @Test
    fun unlockNeedsRewardedAdShownAndClosed() {
        val app = RuntimeEnvironment.getApplication()
        val looper = shadowOf(Looper.getMainLooper())
        val keys = RepositoryProvider.provideKeyStorage()
        // The file name matches the wallpaper's last constructor argument, and no server runs in
        // this test.
        File(app.filesDir, "w7.jpg").writeText("x")
        val c = Robolectric.buildActivity(WallpaperPreviewActivity::class.java, Intent(app, WallpaperPreviewActivity::class.java)
            .putExtra(WallpaperPreviewActivity.EXTRA_WALLPAPER, WallpaperWithUrl(7, 3, "/t7.png", "/w7.jpg", "w7.jpg")))
        c.create()
        val a = c.start().resume().get()
        looper.idle()
        assertEquals("native-preview-static", adHeadline(a))

        a.findViewById<View>(R.id.tvUnlock).performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(WallpaperPreviewActivity.RC_REWARD, started.requestCode)
        assertEquals(RewardActivity::class.java.name, started.intent.component!!.className)
        // Starting the reward screen alone must not unlock the wallpaper.
        assertFalse(keys.isUnlocked(7))

        val rc = Robolectric.buildActivity(RewardActivity::class.java, started.intent).create()
        // Right after create the reward screen is still open, and it finishes only after resume
        // and idling.
        assertFalse(rc.get().isFinishing)
        rc.start().resume()
        looper.idle()
        assertTrue(rc.get().isFinishing)
        // The reward screen's own result code is handed back to the preview as it would come from
        // the system.
        val result = shadowOf(rc.get()).resultCode
        assertEquals(Activity.RESULT_OK, result)
        shadowOf(a).receiveResult(started.intent, result, null)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvInstall).visibility)
        assertTrue(keys.isUnlocked(7))

        setPremium()
        // For a premium user the reward screen is built with no intent and must close at once
        // without a reward.
        val noAd = Robolectric.buildActivity(RewardActivity::class.java).create().get()
        assertTrue(noAd.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noAd).resultCode)
    }
}
