package com.dorlaren.merchant.data.repository

import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.CouponListResponse
import com.dorlaren.merchant.data.model.CouponResponse
import com.dorlaren.merchant.data.model.CreateCouponRequest
import com.dorlaren.merchant.data.model.CreateDiscountRequest
import com.dorlaren.merchant.data.model.DiscountActionRequest
import com.dorlaren.merchant.data.model.DiscountResponse
import com.dorlaren.merchant.data.model.PatchCouponRequest
import com.dorlaren.merchant.data.model.PatchDiscountRequest
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.util.concurrent.CancellationException

// Suspending calls that create, patch and end discounts, and that list, create and patch
// coupons. Each call wraps its remote request and returns the outcome as a Result.
class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val sessionManager: SessionManager
) {
    // Discounts
    suspend fun createDiscount(body: CreateDiscountRequest): Result<DiscountResponse> {
        // With no stored store ID, the call fails before any request is sent.
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        // The CancellationException catch must stay ahead of the Exception catch, because it is
        // itself an Exception. Rethrowing it lets coroutine cancellation propagate instead of
        // becoming a failed Result.
        return try { Result.success(api.createDiscount(storeId, body)) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Patch and end calls address the discount by its ID alone, so they need no store ID.
     */
    suspend fun patchDiscount(discountId: String, body: PatchDiscountRequest): Result<DiscountResponse> {
        return try { Result.success(api.patchDiscount(discountId, body)) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun endDiscount(discountId: String, reason: String? = null): Result<Unit> {
        return try {
            // Any response body is ignored. Success only means the call did not throw, and reason
            // may be null.
            api.deleteDiscount(discountId, DiscountActionRequest(reason))
            Result.success(Unit)
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    // Coupons
    suspend fun getCoupons(activeOnly: Boolean = false): Result<CouponListResponse> {
        // Store-scoped like createDiscount. Without a store ID, nothing is fetched.
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try { Result.success(api.getCoupons(storeId, activeOnly)) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun createCoupon(body: CreateCouponRequest): Result<CouponResponse> {
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try { Result.success(api.createCoupon(storeId, body)) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun patchCoupon(couponId: String, body: PatchCouponRequest): Result<CouponResponse> {
        return try { Result.success(api.patchCoupon(couponId, body)) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    companion object

}
