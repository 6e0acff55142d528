package com.velrotor.reader.base.network

import android.net.Uri
import com.velrotor.reader.base.utils.AppConfig

object URLHelper {
    /** A url without a scheme is resolved against the content server (setting content_url). */
    fun enrichUrl(url: String?): String {
        if (url.isNullOrEmpty() || Uri.parse(url).scheme != null) {
            return url ?: ""
        }
        val base = AppConfig.getConfig().settings.optString("content_url").trimEnd('/')
        return base + "/" + url.trimStart('/')
    }
}
