package com.velrotor.reader.base.utils

import android.content.Context
import com.velrotor.reader.base.ContextHolder

object Screen {
    /** Tablets: the smallest screen width is 600 dp or more. */
    fun isBigScreen(): Boolean =
        ContextHolder.getInstance().context.resources.configuration.smallestScreenWidthDp >= 600

    fun calculateDensitySize(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density).toInt()
}
