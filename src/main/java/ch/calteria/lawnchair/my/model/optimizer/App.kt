/*
 * Plain holder: app name, its ApplicationInfo and a mutable checked flag.
 */
package ch.calteria.lawnchair.my.model.optimizer

import android.content.pm.ApplicationInfo

class App(val name: String, val applicationInfo: ApplicationInfo, var isChecked: Boolean)
