package ch.calteria.lawnchair.my.screen.utils

import android.util.Log

object YandexHelper {
    private const val TAG = "YandexHelper"

    // Analytics stand-in: no analytics service here, the screen name is only logged.
    fun reportScreen(name: String) {
        Log.i(TAG, "screen: $name")
    }
}
