/*
 * Drives the dislike-then-review flow. DislikeActivity closes within three seconds of looper time
 * and starts ReviewActivity. There the test types text and taps Send with real touch events. Empty
 * input starts nothing and keeps the screen open. Non-empty text becomes a URL-encoded mailto
 * intent. When no mail app resolves, the screen still closes and shows a toast.
 */
package ch.calteria.lawnchair.my.screen.rate

import android.os.Looper
import android.view.*
import android.widget.EditText
import com.android.launcher3.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Feedback by mail, only with text. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    /** Types each text, then taps Send (a tap honours clickable). */
    private fun review(vararg texts: String): ReviewActivity {
        val dislike = Robolectric.buildActivity(DislikeActivity::class.java).setup().get()
        // Moves the main looper's clock forward three seconds, so any delayed close of
        // DislikeActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(dislike.isFinishing)
        val review = Robolectric.buildActivity(ReviewActivity::class.java, shadowOf(dislike).nextStartedActivity).setup().get()
        // Each setText replaces the one before, so only the last text counts. For example,
        // review("x", "") ends with an empty field.
        texts.forEach { review.findViewById<EditText>(R.id.etReview).setText(it) }
        // A down then an up event at (1, 1) inside the button form one tap.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            review.findViewById<View>(R.id.btnSend).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        return review
    }

    @Test
    fun reviewSendsTypedTextByMail() {
        // review() never types, and review("x", "") ends empty, so both must start nothing.
        for (empty in listOf(review(), review("x", ""))) {
            assertNull(shadowOf(empty).nextStartedActivity)
            assertFalse(empty.isFinishing)
        }
        val sent = review("a&b c")
        assertTrue(sent.isFinishing)
        // In the body, & becomes %26 and the space becomes %20, and the @ of the address becomes
        // %40.
        assertEquals("mailto:feedback%40example.com?subject=Launcher&body=a%26b%20c", shadowOf(sent).nextStartedActivity.dataString)

        // With checkActivities(true), the shadow throws from startActivity when no activity
        // resolves the intent, and none is registered for mailto.
        shadowOf(sent.application).checkActivities(true)
        assertTrue(review("a").isFinishing)
        // Even when no activity resolves, the screen must finish and leave this toast.
        assertEquals("No email app found", ShadowToast.getTextOfLatestToast())
    }
}
