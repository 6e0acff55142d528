/*
 * Shows the RSS items passed in the intent as swipeable pages, starting at the clicked position.
 * Selecting a page asks a new LiveFeedHelper to load that item, through a coroutine in the
 * lifecycle scope when validation is on. The helper reports back through onPositionChanged, which
 * tracks the item and records currentPosition so the same page is not requested twice. The toolbar
 * zoom buttons change a "zoomText" integer in private preferences. Tracking also fires on start
 * and whenever the screen turns on. onCreate sets pager, prefs and rssList, which later methods
 * use.
 */
package dk.velrotor.live_feed.tabbaritem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.tracking.TrackingUtilities
import dk.velrotor.live_feed.LiveFeedHelper
import dk.velrotor.live_feed.R
import kotlinx.coroutines.launch

class LiveFeedDetailActivity : BaseKtActivity(), LiveFeedHelper.Listener {
    /**
     * This is the last position reported by the helper, not the pager's selection. It starts at
     * -1, which never matches a page, so the first selection always requests data.
     */
    private var currentPosition = -1
    private val extraRssList = "extra_rss_list"
    /**
     * Key under which onSaveInstanceState stores the pager index.
     */
    private val extraPosition = "extra_position"
    private val listener: LiveFeedHelper.Listener = this
    lateinit var pager: ViewPager
    lateinit var prefs: SharedPreferences
    private var rssList: ArrayList<FullRSS>? = null
    /**
     * Page the user last selected, which is the one share sends. It starts from the intent's
     * clicked position, default 0.
     */
    var positionCurrent: Int? = null
    var shouldValidate = false
        private set
    private var pagerAdapter: LiveFeedPagerAdapter? = null
    /**
     * Lowest allowed zoomText value, read from resources in onCreate before the zoom buttons are
     * wired.
     */
    private var minZoom = 0
    private var screenReceiver: BroadcastReceiver? = null
    private lateinit var liveFeedHelper: LiveFeedHelper
    private var savedInstanceState: Bundle? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
        setContentView(R.layout.live_feed_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_actionbar)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { view: View -> onBackClick(view) }
        val zoomOutButton = toolbar.findViewById<ImageView?>(R.id.zoom_out)
        val shareButton = toolbar.findViewById<ImageView?>(R.id.share)
        val zoomInButton = toolbar.findViewById<ImageView?>(R.id.zoom_in)
        prefs = getSharedPreferences("live.feed.actvitiy", MODE_PRIVATE)
        val res = ContextHolder.getInstance().appResources
        minZoom = res.getInteger(R.integer.min_zoom)
        // Raises a stored zoom below the minimum up to it, so later zoomOut steps start from an
        // allowed value. For example, a stored 0 with minZoom 10 becomes 10.
        enforceMinZoom()
        setZoomOutButton(zoomOutButton)
        setZoomInButton(zoomInButton)
        if (shareButton != null) {
            shareButton.setOnClickListener { view: View -> onShareClick(view) }
            if (!res.getBoolean(R.bool.show_share)) {
                shareButton.visibility = View.GONE
            }
        }
        screenReceiver = getScreenOnOffReceiver()
        // Null when the extra is absent, in which case no adapter is built below.
        rssList = intent.getSerializableExtra(extraRssList) as ArrayList<FullRSS>?
        positionCurrent = intent.getIntExtra("position_livefeed_clicked", 0)
        // Without the extra, the resource default decides whether pages load through the coroutine
        // call or the direct call.
        shouldValidate = intent.getBooleanExtra(
            "livefeed_should_validate",
            res.getBoolean(R.bool.validate_default)
        )
        pager = findViewById(R.id.rss_pager)
        // Margin and side padding are applied only when both flags are set. clipToPadding false
        // lets neighbouring pages draw inside the padding.
        if (res.getBoolean(R.bool.pager_margin) && res.getBoolean(R.bool.pager_padding)) {
            pager.setPageMargin(
                getAppResources().getDimension(R.dimen.pager_margin).toInt()
            )
            pager.clipToPadding = false
            val padding = getAppResources().getDimension(R.dimen.pager_padding).toInt()
            pager.setPadding(padding, 0, padding, 0)
        }
        val pageChangeListener = object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Skips the request when the helper already reported this position, for example
                // reselecting page 2 after onPositionChanged(2).
                if (currentPosition != position) {
                    liveFeedHelper = LiveFeedHelper(listener, authenticateManager)
                    val rss = rssList?.get(position)
                    if (shouldValidate) {
                        // Execute in coroutine scope
                        lifecycleScope.launch {
                            liveFeedHelper.requestDataAsync(rss!!, position, false, "RSS", rssList!!, true)
                        }
                    } else {
                        liveFeedHelper.requestData(rss!!, position, false, false, "RSS", rssList!!, true)
                    }
                }
                // Updated even when no request was made, so share always follows the visible page.
                positionCurrent = position
            }
        }
        pager.setOnPageChangeListener(pageChangeListener)
        pagerAdapter = rssList?.let { LiveFeedPagerAdapter(getSupportFragmentManager(), it) }
        pager.adapter = pagerAdapter
        // positionCurrent was set from the intent above, defaulting to 0, so it is non-null here.
        pager.setCurrentItem(positionCurrent!!, true)
        // The pager starts at item 0, so selecting it reports no page; it is reported here.
        if (positionCurrent == 0) {
            pageChangeListener.onPageSelected(0)
        }
        val screenFilter = IntentFilter()
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
        screenFilter.addAction(Intent.ACTION_SCREEN_ON)
        // Registered here and unregistered in onDestroy, which ties the receiver to the activity's
        // lifetime.
        registerReceiver(screenReceiver, screenFilter)
        if (!res.getBoolean(R.bool.allow_rotation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(screenReceiver)
    }

    override fun onResume() {
        super.onResume()
        TrackingUtilities.trackScreenOpening("RSS")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(extraPosition, pager.getCurrentItem())
    }

    //--------- Zooming
    private fun zoomIn(v: View) {
        // Each press adds 5 with no upper limit, so 10 becomes 15.
        val zoom = prefs.getInt(
            "zoomText",
            0
        ) + 5
        prefs.edit().putInt("zoomText", zoom).apply()
    }

    private fun zoomOut(v: View) {
        val zoom = prefs.getInt(
            "zoomText",
            0
        ) - 5
        // A step that would go below the minimum is dropped, not clamped. With minZoom 10, a
        // stored 12 stays 12 because 7 < 10.
        if (zoom >= minZoom) {
            prefs.edit().putInt("zoomText", zoom).apply()
        }
    }

    /**
     * Makes the button raise the text zoom.
     */
    private fun setZoomInButton(zoomInButton: ImageView?) {
        zoomInButton?.setOnClickListener(View.OnClickListener { view: View ->
            zoomIn(view)
        })
    }

    /**
     * Makes the button lower the text zoom, down to the minimum zoom.
     */
    private fun setZoomOutButton(zoomOutButton: ImageView?) {
        zoomOutButton?.setOnClickListener(View.OnClickListener { view: View ->
            zoomOut(view)
        })
    }

    override fun onStart() {
        super.onStart()
        // Tracks the page the pager shows each time the activity becomes visible.
        trackRss(pager.getCurrentItem())
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    private fun onShareClick(v: View) {
        this.shareRss()
    }

    private fun shareRss() {
        // Shares the page last selected, putting its url in the text extra and its title in the
        // title extra.
        val rss = rssList!!.get(positionCurrent!!)
        val share = Intent()
        share.setAction(Intent.ACTION_SEND)
        share.putExtra(Intent.EXTRA_TEXT, rss.url)
        share.putExtra(Intent.EXTRA_TITLE, rss.title)
        share.setType("text/plain")
        startActivity(Intent.createChooser(share, null))
    }

    private fun enforceMinZoom() {
        val zoom = prefs.getInt("zoomText", 0)
        if (zoom < minZoom) {
            prefs.edit().putInt("zoomText", minZoom).apply()
        }
    }

    /**
     * Tracks a RSS item
     * @param index Index of RSS item to track
     */
    private fun trackRss(index: Int) {
        val rss = rssList!!.get(index)
        TrackingUtilities.trackRSS(rss)
    }

    /**
     * Callback from LiveFeedHelper. Storing the position makes onPageSelected skip another request
     * for that page.
     */
    override fun onPositionChanged(position: Int) {
        trackRss(position)
        currentPosition = position
    }

    fun getScreenOnOffReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only screen-on tracks the current item again. Screen-off is received but
                // ignored.
                if (intent.getAction() == Intent.ACTION_SCREEN_ON) {
                    trackRss(pager.getCurrentItem())
                }
            }
        }
    }

    public override fun onUserInteraction() {
        // Every user interaction restarts the engagement timer when a handler exists.
        TrackingUtilities.engagementDurationHandler?.resetEngagementTimer()
    }
}
