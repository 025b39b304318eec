package ch.calteria.lawnchair

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.Utils

import com.android.launcher3.R

/**
 * The home screen: every launchable activity but the hidden ones, by label; a tap starts it.
 */
class LawnchairLauncher : AppCompatActivity() {

    class CacheEntry(val title: String, val icon: Bitmap)

    class LauncherItem(val title: String, val icon: Drawable, val component: ComponentName)

    private val items = ArrayList<LauncherItem>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_launcher_app, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<ImageView>(R.id.ivIcon).setImageDrawable(item.icon)
            holder.itemView.findViewById<TextView>(R.id.tvName).text = item.title
            holder.itemView.setOnClickListener { launch(item) }
        }

        override fun getItemCount() = items.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        loadApps()
    }

    private fun loadApps() {
        val hidden = RepositoryProvider.provideKeyStorage().hiddenApps
        val mainIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        items.clear()
        for (info in packageManager.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER)) {
            // The home screen itself is not listed
            if (info.filter?.hasCategory(Intent.CATEGORY_HOME) == true) continue
            val component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
            if (!hidden.contains(component.flattenToString())) {
                items.add(LauncherItem(info.loadLabel(packageManager).toString(), info.loadIcon(packageManager), component))
            }
        }
        items.sortBy { it.title.toLowerCase() }
        adapter.notifyDataSetChanged()
    }

    private fun launch(item: LauncherItem) {
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(item.component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun openDefaultLauncherClick() {
        Utils.openDefaultLauncherClick(this)
    }

    companion object {
        /** Title and icon of the app just uninstalled, for ClearJunkActivity. */
        var uninstalledCacheEntry: CacheEntry? = null
    }
}
