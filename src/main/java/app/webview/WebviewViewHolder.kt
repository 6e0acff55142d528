/*
 * Looks up the title, web view and progress bar once at construction. Only progressBar may be
 * absent; a missing title or web view fails at assignment.
 */
package app.webview

import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.velrotor.reader.base.modules.ModuleViewHolder

class WebviewViewHolder(private val rootView: View) : ModuleViewHolder(rootView) {
    override fun getView() = rootView

    val titleView: TextView = getView().findViewById(ViewIds.moduleTitle)

    val webView: WebView = getView().findViewById(ViewIds.webView)

    val progressBar: ProgressBar? = getView().findViewById(ViewIds.progressBar)
}
