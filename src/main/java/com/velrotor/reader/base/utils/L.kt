/*
 * Logs errors under a tag; a null message is logged as an empty string.
 */
package com.velrotor.reader.base.utils

import android.util.Log

object L {
    fun e(tag: String, message: String?, throwable: Throwable?) {
        Log.e(tag, message ?: "", throwable)
    }
}
