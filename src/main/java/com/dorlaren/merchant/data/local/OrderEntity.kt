/*
 * Maps orders between the API model and the Room row. fromOrderResponse copies the fields kept in
 * columns and also stores the whole OrderResponse as JSON in payloadJson. toOrderResponse rebuilds
 * the order from that JSON, so fields without their own column survive a round trip through the
 * cache. If the JSON cannot be decoded, it builds an order from the columns alone.
 */
package com.dorlaren.merchant.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorlaren.merchant.data.model.OrderResponse
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Entity(tableName = "orders")
data class OrderEntity(
    @PrimaryKey val id: String,
    val displayNumber: String,
    val storeOrderNumber: Int? = null,
    val status: String,
    val fulfilmentMethod: String,
    val totalMinor: Int,
    val customerName: String?,
    val customerPhoneMasked: String?,
    val deliveryLandmark: String?,
    val deliveryTownName: String?,
    val note: String?,
    val createdAt: String,
    val payloadJson: String, // Full OrderResponse serialized to JSON
    val cachedAtTimestamp: Long = System.currentTimeMillis()
) {
    companion object {
        /**
         * ignoreUnknownKeys lets stored JSON that has keys the current OrderResponse lacks still
         * decode.
         */
        private val json = Json { ignoreUnknownKeys = true }

        fun fromOrderResponse(order: OrderResponse): OrderEntity {
            // cachedAtTimestamp keeps its default, so each conversion stamps the current time.
            // deliveryTownName holds only the town's name, and is null when delivery_town is null.
            return OrderEntity(
                id = order.id,
                displayNumber = order.display_number,
                storeOrderNumber = order.store_order_number,
                status = order.status,
                fulfilmentMethod = order.fulfilment_method,
                totalMinor = order.total_minor,
                customerName = order.customer_name,
                customerPhoneMasked = order.customer_phone_masked,
                deliveryLandmark = order.delivery_landmark,
                deliveryTownName = order.delivery_town?.name,
                note = order.note,
                createdAt = order.created_at,
                payloadJson = json.encodeToString(order)
            )
        }

        /**
         * The fallback passes no delivery town even though deliveryTownName is stored. Any
         * OrderResponse field without a column gets its constructor default.
         */
        fun toOrderResponse(entity: OrderEntity): OrderResponse {
            return try {
                // Any exception from decoding, such as a malformed payload, leads to the fallback
                // below.
                json.decodeFromString<OrderResponse>(entity.payloadJson)
            } catch (e: Exception) {
                // Fallback to minimal order response
                OrderResponse(
                    id = entity.id,
                    display_number = entity.displayNumber,
                    store_order_number = entity.storeOrderNumber,
                    status = entity.status,
                    fulfilment_method = entity.fulfilmentMethod,
                    total_minor = entity.totalMinor,
                    customer_name = entity.customerName,
                    customer_phone_masked = entity.customerPhoneMasked,
                    delivery_landmark = entity.deliveryLandmark,
                    note = entity.note,
                    created_at = entity.createdAt
                )
            }
        }
    }
}
