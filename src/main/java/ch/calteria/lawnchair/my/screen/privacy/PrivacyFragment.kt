/*
 * Shows a privacy text, read as UTF-8 HTML from the politics.htm asset, in a TextView and passes
 * the screen name to YandexHelper on each resume. The context stored in onAttach and cleared in
 * onDetach is what onViewCreated uses to reach the assets, which holds because views are created
 * while the fragment is attached.
 */
package ch.calteria.lawnchair.my.screen.privacy

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ch.calteria.lawnchair.my.screen.utils.YandexHelper

import com.android.launcher3.R

import java.io.IOException
import java.io.InputStream

import kotlin.text.Charsets

class PrivacyFragment : Fragment() {

    private var mContext: Context? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var iStream: InputStream? = null
        try {
            iStream = mContext!!.assets.open("politics.htm")
            // The buffer is sized from available() and filled by one read call.
            val buffer = ByteArray(iStream.available())
            iStream.read(buffer)
            val html = String(buffer, Charsets.UTF_8)
            // API 24 added the flags overload; older versions use the single-argument form.
            val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(html)
            }
            view.findViewById<TextView>(R.id.tvText).text = text
        } catch (e: IOException) {
            Log.e(TAG, "error load assets")
        } finally {
            try {
                // iStream stays null if open threw, so the safe call skips closing.
                iStream?.close()
            } catch (e: IOException) {
                Log.e(TAG, "error close InputStream")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        YandexHelper.reportScreen("Privacy Screen")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDetach() {
        mContext = null
        super.onDetach()
    }

    companion object {
        private val TAG = PrivacyFragment::class.java.simpleName
    }
}
