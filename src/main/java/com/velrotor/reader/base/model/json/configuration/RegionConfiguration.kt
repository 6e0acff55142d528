package com.velrotor.reader.base.model.json.configuration

import java.io.Serializable

/** Region-specific settings of a module; webViewUrl replaces the module's own url. */
data class RegionConfiguration(val webViewUrl: String? = null) : Serializable
