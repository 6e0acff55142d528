/*
 * Loads assets/config.json on the first getConfig call and caches the result: the tab bar parsed
 * with Moshi and the raw settings object.
 */
package com.velrotor.reader.base.utils

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.configuration.TabbarConfiguration
import com.velrotor.reader.base.model.json.modules.ArticleTeaserModuleConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.model.json.modules.WebviewModuleConfiguration
import org.json.JSONObject

/**
 * The app's configuration, read once from assets/config.json.
 */
class AppConfig(val tabbarConfiguration: TabbarConfiguration, val settings: JSONObject) {

    companion object {
        /**
         * Module configurations pick their subclass from their "type" field; an unknown label
         * makes parsing throw.
         */
        val moshi: Moshi = Moshi.Builder()
            .add(
                PolymorphicJsonAdapterFactory.of(ModuleItemConfiguration::class.java, "type")
                    .withSubtype(WebviewModuleConfiguration::class.java, "webview")
                    .withSubtype(ArticleTeaserModuleConfiguration::class.java, "article_teaser")
            )
            .build()

        private var config: AppConfig? = null

        /**
         * Synchronized, so threads calling it together for the first time still load the file only
         * once.
         */
        @JvmStatic
        @Synchronized
        fun getConfig(): AppConfig = config ?: load().also { config = it }

        private fun load(): AppConfig {
            val text = ContextHolder.getInstance().context.assets.open("config.json")
                .bufferedReader().use { it.readText() }
            val json = JSONObject(text)
            // The object is turned back into text for the Moshi adapter; a missing
            // tabbarConfiguration throws JSONException.
            val tabbar = moshi.adapter(TabbarConfiguration::class.java)
                .fromJson(json.getJSONObject("tabbarConfiguration").toString())!!
            // Without settings an empty object is used, so optString reads return "".
            return AppConfig(tabbar, json.optJSONObject("settings") ?: JSONObject())
        }
    }
}
