/*
 * Unit tests for ArticleTeaserAdapter that create and bind one holder directly, without a
 * RecyclerView. bound() sets the narrated articles, submits the teasers, then creates a holder for
 * the view type at a position and binds it. The tests cover choosing the layout by narrated title,
 * the duration text, the row layout's constraints with and without an image, and the diff
 * callback's rules.
 */
package dk.velrotor.article_teaser

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.test.core.app.ApplicationProvider
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.model.json.modules.ArticleTeaserModuleConfiguration
import dk.velrotor.article_teaser.ArticleTeaserAdapter.TeaserItem
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleTeaserAdapterTest {
    /**
     * refID defaults to the title, so teasers with different titles are different items.
     */
    private fun item(title: String, refID: String = title, blurb: String? = null) = TeaserItem(Teaser(title = title, refID = refID, blurb = blurb))

    /**
     * Narrated articles are set before the list; a first list submitted to an empty ListAdapter is
     * applied at once, so getItemViewType can be called right away.
     */
    private fun bound(items: List<TeaserItem>, narrated: List<NarratedArticle>, row: Boolean = false, position: Int = 0) =
        ArticleTeaserAdapter(null, ArticleTeaserModuleConfiguration(titles = null, useRowDesign = row)).run {
            setNarratedArticles(narrated)
            submitList(items)
            onCreateViewHolder(FrameLayout(ApplicationProvider.getApplicationContext()), getItemViewType(position))
                .also { onBindViewHolder(it, position) }
        }

    /**
     * One narrated article titled "A", so only the teaser titled "A" counts as narrated.
     */
    private fun narrated(seconds: Long = 60) = listOf(NarratedArticle("A", seconds, "a.mp3"))

    @Test
    fun narratedLayoutGoesToTeasersWhoseTitleIsNarrated() {
        val items = listOf(item("B"), item("A"))
        // Position 0 is "B", which is not narrated, and gets the plain teaser holder; position 1
        // is "A" and gets the narrated article holder.
        assertTrue(bound(items, narrated(), position = 0) is ArticleTeaserAdapter.TeaserViewHolder)
        assertTrue(bound(items, narrated(), position = 1) is ArticleTeaserAdapter.ArticleViewHolder)
    }

    @Test
    fun durationIsSecondsUnderAMinuteElseMinutesAndMSsInRows() {
        fun duration(seconds: Long, row: Boolean) =
            bound(listOf(item("A")), narrated(seconds), row).itemView.findViewById<TextView>(R.id.teaser_duration)!!.text.toString()
        // Under a minute shows seconds: 45 gives "45 seconds", and 60 gives "1 minute".
        assertEquals("45 seconds", duration(45, false))
        assertEquals("1 minute", duration(60, false))
        // In rows, 185 seconds shows as 3 minutes and 5 seconds, "3:05".
        assertEquals("3:05", duration(185, true))
    }

    @Test
    fun rowWithoutImageGivesTheTextTheImagesPlace() {
        // "B" has no image, so its text is constrained to the parent start.
        val content = bound(listOf(item("B")), narrated(), true).itemView.findViewById<View>(R.id.teaser_content)!!
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, (content.layoutParams as ConstraintLayout.LayoutParams).startToStart)
        // The same row, bound next to a teaser with an image, gives the image its place back.
        ArticleTeaserAdapter(null, ArticleTeaserModuleConfiguration(titles = null, useRowDesign = true)).run {
            submitList(listOf(item("B"), TeaserItem(Teaser(title = "C", imageURL = "c.png", refID = "C"))))
            val row = onCreateViewHolder(FrameLayout(ApplicationProvider.getApplicationContext()), getItemViewType(0))
            onBindViewHolder(row, 0)
            // Binding the same holder a second time checks that the image constraint is restored
            // when a holder is reused.
            onBindViewHolder(row, 1)
            val params = row.itemView.findViewById<View>(R.id.teaser_content)!!.layoutParams as ConstraintLayout.LayoutParams
            assertEquals(R.id.teaser_image to ConstraintLayout.LayoutParams.UNSET, params.startToEnd to params.startToStart)
        }
        // The footer of a narrated row has a transparent color background.
        val footer = bound(listOf(item("A")), narrated(), true).itemView.findViewById<View>(R.id.teaser_footer)!!
        assertEquals(Color.TRANSPARENT, (footer.background as ColorDrawable).color)
    }

    @Test
    fun diffingMatchesByRefIdAndComparesTheBlurb() {
        val diff = ArticleTeaserAdapter.ItemDiffCallback()
        val old = item("A", "1", "x")
        // Items match by refID alone: "A" and "B" with refID "1" are the same item, and a
        // different refID is a different item.
        assertTrue(diff.areItemsTheSame(old, item("B", "1")))
        assertFalse(diff.areItemsTheSame(old, item("A", "2", "x")))
        // Contents compare the blurb, so a changed title still counts as the same contents and a
        // changed blurb does not.
        assertTrue(diff.areContentsTheSame(old, item("B", "1", "x")))
        assertFalse(diff.areContentsTheSame(old, item("A", "1", "y")))
    }
}
