/*
 * Shows the battery temperature and a button that starts the CPU cooling flow. The battery
 * receiver is registered in onResume and unregistered in onPause, so the text updates only while
 * the fragment is resumed. Because the battery broadcast is sticky, the current value arrives as
 * soon as the receiver is registered. mContext is set in onAttach, cleared in onDetach and
 * force-unwrapped wherever it is used, so those uses rely on running between the two.
 */
package ch.calteria.lawnchair.my.screen.optimizer.cpu

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.screen.optimizer.common.AppActivity
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

class CpuFragment : Fragment() {

    /**
     * Has no members; onAttach only checks that the host implements it.
     */
    interface OnFragmentListener

    private var mContext: Context? = null

    private val mBroadcastReceiver = object : BroadcastReceiver() {
        // Example: a temperature extra of 365 shows 36.5, and a missing extra shows 0.0. view!!
        // holds because the receiver is registered only while the fragment is resumed.
        override fun onReceive(context: Context, intent: Intent) {
            // The battery reports tenths of a degree Celsius.
            view!!.findViewById<TextView>(R.id.tvTemp).text = getString(R.string.cpu_temp, intent.getIntExtra("temperature", 0) / 10.0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cpu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.btnCool).setOnClickListener {
            (mContext!!.applicationContext as LawnchairApp).initAdHelperAndInter(R.string.ad_inter_cpu)
            // The host is cast to AppCompatActivity, so it must be one as well as implement
            // OnFragmentListener. initAdHelperAndInter is called with the CPU ad unit before
            // AppActivity opens with type 3.
            startActivity(AppActivity.makeIntent(mContext as AppCompatActivity, 3))
        }
    }

    override fun onResume() {
        super.onResume()
        mContext!!.registerReceiver(mBroadcastReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        YandexHelper.reportScreen("StartCpu Screen")
    }

    override fun onPause() {
        super.onPause()
        mContext!!.unregisterReceiver(mBroadcastReceiver)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentListener) {
            mContext = context
        } else {
            // Fails at attach time when the host does not implement OnFragmentListener, rather
            // than failing later at a cast.
            throw RuntimeException(context.toString() + " must implement OnFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mContext = null
    }
}
