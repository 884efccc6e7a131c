package com.dorlaren.merchant.data.repository

import com.dorlaren.core.network.requireSuccess
import com.dorlaren.merchant.data.model.ImageUploadResponse
import com.dorlaren.merchant.data.model.ProductImagesListResponse
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.model.ReorderProductImagesRequest
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.util.concurrent.CancellationException
import okhttp3.MultipartBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class MerchantRepository(private val api: DorlarenMerchantApi) {
    companion object {
        private const val MIME_JPEG = "image/jpeg"
    }

    // Each call rethrows cancellation and wraps any other exception in a failed Result.
    suspend fun publishProduct(productId: String): Result<ProductListItem> = try {
        Result.success(api.publishProduct(productId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun hideProduct(productId: String): Result<ProductListItem> = try {
        Result.success(api.hideProduct(productId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun deleteProduct(productId: String): Result<Unit> = try {
        // Any response body is dropped; a throw from requireSuccess becomes a failed Result.
        api.deleteProduct(productId).requireSuccess()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun uploadProductImage(
        productId: String,
        bytes: ByteArray,
        isPrimary: Boolean,
    ): Result<ImageUploadResponse> = try {
        // The part is always labelled image/jpeg with filename "photo.jpg", so callers pass
        // JPEG-encoded bytes.
        val filePart = bytes.toRequestBody(MIME_JPEG.toMediaType())
        val multipart = MultipartBody.Part.createFormData(
            name = "file",
            filename = "photo.jpg",
            body = filePart,
        )
        // The other form fields go as text/plain parts; isPrimary is sent as the string "true" or
        // "false".
        Result.success(
            api.uploadImage(
                entityType = "product".toRequestBody("text/plain".toMediaType()),
                entityId = productId.toRequestBody("text/plain".toMediaType()),
                isPrimary = isPrimary.toString().toRequestBody("text/plain".toMediaType()),
                file = multipart,
            )
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun deleteImage(imageId: String): Result<Unit> = try {
        api.deleteImage(imageId).requireSuccess()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun reorderProductImages(
        productId: String,
        imageIds: List<String>,
    ): Result<ProductImagesListResponse> = try {
        // The list goes to the API unchanged, so its order is the order being requested.
        Result.success(api.reorderProductImages(productId, ReorderProductImagesRequest(imageIds)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun setPrimaryImage(imageId: String): Result<ProductImagesListResponse> = try {
        Result.success(api.setPrimaryImage(imageId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
