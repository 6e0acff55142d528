/*
 * Four strings of the consent record, kept in the "consent_preferences" file; each reads null
 * until written.
 */
package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.base.ContextHolder

/**
 * What the user was shown when giving consent, and when.
 */
class ConsentPreferences private constructor(private val prefs: SharedPreferences) {
    /**
     * Writing null removes the key, so the getter reads null again; the same holds for the other
     * three properties.
     */
    var consentDialogText: String?
        get() = prefs.getString("consent_dialog_text", null)
        set(value) = prefs.edit().putString("consent_dialog_text", value).apply()

    var consentGroupData: String?
        get() = prefs.getString("consent_group_data", null)
        set(value) = prefs.edit().putString("consent_group_data", value).apply()

    var consentLinkData: String?
        get() = prefs.getString("consent_link_data", null)
        set(value) = prefs.edit().putString("consent_link_data", value).apply()

    /**
     * Stored as given; the date's format is up to the caller.
     */
    var consentDateShown: String?
        get() = prefs.getString("consent_date_shown", null)
        set(value) = prefs.edit().putString("consent_date_shown", value).apply()

    companion object {
        // Builds a fresh wrapper on each call over the same file; ContextHolder.init must have run
        // first.
        @JvmStatic
        fun instance() = ConsentPreferences(
            ContextHolder.getInstance().context.getSharedPreferences("consent_preferences", Context.MODE_PRIVATE)
        )
    }
}
