package ch.calteria.lawnchair.my.screen.lock

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.andrognito.patternlockview.PatternLockView
import com.android.launcher3.R
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

val app get() = RuntimeEnvironment.getApplication()

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

fun started() = shadowOf(app).nextStartedActivity

fun startedName() = started()?.component?.className

fun Activity.view(id: Int) = findViewById<View>(id)

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

val Activity.lock get() = findViewById<PatternLockView>(R.id.patternLockView)

/** Draws the dots (id = row * 3 + column) as a finger would: down on the first, moves, up on the last. */
fun PatternLockView.draw(vararg dots: Int) {
    fun touch(action: Int, id: Int) =
        dispatchTouchEvent(MotionEvent.obtain(0, 0, action, width * (id % 3 + .5f) / 3, height * (id / 3 + .5f) / 3, 0))
    touch(MotionEvent.ACTION_DOWN, dots[0])
    dots.forEach { touch(MotionEvent.ACTION_MOVE, it) }
    touch(MotionEvent.ACTION_UP, dots.last())
    idle()
}

fun installApp(pkg: String, label: String) {
    val pm = shadowOf(app.packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    })
    val main = ComponentName(pkg, "$pkg.Main")
    pm.addActivityIfNotPresent(main)
    pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}

/** Idles the main looper until [done] gives a value (work of SearchAppTask or of LockHelper's thread). */
fun <T> await(done: () -> T?): T {
    val end = System.currentTimeMillis() + 3000
    while (System.currentTimeMillis() < end) {
        idle()
        done()?.let { return it }
        Thread.sleep(20)
    }
    fail("timed out"); throw AssertionError()
}

/** LockHelper's watcher thread (process-wide): tests stop it so it cannot reach the next test. */
fun guard() = LockHelper::class.java.getDeclaredField("lockThread").apply { isAccessible = true }.get(LockHelper) as Thread?

fun stopGuard() {
    LockHelper.close()
    guard()?.join(3000)
}
