package com.velrotor.reader.login

import android.app.Activity
import android.content.Intent
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.preferences.UserPreferences

/**
 * The legacy login: the user's name and password are kept in UserPreferences.
 */
class StandardAuthenticationProvider : AuthenticationProvider {
    override fun login(activity: Activity) {
        activity.startActivity(Intent(activity, SignInPageActivity::class.java))
    }

    override fun completeLogin(username: String, password: String) {
        val preferences = UserPreferences.instance()
        preferences.username = username
        preferences.setPassword(password)
    }

    override fun logout(activity: Activity) {
        // AuthenticateManager clears the stored user.
    }
}
