package com.dorlaren.merchant.data.repository

import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.OpeningStatusResponse
import com.dorlaren.merchant.data.model.PatchStoreRequest
import com.dorlaren.merchant.data.model.PauseStoreRequest
import com.dorlaren.merchant.data.model.PutServiceTownsRequest
import com.dorlaren.merchant.data.model.ResumeStoreRequest
import com.dorlaren.merchant.data.model.ServiceTownInput
import com.dorlaren.merchant.data.model.ServiceTownListResponse
import com.dorlaren.merchant.data.model.StoreDetailsResponse
import com.dorlaren.merchant.data.model.StoreResponse
import com.dorlaren.merchant.data.model.StoreWriteResponse
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.util.concurrent.CancellationException

// Each store call runs against the stored store ID and returns its outcome as a Result;
// cancellation is rethrown instead of being wrapped.
class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val sessionManager: SessionManager,
) {
    // ─── Store ────────────────────────────────────────────────────────

    suspend fun pauseStore(pauseReason: String, expectedReturnAt: String): Result<StoreResponse> {
        // Without a stored store ID the call fails at once and no request is sent.
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            // The request takes the return time before the reason, the reverse of this method's
            // parameter order.
            Result.success(api.pauseStore(storeId, PauseStoreRequest(expectedReturnAt, pauseReason)))
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation keeps propagating; wrapping it in a failure would
            // let the caller carry on as if only the request had failed. This catch must stay
            // ahead of the Exception one, since CancellationException is itself an Exception.
            throw e
        } catch (e: Exception) {
            // Any other exception, network or parsing alike, becomes a failed Result instead of
            // reaching the caller.
            Result.failure(e)
        }
    }

    suspend fun resumeStore(): Result<StoreResponse> {
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            // The request is built with its default values only.
            Result.success(api.resumeStore(storeId, ResumeStoreRequest()))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getOpeningStatus(): Result<OpeningStatusResponse> {
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getOpeningStatus(storeId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun patchStore(body: PatchStoreRequest): Result<StoreWriteResponse> {
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.patchStore(storeId, body))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getStoreInLanguage(lang: String): Result<StoreDetailsResponse> {
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            // The language code is passed through unchecked.
            Result.success(api.getStore(storeId, lang))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── Service towns ────────────────────────────────────────────────

    suspend fun getServiceTowns(): Result<ServiceTownListResponse> {
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getServiceTowns(storeId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun putServiceTowns(towns: List<ServiceTownInput>): Result<ServiceTownListResponse> {
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            // The list is sent as given, even when empty, and the response holds the towns the
            // server returns.
            Result.success(api.putServiceTowns(storeId, PutServiceTownsRequest(towns)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    companion object
}
