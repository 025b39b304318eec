/*
 * Shows a permission screen until the app holds CALL_PHONE, READ_CONTACTS and READ_PHONE_STATE
 * plus notification listener access, then starts NLService if allowed and closes. Each onResume
 * re-checks the grants, sets type and hides the layout block that is already satisfied. Pressing
 * OK first requests the runtime permissions, and the permission callback then opens the
 * notification listener settings. Coming back from those settings triggers onResume, which checks
 * everything again. Every exit goes through the overridden finish, which clears
 * ApplicationObserver.IS_NEED_SHOW_INTERSITIAL.
 */
package ch.calteria.lawnchair.my.screen.store.permission

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import ch.calteria.lawnchair.ApplicationObserver
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.Utils
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import ch.calteria.lawnchair.my.services.NLService

import com.android.launcher3.R

class PermissionActivity : AppCompatActivity() {

    lateinit var keyStorage: KeyStorage
    /**
     * Holds one of the NEED_REQUEST_ constants. It decides which permission block updateViews
     * hides.
     */
    private var type: Int = NEED_REQUEST_BOTH

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        keyStorage = RepositoryProvider.provideKeyStorage()
        YandexHelper.reportScreen("Permission Screen")
        initViews()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(onClickListener)
        findViewById<Button>(R.id.btnOk).setOnClickListener(onClickListener)
    }

    /**
     * Runs on first show and again on return from the permission dialog or the settings screen, so
     * grants made outside the app are picked up.
     */
    override fun onResume() {
        super.onResume()
        checkPermission()
    }

    /**
     * The order of the branches matters. Example: CALL_PHONE granted, READ_CONTACTS denied and
     * notification access granted fails the first two tests and gives NEED_REQUEST_FIRST, which
     * hides the notification block.
     */
    private fun checkPermission() {
        val hasCallPermission = Utils.hasPermission(this, Manifest.permission.CALL_PHONE)
        val hasPhoneContactPermission = Utils.hasPermission(this, Manifest.permission.READ_CONTACTS)
        val hasPhoneStatePermission = Utils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)
        val hasNotificationAccess = Utils.isHasAccessToNotification(this)
        if (hasCallPermission && hasPhoneContactPermission && hasPhoneStatePermission && hasNotificationAccess) {
            // NLService.canStartService decides whether to start the service, but the screen
            // closes either way once every grant is present.
            if (NLService.canStartService(this, keyStorage))
                startService(Intent(this, NLService::class.java))
            finish()
        } else if (hasCallPermission && hasPhoneContactPermission && hasPhoneStatePermission) {
            type = NEED_REQUEST_SECOND
        } else if (hasNotificationAccess) {
            type = NEED_REQUEST_FIRST
        } else {
            type = NEED_REQUEST_BOTH
        }
        updateViews()
    }

    private fun updateViews() {
        // BOTH shows both blocks. FIRST hides the notification block. SECOND hides the runtime
        // permission block.
        when (type) {
            NEED_REQUEST_BOTH -> {

            }
            NEED_REQUEST_FIRST -> {
                findViewById<LinearLayout>(R.id.llNotification).visibility = View.GONE
            }
            else -> {
                findViewById<LinearLayout>(R.id.llPermision).visibility = View.GONE
            }
        }
    }

    /**
     * Below API 23 the runtime request is skipped, so the flow goes straight to the notification
     * check. If both groups are already granted, the screen simply closes.
     */
    private fun startRequestPermisson() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.hasPermission(this,
                        Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE))
            checkAllPermissions(RC_PERMISSION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)
        else if (!Utils.isHasAccessToNotification(this)) {
            launchAccessNotification()
        } else finish()
    }

    private fun launchAccessNotification() {
        // Cleared before leaving for the system settings screen, the same as on finish.
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }

    /**
     * The grant results are not inspected. Whether the user allowed or denied the request, missing
     * notification access still opens its settings screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            RC_PERMISSION -> {
                if (!Utils.isHasAccessToNotification(this)) {
                    launchAccessNotification()
                }
            }
            else -> {
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Requests only when at least one of the given permissions is missing, and finishes otherwise.
     * An exception from the request is printed and swallowed, so the screen stays open.
     */
    private fun checkAllPermissions(callbackId: Int, vararg permissionsId: String) {
        if (!Utils.hasPermission(this, *permissionsId)) {
            try {
                ActivityCompat.requestPermissions(this, permissionsId, callbackId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            finish()
        }
    }

    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnOk -> startRequestPermisson()
            R.id.ivClose -> finish()
        }
    }

    /**
     * Overridden so that the close button, the granted path and the request path all clear the
     * flag before closing.
     */
    override fun finish() {
        ApplicationObserver.IS_NEED_SHOW_INTERSITIAL = false
        super.finish()
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult. It shares the value 1 with
         * NEED_REQUEST_BOTH, but the two are used for unrelated purposes.
         */
        const val RC_PERMISSION = 1
        private const val NEED_REQUEST_BOTH = 1
        private const val NEED_REQUEST_FIRST = 2
        private const val NEED_REQUEST_SECOND = 3
    }

}
