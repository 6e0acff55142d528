/*
 * Builds the auto-download group of a settings screen and keeps its checkbox, a stored boolean and
 * a scheduled download job in step. Construction sets the labels first. It then either drops the
 * whole category, when the app-wide flag turns the feature off, or loads the stored choice into
 * the checkbox and installs a click handler. On each click the handler schedules or cancels the
 * job through DownloadJobService, refuses to turn the feature on while downloading on mobile
 * network is disallowed, and writes the checkbox's final state back to the preferences.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.network.DownloadJobService
import com.velrotor.reader.base.network.repository.KioskRepository
import dk.velrotor.news_modules.SettingsFlags
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory

class AutoDownloadSettings(
    private val resources: AppResources,
    private val context: Context?,
    private val preferences: SharedPreferences,
    private val settingPage: PreferenceScreen,
    pref: PreferenceFragmentCompat,
    private val authenticateManager: AuthenticateManager,
    private val kioskRepository: KioskRepository
) {

    private val autoDownloadCategory = pref.findPreference<CustomPreferenceCategory>("use_auto_download_category")
    private val autoDownloadPreference = pref.findPreference<CheckBoxPreference>("com.velrotor.reader.use_auto_download")

    init {
        applyLabels()
        setupAutoDownloadToggle()
    }

    private fun applyLabels() {
        autoDownloadCategory?.title = resources.getString(R.string.auto_download_preferences)
        autoDownloadPreference?.title = resources.getString(R.string.use_auto_download)
        autoDownloadPreference?.summary = resources.getString(R.string.use_auto_download_summary, resources.getString(R.string.papers))
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun setupAutoDownloadToggle() {
        // Without the category there is nothing to show or remove, so no click handler is
        // installed either.
        autoDownloadCategory ?: return
        // The app-wide switch removes the category before any stored value is read, so a hidden
        // feature never schedules or cancels the job from here.
        if (!Application.getVR().getBoolean(R.bool.auto_download_enable)) {
            settingPage.removePreference(autoDownloadCategory)
            return
        }

        val autoDownloadDefault = resources.getBoolean(R.bool.auto_download_default_value)
        // The stored choice wins over the resource default; a first run with nothing stored shows
        // the default.
        val autoDownloadEnabled = preferences.getBoolean(
            "com.velrotor.reader.use_auto_download",
            autoDownloadDefault
        )

        autoDownloadPreference?.isChecked = autoDownloadEnabled
        // In androidx a two-state preference flips its checked state in onClick before this
        // listener runs, so isChecked below is the value just chosen. With a null context nothing
        // is scheduled, cancelled or shown, but the state is still saved.
        autoDownloadPreference?.setOnPreferenceClickListener { preference ->
            if (context != null) {
                if (autoDownloadPreference?.isChecked == true) {
                    // The default matches NetworkSettings: with the disable flag false, an unset
                    // value counts as allowed.
                    val mobileDownloadEnabled = preferences
                        .getBoolean(
                            "download_on_mobile_network",
                            !resources.getBoolean(SettingsFlags.disable_mobile_network_download_default)
                        )

                    if (mobileDownloadEnabled) {
                        DownloadJobService.scheduleAutoDownloadJob(context)
                    } else {
                        // Auto download needs downloading on mobile network to be allowed
                        autoDownloadPreference?.isChecked = false
                        val msg = resources.getString(
                            R.string.auto_download_requires_mobile_net_download_allowed,
                            resources.getString(R.string.use_mobile_network),
                            resources.getString(R.string.use_auto_download)
                        )
                        AlertDialog.Builder(context, com.velrotor.reader.base.R.style.AlertDialogTheme)
                            .setTitle(R.string.error)
                            .setMessage(msg)
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show()
                    }
                } else {
                    DownloadJobService.cancelAutoDownloadJob(context)
                }
            }

            // The checkbox is written rather than the clicked value, so the reverted false is what
            // gets stored when the mobile-network check fails; the !! requires the checkbox to
            // exist.
            with(preferences.edit()) {
                putBoolean("com.velrotor.reader.use_auto_download", autoDownloadPreference!!.isChecked)
                apply()
            }
            // Returning false leaves the click unconsumed, so the preference's default click
            // handling still runs.
            false
        }
    }

}
