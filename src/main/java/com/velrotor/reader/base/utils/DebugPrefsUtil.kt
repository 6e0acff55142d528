package com.velrotor.reader.base.utils

import android.content.Context
import com.velrotor.reader.base.ContextHolder

object DebugPrefsUtil {
    /** The authentication provider chosen in the debug settings, "DEFAULT" when none was chosen. */
    fun getAuthProvider(): String =
        ContextHolder.getInstance().context.getSharedPreferences("debug_prefs", Context.MODE_PRIVATE)
            .getString("auth_provider", null) ?: "DEFAULT"
}
