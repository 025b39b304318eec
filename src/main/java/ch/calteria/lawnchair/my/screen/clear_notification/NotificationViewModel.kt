package ch.calteria.lawnchair.my.screen.clear_notification

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import ch.calteria.lawnchair.my.model.optimizer.NotificationItem

class NotificationViewModel : ViewModel() {

    fun getNotificationListLiveData(): LiveData<List<NotificationItem>> {
        TODO("Notification cleaner: enable, collect and clear, ignore list (J20-J22)")
    }

    fun removeNotificationItem(notificationItem: NotificationItem) {
        TODO("Notification cleaner: enable, collect and clear, ignore list (J20-J22)")
    }

    fun clearNotificationItemList() {
        TODO("Notification cleaner: enable, collect and clear, ignore list (J20-J22)")
    }
}
