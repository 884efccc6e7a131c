/*
 * Finds the device position once through LocationManager. It returns Unavailable without
 * permission or without a LocationManager. From the enabled GPS and network providers it takes the
 * newest last-known fix. Without one, it makes a single current-location request on the first
 * enabled provider, giving up after 15 seconds.
 */
package com.dorlaren.core.position

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

private const val CURRENT_LOCATION_TIMEOUT_MS = 15_000L

internal val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION,
)

/** Whether fine or coarse location is granted. */
internal fun hasLocationPermission(context: Context): Boolean = LOCATION_PERMISSIONS.any {
    ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
}

/**
 * [PositionProvider] on Android's [LocationManager]: the newest last-known fix of the GPS and
 * network providers, else one current-location request that gives up after 15 seconds.
 */
class AndroidPositionProvider(context: Context) : PositionProvider {
    /**
     * The application context keeps the provider from holding an Activity alive.
     */
    private val context = context.applicationContext

    override suspend fun locate(permissionAlreadyGranted: Boolean): PositionResult {
        if (!permissionAlreadyGranted && !hasLocationPermission(context)) return PositionResult.Unavailable
        val manager = context.getSystemService(LocationManager::class.java) ?: return PositionResult.Unavailable
        // GPS comes first, so it is the provider used for the current-location request when it is
        // enabled.
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { manager.isProviderEnabled(it) }
        // A permission revoked meanwhile surfaces as a SecurityException.
        val location = try {
            // The newest fix is picked by its time. With no enabled provider, both branches give
            // null and the result is Unavailable.
            providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
                ?: providers.firstOrNull()?.let { provider ->
                    withTimeoutOrNull(CURRENT_LOCATION_TIMEOUT_MS) { currentLocation(manager, provider) }
                }
        } catch (e: SecurityException) {
            null
        }
        return location?.let { PositionResult.Found(it.latitude, it.longitude) } ?: PositionResult.Unavailable
    }

    private suspend fun currentLocation(manager: LocationManager, provider: String): Location? =
        suspendCancellableCoroutine { continuation ->
            val cancellation = CancellationSignal()
            // A timeout or caller cancellation also cancels the platform request.
            continuation.invokeOnCancellation { cancellation.cancel() }
            // The callback runs on the main executor and may pass a null location, which becomes
            // Unavailable.
            LocationManagerCompat.getCurrentLocation(
                manager,
                provider,
                cancellation,
                ContextCompat.getMainExecutor(context),
            ) { location -> continuation.resume(location) }
        }
}
