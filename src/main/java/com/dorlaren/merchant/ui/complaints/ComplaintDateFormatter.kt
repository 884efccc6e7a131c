/*
 * Formats an ISO-8601 instant as a localized medium date with a short time, or returns null if the
 * text won't parse.
 */
package com.dorlaren.merchant.ui.complaints

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

object ComplaintDateFormatter {
    fun format(instantText: String, preferredLanguage: String, timezone: String): String? {
        val instant = runCatching { Instant.parse(instantText) }.getOrNull() ?: return null
        // An unknown zone id, such as "Mars/Base", falls back to the device's zone instead of
        // failing.
        val zone = runCatching { ZoneId.of(timezone) }.getOrElse { ZoneId.systemDefault() }
        return DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
            .withLocale(Locale.forLanguageTag(preferredLanguage))
            .withZone(zone)
            .format(instant)
    }
}
