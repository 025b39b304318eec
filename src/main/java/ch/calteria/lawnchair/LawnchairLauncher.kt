/*
 * Activity that shows launchable apps in a four-column grid and reacts to package changes.
 * onResume rebuilds items from the package manager, then runs showDialog. packageReceiver,
 * registered in onCreate, sends new packages to LockInstallActivity; for removals it fills
 * uninstalledCacheEntry from appCache and opens ClearJunkActivity. openDefaultLauncherClick sets
 * openedHomeSettings, which the next showDialog reads and clears.
 */
package ch.calteria.lawnchair

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.lock.LockInstallActivity
import ch.calteria.lawnchair.my.screen.open_wallpaper.OpenWallpaperDialog
import ch.calteria.lawnchair.my.screen.optimizer.ClearJunkActivity
import ch.calteria.lawnchair.my.screen.set_launcher.RetryDialog
import ch.calteria.lawnchair.my.screen.set_launcher.SetLauncherDialog
import ch.calteria.lawnchair.my.screen.utils.Utils

import com.android.launcher3.R

/**
 * The home screen: every launchable activity but the hidden ones, by label; a tap starts it.
 * On resume at most one dialog: RetryDialog after the home settings, SetLauncherDialog once a day
 * while not the default home, else OpenWallpaperDialog once.
 */
class LawnchairLauncher : AppCompatActivity() {

    /**
     * A removed app's title plus a Bitmap copy of its icon, made by toBitmap from the appCache
     * entry.
     */
    class CacheEntry(val title: String, val icon: Bitmap)

    class LauncherItem(val title: String, val icon: Drawable, val component: ComponentName)

    private val items = ArrayList<LauncherItem>()

    /**
     * Keyed by package name and never cleared, so it still holds apps that were just removed. With
     * several launcher activities in one package, the last one queried wins. Hidden apps are
     * cached too.
     */
    private val appCache = HashMap<String, LauncherItem>()

    private var openedHomeSettings = false

    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An update sends removal and addition with EXTRA_REPLACING set; skipping these keeps
            // an app update from opening either screen.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return
            // Package broadcasts carry a package: URI, so package:com.example.app gives
            // com.example.app.
            val packageName = intent.data!!.schemeSpecificPart
            if (intent.action == Intent.ACTION_PACKAGE_ADDED) {
                startActivity(LockInstallActivity.makeIntent(this@LawnchairLauncher, packageName))
            } else {
                // Stored before ClearJunkActivity starts so it can be read there; null when the
                // package had no launcher entry since this activity was created.
                uninstalledCacheEntry = appCache[packageName]?.let { CacheEntry(it.title, toBitmap(it.icon)) }
                startActivity(Intent(this@LawnchairLauncher, ClearJunkActivity::class.java))
            }
        }
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_launcher_app, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<ImageView>(R.id.ivIcon).setImageDrawable(item.icon)
            holder.itemView.findViewById<TextView>(R.id.tvName).text = item.title
            holder.itemView.setOnClickListener { launch(item) }
        }

        override fun getItemCount() = items.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter
        // Without the package data scheme the filter would match no package broadcast.
        // Unregistered in onDestroy.
        registerReceiver(packageReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addDataScheme("package")
        })
    }

    override fun onResume() {
        super.onResume()
        loadApps()
        showDialog()
    }

    override fun onDestroy() {
        unregisterReceiver(packageReceiver)
        super.onDestroy()
    }

    private fun showDialog() {
        // Returns before openedHomeSettings is cleared, so a pending retry survives until a resume
        // with no dialog open.
        if (listOf(RetryDialog.TAG, SetLauncherDialog.TAG, OpenWallpaperDialog.TAG).any { fragmentManager.findFragmentByTag(it) != null }) return
        val keyStorage = RepositoryProvider.provideKeyStorage()
        val retry = openedHomeSettings
        openedHomeSettings = false
        // Compares the package that would handle HOME with this one; a null resolution counts as
        // not default.
        val isDefault = packageManager.resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.packageName == packageName
        // The first match wins: retry beats the daily prompt, which beats the wallpaper dialog.
        // With a timeSetLauncherShow of 0 the day check passes at once; if the prompt was shown 5
        // hours ago the check fails, and only the wallpaper flag is tested.
        when {
            !isDefault && retry -> RetryDialog().show(fragmentManager, RetryDialog.TAG)
            !isDefault && System.currentTimeMillis() - keyStorage.timeSetLauncherShow >= DAY_MS ->
                SetLauncherDialog().show(fragmentManager, SetLauncherDialog.TAG)
            keyStorage.isWallpaperDialogNeedShow -> OpenWallpaperDialog().show(fragmentManager, OpenWallpaperDialog.TAG)
        }
    }

    private fun loadApps() {
        val hidden = RepositoryProvider.provideKeyStorage().hiddenApps
        val mainIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        items.clear()
        // GET_RESOLVED_FILTER fills info.filter; without it the HOME check below would never skip
        // anything.
        for (info in packageManager.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER)) {
            // The home screen itself is not listed
            if (info.filter?.hasCategory(Intent.CATEGORY_HOME) == true) continue
            val component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
            val item = LauncherItem(info.loadLabel(packageManager).toString(), info.loadIcon(packageManager), component)
            appCache[component.packageName] = item
            // Hidden apps are stored as flattened names, for example com.example/com.example.Main.
            if (!hidden.contains(component.flattenToString())) {
                items.add(item)
            }
        }
        // Lower-casing makes the order case-insensitive; sortBy is stable, so equal titles keep
        // query order.
        items.sortBy { it.title.toLowerCase() }
        adapter.notifyDataSetChanged()
    }

    private fun launch(item: LauncherItem) {
        // NEW_TASK starts the app in its own task rather than on top of the launcher.
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(item.component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun toBitmap(icon: Drawable): Bitmap {
        if (icon is BitmapDrawable && icon.bitmap != null) return icon.bitmap
        // Non-bitmap drawables may report -1 as intrinsic size; coercing to 1 keeps createBitmap
        // from rejecting the size.
        val bitmap = Bitmap.createBitmap(icon.intrinsicWidth.coerceAtLeast(1), icon.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        icon.setBounds(0, 0, canvas.width, canvas.height)
        icon.draw(canvas)
        return bitmap
    }

    /**
     * Flags the trip so the next showDialog offers RetryDialog if this app is still not the
     * default home.
     */
    fun openDefaultLauncherClick() {
        openedHomeSettings = true
        Utils.openDefaultLauncherClick(this)
    }

    companion object {
        private const val DAY_MS = 24 * 60 * 60 * 1000L

        /** Title and icon of the app just uninstalled, for ClearJunkActivity. */
        var uninstalledCacheEntry: CacheEntry? = null
    }
}
