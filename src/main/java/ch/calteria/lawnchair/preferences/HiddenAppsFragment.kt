package ch.calteria.lawnchair.preferences

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import ch.calteria.lawnchair.my.repository.RepositoryProvider

import com.android.launcher3.R

/**
 * Launchable apps with checkboxes; the checked ones are left out of the home screen.
 */
class HiddenAppsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val pm = inflater.context.packageManager
        val keyStorage = RepositoryProvider.provideKeyStorage()
        val hidden = keyStorage.hiddenApps
        val apps = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), PackageManager.GET_RESOLVED_FILTER)
                .filter { it.filter?.hasCategory(Intent.CATEGORY_HOME) != true }
                .sortedBy { it.loadLabel(pm).toString().toLowerCase() }
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    inflater.inflate(R.layout.item_app, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val info = apps[position]
                val key = ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToString()
                holder.itemView.findViewById<ImageView>(R.id.ivIcon).setImageDrawable(info.loadIcon(pm))
                holder.itemView.findViewById<TextView>(R.id.tvName).text = info.loadLabel(pm)
                val check = holder.itemView.findViewById<CheckBox>(R.id.cbCheck)
                check.setOnCheckedChangeListener(null)
                check.isChecked = hidden.contains(key)
                check.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) hidden.add(key) else hidden.remove(key)
                    keyStorage.hiddenApps = hidden
                }
                holder.itemView.setOnClickListener { check.toggle() }
            }

            override fun getItemCount() = apps.size
        }
        return list
    }
}
