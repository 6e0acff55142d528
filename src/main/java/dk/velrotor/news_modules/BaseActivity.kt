/*
 * Gives the main screen activity-scoped view models and shows one-time messages stored in
 * preferences. It also routes deep links from the launching intent and from later intents to
 * ModulesPagesContainer.Callbacks, when the subclass implements it. Deep links are handled in
 * onPostCreate, after onCreate has built the screen.
 */
package dk.velrotor.news_modules

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.doOnLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.utils.AppConfig

/**
 * The base of the main screen: messages stored for the user, and deep links of the form
 * `<app scheme>://<tab type>?key=value…`, handed to the screen once its bottom bar exists.
 */
abstract class BaseActivity : BaseKtActivity() {
    abstract var kioskRepository: KioskRepository

    abstract var navigator: Navigator

    val appPrefs: AppPrefs get() = AppPrefs.instance()

    /** The parameters of the current deep link. */
    var deeplinkMap: Map<String, String>? = null

    fun <T : ViewModel> getViewModel(cls: Class<T>): T = ViewModelProvider(this).get(cls)

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        handleDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent see the new link, not the launching one.
        setIntent(intent)
        handleDeepLink(intent)
    }

    private fun handleDeepLink(intent: Intent?) {
        val uri = intent?.data ?: return
        val type = uri.host
        // Links with another scheme or without a host are ignored and leave deeplinkMap unchanged.
        if (uri.scheme != appResources.getString(R.string.app_scheme) || type.isNullOrEmpty()) {
            return
        }
        // A repeated parameter keeps its first value.
        val map = uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" }
        // The map is stored even when the activity does not implement Callbacks.
        deeplinkMap = map
        val callbacks = this as? ModulesPagesContainer.Callbacks ?: return
        // A non-numeric position counts as absent.
        val position = map["position"]?.toIntOrNull()
        when {
            // A link of type "webview" with position=2&fullscreen=true opens tab 2 full screen.
            // Without a position it uses the first tab bar item of type webview, or -1 when there
            // is none. Only "true", in any letter case, turns on full screen.
            type == "webview" -> callbacks.deepLinkNavigateToWebTabOrFullscreen(
                position ?: AppConfig.getConfig().tabbarConfiguration.tabbarItems.indexOfFirst { it.type == type },
                map["fullscreen"].toBoolean(),
                map
            )
            // Other types go to the numbered tab when a position is given, and otherwise by type
            // alone.
            position != null -> callbacks.deepLinkNavigateToNumberedTab(position, type, map)
            else -> callbacks.deeplinkNavigateToTabbarItem(type, map)
        }
    }

    /** Keeps the audio overlay above the bottom bar. */
    fun moveAudioOverlayAboveBottomBar() {
        val bottomBar = findViewById<BottomNavigationView>(R.id.bottom_navigation) ?: return
        val overlay = findViewById<ViewGroup>(R.id.audio_overlay_container) ?: return
        // doOnLayout runs at once if the bar is already laid out, or else after its next layout,
        // so its height is known; the overlay's layout params must be margin params.
        bottomBar.doOnLayout {
            val params = overlay.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = it.height
            overlay.layoutParams = params
        }
    }

    fun showPushNotification() = showStoredMessage(this, "push_notification_message")

    fun showPullNotification(context: Context) = showStoredMessage(context, "pull_notification_message")

    fun showAutoDeleteSuggestionMessage(context: Context) = showStoredMessage(context, "auto_delete_suggestion_message")

    /** Shows a message stored in "user_preferences" once, then clears it. */
    private fun showStoredMessage(context: Context, key: String) {
        val prefs = getSharedPreferences("user_preferences", MODE_PRIVATE)
        val message = prefs.getString(key, "")
        if (!message.isNullOrEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            // commit writes the empty value at once, so each stored message shows only once.
            prefs.edit().putString(key, "").commit()
        }
    }
}
