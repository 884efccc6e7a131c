package com.dorlaren.merchant.data.repository

import com.dorlaren.core.device.DeviceRegisterRequest
import com.dorlaren.merchant.data.local.OrderDao
import com.dorlaren.merchant.data.local.OrderEntity
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.OrderResponse
import com.dorlaren.merchant.data.model.StoreOrderSummaryResponse
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow

class MerchantRepository(
    private val api: DorlarenMerchantApi,
    private val orderDao: OrderDao,
    private val sessionManager: SessionManager
) {
    companion object

    suspend fun registerDevice(token: String): Result<String> {
        // Persist the token even when no session exists yet.
        sessionManager.setFcmDeviceToken(token)
        // Without a session no server call is made, and the success value is the token itself, not
        // a device id.
        if (!sessionManager.isLoggedIn()) return Result.success(token)

        return try {
            val response = api.registerDevice(
                DeviceRegisterRequest(
                    token,
                    "android",
                    "1.16.0",
                    sessionManager.getPreferredLanguage() ?: "ar"
                )
            )
            sessionManager.setRegisteredDeviceId(response.id)
            Result.success(response.id)
        } catch (e: CancellationException) {
            // Rethrow cancellation so the coroutine actually stops. On the JVM this is the same
            // type coroutines use for cancellation, and the generic catch below would otherwise
            // turn it into a failure Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun getOrdersFlow(): Flow<List<OrderEntity>> = orderDao.getAllOrdersFlow()

    suspend fun refreshOrders(): Result<List<OrderEntity>> {
        return try {
            val page = api.getOrders(limit = 50)
            val entities = page.items.map { OrderEntity.fromOrderResponse(it) }
            orderDao.insertOrders(entities)
            // Recorded only after the insert succeeds, so a failed refresh keeps the previous
            // fetch time.
            sessionManager.setLastOrdersFetchTime(System.currentTimeMillis())
            Result.success(entities)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getOrder(orderId: String): Result<OrderResponse> {
        return try {
            val order = api.getOrder(orderId)
            // A failure while saving also lands in the catch, so the cached copy may be returned
            // even though the fetch succeeded.
            orderDao.insertOrder(OrderEntity.fromOrderResponse(order))
            Result.success(order)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Fallback to cached local order
            val cached = orderDao.getOrderById(orderId)
            // A cached order is reported as success, so callers cannot tell it apart from fresh
            // data.
            if (cached != null) {
                Result.success(OrderEntity.toOrderResponse(cached))
            } else {
                Result.failure(e)
            }
        }
    }

    suspend fun openOrder(orderId: String): Result<OrderResponse> {
        return try {
            val order = api.openOrder(orderId)
            orderDao.insertOrder(OrderEntity.fromOrderResponse(order))
            Result.success(order)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getStoreOrderSummary(targetStoreId: String? = null): Result<StoreOrderSummaryResponse> {
        // An explicit store id wins over the session one. With neither, fail without calling the
        // network.
        val sid = targetStoreId ?: sessionManager.getStoreId() ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            val summary = api.getStoreOrderSummary(sid)
            // Cache the dashboard values, including the week-sales
            // minor units and currency.
            sessionManager.setCachedTodayOrdersCount(summary.today_orders_count)
            sessionManager.setCachedWeekSalesAmountMinor(summary.week_sales.amount_minor)
            sessionManager.setCachedWeekSalesCurrency(summary.week_sales.currency)
            sessionManager.setCachedWeekWindowDays(summary.week_window_days)
            sessionManager.setCachedTopProductName(summary.top_product?.name)
            sessionManager.setCachedTopProductWindowDays(summary.top_product_window_days)
            // Set only after every value above is written, so a setter that throws leaves it
            // unchanged.
            sessionManager.setHasCachedSummary(true)
            Result.success(summary)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
