package ch.calteria.lawnchair.preferences

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Launchable apps with checkboxes; the checked ones are left out of the home screen.
 */
class HiddenAppsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        TODO("Home screen joins, settings, hidden apps, feedback and privacy (jobs J2-J6, J33-J36)")
    }
}
