/*
 * Holds a decoded merchant app update manifest and serves it through AppUpdateManifest, each
 * override returning one of its own fields unchanged.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.core.update.AppUpdateManifest
import kotlinx.serialization.Serializable

@Serializable
data class MerchantAppManifestResponse(
    val available: Boolean,
    val version_name: String? = null,
    val version_code: Int? = null,
    val min_supported_version_code: Int? = null,
    val apk_url: String? = null,
    val sha256: String? = null,
    val size_bytes: Long? = null,
    val released_at: String? = null,
    val whats_new: String? = null,
) : AppUpdateManifest {
    override fun isAvailable() = available
    /**
     * Yields null when the key is absent, via the null default.
     */
    override fun getLatestVersionCode() = version_code
    override fun getMinSupportedVersionCode() = min_supported_version_code
    override fun getDownloadUrl() = apk_url
    override fun getWhatsNew() = whats_new
}
