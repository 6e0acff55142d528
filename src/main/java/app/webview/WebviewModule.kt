/*
 * Shows a configured web page as a list module and routes links tapped inside it. createViewHolder
 * picks the layout from fillContainer and resolves the URL: the fragment's deep link first,
 * otherwise the configured url, then enriched. bindViewHolder styles the title, installs
 * ModuleWebViewClient, and loads the region URL or mUrl. Two pieces of state are shared between
 * steps. fillContainer is set during creation, so creation must come before binding.
 * contextForAppSwitch is set during binding, so binding must come before handleUrlClick meets an
 * app-switch link.
 */
package app.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.webkit.WebViewClientCompat
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.modules.WebviewModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.view.CheckModuleTitle
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.base.view.fonts.LocalFonts
import com.velrotor.reader.ui.WebActivity
import dk.velrotor.news_modules.UniverseActivity

/**
 * The Webview module. Shows a webpage.
 */
open class WebviewModule : VLModule<WebviewViewHolder, WebviewModuleConfiguration>() {
    /**
     * Set only by createViewHolder and never reset, so once a module inflates the fill-container
     * layout, every later bind treats it as fill-container.
     */
    private var fillContainer = false
    private var scrollable = false
    lateinit var webView: WebView
    lateinit var mUrl: String
    private var touchDownY = 0f
    private var touchDownX = 0f
    /**
     * Assigned on every bind from the holder's view. An app-switch link handled before any bind
     * throws UninitializedPropertyAccessException.
     */
    lateinit var contextForAppSwitch: Context




    /**
     * Stores the view and recomputes mUrl as createViewHolder does. It then applies layer type,
     * cache, touch handling and layout params from the configuration.
     */
    private fun configureWebView(web: WebView) {
        webView = web
        // A deep link held by a WebviewModuleFragment wins. Any other container, or a null link,
        // falls back to the configured url.
        val deeplink = (moduleContainer as? WebviewModuleFragment)?.getDeepLinkUrl()
            ?: moduleConfiguration.url
        mUrl = URLHelper.enrichUrl(deeplink)
        if (moduleConfiguration.hardwareAccelerated) {
            web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (moduleConfiguration.disableCache) {
            web.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            web.settings.allowFileAccess = false
        }

        // Scrollable means the web view handles its own touches. A fill-container module is not
        // scrollable, so the listener below steers the gesture.
        scrollable = !fillContainer

        // Every path returns false, so the WebView still receives each event and scrolls by
        // itself. The listener only changes how parents may intercept.
        web.setOnTouchListener { view, motionEvent ->
            if (scrollable) {
                // Let the view handle it's own touch events when we want to scroll internally
                return@setOnTouchListener false
            }
            val parent = view.parent
            web.setFocusable(true)
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN ->  {
                    touchDownY = motionEvent.y
                    touchDownX = motionEvent.x
                }
                MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
                MotionEvent.ACTION_MOVE -> {
                    if (scrollable) {
                        if (!moduleConfiguration.openInternally) {
                            openInBrowser(mUrl, web.context)
                        } else {
                            openInWebActivity(mUrl, ContextHolder.getInstance().context)
                        }
                    } else {
                        // WebView is a ViewGroup, so this request travels up the parent chain and
                        // stops ancestors from taking the rest of the drag. It is repeated on each
                        // move event.
                        web.requestDisallowInterceptTouchEvent(true)
                        web.setScrollContainer(true)
                        web.bringToFront()
                        web.setScrollbarFadingEnabled(true)
                        web.setVerticalScrollBarEnabled(true)
                        web.setHorizontalScrollBarEnabled(true)
                        web.getSettings().setUseWideViewPort(true)
                    }
                }
            }
            return@setOnTouchListener false
        }

        // Replaces the layout params outright. Width becomes match-parent, and any height the web
        // view had becomes wrap-content.
        if (moduleConfiguration.wrapContent) {
            web.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Replaces only the top margin of the given view with marginAboveTitle converted from dp to
     * px, keeping the other three margins. A NumberFormatException is logged and leaves the
     * margins unchanged.
     */
    private fun imposeCustomTopMargin(view: View) {
        try {
            val marginAboveTitle = transformationUnitDisplay.dpToPx(moduleConfiguration.marginAboveTitle)
            val viewParams = view.layoutParams as ViewGroup.MarginLayoutParams
            viewParams.setMargins(
                viewParams.leftMargin,
                marginAboveTitle,
                viewParams.rightMargin,
                viewParams.bottomMargin
            )
            view.layoutParams = viewParams
        } catch (exception: NumberFormatException) {
            Logging.debug(this@WebviewModule, "Parsing marginAboveTitle error webview module")
        }
    }

    private fun leftModuleMargin(customTitle: View): Int {
        return transformationUnitDisplay.dpToPx(moduleConfiguration.leftMargin)
    }


    override var viewType: Int = 9

    /**
     * Opens the URL in the browser only when no gototab value is present. With one, this does
     * nothing.
     */
    private fun handleInternalLink(url: String, title: String, goToTab: String?) {
        val context = ContextHolder.getInstance().context
        if (goToTab == null) {
            openInBrowser(url, context)
        }
    }

    /**
     * Records a tracking action, then fires an ACTION_VIEW intent. NEW_TASK allows starting from
     * the application context. A missing handler throws ActivityNotFoundException, which only
     * handleUrlClick catches.
     */
    private fun openInBrowser(url: String, context: Context) {
        trackingModuleAction(moduleConfiguration.moduleTitle)

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(url))
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun openInWebActivity(url: String, context: Context) {
        trackingModuleAction(moduleConfiguration.moduleTitle)

        val intent = WebActivity.createIntent(context, url, "")
        intent.putExtra("com.velrotor.reader.title", "")
        intent.putExtra("com.velrotor.reader.web_view_handles_links", true)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private val transformationUnitDisplay = TransformationUnitDisplay()
    private val checkModuleTitle = CheckModuleTitle()
    private val simpleName: String = WebviewModule::class.java.getSimpleName()

    /**
     * Styles a non-empty title in order: size, then font when one is named, then margins. Left
     * comes from leftMargin, top and right are kept, and bottom comes from marginBelowTitle. Any
     * exception is logged and skips the remaining steps, so a size already applied stays.
     */
    protected fun imposeCustomTitle(context: Context, customTitle: TextView?) {
        if (customTitle != null) {
            try {
                if (!customTitle.text.isNullOrEmpty()) {
                    //set custom size
                    customTitle.textSize = moduleConfiguration.moduleTitleSize
                    //set custom typeface
                    if (moduleConfiguration.moduleTitleFont.isNotEmpty()) {
                        LocalFonts().obtain(context, moduleConfiguration.moduleTitleFont, customTitle)
                    }

                    //set module custom title margins
                    val marginTitleLeft = leftModuleMargin(customTitle)
                    // The safe casts give 0 for non-margin params. The hard cast below then
                    // throws, and the catch leaves the margins untouched.
                    val marginTitleTop = ((customTitle.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                    val marginTitleRight = ((customTitle.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    val marginTitleBottom = transformationUnitDisplay.dpToPx(moduleConfiguration.marginBelowTitle)

                    val customTitleParams = customTitle.layoutParams as ViewGroup.MarginLayoutParams
                    customTitleParams.setMargins(marginTitleLeft, marginTitleTop, marginTitleRight, marginTitleBottom)
                    customTitle.layoutParams = customTitleParams
                }
            } catch (exception: Exception) {
                Logging.debug(this@WebviewModule, "Parsing custom title error web view module")
            }
        }
    }

    protected fun imposeCustomTitleColor(customTitle: TextView?) {
        if (customTitle != null) {
            try {
                customTitle.setTextColor(Color.parseColor(moduleConfiguration.moduleTitleColor))
            } catch (exception: Exception) {
                Logging.debug(this@WebviewModule, "Parsing error custom title color module called " + simpleName)
            }
        }
    }

    /**
     * The client is installed and the web view configured before loadUrl, so the page-finished
     * callback reaches ModuleWebViewClient and hides the progress bar shown here.
     */
    override fun bindViewHolder(holder: WebviewViewHolder, position: Int) {
        // We need a context for app switch
        contextForAppSwitch = holder.view.context

        // check if title is null or empty and eliminate if needed
        checkModuleTitle.check(moduleConfiguration.moduleTitle, holder.view.findViewById(ViewIds.moduleTitle))

        holder.progressBar?.visibility = View.VISIBLE

        imposeCustomTitle(holder.view.context, holder.titleView)
        imposeCustomTitleColor(holder.titleView)

        holder.webView.setWebViewClient(WebViewClientCompat())

        imposeCustomTopMargin(holder.view)

        holder.webView.settings.javaScriptEnabled = true
        holder.webView.settings.allowFileAccess = false
        holder.webView.settings.allowContentAccess = false

        // Only non-fill modules with a positive height get this height. The value is written as
        // pixels with no dp conversion, unlike the margins.
        if (!fillContainer && moduleConfiguration.moduleHeight > 0) {
            holder.view.run {
                layoutParams.height = moduleConfiguration.moduleHeight
            }
        }

        holder.webView.webViewClient = ModuleWebViewClient(holder,this)
        configureWebView(holder.webView)
        regionConfiguration?.webViewUrl?.let {
            holder.webView.loadUrl(it)
        } ?: run {
            holder.webView.loadUrl(this@WebviewModule.mUrl)
        }
    }

    /**
     * Inflates the fill-container or normal layout and resolves mUrl. A fill-container module not
     * set to open internally launches the browser here, but still returns its holder.
     */
    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): WebviewViewHolder {
        val view = if (moduleConfiguration.fillContainer) {
            fillContainer = true
            layoutInflater.inflate(LayoutIds.webviewModuleFillContainer, parent, false)
        } else {
            layoutInflater.inflate(LayoutIds.webviewModule, parent, false)
        }
        val deeplink = (moduleContainer as? WebviewModuleFragment)?.getDeepLinkUrl()
            ?: moduleConfiguration.url
        mUrl = URLHelper.enrichUrl(deeplink)

        if (fillContainer && !moduleConfiguration.openInternally) {
            openInBrowser(mUrl, parent.context)
        }

        return WebviewViewHolder(
            view
        )
    }


    override fun onAttach(holder: WebviewViewHolder) {
    }

    override fun onDeAttach(holder: WebviewViewHolder) {

    }

    fun handleUrlClick(url: String, openInternally: Boolean): Boolean {
        val context = ContextHolder.getInstance().context
        val appResources = ContextHolder.getInstance().appResources
        val vlAppScheme = appResources.getString(StringIds.appScheme)
        val vlAppPackage = appResources.getString(StringIds.appPackage)
        // The isNotEmpty guard stops an empty package string from matching every URL. A URL
        // containing the package is claimed without any action.
        if (vlAppPackage.isNotEmpty() && url.contains(vlAppPackage)) {
            return true
        }
        val vlinternal = "vlinternal://"
        try {
            if (url.startsWith(vlinternal)) {
                val uri = Uri.parse(url)
                val urlParam = uri.getQueryParameter("url")
                val titleParam = uri.getQueryParameter("title")
                val gototabParam = uri.getQueryParameter("gototab")
                // The internal link needs both url and title. An app-switch id in the same URL is
                // handled too, so one link can trigger both.
                if (null != urlParam && null != titleParam) {
                    handleInternalLink(urlParam, titleParam, gototabParam)
                }
                val appSwitchApplicationId = uri.getQueryParameter("appSwitchApplicationId")
                if (appSwitchApplicationId != null && appSwitchApplicationId.isNotBlank()) {
                    val appContext = ContextHolder.getInstance().context
                    val intent = Intent(appContext, UniverseActivity::class.java)
                    intent.putExtra("openExternalApplication", true)
                    intent.putExtra("externalApplicationId", appSwitchApplicationId)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    // Started from the bound view's context rather than the application context,
                    // so no NEW_TASK flag is added. SINGLE_TOP reuses a UniverseActivity already
                    // on top.
                    contextForAppSwitch.startActivity(intent)
                }
            } else if (url.startsWith("$vlAppScheme://")) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else if (url.startsWith("mailto:")) {
                val uri = Uri.parse(url)
                context.startActivity(Intent(Intent.ACTION_SENDTO, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else if (openInternally) {
                openInWebActivity(url, context)
            } else {
                openInBrowser(url, context)
            }
        } catch (e: ActivityNotFoundException) {
            val text: String = context.getString(StringIds.error)
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            L.e("Error at Webview module", e.message, e)
        }
        return true
    }

}
