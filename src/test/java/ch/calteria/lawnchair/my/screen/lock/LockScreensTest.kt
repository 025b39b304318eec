/*
 * Walks through the lock screens. LockStartActivity picks apps, LockCreateActivity creates,
 * confirms, checks or resets the key, and LockListActivity shows its usage-access warning and
 * permission hint. LockPreferenceActivity and LockInstallActivity's offer are covered too. Screens
 * hand over through started intents, so each step builds the next activity from what the last one
 * started, and the mode in EXTRA_TYPE decides how LockCreateActivity treats a drawing. Input is
 * blocked for a while after each drawing, hence the idle(400) calls between them. Saving a key
 * starts LockHelper's guard thread, which @After stops.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import com.android.launcher3.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class LockScreensTest {
    private val keys = RepositoryProvider.provideKeyStorage()
    private val lockList = LockListActivity::class.java.name

    private fun create(type: Int) = buildActivity(LockCreateActivity::class.java,
        Intent(app, LockCreateActivity::class.java).putExtra(LockCreateActivity.EXTRA_TYPE, type)).setup().get()

    /**
     * Reads the mode from the next started activity, or 0 if it has none. nextStartedActivity
     * removes that intent from the queue, so each call uses up one start.
     */
    private fun type() = started().getIntExtra(LockCreateActivity.EXTRA_TYPE, 0)

    /**
     * Polls until the app list has attached a row with that label, then returns the row's
     * checkbox.
     */
    private fun row(list: RecyclerView, name: String) = await {
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvName).text == name }?.findViewById<CheckBox>(R.id.cbCheck)
    }

    @After
    fun stop() = stopGuard()

    @Test
    fun j8PickAppsThenCreatePattern() {
        installApp("com.example.atlas", "Atlas")
        installApp("com.example.bank", "Bank")
        val start = buildActivity(LockStartActivity::class.java).setup().get()
        val list = start.findViewById<RecyclerView>(R.id.recyclerView)
        // Installed apps start out checked, and check-all then clears every box.
        assertTrue(row(list, "Bank").isChecked)
        start.view(R.id.cbCheckAll).performClick()
        idle()
        assertFalse(row(list, "Bank").isChecked)
        row(list, "Atlas").performClick()
        // Block stores only the checked package and opens LockCreateActivity in CREATE mode.
        start.view(R.id.btnBlock).performClick()
        assertEquals(setOf("com.example.atlas"), keys.lockApps)
        assertEquals(LockCreateActivity.CREATE, type())

        val a = create(LockCreateActivity.CREATE)
        // The first drawing is held while the title asks for it again. The same drawing after the
        // pause saves it as 0125, from dots 0, 1, 2 and 5.
        a.lock.draw(0, 1, 2, 5)
        assertEquals("Confirm the pattern", a.text(R.id.tvTitle))
        idle(400)
        a.lock.draw(0, 1, 2, 5)
        assertEquals("0125", keys.keyLock)
        assertEquals("Pattern saved", a.text(R.id.tvTitle))
        assertTrue(guard()!!.isAlive) // the new key starts the guard at once
        idle(400)
        // After the saved message, the screen moves on to the lock list and finishes.
        assertEquals(lockList, startedName())
        assertTrue(a.isFinishing)
    }

    @Test
    fun createRulesShortMismatchAndReset() {
        val a = create(LockCreateActivity.CREATE)
        val v = a.lock
        // Three dots are too few: the title still asks for a pattern, and input is blocked.
        v.draw(0, 1, 2)
        assertEquals("Draw a pattern", a.text(R.id.tvTitle))
        assertFalse(v.isInputEnabled)
        idle(400)
        // a mismatch, then a short pattern: the first shows "wrong", the second starts over
        for (wrong in listOf(intArrayOf(3, 4, 5, 8), intArrayOf(6, 7))) {
            // Each round first gives 0, 1, 2, 5 as the pattern to confirm.
            v.draw(0, 1, 2, 5)
            idle(400)
            v.draw(*wrong)
            assertEquals("Wrong pattern, try again", a.text(R.id.tvDesc))
            idle(400)
            v.draw(*wrong)
            assertEquals("Draw a pattern", a.text(R.id.tvTitle))
            // countError stays 0 while creating, however many confirms fail.
            assertEquals(0, a.countError)
            idle(400)
        }
        v.draw(0, 1, 2, 5)
        // Reset drops the held drawing, hides itself and stores no key.
        a.view(R.id.tvReset).performClick()
        assertEquals("", a.patternKey)
        assertEquals(View.GONE, a.view(R.id.tvReset).visibility)
        assertEquals("", keys.keyLock)
    }

    @Test
    fun j9LoginRightAndWrong() {
        keys.keyLock = "0125"
        // With a key stored, the start screen skips the picker, finishes and starts
        // LockCreateActivity in the mode that type() hands to create.
        assertTrue(buildActivity(LockStartActivity::class.java).setup().get().isFinishing)
        val a = create(type())
        assertEquals("Draw your pattern to continue", a.text(R.id.tvDesc))
        // A wrong login shakes the description row once and starts nothing.
        a.lock.draw(0, 3, 6, 7)
        assertEquals(1, shadowOf(a.view(R.id.llDesc)).animations.size)
        assertNull(started())
        idle(400)
        a.lock.draw(0, 1, 2, 5)
        assertEquals(lockList, startedName())
    }

    @Test
    fun j10LockListWarningAndHint() {
        installApp("com.example.atlas", "Atlas")
        // com.example.gone is not installed, so the list drops it from the stored set when it
        // loads.
        keys.lockApps = setOf("com.example.atlas", "com.example.gone")
        // Usage access is denied for this app, so the list shows LockWarningDialog when it
        // resumes.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        val settings = ComponentName("com.android.settings", "Usage")
        // Registers a settings activity that answers ACTION_USAGE_ACCESS_SETTINGS, so the dialog's
        // intent resolves.
        shadowOf(app.packageManager).addActivityIfNotPresent(settings)
        shadowOf(app.packageManager).addIntentFilterForActivity(settings,
            IntentFilter(ACTION_USAGE_ACCESS_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        val c = buildActivity(LockListActivity::class.java).setup()
        val a = c.get()
        val atlas = row(a.findViewById(R.id.recyclerView), "Atlas")
        assertTrue(atlas.isChecked)
        assertEquals(setOf("com.example.atlas"), keys.lockApps)
        c.pause().resume()
        val dialogs = a.supportFragmentManager.fragments.filterIsInstance<LockWarningDialog>()
        assertEquals(1, dialogs.size)

        // Unchecking the last locked app leaves an empty set, and the change is sent out as a
        // broadcast.
        atlas.performClick()
        assertEquals(emptySet<String>(), keys.lockApps)
        assertEquals("PREF_CHANGE", shadowOf(app).broadcastIntents.last().action)

        dialogs[0].view!!.findViewById<View>(R.id.btnEnable).performClick()
        assertEquals(LockPermissionHintActivity::class.java.name, startedName()) // the latest first
        assertEquals(ACTION_USAGE_ACCESS_SETTINGS, started().action)

        // With no media info provider set, the hint finishes itself straight away.
        val failed = buildActivity(LockPermissionHintActivity::class.java).setup().get()
        idle()
        assertTrue(failed.isFinishing)
        // Every media source now gets a default MediaInfo, so the hint stays open until its root
        // is tapped.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val hint = buildActivity(LockPermissionHintActivity::class.java).setup().get()
        idle()
        assertFalse(hint.isFinishing)
        hint.view(R.id.root).performClick()
        assertTrue(hint.isFinishing)
    }

    @Test
    fun j11SettingsResetAndSwitch() {
        val a = buildActivity(LockPreferenceActivity::class.java).setup().get()
        val list = (a.supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat).listView
        idle()
        // Row 1 toggles block-after-close and broadcasts PREF_CHANGE. Row 0 opens
        // LockCreateActivity in its reset mode.
        list.getChildAt(1).performClick()
        assertTrue(keys.blockAfterCloseApp)
        assertEquals("PREF_CHANGE", shadowOf(app).broadcastIntents.last().action)

        list.getChildAt(0).performClick()
        val reset = create(type())
        // Two drawings of 2, 4, 6, 7 store key 2467. A reset then finishes without starting
        // another screen.
        reset.lock.draw(2, 4, 6, 7)
        idle(400)
        reset.lock.draw(2, 4, 6, 7)
        idle(400)
        assertEquals("2467", keys.keyLock)
        assertTrue(reset.isFinishing)
        assertNull(started())
    }

    @Test
    fun j5InstallOffer() {
        installApp("com.example.atlas", "Atlas")
        // Builds a new LockInstallActivity for pkg on each call.
        fun offer(pkg: String = "com.example.atlas") =
            buildActivity(LockInstallActivity::class.java, LockInstallActivity.makeIntent(app, pkg)).setup().get()
        val first = offer() // built before the house ad arrives: no ad, so the second Block button shows
        // The description is a Spanned with one colour span that covers exactly the app label.
        val desc = first.findViewById<TextView>(R.id.tvDesc).text as Spanned
        assertEquals("Protect Atlas with a pattern lock?", desc.toString())
        val span = desc.getSpans(0, desc.length, ForegroundColorSpan::class.java).single()
        assertEquals("Atlas", desc.substring(desc.getSpanStart(span), desc.getSpanEnd(span)))
        // Four fresh offers, one per control. Both Block buttons finish and open
        // LockStartActivity, while close and the root only finish.
        for ((b, id) in listOf(first to R.id.btnBlock2, offer() to R.id.btnBlock, offer() to R.id.ivClose, offer() to R.id.root)) {
            assertTrue(b.view(id).isShown)
            b.view(id).performClick()
            assertTrue(b.isFinishing)
            assertEquals(if (id == R.id.ivClose || id == R.id.root) null else LockStartActivity::class.java.name,
                startedName())
        }
        // A package that is not installed gets no offer, and the screen finishes at once.
        assertTrue(offer("com.example.nope").isFinishing)
    }
}
