/*
 * Shows a three-column grid of wallpaper thumbnails of one type and opens a preview when one is
 * tapped. The type comes from the arguments written by newInstance, which must be used because
 * onCreateView force-unwraps them. Each onCreateView asks the repository again. The result
 * replaces the wallpapers list that the adapter reads, and a null result shows the message view
 * instead.
 */
package ch.calteria.lawnchair.my.screen.store.wallpaper

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import ch.calteria.lawnchair.my.model.wallpaper.Wallpaper
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperCall
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.store.wallpaper_preview.WallpaperCallPreviewActivity
import ch.calteria.lawnchair.my.screen.store.wallpaper_preview.WallpaperPreviewActivity
import ch.calteria.lawnchair.my.screen.utils.Images

import com.android.launcher3.R

/**
 * A grid of one type's thumbnails from the server's catalogue; a tap opens its preview.
 */
class WallpaperFragment : Fragment() {

    /**
     * Changed only together with notifyDataSetChanged, so the adapter's count and its items stay
     * in step.
     */
    private val wallpapers = ArrayList<Wallpaper>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // The root of item_wallpaper must be an ImageView, because onBindViewHolder casts itemView
        // to it.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_wallpaper, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val wallpaper = wallpapers[position]
            // The thumbnail path is appended to a fixed server base, which loadImageFromUri may
            // replace. The view's tag holds the latest address, so a slow load for a recycled cell
            // is not shown over the newer one.
            Images.loadImageFromUri(holder.itemView as ImageView, "http://203.0.113.10" + wallpaper.thumbnail)
            // Rebinding a recycled holder replaces the listener, so a tap always opens the item
            // currently shown.
            holder.itemView.setOnClickListener { open(wallpaper) }
        }

        override fun getItemCount() = wallpapers.size
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_wallpaper, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.adapter = adapter
        RepositoryProvider.provideRepository().loadWallpapers(arguments!!.getInt(ARG_TYPE)) { list ->
            val root = this.view ?: return@loadWallpapers
            if (list == null) {
                // On failure the grid keeps any items from an earlier load.
                root.findViewById<View>(R.id.tvMessage).visibility = View.VISIBLE
            } else {
                wallpapers.clear()
                wallpapers.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
        return view
    }

    private fun open(wallpaper: Wallpaper) {
        // Does nothing once the fragment is detached from its activity. WallpaperCall items get
        // the call preview and all others the plain preview.
        val activity = activity ?: return
        startActivity(if (wallpaper is WallpaperCall) WallpaperCallPreviewActivity.makeIntent(activity, wallpaper)
        else WallpaperPreviewActivity.makeIntent(activity, wallpaper))
    }

    companion object {
        private const val ARG_TYPE = "type"

        fun newInstance(type: Int): WallpaperFragment {
            val fragment = WallpaperFragment()
            fragment.arguments = Bundle().apply { putInt(ARG_TYPE, type) }
            return fragment
        }
    }
}
