package com.velrotor.reader.base.view

import com.velrotor.reader.base.ContextHolder

class TransformationUnitDisplay {
    /** Throws NumberFormatException when dp is not a number. */
    fun dpToPx(dp: String): Int =
        (dp.trim().toFloat() * ContextHolder.getInstance().context.resources.displayMetrics.density).toInt()
}
