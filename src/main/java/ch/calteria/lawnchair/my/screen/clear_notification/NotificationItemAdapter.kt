/*
 * RecyclerView adapter for kept notifications. It holds its own copy of the items, shows each with
 * the posting app's icon and label, title, text and time, and passes taps and removals to the
 * listener.
 */
package ch.calteria.lawnchair.my.screen.clear_notification

import android.content.Context
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup

import ch.calteria.lawnchair.my.model.optimizer.NotificationItem

import com.android.launcher3.R

import kotlinx.android.synthetic.main.item_notification.view.*

import java.util.Date

class NotificationItemAdapter(private val context: Context, private val packageManager: PackageManager,
                              private val listener: NotificationItemAdapterLisneter) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val list = ArrayList<NotificationItem>()

    interface NotificationItemAdapterLisneter {
        fun onClickItem(notificationItem: NotificationItem)
        fun onRemoveItem(notificationItem: NotificationItem)
    }

    /**
     * Copies the given list, so later changes to that list do not reach the adapter until the next
     * call.
     */
    fun changeDataSet(list: List<NotificationItem>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        // Removes the item and animates first, then tells the listener, so the owner can drop the
        // item from its own data.
        val item = list.removeAt(position)
        notifyItemRemoved(position)
        listener.onRemoveItem(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        // The posting app may have been removed since; then the icon is cleared and the package
        // name stands in for the label.
        val info = try {
            packageManager.getApplicationInfo(item.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        with(holder.itemView) {
            ivIcon.setImageDrawable(info?.loadIcon(packageManager))
            tvName.text = info?.loadLabel(packageManager) ?: item.packageName
            tvTitle.text = item.title
            tvText.text = item.text
            // Shows the time of day only, in the device's 12- or 24-hour format.
            tvTime.text = DateFormat.getTimeFormat(context).format(Date(item.time))
            setOnClickListener { listener.onClickItem(item) }
        }
    }

    override fun getItemCount() = list.size
}
