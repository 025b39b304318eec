/*
 * Hosts four optimizer pages (boost, clean, CPU, battery) in a ViewPager with matching tabs, and
 * opens at the page passed through makeIntent. The page constants serve both as tab positions and
 * as adapter positions, so they must stay in line with getItem. When the clean page calls
 * onCleanClick, the write-storage permission is checked and requested if missing. Once it is held,
 * interstitial ads are set up and CleanActivity starts.
 */
package ch.calteria.lawnchair.my.screen.optimizer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity

import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.screen.optimizer.battery.BatteryFragment
import ch.calteria.lawnchair.my.screen.optimizer.boost.BoostFragment
import ch.calteria.lawnchair.my.screen.optimizer.clean.CleanActivity
import ch.calteria.lawnchair.my.screen.optimizer.clean.CleanFragment
import ch.calteria.lawnchair.my.screen.optimizer.cpu.CpuFragment

import com.android.launcher3.R

class OptimizerActivity : AppCompatActivity(), BoostFragment.OnFragmentListener, CleanFragment.OnFragmentListener, CpuFragment.OnFragmentListener, BatteryFragment.OnFragmentListener {

    companion object {
        private const val EXTRA_TYPE = "type"

        const val BOOST = 0
        const val CLEAN = 1
        const val COOLER = 2
        const val BATTERY = 3

        /**
         * Request code matched in onRequestPermissionsResult; results for any other code start
         * nothing.
         */
        const val RC_WRITE_STORAGE = 1

        fun makeIntent(activity: AppCompatActivity, type: Int): Intent {
            val intent = Intent(activity, OptimizerActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }

    private var currentPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_optimizer)

        // If the extra is missing, the pager opens on BOOST, which is page 0.
        currentPage = intent.getIntExtra(EXTRA_TYPE, BOOST)

        findViewById<ViewPager>(R.id.viewPager).adapter = MyPagerAdapter(supportFragmentManager)

        // setupWithViewPager makes one tab per adapter page, so the getTabAt calls in changeTab
        // depend on this running first.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        changeTab(BOOST, R.string.optimizer_boost, R.drawable.rocket)
        changeTab(CLEAN, R.string.optimizer_clean, R.drawable.clean)
        changeTab(COOLER, R.string.optimizer_cpu, R.drawable.cpu)
        changeTab(BATTERY, R.string.optimizer_battery, R.drawable.battery)

        findViewById<ViewPager>(R.id.viewPager).currentItem = currentPage
    }

    private fun changeTab(position: Int, titleRes: Int, iconRes: Int) {
        // getTabAt returns null for positions outside the four tabs, and the !! then throws, so
        // positions must stay between 0 and 3.
        val tab = findViewById<TabLayout>(R.id.tabs).getTabAt(position)!!
        tab.setCustomView(R.layout.custom_tab)
        tab.setText(getString(titleRes))
        tab.setIcon(iconRes)
    }

    override fun onCleanClick() {
        launchCheckPermisson()
    }

    /**
     * Each call builds a new fragment, and any position other than CLEAN, COOLER or BATTERY gives
     * a BoostFragment, which covers BOOST (0).
     */
    class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                CLEAN -> CleanFragment()
                COOLER -> CpuFragment()
                BATTERY -> BatteryFragment()
                else -> BoostFragment()
            }
        }

        override fun getCount(): Int {
            // Must match the four tabs set up in onCreate.
            return 4
        }
    }

    private fun launchCheckPermisson() {
        // Runtime permissions apply only from API 23; on older versions the activity is started
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkPermissions(RC_WRITE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                launchCleanActivity()
            }
        } else {
            launchCleanActivity()
        }
    }

    private fun checkPermissions(callbackId: Int, vararg permissionsId: String) {
        // The permission is checked again here, so if it is already held, CleanActivity starts
        // without a request.
        if (!hasPermission(*permissionsId)) try {
            ActivityCompat.requestPermissions(this, permissionsId, callbackId)
        } catch (e: Exception) {
            // If the request throws, the error is only printed and nothing is started.
            e.printStackTrace()
        }
        else {
            launchCleanActivity()
        }
    }

    /**
     * Every granted path ends here: interstitial ads are set up with the same three string
     * resources that ClearJunkActivity uses, and then CleanActivity is opened.
     */
    private fun launchCleanActivity() {
        (applicationContext as LawnchairApp).initAdHelperAndInter(R.string.ad_inter_clean, R.string.ad_inter_clean2, R.string.ad_inter_clean3)
        startActivity(Intent(this, CleanActivity::class.java))
    }

    private fun hasPermission(vararg permissionsId: String): Boolean {
        // Starts at true and ANDs in each check, so the result is true only when every permission
        // is granted, and also true for an empty list.
        var result = true

        for (permissionId in permissionsId) {
            result = result && (ContextCompat.checkSelfPermission(this, permissionId) == PackageManager.PERMISSION_GRANTED)
        }

        return result
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            RC_WRITE_STORAGE -> {
                // Only the first result is read, which fits the single permission requested. An
                // empty array or a denial starts nothing.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCleanActivity()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
