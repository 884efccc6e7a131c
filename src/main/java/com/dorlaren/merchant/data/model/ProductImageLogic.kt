package com.dorlaren.merchant.data.model

import kotlin.ranges.coerceAtLeast

/**
 * Pure, Android-free decisions for the gallery's per-entitlement image cap.
 * The backend reports `image_limit_reached` when the cap is hit; this exists
 * to disable "add more" affordances up front AND to clamp a multi-pick to how
 * many more images can still be added, so a merchant gets a useful batch
 * instead of a total rejection.
 */
object ProductImageLogic {

    /**
     * Error code the presentation layer recognises to show a friendly,
     * upgrade-oriented message instead of a raw failure.
     */
    const val LIMIT_REACHED_CODE = "image_limit_reached"

    /**
     * Images still addable before hitting the cap, or `null` when the subject
     * has no cap. [uploading] counts in-flight uploads so a fast double-tap
     * can't race past the limit. Result never goes below zero.
     */
    fun remaining(maxImages: Int, held: Int, uploading: Int): Int? =
        if (maxImages > 0) (maxImages - held - uploading).coerceAtLeast(0) else null

    /** Whether the "add" affordance should be enabled given the remaining cap. */
    fun canAddMore(remaining: Int?): Boolean = remaining == null || remaining > 0

    /**
     * Whether [errorCode] is the backend's cap rejection, so the UI can show
     * the friendly limit message rather than the raw code. Exact match (not
     * substring) so it can't misfire on an unrelated code that happens to
     * contain the token.
     */
    fun isLimitReached(errorCode: String?): Boolean = errorCode == LIMIT_REACHED_CODE

    /**
     * Clamps a multi-pick to how many images can still be added. [picked] is
     * the batch the picker returned; [remaining] the count from [remaining]
     * (null = no cap). Returns the whole selection when there's no cap or it
     * all fits, otherwise only its first [remaining] — so a merchant picking
     * 6 with 2 slots left uploads those 2 instead of a total reject.
     */
    fun <T> withinRemaining(picked: List<T>, remaining: Int?): List<T> =
        if (remaining != null) picked.take(remaining) else picked
}
