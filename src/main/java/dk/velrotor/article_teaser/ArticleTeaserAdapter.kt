/*
 * Shows a list of article teasers in a RecyclerView and hands clicks to an optional listener.
 * submitList passes items to an AsyncListDiffer, which updates this adapter. getItemViewType marks
 * a row as narrated when its title matches one of the narrated articles. onCreateViewHolder then
 * picks a narrated or plain holder, in a card or row layout chosen by
 * moduleConfiguration.useRowDesign. The narrated list and the provisional item are held in adapter
 * fields, so set them before the rows that need them are created or bound.
 */
package dk.velrotor.article_teaser

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.model.json.modules.ArticleTeaserModuleConfiguration
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.view.helpers.ImposeModuleSettingsHelper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.math.floor

/**
 * The module configuration is fixed for the adapter's lifetime, so every holder it creates uses
 * the same design, card or row. Both holder types read their colours, fonts and sizes from this
 * same configuration.
 */
open class ArticleTeaserAdapter(
    private val interaction: OnInteractionListener?,
    private val moduleConfiguration: ArticleTeaserModuleConfiguration
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Given to each ArticleViewHolder at construction. A holder created before a later
     * setProvisionalItem call keeps the value it was built with.
     */
    private var provisionalItem: ProvisionalItem? = null


    /**
     * The diff runs off the main thread, and the differ sends the resulting insert, remove and
     * change calls to this adapter. Until it finishes, getItemCount and binding still see the
     * previous list.
     */
    fun submitList(list: List<TeaserItem>) {
        differ.submitList(list)
    }
    /**
     * Returned by getItemViewType and compared in the create methods to choose the holder class
     * and layout.
     */
    private val VIEW_TYPE_NARRATED = 1
    private val VIEW_TYPE_TEASER = 2


    /**
     * No notify call is made here. Rows already on screen only pick up the new list when they are
     * next bound or given a view type again, so call this before submitList where possible.
     */
    fun setNarratedArticles(list: List<NarratedArticle>) {
        narratedArticles = list
    }


    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Compares the row's title with each narrated article's title, so the cost grows with the
     * length of the narrated list. The first match returns narrated. With an empty narrated list,
     * every row is a plain teaser.
     */
    override fun getItemViewType(position: Int): Int {
        for (narratedArticle in narratedArticles) {

            if (differ.currentList[position].title == narratedArticle.title) {
                return VIEW_TYPE_NARRATED
            }
        }
        return VIEW_TYPE_TEASER
    }

    /**
     * Only affects ArticleViewHolders created after this call, because the value is copied into
     * each holder's constructor.
     */
    fun setProvisionalItem(item: ProvisionalItem?) {
        provisionalItem = item
    }

    /**
     * The holder class already encodes the view type. Narrated rows also get the narrated list so
     * they can show a duration and wire play clicks.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ArticleViewHolder) {
            val article = differ.currentList[position]
            holder.bind(article, narratedArticles, moduleConfiguration)
        }
        if(holder is TeaserViewHolder) {
            val article = differ.currentList[position]
            holder.bind(article, moduleConfiguration)
        }
    }

    /**
     * Each card is 90% of the smallest screen width, halved on big screens. For example, 360 dp at
     * density 3 gives 1080 px, or 540 px on a big screen, and then 972 or 486 px after the 0.9
     * factor.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val scaleFactor = if (Screen.isBigScreen()) {
            2
        } else {
            1
        }
        // smallestScreenWidthDp does not change with rotation, so card width stays the same in
        // portrait and landscape.
        val scaledConfigurationWidth =
            parent.resources.configuration.smallestScreenWidthDp * parent.resources.displayMetrics.density / scaleFactor

        // Under 1, so part of the next card shows at the edge.
        val cardOverflow = 0.9
        val width = floor(scaledConfigurationWidth * cardOverflow).toInt()
        return when {
            moduleConfiguration.useRowDesign -> createRowViewHolder(parent, viewType, width)

            else -> createStandardViewHolder(parent, viewType, width)
        }
    }

    /**
     * Clearing the Glide targets cancels pending loads for the reused views. Without it, a late
     * response could draw the previous row's image into a rebound holder.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if(holder is ArticleViewHolder){
            holder.backgroundImageView?.let { backgroundImageView ->
                Glide.with(backgroundImageView.context).clear(backgroundImageView)
            }
            Glide.with(holder.imageView.context).clear(holder.imageView)
        }
    }

    /**
     * Rows are matched by refIdText. A matched row is only rebound when its blurb differs, so a
     * change to the title, image or page alone with the same blurb is treated as unchanged
     * content.
     */
    class ItemDiffCallback : DiffUtil.ItemCallback<TeaserItem>() {
        override fun areItemsTheSame(oldItem: TeaserItem, newItem: TeaserItem): Boolean {
            return oldItem.refIdText == newItem.refIdText
        }

        override fun areContentsTheSame(oldItem: TeaserItem, newItem: TeaserItem): Boolean {
            return oldItem.blurb == newItem.blurb
        }
    }

    /**
     * onTeaserClick gets the holder's adapter position at click time. onArticleClick gets the
     * matching narrated article and the provisional item the holder was built with.
     */
    interface OnInteractionListener {
        fun onTeaserClick(position: Int, teaser: Teaser)
        fun onArticleClick(narratedArticle: NarratedArticle, provisionalItem: ProvisionalItem?)
    }

    /**
     * Starts empty, so every row is a plain teaser until setNarratedArticles is called.
     */
    private var narratedArticles: List<NarratedArticle> = emptyList<NarratedArticle>()

    private val diffCallback = ItemDiffCallback()
    /**
     * Owns the current list. getItemCount, getItemViewType and onBindViewHolder all read
     * differ.currentList, so positions always refer to the list the differ last published.
     */
    private val differ = AsyncListDiffer(this, diffCallback)

    /**
     * Holder for rows with no narrated match. It lays out text and image from the item and, when
     * the layout has one, tints a background view with a colour taken from the image.
     */
    class TeaserViewHolder(
        itemView: View,
        moduleConfiguration: ArticleTeaserModuleConfiguration,
        private val interaction: OnInteractionListener?
    ) :
        RecyclerView.ViewHolder(itemView) {
        // Set by bind and read by the click listener, which reuses this one listener across
        // rebinds instead of setting a new one each bind.
        private var currentItem: TeaserItem? = null

        private val rootLayout = itemView.findViewById<ConstraintLayout>(R.id.teaser_container)
        private val headlineView = itemView.findViewById<TextView>(R.id.teaser_headline)
        val subtitleView = itemView.findViewById<TextView>(R.id.teaser_subtitle)
        private val pageView = itemView.findViewById<TextView>(R.id.teaser_page)
        private val contentLayout = itemView.findViewById<LinearLayout>(R.id.teaser_content)
        private val backgroundImageView: ImageView? = itemView.findViewById<ImageView>(R.id.teaser_background_image)
        private val imageView = itemView.findViewById<ImageView>(R.id.teaser_image)

        // Runs once per holder. A null or empty colour leaves the layout's own background. A
        // malformed value that raises NumberFormatException is logged and also leaves it.
        init {
            try {
                val backgroundColor = moduleConfiguration.moduleItemBackgroundColor
                if (backgroundColor.isNullOrEmpty().not())
                    rootLayout.setBackgroundColor(Color.parseColor(backgroundColor))
            } catch (e: NumberFormatException) {
                Logging.debug(this, "error parsing color in article teaser adapter")
            }

            // currentItem is set in bind before the view can be shown, so the non-null assertion
            // holds for bound rows. adapterPosition can be RecyclerView.NO_POSITION while a
            // removal is still pending.
            rootLayout.setOnClickListener {
                interaction?.onTeaserClick(adapterPosition, currentItem!!.teaser)
            }
        }

        // Card design sets the content height and image visibility from whether an image URL
        // exists. Row design moves the content's start constraint instead. In both designs the
        // image loads only when a URL exists.
        fun bind(teaserItem: TeaserItem, moduleConfiguration: ArticleTeaserModuleConfiguration) {
            currentItem = teaserItem

            // Without an image the text area gets the taller 340 size from
            // Screen.calculateDensitySize. With an image it shrinks to 140 so the image fills the
            // rest of the card.
            if (!moduleConfiguration.useRowDesign) {
                if (teaserItem.imageUrl.isNullOrEmpty()) {
                    imageView.visibility = View.GONE
                    backgroundImageView?.visibility = View.GONE
                    contentLayout.layoutParams.let {
                        it.height = Screen.calculateDensitySize(
                            ContextHolder.instance.context,
                            340
                        )
                        contentLayout.layoutParams = it
                    }
                } else {
                    imageView.visibility = View.VISIBLE
                    backgroundImageView?.visibility = View.VISIBLE
                    // Setting layoutParams again requests a new layout, so the changed height
                    // takes effect when the holder is reused.
                    contentLayout.layoutParams.let {
                        it.height = Screen.calculateDensitySize(
                            ContextHolder.instance.context,
                            140
                        )
                        contentLayout.layoutParams = it
                    }
                    loadImageWithScale(teaserItem,imageView,backgroundImageView, moduleConfiguration)
                }
            }
            else {
                // Row design without an image: the content's start constraint is reattached to the
                // parent start, so the text takes the space the image would use. A bind with an
                // image attaches it to the image's end again.
                if (teaserItem.imageUrl.isNullOrEmpty()) {
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(rootLayout)
                    constraintSet.clear(contentLayout.id, ConstraintSet.START)
                    constraintSet.connect(contentLayout.id, ConstraintSet.START,ConstraintSet.PARENT_ID,ConstraintSet.START)
                    constraintSet.applyTo(rootLayout)
                } else {
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(rootLayout)
                    constraintSet.connect(contentLayout.id, ConstraintSet.START, imageView.id, ConstraintSet.END)
                    constraintSet.applyTo(rootLayout)
                    loadImageWithScale(teaserItem, imageView, backgroundImageView, moduleConfiguration)
                }
            }

            // Text settings are applied again on every bind, so a recycled view cannot keep
            // styling left from another row.
            headlineView.text = teaserItem.title
            ImposeModuleSettingsHelper().imposeTextSettings(
                ContextHolder.instance.context,
                headlineView,
                moduleConfiguration.moduleItemHeadlineSize,
                moduleConfiguration.moduleItemHeadlineFont,
                moduleConfiguration.moduleItemHeadlineColor
            )

            subtitleView.text = teaserItem.blurb
            ImposeModuleSettingsHelper().imposeTextSettings(
                ContextHolder.instance.context,
                subtitleView,
                moduleConfiguration.moduleItemSubheadlineSize,
                moduleConfiguration.moduleItemSubheadlineFont,
                moduleConfiguration.moduleItemSubheadlineColor
            )
            // Runs once before the next draw, when the subtitle has been measured in its final
            // height. maxLines is then set to the number of whole lines that fit. For example, 300
            // px measured with 10 px padding above and below and a 56 px line height gives 280 /
            // 56 = 5 lines. Space shorter than one line gives 0.
            contentLayout.doOnPreDraw {
                val availableHeight =
                    subtitleView.measuredHeight - subtitleView.paddingTop - subtitleView.paddingBottom
                val estimatedLineCount = availableHeight / subtitleView.lineHeight
                if (subtitleView.maxLines != estimatedLineCount) {
                    subtitleView.maxLines = estimatedLineCount
                    subtitleView.postInvalidate()
                }
            }
            // The page number is put into the localised page string resource.
            pageView.text = ContextHolder.instance.appResources.getString(
                R.string.article_teaser_page,
                teaserItem.page
            )
        }

        // The foreground load shows the error drawable on failure and cross-fades over 400 ms.
        // When a background view is passed, the same URL is loaded separately as a bitmap only for
        // its colour.
        private fun loadImage(teaserItem: TeaserItem, imageView: ImageView, backgroundImageView: ImageView?) {
            Glide.with(imageView.context)
                .load(teaserItem.imageUrl)
                .apply(RequestOptions().error(R.drawable.article_teaser_error))
                .transition(DrawableTransitionOptions().crossFade(400))
                .into(imageView)
            if (backgroundImageView != null ) {
                // The bitmap is only used to compute a colour, so the target keeps no reference to
                // it and onLoadCleared has nothing to release.
                Glide.with(backgroundImageView.context).asBitmap().load(teaserItem.imageUrl)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {}

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Palette computes the colour off the main thread and calls back on
                            // the main thread. If there is no palette or no dominant swatch, the
                            // fallback colour resource is used instead.
                            Palette.from(resource).generate {
                                val swatch = it?.dominantSwatch
                                backgroundImageView.setBackgroundColor(
                                    swatch?.rgb ?: ContextCompat.getColor(
                                        backgroundImageView.context,
                                        R.color.teaser_background_fallback
                                    )
                                )
                            }
                        }
                    })
            }
        }

        // Picks scale types by aspect ratio. Wide is checked first, so a wide image can never
        // count as portrait. For example, 1000×800 is wide because 880 < 1000. 800×1000 is
        // portrait. 1000×950 is neither, because 1045 ≥ 1000, so it falls to the last branch.
        private fun loadImageWithScale(
            teaserItem: TeaserItem,
            imageView: ImageView,
            backgroundImageView: ImageView?,
            moduleConfiguration: ArticleTeaserModuleConfiguration
        ) {
            when {
                // Wide image factor = 1.1
                teaserItem.imageHeight * 1.1f < teaserItem.imageWidth -> {
                    // A wide image is shown unscaled and centred, with no background, and null is
                    // passed so no palette colour is computed.
                    imageView.scaleType = ImageView.ScaleType.CENTER
                    backgroundImageView?.visibility = View.GONE
                    loadImage(teaserItem, imageView, null)
                }
                // Portrait
                teaserItem.imageHeight > teaserItem.imageWidth -> {
                    // In row design the image is stretched to fill its box. In card design it is
                    // fitted whole inside the box, and the cropped background covers the remaining
                    // space around it.
                    if(moduleConfiguration.useRowDesign) {
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    else{
                        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    backgroundImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
                    backgroundImageView?.visibility = View.VISIBLE
                    loadImage(teaserItem, imageView, backgroundImageView)
                }
                else -> {
                    // Near-square images show the background as well. This branch does not set the
                    // background's scale type, so it keeps whatever value it already has.
                    if(moduleConfiguration.useRowDesign) {
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    else{
                        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    backgroundImageView?.visibility = View.VISIBLE
                    loadImage(teaserItem, imageView, backgroundImageView)
                }
            }
        }
    }


    /**
     * Holder for rows whose title matches a narrated article. It adds a duration label, a play
     * button and, in row design, a clickable image that start the narration. It is open, and
     * loadImages is protected, so subclasses can reuse the image logic.
     */
    open class ArticleViewHolder(
        itemView: View,
        private val provisionalItem: ProvisionalItem?,
        moduleConfiguration: ArticleTeaserModuleConfiguration,
        private val interaction: OnInteractionListener?
    ) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Set by bind so the container click can report the bound teaser.
         */
        private var currentItem: TeaserItem? = null


        private val rootLayout = itemView.findViewById<ConstraintLayout>(R.id.teaser_container)
        private val headlineView = itemView.findViewById<TextView>(R.id.teaser_headline)
        val subtitleView = itemView.findViewById<TextView>(R.id.teaser_subtitle)
        private val pageView = itemView.findViewById<TextView>(R.id.teaser_page)
        private val contentLayout = itemView.findViewById<LinearLayout>(R.id.teaser_content)
        /**
         * The optional views are null in layouts without them.
         */
        val backgroundImageView: ImageView? = itemView.findViewById(R.id.teaser_background_image)
        val imageView = itemView.findViewById<ImageView>(R.id.teaser_image)
        private val footerLayout = itemView.findViewById<ConstraintLayout>(R.id.teaser_footer)
        private val playButton: ImageButton? = itemView.findViewById(R.id.teaser_play_button)
        private val durationView = itemView.findViewById<TextView>(R.id.teaser_duration)

        /**
         * Same background colour and teaser-click handling as TeaserViewHolder. A click on the
         * container reports a teaser click, not a narration click.
         */
        init {
            try {
                val backgroundColor = moduleConfiguration.moduleItemBackgroundColor
                if (backgroundColor.isNullOrEmpty().not())
                    rootLayout.setBackgroundColor(Color.parseColor(backgroundColor))
            } catch (e: NumberFormatException) {
                Logging.debug(this, "error parsing color in article teaser adapter")
            }
            rootLayout.setOnClickListener {
                interaction?.onTeaserClick(adapterPosition, currentItem!!.teaser)
            }
        }

        /**
         * Steps run in this order: layout sizing, the footer switch, text, subtitle line fitting,
         * the duration, click wiring, the page label and then images. The footer switch comes
         * after sizing so it can hide a footer the sizing just made visible.
         */
        fun bind(teaserItem: TeaserItem, narratedArticles: List<NarratedArticle>, moduleConfiguration: ArticleTeaserModuleConfiguration) {
            currentItem = teaserItem

            // In row design the footer and image visibility are left as the layout defines them.
            // Only the card design toggles them by image presence.
            if (!moduleConfiguration.useRowDesign) {
                if (teaserItem.imageUrl.isNullOrEmpty()) {
                    imageView.visibility = View.GONE
                    footerLayout.visibility = View.GONE

                    contentLayout.layoutParams.let {
                        it.height = Screen.calculateDensitySize(
                            ContextHolder.instance.context,
                            340
                        )
                        contentLayout.layoutParams = it
                    }
                } else {
                    imageView.visibility = View.VISIBLE
                    footerLayout.visibility = View.VISIBLE
                    contentLayout.layoutParams.let {
                        it.height = Screen.calculateDensitySize(
                            ContextHolder.instance.context,
                            140
                        )
                        contentLayout.layoutParams = it
                    }
                }
            }

            // When this resource flag is false the footer is hidden in both designs, whatever the
            // image state.
            if (!ContextHolder.instance.appResources.getBoolean(R.bool.show_narrated_footer)) {
                footerLayout.visibility = View.GONE
            }
            headlineView.text = teaserItem.title
            ImposeModuleSettingsHelper().imposeTextSettings(
                ContextHolder.instance.context,
                headlineView, moduleConfiguration.moduleItemHeadlineSize,
                moduleConfiguration.moduleItemHeadlineFont,
                moduleConfiguration.moduleItemHeadlineColor
            )


            subtitleView.text = teaserItem.blurb
            ImposeModuleSettingsHelper().imposeTextSettings(
                ContextHolder.instance.context,
                subtitleView,
                moduleConfiguration.moduleItemSubheadlineSize,
                moduleConfiguration.moduleItemSubheadlineFont,
                moduleConfiguration.moduleItemSubheadlineColor
            )
            // Same line fitting as in TeaserViewHolder. For example, 300 px measured, 20 px
            // padding and a 56 px line height gives 5 lines.
            contentLayout.doOnPreDraw {
                val availableHeight =
                    subtitleView.measuredHeight - subtitleView.paddingTop - subtitleView.paddingBottom
                val estimatedLineCount = availableHeight / subtitleView.lineHeight
                if (subtitleView.maxLines != estimatedLineCount) {
                    subtitleView.maxLines = estimatedLineCount
                    subtitleView.postInvalidate()
                }
            }

            // Matches on teaser.title here, but the view type and click handlers use
            // teaserItem.title. Both hold the same teaser's title.
            for (narratedArticle in narratedArticles) {

                    // Each matching narrated article writes the label, so with duplicate titles
                    // the last match wins. If nothing matches, the label keeps the text from a
                    // previous bind.
                    if (teaserItem.teaser.title == narratedArticle.title) {

                        // The GMT time zone makes the Date read as elapsed time from zero. For
                        // example, 125 s becomes 125000 ms, which formats as 2:05.
                        if (moduleConfiguration.useRowDesign) {
                            val timeNarrated =
                                SimpleDateFormat("m:ss").apply { timeZone = TimeZone.getTimeZone("GMT") }
                            durationView.text = timeNarrated.format(Date(narratedArticle.duration.times(1000)))
                        } else {
                            // formatMinutes gives the whole minutes. For example, 3725 s gives
                            // 3725 / 60 = 62. The digits are then read back out of the localised
                            // string to choose the plural.
                            val minutes = formatMinutes(narratedArticle.duration)
                            // The plural needs an Int, so the digits are read back from the
                            // localised string.
                            val totalMinutes = minutes.filter(Char::isDigit).toInt()
                            val totalSeconds = narratedArticle.duration.toInt()

                            var duration =
                                ContextHolder.instance.appResources.getQuantityString(
                                    R.plurals.narrated_minutes,
                                    totalMinutes,
                                    totalMinutes
                                )

                            // Under one minute the label switches to seconds. For example, 45 s
                            // gives 0 minutes, so the label uses the seconds plural with 45.
                            if (totalMinutes == 0) {
                                duration =
                                    ContextHolder.instance.appResources.getQuantityString(
                                        R.plurals.narrated_seconds,
                                        totalSeconds,
                                        totalSeconds
                                    )
                            }
                            durationView.text = duration
                        }
                    }
            }

            // The narrated list is captured at bind time, and the match runs on each click. Every
            // narrated article with the same title triggers one callback.
            playButton?.setOnClickListener {
                narratedArticles.forEach { narratedArticle ->
                    if (teaserItem.title == narratedArticle.title) {
                        interaction?.onArticleClick(narratedArticle, provisionalItem)
                    }
                }
            }

            // Only the row layout makes the image start narration. Setting the listener on each
            // bind replaces the previous one, so one tap never fires for an earlier item.
            if(moduleConfiguration.useRowDesign)
            {
                imageView.setOnClickListener {
                    narratedArticles.forEach { narratedArticle ->
                        if (teaserItem.title == narratedArticle.title) {
                            interaction?.onArticleClick(narratedArticle, provisionalItem)
                        }
                    }
                }
            }

            pageView.text = ContextHolder.instance.appResources.getString(
                R.string.article_teaser_page,
                teaserItem.page
            )

            // Runs last, after the text and layout changes, so the image scale types are set
            // before the Glide requests start.
            loadImages(teaserItem, moduleConfiguration)
        }


        /**
         * duration is in seconds.
         */
        private fun formatMinutes(duration: Long): String {
            // Integer division drops the remaining seconds. For example, 119 s gives 1 minute, and
            // 59 s gives 0.
            val seconds: Int = duration.toInt()

            val minutes = seconds / 60

            return ContextHolder.instance.appResources.getString(R.string.narrated_duration_minutes, minutes)
        }

        /**
         * Uses the same wide, portrait and near-square tests as loadImageWithScale. The
         * differences are that it uses the narrated error drawable and loads the background
         * through Glide with BlurTransformation instead of a palette colour.
         */
        protected fun loadImages(articleTeaser: TeaserItem, moduleConfiguration: ArticleTeaserModuleConfiguration) {
            // A row with no image gets a transparent footer, so the row background shows through
            // where the image would sit.
            if(articleTeaser.imageUrl.isNullOrEmpty() && moduleConfiguration.useRowDesign)
            {
                footerLayout.setBackgroundColor(Color.TRANSPARENT)
            }

            when {
                // Wide image factor = 1.1
                articleTeaser.imageHeight * 1.1f < articleTeaser.imageWidth -> {
                    // For example, 1600×900 is wide because 990 < 1600. The background is hidden
                    // and only the foreground loads.
                    imageView.scaleType = ImageView.ScaleType.CENTER
                    backgroundImageView?.visibility = View.GONE
                    Glide.with(imageView.context)
                        .load(articleTeaser.imageUrl)
                        .apply(RequestOptions().error(R.drawable.narrated_article_teaser_error))
                        .transition(DrawableTransitionOptions().crossFade(400))
                        .into(imageView)
                }
                // Portrait
                articleTeaser.imageHeight > articleTeaser.imageWidth -> {
                    if(moduleConfiguration.useRowDesign) {
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    else{
                        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    // Portrait images load the same URL twice: once into the cropped background
                    // and once fitted into the foreground.
                    backgroundImageView?.let {
                        it.scaleType = ImageView.ScaleType.CENTER_CROP
                        it.visibility = View.VISIBLE
                        Glide.with(it.context).load(articleTeaser.imageUrl)
                            .transition(DrawableTransitionOptions().crossFade(400))
                            .transform(BlurTransformation())
                            .into(it)
                    }
                    Glide.with(imageView.context)
                        .load(articleTeaser.imageUrl)
                        .apply(RequestOptions().error(R.drawable.narrated_article_teaser_error))
                        .transition(DrawableTransitionOptions().crossFade(400))
                        .into(imageView)
                }

                else -> {
                    if(moduleConfiguration.useRowDesign) {
                        imageView.scaleType = ImageView.ScaleType.FIT_XY
                    }
                    else{
                        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    }
                    // Near-square images make the background visible and load it without changing
                    // its scale type.
                    backgroundImageView?.let {
                        it.visibility = View.VISIBLE
                        Glide.with(it.context).load(articleTeaser.imageUrl)
                            .transition(DrawableTransitionOptions().crossFade(400))
                            .transform(BlurTransformation())
                            .into(it)
                    }

                    Glide.with(imageView.context)
                        .load(articleTeaser.imageUrl)
                        .apply(RequestOptions().error(R.drawable.narrated_article_teaser_error))
                        .transition(DrawableTransitionOptions().crossFade(400))
                        .into(imageView)
                }
            }

        }

    }

    /**
     * Card layouts. provisionalItem is read at creation time, so ArticleViewHolders keep the value
     * current at that moment. The inflated view's layout params exist because inflation uses
     * parent, which lets the width be set straight away.
     */
    protected fun createStandardViewHolder(
        parent: ViewGroup,
        viewType: Int,
        width: Int
    ): RecyclerView.ViewHolder {
        // Any viewType other than narrated falls through to the plain teaser layout.
        if(viewType == VIEW_TYPE_NARRATED) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.narrated_article_teaser_item, parent, false)
            return ArticleViewHolder(view, provisionalItem, moduleConfiguration, interaction).apply {
                itemView.layoutParams.width = width
            }
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.article_teaser_item, parent, false)
        return TeaserViewHolder(view, moduleConfiguration, interaction).apply {
            itemView.layoutParams.width = width
        }
    }

    /**
     * Row layouts with the same viewType rule and width handling as createStandardViewHolder. Row
     * layouts are used whenever useRowDesign is set.
     */
    protected fun createRowViewHolder(
        parent: ViewGroup,
        viewType: Int,
        width: Int
    ): RecyclerView.ViewHolder {
        if(viewType == VIEW_TYPE_NARRATED) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.narrated_article_teaser_row_item, parent, false)

            return  ArticleViewHolder(view, provisionalItem, moduleConfiguration, interaction).apply {
                itemView.layoutParams.width = width
            }
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.article_teaser_row_item, parent, false)
        return TeaserViewHolder(view, moduleConfiguration, interaction).apply {
            itemView.layoutParams.width = width
        }
    }


    /**
     * A snapshot of a Teaser taken at construction. teaser holds the whole Teaser, and refIdText
     * holds its refID string used for diffing.
     */
    class TeaserItem(val teaser: Teaser) {
        /**
         * Each field is read once from the Teaser when the item is built. Bind methods read these
         * fields, while click callbacks pass the wrapped teaser itself.
         */
        val title = teaser.title
        val imageUrl = teaser.imageURL
        val imageWidth = teaser.imageWidth
        val imageHeight = teaser.imageHeight
        val refIdText = teaser.refID
        /**
         * HTML in the blurb is parsed into styled text here, so each bind does not parse it again.
         * ItemDiffCallback compares these parsed values.
         */
        val blurb: Spanned = if (teaser.blurb != null) {
            // API 24 and later take a flags argument, and legacy mode keeps the older parsing.
            // Earlier versions only have the single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(teaser.blurb, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(teaser.blurb)
            }
        } else {
            // A null blurb gives an empty Spanned, so subtitleView and the diff never receive
            // null.
            Html.fromHtml("")
        }
        /**
         * Passed to the page string resource as its format argument.
         */
        val page = teaser.page
    }

}
