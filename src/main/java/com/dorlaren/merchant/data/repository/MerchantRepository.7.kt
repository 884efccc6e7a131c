package com.dorlaren.merchant.data.repository

import com.dorlaren.core.network.requireSuccess
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.ComplaintMessageResponse
import com.dorlaren.merchant.data.model.ComplaintResponse
import com.dorlaren.merchant.data.model.ComplaintsListResponse
import com.dorlaren.merchant.data.model.CreateComplaintMessageRequest
import com.dorlaren.merchant.data.model.CreateComplaintRequest
import com.dorlaren.merchant.data.model.ProductListResponse
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.util.concurrent.CancellationException

// Suspending operations that wrap their outcome in a Result; coroutine cancellation
// is rethrown rather than captured as a failure.
class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val sessionManager: SessionManager,
) {
    companion object

    /**
     * Success is returned only after requireSuccess completes. Anything it throws becomes the
     * failure.
     */
    suspend fun deleteSection(sectionId: String): Result<Unit> = try {
        requireSuccess(api.deleteSection(sectionId))
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ----- Complaints -----

    suspend fun createComplaint(
        orderId: String,
        category: String,
        text: String,
    ): Result<ComplaintResponse> = try {
        // Text is trimmed before sending. Text that is only whitespace becomes empty and is not
        // rejected here.
        Result.success(api.createComplaint(orderId, CreateComplaintRequest(category, text.trim())))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getComplaints(cursor: String? = null): Result<ComplaintsListResponse> = try {
        Result.success(api.getComplaints(cursor = cursor))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getComplaint(complaintId: String): Result<ComplaintResponse> = try {
        Result.success(api.getComplaint(complaintId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun addComplaintMessage(
        complaintId: String,
        text: String,
    ): Result<ComplaintMessageResponse> = try {
        // Trimmed the same way as in createComplaint.
        Result.success(api.createComplaintMessage(complaintId, CreateComplaintMessageRequest(text.trim())))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Same pattern as deleteSection: requireSuccess decides success.
     */
    suspend fun withdrawComplaint(complaintId: String): Result<Unit> = try {
        requireSuccess(api.withdrawComplaint(complaintId))
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getStoreProducts(): Result<ProductListResponse> {
        // If no store ID is stored, this fails with IllegalStateException before any request is
        // made.
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getStoreProducts(storeId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
