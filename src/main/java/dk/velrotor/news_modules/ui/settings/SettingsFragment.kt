/*
 * Inflates the settings screen from an XML resource and passes the screen, the default shared
 * preferences, the app resources and this fragment to three settings groups that set up their own
 * preferences. Only the push messaging group is kept in a field, because the notification
 * permission answer arrives later through the launcher and has to reach it.
 */
package dk.velrotor.news_modules.ui.settings

import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.network.repository.KioskRepository
import dk.velrotor.news_modules.R
import dk.velrotor.news_modules.ui.settings.group.AutoDownloadSettings
import dk.velrotor.news_modules.ui.settings.group.NetworkSettings
import dk.velrotor.news_modules.ui.settings.group.PushMessagingSettings

/**
 * The settings tab: auto download, network and push messaging.
 */
class SettingsFragment : PreferenceFragmentCompat() {
    /**
     * Stays null until onCreatePreferences runs, so a permission result that arrives earlier is
     * dropped by the safe call.
     */
    private var pushMessagingSettings: PushMessagingSettings? = null

    /**
     * Registered as a field initializer so it exists before the fragment is created, which
     * AndroidX requires of registerForActivityResult; the callback passes the granted flag on as
     * the push setting.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            pushMessagingSettings?.setPushEnabled(granted)
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
        // Throws ClassCastException if the fragment is hosted by any activity other than a
        // BaseKtActivity.
        val activity = requireActivity() as BaseKtActivity
        val resources = activity.appResources
        // This is the file the inflated preferences write to by default, so the groups read the
        // same values the screen stores.
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        AutoDownloadSettings(
            resources, context, preferences, preferenceScreen, this,
            activity.authenticateManager, object : KioskRepository {}
        )
        NetworkSettings(resources, context, preferences, preferenceScreen, this)
        pushMessagingSettings = PushMessagingSettings(
            notificationPermissionLauncher, context, resources, preferences, preferenceScreen, this
        )
    }
}
