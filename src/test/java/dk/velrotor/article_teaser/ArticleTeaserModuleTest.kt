/*
 * Runs the app against ContentServerRule and checks the kiosk's teaser list: the header texts, the
 * row texts and images, what clicks start, and the filtering in ArticleTeaserModule.select.
 * kiosk() starts UniverseActivity and waits until the recycler view has at least two laid-out
 * rows, so every test can read rows 0 and 1.
 */
package dk.velrotor.article_teaser

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.model.json.modules.ArticleTeaserModuleConfiguration
import com.velrotor.reader.ui.WebActivity
import dk.velrotor.news_modules.UniverseActivity
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import testsupport.ContentServerRule
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class ArticleTeaserModuleTest {
    /**
     * The rule annotation goes on the getter, because JUnit needs a public member to apply the
     * rule.
     */
    @get:Rule
    val server = ContentServerRule()
    private lateinit var activity: UniverseActivity
    private lateinit var list: RecyclerView

    /** Starts the app; waits for the kiosk's first two teasers. */
    private fun kiosk() {
        activity = Robolectric.buildActivity(UniverseActivity::class.java).setup().get()
        // Parsed as (childCount ?: 0) > 1; list is set as a side effect on each poll that finds
        // the view.
        waitFor { activity.findViewById<RecyclerView>(R.id.recycler_view)?.also { list = it }?.childCount ?: 0 > 1 }
    }

    private fun <T : android.view.View> view(row: Int, id: Int) = list.getChildAt(row).findViewById<T>(id)!!

    private fun text(row: Int, id: Int) = view<TextView>(row, id).text.toString()

    @Test
    fun kioskShowsTitlesAndServerTeasers() {
        kiosk()
        assertEquals("Latest news", activity.findViewById<TextView>(R.id.tv_title_list)!!.text.toString())
        assertEquals("Read or listen", activity.findViewById<TextView>(R.id.tv_subtitle)!!.text.toString())
        // The adapter holds four teasers, although only two rows are waited for.
        assertEquals(4, list.adapter!!.itemCount)
    }

    @Test
    fun rowsShowTeasersAndTheirImages() {
        kiosk()
        assertEquals("New ferry route opens in the spring", text(0, R.id.teaser_headline))
        assertEquals("The municipality has signed a five-year contract.", text(0, R.id.teaser_subtitle))
        assertEquals("Page 3", text(0, R.id.teaser_page))
        // Glide loads the images, and the portrait image's blurred copy behind it.
        waitFor { listOf(view<ImageView>(0, R.id.teaser_image), view(1, R.id.teaser_image), view(1, R.id.teaser_background_image)).all { it.drawable != null } }
    }

    @Test
    fun clicksOpenTheArticleAndPlayTheNarration() {
        kiosk()
        // A row click opens WebActivity with the teaser's article link from the server.
        list.getChildAt(0).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals("${server.url}/article.html", page.getStringExtra(WebActivity.EXTRA_LINK))
        view<ImageView>(1, R.id.teaser_play_button).performClick()
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "${server.url}/narration.mp3", "audio/*"), listOf(play.action, play.dataString, play.type))
    }

    @Test
    fun selectKeepsTheLimitAndHonoursTheExcludes() {
        val teasers = listOf("A", "B", "C").map { Teaser(title = it, refID = it) }
        // Only "B" is narrated, so each filter's effect shows in which titles remain.
        fun titles(c: ArticleTeaserModuleConfiguration) = ArticleTeaserModule.select(teasers, listOf(NarratedArticle("B", 60, "")), c).map { it.title }
        // A limit of 2 keeps the first two teasers in their order.
        assertEquals(listOf("A", "B"), titles(ArticleTeaserModuleConfiguration(titles = null, teaserLimit = 2)))
        // Excluding narrated articles drops "B"; excluding non-narrated articles keeps only "B".
        assertEquals(listOf("A", "C"), titles(ArticleTeaserModuleConfiguration(titles = null, excludeNarratedArticles = true)))
        assertEquals(listOf("B"), titles(ArticleTeaserModuleConfiguration(titles = null, excludeNonNarratedArticles = true)))
    }
}
