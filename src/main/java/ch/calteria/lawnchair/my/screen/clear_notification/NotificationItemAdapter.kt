package ch.calteria.lawnchair.my.screen.clear_notification

import android.content.Context
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import ch.calteria.lawnchair.my.model.optimizer.NotificationItem

class NotificationItemAdapter(private val context: Context, private val packageManager: PackageManager,
                              private val listener: NotificationItemAdapterLisneter) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface NotificationItemAdapterLisneter {
        fun onClickItem(notificationItem: NotificationItem)
        fun onRemoveItem(notificationItem: NotificationItem)
    }

    fun changeDataSet(list: List<NotificationItem>) {
        TODO("Notification cleaner: enable, collect and clear, ignore list (J20-J22)")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        TODO("Notification cleaner: enable, collect and clear, ignore list (J20-J22)")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        TODO("Notification cleaner: enable, collect and clear, ignore list (J20-J22)")
    }

    override fun getItemCount() = 0
}
