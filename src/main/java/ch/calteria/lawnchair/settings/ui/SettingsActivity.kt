package ch.calteria.lawnchair.settings.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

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

    open fun createLaunchFragment(intent: Intent): Fragment {
        TODO("Home screen joins, settings, hidden apps, feedback and privacy (jobs J2-J6, J33-J36)")
    }

    /** There is no settings search; subclasses say whether they would show one. */
    open fun shouldShowSearch() = true

    open fun shouldUseLargeTitle() = true

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
