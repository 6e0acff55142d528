/*
 * Robolectric tests of the web tab. Each test starts UniverseActivity, clicks the bottom
 * navigation view with id 2 and inspects the WebviewModuleFragment in the content container. Some
 * tests replace the second tab's configuration in the shared app config and put it back in a
 * finally block, because later tests in the same process read that list. The link test drives
 * WebviewModule.handleUrlClick directly and reads each started intent from the application shadow.
 */
package app.webview

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.model.json.modules.WebviewModuleConfiguration
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.WebActivity
import dk.velrotor.news_modules.R
import dk.velrotor.news_modules.UniverseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebviewModuleTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Runs the main looper's queued tasks, so the fragment transaction started by the click is
     * committed before the checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the app and taps "Web". */
    private fun openWebTab() = Robolectric.buildActivity(UniverseActivity::class.java).setup().also {
        // The menu item id is also the view id of the bottom bar item, so clicking that view acts
        // as a tap on the tab.
        it.get().findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.findViewById<View>(2).performClick()
        idle()
    }

    /**
     * Fails with a cast error if any other fragment fills the container.
     */
    private val UniverseActivity.page get() = supportFragmentManager.findFragmentById(R.id.content_container) as WebviewModuleFragment

    /**
     * The first laid-out row, which holds the first module.
     */
    private val UniverseActivity.row get() = page.recyclerView!!.getChildAt(0)

    @Test
    fun webTabLoadsConfiguredPageWithStyledTitle() {
        val row = openWebTab().get().row
        val title = row.findViewById<TextView>(R.id.module_title)
        assertEquals("Front page", title.text.toString())
        // textSize is in pixels, so 20f matches only at the test's default density.
        assertEquals(20f, title.textSize, 0f)
        assertEquals(Color.parseColor("#1E5AA8"), title.currentTextColor)
        val margins = title.layoutParams as MarginLayoutParams
        // Left and bottom margins come from the title; the top margin comes from the row.
        assertEquals(listOf(12, 4, 8), listOf(margins.leftMargin, margins.bottomMargin, (row.layoutParams as MarginLayoutParams).topMargin))
        val web = row.findViewById<WebView>(R.id.web_view)
        // The loaded page is the configured content_url joined with the module's relative path.
        assertEquals(AppConfig.getConfig().settings.getString("content_url") + "/article.html", shadowOf(web).lastLoadedUrl)
        // The cache stays on, and a drag scrolls the page itself.
        assertNotEquals(WebSettings.LOAD_NO_CACHE, web.settings.cacheMode)
        // False means the listener does not consume the move, so the web view handles the scroll.
        assertFalse(shadowOf(web).onTouchListener.onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 0f, 0)))
    }

    @Test
    fun moduleHeightAndFillContainerOpeningTheBrowser() {
        // Works only while the configured list is mutable; the change is visible to every reader
        // of the config until it is restored.
        val items = AppConfig.getConfig().tabbarConfiguration.tabbarItems as MutableList<TabbarItemConfiguration>
        val web = items[1]
        val url = "http://127.0.0.1/fill.html"
        // The first module has a fixed height of 300; the second fills the container and is opened
        // in the browser instead of being shown.
        items[1] = web.copy(modules = listOf(WebviewModuleConfiguration(url = "a.html", moduleHeight = 300),
            WebviewModuleConfiguration(url = url, fillContainer = true)))
        try {
            assertEquals(300, openWebTab().get().row.layoutParams.height)
            val started = shadowOf(app).nextStartedActivity
            // Opening the tab alone is enough to start the view intent for the fill-container
            // module.
            assertEquals(Intent.ACTION_VIEW to url, started.action to started.dataString)
        } finally {
            items[1] = web
        }
    }

    @Test
    fun wrapContentModuleShowsFullWidthWithContentHeight() {
        val items = AppConfig.getConfig().tabbarConfiguration.tabbarItems as MutableList<TabbarItemConfiguration>
        val web = items[1]
        items[1] = web.copy(modules = listOf(WebviewModuleConfiguration(url = "a.html", wrapContent = true)))
        try {
            val params = openWebTab().get().row.findViewById<WebView>(R.id.web_view).layoutParams
            // A wrap-content module spans the full width and takes its height from its content.
            assertEquals(MATCH_PARENT to WRAP_CONTENT, params.width to params.height)
        } finally {
            items[1] = web
        }
    }

    @Test
    fun linkAfterFirstPageOpensWebActivity() {
        val web = openWebTab().get().row.findViewById<WebView>(R.id.web_view)
        // Finishing the first page first means the next link counts as a click and is not part of
        // the initial load.
        web.webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val url = "http://127.0.0.1/next.html"
        // The return value is ignored; only the activity that is started is checked.
        web.webViewClient.shouldOverrideUrlLoading(web, url)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component?.className)
        assertEquals(url, started.getStringExtra("com.velrotor.reader.link"))
    }

    @Test
    fun linkHandlerBranches() {
        val controller = openWebTab()
        // single() fails if the default configuration gives this tab more than one module.
        val module = controller.get().page.modules.single() as WebviewModule
        // Each call takes the latest started intent off the shadow's queue, so every check sees
        // only its own click.
        fun click(url: String, internally: Boolean = true): Intent {
            module.handleUrlClick(url, internally)
            return shadowOf(app).nextStartedActivity
        }
        assertEquals(Intent.ACTION_SENDTO, click("mailto:desk@example.com").action)
        val browser = click("http://127.0.0.1/x.html", internally = false)
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1/x.html", browser.action to browser.dataString)
        // An internal "open" link is unwrapped, and its url query parameter is sent to a view
        // intent.
        val internal = click("vlinternal://open?url=http://127.0.0.1/y.html&title=Y")
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1/y.html", internal.action to internal.dataString)

        // App switch: the main screen starts the installed app.
        val other = ComponentName("com.example.other", "com.example.other.Main")
        // Registers a launcher activity for the other package, so a launch intent for it resolves.
        shadowOf(app.packageManager).addActivityIfNotPresent(other)
        shadowOf(app.packageManager).addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val switch = click("vlinternal://switch?appSwitchApplicationId=com.example.other")
        assertEquals(UniverseActivity::class.java.name, switch.component?.className)
        // The switch intent reaches the main screen as a new intent, and the main screen then
        // starts the other app.
        controller.newIntent(switch)
        assertEquals(other, shadowOf(app).nextStartedActivity.component)

        // A link of the app's scheme is a deep link to the main screen (which starts no app again).
        val deepLink = click("bygdanyt://live_feed")
        assertEquals(UniverseActivity::class.java.name, app.packageManager.resolveActivity(deepLink, 0)?.activityInfo?.name)
        // The activity is paused before the new intent and resumed after it, as happens on a
        // device.
        controller.pause().newIntent(deepLink).resume()
        idle()
        // The deep link's host selects the tab whose fragment is tagged "live_feed".
        assertEquals("live_feed", controller.get().supportFragmentManager.findFragmentById(R.id.content_container)?.tag)
        assertNull(shadowOf(app).nextStartedActivity)

        // No app can take the link.
        shadowOf(app).checkActivities(true)
        module.handleUrlClick("http://127.0.0.1/x.html", false)
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
    }
}
