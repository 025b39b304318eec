package ch.calteria.lawnchair.my.screen.optimizer.cpu

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class CpuFragment : Fragment() {

    interface OnFragmentListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        TODO("Optimizer: tabs, boost, clean, CPU, battery, shortcuts, finish screen and junk after uninstall (J6 screen, J13-J19)")
    }
}
