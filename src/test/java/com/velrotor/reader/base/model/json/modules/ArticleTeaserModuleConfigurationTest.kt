package com.velrotor.reader.base.model.json.modules

import com.squareup.moshi.JsonDataException
import com.velrotor.reader.base.utils.AppConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleTeaserModuleConfigurationTest {
    private fun parse(keys: String) = AppConfig.moshi.adapter(ModuleItemConfiguration::class.java)
        .fromJson("""{"type": "article_teaser"$keys}""") as ArticleTeaserModuleConfiguration

    @Test
    fun absentKeysTakeTheDefaults() {
        val configuration = parse(""", "titles": ["A", "B"], "moduleTitle": "Today"""")
        assertEquals(ArticleTeaserModuleConfiguration(titles = listOf("A", "B")), configuration)
        assertEquals("Today", configuration.moduleTitle)
    }

    @Test
    fun titlesKeyIsRequiredButMayBeNull() {
        assertNull(parse(""", "titles": null""").titles)
        assertThrows(JsonDataException::class.java) { parse(""", "teaserLimit": 3""") }
    }
}
