/*
 * Hosts the hidden-apps settings screen: the base settings activity opens HiddenAppsFragment with
 * search and the large title turned off, and the action bar shows an up arrow.
 */
package ch.calteria.lawnchair.my.screen.settings

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import ch.calteria.lawnchair.preferences.HiddenAppsFragment
import ch.calteria.lawnchair.settings.ui.SettingsActivity

class HideAppActivity : SettingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun createLaunchFragment(intent: Intent): Fragment = HiddenAppsFragment()
    override fun shouldShowSearch(): Boolean = false
    override fun shouldUseLargeTitle(): Boolean = false
}
