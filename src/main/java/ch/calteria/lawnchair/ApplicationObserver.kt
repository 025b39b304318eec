package ch.calteria.lawnchair

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

/**
 * Follows the whole app's lifecycle: coming back from the background asks the next screen for
 * the reopen interstitial.
 */
object ApplicationObserver : LifecycleObserver {

    @JvmField
    var IS_NEED_SHOW_INTERSITIAL = false

    private var wasInBackground = false

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        wasInBackground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        if (wasInBackground) {
            wasInBackground = false
            IS_NEED_SHOW_INTERSITIAL = true
        }
    }
}
