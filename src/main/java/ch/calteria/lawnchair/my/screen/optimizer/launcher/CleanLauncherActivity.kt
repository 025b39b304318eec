/*
 * Launches the clean optimizer through the base class routing.
 */
package ch.calteria.lawnchair.my.screen.optimizer.launcher

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ch.calteria.lawnchair.my.screen.optimizer.OptimizerActivity

class CleanLauncherActivity : BaseOptimizerLauncherActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which reads item to pick the screen.
        item = OptimizerActivity.CLEAN
        super.onCreate(savedInstanceState)
    }

    companion object {

        fun makeIntent(context: Context, isNeedLaunchClean: Boolean): Intent {
            val intent = Intent(context, CleanLauncherActivity::class.java)
            // Adding the extra at all, true or false, makes the base try CleanActivity directly,
            // subject to the storage permission check.
            intent.putExtra(EXTA_NEED_LAUNCH_OPTIMIZE, isNeedLaunchClean)
            return intent
        }
    }
}
