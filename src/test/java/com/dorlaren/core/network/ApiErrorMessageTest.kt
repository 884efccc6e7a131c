/*
 * Tests ApiErrorMessage on Retrofit HttpExceptions built from JSON error bodies and on other
 * failures. from picks a readable message, details exposes code, message and the raw envelope, and
 * httpStatusCode and isOffline classify the exception.
 */
package com.dorlaren.core.network

import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ApiErrorMessageTest {
    /**
     * Builds a real HttpException with the given status and a JSON body.
     */
    private fun httpError(status: Int, body: String) =
        HttpException(Response.error<Any>(status, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun readsServerBodyAndKeepsItForLaterCalls() {
        val e = httpError(
            409,
            """{"code":"order_already_accepted","message":"Conflict","detail":"Taken by Sam","accepted_by":{"name":"Sam"}}""",
        )
        // The body can be read only once: every later call must still see it.
        assertEquals("Taken by Sam", ApiErrorMessage.from(e))
        val details = ApiErrorMessage.details(e)!!
        assertEquals("order_already_accepted", details.code)
        assertEquals("Taken by Sam", details.message)
        // The envelope keeps fields beyond code and message.
        assertTrue("accepted_by" in details.envelope)
        assertEquals("Taken by Sam", ApiErrorMessage.from(e))
        assertEquals(409, ApiErrorMessage.httpStatusCode(e))
        assertFalse(ApiErrorMessage.isOffline(e))
    }

    @Test
    fun messageFallsBackWhenDetailIsMissingNullOrBlank() {
        // With no detail field, message is used instead.
        assertEquals("Bad phone", ApiErrorMessage.from(httpError(422, """{"code":"validation_failed","message":"Bad phone"}""")))
        assertEquals("Bad phone", ApiErrorMessage.from(httpError(422, """{"detail":null,"message":"Bad phone"}""")))
        assertEquals("Bad phone", ApiErrorMessage.from(httpError(422, """{"detail":"  ","message":"Bad phone"}""")))
        // A non-text detail (list of field errors) is not a message.
        val listDetail = httpError(422, """{"detail":[{"field":"x"}]}""")
        assertNull(ApiErrorMessage.from(listDetail))
        // details is still returned for a JSON object, and its code is null because the body has
        // none.
        assertNull(ApiErrorMessage.details(listDetail)!!.code)
    }

    @Test
    fun unreadableBodiesAndOtherFailuresGiveNoDetails() {
        val html = httpError(502, "<html>Bad gateway</html>")
        // An HTML body cannot be parsed, so there are no details and no message, but the status
        // still comes from the exception.
        assertNull(ApiErrorMessage.details(html))
        assertNull(ApiErrorMessage.from(html))
        assertEquals(502, ApiErrorMessage.httpStatusCode(html))
        assertNull(ApiErrorMessage.details(httpError(500, "")))
        // An empty body and a top-level JSON array both give null details.
        assertNull(ApiErrorMessage.details(httpError(500, "[1,2]")))

        val offline = IOException("no route")
        // An IOException counts as offline and carries no status or details.
        assertTrue(ApiErrorMessage.isOffline(offline))
        assertNull(ApiErrorMessage.details(offline))
        assertNull(ApiErrorMessage.httpStatusCode(offline))
        // Other exception types are not treated as offline.
        assertFalse(ApiErrorMessage.isOffline(IllegalStateException()))
    }
}
