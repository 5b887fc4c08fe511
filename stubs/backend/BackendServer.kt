// Stand-in for the app's backend: serves the server list (with the alert and the latest release)
// and the flag images from a data folder, on this machine. An empty token is refused.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class BackendServer(port: Int, private val dataDir: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url get() = "http://localhost:${server.address.port}"

    init {
        server.createContext("/servers") { ex ->
            val token = ex.requestURI.rawQuery?.substringAfter("token=", "").orEmpty()
            if (token.isEmpty()) reply(ex, 403, "text/plain", "token required".toByteArray())
            else reply(ex, 200, "application/json", File(dataDir, "servers.json").readText().replace("{base}", url).toByteArray())
        }
        server.createContext("/flags/") { ex ->
            val file = File(dataDir, "flags/" + ex.requestURI.path.substringAfterLast('/'))
            if (file.isFile) reply(ex, 200, "image/png", file.readBytes()) else reply(ex, 404, "text/plain", ByteArray(0))
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun reply(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}
