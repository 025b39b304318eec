/*
 * Shows current RAM usage as text and as a circular progress bar, and offers a button that opens
 * BoostActivity. The figures are recomputed in onResume, so they refresh each time the screen
 * returns, for instance after a boost. The host context must implement OnFragmentListener and is
 * held as mContext from onAttach to onDetach. Every method that reads mContext relies on that
 * window.
 */
package ch.calteria.lawnchair.my.screen.optimizer.boost

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.screen.optimizer.common.Common
import ch.calteria.lawnchair.my.screen.utils.MemoryUtils
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import ch.calteria.lawnchair.my.view.CircularProgressBar

import com.android.launcher3.R

class BoostFragment : Fragment() {

    interface OnFragmentListener {

    }

    private var listener: OnFragmentListener? = null
    private var mContext: Context? = null

    companion object {

        private const val EXTRA_CATEGORY_ID = "category_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_boost, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Styles the bar and starts the ring pulse once per view; the progress value is set later
        // in updateProgress.
        this.view!!.findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressColor(ContextCompat.getColor(mContext!!, R.color.crimson))
        this.view!!.findViewById<CircularProgressBar>(R.id.cpbPercent).setProgressWidth(resources.getDimension(R.dimen.progress_width).toInt())

        Common.startPulseAnimation(this.view!!.findViewById<ImageView>(R.id.ivRingSmall),
                this.view!!.findViewById<ImageView>(R.id.ivRingLight),
                this.view!!.findViewById<ImageView>(R.id.ivRingBig))

    }

    override fun onResume() {
        super.onResume()

        updateProgress()
        YandexHelper.reportScreen("StartBoost Screen")
    }

    @SuppressLint("SetTextI18n")
    private fun updateProgress() {

        // Used memory is total minus free. With 4 GB total and 1 GB free, used is 3 GB and the
        // percentage is 75, truncated toward zero.
        val total = MemoryUtils.getTotalRamMemorySize(mContext!!)
        val usedValue = total - MemoryUtils.getFreeRamMemorySize(mContext!!)

        val percent = (usedValue.toDouble() / total * 100).toInt()

        view!!.findViewById<TextView>(R.id.tvUsing).text = "${MemoryUtils.humanReadableByteCount(usedValue, true)}/" +
                MemoryUtils.humanReadableByteCount(total, true)

        view!!.findViewById<TextView>(R.id.tvPercent).text = percent.toString()

        view!!.findViewById<CircularProgressBar>(R.id.cpbPercent).setProgress(percent)

        // Set again on every resume, replacing the previous listener rather than adding one. The
        // ad helper is set up before BoostActivity starts.
        view!!.findViewById<Button>(R.id.btnBoost).setOnClickListener {
            (mContext!!.applicationContext as LawnchairApp).initAdHelperAndInter(R.string.ad_inter_boost)
            startActivity(Intent(mContext, BoostActivity::class.java))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws at attach time when the host lacks the listener, so later code can dereference
        // mContext.
        if (context is OnFragmentListener) {
            mContext = context
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
        listener = null
    }
}
