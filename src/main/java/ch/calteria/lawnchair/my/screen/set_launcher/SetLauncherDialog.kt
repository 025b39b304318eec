/*
 * Dialog that asks the user to make this app the default launcher. Each creation stores the
 * current time through KeyStorage.setTimeSetLauncherShow, and OK calls openDefaultLauncherClick on
 * the hosting LawnchairLauncher. OK and the close icon both dismiss the dialog.
 */
package ch.calteria.lawnchair.my.screen.set_launcher

import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import ch.calteria.lawnchair.LawnchairLauncher
import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

class SetLauncherDialog : DialogFragment(), View.OnClickListener {

  /**
   * Assigned in onCreate, before any other use.
   */
  private lateinit var keyStorage: KeyStorage


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    keyStorage = RepositoryProvider.provideKeyStorage()
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog)
    // Stamped in epoch milliseconds on every onCreate, so recreation after a configuration change
    // records a new time too.
    keyStorage.setTimeSetLauncherShow(System.currentTimeMillis())
  }

  override
  fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflated with a null parent, so the root's layout params from XML are not applied.
    return inflater.inflate(R.layout.dialog_set_launcher, null)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // getView() is non-null here because onCreateView returned the inflated layout.
    getView()!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
    getView()!!.findViewById<Button>(R.id.btnOk).setOnClickListener(this)
  }

  override fun onResume() {
    super.onResume()
    YandexHelper.reportScreen("SetLauncher Dialog Screen")
  }

  override fun onClick(view: View) {
    // Only OK opens the chooser; the close icon just dismisses.
    if (view.id == R.id.btnOk) {
      // The cast below requires the host activity to be a LawnchairLauncher; any other host throws
      // ClassCastException.
      if (activity != null) {
        (activity as LawnchairLauncher).openDefaultLauncherClick()
      }
    }
    dismiss()
  }

  companion object {
    val TAG: String = SetLauncherDialog::class.java.simpleName
  }
}
