/*
 * Checks how AppUpdateCheck.check turns the running version code and a fetched manifest into an
 * AppUpdateStatus. A code below the minimum supported one gives Required, a code below the latest
 * gives Optional, and anything else, or an unavailable manifest, gives UpToDate. A failed fetch
 * gives Unknown. Manifest implements AppUpdateManifest from plain fields, with a fixed URL and
 * "notes".
 */
package com.dorlaren.core.update

import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class AppUpdateCheckTest {
    private data class Manifest(
        val available: Boolean = true,
        val latest: Int? = null,
        val min: Int? = null,
        val url: String? = "https://x/app.apk",
    ) : AppUpdateManifest {
        override fun isAvailable() = available
        override fun getLatestVersionCode() = latest
        override fun getMinSupportedVersionCode() = min
        override fun getDownloadUrl() = url
        override fun getWhatsNew(): String? = "notes"
    }

    /**
     * The manifest comes from a suspend lambda, so a test can throw from it to act as a failed
     * fetch.
     */
    private fun check(current: Int, manifest: Manifest) = runBlocking { AppUpdateCheck.check(current) { manifest } }

    @Test
    fun belowMinimumIsRequiredOtherwiseNewerIsOptional() {
        // 21 is below min 22, so the update is Required. 22 equals the minimum, so it is only
        // Optional. With no minimum, 21 below latest 22 is Optional.
        assertEquals(AppUpdateStatus.Required("https://x/app.apk", "notes"), check(21, Manifest(latest = 25, min = 22)))
        assertEquals(AppUpdateStatus.Optional("https://x/app.apk", "notes"), check(22, Manifest(latest = 25, min = 22)))
        assertEquals(AppUpdateStatus.Optional("https://x/app.apk", "notes"), check(21, Manifest(latest = 22)))
    }

    @Test
    fun sameOrOlderOrUnavailableBuildIsUpToDate() {
        assertEquals(AppUpdateStatus.UpToDate, check(21, Manifest(latest = 21, min = 21)))
        assertEquals(AppUpdateStatus.UpToDate, check(21, Manifest(latest = 20)))
        // A manifest with no latest code counts as up to date.
        assertEquals(AppUpdateStatus.UpToDate, check(21, Manifest()))
        // available = false gives UpToDate even though 21 is below both codes of 30.
        assertEquals(AppUpdateStatus.UpToDate, check(21, Manifest(available = false, latest = 30, min = 30)))
    }

    @Test
    fun failedFetchLetsTheUserThrough() {
        // The fetch throws; check returns Unknown instead of passing the exception on.
        val status = runBlocking { AppUpdateCheck.check(21) { throw IOException("offline") } }
        assertEquals(AppUpdateStatus.Unknown, status)
    }
}
