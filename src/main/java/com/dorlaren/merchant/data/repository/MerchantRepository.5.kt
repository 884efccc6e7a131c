package com.dorlaren.merchant.data.repository

import com.dorlaren.core.auth.OtpRequestResponse
import com.dorlaren.core.auth.UserResponse
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.MerchantEmailChangeConfirmRequest
import com.dorlaren.merchant.data.model.MerchantEmailChangeRequest
import com.dorlaren.merchant.data.model.MerchantPhoneRequest
import com.dorlaren.merchant.data.model.MerchantPhoneResponse
import com.dorlaren.merchant.data.model.ReviewReportDto
import com.dorlaren.merchant.data.model.ReviewReportsSnapshot
import com.dorlaren.merchant.data.model.StaffListResponse
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.util.concurrent.CancellationException

class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val sessionManager: SessionManager
) {

    companion object

    // Collects all pages of review reports; the last page's reasons and note limit win.
    suspend fun getReviewReports(): Result<ReviewReportsSnapshot> {
        // Without a store ID no request is sent.
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            val items = mutableListOf<ReviewReportDto>()
            var reasons: List<String> = emptyList()
            var noteMaxLength = 0
            var cursor: String? = null
            do {
                val response = api.getReviewReports(storeId, cursor)
                items.addAll(response.items)
                // Each page replaces the list, so an empty list on the last page clears reasons
                // from earlier pages.
                reasons = response.reasons
                // A page without note_max_length keeps the earlier value, so the limit stays 0
                // only if no page sends one.
                response.note_max_length?.let { noteMaxLength = it }
                // Paging stops when has_more is false, even if a next_cursor is sent, and also
                // when has_more is true but next_cursor is null.
                cursor = response.page.next_cursor.takeIf { response.page.has_more }
            } while (cursor != null)
            Result.success(ReviewReportsSnapshot(items, reasons, noteMaxLength))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failure on any page discards the items already collected.
            Result.failure(e)
        }
    }

    suspend fun requestEmailChange(newEmail: String): Result<OtpRequestResponse> {
        return try {
            Result.success(api.requestEmailChange(MerchantEmailChangeRequest(newEmail.trim())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun confirmEmailChange(
        newEmail: String,
        code: String,
        requestId: String?,
    ): Result<UserResponse> {
        return try {
            val user =
                api.confirmEmailChange(
                    MerchantEmailChangeConfirmRequest(
                        newEmail.trim(),
                        code.trim(),
                        requestId,
                    ),
                )
            // The stored email changes only after the server confirms, and only when the reply
            // carries an email.
            user.email?.let { sessionManager.setUserEmail(it) }
            Result.success(user)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getOwnPhone(): Result<MerchantPhoneResponse> {
        return try {
            Result.success(api.getOwnPhone())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun saveOwnPhone(phone: String): Result<MerchantPhoneResponse> {
        return try {
            Result.success(api.saveOwnPhone(MerchantPhoneRequest(phone.trim())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getStaff(): Result<StaffListResponse> {
        val storeId = sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getStaff(storeId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
