/*
 * Shows a full-screen incoming-call view for the WallpaperCall and UserContact held in the
 * repository, and lets the user accept or reject the call. onCreate finishes at once if either
 * value is null. Otherwise it fills the views, obtains the hidden ITelephony and registers
 * CallReceiver for ACTION_CALL. Video playback starts in onResume through play, pauses in onStop
 * and stops in onDestroy, which also unregisters the receiver. Both buttons end the screen, and so
 * does a broadcast whose KEY extra equals REJECT.
 */
package ch.calteria.lawnchair.my.screen.store.call_screen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import ch.calteria.lawnchair.my.model.wallpaper.UserContact
import ch.calteria.lawnchair.my.model.wallpaper.WallpaperCall
import ch.calteria.lawnchair.my.repository.Repository
import ch.calteria.lawnchair.my.repository.RepositoryProvider
import ch.calteria.lawnchair.my.screen.utils.Images
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import ch.calteria.lawnchair.my.services.NLService
import ch.calteria.lawnchair.my.view.TextureVideoView

import com.android.internal.telephony.ITelephony
import com.android.launcher3.R

import kotlinx.android.synthetic.main.activity_call_screen.*

import java.io.File

class CallScreenActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var appRepository: Repository
    var telephonyService: ITelephony? = null
    private var wallpaperCall: WallpaperCall? = null
    val receiver = CallReceiver()
    /**
     * Guards unregisterReceiver in onDestroy, because the receiver is registered only when both
     * repository values exist, and unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private var receiverRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_screen)
        appRepository = RepositoryProvider.provideRepository()
        YandexHelper.reportScreen("LiveScreen Screen")
        wallpaperCall = appRepository.wallpaperCall
        val userContact = appRepository.callUserContact
        if (wallpaperCall != null && userContact != null) {
            initViews(userContact)
            val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            try {
                // ITelephony is hidden, so it is obtained through reflection
                val m = tm.javaClass.getDeclaredMethod("getITelephony")
                // Making the method accessible lets it be invoked despite its visibility. If any
                // step throws, the stack trace is printed and finish is requested, but execution
                // still continues to the receiver registration below.
                m.isAccessible = true
                telephonyService = m.invoke(tm) as ITelephony?
            } catch (e: Exception) {
                e.printStackTrace()
                finish()
            }
            val f = IntentFilter()
            f.addAction(ACTION_CALL)
            registerReceiver(receiver, f)
            receiverRegistered = true
        } else finish()
    }

    private fun initViews(userContact: UserContact) {
        ivAccept.setOnClickListener(this)
        ivReject.setOnClickListener(this)
        // A number of "-1" hides the caller image, name and number together; for any other number
        // a missing bitmap hides only the image.
        if (userContact.number == "-1") {
            ivCaller.visibility = View.INVISIBLE
            tvCaller.visibility = View.INVISIBLE
            tvNumber.visibility = View.INVISIBLE
        } else {
            if (userContact.bitmap != null) {
                ivCaller.setImageBitmap(userContact.bitmap)
            } else {
                ivCaller.visibility = View.INVISIBLE
            }
            tvCaller.text = userContact.name
            tvNumber.text = userContact.number
        }
        // The pivot sits at 50% of the width and 90% of the height of ivAccept, so the button
        // swings between -10 and 10 degrees around a point near its bottom, reversing every 200 ms
        // without end.
        val rotate = RotateAnimation(-10f, 10f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.9f)
        rotate.duration = 200
        rotate.repeatCount = Animation.INFINITE
        rotate.repeatMode = Animation.REVERSE
        ivAccept.startAnimation(rotate)
        // The non-null assertion holds because initViews is called only after onCreate has checked
        // wallpaperCall; the thumbnail path is appended to a fixed host.
        Images.loadImageFromUri(ivImage, "http://203.0.113.10" + wallpaperCall!!.thumbnail, false)
        videoPlayer.setScaleType(TextureVideoView.ScaleType.CENTER_CROP)
    }

    companion object {
        /**
         * CallReceiver filters on this action, so a sender must use exactly this string and put
         * its message under KEY.
         */
        const val ACTION_CALL = "com.toprevenueapp.launcher.CallScreenActivity"
        const val KEY = "key"
        const val RING = "ring"
        const val REJECT = "reject"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivAccept -> {
                // Accepting is handed to NLService through a broadcast with command "accept"; the
                // activity finishes right after sending and does not wait for any result.
                val i = Intent(NLService.ACTION)
                i.putExtra("command", "accept")
                sendBroadcast(i)
                finish()
            }
            R.id.ivReject -> {
                // On Android O and later, rejecting goes to NLService as "cancel". Older versions
                // end the call directly through the reflected ITelephony, and nothing happens
                // there if that lookup left it null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val i = Intent(NLService.ACTION)
                    i.putExtra("command", "cancel")
                    sendBroadcast(i)
                } else {
                    telephonyService?.endCall()
                }
                finish()
            }
        }
    }

    /**
     * Plays the file named by wallpaperCall from the app's internal files directory. A null or
     * empty fileName leaves the player hidden and unstarted.
     */
    private fun play() {
        if (wallpaperCall != null) {
            if (!TextUtils.isEmpty(wallpaperCall!!.fileName)) {
                videoPlayer.setDataSource(File(filesDir.absolutePath, wallpaperCall!!.fileName).absolutePath)
                videoPlayer.play()
                videoPlayer.visibility = View.VISIBLE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        videoPlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoPlayer.stop()
        if (receiverRegistered) {
            unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }

    /**
     * Stops the video before finishing; CallReceiver calls this when a REJECT message arrives.
     */
    fun close() {
        videoPlayer.stop()
        finish()
    }

    /**
     * onStop only pauses the video, so play runs on every resume and sets the data source again
     * before restarting.
     */
    override fun onResume() {
        super.onResume()
        play()
    }

    inner class CallReceiver : BroadcastReceiver() {
        /**
         * Any other message, including RING or a missing extra, is ignored.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra(KEY)
            if (message == REJECT) {
                close()
            }
        }
    }
}
