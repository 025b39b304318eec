/*
 * Builds the privacy activity through create, start and resume, then checks through the WebView's
 * shadow that the last URL it loaded is the bundled politics.htm asset.
 */
package ch.calteria.lawnchair.my.screen.store.main_privacy

import android.webkit.WebView
import com.android.launcher3.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** The store's privacy screen loads the policy from the assets. */
@RunWith(RobolectricTestRunner::class)
class MainPrivacyActivityTest {
    @Test
    fun showsPolicyAsset() {
        val activity = Robolectric.buildActivity(MainPrivacyActivity::class.java).setup().get()
        assertEquals("file:///android_asset/politics.htm", shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
