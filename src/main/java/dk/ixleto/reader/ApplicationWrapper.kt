/*
 * Sets up app-wide state at start. It builds the tab bar and module factories, initialises the
 * SPiD client and resumes any saved session. A resumed user is stored to preferences, and extra
 * trackers are added when tracking is enabled. The auth provider override picks one of two login
 * providers from a string resource, but only when a debug preference allows it.
 */
package dk.ixleto.reader

import base.BaseApplication
import com.schibsted.account.webflows.user.User
import com.velrotor.areader.linkpulse.LinkPulseTracker
import com.velrotor.reader.Application
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.factory.VLModuleFactory
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.spid.SPiDAuthenticate
import com.velrotor.reader.spid.SpidClient
import com.velrotor.reader.spid.UserTools
import no.bygdanyt.ereader.R

class ApplicationWrapper : BaseApplication() {

    lateinit var tabBarItemFactory: TabBarItemFactory
    lateinit var moduleFactory: VLModuleFactory

    override fun onCreate() {
        super.onCreate()
        tabBarItemFactory = TabBarItemFactory()
        moduleFactory = VLModuleFactory()

        SpidClient.initSpidClient(Application.getAppContext())
        // The client is initialised on the line before, ahead of the session resume and the user
        // read that follow.
        UserTools.tryToResumeSession()
        // Saves the resumed user to the shared preferences
        val user: User? = UserTools.user
        if (user != null) {
            UserTools.persistUserData(user)
            // A resumed user stores the fixed value "user" as the password in user preferences.
            // With no user, nothing is written.
            UserPreferences.instance().setPassword("user")
        }
        // Add additional trackers
        if (AppPrefs.instance().trackingEnabled) {
            TrackingUtilities.addTracker(LinkPulseTracker.getInstance())
            TrackingUtilities.addTracker(AppTracker.getInstance())
        }
    }

    override fun registerAuthProvider() {
        // Legacy login is chosen only when the resource string equals exactly "&papir=true". Any
        // other value selects SPiD.
        val useLegacyLogin = Application.getVR().getString(R.string.url_authenticate_extra) == "&papir=true"
        if (useLegacyLogin) {
            // Legacy login
            if (DebugPrefsUtil.getAuthProvider().let { pref -> (pref == "DEFAULT" || pref == "VELROTOR") }) {
                authenticateManager.authProvider = StandardAuthenticationProvider()
            }
        } else {
            // SPiD login
            if (DebugPrefsUtil.getAuthProvider().let { pref -> (pref == "DEFAULT" || pref == "VELROTOR") }) {
                authenticateManager.authProvider = SPiDAuthenticate()
            }
        }
    }
}
