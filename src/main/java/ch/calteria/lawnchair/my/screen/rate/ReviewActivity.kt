/*
 * Collects free-text feedback and passes it to an email app as a prefilled mailto message. A text
 * watcher keeps the send button clickable only while the field holds text. Sending closes the
 * screen, and each resume passes a screen name to YandexHelper.reportScreen.
 */
package ch.calteria.lawnchair.my.screen.rate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

class ReviewActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_review)
    findViewById<EditText>(R.id.etReview).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        // Re-reads the field after every edit: clearing it disables the button, and any character,
        // even a space, enables it.
        findViewById<Button>(R.id.btnSend).isClickable = !TextUtils.isEmpty(findViewById<EditText>(R.id.etReview).text.toString())
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

    })
    findViewById<Button>(R.id.btnSend).setOnClickListener {
      sendEmail()
      // Runs whether or not an email app was found, so a failed send still closes the screen after
      // the toast is queued.
      finish()
    }
    // The watcher fires only on edits, so the starting state is set here.
    findViewById<Button>(R.id.btnSend).isClickable = false
  }

  override fun onResume() {
    super.onResume()
    YandexHelper.reportScreen("Review Screen")
  }

  private fun sendEmail() {
    val intent = Intent(Intent.ACTION_SENDTO)
    // Each part is percent-encoded so that spaces, '&' or '?' in the review cannot split the
    // query; for example, a body of "a&b" becomes "a%26b".
    val uriString = "mailto:" + Uri.encode(getString(R.string.email)) + "?subject=" + Uri.encode(getString(R.string.app_name)) + "&body=" + Uri.encode(findViewById<EditText>(R.id.etReview).text.toString())
    intent.data = Uri.parse(uriString)

    try {
      startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      Toast.makeText(this, getString(R.string.email_app_not_found), Toast.LENGTH_LONG).show()
    }
  }

}
