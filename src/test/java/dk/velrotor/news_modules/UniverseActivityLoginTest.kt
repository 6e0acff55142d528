/*
 * Drives the login entry of the bottom bar. When signed out, tapping it starts SignInPageActivity,
 * whose form hands the credentials to the app's auth provider; when signed in, tapping it opens a
 * logout dialog. The first test follows the captured intent into a separately built
 * SignInPageActivity, then pauses and resumes UniverseActivity before it checks the entry's title.
 * The second test signs in directly and checks that Cancel keeps the user. It also checks that OK
 * clears the stored credentials and client user, renames the entry and returns to the kiosk tab.
 */
package dk.velrotor.news_modules

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.login.SignInPageActivity
import com.velrotor.reader.spid.SpidClient
import dk.ixleto.reader.ApplicationWrapper
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UniverseActivityLoginTest {
    /**
     * Typed as ApplicationWrapper so that the logout test can reach authenticateManager.
     */
    private val app = ApplicationProvider.getApplicationContext<ApplicationWrapper>()

    @Before
    fun reset() {
        UniverseActivity::class.java.getDeclaredField("lastTabbarItemPosition").apply { isAccessible = true }.setInt(null, 0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Selects the item with id 4, the login entry, then idles the looper so the started activity
     * or dialog exists before the menu is returned for title checks.
     */
    private fun tapLoginTab(activity: UniverseActivity) =
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).apply { selectedItemId = 4; idle() }.menu

    @Test
    fun loginTabSignsInThroughSignInPage() {
        shadowOf(app).checkActivities(true)
        val controller = Robolectric.buildActivity(UniverseActivity::class.java).setup()
        val menu = tapLoginTab(controller.get())
        val intent = shadowOf(controller.get()).nextStartedActivity
        assertEquals(SignInPageActivity::class.java.name, intent.component?.className)
        // Robolectric only records started activities, so the sign-in page is built by hand from
        // the captured intent.
        val page = Robolectric.buildActivity(SignInPageActivity::class.java, intent).setup().get()
        page.findViewById<EditText>(R.id.sign_in_username).setText("ann@x.dk")
        page.findViewById<EditText>(R.id.sign_in_password).setText("pw")
        page.findViewById<Button>(R.id.sign_in_button).performClick()
        // The page finishes only on the branch where both fields are non-empty, so this also
        // proves that the login was handed on.
        assertTrue(page.isFinishing)
        controller.pause().resume()
        assertEquals("ann@x.dk", UserPreferences.instance().username)
        assertEquals("Log out", menu.findItem(4).title.toString())
    }

    @Test
    fun logoutDialogCancelKeepsUserConfirmLogsOut() {
        // Signing in before the activity is built makes the first tap open the logout dialog; the
        // !! makes the test fail if no provider is set.
        app.authenticateManager.authProvider!!.completeLogin("ann@x.dk", "pw")
        val activity = Robolectric.buildActivity(UniverseActivity::class.java).setup().get()
        tapLoginTab(activity)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.startsWith("ann@x.dk"))
        dialog.getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("ann@x.dk", UserPreferences.instance().username)
        val menu = tapLoginTab(activity)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(BUTTON_POSITIVE).performClick()
        idle()
        // Passes only if both values are empty strings; a null would be joined as the text "null"
        // and fail.
        assertEquals("", UserPreferences.instance().username + UserPreferences.instance().password)
        assertNull(SpidClient.storedUser())
        assertEquals("Log in", menu.findItem(4).title.toString())
        assertTrue(menu.getItem(0).isChecked)
        // After logout the bar selection and the content container both go back to the kiosk tab.
        assertEquals("kiosk", activity.supportFragmentManager.findFragmentById(R.id.content_container)?.tag)
    }
}
