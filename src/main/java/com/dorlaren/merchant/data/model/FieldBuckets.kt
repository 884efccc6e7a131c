/*
 * Holds template fields split into three lists: variant, option group and plain.
 */
package com.dorlaren.merchant.data.model

data class FieldBuckets(
    val variantFields: List<TemplateField>,
    val optionGroupFields: List<TemplateField>,
    val plainFields: List<TemplateField>,
)
