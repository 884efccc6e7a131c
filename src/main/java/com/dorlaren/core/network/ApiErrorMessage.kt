package com.dorlaren.core.network

import java.io.IOException
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import retrofit2.HttpException

/** The server's error body: [code], the human [message], and the whole body as [envelope]. */
data class ApiErrorDetails(
    val code: String?,
    val message: String?,
    val envelope: JsonObject,
)

/**
 * Reads the JSON error body of a failed call, `{"code":…,"message":…,"detail":…,…}`.
 * Only [HttpException]s carry one; anything else gives null.
 */
object ApiErrorMessage {
    /** An error body can be read only once, so each exception's parse is kept. */
    private val parsed = Collections.synchronizedMap(WeakHashMap<HttpException, ApiErrorDetails?>())

    /** The server's message (`detail`, else `message`), or null when there is none. */
    fun from(error: Throwable): String? = details(error)?.message

    fun details(error: Throwable): ApiErrorDetails? {
        val http = error as? HttpException ?: return null
        return parsed.getOrPut(http) { parse(http) }
    }

    fun httpStatusCode(error: Throwable): Int? = (error as? HttpException)?.code()

    /** An I/O failure: no connection, timeout, or a dropped response. */
    fun isOffline(error: Throwable): Boolean = error is IOException

    private fun parse(error: HttpException): ApiErrorDetails? {
        val body = try {
            error.response()?.errorBody()?.string()
        } catch (_: Exception) {
            null
        } ?: return null
        val envelope = try {
            Json.parseToJsonElement(body) as? JsonObject
        } catch (_: Exception) {
            null
        } ?: return null
        return ApiErrorDetails(
            code = envelope.text("code"),
            message = envelope.text("detail") ?: envelope.text("message"),
            envelope = envelope,
        )
    }

    /** A non-blank string value; null for a missing key, JSON null, numbers or objects. */
    private fun JsonObject.text(key: String): String? =
        (get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content?.takeIf { it.isNotBlank() }
}
