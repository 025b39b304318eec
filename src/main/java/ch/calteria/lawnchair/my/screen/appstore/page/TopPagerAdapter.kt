/*
 * Shows one AppStoreItem per ViewPager page, each with an image loaded from a URL built from the
 * item id and a title. The page's position is stored as its tag, so a shared click listener can
 * pass the matching item to the constructor's listener. The width passed in sets how much of the
 * pager each page fills.
 */
package ch.calteria.lawnchair.my.screen.appstore.page

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.calteria.lawnchair.my.model.request.appstore.AppStoreItem
import ch.calteria.lawnchair.my.screen.utils.Images
import com.android.launcher3.R
import com.makeramen.roundedimageview.RoundedImageView

class TopPagerAdapter(context: Context, private val topPagerAdapterListener: TopPagerAdapterListener, private val appStoreItems: Array<AppStoreItem>, private val width: Float) : PagerAdapter() {

    interface TopPagerAdapterListener {

        fun clickAppStoreItem(appStoreItem: AppStoreItem)

    }

    private val mLayoutInflater = LayoutInflater.from(context)
    /**
     * Reads the position set as the tag in instantiateItem; positions match array indexes because
     * pages map one-to-one to items.
     */
    private val internalListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            val pos = view?.tag as Int
            topPagerAdapterListener.clickAppStoreItem(appStoreItems[pos])
        }
    }

    override fun getCount() = appStoreItems.size

    @SuppressLint("InflateParams")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Here the parent is passed with attachToRoot false, so the layout's root params apply and
        // the view is added to the container explicitly below.
        val llItem = mLayoutInflater.inflate(R.layout.item_category_big, container, false)
        val item = appStoreItems[position]
        val rivImage = llItem.findViewById<RoundedImageView>(R.id.rivImage)
        val tvTitle = llItem.findViewById<TextView>(R.id.tvTitle)
        Images.loadImageFromUri(rivImage, "http://203.0.113.11/slader/${item.id}.png")
        tvTitle.text = item.title
        llItem.tag = position
        llItem.setOnClickListener(internalListener)
        container.addView(llItem)
        return llItem
    }

    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Every page counts as changed, so notifyDataSetChanged rebuilds all pages.
     */
    override fun getItemPosition(`object`: Any) = PagerAdapter.POSITION_NONE

    /**
     * ViewPager takes this as the fraction of its own width each page uses; a value below 1 lets
     * neighbouring pages show at the edges.
     */
    override fun getPageWidth(position: Int) = width

}
