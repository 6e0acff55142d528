/*
 * Maps a tab's type string to what it shows: kiosk, webview, podcasts and youtube share the module
 * page; live_feed and settings get a full screen whose lambda builds a new fragment on each call;
 * loginbuy becomes an action.
 */
package com.velrotor.reader.base.modules.factory

import com.velrotor.reader.base.modules.TabbarItem
import dk.velrotor.live_feed.LiveFeedFragment
import dk.velrotor.news_modules.ui.settings.SettingsFragment

class TabBarItemFactory {
    /** Throws IllegalArgumentException for a type the app does not know. */
    fun getTabBarItem(type: String): TabbarItem = when (type) {
        "kiosk", "webview", "podcasts", "youtube" -> TabbarItem.ModuleContainer
        "live_feed" -> TabbarItem.FullScreen { LiveFeedFragment() }
        "settings" -> TabbarItem.FullScreen { SettingsFragment() }
        "loginbuy" -> TabbarItem.LoginBuy
        else -> throw IllegalArgumentException("Unknown tab type $type")
    }
}
