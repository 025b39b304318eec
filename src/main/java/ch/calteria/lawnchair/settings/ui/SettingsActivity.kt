package ch.calteria.lawnchair.settings.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat

import ch.calteria.lawnchair.my.screen.privacy.PrivacyFragment
import ch.calteria.lawnchair.my.screen.rate.DislikeActivity
import ch.calteria.lawnchair.my.screen.settings.HideAppActivity

import com.android.launcher3.R

/**
 * Hosts createLaunchFragment(intent) in its container; by default the app's own settings screen.
 */
open class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, createLaunchFragment(intent))
                    .commit()
        }
    }

    open fun createLaunchFragment(intent: Intent): Fragment = SettingsFragment()

    /** There is no settings search; subclasses say whether they would show one. */
    open fun shouldShowSearch() = true

    open fun shouldUseLargeTitle() = true

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.settings)
        }

        override fun onPreferenceTreeClick(preference: Preference): Boolean {
            when (preference.key) {
                "pref_hidden_apps" -> startActivity(Intent(activity, HideAppActivity::class.java))
                "pref_feedback" -> startActivity(Intent(activity, DislikeActivity::class.java))
                "pref_privacy" -> fragmentManager!!.beginTransaction()
                        .replace(R.id.container, PrivacyFragment()).addToBackStack(null).commit()
                else -> return super.onPreferenceTreeClick(preference)
            }
            return true
        }
    }
}
