/*
 * Shows a dialog with no title bar, the FullDialog style and a transparent window, offering OK,
 * Not now and close buttons. The fragment must be attached to a context that implements
 * OnDialogListener, and it holds that listener only between onAttach and onDetach. Any button
 * dismisses the dialog, and only OK calls onRateClick first.
 */
package ch.calteria.lawnchair.my.screen.store.rate_us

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

class RateUsDialog : DialogFragment() {

    private var listener: OnDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullDialog)
        YandexHelper.reportScreen("RateUsDialog Screen")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout's root params are not taken from a container.
        // dialog and its window are assumed present at this point.
        val v = inflater.inflate(R.layout.dialog_rate_us, null)
        dialog!!.window!!.setBackgroundDrawableResource(R.color.transparent)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnNotNow).setOnClickListener(onClickListener)
        requireView().findViewById<Button>(R.id.btnOk).setOnClickListener(onClickListener)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(onClickListener)
    }

    // support-fragment 28 has no requireView()
    private fun requireView(): View = view!!

    /**
     * Fails fast with a RuntimeException when the host does not implement OnDialogListener, so a
     * click never silently loses the callback.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is OnDialogListener) {
            listener = activity
        } else {
            throw RuntimeException("$activity must implement OnDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped here so the fragment keeps no reference to a detached host.
        listener = null
    }

    /**
     * Clicks from Not now and close skip the callback, and every click ends in dismiss.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.btnOk ->
                listener?.onRateClick()
        }
        dismiss()
    }

    interface OnDialogListener {
        fun onRateClick()
    }

    companion object {
        val TAG = RateUsDialog::class.java.simpleName
    }
}
