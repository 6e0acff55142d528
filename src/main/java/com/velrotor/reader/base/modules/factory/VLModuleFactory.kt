/*
 * Creates the module that matches a configuration's runtime subclass, which AppConfig's
 * polymorphic adapter picks from the JSON "type" field, and hands the configuration to that
 * module.
 */
package com.velrotor.reader.base.modules.factory

import app.webview.WebviewModule
import com.velrotor.reader.base.model.json.modules.ArticleTeaserModuleConfiguration
import com.velrotor.reader.base.model.json.modules.ModuleItemConfiguration
import com.velrotor.reader.base.model.json.modules.WebviewModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import dk.velrotor.article_teaser.ArticleTeaserModule

/**
 * Setting moduleConfiguration inside apply fills the lateinit property before the module is
 * returned, so no caller sees it unset.
 */
class VLModuleFactory {
    /** The module for a configuration, null for a configuration of no known module. */
    fun createModule(configuration: ModuleItemConfiguration): VLModule<*, *>? = when (configuration) {
        is WebviewModuleConfiguration -> WebviewModule().apply { moduleConfiguration = configuration }
        is ArticleTeaserModuleConfiguration -> ArticleTeaserModule().apply { moduleConfiguration = configuration }
        else -> null
    }
}
