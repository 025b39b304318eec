package ch.calteria.lawnchair.my.services

import android.content.Context
import android.service.notification.NotificationListenerService

import ch.calteria.lawnchair.my.repository.KeyStorage

class NLService : NotificationListenerService() {

    companion object {
        fun canStartService(context: Context, keyStorage: KeyStorage): Boolean {
            TODO("Notification cleaner: enable, collect and clear, ignore list (J20-J22)")
        }
    }
}
