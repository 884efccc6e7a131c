/*
 * Holds the product form's values and converts them into the two wire bodies. toCreateRequest and
 * toPatchRequest copy the same fields and differ only in how category and section are handled. In
 * the patch body, SectionPatch.Absent leaves section_id null, while Set passes its id through
 * sectionIdField.
 */
package com.dorlaren.merchant.data.model

/**
 * The product form's save payload; the repository sends it as a create or a patch body.
 */
data class ProductRequest(
    val name: TranslatedNameInput,
    val categoryId: String?,
    val description: TranslatedNameInput?,
    val sellingMode: String,
    val sellingUnit: String?,
    val fieldValues: List<FieldValueInput>,
    val extraSpecs: List<ExtraSpec>,
    val optionGroups: List<OptionGroupInput>,
    val variants: List<VariantInput>,
    val sectionId: SectionPatch,
) {
    /**
     * A null categoryId is sent as an empty string. Both Absent and Set(null) give a null
     * section_id, so a create cannot tell "not given" apart from "cleared".
     */
    fun toCreateRequest(): CreateProductRequest = CreateProductRequest(
        category_id = categoryId.orEmpty(),
        section_id = (sectionId as? SectionPatch.Set)?.sectionId,
        selling_mode = sellingMode,
        selling_unit = sellingUnit,
        name = name,
        description = description,
        field_values = fieldValues,
        extra_specs = extraSpecs,
        option_groups = optionGroups,
        variants = variants,
    )

    /** Every field is sent; `section_id` only when [sectionId] is [SectionPatch.Set]. */
    fun toPatchRequest(): PatchProductRequest = PatchProductRequest(
        category_id = categoryId,
        section_id = (sectionId as? SectionPatch.Set)?.let { sectionIdField(it.sectionId) },
        selling_mode = sellingMode,
        selling_unit = sellingUnit,
        name = name,
        description = description,
        field_values = fieldValues,
        extra_specs = extraSpecs,
        option_groups = optionGroups,
        variants = variants,
    )
}
