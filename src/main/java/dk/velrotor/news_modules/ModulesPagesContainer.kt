package dk.velrotor.news_modules

/**
 * The screen that holds the tabs' pages.
 */
interface ModulesPagesContainer {
    /** What the pages and deep links ask of that screen. */
    interface Callbacks {
        fun showInfoButtons()

        /** Opens the tab at position when it has this type; false when nothing was opened. */
        fun deepLinkNavigateToNumberedTab(position: Int, type: String, deepLinkMap: Map<String, String>): Boolean

        fun deepLinkNavigateToWebTabOrFullscreen(position: Int, fullScreen: Boolean, deepLinkMap: Map<String, String>)

        fun deeplinkNavigateToTabbarItem(type: String, map: Map<String, String>)
    }
}
