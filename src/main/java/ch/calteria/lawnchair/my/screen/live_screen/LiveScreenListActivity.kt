/*
 * An activity that closes itself right after it is created, so starting it shows nothing.
 */
package ch.calteria.lawnchair.my.screen.live_screen

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class LiveScreenListActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.finish()
    }
}
