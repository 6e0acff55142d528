/*
 * Shows a modal consent dialog and reports the user's choice through a view model scoped to the
 * host activity, where the activity can pick it up from the event stream.
 */
package com.velrotor.reader.ui.tracking.consent

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dk.velrotor.news_modules.R
import dk.velrotor.news_modules.SettingsStrings

/**
 * Asks the user to allow tracking; the answer goes to the activity's Consent3SharedViewModel.
 */
class GDPR3ConsentDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The eleven resource parts are joined with no separator, so any spacing between them must
        // be inside the strings.
        val text = listOf(
            SettingsStrings.consentTextPart1, SettingsStrings.consentTextPart2, SettingsStrings.consentTextPart3,
            SettingsStrings.consentTextPart4, SettingsStrings.consentTextPart5, SettingsStrings.consentTextPart6,
            SettingsStrings.consentTextPart7, SettingsStrings.consentTextPart8, SettingsStrings.consentTextPart9,
            SettingsStrings.consentTextPart10, SettingsStrings.consentTextPart11
        ).joinToString("") { getString(it) }
        // Back presses and taps outside cannot dismiss it, so one of the two buttons must close
        // it.
        isCancelable = false
        return MaterialAlertDialogBuilder(requireContext())
            .setMessage(text)
            .setPositiveButton(R.string.consent_accept) { _, _ -> finish(true) }
            .setNegativeButton(R.string.consent_decline) { _, _ -> finish(false) }
            .create()
    }

    private fun finish(allowTracking: Boolean) {
        // Scoping to requireActivity returns the activity's own view model instance; the event
        // reaches only subscribers present when it is posted.
        ViewModelProvider(requireActivity()).get(Consent3SharedViewModel::class.java)
            .post(Consent3SharedViewModel.ViewModelEvents.FinishedFlow(allowTracking))
    }

    companion object {
        @JvmStatic
        fun newInstance() = GDPR3ConsentDialog()
    }
}
