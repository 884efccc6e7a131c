package com.dorlaren.core.network

/** One page of a cursor list; a null [nextCursor] marks the last page. */
data class CursorPage<T>(
    val items: List<T>,
    val nextCursor: String?,
)

/** Fetches the first page (null cursor), then follows each next cursor until there is none. */
suspend fun <T> readAllPages(fetch: suspend (cursor: String?) -> CursorPage<T>): List<T> {
    val all = mutableListOf<T>()
    var cursor: String? = null
    do {
        val page = fetch(cursor)
        all += page.items
        cursor = page.nextCursor
    } while (cursor != null)
    return all
}
