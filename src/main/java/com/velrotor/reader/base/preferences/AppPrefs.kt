/*
 * Two flags, tracking and whether the GDPR dialog was seen, kept in the "app_prefs" file and false
 * until set.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.base.ContextHolder

class AppPrefs private constructor(private val prefs: SharedPreferences) {
    var trackingEnabled: Boolean
        get() = prefs.getBoolean("tracking_enabled", false)
        set(value) = prefs.edit().putBoolean("tracking_enabled", value).apply()

    var haveSeenGDPRDialog: Boolean
        get() = prefs.getBoolean("have_seen_gdpr_dialog", false)
        set(value) = prefs.edit().putBoolean("have_seen_gdpr_dialog", value).apply()

    companion object {
        // Each call wraps the same named file anew, so every instance sees the others' writes.
        @JvmStatic
        fun instance() = AppPrefs(
            ContextHolder.getInstance().context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        )
    }
}
