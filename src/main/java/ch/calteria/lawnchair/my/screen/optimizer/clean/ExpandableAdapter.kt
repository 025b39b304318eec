/*
 * Adapter for an ExpandableListView of clean-scan results. Each GroupItem is a header with name,
 * size and checkbox; each ChildItem is a row with icon, name, size and checkbox. Checked state
 * lives only in the ChildItem objects. A group's box is derived from its children and writes to
 * all of them, and each change redraws the list. Header taps are passed to the listener.
 */
package ch.calteria.lawnchair.my.screen.optimizer.clean

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import ch.calteria.lawnchair.my.model.optimizer.GroupItem
import ch.calteria.lawnchair.my.screen.utils.Images
import ch.calteria.lawnchair.my.screen.utils.MemoryUtils

import com.android.launcher3.R

class ExpandableAdapter(private val context: Context, private val listener: ExpandableListener,
                        private val groups: ArrayList<GroupItem>) : BaseExpandableListAdapter() {

    interface ExpandableListener {
        fun expandGroupEvent(groupPosition: Int, isExpanded: Boolean)
    }

    override fun getGroupCount() = groups.size
    /**
     * Every group needs a non-null childItemList; the !! throws otherwise.
     */
    override fun getChildrenCount(groupPosition: Int) = groups[groupPosition].childItemList!!.size
    override fun getGroup(groupPosition: Int) = groups[groupPosition]
    override fun getChild(groupPosition: Int, childPosition: Int) = groups[groupPosition].childItemList!![childPosition]
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()
    /**
     * Ids are plain positions, so they are not stable across data changes.
     */
    override fun hasStableIds() = false
    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val group = groups[groupPosition]
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_clean, parent, false)
        // Groups share the item_clean row layout with children, so the icon is hidden here.
        view.findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvName).text = group.name
        view.findViewById<TextView>(R.id.tvSize).text = MemoryUtils.humanReadableByteCount(group.fileSize, true)
        val checkBox = view.findViewById<CheckBox>(R.id.cbCheck)
        // Checked only when all children are checked; an empty list counts as all checked.
        checkBox.isChecked = group.childItemList!!.all { it.isChecked }
        checkBox.setOnClickListener {
            // The box has already toggled, so its new state is copied to every child.
            group.childItemList!!.forEach { it.isChecked = checkBox.isChecked }
            notifyDataSetChanged()
        }
        // isExpanded is the state at the time this view was bound.
        view.setOnClickListener { listener.expandGroupEvent(groupPosition, isExpanded) }
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val child = getChild(groupPosition, childPosition)
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_clean, parent, false)
        val icon = view.findViewById<ImageView>(R.id.ivIcon)
        // The else branch resets recycled rows that showed an app icon before.
        if (child.applicationInfo != null) Images.loadImageFromAppInfo(icon, child.applicationInfo) else icon.setImageResource(R.drawable.clean)
        view.findViewById<TextView>(R.id.tvName).text = child.name
        view.findViewById<TextView>(R.id.tvSize).text = MemoryUtils.humanReadableByteCount(child.fileSize, true)
        val checkBox = view.findViewById<CheckBox>(R.id.cbCheck)
        checkBox.isChecked = child.isChecked
        checkBox.setOnClickListener {
            // Redrawing lets the group box recompute its state from its children.
            child.isChecked = checkBox.isChecked
            notifyDataSetChanged()
        }
        return view
    }
}
