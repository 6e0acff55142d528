package com.velrotor.reader.base.model.json.modules

import com.squareup.moshi.JsonClass

/** A web page module; a url without a scheme is a page of the content server. */
@JsonClass(generateAdapter = true)
class WebviewModuleConfiguration(
    val url: String? = null,
    val hardwareAccelerated: Boolean = false,
    val disableCache: Boolean = false,
    val openInternally: Boolean = false,
    val wrapContent: Boolean = false,
    val fillContainer: Boolean = false,
    val moduleHeight: Int = 0
) : ModuleItemConfiguration()
