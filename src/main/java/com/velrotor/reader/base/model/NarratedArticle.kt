package com.velrotor.reader.base.model

import com.squareup.moshi.JsonClass

/** A read-aloud version of an article; duration is in seconds. */
@JsonClass(generateAdapter = true)
data class NarratedArticle(val title: String, val duration: Long, val audioUrl: String)
