package com.dorlaren.merchant.data.model

import java.time.Duration
import java.time.Instant

/**
 * Time elapsed (or remaining) displayed as either a minute count or an
 * hours-and-minutes breakdown, computed from an ISO-8601 instant and a
 * supplied wall clock.
 *
 * Under an hour the result is a plain minute count. At one hour and above it
 * is split into hours plus the remaining minutes.
 */
sealed class ElapsedTime {
    data class Minutes(val minutes: Long) : ElapsedTime()

    /** [minutes] is always within 0..59. */
    data class HoursAndMinutes(val hours: Long, val minutes: Long) : ElapsedTime()

    companion object {
        private const val MINUTES_PER_HOUR = 60L

        /**
         * How much time has passed since [instantText], measured against the
         * caller's supplied [now]. Returns `null` when the timestamp is not a
         * valid ISO-8601 instant; a timestamp in the future is treated as zero
         * elapsed rather than a negative duration.
         */
        fun since(instantText: String, now: Instant): ElapsedTime? {
            // An unparseable string yields null instead of throwing.
            val then = runCatching { Instant.parse(instantText) }.getOrNull() ?: return null
            // toMinutes truncates, so 59 min 59 s gives Minutes(59); a future instant's negative
            // span is clamped to zero.
            val minutes = Duration.between(then, now).toMinutes().coerceAtLeast(0L)
            return if (minutes < MINUTES_PER_HOUR) {
                Minutes(minutes)
            } else {
                // Minutes is non-negative here, so the remainder stays within 0..59: 125 minutes
                // gives hours 2, minutes 5.
                HoursAndMinutes(minutes / MINUTES_PER_HOUR, minutes % MINUTES_PER_HOUR)
            }
        }

        /**
         * How much time remains until [instantText], measured against the
         * caller's supplied [now]. Returns `null` when the timestamp is not a
         * future instant: a boundary or past timestamp has no remaining time.
         */
        fun until(instantText: String, now: Instant): ElapsedTime? {
            val then = runCatching { Instant.parse(instantText) }.getOrNull() ?: return null
            // Equal instants also return null; a later instant under a minute away still gives
            // Minutes(0).
            if (!then.isAfter(now)) return null
            val minutes = Duration.between(now, then).toMinutes().coerceAtLeast(0L)
            return if (minutes < MINUTES_PER_HOUR) {
                Minutes(minutes)
            } else {
                HoursAndMinutes(minutes / MINUTES_PER_HOUR, minutes % MINUTES_PER_HOUR)
            }
        }
    }
}
