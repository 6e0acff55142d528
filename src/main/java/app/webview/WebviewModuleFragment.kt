/*
 * Supplies a RecyclerView from its inflated layout and carries an optional deep-link URL.
 * newInstance packs the module configurations, the parent tab configuration and the URL into
 * arguments. onCreateView reads the URL back, and WebviewModule asks getDeepLinkUrl for it to
 * override its configured url.
 */
package app.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration

class WebviewModuleFragment : ModuleFragment() {

    private var deepLinkUrl: String? = null

    override val recyclerView: RecyclerView?
        get() = requireView().findViewById(ViewIds.recyclerView)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Set only here, so the value stays null until the view is created, and a module asking
        // earlier falls back to its configured url.
        deepLinkUrl = arguments?.getString("deep.link.url")
        return inflater.inflate(LayoutIds.webviewModuleFragment, container, false)
    }

    fun getDeepLinkUrl() = deepLinkUrl

    companion object Factory {
        fun newInstance(
            modulesConfiguration: List<ModuleItemConfiguration>?,
            parentConfiguration: TabbarItemConfiguration,
            deeplinkURL: String?,
        ) =
            WebviewModuleFragment().apply {
                // The deep.link.url key must match the one read in onCreateView.
                arguments = bundleOf(
                    "configuration.key" to modulesConfiguration,
                    "parent.configuration.key" to parentConfiguration,
                    "deep.link.url" to deeplinkURL)
            }
    }
}
