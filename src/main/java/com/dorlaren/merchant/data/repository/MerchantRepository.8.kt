package com.dorlaren.merchant.data.repository

import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.CategoryChoices
import com.dorlaren.merchant.data.model.CategoryItem
import com.dorlaren.merchant.data.model.CreateProductRequest
import com.dorlaren.merchant.data.model.PatchProductRequest
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.model.TypeTemplateResponse
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.util.concurrent.CancellationException

class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val sessionManager: SessionManager
) {
    companion object

    suspend fun getStoreTypeId(): Result<String> {
        // A cached store type id skips the network; otherwise a blank id from the store details
        // becomes a failure.
        sessionManager.storeTypeId?.let { return Result.success(it) }
        return getStoreDetails().mapCatching { store ->
            store.store_type.id.ifBlank { error("No store type") }
        }
    }

    suspend fun getStoreTypeTemplate(storeTypeId: String): Result<TypeTemplateResponse> = try {
        Result.success(api.getStoreTypeTemplate(storeTypeId))
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation keeps propagating instead of becoming a failed
        // Result; every catch below does the same.
        throw e
    } catch (e: Exception) { Result.failure(e) }

    // Puts the region's own categories first when they can be loaded; otherwise returns
    // every category of the store type, flattened across sectors.
    suspend fun getProductCategories(storeTypeId: String): Result<List<CategoryItem>> {
        // With no region nothing is fetched, not even the global list.
        val regionId = sessionManager.regionId ?: return Result.failure(IllegalStateException("No region ID"))
        val global = try {
            api.getCategories(regionId, storeTypeId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }
        // A failed regional lookup is tolerated: null falls back to the flattened global list,
        // while a failed global load fails the whole call.
        val mine = try {
            api.getRegionCategories(regionId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        val items = mine?.let { CategoryChoices.ownFirst(global, it) }
            ?: global.items.flatMap { it.categories }
        return Result.success(items)
    }

    suspend fun getProduct(productId: String, lang: String? = null): Result<ProductListItem> = try {
        Result.success(api.getProduct(productId, lang))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) { Result.failure(e) }

    suspend fun createProduct(body: CreateProductRequest): Result<ProductListItem> {
        // Without a store id the request is never sent.
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.createProduct(storeId, body))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun patchProduct(productId: String, body: PatchProductRequest): Result<ProductListItem> = try {
        Result.success(api.patchProduct(productId, body))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) { Result.failure(e) }

}
