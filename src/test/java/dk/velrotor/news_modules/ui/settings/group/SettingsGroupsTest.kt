/*
 * Exercises the settings screen reached through UniverseActivity's bottom bar: the auto-download
 * box with its scheduled job, and the two network boxes that must stay opposite. It also covers
 * the categories dropped by connectivity or build flags, and the push box tied to the system
 * notification setting and to POST_NOTIFICATIONS. open builds a fresh activity, selects item 5 and
 * keeps the single SettingsFragment. tap clicks a checkbox, idles the looper and returns its new
 * checked state. Stored values are read back from the default shared preferences, and errorShown
 * reports whether the latest dialog is an AlertDialog still on screen.
 */
package dk.velrotor.news_modules.ui.settings.group

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Application
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ContextWrapper
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.res.Resources
import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.R as VR
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.receivers.CloudMessagingUtilities
import dk.velrotor.news_modules.R
import dk.velrotor.news_modules.UniverseActivity
import dk.velrotor.news_modules.ui.settings.SettingsFragment
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsGroupsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The system job scheduler, read to see which jobs the auto-download box scheduled or
     * cancelled.
     */
    private val jobs = app.getSystemService(JobScheduler::class.java)
    private lateinit var activity: UniverseActivity
    private lateinit var screen: SettingsFragment
    private val AUTO = "com.velrotor.reader.use_auto_download"
    private val PUSH = "com.velrotor.reader.google_cloud_messaging_enabled"

    /**
     * Re-fetched on each call, so it always wraps the application's current NotificationManager.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun bar() = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)

    // The tab position is static: leave the kiosk tab selected for other test classes.
    @After
    fun backToKiosk() { bar().selectedItemId = 1 }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open() {
        activity = Robolectric.buildActivity(UniverseActivity::class.java).setup().get()
        bar().selectedItemId = 5
        idle()
        // single fails unless exactly one SettingsFragment was added, so a wrong tab fails here.
        screen = activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
    }

    private fun box(key: String) = screen.findPreference<CheckBoxPreference>(key)!!

    /**
     * Returns the state after idling, so callers see the box after its change listener has run or
     * refused the change.
     */
    private fun tap(key: String) = box(key).run { performClick(); idle(); isChecked }

    /**
     * The safe cast turns "no dialog yet" into false.
     */
    private fun errorShown(): Boolean = (ShadowDialog.getLatestDialog() as AlertDialog?)?.isShowing == true

    @Test
    fun autoDownloadBoxSchedulesAndCancelsTheJob() {
        open()
        assertTrue(tap(AUTO))
        // single also checks that enabling schedules exactly one pending job, with the expected
        // id.
        assertEquals(4711, jobs.allPendingJobs.single().id)
        assertTrue(prefs.getBoolean(AUTO, false))
        assertFalse(tap(AUTO))
        assertTrue(jobs.allPendingJobs.isEmpty())
        // With a default of true, this passes only if false was stored, not if the key was
        // removed.
        assertFalse(prefs.getBoolean(AUTO, true))
    }

    @Test
    fun autoDownloadIsRefusedWhileMobileDownloadIsOff() {
        // Committed synchronously before open, so the screen starts with mobile download off.
        prefs.edit().putBoolean("download_on_mobile_network", false).commit()
        open()
        // The click is refused: the box stays unchecked, an error dialog shows and no job is
        // scheduled.
        assertFalse(tap(AUTO))
        assertTrue(errorShown())
        assertTrue(jobs.allPendingJobs.isEmpty())
    }

    @Test
    fun networkBoxesStayInverseAndAreStored() {
        open()
        // Checking one network box unchecks the other, and both new values are stored.
        assertTrue(tap("see_mobile_network_dialog"))
        assertFalse(box("download_on_mobile_network").isChecked)
        assertTrue(prefs.getBoolean("see_mobile_network_dialog", false))
        assertFalse(prefs.getBoolean("download_on_mobile_network", true))
    }

    @Test
    fun disablingMobileDownloadIsRefusedWhileAutoDownloadIsOn() {
        prefs.edit().putBoolean(AUTO, true).commit()
        open()
        // With auto download on, unchecking mobile download is refused: the box stays checked, its
        // partner stays unchecked and an error dialog shows.
        assertTrue(tap("download_on_mobile_network"))
        assertFalse(box("see_mobile_network_dialog").isChecked)
        assertTrue(errorShown())
    }

    @Test
    fun noConnectionRemovesNetworkCategory() {
        // With no active network, the whole network category is removed from the screen.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open()
        assertNull(screen.findPreference("network_category"))
    }

    @Test
    fun buildFlagsRemoveAutoDownloadAndPushCategories() {
        // Resources as in a build that turns these two flags off
        val off = listOf(VR.bool.auto_download_enable, VR.bool.use_cloud_messaging)
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            // Returns false for the two listed flags and the real value for every other boolean.
            override fun getBoolean(id: Int) = id !in off && super.getBoolean(id)
        }
        ContextHolder.init(object : ContextWrapper(app) {
            // Returning itself keeps code that goes through getApplicationContext on the
            // overridden resources.
            override fun getApplicationContext() = this
            override fun getResources() = res
        })
        open()
        assertNull(screen.findPreference("use_auto_download_category"))
        assertNull(screen.findPreference("com.velrotor.reader.google_push_messaging"))
    }

    @Test
    fun pushBoxFollowsSystemSettingAndRegisters() {
        // With notifications off before open, the box starts unchecked, false is stored and
        // nothing is registered; after they are turned on, one tap checks, stores and registers.
        notifications().setNotificationsEnabled(false)
        open()
        assertFalse(box(PUSH).isChecked)
        assertFalse(prefs.getBoolean("com.velrotor.reader.google_push_messaging", true))
        assertFalse(CloudMessagingUtilities.isRegistered)
        notifications().setNotificationsEnabled(true)
        assertTrue(tap(PUSH))
        assertTrue(prefs.getBoolean("com.velrotor.reader.google_push_messaging", false))
        assertTrue(CloudMessagingUtilities.isRegistered)
    }

    @Test
    fun pushChangeAgainstSystemSettingAsksTheUser() {
        open()
        assertTrue(tap(PUSH))
        // With the system setting as Robolectric leaves it, the tap checks the box but still shows
        // a dialog.
        assertTrue(errorShown())
        notifications().setNotificationsEnabled(false)
        open()
        assertFalse(tap(PUSH))
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), request.requestedPermissions)
        // Grants the recorded request by passing back its own code and permissions; the box is
        // then checked and push is registered.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        idle()
        assertTrue(box(PUSH).isChecked)
        assertTrue(CloudMessagingUtilities.isRegistered)
    }
}
