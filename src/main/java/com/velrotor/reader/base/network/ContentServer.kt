package com.velrotor.reader.base.network

import com.velrotor.reader.base.utils.AppConfig
import java.net.HttpURLConnection
import java.net.URL

/**
 * The publisher's content server, at the address of the setting content_url.
 */
object ContentServer {
    /** Reads a file of the server; call it off the main thread. Throws IOException on failure. */
    fun fetch(path: String): String {
        val connection = URL(URLHelper.enrichUrl(path)).openConnection() as HttpURLConnection
        try {
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
