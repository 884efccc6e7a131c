package com.dorlaren.merchant.data.repository

import com.dorlaren.core.network.CursorPage
import com.dorlaren.core.network.readAllPages
import com.dorlaren.core.network.requireSuccess
import com.dorlaren.core.update.AppUpdateCheck
import com.dorlaren.core.update.AppUpdateStatus
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.DiscountListResponse
import com.dorlaren.merchant.data.model.ImageUploadResponse
import com.dorlaren.merchant.data.model.SessionListResponse
import com.dorlaren.merchant.data.model.TownResponse
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.util.concurrent.CancellationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val sessionManager: SessionManager
) {

    suspend fun getDiscounts(activeOnly: Boolean = false): Result<DiscountListResponse> {
        // Without a stored store ID the API is never called.
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getDiscounts(storeId, activeOnly))
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates; otherwise the catch below would
            // turn it into an ordinary failure and the caller would keep running.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun uploadStoreImage(purpose: String, bytes: ByteArray): Result<ImageUploadResponse> {
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            // Whatever the bytes hold, the part is always named photo.jpg and typed image/jpeg.
            val part = MultipartBody.Part.createFormData(
                "file", "photo.jpg", bytes.toRequestBody("image/jpeg".toMediaType())
            )
            // Arguments are positional and must follow the api.uploadImage parameter order; each
            // text field is sent as its own text/plain part.
            Result.success(api.uploadImage(
                "store".toRequestBody("text/plain".toMediaType()),
                storeId.toRequestBody("text/plain".toMediaType()),
                "true".toRequestBody("text/plain".toMediaType()),
                part, purpose.toRequestBody("text/plain".toMediaType())
            ))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getSessions(): Result<SessionListResponse> {
        return try {
            Result.success(api.getSessions())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteSession(sessionId: String): Result<Unit> {
        return try {
            // A non-success response throws here and becomes Result.failure below.
            requireSuccess(api.deleteSession(sessionId))
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun checkForAppUpdate(): AppUpdateStatus {
        return AppUpdateCheck.check(21) { api.getMerchantAppManifest() }
    }

    suspend fun getAllTowns(): Result<List<TownResponse>> {
        // Without a stored region ID no page is requested.
        val regionId = sessionManager.getRegionId() ?: return Result.failure(IllegalStateException("No region ID"))
        return try {
            // Fetch towns page by page (1000 per page) until the server reports no more pages
            val towns = readAllPages { cursor ->
                val page = api.getTowns(regionId, 1000, cursor)
                CursorPage(
                    items = page.items,
                    nextCursor = if (page.page.has_more) page.page.next_cursor else null,
                )
            }
            Result.success(towns)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    companion object

}
