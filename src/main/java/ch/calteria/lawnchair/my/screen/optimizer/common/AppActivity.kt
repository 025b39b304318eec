/*
 * Lists apps found by a background search and lets the user tick them, one by one or all together.
 * The button then kills the background processes of every ticked app and opens the finish screen.
 * The integer type extra picks the mode. 3, the default, is the CPU-cooling wording. 4 switches
 * the titles and button to battery wording. appList is shared with the adapter and is filled when
 * the search reports back.
 */
package ch.calteria.lawnchair.my.screen.optimizer.common

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import ch.calteria.lawnchair.my.model.optimizer.App
import ch.calteria.lawnchair.my.screen.common.AppAdapter
import ch.calteria.lawnchair.my.screen.common.SearchAppListener
import ch.calteria.lawnchair.my.screen.common.SearchAppTask
import ch.calteria.lawnchair.my.screen.optimizer.finish.FinishActivity

import com.android.launcher3.R

import kotlinx.android.synthetic.main.activity_apps.*

class AppActivity : AppCompatActivity(), SearchAppListener, AppAdapter.AppAdapterLisneter {
    // The adapter is given this list, so results are copied into it in place and the adapter is
    // then notified, rather than the list being replaced.
    private var appList = ArrayList<App>()
    private var adapter = AppAdapter(R.layout.item_app, appList, this)
    private var type = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apps)

        // If the intent carries no extra, type falls back to 3, the same as the field's initial
        // value.
        type = intent.getIntExtra(EXTRA_TYPE, 3)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        ivBack.setOnClickListener { finish() }

        if (type==4){
            tvTitle.setText(R.string.battery_optimize)
            tvDesc.setText(R.string.battery_optimize_desc)
            tvAllApps.setText(R.string.battery_apps)

            btnClean.setText(R.string.battery_optimize)
        }

        btnClean.setOnClickListener {
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Before the search finishes the list is empty, so nothing is killed. Unchecked apps
            // are left running.
            for (app in appList.filter { it.isChecked }) {
                manager.killBackgroundProcesses(app.applicationInfo.packageName)
            }

            // Only type 3 gets the CPU-cooled message. Every other value, including 4, gets the
            // time-increased message.
            val status = if (type==3) getString(R.string.finish_cpu_cooled)
            else getString(R.string.finish_time_increased)

            startActivity(FinishActivity.makeIntent(this, status, type))
            // Finishing here means Back from the finish screen skips this list.
            finish()
        }

        // Select-all sets every app's checked flag to the box's state and redraws the list so the
        // item checkboxes follow.
        cbDel.setOnCheckedChangeListener { _, isChecked: Boolean ->
            appList.forEach {
                it.isChecked = isChecked
                adapter.notifyDataSetChanged()
            }
        }

        // The search runs asynchronously and delivers its results to onFinishSearchApp. Until then
        // the loading view stays up and the button stays hidden.
        SearchAppTask(this, false).execute()
    }

    override fun onFinishSearchApp(arrayList: ArrayList<App>) {
        appList.clear()
        appList.addAll(arrayList)
        adapter.notifyDataSetChanged()
        flLoading.visibility = View.GONE
        btnClean.visibility = View.VISIBLE
        llContent.visibility = View.VISIBLE
    }

    override fun onCheckItem(app: App) {
    }

    companion object {
        private const val EXTRA_TYPE = "TYPE"

        /**
         * The type is stored under EXTRA_TYPE, which onCreate reads back.
         */
        fun makeIntent(activity: AppCompatActivity, type: Int): Intent {
            val intent = Intent(activity, AppActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            return intent
        }
    }
}
