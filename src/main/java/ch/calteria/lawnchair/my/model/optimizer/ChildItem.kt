package ch.calteria.lawnchair.my.model.optimizer

import android.content.pm.ApplicationInfo

/**
 * One file or folder found by the clean scan; applicationInfo gives its icon when it has one.
 */
class ChildItem(val name: String, val filePath: String?, var fileSize: Long,
                val applicationInfo: ApplicationInfo?, val type: Int, var isChecked: Boolean)
