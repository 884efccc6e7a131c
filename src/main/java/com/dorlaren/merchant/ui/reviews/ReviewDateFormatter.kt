/*
 * Formats an ISO-8601 instant string as a medium-length date for the given language tag and time
 * zone. It returns null when the text does not parse as an instant, and an invalid zone id falls
 * back to the system default zone.
 */
package com.dorlaren.merchant.ui.reviews

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

internal object ReviewDateFormatter {
    fun format(instantText: String, languageTag: String, timezone: String): String? {
        val instant = runCatching { Instant.parse(instantText) }.getOrNull() ?: return null
        val zone = runCatching { ZoneId.of(timezone) }.getOrElse { ZoneId.systemDefault() }

        return DateTimeFormatter
            .ofLocalizedDate(FormatStyle.MEDIUM)
            .withLocale(Locale.forLanguageTag(languageTag))
            .withZone(zone)
            .format(instant)
    }
}
