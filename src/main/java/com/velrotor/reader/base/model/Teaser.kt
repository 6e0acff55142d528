package com.velrotor.reader.base.model

import com.squareup.moshi.JsonClass

/** An article teaser from the content server; url is the article's page. */
@JsonClass(generateAdapter = true)
data class Teaser(
    val title: String,
    val imageURL: String? = null,
    val imageWidth: Int = 0,
    val imageHeight: Int = 0,
    val refID: String,
    val blurb: String? = null,
    val page: Int? = null,
    val url: String? = null
)
