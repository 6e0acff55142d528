package com.velrotor.reader.base.utils

import android.util.Log

object Logging {
    /** Logs a debug message, tagged with the caller's class name (or the caller itself when it is a string). */
    fun debug(caller: Any, message: String?) {
        val tag = caller as? String ?: caller.javaClass.simpleName
        Log.d(tag, message ?: "")
    }
}
