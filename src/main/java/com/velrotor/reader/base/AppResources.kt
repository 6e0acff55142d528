/*
 * Wraps the application context's Resources so code without a context can read strings, booleans,
 * integers, dimensions and plurals, look up ids by name and get the notification service.
 */
package com.velrotor.reader.base

import android.app.NotificationManager
import android.content.Context

/**
 * The app's resources, read through the application context.
 */
class AppResources(private val context: Context) {
    /**
     * Fetched from the context on each call rather than stored.
     */
    private val resources get() = context.resources

    fun getString(id: Int): String = resources.getString(id)

    fun getString(id: Int, vararg formatArgs: Any?): String = resources.getString(id, *formatArgs)

    fun getBoolean(id: Int): Boolean = resources.getBoolean(id)

    fun getInteger(id: Int): Int = resources.getInteger(id)

    fun getDimension(id: Int): Float = resources.getDimension(id)

    fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any?): String =
        resources.getQuantityString(id, quantity, *formatArgs)

    /**
     * Returns 0 when no resource has that name, which DefaultTabBarUtil checks for.
     */
    fun getIdentifier(name: String, type: String, packageName: String): Int =
        resources.getIdentifier(name, type, packageName)

    fun getNotificationManager(): NotificationManager? =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
}
