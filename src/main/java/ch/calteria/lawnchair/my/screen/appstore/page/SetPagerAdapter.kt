/*
 * Splits an array of app store items into ViewPager pages of up to three, and getCount must give
 * the same page count that instantiateItem slices. Each page is one item_set layout filled with
 * item_appstore views. Each item view stores its array index as its tag, so one shared click
 * listener can map a tap back to its AppStoreItem and pass it to the constructor's listener.
 */
package ch.calteria.lawnchair.my.screen.appstore.page

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import ch.calteria.lawnchair.my.model.request.appstore.AppStoreItem
import ch.calteria.lawnchair.my.screen.utils.Images
import com.android.launcher3.R
import com.makeramen.roundedimageview.RoundedImageView

class SetPagerAdapter(context: Context, private val onSetPagerAdapterListener: OnSetPagerAdapterListener, private val appStoreItems: Array<AppStoreItem>) : PagerAdapter() {

    interface OnSetPagerAdapterListener {

        fun clickAppStoreItem(appStoreItem: AppStoreItem)

    }

    private val mLayoutInflater = LayoutInflater.from(context)
    /**
     * One listener serves every item view; it reads the Int index that instantiateItem puts in the
     * tag, so that tag must stay an array index.
     */
    private val internalListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            val pos = view?.tag as Int
            onSetPagerAdapterListener.clickAppStoreItem(appStoreItems[pos])
        }
    }

    // Each page shows up to three items
    override fun getCount() = if (appStoreItems.size % 3 > 0) appStoreItems.size / 3 + 1 else appStoreItems.size / 3

    @SuppressLint("InflateParams")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val ll = mLayoutInflater.inflate(R.layout.item_set, container, false) as LinearLayout
        // Page p starts at index 3p; with 7 items page 2 gives start 6, and 6 + 2 >= 7 caps end at
        // 7 (one item), while page 0 gets end 3.
        val start = position * 3
        val end = if (start + 2 >= appStoreItems.size) {
            appStoreItems.size
        } else start + 3
        for (i in start until end) {
            val item = appStoreItems[i]
            // Inflated without a parent, which the lint suppression allows, so the layout's root
            // layout_ attributes are dropped and ll supplies default params when the view is
            // added.
            val llItem = mLayoutInflater.inflate(R.layout.item_appstore, null) as LinearLayout
            val rivIcon = llItem.findViewById<RoundedImageView>(R.id.rivIcon)
            val tvTitle = llItem.findViewById<TextView>(R.id.tvTitle)
            val tvText = llItem.findViewById<TextView>(R.id.tvText)
            Images.loadImageFromUri(rivIcon, "http://203.0.113.10" + item.logo)
            tvTitle.text = item.title
            tvText.text = item.description
            // Ids are offset by the item index so views from the same layout do not repeat one id
            // within the pager.
            llItem.id = i + 1000
            rivIcon.id = i + 2000
            tvTitle.id = i + 3000
            tvText.id = i + 4000
            llItem.tag = i
            llItem.setOnClickListener(internalListener)
            ll.addView(llItem)
        }
        // The page is attached here and the same view is returned, because isViewFromObject
        // matches pages to views by equality.
        container.addView(ll)
        return ll
    }

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Reporting every page as changed makes the ViewPager destroy and rebuild all pages on
     * notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any) = PagerAdapter.POSITION_NONE

}
