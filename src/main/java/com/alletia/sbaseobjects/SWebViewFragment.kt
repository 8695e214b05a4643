/*
 * Shows a URL in a WebView built in code. The URL travels in the fragment's arguments, so it
 * survives recreation. The Config class, also defined here, carries SWebViewActivity's colours and
 * options as a Serializable intent extra.
 */
package com.alletia.sbaseobjects

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import java.io.Serializable

/**
 * Shows the page at the URL given in its arguments; links open inside it.
 */
class SWebViewFragment : Fragment() {

    companion object {
        /**
         * Also the intent extra key that SWebViewActivity reads its URL from.
         */
        const val KEY_URL = "webview_url"

        fun newInstance(url: String) = SWebViewFragment().apply {
            arguments = Bundle().apply { putString(KEY_URL, url) }
        }
    }

    /**
     * Each new view loads the URL again, so the page restarts whenever the view is rebuilt.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            settings.javaScriptEnabled = true
            // With a WebViewClient set, navigation stays inside this view rather than going to a
            // browser.
            webViewClient = WebViewClient()
            // Without a URL in the arguments the view stays blank.
            arguments?.getString(KEY_URL)?.let { loadUrl(it) }
        }

    /**
     * How SWebViewActivity looks. Sent as an intent extra, so it keeps no reference to context.
     */
    class Config(context: Context) : Serializable {
        /**
         * Colours are resolved to ARGB ints at construction, so the serialized object needs no
         * resources.
         */
        var statusbarColor: Int = ContextCompat.getColor(context, android.R.color.black)
        var backgroundColor: Int = ContextCompat.getColor(context, android.R.color.black)
        @DrawableRes
        var backImage: Int = 0
        var txtColor: Int = ContextCompat.getColor(context, android.R.color.white)
        var showUrl: Boolean = false
        var showMenu: Boolean = false
    }
}
