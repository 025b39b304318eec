/*
 * On every resume, opens ReopenActivity when the shared ApplicationObserver flag is set, then
 * clears that flag.
 */
package ch.calteria.lawnchair.my.screen.store.parent

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.app.AppCompatActivity

import ch.calteria.lawnchair.ApplicationObserver
import ch.calteria.lawnchair.my.screen.reopen.ReopenActivity

@SuppressLint("Registered")
abstract class ParentActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        if (ApplicationObserver.IS_NEED_SHOW_INTERSITIAL) {
            showReopenActivity()
        }
        // The flag is cleared whether or not it was set, so one raised flag leads to a single
        // ReopenActivity launch.
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
    }

    private fun showReopenActivity() {
        val intent = Intent(this, ReopenActivity::class.java)
        startActivity(intent)
    }

}
