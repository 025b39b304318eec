/*
 * Builds a name-sorted list of apps that have a launcher entry, off the main thread, and hands it
 * to the activity that started the task. doInBackground queries the package manager for
 * ACTION_MAIN and CATEGORY_LAUNCHER activities and skips some entries. It skips entries without
 * application info, system apps unless isIncludeSystem is set, and entries whose filter declares
 * the HOME category, then wraps the rest as checked App objects. onPostExecute casts the activity
 * to SearchAppListener, so that activity must implement it. If the activity is already gone, the
 * result is an empty list or delivery is skipped.
 */
package ch.calteria.lawnchair.my.screen.common

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.support.v7.app.AppCompatActivity

import ch.calteria.lawnchair.my.model.optimizer.App

import java.lang.ref.WeakReference

class SearchAppTask(appActivity : AppCompatActivity,
                    private val isIncludeSystem : Boolean) : AsyncTask<Void, Void, ArrayList<App>>() {

    /**
     * A weak reference lets the activity be collected if it is destroyed while the query runs.
     */
    private var activityRef: WeakReference<AppCompatActivity>? = WeakReference(appActivity)

    override fun doInBackground(vararg voids: Void?): ArrayList<App> {
        val packageList = ArrayList<App>()

        if (activityRef!!.get() != null) {
            val activity = activityRef!!.get()

            val pm = activity!!.packageManager
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

            // GET_RESOLVED_FILTER fills info.filter for the HOME check below; an app with several
            // launcher activities is added once per activity.
            for (info in pm.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER)) {
                val aInfo = info.activityInfo.applicationInfo
                // Reads as aInfo == null || (!isIncludeSystem && (flags and FLAG_SYSTEM) != 0), so
                // system apps pass only when isIncludeSystem is true.
                if (aInfo == null || !isIncludeSystem && aInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                    continue
                }

                // Skip launcher apps
                if (info.filter != null && info.filter.hasCategory("android.intent.category.HOME")) {
                    continue
                }


                // Append the components
                packageList.add(App(aInfo.loadLabel(pm).toString(), aInfo, true))
            }

            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha", since uppercase
            // letters come first.
            packageList.sortWith(Comparator { app1, app2 -> app1.name.compareTo(app2.name) })
        }
        return packageList
    }

    override fun onPostExecute(arrayList: ArrayList<App>) {
        super.onPostExecute(arrayList)
        val activity = activityRef!!.get()
        if (activity != null) {
            (activity as SearchAppListener).onFinishSearchApp(arrayList)
            // Cleared after delivery so the finished task no longer points at the activity.
            activityRef!!.clear()
        }
    }
}
