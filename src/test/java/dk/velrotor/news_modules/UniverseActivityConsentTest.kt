/*
 * Checks on Robolectric that a UniverseActivity opened with the showConsentDialog extra shows only
 * one consent dialog, even when asked twice, and moves the bar back to its first entry.
 * answerConsent does the shared steps: it builds the activity, sends two consent intents, clicks
 * one dialog button, then runs the looper and the test scheduler before checking the stored date,
 * seen flag and links. The two tests then check what accepting and declining leave behind. reset
 * must run first because the tab position and the tracker list outlive a single activity, and
 * resetRx removes the scheduler hook afterwards.
 */
package dk.velrotor.news_modules

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.tracking.Tracker
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog
import org.junit.Assert.*
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UniverseActivityConsentTest {
    /**
     * Collects every event string given to the tracker added in reset, so a test can check whether
     * a screen event was sent after the answer.
     */
    private val events = mutableListOf<String>()
    /**
     * A TestScheduler's clock moves only on advanceTimeBy, so delayed work runs at a known step
     * and not on a real thread.
     */
    private val scheduler = TestScheduler()
    /**
     * The shared configuration's JSON settings; a test that removes a key from it must put the key
     * back, because later tests read the same object.
     */
    private val settings = AppConfig.getConfig().settings
    /**
     * A getter, so each read fetches the instance anew instead of keeping one from construction.
     */
    private val prefs get() = ConsentPreferences.instance()

    @Before
    fun reset() {
        // lastTabbarItemPosition is static, so it is set to 0 through reflection; each activity
        // then starts on its first entry, whatever an earlier test selected.
        UniverseActivity::class.java.getDeclaredField("lastTabbarItemPosition").apply { isAccessible = true }.setInt(null, 0)
        TrackingUtilities.addTracker(object : Tracker { override fun track(event: String) { events += event } })
        // Asking twice subscribes twice: run the 100 ms delay on a test clock so that both handlers finish here.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** Asks twice for the consent dialog and answers it; returns the text shown. */
    private fun answerConsent(accept: Boolean): String {
        val controller = Robolectric.buildActivity(UniverseActivity::class.java).setup()
        val menu = controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        menu.getItem(1).isChecked = true
        repeat(2) {
            controller.newIntent(Intent().putExtra("showConsentDialog", true))
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(menu.getItem(0).isChecked)
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is GDPR3ConsentDialog })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(if (accept) BUTTON_POSITIVE else BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Runs the 100 ms delayed handlers of both subscriptions before the stored values are
        // read.
        scheduler.advanceTimeBy(100, TimeUnit.MILLISECONDS)
        // The shown date is stored as today's day/month/year, formatted with the default locale.
        assertEquals(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date()), prefs.consentDateShown)
        assertTrue(AppPrefs.instance().haveSeenGDPRDialog)
        // The consent links are stored as the JSON array's string form, whichever button was
        // pressed.
        assertEquals(settings.getJSONArray("consent_links").toString(), prefs.consentLinkData)
        // The request was answered: a later intent without extras asks nothing.
        controller.newIntent(Intent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, controller.get().supportFragmentManager.fragments.count { it is GDPR3ConsentDialog })
        // The dialog object still holds its views after it was answered, so its message can be
        // read here.
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun acceptStoresConsentAndTurnsTrackingOn() {
        val shown = answerConsent(true)
        // Only the fixed opening is compared; shown is passed as the message so that a failure
        // prints the full text.
        assertTrue(shown, shown.startsWith("We and our partners use cookies and similar technologies. They help us " +
            "measure which articles are read, improve the app and show relevant content. Your choice"))
        assertEquals(shown, prefs.consentDialogText)
        // On accept, the groups array is stored as its JSON string.
        assertEquals(settings.getJSONArray("consent_groups").toString(), prefs.consentGroupData)
        assertTrue(AppPrefs.instance().trackingEnabled)
        // The "screen: Splash" event shows that tracking was switched on and an event went out
        // after accepting.
        assertTrue("screen: Splash" in events)
    }

    @Test
    fun declineWithoutGroupsClearsThemAndKeepsTrackingOff() {
        // JSONObject.remove returns the removed array; the finally block puts it back even if
        // answerConsent fails.
        val groups = settings.remove("consent_groups")
        prefs.consentGroupData = "old"
        try {
            answerConsent(false)
        } finally {
            settings.put("consent_groups", groups)
        }
        assertNull(prefs.consentGroupData)
        assertFalse(AppPrefs.instance().trackingEnabled)
        assertFalse("screen: Splash" in events)
    }
}
