package app.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Set once the module's first page has loaded: every link after it goes to the module.
 */
class DefaultWebViewClient(private val module: WebviewModule) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        module.handleUrlClick(request.url.toString(), module.moduleConfiguration.openInternally)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        module.handleUrlClick(url, module.moduleConfiguration.openInternally)
}
