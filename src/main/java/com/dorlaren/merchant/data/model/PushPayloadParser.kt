package com.dorlaren.merchant.data.model

/**
 * Thin re-export of the [PushPayload] parser; the parse logic itself
 * lives on [PushPayload.parse].
 */
object PushPayloadParser {
    /**
     * Same null rules as PushPayload.parse, with no extra checks here.
     */
    fun parse(data: Map<String, String>): PushPayload? = PushPayload.parse(data)
}
