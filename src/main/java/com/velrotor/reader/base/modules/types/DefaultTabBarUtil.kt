/*
 * Returns the tab unchanged when it has a title, else a copy titled from resources.
 */
package com.velrotor.reader.base.modules.types

import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration

/**
 * Gives a tab without a title the default title of its type (string tabbar_title_<type>).
 */
class DefaultTabBarUtil(private val appResources: AppResources, private val item: TabbarItemConfiguration) {
    fun checkTabBar(): TabbarItemConfiguration {
        // A blank title such as " " counts as missing.
        if (!item.tabbarTitle.isNullOrBlank()) {
            return item
        }
        val packageName = ContextHolder.getInstance().context.packageName
        val id = appResources.getIdentifier("tabbar_title_${item.type}", "string", packageName)
        // getIdentifier returns 0 for a missing string, so e.g. type "podcasts" without
        // tabbar_title_podcasts gets the title "podcasts".
        return item.copy(tabbarTitle = if (id > 0) appResources.getString(id) else item.type)
    }
}
