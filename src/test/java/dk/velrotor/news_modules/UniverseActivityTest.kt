package dk.velrotor.news_modules

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import app.webview.WebviewModule
import app.webview.WebviewModuleFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.base.model.json.configuration.InfoButton
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.WebActivity
import dk.velrotor.live_feed.LiveFeedFragment
import navigation.TabbarItemNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UniverseActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The configuration's own list, cast so tests can add or replace entries; changes stay visible
     * to every later activity and test, which is why each edit is undone in finally.
     */
    private val items = AppConfig.getConfig().tabbarConfiguration.tabbarItems as MutableList<TabbarItemConfiguration>

    @Before
    fun reset() {
        UniverseActivity::class.java.getDeclaredField("lastTabbarItemPosition").apply { isAccessible = true }.setInt(null, 0)
        // Puts back the limit that bottomBarIsBuiltFromConfig raises to 6.
        UniverseActivity.setMaxBottomBarItems(4)
        TabbarPlanner.setPlannedItem(null)
        TabbarItemNavigator.setDeepLinkFlag(false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(intent: Intent? = null) =
        Robolectric.buildActivity(UniverseActivity::class.java, intent).setup().also { idle() }

    private fun extra(key: String, value: Int) = Intent(app, UniverseActivity::class.java).putExtra(key, value)

    private val UniverseActivity.bar get() = findViewById<BottomNavigationView>(R.id.bottom_navigation)!!

    private val UniverseActivity.menu get() = bar.menu

    /**
     * single fails when no entry or more than one entry is checked, so each use also checks that
     * exactly one entry is selected.
     */
    private val UniverseActivity.checked get() = (0 until menu.size()).single { menu.getItem(it).isChecked }

    /**
     * The !! makes a missing fragment fail at once instead of in a later cast.
     */
    private val UniverseActivity.shown get() = supportFragmentManager.findFragmentById(R.id.content_container)!!

    /**
     * Clicks the bar view whose id is given, e.g. tap(3) clicks the item with id 3, then idles so
     * the fragment switch has happened.
     */
    private fun UniverseActivity.tap(id: Int) = bar.findViewById<View>(id).performClick().also { idle() }

    private fun UniverseActivity.back() = onBackPressed().also { idle() }

    /**
     * Feeds a link as if it arrived while the activity was in front: pause, new intent, resume,
     * then idle.
     */
    private fun ActivityController<UniverseActivity>.link(link: String) =
        pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("bygdanyt://$link"))).resume().also { idle() }

    @Test
    fun bottomBarIsBuiltFromConfig() {
        UniverseActivity.setMaxBottomBarItems(6) // outside 1..4: four entries and "More"
        val activity = start().get()
        val menu = activity.menu
        val titles = (0 until menu.size()).map { menu.getItem(it).title.toString() }
        assertEquals(listOf("Kiosk", "Web", "Live", "Log in", "More"), titles)
        val icons = (0 until menu.size()).map { shadowOf(menu.getItem(it).icon).createdFromResId }
        // The "More" entry's icon is compared with NewsModulesIds.firstId rather than a drawable
        // resource.
        assertEquals(listOf(R.drawable.ic_tab_kiosk, R.drawable.ic_tab_web, R.drawable.ic_tab_live_feed,
            R.drawable.ic_tab_login, NewsModulesIds.firstId), icons)
        assertEquals(0, activity.checked)
        // A phone-sized screen is locked to portrait; tabletIsNotLockedToPortrait checks the other
        // case.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    fun tappingEntryShowsTabAndSavesPosition() {
        val activity = start().get()
        activity.tap(2)
        assertTrue((activity.shown as WebviewModuleFragment).modules.single() is WebviewModule)
        activity.tap(3)
        assertTrue(activity.shown is LiveFeedFragment)
        activity.tap(4) // log in: an action, its position is not saved
        // A fresh activity opens on the saved position, so it shows live_feed and not the login
        // action tapped last.
        assertEquals("live_feed", start().get().shown.tag)
    }

    @Test
    fun backGoesToFirstTabThenFinishes() {
        val activity = start().get()
        activity.tap(3)
        // The first back goes to the kiosk entry; only a second back at the first tab finishes the
        // activity.
        activity.back()
        assertEquals("kiosk", activity.shown.tag)
        assertEquals(0, activity.checked)
        assertFalse(activity.isFinishing)
        activity.back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAtMoreClearsPlannedItemFirst() {
        // Position 6 is past "More": "More" is saved and the planned item advanced by one.
        val activity = start(extra("extra_tab_bar_item", 6)).get()
        assertEquals("settings", activity.shown.tag)
        assertEquals(4, activity.checked)
        activity.back()
        // The first back clears only the planned item and leaves settings shown; the second back
        // reaches the kiosk tab.
        assertNull(TabbarPlanner.plannedItem())
        assertEquals("settings", activity.shown.tag)
        activity.back()
        assertEquals("kiosk", activity.shown.tag)
    }

    @Test
    fun resumeReopensSavedTabUnlessDeepLinked() {
        // At start, settings is shown with "More" (index 4) checked; after pause and resume, the
        // saved position 2 (live_feed) is shown instead.
        val controller = start(extra("extra_tab_bar_item", 2).putExtra("com.velrotor.reader.debug_show_info", true))
        assertEquals("settings", controller.get().shown.tag)
        assertEquals(4, controller.get().checked)
        controller.pause().resume().also { idle() }
        assertEquals("live_feed", controller.get().shown.tag)
    }

    @Test
    fun infoButtonOpensShortcutTab() {
        val activity = start().get()
        // The info button is visible on the kiosk tab, leads to the live feed, and is gone on the
        // web tab.
        val button = activity.shown.requireView().findViewById<View>(R.id.info_button)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        idle()
        assertTrue(activity.shown is LiveFeedFragment)
        activity.tap(2)
        assertEquals(View.GONE, activity.shown.requireView().findViewById<View>(R.id.info_button).visibility)
    }

    @Test
    fun infoButtonShortcutRules() {
        val kiosk = items[0]
        val activity = start().get()
        try {
            // Each triple is a shortcut value, the expected fragment tag and the expected checked
            // index: "menu" gives settings under "More" (4), "webview" gives the web tab (1).
            for ((shortcut, tab, entry) in listOf(Triple("menu", "settings", 4), Triple("webview", "webview", 1))) {
                items[0] = kiosk.copy(infoButton = InfoButton(shortcut))
                activity.showInfoButtons()
                idle()
                assertEquals(tab, activity.shown.tag)
                assertEquals(entry, activity.checked)
            }
            // An InfoButton with no shortcut is expected to show the error toast and not switch
            // tabs.
            items[0] = kiosk.copy(infoButton = InfoButton())
            activity.showInfoButtons()
            assertEquals(app.getString(R.string.info_button_error), ShadowToast.getTextOfLatestToast())
        } finally {
            items[0] = kiosk
        }
    }

    @Test
    fun podcastAndYoutubeFlagsSwitchTab() {
        val activity = start().get()
        for ((file, key, tab) in listOf(Triple("dk.velrotor.podcastModule", "podcastLinkClicked", "podcasts"),
                Triple("dk.velrotor.youtubeModule", "youtubeMoreVideos", "youtube"))) {
            val prefs = app.getSharedPreferences(file, 0)
            prefs.edit().putBoolean(key, true).apply()
            idle()
            assertEquals(tab, activity.shown.tag)
            assertEquals(4, activity.checked)
            assertFalse(prefs.getBoolean(key, true))
        }
    }

    @Test
    fun podcastFlagStoredInBackgroundIsKeptOnReturn() {
        val controller = start()
        controller.get().tap(2)
        // The flag is committed while the activity is stopped; restarting and resuming must still
        // switch to podcasts.
        controller.pause().stop()
        app.getSharedPreferences("dk.velrotor.podcastModule", 0).edit().putBoolean("podcastLinkClicked", true).commit()
        controller.restart().resume().also { idle() }
        assertEquals("podcasts", controller.get().shown.tag)
        assertEquals(4, controller.get().checked)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletIsNotLockedToPortrait() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, start().get().requestedOrientation)
    }

    @Test
    fun storedMessagesAreShownOnceOnResume() {
        // Each of the four stored messages must be toasted at start; after another pause and
        // resume the count stays at four, so none is shown twice.
        val keys = listOf("auto_download_finished_message", "push_notification_message",
            "pull_notification_message", "auto_delete_suggestion_message")
        val prefs = app.getSharedPreferences("user_preferences", 0).edit()
        keys.forEach { prefs.putString(it, "text of $it") }
        prefs.commit()
        val controller = start()
        keys.forEach { assertTrue(ShadowToast.showedToast("text of $it")) }
        controller.pause().resume()
        assertEquals(keys.size, ShadowToast.shownToastCount())
    }

    @Test
    fun deepLinkOpensWebTabWithItsUrl() {
        val url = "http://127.0.0.1/deep.html"
        // The link's url is loaded into the web tab at index 1.
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("bygdanyt://webview?url=$url"))).get()
        assertEquals(1, activity.checked)
        val web = activity.shown.requireView().findViewById<WebView>(R.id.web_view)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun deepLinkToUnknownTypeChangesNothing() {
        // An unknown type leaves the kiosk tab shown, and the web tab later loads content_url plus
        // "/article.html", so the link's url was not carried over.
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("bygdanyt://weather?url=ferry.html"))).get()
        assertEquals("kiosk", activity.shown.tag)
        activity.tap(2)
        val web = activity.shown.requireView().findViewById<WebView>(R.id.web_view)
        assertEquals(AppConfig.getConfig().settings.getString("content_url") + "/article.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun numberedDeepLinkOpensOnlyItsTypeAndWebLinkFallsBackToWebActivity() {
        // Adds a bookmarks entry at the end of the list; removeAt(lastIndex) in finally takes out
        // exactly this entry.
        items.add(TabbarItemConfiguration("bookmarks", 8))
        try {
            val controller = start()
            // A typed link switches only when the entry at that position has the same type, so
            // both of these links leave kiosk selected.
            controller.link("kiosk?position=2") // live_feed is at 2
            controller.link("bookmarks?position=7") // no tab of this type can be made
            assertEquals("kiosk", controller.get().shown.tag)
            assertEquals(0, controller.get().checked)
            controller.link("live_feed?position=2")
            assertEquals("live_feed", controller.get().shown.tag)
            assertEquals(2, controller.get().checked)
            // A fullscreen web link and a web link whose position is not a web entry both start
            // WebActivity with the url in its link extra.
            for (link in listOf("webview?fullscreen=true&url=x.html", "webview?position=0&url=x.html")) {
                controller.link(link)
                val started = shadowOf(app).nextStartedActivity
                assertEquals(WebActivity::class.java.name, started.component?.className)
                assertEquals("x.html", started.getStringExtra("com.velrotor.reader.link"))
            }
        } finally {
            items.removeAt(items.lastIndex)
        }
    }

    @Test
    fun openExternalApplicationShowsStorePageWhenNotInstalled() {
        start().newIntent(Intent().putExtra("openExternalApplication", true))
        val started = shadowOf(app).nextStartedActivity
        // With the other app not installed, the activity starts the store page for its package.
        assertEquals("market://details?id=no.bygdanyt.ereader.epaper", started.dataString)
    }
}
