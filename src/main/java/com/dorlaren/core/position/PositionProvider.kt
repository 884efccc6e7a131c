package com.dorlaren.core.position

/** Finds the device's position. */
interface PositionProvider {
    /**
     * The current position, or [PositionResult.Unavailable] when there is none or no location
     * permission. [permissionAlreadyGranted] skips the permission check when the caller has just
     * made it.
     */
    suspend fun locate(permissionAlreadyGranted: Boolean): PositionResult
}

sealed interface PositionResult {
    data object Unavailable : PositionResult

    data class Found(val latitude: Double, val longitude: Double) : PositionResult
}
