package ch.calteria.lawnchair.my.screen.optimizer.clean

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import ch.calteria.lawnchair.my.model.optimizer.GroupItem

class ExpandableAdapter(private val context: Context, private val listener: ExpandableListener,
                        private val groups: ArrayList<GroupItem>) : BaseExpandableListAdapter() {

    interface ExpandableListener {
        fun expandGroupEvent(groupPosition: Int, isExpanded: Boolean)
    }

    override fun getGroupCount() = groups.size
    override fun getChildrenCount(groupPosition: Int) = groups[groupPosition].childItemList!!.size
    override fun getGroup(groupPosition: Int) = groups[groupPosition]
    override fun getChild(groupPosition: Int, childPosition: Int) = groups[groupPosition].childItemList!![childPosition]
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()
    override fun hasStableIds() = false
    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        TODO("Optimizer: tabs, boost, clean, CPU, battery, shortcuts, finish screen and junk after uninstall (J6 screen, J13-J19)")
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        TODO("Optimizer: tabs, boost, clean, CPU, battery, shortcuts, finish screen and junk after uninstall (J6 screen, J13-J19)")
    }
}
