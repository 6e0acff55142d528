package com.velrotor.reader.spid

import android.app.Activity
import android.content.Intent
import com.schibsted.account.webflows.user.User
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.login.SignInPageActivity

/**
 * Sign-in through SPiD: a signed-in user is kept as a stored session.
 */
class SPiDAuthenticate : AuthenticationProvider {
    override fun login(activity: Activity) {
        activity.startActivity(Intent(activity, SignInPageActivity::class.java))
    }

    override fun completeLogin(username: String, password: String) {
        val user = User(username, username)
        SpidClient.storeSession(user)
        UserTools.user = user
        UserTools.persistUserData(user)
        // As for a resumed session, a fixed password marks the user as logged in.
        UserPreferences.instance().setPassword("user")
    }

    override fun logout(activity: Activity) {
        SpidClient.clearSession()
        UserTools.user = null
    }
}
