package com.velrotor.reader.receivers

import android.content.Context
import com.velrotor.reader.base.ContextHolder

/**
 * Stand-in for the push message service, which is not part of this build: registering and
 * unregistering only record the registration state.
 */
object CloudMessagingUtilities {
    private val prefs
        get() = ContextHolder.getInstance().context.getSharedPreferences("cloud_messaging", Context.MODE_PRIVATE)

    val isRegistered: Boolean
        get() = prefs.getBoolean("registered", false)

    fun register() = prefs.edit().putBoolean("registered", true).apply()

    fun unregister() = prefs.edit().putBoolean("registered", false).apply()
}
