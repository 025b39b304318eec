/*
 * Scans storage for reclaimable space in three groups: other apps' external cache folders, APK
 * archives and .log files. It shows running totals while the scans run, then lists the findings in
 * an expandable list where the user picks the items to delete. Two background tasks started from
 * onCreate report growing totals through progress callbacks on the main thread and hand their
 * finished groups to the activity. The activity waits until all three group fields are set before
 * it switches from the search view to the clean view. Deletion runs on a plain thread after the
 * clean button is pressed, while the activity opens the finish screen and closes itself.
 */
package ch.calteria.lawnchair.my.screen.optimizer.clean

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.view.View

import ch.calteria.lawnchair.my.model.optimizer.ChildItem
import ch.calteria.lawnchair.my.model.optimizer.GroupItem
import ch.calteria.lawnchair.my.screen.optimizer.common.Common
import ch.calteria.lawnchair.my.screen.optimizer.finish.FinishActivity
import ch.calteria.lawnchair.my.screen.utils.MemoryUtils
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

import kotlinx.android.synthetic.main.activity_clean.*

import java.io.File
import java.lang.ref.WeakReference

/**
 * The three group fields stay null until their task delivers; checkAllSearchFinished treats all
 * three being non-null as the signal that both scans are done.
 */
class CleanActivity : AppCompatActivity(), ExpandableAdapter.ExpandableListener {
    private var groupItemApk: GroupItem? = null
    private var groupItemTemp: GroupItem? = null
    private var groupItemCache: GroupItem? = null
    private var groupItemList: ArrayList<GroupItem>? = null

    /**
     * Latest running totals in bytes from the tasks' progress updates; updateAll sums them for the
     * header display.
     */
    private var apkSize: Long = 0
    private var tempSize: Long = 0
    private var cacheSize: Long = 0

    /**
     * The adapter passes the group's current state, so an expanded group is collapsed and a
     * collapsed one is expanded.
     */
    override fun expandGroupEvent(groupPosition: Int, isExpanded: Boolean) {
        if (isExpanded) {
            elv.collapseGroup(groupPosition)
        } else {
            elv.expandGroup(groupPosition)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean)

        ivBack.setOnClickListener { finish() }

        btnClean.setOnClickListener { remove() }
        SearchAppCacheTask(this).execute()
        SearchFileTask(this).execute()

        Common.startPulseAnimation(ivRingSmall, ivRingLight, ivRingBig)
    }

    override fun onResume() {
        super.onResume()

        YandexHelper.reportScreen("Clean Screen")
    }

    /**
     * The formatted total is split three characters from its end, and the character at the split
     * is dropped. If the text were "12.3 MB", index would be 4, giving "12.3" as the number and
     * "MB" as the unit.
     */
    private fun updateAll() {
        val totalSize = MemoryUtils.humanReadableByteCount(tempSize + cacheSize + apkSize, true)
        val index = totalSize.length - 3
        tvSize.text = totalSize.substring(0, index)
        tvSizeMeasure.text = totalSize.substring(index + 1, totalSize.length)
    }

    /**
     * The value is the cumulative cache total rather than a delta, so the field is replaced, not
     * added to.
     */
    private fun updateSearchAppCache(fileSize: Long) {
        cacheSize = fileSize
        tvCache.text = MemoryUtils.humanReadableByteCount(cacheSize, true)
        updateAll()
    }

    private fun finishSearchAppCache(result: GroupItem?) {
        if (result == null) finish()
        groupItemCache = result
        checkAllSearchFinished()
    }

    /**
     * isApk selects which running total the cumulative value replaces; the header total is
     * refreshed either way.
     */
    private fun updateSearchFile(fileSize: Long, isApk: Boolean) {
        if (isApk) {
            apkSize = fileSize
            tvApk.text = MemoryUtils.humanReadableByteCount(apkSize, true)
        } else {
            tempSize = fileSize
            tvTemp.text = MemoryUtils.humanReadableByteCount(tempSize, true)
        }
        updateAll()
    }

    /**
     * The file task builds its array with the APK group first and the .log group second, so
     * positions 0 and 1 are fixed.
     */
    private fun finishSearchFile(result: Array<GroupItem>?) {
        if (result == null) finish()
        groupItemApk = result!![0]
        groupItemTemp = result[1]
        checkAllSearchFinished()
    }

    /**
     * Called after each task finishes. Only when the last of the three groups has arrived are the
     * views swapped and the list built, so the order in which the tasks complete does not matter.
     */
    private fun checkAllSearchFinished() {
        if (groupItemApk != null && groupItemCache != null && groupItemTemp != null) {

            rlSearch.visibility = View.GONE
            llClean.visibility = View.VISIBLE

            groupItemList = ArrayList<GroupItem>(3)
            // Each group's children are sorted largest first, and the sorted copies replace the
            // lists the tasks filled.
            groupItemTemp!!.childItemList = groupItemTemp!!.childItemList!!.sortedByDescending { it.fileSize }
            groupItemApk!!.childItemList = groupItemApk!!.childItemList!!.sortedByDescending { it.fileSize }
            groupItemCache!!.childItemList = groupItemCache!!.childItemList!!.sortedByDescending { it.fileSize }

            // The insertion order here sets the group positions that the adapter reports to
            // expandGroupEvent: 0 is cache, 1 is APK and 2 is temp.
            groupItemList!!.add(groupItemCache!!)
            groupItemList!!.add(groupItemApk!!)
            groupItemList!!.add(groupItemTemp!!)
            val totalSize = groupItemTemp!!.fileSize + groupItemApk!!.fileSize + groupItemCache!!.fileSize
            // When nothing was found, the finish screen is opened with an empty message instead of
            // an empty list being shown.
            if (totalSize == 0L) {
                startActivity(FinishActivity.makeIntent(this, "", 2))
                finish()
            }
            val totalSizeText = MemoryUtils.humanReadableByteCount(totalSize, true)
            val index = totalSizeText.length - 3
            tvSize2.text = totalSizeText.substring(0, index)
            tvSizeMeasure2.text = totalSizeText.substring(index + 1, totalSizeText.length)

            // The activity serves both as the adapter's context and as its expand listener.
            val adapter = ExpandableAdapter(this, this, groupItemList!!)
            elv.setAdapter(adapter)
        }
    }

    /**
     * Collects the paths of checked children across all groups and sums their sizes for the finish
     * message. For example, checked items of 1,000 and 2,500 bytes give a bytesToRemove of 3,500.
     */
    private fun remove() {
        val deleteList = ArrayList<String>()
        var bytesToRemove: Long = 0
        for (group in groupItemList!!) {
            for (child in group.childItemList!!) {
                if (child.isChecked) {
                    deleteList.add(child.filePath!!)
                    bytesToRemove += child.fileSize
                }
            }
        }
        launchClean(deleteList)
        // With zero bytes selected the message is empty; otherwise it is the formatted size
        // followed by the cleared-junk string.
        startActivity(FinishActivity.makeIntent(this,
                if (bytesToRemove > 0) (MemoryUtils.humanReadableByteCount(bytesToRemove, true) + " " + getString(
                        R.string.finish_junk_cleared))
                else "", 2))
        finish()
    }

    /**
     * Deletion runs on its own thread so the activity can finish at once; the thread captures only
     * the path list.
     */
    private fun launchClean(listToClear: ArrayList<String>) {
        Thread(Runnable {
            for (path in listToClear) {
                val file = File(path)
                deleteRecursive(file)
            }
        }).start()
    }

    /**
     * Children are removed before their directory, because File.delete does not remove a non-empty
     * directory. Paths that no longer exist are skipped, and a directory that cannot be listed
     * counts as empty.
     */
    fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory)
                for (child in fileOrDirectory.listFiles() ?: emptyArray()) {
                    deleteRecursive(child)
                }
            fileOrDirectory.delete()
        }
    }

    companion object {
        /**
         * Reports the cache size found so far through progress updates. The activity is held
         * weakly so that the task does not keep it alive, and each callback returns early once the
         * activity is gone.
         */
        class SearchAppCacheTask() : AsyncTask<Void, Long, GroupItem>() {
            private var activityRef: WeakReference<CleanActivity>? = null

            constructor(cleanActivity: CleanActivity) : this() {
                activityRef = WeakReference(cleanActivity)
            }

            override fun onPreExecute() {
                super.onPreExecute()
            }

            /**
             * Progress values may arrive batched; only the last one is used, because each value is
             * a cumulative total.
             */
            override fun onProgressUpdate(vararg values: Long?) {
                super.onProgressUpdate(*values)
                val activity = activityRef?.get() ?: return
                activity.updateSearchAppCache(values[values.size - 1]!!)
            }

            override fun doInBackground(vararg params: Void?): GroupItem? {
                return getAppCacheList()
            }

            override fun onPostExecute(result: GroupItem?) {
                super.onPostExecute(result)
                val activity = activityRef?.get() ?: return
                activity.finishSearchAppCache(result)
                // The reference is cleared after delivery, so the activity is not reached again
                // from this task.
                activityRef!!.clear()
            }

            @SuppressLint("SdCardPath")
            private fun getAppCacheList(): GroupItem? {
                val activity = activityRef?.get() ?: return null
                val cacheList = java.util.ArrayList<ChildItem>()
                val groupItem = GroupItem(activity.getString(R.string.clean_cache), 0, cacheList)
                val packageManager = activity.packageManager
                val packages = packageManager.getInstalledApplications(
                        PackageManager.GET_META_DATA)

                if (activity.externalCacheDir != null) {
                    val cacheDir = activity.externalCacheDir
                    // Other apps' data directories sit next to this app's external data directory
                    val dataDir = cacheDir!!.parentFile.parent
                    for (applicationInfo in packages) {
                        // The path is built as dataDir, the package name and "cache", with a
                        // trailing slash.
                        val appCacheDir = dataDir + "/" +
                                applicationInfo.packageName + "/cache/"
                        val cacheFile = File(appCacheDir)
                        if (cacheFile.exists()) {
                            val item = ChildItem(applicationInfo.loadLabel(
                                    packageManager).toString(), appCacheDir, 0, applicationInfo, 0, true)
                            fillSize(cacheFile, item)
                            // Each new item raises the group total, and the new cumulative value
                            // is published, so the header grows while the scan runs.
                            if (item.fileSize > 0) {
                                cacheList.add(item)
                                groupItem.fileSize += item.fileSize
                                publishProgress(groupItem.fileSize)
                            }
                        }
                    }
                }

                return groupItem
            }

            /**
             * Adds every regular file's length under mainDir into item.fileSize, descending into
             * subfolders; a folder whose listing is null adds nothing.
             */
            private fun fillSize(mainDir: File, item: ChildItem) {
                mainDir.listFiles()?.forEach {
                    when {
                        it.isDirectory -> fillSize(it, item)
                        else -> item.fileSize += it.length()
                    }
                }
            }
        }

        /**
         * Walks the whole external storage tree once, putting .apk files into group 0 and .log
         * files into group 1. Each progress pair carries an isApk flag and the cumulative size of
         * that group.
         */
        class SearchFileTask() : AsyncTask<Void, Pair<Boolean, Long>, Array<GroupItem>>() {
            private var activityRef: WeakReference<CleanActivity>? = null

            constructor(cleanActivity: CleanActivity) : this() {
                activityRef = WeakReference(cleanActivity)
            }

            override fun onProgressUpdate(vararg values: Pair<Boolean, Long>?) {
                super.onProgressUpdate(*values)
                val activity = activityRef?.get() ?: return
                // first is the isApk flag and second is the group's running total.
                activity.updateSearchFile(values[values.size - 1]!!.second, values[values.size - 1]!!.first)
            }

            override fun doInBackground(vararg params: Void?): Array<GroupItem>? {
                val activity = activityRef?.get() ?: return null
                val fileListApk = java.util.ArrayList<ChildItem>()
                val fileListTemp = java.util.ArrayList<ChildItem>()
                val groupApk = GroupItem(activity.getString(R.string.clean_apk), 0, fileListApk)
                val groupTemp = GroupItem(activity.getString(R.string.clean_temp), 0, fileListTemp)
                val packageManager = activity.packageManager
                val groupItemArray = arrayOf(groupApk, groupTemp)

                // The walk starts at the external storage root and recurses through every listable
                // directory beneath it.
                fillChildItemLists(packageManager, Environment.getExternalStorageDirectory(), groupItemArray)

                return groupItemArray
            }

            override fun onPostExecute(result: Array<GroupItem>?) {
                super.onPostExecute(result)
                val activity = activityRef?.get() ?: return
                activity.finishSearchFile(result)
                activityRef!!.clear()
            }

            @SuppressLint("SdCardPath")
            private fun fillChildItemLists(packageManager: PackageManager, startDir: File, groupItemArray: Array<GroupItem>) {
                // listFiles returns null for a directory that cannot be read, which ends this
                // branch of the walk.
                val listFiles = startDir.listFiles() ?: return
                for (file in listFiles) {
                    if (file.isDirectory) {
                        fillChildItemLists(packageManager, file, groupItemArray)
                    } else {
                        val name = file.name
                        if (name.endsWith(".apk")) {
                            val path = file.absolutePath
                            val size = file.length()
                            // An APK that the package manager cannot parse, or one without
                            // applicationInfo, is skipped and does not count toward the total.
                            val packageInfo = packageManager.getPackageArchiveInfo(path, 0) ?: continue
                            val applicationInfo = packageInfo.applicationInfo ?: continue
                            val item = ChildItem(name, path, size, applicationInfo, 0, true)
                            (groupItemArray[0].childItemList as ArrayList<ChildItem>).add(item)
                            groupItemArray[0].fileSize += size
                            publishProgress(Pair(true, groupItemArray[0].fileSize))
                        } else if (name.endsWith(".log")) {
                            val path = file.absolutePath
                            val size = file.length()
                            val item = ChildItem(name, path, size, null, 0, true)
                            (groupItemArray[1].childItemList as ArrayList<ChildItem>).add(item)
                            groupItemArray[1].fileSize += size
                            publishProgress(Pair(false, groupItemArray[1].fileSize))
                        }
                    }
                }
            }
        }
    }
}
