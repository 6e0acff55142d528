/*
 * Runs a local HTTP server for tests that need page content and points the app's content_url at
 * it. before maps each request path onto a file under stubs/content, starts the server, writes its
 * address into the shared settings and resets the saved tab; after stops the server and resets the
 * tab again. waitFor lets a test poll for an asynchronous result while the main looper keeps
 * running.
 */
package testsupport

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.velrotor.reader.base.utils.AppConfig
import dk.velrotor.news_modules.TabbarPlanner
import dk.velrotor.news_modules.UniverseActivity
import org.junit.Assert.*
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

/** Serves stubs/content on 127.0.0.1 as content_url; the app starts on its first tab, before and after. */
class ContentServerRule : ExternalResource() {
    /**
     * Port 0 picks a free port, which url reads back from the bound address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    override fun before() {
        server.createContext("/") { ex ->
            val f = File("stubs/content" + ex.requestURI.path)
            // e.g. /article.html is served from stubs/content/article.html; a missing file or a
            // directory gets 404, and length -1 sends no body.
            ex.sendResponseHeaders(if (f.isFile) 200 else 404, if (f.isFile) f.length() else -1)
            ex.responseBody.use { if (f.isFile) it.write(f.readBytes()) }
        }
        server.start()
        AppConfig.getConfig().settings.put("content_url", url)
        firstTab()
    }

    override fun after() {
        server.stop(0)
        firstTab()
    }

    private fun firstTab() {
        UniverseActivity::class.java.getDeclaredField("lastTabbarItemPosition").apply { isAccessible = true }.setInt(null, 0)
        TabbarPlanner.setPlannedItem(null)
    }
}

/** Idles the main looper until the condition holds, for up to 10 s. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Fails with "timed out" once 10 s have passed without the condition holding.
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
