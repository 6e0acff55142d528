/*
 * Binds a module row that loads teasers and narrated articles from the content server on a
 * background thread, filters them with select and shows them in an ArticleTeaserAdapter. The
 * module is the adapter's interaction listener: a teaser tap opens the teaser's URL in
 * WebActivity, and a narrated-article tap hands its audio URL to an installed player. Every bind
 * creates a new adapter and starts a new fetch.
 */
package dk.velrotor.article_teaser

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.moshi.Types
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.model.json.modules.ArticleTeaserModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.network.ContentServer
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.ui.WebActivity

/**
 * A list of article teasers from the content server (teasers.json), with the narrated articles
 * (narrated.json) that can be played. The first of the configured titles heads the list, the
 * second is its subtitle.
 */
class ArticleTeaserModule : VLModule<TeaserViewHolder, ArticleTeaserModuleConfiguration>(),
    ArticleTeaserAdapter.OnInteractionListener {

    override var viewType: Int = 10

    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): TeaserViewHolder =
        TeaserViewHolder(layoutInflater.inflate(R.layout.article_teaser_module, parent, false))

    override fun bindViewHolder(holder: TeaserViewHolder, position: Int) {
        // A missing first title falls back to moduleTitle; a missing second title leaves the
        // subtitle empty.
        val titles = moduleConfiguration.titles.orEmpty()
        holder.tvTitleList.text = titles.getOrNull(0) ?: moduleConfiguration.moduleTitle
        holder.tvSubtitle.text = titles.getOrNull(1) ?: ""
        val adapter = ArticleTeaserAdapter(this, moduleConfiguration)
        // Row design lays the teasers out vertically; otherwise they form a horizontal strip.
        holder.recyclerView.layoutManager = LinearLayoutManager(
            holder.getView().context,
            if (moduleConfiguration.useRowDesign) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL,
            false
        )
        holder.recyclerView.adapter = adapter
        Thread {
            try {
                // Image and link URLs are enriched before display; null URLs stay null.
                val teasers = parse(ContentServer.fetch("teasers.json"), Teaser::class.java).map {
                    it.copy(imageURL = it.imageURL?.let(URLHelper::enrichUrl), url = it.url?.let(URLHelper::enrichUrl))
                }
                val narrated = parse(ContentServer.fetch("narrated.json"), NarratedArticle::class.java)
                val items = select(teasers, narrated, moduleConfiguration).map { ArticleTeaserAdapter.TeaserItem(it) }
                // The adapter is updated on the main thread, as views require; any fetch or parse
                // error is logged and the list stays empty.
                Handler(Looper.getMainLooper()).post {
                    adapter.setNarratedArticles(narrated)
                    adapter.submitList(items)
                }
            } catch (e: Exception) {
                Logging.debug(this, "Teasers not loaded: ${e.message}")
            }
        }.start()
    }

    override fun onAttach(holder: TeaserViewHolder) {
    }

    override fun onDeAttach(holder: TeaserViewHolder) {
    }

    override fun onTeaserClick(position: Int, teaser: Teaser) {
        // A teaser without a URL is ignored and not tracked.
        val url = teaser.url ?: return
        trackingModuleAction(moduleConfiguration.moduleTitle)
        val context = ContextHolder.getInstance().context
        // NEW_TASK is needed because the context from ContextHolder need not be an activity.
        context.startActivity(
            WebActivity.createIntent(context, url, teaser.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    override fun onArticleClick(narratedArticle: NarratedArticle, provisionalItem: ProvisionalItem?) {
        trackingModuleAction(narratedArticle.title)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse(URLHelper.enrichUrl(narratedArticle.audioUrl)), "audio/*")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ContextHolder.getInstance().context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logging.debug(this, "No player for ${narratedArticle.audioUrl}")
        }
    }

    /**
     * A JSON body of null gives an empty list rather than null.
     */
    private fun <T> parse(json: String, type: Class<T>): List<T> =
        AppConfig.moshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, type)).fromJson(json).orEmpty()

    companion object {
        /** The teasers to show: at most teaserLimit, without narrated or non-narrated ones when excluded. */
        fun select(teasers: List<Teaser>, narrated: List<NarratedArticle>, configuration: ArticleTeaserModuleConfiguration): List<Teaser> {
            // Narrated status is matched by title. For teasers A, B, C with narrated titles {B}
            // and a limit of 2, excludeNarratedArticles gives A, C, and excludeNonNarratedArticles
            // gives B. A limit of 0 gives nothing.
            val narratedTitles = narrated.map { it.title }.toSet()
            return teasers
                .filterNot { configuration.excludeNarratedArticles && it.title in narratedTitles }
                .filterNot { configuration.excludeNonNarratedArticles && it.title !in narratedTitles }
                .take(configuration.teaserLimit)
        }
    }
}
