/*
 * Lists the installed apps with check marks and keeps the set of locked package names in
 * KeyStorage. onCreate loads the stored set and starts SearchAppTask, whose result arrives in
 * onFinishSearchApp. That method marks and sorts the apps, drops stored packages that were not
 * found, saves the set and reveals the list. Each toggle in onCheckItem saves the whole set and
 * broadcasts LockHelper.CHANGE_PREF. After loading and on each later resume,
 * launchCheckUsageAccess either makes sure a native ad is loading or shows LockWarningDialog,
 * whose enable callback opens the system settings together with a hint screen.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.model.optimizer.App
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.common.AppAdapter
import ch.calteria.lawnchair.my.screen.common.SearchAppListener
import ch.calteria.lawnchair.my.screen.common.SearchAppTask
import ch.calteria.lawnchair.my.screen.utils.SystemUtils
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import com.android.launcher3.R

class LockListActivity : AppCompatActivity(), SearchAppListener, AppAdapter.AppAdapterLisneter, LockWarningDialog.OnDialogListener {


    /**
     * The adapter calls this after a row's check state changes, so app.isChecked already holds the
     * new state. The whole set is saved before the broadcast, so receivers that re-read storage
     * see the change.
     */
    override fun onCheckItem(app: App) {

        val packageName = app.applicationInfo.packageName
        if (app.isChecked) {
            appsLocked.add(packageName)
        } else {
            if (appsLocked.contains(packageName)) {
                appsLocked.remove(packageName)
            }
        }
        keyStorage.setLockApps(appsLocked)

        sendBroadcast(Intent(LockHelper.CHANGE_PREF))
    }

    /**
     * This is assigned in onCreate before the search task starts, and onFinishSearchApp replaces
     * it with the pruned set.
     */
    private lateinit var appsLocked: MutableSet<String>

    private lateinit var keyStorage: KeyStorage

    private var appList = ArrayList<App>()

    /**
     * The adapter holds this same appList instance, so onFinishSearchApp refills the list in place
     * instead of assigning a new one.
     */
    private var adapter = AppAdapter(R.layout.item_lock_app2, appList, this)

    /**
     * This is true only between onResume and onPause, so the warning dialog fragment is never
     * shown while the activity is not in the foreground.
     */
    private var canShowDialog = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_list)

        keyStorage = RepositoryProvider.provideKeyStorage()

        (findViewById<RecyclerView>(R.id.recyclerView)).layoutManager = LinearLayoutManager(this@LockListActivity)
        (findViewById<RecyclerView>(R.id.recyclerView)).adapter = adapter

        (findViewById<ImageView>(R.id.ivBack)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        (findViewById<ImageView>(R.id.ivSettings)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@LockListActivity, LockPreferenceActivity::class.java))
            }
        })


        appsLocked = keyStorage.getLockApps()

        // The results come back through onFinishSearchApp, which is this activity's
        // SearchAppListener callback.
        SearchAppTask(this, true).execute()

    }

    override fun onResume() {
        super.onResume()
        canShowDialog = true

        YandexHelper.reportScreen("LockList Screen")

        // The list stays empty until the first search finishes, and that search runs the check
        // itself. Later resumes, such as returning from the usage-access settings, repeat the
        // check.
        if(appList.size>0){
            launchCheckUsageAccess()
        }

    }

    override fun onPause() {
        super.onPause()
        canShowDialog = false
    }

    private fun launchCheckUsageAccess() {

        // The dialog path is reached only when stat access is not set and isNoOption returns true.
        // In every other case, only the native ad is requested if it is missing.
        if (SystemUtils.isStatAccessPermissionSet(this) || !SystemUtils.isNoOption(this)) {

            if ((applicationContext as LawnchairApp).nativeAd == null) {
                (applicationContext as LawnchairApp).loadNativeAd()
            }

            return
        }
        if (canShowDialog) {

            // Looking up the tag keeps a second copy of the dialog from being stacked over one
            // that is already showing after repeated resumes.
            val fragment = supportFragmentManager.findFragmentByTag(LockWarningDialog.TAG)

            if (fragment == null) {
                LockWarningDialog().show(supportFragmentManager, LockWarningDialog.TAG)
            }
        }
    }



    override fun onEnableClick() {

        // This opens the system usage-access settings and, right after, the video hint screen that
        // shows how to grant access.
        startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), RESULT_ACTION_USAGE_ACCESS_SETTINGS)
        startActivity(Intent(this@LockListActivity, LockPermissionHintActivity::class.java))
    }

    override fun onFinishSearchApp(arrayList: ArrayList<App>) {

        val appPackages = LinkedHashSet<String>()
        val validApps = LinkedHashSet<String>()

        for (app in arrayList) {
            val packageName = app.applicationInfo.packageName
            appPackages.add(packageName)
            app.isChecked = appsLocked.contains(packageName)
        }

        // Apps that are checked move to the front. For example, [A unchecked, B checked, C
        // checked] becomes [B, C, A], and apps with the same state keep their relative order.
        arrayList.sortWith(Comparator { app1, app2 -> java.lang.Boolean.compare(app2.isChecked, app1.isChecked) })

        // Stored packages that the search did not return are dropped, and the stored order is
        // kept. For example, a stored {x, y} with only y found becomes {y}, which is then saved.
        for (app in appsLocked) {
            if (appPackages.contains(app)) {
                validApps.add(app)
            }
        }
        appsLocked = validApps

        keyStorage.setLockApps(appsLocked)

        appList.clear()
        appList.addAll(arrayList)
        adapter.notifyDataSetChanged()

        (findViewById<FrameLayout>(R.id.flLoading)).visibility = View.GONE
        (findViewById<LinearLayout>(R.id.llContent)).visibility = View.VISIBLE

        // The first check runs here, once the list has become visible.
        launchCheckUsageAccess()

    }


    companion object {

        private var RESULT_ACTION_USAGE_ACCESS_SETTINGS = 1
    }
}
