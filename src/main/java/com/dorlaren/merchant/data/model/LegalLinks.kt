package com.dorlaren.merchant.data.model

/**
 * Pure URL builders for the Terms of Use / Privacy Policy pages.
 *
 * Surrounding whitespace and trailing slashes on [webBaseUrl] are trimmed. A blank base
 * collapses to a `null` URL so the call site can hide the link rather than open a broken one.
 */
object LegalLinks {
    const val TERMS_PATH = "/terms"
    const val PRIVACY_PATH = "/privacy"

    fun termsUrl(webBaseUrl: String): String? = urlOf(webBaseUrl, TERMS_PATH)

    fun privacyUrl(webBaseUrl: String): String? = urlOf(webBaseUrl, PRIVACY_PATH)

    private fun urlOf(webBaseUrl: String, path: String): String? {
        // Spaces go before slashes, so " host/ " gives "host/terms" with no double slash; "/"
        // alone trims to empty and yields null.
        val base = webBaseUrl.trim().trimEnd('/').ifEmpty { null } ?: return null
        return base + path
    }
}
