/*
 * Tests the live feed tab and LiveFeedDetailActivity against ContentServerRule. Before each test a
 * tracker records the last title word of every event that starts with "rss:", so the tests can
 * compare short words. tap() opens the tab with id 3, waits for items in the ListView of the
 * fragment tagged "live_feed", clicks one and returns the intent that starts; open() starts the
 * detail activity from that intent. The tests cover the intent's extras, paging and tracking,
 * validation for signed-in users, the zoom size stored in shared preferences, and sharing.
 */
package dk.velrotor.live_feed

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.*
import dk.velrotor.live_feed.tabbaritem.LiveFeedDetailActivity
import dk.velrotor.news_modules.UniverseActivity
import kotlinx.coroutines.job
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.ContentServerRule
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class LiveFeedTest {
    @get:Rule
    val server = ContentServerRule()
    /** The last word of each tracked item's title. */
    private val tracked = mutableListOf<String>()
    /**
     * The preference file name is the one the detail activity uses, spelled as it stands.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("live.feed.actvitiy", 0)
    /**
     * 0 while nothing is stored.
     */
    private val zoom get() = prefs.getInt("zoomText", 0)

    @Before
    fun track() = TrackingUtilities.addTracker(object : Tracker {
        override fun track(event: String) { if (event.startsWith("rss:")) tracked += event.substringBefore(" http").substringAfterLast(' ') }
    })

    /** Taps the Live tab, then its item at [position]; gives the intent that starts. */
    private fun tap(position: Int): Intent {
        val activity = Robolectric.buildActivity(UniverseActivity::class.java).setup().get()
        // Setting the selected id runs the same listener as a tap on that tab.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = 3
        var list: ListView? = null
        // list is set inside the poll, because the fragment's view appears only after the
        // transaction.
        waitFor { list = activity.supportFragmentManager.findFragmentByTag("live_feed")?.view as? ListView; (list?.count ?: 0) > 0 }
        // A null view and id 0 are enough for the item click listener to read the position.
        list!!.performItemClick(null, position, 0)
        return shadowOf(activity).nextStartedActivity
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(LiveFeedDetailActivity::class.java, intent).setup().get()

    /**
     * The only resumed fragment in the pager is the page on screen.
     */
    private fun LiveFeedDetailActivity.page(id: Int) =
        supportFragmentManager.fragments.single { it.isResumed }.requireView().findViewById<TextView>(id)!!

    private fun LiveFeedDetailActivity.click(id: Int) {
        findViewById<View>(id)!!.performClick()
        // Runs work that the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tappingAnItemStartsTheDetail() {
        val intent = tap(1)
        assertEquals(LiveFeedDetailActivity::class.java.name, intent.component!!.className)
        val items = intent.getSerializableExtra("extra_rss_list") as List<*>
        assertEquals(3, items.size)
        assertEquals(FullRSS("Road closed after rockfall", "http://localhost:8000/article.html", "The county road is closed until further notice."), items[0])
        assertEquals(1, intent.getIntExtra("position_livefeed_clicked", -1))
        // The default is true, so false shows that the extra was set to false.
        assertFalse(intent.getBooleanExtra("livefeed_should_validate", true))
    }

    @Test
    fun detailPagesFromTheTappedItemAndTracksEachPage() {
        val intent = tap(1)
        val detail = open(intent)
        assertEquals("Council meeting starts at six", detail.page(R.id.live_feed_title).text)
        assertEquals("The budget is the main item on the agenda.", detail.page(R.id.live_feed_text).text.toString())
        // The page change and the screen-on broadcast each track the page on screen.
        detail.pager.currentItem = 2
        detail.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Tracking runs asynchronously, so this waits for all four events before comparing them.
        waitFor { tracked.size == 4 }
        // Item 1 when requested and on start, item 2 on the page change and on screen on.
        assertEquals(listOf("six", "six", "valley", "valley"), tracked)
        // The first item, where the pager starts, is requested as well.
        tracked.clear()
        // putExtra changes the same intent, so this detail starts at item 0.
        open(intent.putExtra("position_livefeed_clicked", 0))
        waitFor { tracked == listOf("rockfall", "rockfall") }
    }

    @Test
    fun validatingDetailReportsPagesOnlyForASignedInUser() {
        val detail = open(tap(1).putExtra("livefeed_should_validate", true))
        // Waits until the lifecycle scope has no running child coroutines, so validation has
        // finished.
        waitFor { detail.lifecycleScope.coroutineContext.job.children.none() }
        // Without a signed-in user, item 1 is tracked only once.
        assertEquals(listOf("six"), tracked)
        // A non-empty password counts as signed in, so the next page change is tracked too.
        UserPreferences.instance().setPassword("user")
        detail.pager.currentItem = 2
        waitFor { tracked == listOf("six", "valley") }
    }

    @Test
    fun zoomInRaisesTheStoredSizeAndThePageTextFollows() {
        val detail = open(tap(0))
        // Opening the detail stores the default size, 14.
        assertEquals(14, zoom)
        detail.click(R.id.zoom_in)
        // One zoom step adds 5: 14 + 5 gives 19, and the page text becomes 19 pixels.
        assertEquals(19, zoom)
        assertEquals(19f, detail.page(R.id.live_feed_text).textSize)
    }

    @Test
    fun zoomOutStopsAboveTheMinimum() {
        prefs.edit().putInt("zoomText", 22).commit()
        val detail = open(tap(0))
        // 22 - 5 gives 17.
        detail.click(R.id.zoom_out)
        assertEquals(17, zoom)
        // Another step would give 12, which is refused, so the size stays at 17.
        detail.click(R.id.zoom_out)
        assertEquals(17, zoom)
    }

    @Test
    fun shareSendsTheCurrentItemInPortrait() {
        val detail = open(tap(2))
        detail.click(R.id.share)
        // The started intent is a chooser; the send intent is inside its EXTRA_INTENT.
        val send = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Power back in the valley", send.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("http://localhost:8000/article.html", send.getStringExtra(Intent.EXTRA_TEXT))
        // The detail activity requests portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.requestedOrientation)
    }
}
