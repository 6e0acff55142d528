package com.velrotor.reader.base.authenticate

import android.app.Activity

/**
 * A way of signing the user in and out.
 */
interface AuthenticationProvider {
    /** Opens the provider's sign-in page. */
    fun login(activity: Activity)

    /** Stores the user once the sign-in page has accepted the credentials. */
    fun completeLogin(username: String, password: String)

    fun logout(activity: Activity)
}
