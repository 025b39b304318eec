/*
 * Routes a launch to one optimizer screen and finishes at once. A subclass sets item before
 * calling super.onCreate, which reads it to pick the target. With the optimize extra present, the
 * matching screen opens directly after ad setup on the application object; without it,
 * OptimizerActivity opens with item as its mode.
 */
package ch.calteria.lawnchair.my.screen.optimizer.launcher

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.screen.optimizer.OptimizerActivity
import ch.calteria.lawnchair.my.screen.optimizer.boost.BoostActivity
import ch.calteria.lawnchair.my.screen.optimizer.clean.CleanActivity
import ch.calteria.lawnchair.my.screen.optimizer.common.AppActivity

import com.android.launcher3.R
import com.android.launcher3.Utilities

open class BaseOptimizerLauncherActivity : AppCompatActivity() {

    // Screen to open: OptimizerActivity.BOOST, CLEAN, COOLER or BATTERY
    var item: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the extra's presence is tested, not its boolean value, so an intent from any
        // subclass's makeIntent lands here even when false is passed.
        if (intent.hasExtra(EXTA_NEED_LAUNCH_OPTIMIZE)) {
            when(item) {
                OptimizerActivity.BOOST -> {
                    (applicationContext as LawnchairApp).initAdHelperAndInter(R.string.ad_inter_boost)
                    startActivity(Intent(this, BoostActivity::class.java))
                }
                OptimizerActivity.CLEAN -> {
                    // Without the runtime storage grant on Android 6.0 and later, the user is sent
                    // through OptimizerActivity instead of CleanActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !Utilities.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startActivity(OptimizerActivity.makeIntent(this, item))
                    } else {
                        (applicationContext as LawnchairApp).initAdHelperAndInter(
                                R.string.ad_inter_clean, R.string.ad_inter_clean2, R.string.ad_inter_clean3)
                        startActivity(Intent(this, CleanActivity::class.java))
                    }
                }
                OptimizerActivity.COOLER -> {
                    (applicationContext as LawnchairApp).initAdHelperAndInter(R.string.ad_inter_cpu)
                    // The AppActivity code does not match item: cpu passes 3 here, battery passes 4
                    // below.
                    startActivity(AppActivity.makeIntent(this, 3))
                }
                OptimizerActivity.BATTERY -> {
                    (applicationContext as LawnchairApp).initAdHelperAndInter(R.string.ad_inter_battery)
                    startActivity(AppActivity.makeIntent(this, 4))
                }
            }
        } else {
            startActivity(OptimizerActivity.makeIntent(this, item))
        }
        // Reached on every path; an item matching no branch, such as the default -1, starts
        // nothing in the extra branch before finishing.
        finish()
    }

    companion object {
        const val EXTA_NEED_LAUNCH_OPTIMIZE = "optimize"
    }
}
