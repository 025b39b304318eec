/*
 * Shows an exit confirmation dialog with Exit and Stay buttons and, for non-premium users, a
 * native ad. The hosting activity must implement OnDialogListener; onAttach throws if it does not.
 * Exit calls onExitClick before dismissing, while Stay only dismisses. The ad loads asynchronously
 * after the view is created and is placed into adView only if the dialog's view still exists.
 */
package ch.calteria.lawnchair.my.screen.store.bye

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.AdHelper
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R
import com.google.android.gms.ads.formats.UnifiedNativeAd

class ByeDialog : DialogFragment(), View.OnClickListener, AdHelper.NativeCallBack {
    lateinit var keyStorage: KeyStorage

    private var adHelper = AdHelper(false)

    private var listener: OnDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullDialog)
        keyStorage = RepositoryProvider.provideKeyStorage()
        YandexHelper.reportScreen("ByeDialog Screen")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_bye, null)
        // A transparent window background lets the inflated layout alone set the dialog's visible
        // shape.
        dialog!!.window!!.setBackgroundDrawableResource(R.color.transparent)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<Button>(R.id.btnExit).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btnStay).setOnClickListener(this)
        if (!keyStorage.isPremium()) {
            adHelper.initNative(
                context!!,
                this,
                R.string.ad_native_exit,
                R.string.ad_native_exit2,
                R.string.ad_native_exit3
            )
        }
    }

    override fun onNativeLoaded(unifiedNativeAd: UnifiedNativeAd) {
        super.onNativeLoaded(unifiedNativeAd)
        // The ad may arrive after the dialog has been dismissed
        if (view?.findViewById<Button>(R.id.btnExit) != null) {
            AdHelper.populateUnifiedNativeAdView(
                unifiedNativeAd,
                view!!.findViewById(R.id.adView),
                1
            )
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btnExit)
            // listener is set in onAttach and cleared in onDetach, so this assertion relies on
            // clicks arriving only while the dialog is attached.
            listener!!.onExitClick()
        dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is OnDialogListener) {
            listener = context
        } else {
            // Failing at attach time surfaces a host without the listener before any Exit click.
            throw RuntimeException("$context must implement OnDialogListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnDialogListener {
        fun onExitClick()
    }

    companion object {
        val TAG = ByeDialog::class.java.simpleName
    }
}
