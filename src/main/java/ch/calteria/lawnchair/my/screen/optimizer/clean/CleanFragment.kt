/*
 * Shows how full internal storage is, as text and on a crimson circular progress bar, and hands
 * the clean button's tap to the hosting activity. Its calls follow the fragment lifecycle.
 * onAttach stores the host as both context and listener. onViewCreated styles the bar and starts
 * the ring pulse. onResume refreshes the numbers. onDetach drops both references.
 */
package ch.calteria.lawnchair.my.screen.optimizer.clean

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import ch.calteria.lawnchair.my.screen.optimizer.common.Common
import ch.calteria.lawnchair.my.screen.utils.MemoryUtils
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import ch.calteria.lawnchair.my.view.CircularProgressBar

import com.android.launcher3.R

class CleanFragment : Fragment() {
    /**
     * Holds the same object as mContext; it is non-null only between onAttach and onDetach, and
     * the click handler dereferences it with !!.
     */
    private var listener: OnFragmentListener? = null
    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_clean, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mContext!! depends on onAttach having run first, which the fragment lifecycle does
        // before onViewCreated.
        this.view!!.findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressColor(ContextCompat.getColor(mContext!!, R.color.crimson))
        this.view!!.findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressWidth(resources.getDimension(R.dimen.progress_width).toInt())

        val ivRingSmall = this.view!!.findViewById<ImageView>(R.id.ivRingSmall)
        val ivRingLight = this.view!!.findViewById<ImageView>(R.id.ivRingLight)
        val ivRingBig = this.view!!.findViewById<ImageView>(R.id.ivRingBig)
        Common.startPulseAnimation(ivRingSmall, ivRingLight, ivRingBig)
    }

    override fun onResume() {
        super.onResume()

        // Storage use is re-read on each resume, so the figures are current whenever the fragment
        // becomes visible again.
        updateProgress()
        YandexHelper.reportScreen("StartClean Screen")
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress() {
        val total = MemoryUtils.getTotalInternalMemorySize()
        val used = total - MemoryUtils.getAvailableInternalMemorySize()

        val percent = (used.toDouble() / total * 100).toInt()
        view!!.findViewById<TextView>(R.id.tvUsing).text = MemoryUtils.humanReadableByteCount(used, true) + "/" + MemoryUtils.humanReadableByteCount(total, true)
        view!!.findViewById<TextView>(R.id.tvPercent).text = percent.toString()
        view!!.findViewById<CircularProgressBar>(R.id.cpbPercent).setProgress(percent)

        // The click listener is set again on each resume, replacing the previous one rather than
        // adding to it.
        view!!.findViewById<Button>(R.id.btnClean)
                .setOnClickListener {
                    listener!!.onCleanClick()
                }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the callback interface, or attaching fails at once with
        // an exception instead of failing later on a click.
        if (context is OnFragmentListener) {
            this.mContext = context
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
        listener = null
    }

    interface OnFragmentListener {
        fun onCleanClick()
    }
}
