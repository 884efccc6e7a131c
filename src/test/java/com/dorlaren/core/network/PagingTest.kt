/*
 * Tests readAllPages, which calls the loader first with a null cursor and then with each page's
 * returned cursor until one is null, joining the items in order. Also tests requireSuccess, which
 * throws an HttpException that ApiErrorMessage can read.
 */
package com.dorlaren.core.network

import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class PagingTest {
    @Test
    fun readAllPagesFollowsCursorsToTheLastPage() = runBlocking {
        // The middle page is empty but has a cursor, so an empty page does not end the read.
        val pages = mapOf(
            null to CursorPage(listOf(1, 2), "a"),
            "a" to CursorPage(emptyList(), "b"),
            "b" to CursorPage(listOf(3), null),
        )
        val asked = mutableListOf<String?>()
        val all = readAllPages { cursor -> asked += cursor; pages.getValue(cursor) }
        assertEquals(listOf(1, 2, 3), all)
        // Each cursor is asked for once, in order.
        assertEquals(listOf(null, "a", "b"), asked)

        var calls = 0
        assertEquals(listOf("x"), readAllPages { calls++; CursorPage(listOf("x"), null) })
        // A null cursor on the first page stops after a single call.
        assertEquals(1, calls)
    }

    @Test
    fun aFailingPageFailsTheWholeRead() {
        // The second page's error propagates, so no partial list is returned.
        assertThrows(IllegalStateException::class.java) {
            runBlocking {
                readAllPages { cursor ->
                    if (cursor == null) CursorPage(listOf(1), "next") else error("page 2 failed")
                }
            }
        }
    }

    @Test
    fun requireSuccessThrowsReadableHttpExceptionOnErrorStatus() {
        // A 204 success with a Unit body passes without throwing.
        requireSuccess(Response.success(204, Unit))
        val error = Response.error<Unit>(404, """{"code":"not_found","detail":"Gone"}""".toResponseBody("application/json".toMediaType()))
        val thrown = assertThrows(HttpException::class.java) { requireSuccess(error) }
        assertEquals(404, ApiErrorMessage.httpStatusCode(thrown))
        // The thrown exception keeps the body, so its detail "Gone" is readable.
        assertEquals("Gone", ApiErrorMessage.from(thrown))
    }
}
