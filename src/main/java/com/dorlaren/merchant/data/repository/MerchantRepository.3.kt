package com.dorlaren.merchant.data.repository

import com.dorlaren.merchant.data.local.OrderDao
import com.dorlaren.merchant.data.local.OrderEntity
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.OrderActionRequest
import com.dorlaren.merchant.data.model.OrderResponse
import com.dorlaren.merchant.data.model.StoreOrderSummaryResponse
import com.dorlaren.merchant.data.model.StoreOrderSummarySales
import com.dorlaren.merchant.data.model.StoreOrderSummaryTopProduct
import com.dorlaren.merchant.data.model.StoreReportResponse
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val orderDao: OrderDao,
    private val sessionManager: SessionManager,
) {
    companion object

    suspend fun getStoreReport(periodDays: Int): Result<StoreReportResponse> {
        // Without a stored store ID this fails without calling the API.
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getStoreReport(storeId, periodDays))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Downloads the store's orders for [periodDays] into [directory] and returns the
     * written [File]. A partially written file is deleted on failure.
     */
    suspend fun exportStoreOrders(periodDays: Int, directory: File): Result<File> {
        val storeId = sessionManager.getStoreId()
            ?: return Result.failure(IllegalStateException("No store ID"))
        // Holds the target file outside the IO block so both catch branches can delete a partially
        // written file.
        val file = Ref.ObjectRef<File?>()
        return try {
            val response = api.exportStoreOrders(storeId, periodDays)
            // A non-2xx response becomes an HttpException, so it is returned as a failure and
            // never written to disk.
            if (!response.isSuccessful) throw HttpException(response)
            val body = response.body() ?: throw IllegalStateException("Empty export")

            val written = withContext(Dispatchers.IO) {
                // Prefer the server-supplied file name, keeping only its last path segment.
                val fileName = response.headers()["Content-Disposition"]
                    ?.substringAfter("filename=", "")
                    ?.trim('"')
                    ?.let { File(it).name }
                    ?.takeIf { it.isNotBlank() }
                    ?: "orders_${periodDays}d.csv"
                // For example, a header of attachment; filename="a/b.csv" gives "b.csv", and a
                // missing or blank name with 7 days gives "orders_7d.csv".
                val target = File(directory, fileName)
                // Recorded before copying starts, so a failure during the copy still removes the
                // file.
                file.element = target
                body.byteStream().use { input ->
                    target.outputStream().use { output -> input.copyTo(output) }
                }
                target
            }
            Result.success(written)
        } catch (e: CancellationException) {
            // Cancellation must propagate; the partial file is still removed.
            file.element?.delete()
            throw e
        } catch (e: Exception) {
            file.element?.delete()
            Result.failure(e)
        }
    }

    fun getCachedStoreOrderSummary(): StoreOrderSummaryResponse? {
        // Returns null when nothing is cached, rather than a summary of defaults.
        if (!sessionManager.hasCachedSummary) return null
        return StoreOrderSummaryResponse(
            ordersToday = sessionManager.getCachedTodayOrdersCount(),
            salesThisWeek = StoreOrderSummarySales(
                amountMinor = sessionManager.getCachedWeekSalesAmountMinor(),
                currency = sessionManager.getCachedWeekSalesCurrency() ?: "",
            ),
            topSellingThisWeek = sessionManager.getCachedTopProductName()?.let {
                // The cache keeps only the top product's name, so productId is empty and quantity
                // is 0 here.
                StoreOrderSummaryTopProduct(productId = "", name = it, quantity = 0)
            },
            windowDays = sessionManager.getCachedWeekWindowDays(),
            topProductWindowDays = sessionManager.getCachedTopProductWindowDays(),
        )
    }

    suspend fun executeTransition(
        orderId: String,
        action: String,
        reasonCode: String? = null,
        reasonText: String? = null,
    ): Result<OrderResponse> {
        return try {
            // An unknown action throws before any request is made and comes back as a failure.
            val response = when (action) {
                "accept" -> api.acceptOrder(orderId)
                "reject" -> api.rejectOrder(orderId, OrderActionRequest(reasonCode, reasonText))
                "cancel" -> api.cancelOrder(orderId, OrderActionRequest(reasonCode, reasonText))
                "ready" -> api.readyOrder(orderId)
                "preparing" -> api.preparingOrder(orderId)
                "out-for-delivery" -> api.outForDeliveryOrder(orderId)
                "delivered" -> api.deliveredOrder(orderId)
                else -> throw IllegalArgumentException("Unknown transition action: $action")
            }
            // Upsert the updated order into the local cache.
            orderDao.insertOrder(OrderEntity.fromOrderResponse(response))
            Result.success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
