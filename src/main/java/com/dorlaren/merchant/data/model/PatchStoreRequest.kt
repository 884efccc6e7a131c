package com.dorlaren.merchant.data.model

import com.dorlaren.core.map.Coordinates
import kotlinx.serialization.Serializable

/**
 * RU: Тело запроса частичного обновления магазина.
 * EN: Request body for a partial store update.
 * AR: جسم طلب التحديث الجزئي للمتجر.
 */
@Serializable
data class PatchStoreRequest(
    val name: TranslatedNameInput? = null,
    val short_description: TranslatedNameInput? = null,
    val phone: String? = null,
    val coordinates: Coordinates? = null,
    val landmark: String? = null,
    val minimum_order_minor: Int? = null,
    // RU: Принимает ли самовывоз (pickup) / EN: Accepts pickup / AR: يقبل الاستلام الذاتي.
    val accepts_pickup: Boolean? = null,
    // RU: Принимает ли доставку / EN: Accepts delivery / AR: يقبل التوصيل.
    val accepts_delivery: Boolean? = null,
    val reason: String? = null,
)
