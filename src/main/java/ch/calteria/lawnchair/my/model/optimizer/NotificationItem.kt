package ch.calteria.lawnchair.my.model.optimizer

/**
 * A notification kept by the notification cleaner.
 */
class NotificationItem(val packageName: String, val title: String, val text: String, val time: Long)
