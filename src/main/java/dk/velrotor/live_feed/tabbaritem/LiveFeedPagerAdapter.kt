/*
 * Supplies one LiveFeedPageFragment per feed item to a pager, passing the item in the fragment's
 * arguments. Each page reads its text size from the "live.feed.actvitiy" preferences and listens
 * there for changes, so a new "zoomText" value resizes every open page.
 */
package dk.velrotor.live_feed.tabbaritem

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velrotor.reader.base.model.FullRSS
import dk.velrotor.live_feed.R

/**
 * A page per live feed item.
 */
class LiveFeedPagerAdapter(fm: FragmentManager, private val list: List<FullRSS>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = list.size

    /**
     * The arguments bundle survives state restore, so a page the pager recreates finds its item
     * again.
     */
    override fun getItem(position: Int): Fragment = LiveFeedPageFragment().apply {
        arguments = Bundle().apply { putSerializable("rss", list[position]) }
    }

    /**
     * One item's title and text, at the text size stored as "zoomText" (in sp), following its
     * changes.
     */
    class LiveFeedPageFragment : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        private lateinit var prefs: SharedPreferences
        private var textView: TextView? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.live_feed_page, container, false)
            val rss = requireArguments().getSerializable("rss") as FullRSS
            view.findViewById<TextView>(R.id.live_feed_title).text = rss.title
            textView = view.findViewById<TextView>(R.id.live_feed_text).apply {
                @Suppress("DEPRECATION")
                text = Html.fromHtml(rss.description)
            }
            prefs = requireContext().getSharedPreferences("live.feed.actvitiy", Context.MODE_PRIVATE)
            // Registered while the view exists and unregistered in onDestroyView.
            prefs.registerOnSharedPreferenceChangeListener(this)
            applyZoom()
            return view
        }

        override fun onDestroyView() {
            super.onDestroyView()
            prefs.unregisterOnSharedPreferenceChangeListener(this)
            // Clearing textView makes any later applyZoom call do nothing.
            textView = null
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            if (key == "zoomText") {
                applyZoom()
            }
        }

        private fun applyZoom() {
            val zoom = prefs.getInt("zoomText", 0)
            // A value of 0 or an unset key keeps the layout's size; a zoomText of 18 sets 18sp.
            if (zoom > 0) {
                textView?.textSize = zoom.toFloat()
            }
        }
    }
}
