// A replacement of the merchant backend for running the app here (not the real server): the HTTP
// side (JDK HttpServer on 127.0.0.1, a small regex route table, Bearer auth, the error shape) and main().
package com.dorlaren.stub.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.concurrent.Executors
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** Responses: every modelled key with its value, nulls left out (the models default them to null). */
val OUT = Json { encodeDefaults = true; explicitNulls = false }
/** Requests: the client leaves out values equal to the model defaults, so decoding applies them. */
val IN = Json { ignoreUnknownKeys = true }

/** Who may call a route: anyone, any signed-in account, or one that manages the store (the owner). */
enum class Access { PUBLIC, USER, MANAGER }

class Reply(val status: Int, val body: ByteArray?, val type: String = "application/json; charset=utf-8",
            val headers: Map<String, String> = emptyMap())

/** An error answered as `{"code","message","detail","details"?,"accepted_by"?}`. */
class ApiError(val status: Int, val code: String, override val message: String, val details: JsonArray? = null,
               val acceptedBy: String? = null) : RuntimeException(message)

fun fail(status: Int, code: String, message: String): Nothing = throw ApiError(status, code, message)
fun notFound(what: String): Nothing = fail(404, "not_found", "$what not found")
fun conflict(code: String, message: String): Nothing = fail(409, code, message)

/** 422 `validation_failed` with one `{field, message}` detail per problem. */
fun invalid(vararg problems: Pair<String, String>): Nothing = throw ApiError(422, "validation_failed",
    problems.firstOrNull()?.second ?: "Invalid request",
    JsonArray(problems.map { (f, m) -> buildJsonObject { put("field", f); put("message", m) } }))

fun need(ok: Boolean, field: String, message: String) { if (!ok) invalid(field to message) }

/** [value] as an instant; null stays null, anything else that is not ISO-8601 is refused for [field]. */
fun instant(value: String?, field: String): Instant? =
    value?.let { runCatching { Instant.parse(it) }.getOrNull() ?: invalid(field to "Not an ISO-8601 instant") }

inline fun <reified T> ok(value: T, status: Int = 200) = Reply(status, OUT.encodeToString(value).toByteArray())
val NO_CONTENT = Reply(204, null)

/** One request, as the handlers see it. */
class Call(val stub: MerchantBackendStub, val exchange: HttpExchange, val params: List<String>,
           val query: Map<String, List<String>>, val bytes: ByteArray, val session: Session?) {
    val world get() = stub.world
    val store get() = world.store
    val user: User get() = world.user(session?.userId) ?: fail(401, "unauthorized", "Sign in first")
    val now: Instant = Instant.now()
    fun p(i: Int) = params[i]
    fun q(name: String) = query[name]?.firstOrNull()
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    /** The body as a JSON object (`{}` when empty). */
    fun obj(): JsonObject = if (bytes.isEmpty()) JsonObject(emptyMap()) else try {
        IN.parseToJsonElement(String(bytes, Charsets.UTF_8)).jsonObject
    } catch (e: Exception) { fail(400, "bad_request", "The body is not a JSON object") }
    inline fun <reified T> body(): T = try { IN.decodeFromJsonElement<T>(obj()) } catch (e: SerializationException) {
        fail(422, "validation_failed", e.message ?: "Invalid body")
    } catch (e: IllegalArgumentException) { fail(422, "validation_failed", e.message ?: "Invalid body") }
    /** The `{storeId}` path value, which must be the signed-in account's store. */
    fun ownStore(): Store = if (p(0) == store.id) store else notFound("Store")
    fun limit(default: Int, max: Int) = (q("limit")?.toIntOrNull() ?: default).coerceIn(1, max)
    val lang: String get() = (q("lang") ?: header("Accept-Language"))?.take(2)?.lowercase() ?: "ar"
}

class Route(val method: String, val regex: Regex, val access: Access, val handler: Call.() -> Reply)

class RouteTable {
    val routes = mutableListOf<Route>()
    fun on(method: String, path: String, access: Access = Access.USER, handler: Call.() -> Reply) {
        routes += Route(method, Regex(path.replace(Regex("\\{[a-zA-Z]+}"), "([^/]+)")), access, handler)
    }
}

/** A page of [list] starting at the offset in [cursor]; the next cursor is the next offset. */
fun <T> pageOf(list: List<T>, cursor: String?, limit: Int): Triple<List<T>, String?, Boolean> {
    val from = cursor?.let { it.removePrefix("o").toIntOrNull() ?: fail(400, "bad_request", "Bad cursor") } ?: 0
    val items = list.drop(from).take(limit)
    val more = from + items.size < list.size
    return Triple(items, if (more) "o${from + items.size}" else null, more)
}

class MerchantBackendStub(var world: StubWorld = StubWorld.seeded()) {
    private var server: HttpServer? = null
    var baseUrl: String = ""
        private set
    /** What `v1/merchant-app/manifest` answers; give it a version_code above 21 to make the app offer an update. */
    var manifest
        get() = world.manifest
        set(value) { world.manifest = value }
    /** Prints each request to stdout (main() turns it on). */
    var logRequests = false

    private val table = RouteTable().apply {
        authRoutes(); orderRoutes(); storeRoutes(); catalogRoutes(); feedbackRoutes()
    }

    fun start(port: Int = 0): MerchantBackendStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "merchant-backend-stub").apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}/"
        return this
    }

    fun stop() { server?.stop(0); server = null }

    /** The last sign-in (or email-change) code made for [email]. */
    fun lastCode(email: String): String? = synchronized(world) { world.lastCode(email) }

    fun imageUrl(id: String) = "${baseUrl}files/images/$id.jpg"

    private fun handle(ex: HttpExchange) {
        val reply = try {
            dispatch(ex)
        } catch (e: ApiError) {
            Reply(e.status, buildJsonObject {
                put("code", e.code); put("message", e.message); put("detail", e.message)
                e.details?.let { put("details", it) }
                e.acceptedBy?.let { name -> putJsonObject("accepted_by") { put("name", name) } }
            }.toString().toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(500, """{"code":"internal","message":"Internal error","detail":"Internal error"}""".toByteArray())
        }
        if (logRequests) println("${ex.requestMethod} ${ex.requestURI} -> ${reply.status}")
        try {
            ex.responseHeaders.add("Content-Type", reply.type)
            reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            if (reply.body == null) ex.sendResponseHeaders(reply.status, -1)
            else {
                ex.sendResponseHeaders(reply.status, reply.body.size.toLong())
                ex.responseBody.use { it.write(reply.body) }
            }
        } finally { ex.close() }
    }

    private fun decode(s: String) = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

    private fun dispatch(ex: HttpExchange): Reply {
        val path = ex.requestURI.rawPath.trim('/')
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.groupBy(
            { decode(it.substringBefore('=')) }, { URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") })
        val bytes = ex.requestBody.readBytes()
        if (ex.requestMethod == "GET" && path.startsWith("files/images/")) {
            val id = path.removePrefix("files/images/").removeSuffix(".jpg")
            val img = synchronized(world) { world.images.firstOrNull { it.id == id } } ?: notFound("Image")
            return Reply(200, img.bytes, "image/jpeg")
        }
        val matches = table.routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
        if (matches.isEmpty()) notFound("Route /$path")
        val (route, m) = matches.firstOrNull { it.first.method == ex.requestMethod }
            ?: fail(405, "method_not_allowed", "${ex.requestMethod} is not allowed on /$path")
        return synchronized(world) {
            world.tick()
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val session = world.sessions.firstOrNull { it.token == token }
            if (route.access != Access.PUBLIC) {
                val user = world.user(session?.userId)
                if (session == null || user == null || user.status != "active") fail(401, "unauthorized", "Sign in first")
                session.lastSeenAt = Instant.now()
                if (route.access == Access.MANAGER && user.role != "owner") fail(403, "forbidden", "Only the store owner may do this")
            }
            route.handler(Call(this, ex, m.groupValues.drop(1).map(::decode), query, bytes, session))
        }
    }
}

/** Starts the server alone: `main [port]` (8080 by default); prints its address and each sign-in code. */
fun main(args: Array<String>) {
    val stub = MerchantBackendStub().apply { logRequests = true }.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Merchant backend stub (a replacement for running the app here, not the real server) at ${stub.baseUrl}")
    println("Accounts: owner@dorlaren.test (owner), staff@dorlaren.test (staff); request a code to sign in.")
    Thread.currentThread().join()
}
