/*
 * The list of bottom-bar tabs, parsed by AppConfig from tabbarConfiguration.
 */
package com.velrotor.reader.base.model.json.configuration

import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class TabbarConfiguration(val tabbarItems: List<TabbarItemConfiguration>) : Serializable
