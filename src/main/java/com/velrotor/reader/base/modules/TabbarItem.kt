package com.velrotor.reader.base.modules

import androidx.fragment.app.Fragment

/**
 * What a tab of the bottom bar shows.
 */
sealed class TabbarItem {
    /** A page of the tab's configured modules. */
    object ModuleContainer : TabbarItem()

    /** A screen of its own. */
    class FullScreen(val createFragment: () -> Fragment) : TabbarItem()

    /** Not a page: logs the user in, or out when logged in. */
    object LoginBuy : TabbarItem()
}
