package com.velrotor.reader.base.preferences

import androidx.preference.PreferenceManager
import com.velrotor.reader.base.ContextHolder

object ReaderPreferenceUtilities {
    /** Reads a flag from the default shared preferences, which the settings screen writes. */
    fun getPreferenceBoolean(key: String, default: Boolean): Boolean =
        PreferenceManager.getDefaultSharedPreferences(ContextHolder.getInstance().context).getBoolean(key, default)
}
