/*
 * Treats only HTTP status 409 as a state conflict; null or any other code is not.
 */
package com.dorlaren.merchant.data.model

object OrderConflictLogic {
    fun isStateConflict(httpStatusCode: Int?): Boolean =
        httpStatusCode == 409
}
