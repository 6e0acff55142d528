/*
 * Shows the live feed as a plain list. onCreateView returns an empty ListView at once and fills it
 * from a background fetch. items keeps the parsed feed, so a tap can pass the whole list and the
 * tapped position to LiveFeedDetailActivity.
 */
package dk.velrotor.live_feed

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.FullRSS
import com.velrotor.reader.base.network.ContentServer
import com.velrotor.reader.base.utils.Logging
import dk.velrotor.live_feed.tabbaritem.LiveFeedDetailActivity
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader

/**
 * The live feed tab: the items of the content server's feed (livefeed.xml); a tap opens them in
 * LiveFeedDetailActivity.
 */
class LiveFeedFragment : Fragment() {
    /**
     * Replaced by the loaded feed; it is empty until the fetch finishes.
     */
    var items: ArrayList<FullRSS> = ArrayList()
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        list.setOnItemClickListener { _, _, position, _ -> openItem(position) }
        Thread {
            val feed = try {
                parseFeed(ContentServer.fetch("livefeed.xml"))
            } catch (e: Exception) {
                Logging.debug(this, "Live feed not loaded: ${e.message}")
                ArrayList()
            }
            // An error yields an empty list, which is still shown.
            Handler(Looper.getMainLooper()).post { show(list, feed) }
        }.start()
        return list
    }

    private fun show(list: ListView, feed: ArrayList<FullRSS>) {
        // items is set before the context check, so a detached fragment keeps the feed but gets no
        // adapter.
        items = feed
        val context = context ?: return
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, feed.map { it.title })
    }

    private fun openItem(position: Int) {
        val intent = Intent(requireContext(), LiveFeedDetailActivity::class.java)
            .putExtra("extra_rss_list", items)
            .putExtra("position_livefeed_clicked", position)
            .putExtra("livefeed_should_validate", ContextHolder.getInstance().appResources.getBoolean(R.bool.validate_default))
        startActivity(intent)
    }

    companion object {
        /** The items of an RSS document: title, link and description of each item. */
        fun parseFeed(xml: String): ArrayList<FullRSS> {
            // Only elements inside an item are collected; channel-level tags such as the channel
            // title are skipped because fields is null there.
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            val items = ArrayList<FullRSS>()
            var fields: MutableMap<String, String>? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) {
                    if (parser.eventType == XmlPullParser.END_TAG && parser.name == "item" && fields != null) {
                        // A missing title, link or description becomes an empty string.
                        items.add(FullRSS(fields["title"] ?: "", fields["link"] ?: "", fields["description"] ?: ""))
                        fields = null
                    }
                    continue
                }
                when {
                    parser.name == "item" -> fields = mutableMapOf()
                    // nextText reads the element's text and leaves the parser on its end tag. A
                    // repeated tag overwrites the earlier value, and an element with child
                    // elements makes nextText throw. For <item><title> A
                    // </title><link>u</link></item> this gives title "A", link "u" and an empty
                    // description.
                    fields != null -> fields[parser.name] = parser.nextText().trim()
                }
            }
            return items
        }
    }
}
