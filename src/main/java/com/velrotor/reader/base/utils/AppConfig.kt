package com.velrotor.reader.base.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.configuration.TabbarConfiguration
import com.velrotor.reader.base.model.json.modules.ArticleTeaserModuleConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.model.json.modules.WebviewModuleConfiguration
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * The app's configuration, read once from assets/config.json.
 */
class AppConfig(val tabbarConfiguration: TabbarConfiguration, val settings: JSONObject) {

    companion object {
        val moshi: Moshi = Moshi.Builder()
            .add(
                PolymorphicJsonAdapterFactory.of(ModuleItemConfiguration::class.java, "type")
                    .withSubtype(WebviewModuleConfiguration::class.java, "webview")
                    .withSubtype(ArticleTeaserModuleConfiguration::class.java, "article_teaser")
            )
            .add(RequireTitles)
            .build()

        private var config: AppConfig? = null

        @JvmStatic
        @Synchronized
        fun getConfig(): AppConfig = config ?: load().also { config = it }

        private fun load(): AppConfig {
            val text = ContextHolder.getInstance().context.assets.open("config.json")
                .bufferedReader().use { it.readText() }
            val json = JSONObject(text)
            val tabbar = moshi.adapter(TabbarConfiguration::class.java)
                .fromJson(json.getJSONObject("tabbarConfiguration").toString())!!
            return AppConfig(tabbar, json.optJSONObject("settings") ?: JSONObject())
        }
    }
}

/**
 * The generated adapter reads an absent nullable key as null; "titles" has no default, so its key
 * must be present (its value may be null).
 */
private object RequireTitles : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (type != ArticleTeaserModuleConfiguration::class.java) return null
        val generated = moshi.nextAdapter<ArticleTeaserModuleConfiguration>(this, type, annotations)
        return object : JsonAdapter<ArticleTeaserModuleConfiguration>() {
            override fun fromJson(reader: JsonReader): ArticleTeaserModuleConfiguration? {
                val json = reader.readJsonValue() ?: return null
                if (json is Map<*, *> && "titles" !in json) throw JsonDataException("Required value 'titles' missing at ${reader.path}")
                return generated.fromJsonValue(json)
            }

            override fun toJson(writer: JsonWriter, value: ArticleTeaserModuleConfiguration?) = generated.toJson(writer, value)
        }
    }
}
