package com.dorlaren.merchant.data.repository

import com.dorlaren.merchant.data.local.OrderDao
import com.dorlaren.merchant.data.local.OrderEntity
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.CreateReviewReplyRequest
import com.dorlaren.merchant.data.model.CreateReviewReportRequest
import com.dorlaren.merchant.data.model.ReviewReplyResponse
import com.dorlaren.merchant.data.model.ReviewReportResponse
import com.dorlaren.merchant.data.model.ReviewResponse
import com.dorlaren.merchant.data.model.StoreDetailsResponse
import com.dorlaren.merchant.data.model.StoreReviewsListResponse
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.time.Instant
import java.util.concurrent.CancellationException

class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val orderDao: OrderDao,
    private val sessionManager: SessionManager,
) {
    // ─── Push notifications ───────────────────────────────────────────────────

    /**
     * Writes a bare-bones entity for an incoming push order so it exists in
     * the local DB.
     *
     * Idempotent: if the order already exists locally we leave it untouched.
     * No network call is made here.
     */
    suspend fun saveIncomingPushOrder(orderId: String, displayNumber: String?) {
        // An existing row is left untouched, so a repeated or late push never overwrites stored
        // order data with these placeholders.
        if (orderDao.getOrderById(orderId) != null) return
        // Instant.toString gives ISO-8601 text in UTC, used as the placed time.
        val now = Instant.now().toString()
        // Status and delivery type are fixed values here, whatever the push carried; the item
        // count starts at zero.
        orderDao.insertOrder(
            OrderEntity(
                id              = orderId,
                displayNumber   = displayNumber,
                status          = "pending_merchant",
                deliveryType    = "delivery",
                numItems        = 0,
                merchantNotes   = null,
                rejectionReason = null,
                deliveryAddress = null,
                deliveryLat     = null,
                deliveryLng     = null,
                placedAt        = now,
                rawJson         = "",
            ),
        )
    }

    // ─── Store ────────────────────────────────────────────────────────────────

    suspend fun getStoreDetails(): Result<StoreDetailsResponse> {
        // With no store ID saved, this fails without any network call.
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        // The session is written only after a successful fetch. Blank currency, name or store type
        // id are skipped, so earlier cached values survive.
        return try {
            val details = api.getStore(storeId)
            // Persist to session
            if (details.currency.isNotBlank())  sessionManager.setStoreCurrency(details.currency)
            if (details.name.value.isNotBlank()) {
                sessionManager.setStoreName(details.name.value)
            }
            // Status and open-now are always overwritten, even with whatever the server returned.
            sessionManager.setCachedStoreStatus(details.status)
            sessionManager.setCachedIsOpenNow(details.is_open_now)
            if (details.store_type.id.isNotBlank()) {
                sessionManager.setStoreTypeId(details.store_type.id)
            }
            Result.success(details)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine actually stops instead of
            // receiving it as a Result.failure; the same applies in every method below.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getRegionTimezone(): Result<String> {
        // With no region ID saved, this fails without any network call.
        val regionId = sessionManager.getRegionId()
            ?: return Result.failure(IllegalStateException("No region ID"))
        return try {
            Result.success(api.getRegion(regionId).timezone)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── Reviews ──────────────────────────────────────────────────────────────

    /**
     * One page of the store's reviews. [cursor] selects the page; null
     * requests it without a cursor.
     */
    suspend fun getStoreReviews(cursor: String? = null): Result<StoreReviewsListResponse> {
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getStoreReviews(storeId, cursor = cursor))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Posts a reply from the store; the text is sent trimmed.
     */
    suspend fun createReviewReply(reviewId: String, text: String): Result<ReviewReplyResponse> =
        try {
            // A whitespace-only text is sent as an empty string; nothing here rejects it.
            Result.success(api.createReviewReply(reviewId, CreateReviewReplyRequest(text.trim())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Updates the store's existing reply and returns the updated
     * [ReviewResponse].
     */
    suspend fun updateReviewReply(reviewId: String, text: String): Result<ReviewResponse> =
        try {
            Result.success(api.updateReviewReply(reviewId, CreateReviewReplyRequest(text.trim())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Reports a customer review. A blank [note] is sent as null.
     */
    suspend fun reportReview(
        reviewId: String,
        reason: String,
        note: String?,
    ): Result<ReviewReportResponse> = try {
        Result.success(
            api.reportReview(
                reviewId,
                CreateReviewReportRequest(
                    reason = reason,
                    note = note?.trim()?.takeIf { it.isNotEmpty() },
                ),
            ),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    companion object

}
