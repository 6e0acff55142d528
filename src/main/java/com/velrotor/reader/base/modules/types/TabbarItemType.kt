package com.velrotor.reader.base.modules.types

object TabbarItemType {
    /** The login tab is an action, not a page, so its position is not saved. */
    fun permissionToSaveTabBarItem(type: String): Boolean = type != "loginbuy"
}
