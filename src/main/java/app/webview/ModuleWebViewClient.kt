/*
 * Reveals the module's web view and hides its progress bar when a page finishes, then hands later
 * page events to a DefaultWebViewClient; a load error only hides the progress bar.
 */
package app.webview

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class ModuleWebViewClient(private val holder: WebviewViewHolder, private val webviewModule: WebviewModule) : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            holder.webView.visibility = View.VISIBLE
            holder.progressBar?.visibility = View.GONE
            // Because this client replaces itself, the reveal runs once per bind.
            holder.webView.webViewClient = DefaultWebViewClient(webviewModule)

        }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
        super.onReceivedError(view, request, e)
        holder.progressBar?.visibility = View.GONE
    }
}
