/*
 * Builds the push-messaging group of a settings screen and reconciles its checkbox with the
 * device's notification setting. When the feature is configured off or hidden, the category is
 * removed. Otherwise setup reads the stored choice, lets the system notification state override it
 * on Android 7 and later, and applies the result through setPushEnabled. The change handler
 * accepts a new value only when it agrees with the device setting; otherwise it requests the
 * notification permission or shows a dialog leading to the app's notification settings, and
 * rejects the change. setPushEnabled updates the checkbox, the saved flag and the
 * CloudMessagingUtilities registration together.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceFragmentCompat
import com.velrotor.reader.Application
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.utils.ResourcesUtilities
import com.velrotor.reader.receivers.CloudMessagingUtilities
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomCheckBoxPreference
import dk.velrotor.news_modules.ui.settings.stylePreference.CustomPreferenceCategory

class PushMessagingSettings(
    private val permissionLauncher: ActivityResultLauncher<String>,
    private val context: Context?,
    private val resources: AppResources,
    private val preferences: SharedPreferences,
    private val settingPage: PreferenceScreen,
    pref: PreferenceFragmentCompat
) {

    private val pushCategory = pref.findPreference<CustomPreferenceCategory>("com.velrotor.reader.google_push_messaging")
    private val pushCheckBoxPreference = pref.findPreference<CustomCheckBoxPreference>("com.velrotor.reader.google_cloud_messaging_enabled")

    init {
        applyLabels()
        setupPushMessaging()
    }

    private fun applyLabels() {
        pushCategory?.title = resources.getString(R.string.google_push_messaging)
        pushCheckBoxPreference?.title = resources.getString(R.string.google_push_messaging_allow)
    }

    private fun setupPushMessaging() {
        val hideGoogleCloudMessagingOption = Application.getVR().getBoolean(R.bool.hide_google_cloud_messaging_option)
        val cloudMessagingDisabled = !Application.getVR().getBoolean(R.bool.use_cloud_messaging)

        // Either flag alone removes the whole category; the category must exist, as the !! throws
        // otherwise.
        if (hideGoogleCloudMessagingOption || cloudMessagingDisabled) {
            settingPage.removePreference(pushCategory!!)
        } else {
            val googleCloudMessagingDefault = resources.getBoolean(R.bool.google_cloud_messaging_default_value)
            // The flag is stored under the category's key, not under the checkbox's key ending in
            // google_cloud_messaging_enabled, so the checkbox's own persisted value is not what is
            // read here.
            var pushMessagingEnabled = preferences.getBoolean(
                "com.velrotor.reader.google_push_messaging",
                googleCloudMessagingDefault
            )

            val appResource = ContextHolder.getInstance().appResources
            val notificationManager = appResource.getNotificationManager()
            // areNotificationsEnabled is available from API 24, so older devices keep the stored
            // value. Example: stored true with notifications blocked on a newer device ends as
            // unchecked, saved false and unregistered after setPushEnabled below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (notificationManager != null) {
                    val notificationsEnabled = notificationManager.areNotificationsEnabled()
                    // The stored value set here lasts only briefly, since setPushEnabled below
                    // replaces it with the device state.
                    pushCheckBoxPreference?.isChecked = pushMessagingEnabled
                    pushMessagingEnabled = notificationsEnabled
                }
            }

            pushCheckBoxPreference?.summary = ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.google_push_messaging_summary)

            // This runs on every setup, so just opening the screen can save a new flag and
            // register or unregister.
            setPushEnabled(pushMessagingEnabled)
            pushCheckBoxPreference?.setOnPreferenceChangeListener { preference, newValue ->
                val newAllowGoogleCloudMessagingChecked = newValue as Boolean
                // Without the device setting the configured default is used
                var notificationsEnabled = googleCloudMessagingDefault
                // Below Android 7 the configured default stands in for the device state, so with a
                // false default, enabling always leads to the dialog and is refused.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (notificationManager != null) {
                        notificationsEnabled = notificationManager.areNotificationsEnabled()
                    }
                }

                var confirmAction = true
                // Enabling with notifications off and disabling with them on are both refused;
                // when the choice matches the device, it is applied. Example: unchecking while
                // notifications are blocked falls to the last branch, which saves false,
                // unregisters and returns true.
                if (newAllowGoogleCloudMessagingChecked && !notificationsEnabled) {
                    val msg = resources.getString(R.string.allow_notifications_device_setting)
                    // From Android 13 notifications need the POST_NOTIFICATIONS runtime
                    // permission, so it is requested through the launcher passed in; the result
                    // goes to whatever callback that launcher was registered with.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && notificationManager != null) {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                    } else if (context != null) {
                        // Cancel reports BUTTON_NEGATIVE to its listener and so takes the dismiss
                        // branch; only OK opens the app's notification settings.
                        AlertDialog.Builder(
                            context,
                            R.style.AlertDialogTheme
                        )
                            .setTitle(R.string.error)
                            .setMessage(msg)
                            .setNegativeButton(
                                R.string.cancel,
                                DialogInterface.OnClickListener { dialog, which ->
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        val intent = Intent()
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                            intent.putExtra(
                                                Settings.EXTRA_APP_PACKAGE,
                                                context.getPackageName()
                                            )
                                        } else {
                                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                            intent.putExtra(
                                                "app_package",
                                                context.getPackageName()
                                            )
                                            intent.putExtra("app_uid", context.getApplicationInfo().uid)
                                        }
                                        context.startActivity(intent)
                                    } else {
                                        dialog.dismiss()
                                    }
                                })
                            .setPositiveButton(
                                R.string.ok,
                                DialogInterface.OnClickListener { dialog, which ->
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        val intent = Intent()
                                        // From Android 8 the app is named by EXTRA_APP_PACKAGE;
                                        // the else branch passes the package name and uid as
                                        // "app_package" and "app_uid" extras instead.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                            intent.putExtra(
                                                Settings.EXTRA_APP_PACKAGE,
                                                context.getPackageName()
                                            )
                                        } else {
                                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                            intent.putExtra(
                                                "app_package",
                                                context.getPackageName()
                                            )
                                            intent.putExtra("app_uid", context.getApplicationInfo().uid)
                                        }
                                        context.startActivity(intent)
                                    } else {
                                        dialog.dismiss()
                                    }
                                })
                            .create()
                            .show()
                    }
                    // Returning false keeps the checkbox at its old value, and nothing is saved or
                    // registered; the device setting has to change first.
                    confirmAction = false
                } else if (!newAllowGoogleCloudMessagingChecked && notificationsEnabled) {
                    // Disabling while the device still allows notifications is refused in the same
                    // way, pointing to the system settings where notifications can be turned off.
                    val msg = resources.getString(R.string.disallow_notifications_device_setting)
                    // No permission step exists for turning notifications off, so this path only
                    // shows the dialog, and without a context it shows nothing at all.
                    if (context != null) {
                        AlertDialog.Builder(
                            context,
                            R.style.AlertDialogTheme
                        )
                            .setTitle(R.string.error)
                            .setMessage(msg)
                            .setNegativeButton(
                                R.string.cancel,
                                DialogInterface.OnClickListener { dialog, which ->
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        val intent = Intent()
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                            intent.putExtra(
                                                Settings.EXTRA_APP_PACKAGE,
                                                context.getPackageName()
                                            )
                                        } else {
                                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                            intent.putExtra("app_package", context.getPackageName())
                                            intent.putExtra("app_uid", context.getApplicationInfo().uid)
                                        }
                                        context.startActivity(intent)
                                    } else {
                                        dialog.dismiss()
                                    }
                                })
                            .setPositiveButton(
                                R.string.ok,
                                DialogInterface.OnClickListener { dialog, which ->
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // Same intent as the OK button above: the app's
                                        // notification settings screen, with the extras chosen by
                                        // Android version.
                                        val intent = Intent()
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                            intent.putExtra(
                                                Settings.EXTRA_APP_PACKAGE,
                                                context.getPackageName()
                                            )
                                        } else {
                                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                            intent.putExtra("app_package", context.getPackageName())
                                            intent.putExtra("app_uid", context.getApplicationInfo().uid)
                                        }
                                        context.startActivity(intent)
                                    } else {
                                        dialog.dismiss()
                                    }
                                })
                            .create()
                            .show()
                    }
                    confirmAction = false
                } else {
                    // setPushEnabled already sets the checkbox; returning true then lets the
                    // preference apply and persist the same value under its own key.
                    setPushEnabled(newAllowGoogleCloudMessagingChecked)
                }
                confirmAction
            }
        }
    }

    /**
     * Sets the checkbox, saves the flag under the category's key, and registers for push when true
     * or unregisters when false. It is called at setup and by the change handler when the choice
     * matches the device setting.
     */
    fun setPushEnabled(pushEnabled: Boolean) {
        pushCheckBoxPreference?.isChecked = pushEnabled
        // apply() writes asynchronously, so the registration below may run before the flag reaches
        // disk.
        with(preferences.edit()) {
            putBoolean("com.velrotor.reader.google_push_messaging", pushEnabled)
            apply()
        }
        // Register for push messages only while enabled
        if (pushEnabled) {
            CloudMessagingUtilities.register()
        } else {
            CloudMessagingUtilities.unregister()
        }
    }
}
