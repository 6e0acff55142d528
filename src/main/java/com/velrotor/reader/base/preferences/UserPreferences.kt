/*
 * Username and password kept in the "user_preferences" file, which also holds the auto-download
 * message; missing values read as empty strings.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.base.ContextHolder

/**
 * The signed-in user; both values are empty while logged out.
 */
class UserPreferences private constructor(private val prefs: SharedPreferences) {
    var username: String
        get() = prefs.getString("username", "") ?: ""
        set(value) = prefs.edit().putString("username", value).apply()

    val password: String
        get() = prefs.getString("password", "") ?: ""

    /**
     * AuthenticateManager.logout writes "" here, and validateUser counts only a non-empty password
     * as signed in.
     */
    fun setPassword(password: String) {
        prefs.edit().putString("password", password).apply()
    }

    companion object {
        @JvmStatic
        fun instance() = UserPreferences(
            ContextHolder.getInstance().context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        )
    }
}
