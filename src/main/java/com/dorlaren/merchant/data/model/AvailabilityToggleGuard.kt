package com.dorlaren.merchant.data.model

/**
 * Per-resource in-flight guard for availability toggles. An id already present in [pendingIds] is
 * mid-request, so a second toggle for it must not start.
 */
object AvailabilityToggleGuard {
    /**
     * Only checks membership. Callers must add the id before the request and remove it afterwards.
     */
    fun canStart(pendingIds: Set<String>, id: String): Boolean = id !in pendingIds
}
