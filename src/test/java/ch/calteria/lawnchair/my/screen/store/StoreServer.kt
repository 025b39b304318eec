/*
 * Test helpers for code that uses the network. serve runs a local HTTP server over the
 * stubs/server folder. For the length of a block, it points the server.url system property at that
 * server. waitFor drains the main looper over and over until a condition holds or ten seconds
 * pass. Tests call waitFor inside serve, so requests reach the stubs and their results reach the
 * UI.
 */
package ch.calteria.lawnchair.my.screen.store

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executor

/** Serves stubs/server/ as server.url while block runs; a path in delays is answered that many ms late. */
fun <T> serve(delays: Map<String, Long> = emptyMap(), block: () -> T): T {
    // Port 0 picks a free port, and the real port is read back from server.address.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // Each exchange runs on its own thread, so a delayed path doesn't hold up other requests.
    server.executor = Executor { Thread(it).start() }
    server.createContext("/") { x ->
        delays[x.requestURI.path]?.let { Thread.sleep(it) }
        val file = File("stubs/server" + x.requestURI.path)
        if (file.isFile) {
            // Sends the exact file length as the body size. For a missing file, a length of -1
            // means a 404 with no body.
            x.sendResponseHeaders(200, file.length())
            x.responseBody.use { file.inputStream().copyTo(it) }
        } else x.sendResponseHeaders(404, -1)
        x.close()
    }
    server.start()
    // The previous value is put back in finally, even when block throws.
    val old = System.getProperty("server.url")
    System.setProperty("server.url", "http://127.0.0.1:${server.address.port}")
    try {
        return block()
    } finally {
        System.setProperty("server.url", old)
        server.stop(0)
    }
}

fun waitFor(condition: () -> Boolean) {
    // Gives a ten-second limit, after which check throws IllegalStateException("Timed out").
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Timed out" }
        // Sleeping 20 ms between idles lets the server and loader threads make progress.
        Thread.sleep(20)
    }
}
