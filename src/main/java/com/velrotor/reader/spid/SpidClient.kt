package com.velrotor.reader.spid

import android.content.Context
import android.content.SharedPreferences
import com.schibsted.account.webflows.user.User

/**
 * The SPiD sign-in client and its stored session: a stand-in for the sign-in SDK's session,
 * kept in SharedPreferences.
 */
object SpidClient {
    private var sessionStore: SharedPreferences? = null

    fun initSpidClient(context: Context) {
        sessionStore = context.getSharedPreferences("spid_session", Context.MODE_PRIVATE)
    }

    /** The user of the stored session, null when there is none. */
    fun storedUser(): User? {
        val store = sessionStore ?: return null
        val id = store.getString("user_id", null) ?: return null
        return User(id, store.getString("email", "") ?: "")
    }

    fun storeSession(user: User) {
        sessionStore?.edit()?.putString("user_id", user.userId)?.putString("email", user.email)?.apply()
    }

    fun clearSession() {
        sessionStore?.edit()?.clear()?.apply()
    }
}
