/*
 * Reads and edits the Repository's shared notification LiveData, so changes reach every observer
 * of that list.
 */
package ch.calteria.lawnchair.my.screen.clear_notification

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel

import ch.calteria.lawnchair.my.model.optimizer.NotificationItem
import ch.calteria.lawnchair.my.repository.RepositoryProvider

class NotificationViewModel : ViewModel() {

    private val notificationList = RepositoryProvider.provideRepository().notificationList

    fun getNotificationListLiveData(): LiveData<List<NotificationItem>> = notificationList

    fun removeNotificationItem(notificationItem: NotificationItem) {
        // Builds a new list without the item. NotificationItem is not a data class, so only that
        // same object is removed.
        notificationList.value = notificationList.value.orEmpty() - notificationItem
    }

    fun clearNotificationItemList() {
        notificationList.value = emptyList()
    }
}
