/*
 * Turns a selected tab into content. A module container gets a webview fragment built from the
 * tab's modules and a full-screen item builds its own fragment; either one replaces the content
 * container under the tab's type as tag. The login/buy item never changes the content and only
 * logs out or starts a login. A static one-shot flag, set from outside through setDeepLinkFlag,
 * lets only the next navigation pass the deep link map's "url" entry to the webview fragment.
 */
package navigation

import androidx.fragment.app.FragmentManager
import app.webview.WebviewModuleFragment
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.model.json.configuration.TabbarConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.modules.TabbarItem
import com.velrotor.reader.base.preferences.UserPreferences
import dk.velrotor.news_modules.ModulesPagesContainer
import dk.velrotor.news_modules.R

/**
 * Shows a tab in the content area of the main screen.
 */
class TabbarItemNavigator(private val listener: Listener) {

    /**
     * Implemented by the host; the login branch also casts it to BaseKtActivity to reach the
     * authentication manager.
     */
    interface Listener {
        fun onLogoutRequested()
    }

    fun navigate(
        item: TabbarItem,
        configuration: TabbarItemConfiguration,
        position: Int,
        tabbarConfiguration: TabbarConfiguration,
        fragmentManager: FragmentManager,
        callbacks: ModulesPagesContainer.Callbacks,
        deepLinkMap: Map<String, String>?
    ) {
        // Only a navigation marked as a deep link opens the deep link's url.
        val deepLinkUrl = if (deepLinkFlag) deepLinkMap?.get("url") else null
        // Cleared before the branches, so the flag is used up even when the login branch returns
        // early.
        deepLinkFlag = false
        val fragment = when (item) {
            TabbarItem.ModuleContainer -> WebviewModuleFragment.newInstance(configuration.modules, configuration, deepLinkUrl)
            is TabbarItem.FullScreen -> item.createFragment()
            TabbarItem.LoginBuy -> {
                // A non-empty stored password counts as signed in, so this tab logs out; otherwise
                // a login starts, and nothing happens if the listener is not a BaseKtActivity.
                if (UserPreferences.instance().password.isNotEmpty()) {
                    listener.onLogoutRequested()
                } else {
                    (listener as? BaseKtActivity)?.let { it.authenticateManager.login(it) }
                }
                // Returns before the transaction, so the current tab's fragment stays on screen.
                return
            }
        }
        // The tag lets other code find the tab's fragment, for example "live_feed"; committing
        // with state loss allowed keeps navigation from throwing after the state is saved.
        fragmentManager.beginTransaction()
            .replace(R.id.content_container, fragment, configuration.type)
            .commitAllowingStateLoss()
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every navigator in the process.
         */
        private var deepLinkFlag = false

        @JvmStatic
        fun setDeepLinkFlag(flag: Boolean) {
            deepLinkFlag = flag
        }
    }
}
