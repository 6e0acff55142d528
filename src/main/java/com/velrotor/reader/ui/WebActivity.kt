/*
 * Hosts a single full-screen WebView whose page, title and link handling all come from the
 * launching intent's extras.
 */
package com.velrotor.reader.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows one web page ("com.velrotor.reader.link") with its title ("com.velrotor.reader.title").
 * Links stay inside it when "com.velrotor.reader.web_view_handles_links" is set; otherwise they
 * open in the browser.
 */
class WebActivity : AppCompatActivity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        setContentView(webView)
        // A missing title extra keeps the activity's default title.
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        webView.settings.javaScriptEnabled = true
        // Without a WebViewClient, the WebView hands clicked links to another app; the default
        // WebViewClient keeps them in this view.
        if (intent.getBooleanExtra(EXTRA_HANDLES_LINKS, false)) {
            webView.webViewClient = WebViewClient()
        }
        // With no link extra the view stays blank.
        intent.getStringExtra(EXTRA_LINK)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val EXTRA_LINK = "com.velrotor.reader.link"
        const val EXTRA_TITLE = "com.velrotor.reader.title"
        const val EXTRA_HANDLES_LINKS = "com.velrotor.reader.web_view_handles_links"

        /**
         * The intent carries no link-handling flag, so pages opened through it send their links
         * outside the app.
         */
        @JvmStatic
        fun createIntent(context: Context, url: String, title: String): Intent =
            Intent(context, WebActivity::class.java)
                .putExtra(EXTRA_LINK, url)
                .putExtra(EXTRA_TITLE, title)
    }
}
