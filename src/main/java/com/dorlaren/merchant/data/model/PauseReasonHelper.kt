/*
 * Converts stored pause-reason codes back to StorePauseReason entries, computes an ISO-8601
 * instant string for when a paused store is expected to reopen, and formats such a string as a
 * localized date and time.
 */
package com.dorlaren.merchant.data.model

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

object PauseReasonHelper {

    /**
     * Yields null both for a null code and for a code no entry matches; if codes repeated, the
     * first entry in declaration order would win.
     */
    fun fromCode(code: String?): StorePauseReason? {
        if (code == null) return null
        return StorePauseReason.entries.firstOrNull { it.code == code }
    }

    fun calculateExpectedReturnAt(
        option: PauseDurationOption,
        now: Instant = Instant.now(),
        zoneId: ZoneId = ZoneId.systemDefault()
    ): String? = when (option) {
        PauseDurationOption.INDEFINITE -> null
        PauseDurationOption.ONE_HOUR -> now.plusSeconds(3_600).toString()
        // Takes today's date in zoneId and 23:59:59 on it, then converts back to a UTC instant.
        // For example, 14:00 local in a UTC+2 zone gives 21:59:59Z.
        PauseDurationOption.UNTIL_END_OF_DAY -> now.atZone(zoneId).toLocalDate().atTime(23, 59, 59).atZone(zoneId).toInstant().toString()
    }

    fun formatExpectedReturnAt(
        instantText: String,
        preferredLanguage: String,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): String? {
        // Unparseable text gives null instead of throwing.
        val instant = runCatching { Instant.parse(instantText) }.getOrNull() ?: return null
        val locale = Locale.forLanguageTag(preferredLanguage)
        return DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
            .withLocale(locale)
            .withZone(zoneId)
            .format(instant)
    }
}
