package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * One planned exception to the weekly schedule, covering `starts_at` to `ends_at`.
 * [fully_closed] defaults to true; otherwise [opens_at] and [closes_at] give the
 * hours for the interval. [reason] is optional translated text.
 */
@Serializable
data class ScheduleException(
    val id: String,
    val starts_at: String,
    val ends_at: String,
    val fully_closed: Boolean = true,
    val opens_at: String? = null,
    val closes_at: String? = null,
    val reason: TranslatedText? = null,
    val created_at: String = "",
)
