package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonClass
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import java.io.Serializable

/** One tab of the bottom bar; tabbarId is its 1-based menu id, tabbarIcon a drawable name. */
@JsonClass(generateAdapter = true)
data class TabbarItemConfiguration(
    val type: String,
    val tabbarId: Int? = null,
    val tabbarTitle: String? = null,
    val tabbarIcon: String? = null,
    val infoButton: InfoButton? = null,
    val modules: List<ModuleItemConfiguration>? = null
) : Serializable

@JsonClass(generateAdapter = true)
data class InfoButton(val shortcutToTabbarType: String? = null) : Serializable
