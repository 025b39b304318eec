/*
 * Drives a pattern-lock screen in two modes chosen by the EXTRA_TYPE int. In CREATE the user draws
 * a pattern of at least four dots, then draws it again to confirm, and the matching pair is saved
 * to KeyStorage. In LOGIN a drawn pattern is checked against the stored key, and a match opens
 * LockListActivity. Each finished drawing goes to the listener's onComplete, which updates stage
 * and the counters and calls switchUI to redraw the texts for that stage. It then posts a 400 ms
 * step that clears the drawing and either turns input back on or closes the screen.
 */
package ch.calteria.lawnchair.my.screen.lock

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import ch.calteria.lawnchair.my.repository.KeyStorage
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.andrognito.patternlockview.utils.PatternLockUtils
import com.android.launcher3.R

import kotlinx.android.synthetic.main.activity_lock_create.*

class LockCreateActivity : AppCompatActivity(), View.OnClickListener {
    // Current step of the create flow, which switchUI maps to texts. RESET equals WRONG (both 3),
    // so setting RESET shows the WRONG state.
    var stage = START
    // First drawn pattern in string form. Empty means the next drawing is the first one; non-empty
    // means the next drawing is the confirmation.
    var patternKey = ""
    var type = CREATE
    lateinit var keyStorage: KeyStorage
    // Built only in LOGIN mode by makeAnimation and used only by the LOGIN branch of onComplete.
    lateinit var translateAnimation: TranslateAnimation

    // Counts failed tries for the current first pattern. The second failure goes back to START,
    // which zeroes it.
    var countError = 0
    private var countCorrect = 0
    private val patternLockViewListener = object : PatternLockViewListener {
        override fun onStarted() {
            Log.d(javaClass.name, "Pattern drawing started")
        }

        override fun onProgress(progressPattern: List<PatternLockView.Dot>) {
            Log.d(javaClass.name, "Pattern progress")
        }

        override fun onComplete(pattern: List<PatternLockView.Dot>) {
            // Input stays off until the delayed step below turns it back on, so no new drawing can
            // start during the 400 ms of feedback.
            patternLockView.setInputEnabled(false)
            when {
                type != LOGIN -> {
                    when {

                        // pattern too short
                        (pattern.size < 4) -> {
                            // countError++ runs only when a first pattern exists. With one set,
                            // the first short drawing moves countError from 0 to 1 and shows
                            // RESET; the second moves it from 1 to 2 and restarts from START. A
                            // short first drawing only flashes WRONG.
                            if (patternKey.isNotEmpty() && countError++ == 1) {
                                stage = START
                                switchUI()
                            } else if (patternKey.isNotEmpty()) {
                                stage = RESET
                                switchUI()
                            }
                            patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG)
                        }

                        // first pattern entered
                        (patternKey.isEmpty()) -> {
                            // Stored as the library's string form of the dot sequence, so the
                            // confirmation can be compared as text.
                            patternKey = PatternLockUtils.patternToString(patternLockView, pattern)
                            // run confirm
                            stage = RETRY
                            switchUI()
                        }
                        // confirmation does not match
                        (patternKey != PatternLockUtils.patternToString(
                            patternLockView,
                            pattern
                        )) -> {

                            // On the first mismatch countError goes from 0 to 1 and the WRONG
                            // texts show. On the second mismatch the flow goes back to START,
                            // which clears the first pattern.
                            if (countError == 1) {
                                stage = START
                                switchUI()
                            } else if (countError++ == 0) {
                                stage = RESET
                                switchUI()
                            }
                        }
                        // Correct key
                        (patternKey.isNotEmpty() && patternKey == PatternLockUtils.patternToString(
                            patternLockView,
                            pattern
                        )) -> {
                            // LockHelper.run only starts its thread when this key is non-empty.
                            // The broadcast announces CHANGE_PREF after the key is saved.
                            keyStorage.keyLock = patternKey
                            sendBroadcast(Intent(LockHelper.CHANGE_PREF))
                            stage = FINISH
                            switchUI()
                        }

                    }

                }

                else -> {
                    // correct key
                    if (PatternLockUtils.patternToString(patternLockView, pattern) == keyStorage.keyLock) {
                        // A match opens LockListActivity and closes this screen at once, without
                        // waiting for the delay.
                        this@LockCreateActivity.startActivity(Intent(this@LockCreateActivity, LockListActivity::class.java))
                        finish()
                    } else {
                        patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG)
                        // A mismatch shakes the description block with the animation built in
                        // makeAnimation.
                        llDesc.startAnimation(translateAnimation)
                    }
                }

            }

            // Runs 400 ms after every drawing in both modes and resets the dots to the normal
            // look. At FINISH the screen closes, opening LockListActivity first only in CREATE
            // mode; at any other stage input is turned back on.
            Handler().postDelayed({
                findViewById<PatternLockView>(R.id.patternLockView).setViewMode(PatternLockView.PatternViewMode.CORRECT)
                findViewById<PatternLockView>(R.id.patternLockView).clearPattern()
                if (stage != FINISH) {
                    patternLockView.setInputEnabled(true)
                } else {
                    if (type == CREATE) {
                        startActivity(Intent(this@LockCreateActivity, LockListActivity::class.java))
                    }
                    finish()
                }
            }, 400L)
            Log.d(javaClass.name, "Pattern complete")
        }

        override fun onCleared() {
            Log.d(javaClass.name, "Pattern has been cleared")
        }

    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("LockCreateAndLogin Screen")
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_create)
        // Must be set before any drawing completes, since onComplete reads and writes it.
        keyStorage = RepositoryProvider.provideKeyStorage()

        // A missing extra opens the screen in create mode.
        type = intent.getIntExtra(EXTRA_TYPE, CREATE)
        findViewById<PatternLockView>(R.id.patternLockView).addPatternLockListener(patternLockViewListener)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvReset).setOnClickListener(this)
        // Only LOGIN builds the shake animation and changes the description. CREATE keeps the
        // layout's texts until switchUI changes them.
        if (type == LOGIN) {
            makeAnimation()
            findViewById<TextView>(R.id.tvDesc).setText(R.string.lock_create_person)
        }
    }

    private fun makeAnimation() {
        // Shakes sideways between -5 and +5 pixels at 100 ms per pass. With 4 repeats in reverse
        // there are five passes, taking about 500 ms.
        translateAnimation =
            TranslateAnimation(-5f, 5f, 0f, 0f).apply {
                duration = 100
                repeatCount = 4
                repeatMode = TranslateAnimation.REVERSE
                interpolator = OvershootInterpolator()
            }

    }


    override fun onClick(v: View) {
        when (v.id) {
            // Reset drops the first pattern and starts the create flow over.
            R.id.tvReset -> {
                stage = START
                switchUI()
            }
            R.id.ivBack -> finish()

        }
    }


    // Only sets views for the current stage and never changes stage itself. START also clears the
    // first pattern and the counters.
    internal fun switchUI() = when (stage) {
        START -> {
            patternKey = ""
            countError = 0
            countCorrect = 0
            tvTitle.setText(R.string.lock_create_key)
            tvDesc.setText(R.string.lock_create_desc)
            tvReset.visibility = View.GONE
        }
        // Also reached for stage RESET, since both constants are 3. Input is turned off here and
        // turned back on by the delayed step in onComplete.
        WRONG -> {
            patternLockView.setInputEnabled(false)
            patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG)
            tvDesc.setText(R.string.lock_create_wrong)
        }
        RETRY -> {
            tvTitle.setText(R.string.lock_create_confirm)
            tvDesc.setText(R.string.lock_create_retry)
            tvReset.visibility = View.VISIBLE
        }
        FINISH -> {
            tvTitle.setText(R.string.lock_create_finish)
            tvDesc.setText(R.string.lock_create_key_set)
            tvReset.visibility = View.GONE
        }
        else -> {
        }
    }


    companion object {

        /**
         * Key of the int extra read in onCreate.
         */
        const val EXTRA_TYPE = "type"

        /**
         * CREATE and LOGIN are values for type, while START to FINISH are values for stage, so
         * equal numbers across the two groups do not clash.
         */
        const val CREATE = 1

        const val LOGIN = 2

        const val START = 1

        const val RETRY = 2

        const val WRONG = 3

        const val RESET = 3

        const val FINISH = 4


        /**
         * Builds the intent a caller starts to open this screen in CREATE or LOGIN mode.
         */
        fun makeIntent(appCompatActivity: AppCompatActivity, type: Int) =
            Intent(appCompatActivity, LockCreateActivity::class.java).apply {
                putExtra(EXTRA_TYPE, type)
            }

    }
}
