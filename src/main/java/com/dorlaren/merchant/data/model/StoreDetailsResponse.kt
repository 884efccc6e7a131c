package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.TranslatedText
import kotlinx.serialization.Serializable

/**
 * Property names match the JSON keys exactly, so renaming one breaks decoding. Only id, name and
 * status must be present; any other missing key takes its default, so absent pickup and delivery
 * flags read as accepted.
 */
@Serializable
data class StoreDetailsResponse(
    val id: String,
    val name: TranslatedText,
    val short_description: TranslatedText? = null,
    val store_type: StoreTypeBrief = StoreTypeBrief(),
    val status: String,
    val suspension_reason: String? = null,
    val branch: StoreBranch = StoreBranch(),
    val is_open_now: Boolean = false,
    /** When the store next opens, or null. */
    val next_opens_at: String? = null,
    /** The store's pause announcement, or null when there is none. */
    val pause_notice: StorePauseNotice? = null,
    val opening_hours: List<StoreOpeningPeriod> = emptyList(),
    val schedule_exceptions: List<ScheduleException> = emptyList(),
    val accepts_pickup: Boolean = true,
    val accepts_delivery: Boolean = true,
    // Minimum order amount in minor currency units; null when unset.
    val minimum_order_minor: Int? = null,
    val currency: String = "",
    val logo: ProductImage? = null,
    val cover: ProductImage? = null,
    // Average store rating; null when there is none.
    val rating_average: Double? = null,
    val rating_count: Int = 0,
)
