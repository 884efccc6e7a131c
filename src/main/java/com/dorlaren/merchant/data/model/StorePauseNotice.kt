/*
 * Serializable pause notice; each of its three nullable strings defaults to null.
 */
package com.dorlaren.merchant.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StorePauseNotice(
    val reason: String? = null,
    val reason_label: String? = null,
    val expected_return_at: String? = null,
)
