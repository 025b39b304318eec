/*
 * Shows the battery charge and estimated running times, refreshed from battery-change broadcasts
 * while the fragment is resumed. The receiver is registered in onResume and removed in onPause, so
 * initTime runs only while the view exists. Each broadcast's level feeds the progress bar, the
 * percentage text and four duration labels. The host context must implement OnFragmentListener and
 * is kept in mContext from onAttach to onDetach, and the optimize button hands off to AppActivity.
 */
package ch.calteria.lawnchair.my.screen.optimizer.battery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.screen.optimizer.common.AppActivity
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

class BatteryFragment : Fragment() {

    interface OnFragmentListener {

    }

    private var listener: OnFragmentListener? = null
    private var mContext: Context? = null

    /**
     * Matches the sticky battery-changed broadcast, so registering delivers the latest battery
     * state at once instead of waiting for the next change.
     */
    val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)

    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing level extra is treated as 0.
            initTime(intent.getIntExtra("level", 0))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_battery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Relies on the host being an AppCompatActivity for the cast below and on its application
        // being LawnchairApp; the interstitial helper is set up before AppActivity starts.
        this.view!!.findViewById<Button>(R.id.btnOptimize).setOnClickListener {
            (mContext!!.applicationContext as LawnchairApp).initAdHelperAndInter(R.string.ad_inter_battery)
            startActivity(AppActivity.makeIntent(mContext as AppCompatActivity, 4))
        }
    }

    /**
     * Each estimate is computed in tenths of an hour, then split into whole hours and six-minute
     * steps. For level 37 the total is 74 tenths, shown as 7 hours 24 minutes. The call estimate
     * is 37 / 2.1 = 17.6, truncated to 17 tenths and shown as 1 hour 42 minutes.
     */
    private fun initTime(level: Int) {

        val tenthsTotal = 2 * level
        val hours = tenthsTotal / 10
        val minutes = (tenthsTotal % 10) * 6

        val strHour = getString(R.string.battery_hour)
        val strMinute = getString(R.string.battery_minute)

        // The two-argument setProgress, which animates, exists only from API 24; older versions
        // set the value directly.
        if (Build.VERSION.SDK_INT >= 24) {
            view!!.findViewById<ProgressBar>(R.id.pbBattery).setProgress(level, true)
        } else {
            view!!.findViewById<ProgressBar>(R.id.pbBattery).progress = level
        }

        view!!.findViewById<TextView>(R.id.tvPercent).text = level.toString()
        view!!.findViewById<TextView>(R.id.tvTime).text = String.format("%d%s %d%s", hours, strHour, minutes, strMinute)

        val tenthsCall = (level / 2.1).toInt()
        val hoursCall = tenthsCall / 10
        val minutesCall = (tenthsCall % 10) * 6

        view!!.findViewById<TextView>(R.id.tvCallDuration).text = String.format("%d%s %d%s", hoursCall, strHour, minutesCall, strMinute)

        val tenthsVideo = (level / 2.01).toInt()
        val hoursVideo = tenthsVideo / 10
        val minutesVideo = (tenthsVideo % 10) * 6

        view!!.findViewById<TextView>(R.id.tvVideoDuration).text = String.format("%d%s %d%s", hoursVideo, strHour, minutesVideo, strMinute)

        val tenthsWifi = (level / 1.55).toInt()
        val hoursWifi = tenthsWifi / 10
        val minutesWifi = (tenthsWifi % 10) * 6

        view!!.findViewById<TextView>(R.id.tvWifiDuration).text = String.format("%d%s %d%s", hoursWifi, strHour, minutesWifi, strMinute)
    }

    override fun onResume() {
        super.onResume()

        // Must stay paired with the unregister in onPause, because unregistering a receiver that
        // is not registered throws.
        mContext!!.registerReceiver(mBroadcastReceiver, iFilter)
        YandexHelper.reportScreen("StartBattery Screen")
    }

    override fun onPause() {
        super.onPause()
        mContext!!.unregisterReceiver(mBroadcastReceiver)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host does not implement the listener; the same object is
        // kept as mContext.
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
