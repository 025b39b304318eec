/*
 * Shows the apps that SearchAppTask finds, each with a checkbox, and treats an unchecked app as
 * ignored, keeping the ignored package names in a set that is read from KeyStorage and written
 * back whole after every toggle. onCreate must load that set before it starts the search, because
 * onFinishSearchApp reads it. A master checkbox stores the feature's enable flag and shows a
 * shadow overlay over the list while the feature is off. Leaving the screen broadcasts an "update"
 * command on NLService.ACTION and, if the feature is off, goes back to the start screen.
 */
package ch.calteria.lawnchair.my.screen.clear_notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import ch.calteria.lawnchair.my.model.optimizer.App
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.common.AppAdapter
import ch.calteria.lawnchair.my.screen.common.SearchAppListener
import ch.calteria.lawnchair.my.screen.common.SearchAppTask
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import ch.calteria.lawnchair.my.services.NLService

import com.android.launcher3.R

import kotlinx.android.synthetic.main.activity_clear_notification_ignore.*

class ClearNotificationIgnoreActivity : AppCompatActivity(), SearchAppListener, AppAdapter.AppAdapterLisneter {
    private val appList = ArrayList<App>()
    // The adapter keeps this same list instance, so it is refilled in place rather than replaced.
    private val adapter = AppAdapter(R.layout.item_app2, appList, this)
    private lateinit var keyStorage: KeyStorage
    private lateinit var appsIgnore: MutableSet<String>

    override fun onFinishSearchApp(arrayList: ArrayList<App>) {
        arrayList.forEach {
            // Only saved ignored packages are forced to unchecked; every other app keeps the
            // isChecked value the search gave it.
            if (appsIgnore.contains(it.applicationInfo.packageName)) {
                it.isChecked = false
            }
        }
        // Ignored (unchecked) apps go first
        arrayList.sortBy { it.isChecked }
        appList.clear()
        appList.addAll(arrayList)
        adapter.notifyDataSetChanged()
        // Swaps the loading indicator for the content once the list is filled.
        pbLoading.visibility = View.GONE
        llContent.visibility = View.VISIBLE
    }

    override fun onCheckItem(app: App) {
        val packageName = app.applicationInfo.packageName
        // By the time this is called, isChecked already holds the new state, so unchecked means
        // the user just marked the app as ignored.
        if (!app.isChecked) {
            appsIgnore.add(packageName)
        } else {
            if (appsIgnore.contains(packageName)) {
                appsIgnore.remove(packageName)
            }
        }
        // Writes the whole set back so the stored value matches after each single toggle.
        keyStorage.clearNotifIgnoreApps = appsIgnore
    }

    override fun onBackPressed() {
        // Sent on every exit so that receivers of NLService.ACTION see the "update" command after
        // the settings change.
        val i = Intent(NLService.ACTION)
        i.putExtra("command", "update")
        sendBroadcast(i)
        if (!keyStorage.isClearNotifAppsEnable) {
            val intent = Intent(this, ClearNotificationStartActivity::class.java)
            // CLEAR_TOP removes any activities above an existing start screen in the task, so the
            // user lands on it rather than on a second copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("ClearNotifIgnore Screen")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear_notification_ignore)
        keyStorage = RepositoryProvider.provideKeyStorage()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        ivBack.setOnClickListener { onBackPressed() }
        // Consumes clicks so the list underneath can't be used while disabled
        viewShadow.setOnClickListener {  }
        cbCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            keyStorage.isClearNotifAppsEnable = isChecked
            if (isChecked) {
                viewShadow.visibility = View.GONE
            } else {
                viewShadow.visibility = View.VISIBLE
                // Turning the feature off also removes this app's summary notification.
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // SUMMARY_ID is cancelled through this app's NotificationManager, so only a
                // notification this app posted under that id is removed.
                manager.cancel(NLService.SUMMARY_ID)
            }
        }
        // Must run before the search starts, because onFinishSearchApp reads appsIgnore.
        appsIgnore = keyStorage.clearNotifIgnoreApps
        SearchAppTask(this, true).execute()
    }
}
