/*
 * Shows a full-screen goodbye layout, reports the screen view, then finishes itself after two
 * seconds through a delayed task posted to the current thread's handler.
 */
package ch.calteria.lawnchair.my.screen.store.bye

import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

class ByeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bye)
        YandexHelper.reportScreen("Bye FullScreen")
        Handler().postDelayed({ finish() }, 2000)
    }
}
