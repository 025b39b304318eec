/*
 * Settings screen for the lock feature, built on SettingsActivity with search and the large title
 * turned off and an up arrow in the action bar. Its nested fragment inflates R.xml.lock_preference
 * and sends two preference events back to the host activity. A click on the reset entry opens
 * LockCreateActivity, and a change to the block toggle sends a CHANGE_PREF broadcast. The fragment
 * casts its activity to LockPreferenceActivity, so it must be hosted here.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import ch.calteria.lawnchair.settings.ui.SettingsActivity
import com.android.launcher3.R

class LockPreferenceActivity : SettingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun createLaunchFragment(intent: Intent): Fragment {
        // The intent is ignored, so this screen always opens the same fragment.
        return MyPreferenceFragment()
    }

    override fun shouldShowSearch(): Boolean {
        return false
    }

    override fun shouldUseLargeTitle(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("LockPreference Screen")
    }

    class MyPreferenceFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.lock_preference)
            val resetPass = findPreference("pref_reset_pass")
            val serviceEnable = findPreference("pref_lock_settings_block")
            resetPass.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                (activity as LockPreferenceActivity).resetPass()
                // Returning true marks the click as handled.
                true
            }
            serviceEnable.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _: Preference, _: Any? ->
                (activity as LockPreferenceActivity).sendUpdatePref()
                // Returning true accepts the new value so the preference keeps it.
                true
            }
        }
    }

    fun resetPass() {
        // Mode 3 is passed to LockCreateActivity as is.
        startActivity(LockCreateActivity.makeIntent(this, 3))
    }

    fun sendUpdatePref() {
        // The broadcast carries only the action and no extras, so receivers have to read the
        // settings again themselves.
        val intent = Intent(LockHelper.CHANGE_PREF)
        sendBroadcast(intent)
    }
}
