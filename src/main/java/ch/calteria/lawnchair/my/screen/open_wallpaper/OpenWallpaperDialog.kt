/*
 * Shows a dialog with no title that the user cannot cancel, and records in KeyStorage that it need
 * not be shown again. Its close icon and OK button share one click handler: OK first starts
 * StartStoreActivity from the host activity, and both buttons then dismiss the dialog.
 */
package ch.calteria.lawnchair.my.screen.open_wallpaper

import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.store.StartStoreActivity
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

class OpenWallpaperDialog: DialogFragment(), View.OnClickListener {

    lateinit var keyStorage: KeyStorage

    companion object {
        val TAG: String = OpenWallpaperDialog::class.java.getSimpleName()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.MyDialog)
        // keyStorage is lateinit and onViewCreated reads it, so it has to be assigned here, since
        // the framework calls onCreate first.
        keyStorage = RepositoryProvider.provideKeyStorage()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_open_wallpaper, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag is cleared as soon as the view is built, not on a button press, so the dialog
        // counts as shown before the user answers.
        keyStorage.setWallpaperDialogNeedShow(false)

        // Back presses and outside touches no longer close it, so only the two buttons below call
        // dismiss.
        isCancelable = false

        this.view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btnOk).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("OpenWallPaper Dialog Screen")
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btnOk) {
            if (activity != null) {
                activity!!.startActivity(Intent(activity!!, StartStoreActivity::class.java))
            }
        }
        dismiss()
    }
}
