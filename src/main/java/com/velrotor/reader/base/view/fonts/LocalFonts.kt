package com.velrotor.reader.base.view.fonts

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.velrotor.reader.base.utils.Logging

class LocalFonts {
    /** Sets the font assets/fonts/<fontName> on the view; a missing font leaves the view as it is. */
    fun obtain(context: Context, fontName: String, textView: TextView) {
        try {
            textView.typeface = Typeface.createFromAsset(context.assets, "fonts/$fontName")
        } catch (e: RuntimeException) {
            Logging.debug(this, "Font $fontName not found")
        }
    }
}
