/*
 * Test helpers that put the app in premium state through the default shared preferences, committed
 * synchronously so the next read sees it, and that read back what an activity shows or starts.
 */
package ch.calteria.lawnchair.my.screen.utils

import android.app.Activity
import android.preference.PreferenceManager
import android.widget.TextView
import com.android.launcher3.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun setPremium() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    .edit().putBoolean("premium", true).commit()

fun adHeadline(a: Activity) = a.findViewById<TextView>(R.id.ad_headline).text.toString()

fun nextStarted(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
