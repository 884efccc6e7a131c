/*
 * Checks that acceptedByName, reading the JSON envelope of an order-already-accepted error,
 * returns null when accepted_by is null, when its name is null, or when its name is only
 * whitespace.
 */
package com.dorlaren.merchant.data.remote

import com.dorlaren.core.network.ApiErrorDetails
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertNull
import org.junit.Test

class MerchantApiErrorsTest {
    private fun acceptedByName(envelope: String) =
        ApiErrorDetails(ORDER_ALREADY_ACCEPTED_CODE, null, Json.parseToJsonElement(envelope).jsonObject).acceptedByName()

    @Test
    fun acceptedByNameIsNullWhenTheFieldOrItsNameIsNullOrBlank() {
        assertNull(acceptedByName("""{"accepted_by":null}"""))
        assertNull(acceptedByName("""{"accepted_by":{"name":null}}"""))
        assertNull(acceptedByName("""{"accepted_by":{"name":"  "}}"""))
    }
}
