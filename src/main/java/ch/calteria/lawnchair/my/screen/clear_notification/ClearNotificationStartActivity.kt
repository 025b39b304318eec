/*
 * Acts as a gate for the notification-clearing feature. When the enable flag is set and
 * notification access is granted, it broadcasts LawnchairApp.ACTION_LAUNCH, opens
 * ClearNotifActivity and closes itself. checkSettings runs in both onCreate and onResume, so
 * coming back from system settings after granting access moves on without another tap. The enable
 * button sets the flag and then either goes straight on or sends the user to the listener
 * settings.
 */
package ch.calteria.lawnchair.my.screen.clear_notification

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity

import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.lock.LockPermissionHintActivity
import ch.calteria.lawnchair.my.screen.utils.Utils
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import ch.calteria.lawnchair.my.services.NLService

import com.android.launcher3.R

import kotlinx.android.synthetic.main.activity_clear_notif_start.*

class ClearNotificationStartActivity : AppCompatActivity() {
    private lateinit var keyStorage: KeyStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear_notif_start)
        keyStorage = RepositoryProvider.provideKeyStorage()
        checkSettings()
        btnEnable.setOnClickListener {
            keyStorage.isClearNotifAppsEnable = true
            openSettings()
        }
    }

    override fun onResume() {
        super.onResume()
        checkSettings()
        YandexHelper.reportScreen("ClearNotifStart Screen")
    }

    private fun startActivityAndLaunchService() {
        sendBroadcast(Intent(LawnchairApp.ACTION_LAUNCH))
        startActivity(Intent(this, ClearNotifActivity::class.java))
        // Finishing keeps Back from returning to this gate screen.
        finish()
    }
    private fun checkSettings() {
        // Both conditions are needed: the flag alone can be true while access is still missing,
        // for example right after tapping the button.
        if (keyStorage.isClearNotifAppsEnable && Utils.isHasAccessToNotification(this)) {
            startActivityAndLaunchService()
        }
    }
    private fun openSettings() {
        val ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners"
        val flat = Settings.Secure.getString(
                contentResolver,
                ENABLED_NOTIFICATION_LISTENERS)
        // The setting is one flat string of listener component names, so a substring check on the
        // package name tells whether this app is already enabled.
        if (flat != null && flat.contains(applicationContext.packageName)) {
            val i = Intent(NLService.ACTION)
            i.putExtra("command", "update")
            sendBroadcast(i)
            startActivityAndLaunchService()
            return
        }
        startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
        // Started after the settings screen so the hint screen is shown on top of it.
        startActivity(Intent(this, LockPermissionHintActivity::class.java))
    }
}
