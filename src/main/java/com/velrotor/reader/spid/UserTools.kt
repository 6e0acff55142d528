/*
 * Keeps the signed-in SPiD user in memory and mirrors its name into UserPreferences.
 */
package com.velrotor.reader.spid

import com.schibsted.account.webflows.user.User
import com.velrotor.reader.base.preferences.UserPreferences

object UserTools {
    /** The signed-in SPiD user, null when none. */
    var user: User? = null

    fun tryToResumeSession() {
        user = SpidClient.storedUser()
    }

    fun persistUserData(user: User) {
        // An empty email falls back to the user id.
        UserPreferences.instance().username = user.email.ifEmpty { user.userId }
    }
}
