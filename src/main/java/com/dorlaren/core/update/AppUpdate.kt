package com.dorlaren.core.update

import kotlin.coroutines.cancellation.CancellationException

/** What the server says about the latest build; implemented by each app's manifest response. */
interface AppUpdateManifest {
    fun isAvailable(): Boolean
    fun getLatestVersionCode(): Int?
    fun getMinSupportedVersionCode(): Int?
    fun getDownloadUrl(): String?
    fun getWhatsNew(): String?
}

sealed interface AppUpdateStatus {
    data object UpToDate : AppUpdateStatus

    /** A newer build exists; this one still works. */
    data class Optional(val downloadUrl: String?, val whatsNew: String?) : AppUpdateStatus

    /** This build is older than the oldest supported one. */
    data class Required(val downloadUrl: String?, val whatsNew: String?) : AppUpdateStatus

    /** The check failed; the app is used as it is. */
    data object Unknown : AppUpdateStatus
}

object AppUpdateCheck {
    suspend fun check(currentVersionCode: Int, fetch: suspend () -> AppUpdateManifest): AppUpdateStatus {
        val manifest = try {
            fetch()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            return AppUpdateStatus.Unknown
        }
        if (!manifest.isAvailable()) return AppUpdateStatus.UpToDate
        val minSupported = manifest.getMinSupportedVersionCode()
        val latest = manifest.getLatestVersionCode()
        return when {
            minSupported != null && currentVersionCode < minSupported ->
                AppUpdateStatus.Required(manifest.getDownloadUrl(), manifest.getWhatsNew())
            latest != null && latest > currentVersionCode ->
                AppUpdateStatus.Optional(manifest.getDownloadUrl(), manifest.getWhatsNew())
            else -> AppUpdateStatus.UpToDate
        }
    }
}
