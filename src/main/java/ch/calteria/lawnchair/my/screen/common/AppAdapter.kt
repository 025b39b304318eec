/*
 * Shows App entries in a RecyclerView, each row with an icon, a name and a checkbox, and keeps
 * each entry's isChecked flag in step with its checkbox. onBindViewHolder fills an AppHolder from
 * appList and stores the row position in the checkbox tag. One click listener serves every row: it
 * reads that tag back to find the entry, flips isChecked on the model and hands the entry to the
 * AppAdapterLisneter. The adapter changes the App objects in the list it was given, so the caller
 * sees the new isChecked values in its own list.
 */
package ch.calteria.lawnchair.my.screen.common

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import ch.calteria.lawnchair.my.model.optimizer.App
import ch.calteria.lawnchair.my.screen.utils.Images

import com.android.launcher3.R

import java.util.ArrayList

/**
 * layout is the row resource inflated for every row; it must contain views with ids ivIcon, tvName
 * and cbCheck, because AppHolder looks them up.
 */
class AppAdapter(private val layout: Int,
                 private val appList: ArrayList<App>,
                 private val adapterListener: AppAdapterLisneter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)
        return AppHolder(view)
    }

    override fun onBindViewHolder(baseHolder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = baseHolder as AppHolder
        viewHolder.bind(appList[position])

        // The position goes into the tag so the shared listener can map a click back to its entry;
        // it holds only until the row is bound again.
        viewHolder.cbDel.tag = position

        viewHolder.cbDel.setOnClickListener(internalListener)
    }

    override fun getItemCount(): Int {
        return appList.count()
    }

    /**
     * The model flag flips before the callback, so onCheckItem already sees the new isChecked
     * value; the CheckBox has toggled its own state on the click, so no rebind is needed.
     */
    private val internalListener = View.OnClickListener {
        val position = it.tag as Int

        appList[position].isChecked = !appList[position].isChecked

        adapterListener.onCheckItem(appList[position])
    }


    inner class AppHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivIcon: ImageView
        var tvName: TextView
        var cbDel: CheckBox

        init {
            ivIcon = itemView.findViewById(R.id.ivIcon)
            tvName = itemView.findViewById(R.id.tvName)
            cbDel = itemView.findViewById(R.id.cbCheck)
        }

        @SuppressLint("DefaultLocale")
        fun bind(app: App) {
            tvName.text = app.name
            Images.loadImageFromAppInfo(ivIcon, app.applicationInfo)
            // Restores the state from the model, because a recycled holder still shows the
            // checkbox state of its previous row.
            cbDel.isChecked = app.isChecked
        }
    }

    interface AppAdapterLisneter {
        fun onCheckItem(app: App)
    }
}
