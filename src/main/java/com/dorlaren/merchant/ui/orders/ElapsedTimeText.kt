/*
 * Turns an optional elapsed time into a short localized string, picking the minutes-only or
 * hours-and-minutes resource by the time's subtype.
 */
package com.dorlaren.merchant.ui.orders

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ElapsedTime

@Composable
internal fun elapsedShortText(time: ElapsedTime?): String? = when (time) {
    is ElapsedTime.Minutes -> stringResource(R.string.merchant_elapsed_minutes_short, time.minutes)
    is ElapsedTime.HoursAndMinutes ->
        stringResource(R.string.merchant_elapsed_hours_minutes_short, time.hours, time.minutes)
    // A missing time gives null, so callers can leave the text out.
    null -> null
}
