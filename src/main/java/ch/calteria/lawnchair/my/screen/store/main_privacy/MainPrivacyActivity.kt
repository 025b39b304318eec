/*
 * Shows the privacy policy from a bundled HTML asset in a WebView, with a title and a back button
 * that acts like the system back key.
 */
package ch.calteria.lawnchair.my.screen.store.main_privacy

import android.os.Bundle
import android.view.View

import ch.calteria.lawnchair.my.screen.store.parent.ParentActivity
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

import kotlinx.android.synthetic.main.activity_privacy.*

class MainPrivacyActivity : ParentActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        YandexHelper.reportScreen("Privacy Screen")
        initViews()
    }

    private fun initViews() {
        tvTitle.setText(R.string.privacy_policy)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        // Overview mode zooms out so the page first appears fitted to the WebView's width.
        webView.settings.loadWithOverviewMode = true
        webView.loadUrl("file:///android_asset/politics.htm")
    }

}
