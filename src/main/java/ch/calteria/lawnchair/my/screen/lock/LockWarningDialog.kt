/*
 * Dialog with a lock warning that has a close icon and an enable button. The host context must
 * implement OnDialogListener: onAttach throws if it does not, and onDetach clears the reference. A
 * tap on enable calls onEnableClick and then dismisses the dialog; a tap on close only dismisses
 * it.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import com.android.launcher3.R

class LockWarningDialog : DialogFragment(), View.OnClickListener{

    private var listener: OnDialogListener? = null

    companion object {

        /**
         * Simple class name, used as a fragment tag.
         */
        val TAG: String = LockWarningDialog::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the layout params of the XML root are not applied.
        return inflater.inflate(R.layout.dialog_lock_warning, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // this.view is the view returned by onCreateView, the same one as the parameter.
        this.view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btnEnable).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("LockWarningDialog Screen")
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btnEnable) {
            // The listener is set between onAttach and onDetach, which covers the time clicks can
            // arrive.
            listener!!.onEnableClick()
        }
        // Runs for both controls, so either tap closes the dialog.
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is OnDialogListener) {
            throw RuntimeException(context.toString() + " must implement OnDialogListener")
        } else {
            this.listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    interface OnDialogListener {
        fun onEnableClick()
    }
}
