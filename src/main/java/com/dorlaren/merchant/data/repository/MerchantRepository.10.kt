package com.dorlaren.merchant.data.repository

import com.dorlaren.core.network.requireSuccess
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.CreateScheduleExceptionRequest
import com.dorlaren.merchant.data.model.OpeningHoursResponse
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.model.PutOpeningHoursRequest
import com.dorlaren.merchant.data.model.ScheduleException
import com.dorlaren.merchant.data.model.SetProductAvailabilityRequest
import com.dorlaren.merchant.data.model.SetVariantAvailabilityRequest
import com.dorlaren.merchant.data.model.SetVariantPriceRequest
import com.dorlaren.merchant.data.model.StoreOpeningPeriod
import com.dorlaren.merchant.data.model.TranslatedNameInput
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Wraps merchant API calls in Result so callers get a failure value instead of an exception.
 * Coroutine cancellation is the exception: it is always rethrown.
 */
class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val sessionManager: SessionManager
) {
    /**
     * CancellationException is caught and rethrown before the general Exception catch. Otherwise a
     * cancelled call would come back as an ordinary failure and cancellation would not reach the
     * caller.
     */
    suspend fun setProductAvailability(productId: String, isAvailable: Boolean): Result<ProductListItem> = try {
        Result.success(api.setProductAvailability(productId, SetProductAvailabilityRequest(isAvailable)))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    suspend fun setVariantAvailability(variantId: String, isAvailable: Boolean): Result<ProductListItem> = try {
        Result.success(api.setVariantAvailability(variantId, SetVariantAvailabilityRequest(isAvailable)))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // A null amount is sent as JSON null.
    suspend fun setVariantPrice(variantId: String, amountMinor: Int?): Result<ProductListItem> = try {
        val jsonPrice: JsonElement = amountMinor?.let { JsonPrimitive(it) } ?: JsonNull
        Result.success(api.setVariantPrice(variantId, SetVariantPriceRequest(jsonPrice)))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    suspend fun putOpeningHours(periods: List<StoreOpeningPeriod>): Result<OpeningHoursResponse> {
        // Without a stored store ID, this returns a failure without calling the API. getStoreId
        // runs outside the try, so an exception it throws reaches the caller rather than becoming
        // a failure.
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.putOpeningHours(storeId, PutOpeningHoursRequest(periods)))
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * By default the whole period is closed and no opening or closing times are sent.
     */
    suspend fun createScheduleException(
        startsAt: String,
        endsAt: String,
        fullyClosed: Boolean = true,
        opensAt: String? = null,
        closesAt: String? = null,
        reasonArabic: String? = null,
    ): Result<ScheduleException> {
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            // A blank reason is left out of the request.
            Result.success(api.createScheduleException(
                storeId,
                CreateScheduleExceptionRequest(
                    startsAt,
                    endsAt,
                    fullyClosed,
                    opensAt,
                    closesAt,
                    reasonArabic?.takeIf { it.isNotBlank() }?.let { TranslatedNameInput(it) },
                ),
            ))
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun deleteScheduleException(exceptionId: String): Result<Unit> {
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            // Any exception requireSuccess throws becomes a failure result below.
            requireSuccess(api.deleteScheduleException(storeId, exceptionId))
            Result.success(Unit)
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    companion object
}
