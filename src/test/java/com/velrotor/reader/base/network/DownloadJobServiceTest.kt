/*
 * Runs DownloadJobService against a local HTTP server that serves files from stubs/content and
 * checks what the job leaves behind. runJob points the auto_download_url setting at the server,
 * starts the job and polls the service shadow for up to ten seconds until the job reports that it
 * has finished. A served file is stored and a finished message is saved; a 404 asks for a
 * reschedule and saves no message.
 */
package com.velrotor.reader.base.network

import android.content.Context
import com.sun.net.httpserver.HttpServer
import com.velrotor.reader.base.utils.AppConfig
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DownloadJobServiceTest {
    /**
     * Port 0 lets the system pick a free port, which runJob reads back; backlog 0 uses the system
     * default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @Before
    fun setUp() {
        // Every request path maps to a file under stubs/content; a missing file gets 404, and -1
        // means no response body.
        server.createContext("/") { ex ->
            val file = File("stubs/content" + ex.requestURI.path)
            if (file.isFile) ex.sendResponseHeaders(200, file.length()) else ex.sendResponseHeaders(404, -1)
            // Closing the body ends the exchange in both cases.
            ex.responseBody.use { if (file.isFile) file.inputStream().copyTo(it) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun runJob(file: String): DownloadJobService {
        AppConfig.getConfig().settings.put("auto_download_url", "http://127.0.0.1:${server.address.port}/$file")
        val service = Robolectric.buildService(DownloadJobService::class.java).create().get()
        // True means the job keeps working on another thread, so completion has to be polled.
        assertTrue(service.onStartJob(null))
        val end = System.currentTimeMillis() + 10_000
        // The download runs off the main thread, so this waits in real time with 20 ms sleeps.
        while (!shadowOf(service).isJobFinished && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(shadowOf(service).isJobFinished)
        return service
    }

    @Test
    fun jobDownloadsNewestIssueAndStoresItsMessage() {
        val service = runJob("newest_issue.pdf")
        assertFalse(shadowOf(service).isRescheduleNeeded)
        // The file is stored in filesDir as "newest_issue", without the extension.
        assertArrayEquals(File("stubs/content/newest_issue.pdf").readBytes(), File(service.filesDir, "newest_issue").readBytes())
        val prefs = service.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        assertEquals("The newest issue has been downloaded", prefs.getString("auto_download_finished_message", null))
    }

    @Test
    fun failedDownloadLeavesNoMessageAndAsksForRetry() {
        val service = runJob("missing.pdf")
        assertTrue(shadowOf(service).isRescheduleNeeded)
        val prefs = service.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
        assertNull(prefs.getString("auto_download_finished_message", null))
    }
}
