/*
 * Defines two permission identifier strings as compile-time constants.
 */
package com.dorlaren.merchant.data.model

object StorePermission {
    const val MANAGE_OWN = "store.manage.own"
    const val ORDERS_MANAGE = "store.orders.manage"
}
