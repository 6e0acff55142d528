/*
 * Tests the start-up work of ApplicationWrapper: resuming a stored session into the user
 * preferences, adding trackers only when tracking is on, and choosing the authentication provider
 * from a debug preference. Robolectric has already created the application, so each test changes
 * stored state first and then calls onCreate again itself.
 */
package dk.ixleto.reader

import android.content.ContextWrapper
import android.content.res.Resources
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.spid.SPiDAuthenticate
import dk.velrotor.news_modules.UniverseActivity
import no.bygdanyt.ereader.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ApplicationWrapperTest {
    private val app = ApplicationProvider.getApplicationContext<ApplicationWrapper>()
    /**
     * The log tags the two trackers write to; each logs "screen: <name>".
     */
    private val tags = listOf("LinkPulseTracker", "AppTracker")

    @Test
    fun startResumesStoredSession() {
        assertEquals("", UserPreferences.instance().password)
        // commit() writes synchronously, so onCreate sees the stored session.
        app.getSharedPreferences("spid_session", 0).edit()
            .putString("user_id", "u1").putString("email", "ann@x.dk").commit()
        app.onCreate()
        assertEquals("ann@x.dk", UserPreferences.instance().username)
        val activity = Robolectric.buildActivity(UniverseActivity::class.java).setup().get()
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // With the session resumed, the bottom bar item with id 4 offers logging out.
        assertEquals("Log out", bar.menu.findItem(4).title.toString())
    }

    @Test
    fun trackersAreAddedOnlyWithTrackingOn() {
        // Empties the static tracker list through reflection, because trackers added by earlier
        // onCreate calls would otherwise still log.
        TrackingUtilities::class.java.getDeclaredField("trackers")
            .apply { isAccessible = true }.let { (it.get(null) as MutableList<*>).clear() }
        app.onCreate()
        TrackingUtilities.trackScreenOpening("Kiosk")
        tags.forEach { assertEquals(0, ShadowLog.getLogsForTag(it).size) }
        AppPrefs.instance().trackingEnabled = true
        app.onCreate()
        TrackingUtilities.trackScreenOpening("Kiosk")
        // Exactly one line for each tracker, so the second onCreate added each tracker once.
        tags.forEach { tag ->
            assertEquals(listOf("screen: Kiosk"), ShadowLog.getLogsForTag(tag).map { it.msg })
        }
    }

    @Test
    fun authProviderFollowsExtraAndDebugChoice() {
        assertTrue(app.authenticateManager.authProvider is SPiDAuthenticate)
        val debug = app.getSharedPreferences("debug_prefs", 0)
        debug.edit().putString("auth_provider", "OTHER").commit()
        // Cleared first, so the null result shows that the unknown value "OTHER" sets no provider.
        app.authenticateManager.authProvider = null
        app.registerAuthProvider()
        assertNull(app.authenticateManager.authProvider)
        debug.edit().putString("auth_provider", "VELROTOR").commit()
        // Resources that return an extra for url_authenticate_extra and otherwise behave as the
        // app's own.
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int) = if (id == R.string.url_authenticate_extra) "&papir=true" else super.getString(id)
        }
        // The wrapper returns itself as application context, so code reaching resources through
        // ContextHolder gets the overridden ones.
        ContextHolder.init(object : ContextWrapper(app) {
            override fun getApplicationContext() = this
            override fun getResources() = res
        })
        app.registerAuthProvider()
        assertTrue(app.authenticateManager.authProvider is StandardAuthenticationProvider)
    }
}
