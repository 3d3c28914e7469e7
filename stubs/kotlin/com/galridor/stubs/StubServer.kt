// Stand-in server for this build: it answers, on 127.0.0.1, the calls that the app makes to its own
// backend and to the outside web APIs it uses (RapidAPI YouTube138, YouTube Data API, Taddy, the
// Whisper model hosts, the update check), so that runs and tests need no network. It keeps its
// state in memory for the length of a run and computes every answer from that state and the request.
package com.galridor.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** One request as a route sees it. */
class Call(
    val method: String,
    val path: String,
    val params: List<String>,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: ByteArray,
    val contentType: String,
    val server: StubServer
) {
    val text: String get() = String(body, Charsets.UTF_8)

    /** The request body as a JSON object; form bodies are read as their fields. */
    fun json(): JsonObject {
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            val obj = JsonObject()
            parseQuery(text).forEach { (k, v) -> obj.addProperty(k, v) }
            return obj
        }
        return runCatching { JsonParser.parseString(text).asJsonObject }.getOrElse { JsonObject() }
    }

    fun str(name: String): String? = json().get(name)?.takeIf { !it.isJsonNull }?.asString

    /** The user whose token the `Authorization: Token <t>` header carries, or null. */
    val user: User?
        get() = headers["authorization"]?.removePrefix("Token ")?.removePrefix("Bearer ")?.trim()
            ?.let { server.store.userByToken(it) }
}

class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json; charset=utf-8") {
    companion object {
        fun json(value: Any?, status: Int = 200) = Reply(status, StubServer.gson.toJson(value).toByteArray())
        fun error(status: Int, message: String) = json(mapOf("error" to message, "detail" to message), status)
        fun bytes(data: ByteArray, contentType: String) = Reply(200, data, contentType)
    }
}

private class Route(val method: String, val regex: Regex, val handler: (Call) -> Reply)

class StubServer(port: Int = 0) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = mutableListOf<Route>()
    val store = Store()
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    init {
        http.executor = Executors.newFixedThreadPool(8)
        http.createContext("/") { exchange -> handle(exchange) }
        installRoutes()
    }

    /** Adds a route; `pattern` is a regular expression over the path, its groups become `params`. */
    fun route(method: String, pattern: String, handler: (Call) -> Reply) {
        routes += Route(method, Regex(pattern), handler)
    }

    /** A route that needs a signed-in user: 401 without a valid token. */
    fun authed(method: String, pattern: String, handler: (Call, User) -> Reply) =
        route(method, pattern) { call ->
            val user = call.user
            if (user == null) Reply.error(401, "Invalid token.") else handler(call, user)
        }

    fun start(): StubServer { http.start(); return this }
    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val path = exchange.requestURI.rawPath
            val method = exchange.requestMethod
            val match = routes.firstNotNullOfOrNull { r ->
                if (r.method != method) null else r.regex.matchEntire(path)?.let { r to it }
            }
            if (match == null) Reply.error(404, "No stand-in route for $method $path")
            else {
                val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
                match.first.handler(Call(method, path, match.second.groupValues.drop(1).map { decode(it) },
                    parseQuery(exchange.requestURI.rawQuery ?: ""), headers, exchange.requestBody.readBytes(),
                    headers["content-type"] ?: "", this))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Reply.error(500, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        val length = if (reply.body.isEmpty() || exchange.requestMethod == "HEAD") -1L else reply.body.size.toLong()
        exchange.sendResponseHeaders(reply.status, length)
        if (length > 0) exchange.responseBody.use { it.write(reply.body) } else exchange.close()
    }

    companion object {
        val gson: Gson = GsonBuilder().serializeNulls().create()
    }
}

fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

fun parseQuery(q: String): Map<String, String> = q.split('&').filter { it.isNotEmpty() }.associate {
    val i = it.indexOf('=')
    if (i < 0) decode(it) to "" else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
}

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonElement = StubServer.gson.toJsonTree(mapOf(*pairs))

/** Starts the stand-in on the port given as the first argument (8000 by default) until stopped. */
fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8000).start()
    println("Stand-in servers on ${server.baseUrl}")
    println("App settings: " + settingsFor(server.baseUrl).entries.joinToString(" ") { "-D${it.key}=${it.value}" })
}

/** The system properties that point the app at a stand-in on `baseUrl`. */
fun settingsFor(baseUrl: String): Map<String, String> = mapOf(
    "galridor.baseUrl" to baseUrl,
    "galridor.rapidApiUrl" to "$baseUrl/rapidapi/",
    "galridor.youtubeApiUrl" to "$baseUrl/youtube/v3",
    "galridor.taddyUrl" to "$baseUrl/taddy",
    "galridor.hfMirrorUrl" to "$baseUrl/models/hf-mirror",
    "galridor.modelServerUrl" to "$baseUrl/models/server",
    "galridor.huggingFaceUrl" to "$baseUrl/models/hf"
)
