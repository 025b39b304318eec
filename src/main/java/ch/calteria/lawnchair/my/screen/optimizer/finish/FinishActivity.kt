package ch.calteria.lawnchair.my.screen.optimizer.finish

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity

class FinishActivity : AppCompatActivity() {

    companion object {
        fun makeIntent(context: Context, status: String, type: Int): Intent {
            TODO("Optimizer: tabs, boost, clean, CPU, battery, shortcuts, finish screen and junk after uninstall (J6 screen, J13-J19)")
        }
    }
}
