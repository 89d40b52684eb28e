// Stand-in for Mixpanel's server, for the tests and the example: keeps and prints each message
// posted to /track and /engage on 127.0.0.1, and answers 1.
package com.ellera.analytics.stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class MixpanelServer : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    private val messages = LinkedBlockingQueue<Pair<String, JSONObject>>()

    /**
     * Port 0 gives each instance a free local port, unlike the real service's one fixed host.
     */
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val received = try {
                val data = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                    .split('&').first { it.startsWith("data=") }.removePrefix("data=")
                val array = JSONArray(String(Base64.getDecoder().decode(URLDecoder.decode(data, "UTF-8"))))
                (0 until array.length()).map { array.getJSONObject(it) }
            } catch (e: Exception) {
                null
            }
            exchange.sendResponseHeaders(200, 1)
            exchange.responseBody.use { it.write((if (received == null) "0" else "1").toByteArray()) }
            received?.forEach {
                println("MixpanelServer, $path, $it")
                messages.put(path to it)
            }
        }
        server.start()
    }

    fun take(timeoutMillis: Long = 5000): Pair<String, JSONObject>? = messages.poll(timeoutMillis, TimeUnit.MILLISECONDS)

    override fun close() = server.stop(0)
}
