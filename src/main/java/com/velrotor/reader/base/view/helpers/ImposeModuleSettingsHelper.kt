/*
 * Overrides a TextView's text size, font and colour with module settings, each applied on its own,
 * so one unset or bad value leaves the others in effect.
 */
package com.velrotor.reader.base.view.helpers

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.view.fonts.LocalFonts

class ImposeModuleSettingsHelper {
    /** Applies the configured size, font and colour; unset (0 or empty) values keep the layout's. */
    fun imposeTextSettings(context: Context, view: TextView, size: Float, font: String, color: String) {
        if (size > 0f) {
            // The setter reads the size in sp, so 16f gives 16sp text.
            view.textSize = size
        }
        if (font.isNotEmpty()) {
            LocalFonts().obtain(context, font, view)
        }
        if (color.isNotEmpty()) {
            try {
                // parseColor takes forms such as "#RRGGBB" or "#AARRGGBB"; an unparseable value is
                // logged and the colour stays as it was.
                view.setTextColor(Color.parseColor(color))
            } catch (e: IllegalArgumentException) {
                Logging.debug(this, "Parsing error text color $color")
            }
        }
    }
}
