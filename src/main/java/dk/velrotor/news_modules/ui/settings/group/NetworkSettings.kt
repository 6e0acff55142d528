/*
 * Builds the network group of a settings screen, where two checkboxes, one allowing downloads on
 * mobile network and one for seeing the mobile-network dialog, are kept opposite to each other.
 * Construction sets the labels and then inspects the current connection. An unknown type removes
 * the category, Wi-Fi or mobile data loads the stored choice and wires both checkboxes, and any
 * other type leaves them as they are. Every change goes through updateMobileNetworkPrefs, which
 * sets both boxes, may refuse to disallow mobile downloads while auto download depends on them,
 * and persists both values together.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.utils.TypeInternetConnection
import dk.velrotor.news_modules.SettingsFlags
import dk.velrotor.news_modules.SettingsStrings
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomCheckBoxPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory

class NetworkSettings(
    private val resources: AppResources,
    private val context: Context?,
    private val preferences: SharedPreferences,
    private val settingPage: PreferenceScreen,
    pref: PreferenceFragmentCompat
) {

    private val networkCategory = pref.findPreference<CustomPreferenceCategory>("network_category")
    private val downloadOnMobileNetworkPreference = pref.findPreference<CustomCheckBoxPreference>("download_on_mobile_network")
    private val seeMobileNetworkDialogPreference = pref.findPreference<CustomCheckBoxPreference>("see_mobile_network_dialog")

    init {
        applyLabels()
        setupNetworkOptions()
    }

    private fun applyLabels() {
        networkCategory?.title = resources.getString(SettingsStrings.network_category_title)
        downloadOnMobileNetworkPreference?.title = resources.getString(SettingsStrings.download_on_mobile_network_title)
        downloadOnMobileNetworkPreference?.summary = resources.getString(SettingsStrings.download_on_mobile_network_summary)
        seeMobileNetworkDialogPreference?.title = resources.getString(SettingsStrings.see_mobile_network_dialog_title)
        seeMobileNetworkDialogPreference?.summary = resources.getString(SettingsStrings.see_mobile_network_dialog_summary)
    }

    private fun setupNetworkOptions() {
        when (NetworksUtility.getConnectionTypeAvailableTerminal()) {
            TypeInternetConnection.TYPE_INTERNET_UNKNOWN -> {
                // The category must exist here, as the !! throws otherwise.
                settingPage.removePreference(networkCategory!!)
            }
            TypeInternetConnection.TYPE_WIFI,
            TypeInternetConnection.TYPE_MOBILE_DATA -> {
                // With nothing stored, downloads on mobile network count as allowed unless the
                // disable flag is set.
                val downloadOnMobileNetworkEnable = preferences
                    .getBoolean(
                        "download_on_mobile_network",
                        !resources.getBoolean(SettingsFlags.disable_mobile_network_download_default)
                    )
                downloadOnMobileNetworkPreference?.isChecked = downloadOnMobileNetworkEnable
                // Running the update at setup also persists the pair, and it raises the error
                // dialog right away when the stored value is false while auto download is on and
                // requires mobile network.
                updateMobileNetworkPrefs(downloadOnMobileNetworkEnable)

                // The dialog option is the inverse of downloading on mobile network
                seeMobileNetworkDialogPreference?.setOnPreferenceChangeListener { preference, newValue ->
                    updateMobileNetworkPrefs((newValue as Boolean).not())
                    // Returning false rejects newValue, so the preference neither applies nor
                    // persists it itself; updateMobileNetworkPrefs has already set both
                    // checkboxes.
                    false
                }
                // Checking the dialog box means disallowing mobile downloads, so that listener
                // passes the inverse, while this box passes its new value as it is.
                downloadOnMobileNetworkPreference?.setOnPreferenceChangeListener { preference, newValue ->
                    val downloadOnMobileNetworkEnabled = newValue as Boolean
                    updateMobileNetworkPrefs(downloadOnMobileNetworkEnabled)
                    false
                }
            }
            else -> {}
        }
    }

    /**
     * Sets both checkboxes from the requested mobile-download state and saves them. Example: a
     * requested false, with auto_download_requires_mobile_network set and auto download on, leaves
     * download checked and dialog unchecked and shows an error. A requested false otherwise gives
     * download unchecked and dialog checked.
     */
    private fun updateMobileNetworkPrefs(downloadOnMobileNetworkEnabled: Boolean) {
        // With no context nothing is changed or saved, not even the checkboxes.
        if (context != null) {
            // Auto download state is read through ReaderPreferenceUtilities rather than the
            // injected preferences, with the same key and default resource id that
            // AutoDownloadSettings uses.
            val autoDownloadEnabled = ReaderPreferenceUtilities.getPreferenceBoolean(
                "com.velrotor.reader.use_auto_download",
                Application.getVR().getBoolean(R.bool.auto_download_default_value)
            )

            if (!downloadOnMobileNetworkEnabled && resources.getBoolean(SettingsFlags.auto_download_requires_mobile_network) && autoDownloadEnabled) {
                seeMobileNetworkDialogPreference?.isChecked = downloadOnMobileNetworkEnabled
                downloadOnMobileNetworkPreference?.isChecked = downloadOnMobileNetworkEnabled.not()

                val msg = resources.getString(
                    R.string.mobile_net_download_allowed_cannot_be_disabled_while_auto_download_is_enabled,
                    resources.getString(R.string.use_auto_download),
                    resources.getString(R.string.use_mobile_network)
                )
                AlertDialog.Builder(context, com.velrotor.reader.base.R.style.AlertDialogTheme)
                    .setTitle(R.string.error)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok, null)
                    .create()
                    .show()

            } else {
                seeMobileNetworkDialogPreference?.isChecked = downloadOnMobileNetworkEnabled.not()
                downloadOnMobileNetworkPreference?.isChecked = downloadOnMobileNetworkEnabled
            }
            // Both values are written from the checkboxes, so a refused change stores the kept
            // state; the !! requires both checkboxes to exist.
            with(preferences.edit()) {
                putBoolean("see_mobile_network_dialog", seeMobileNetworkDialogPreference!!.isChecked)
                putBoolean("download_on_mobile_network", downloadOnMobileNetworkPreference!!.isChecked)
                apply()
            }
        }
    }
}
