/*
 * First step of lock setup: it lists apps with checkboxes and saves the checked ones as the apps
 * to lock. If a lock key is already stored, it opens LockCreateActivity in LOGIN mode instead.
 * SearchAppTask calls back into onFinishSearchApp, which fills appList, and the adapter shows that
 * list. The check-all box and the block button read and change the same App objects through their
 * isChecked flag. The block button stores the checked package names and then opens CREATE mode.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import ch.calteria.lawnchair.my.model.optimizer.App
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.common.AppAdapter
import ch.calteria.lawnchair.my.screen.common.SearchAppListener
import ch.calteria.lawnchair.my.screen.common.SearchAppTask
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import com.android.launcher3.R

class LockStartActivity : AppCompatActivity(), SearchAppListener, AppAdapter.AppAdapterLisneter {

    private lateinit var keyStorage: KeyStorage

    /**
     * The adapter holds this same list instance, so the list is only changed in place and never
     * replaced.
     */
    private var appList: ArrayList<App> = arrayListOf()
    private var adapter: AppAdapter = AppAdapter(R.layout.item_lock_app, appList, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_start)
        keyStorage = RepositoryProvider.provideKeyStorage()
        // When a lock key is already stored, app selection is skipped and the login mode is
        // opened instead.
        if(!TextUtils.isEmpty(keyStorage.keyLock)){
            startActivity(LockCreateActivity.makeIntent(this, LockCreateActivity.LOGIN))
            // finish() does not end onCreate, so the setup below still runs for this instance.
            finish()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        findViewById<Button>(R.id.btnBlock).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A set, so a package that appears twice is stored once; with nothing checked an
                // empty set is saved.
                val lockApps = mutableSetOf<String>()
                appList.forEach {
                    if (it.isChecked) {
                        lockApps.add(it.applicationInfo.packageName)
                    }
                }
                // Saved before the next screen starts, so the create mode can see the selection.
                keyStorage.setLockApps(lockApps)
                startActivity(LockCreateActivity.makeIntent(this@LockStartActivity, LockCreateActivity.CREATE))
                finish()
            }
        })
        findViewById<CheckBox>(R.id.cbCheckAll).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, check: Boolean) {
                appList.forEach {
                    // Every app gets the box's new state, so unchecking clears the whole
                    // selection.
                    it.isChecked = check
                    adapter.notifyDataSetChanged()
                }
            }
        })
        SearchAppTask(this, true).execute()
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("LockStart Screen")
    }

    override fun onFinishSearchApp(list: ArrayList<App>) {
        // Clearing and refilling keeps the list the adapter holds, so notifyDataSetChanged shows
        // the new items.
        appList.clear()
        appList.addAll(list)
        adapter.notifyDataSetChanged()
        // The loading overlay stays up until the first result comes in; only then do the list and
        // the block button appear.
        findViewById<FrameLayout>(R.id.flLoading).visibility = View.GONE
        findViewById<Button>(R.id.btnBlock).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llContent).visibility = View.VISIBLE
    }

    /**
     * The selection is read from each App's isChecked when block is pressed, so nothing is tracked
     * here.
     */
    override fun onCheckItem(app: App) {
    }
}
