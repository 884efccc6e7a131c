package com.dorlaren.merchant.data.repository

import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.AddStaffRequest
import com.dorlaren.merchant.data.model.CreateSectionRequest
import com.dorlaren.merchant.data.model.RenameSectionNameInput
import com.dorlaren.merchant.data.model.RenameSectionRequest
import com.dorlaren.merchant.data.model.RenameStaffRequest
import com.dorlaren.merchant.data.model.ReorderSectionsRequest
import com.dorlaren.merchant.data.model.StaffMemberResponse
import com.dorlaren.merchant.data.model.StoreSectionListResponse
import com.dorlaren.merchant.data.model.StoreSectionResponse
import com.dorlaren.merchant.data.model.TranslatedNameInput
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.util.concurrent.CancellationException

/**
 * Wraps the merchant API calls for the store held in the session and returns every outcome as a
 * Result, so callers never see a thrown exception except on cancellation.
 */
class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val sessionManager: SessionManager,
) {

    companion object

    // --- Staff ---

    suspend fun addStaff(email: String, name: String): Result<StaffMemberResponse> {
        // With no store ID in the session, this returns a failure and makes no network call.
        val sid = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            val response = api.addStaff(sid, AddStaffRequest(email.trim(), name.trim()))
            Result.success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun renameStaff(staffId: String, name: String): Result<StaffMemberResponse> {
        val sid = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            val response = api.renameStaff(sid, staffId, RenameStaffRequest(name.trim()))
            Result.success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun stopStaff(staffId: String): Result<StaffMemberResponse> {
        val sid = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            val response = api.stopStaff(sid, staffId)
            Result.success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Store Sections ---

    suspend fun getSections(): Result<StoreSectionListResponse> {
        val sid = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getSections(sid))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun createSection(nameAr: String, nameHe: String?): Result<StoreSectionResponse> {
        val sid = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            // A blank or whitespace-only Hebrew name is sent as null, while the Arabic name is
            // always sent, trimmed.
            Result.success(
                api.createSection(
                    sid,
                    CreateSectionRequest(
                        TranslatedNameInput(nameAr = nameAr.trim(), nameHe = nameHe?.trim()?.takeIf { it.isNotBlank() }),
                    ),
                ),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * This call is addressed by the section ID alone, so it runs even when no store ID is stored.
     */
    suspend fun renameSection(
        sectionId: String,
        name: RenameSectionNameInput,
    ): Result<StoreSectionResponse> {
        return try {
            Result.success(api.renameSection(sectionId, RenameSectionRequest(name)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The IDs are sent in the order given, unchanged.
     */
    suspend fun reorderSections(sectionIds: List<String>): Result<StoreSectionListResponse> {
        val sid = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.reorderSections(sid, ReorderSectionsRequest(sectionIds)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
