/*
 * Forwards login and logout to the registered provider; with none set, login does nothing while
 * logout still clears the stored credentials.
 */
package com.velrotor.reader.base.authenticate

import android.app.Activity
import com.velrotor.reader.base.preferences.UserPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthenticateManager {
    var authProvider: AuthenticationProvider? = null

    fun login(activity: Activity) {
        authProvider?.login(activity)
    }

    fun logout(activity: Activity) {
        authProvider?.logout(activity)
        val userPreferences = UserPreferences.instance()
        userPreferences.username = ""
        userPreferences.setPassword("")
    }

    /** True when a provider is set and a user is signed in. */
    suspend fun validateUser(): Boolean = withContext(Dispatchers.IO) {
        // Reads preferences on the IO dispatcher; a stored username alone does not count.
        authProvider != null && UserPreferences.instance().password.isNotEmpty()
    }
}
