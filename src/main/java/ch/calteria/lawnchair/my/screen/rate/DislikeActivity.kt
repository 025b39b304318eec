/*
 * Shows a dislike layout for three seconds, then opens the review screen in its place; the delayed
 * task is posted in onCreate and cleared in onDestroy.
 */
package ch.calteria.lawnchair.my.screen.rate

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

class DislikeActivity : AppCompatActivity() {
  private val handler = Handler()

  /**
   * The empty body discards the back key, so back cannot close this screen before the delay ends.
   */
  override fun onBackPressed() {
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_dislike)

    // Runs after 3000 ms; finish() after startActivity keeps this screen out of the back stack.
    handler.postDelayed({
      val intent = Intent(this, ReviewActivity::class.java)
      startActivity(intent)
      finish()
    }, 3000)
  }

  override fun onResume() {
    super.onResume()
    YandexHelper.reportScreen("Dislike Screen")
  }

  override fun onDestroy() {
    super.onDestroy()
    // A screen destroyed within the delay opens no review screen.
    handler.removeCallbacksAndMessages(null)
  }

}
