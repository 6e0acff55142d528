package com.velrotor.reader.base.model.json.modules

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter applies the Kotlin defaults when a key is absent; "titles" has no
 * default but is nullable, so an absent key reads as null.
 */
@JsonClass(generateAdapter = true)
data class ArticleTeaserModuleConfiguration(
        @Json(name = "excludeNarratedArticles") val excludeNarratedArticles: Boolean = false,
        @Json(name = "excludeNonNarratedArticles")
        val excludeNonNarratedArticles: Boolean = false,

        @Json(name = "titles") val titles: List<String>?,
        @Json(name = "teaserLimit") val teaserLimit: Int = 10,
        @Json(name = "categories") val categories: List<String> = emptyList(),

        @Json(name = "useRowDesign") val useRowDesign: Boolean = false
) : ModuleItemConfiguration()
