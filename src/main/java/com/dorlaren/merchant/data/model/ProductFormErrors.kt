package com.dorlaren.merchant.data.model

/**
 * Errors of a product form.
 *
 * [fieldErrors] maps form-field keys to an error value for that field.
 * An empty map means the product is valid.
 */
data class ProductFormErrors(
    val fieldErrors: Map<String, Int> = emptyMap(),
) {
    /**
     * Any single entry makes the form invalid, whatever its value.
     */
    val isValid: Boolean get() = fieldErrors.isEmpty()
}
