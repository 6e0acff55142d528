/*
 * Base class of the module configurations, holding the title and item text styling that every
 * subclass inherits; being Serializable lets ModuleFragment read lists of it from its arguments.
 */
package com.velrotor.reader.base.model.json.modules

import java.io.Serializable

/**
 * Settings that every module shares. Margins are in dp, given as strings.
 */
open class ModuleItemConfiguration : Serializable {
    var moduleTitle: String = ""
    var moduleTitleSize: Float = 16f
    var moduleTitleFont: String = ""
    /**
     * Colors are strings; the title defaults to "#000000".
     */
    var moduleTitleColor: String = "#000000"
    var marginAboveTitle: String = "0"
    var marginBelowTitle: String = "0"
    var leftMargin: String = "0"
    var moduleItemBackgroundColor: String? = null
    var moduleItemHeadlineSize: Float = 0f
    var moduleItemHeadlineFont: String = ""
    var moduleItemHeadlineColor: String = ""
    var moduleItemSubheadlineSize: Float = 0f
    var moduleItemSubheadlineFont: String = ""
    var moduleItemSubheadlineColor: String = ""
}
