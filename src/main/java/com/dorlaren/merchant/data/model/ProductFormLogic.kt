package com.dorlaren.merchant.data.model

import com.dorlaren.merchant.R

/**
 * Pure product-form logic: field classification, pre-fill, payload building
 * and validation.
 */
object ProductFormLogic {

    /**
     * Validation-error keys. Variant keys are index-based ("variant_price_1")
     * so several rows can carry errors at once.
     */
    const val ERROR_KEY_NAME = "name"
    const val ERROR_KEY_CATEGORY = "category"
    const val ERROR_KEY_VARIANTS = "variants"

    /** @param index 0-based position of the offending variant row. */
    fun variantPriceErrorKey(index: Int) = "variant_price_$index"

    /** @param index 0-based position of the offending variant row. */
    fun variantCompareAtErrorKey(index: Int) = "variant_compare_at_$index"

    /** @param index 0-based position of the offending variant row. */
    fun variantFieldsErrorKey(index: Int) = "variant_fields_$index"

    /** Splits a template's fields into the buckets listed in [FieldBuckets]. */
    fun classifyFields(template: TypeTemplateResponse): FieldBuckets {
        /**
         * Each field lands in exactly one bucket. generates_variants wins over
         * accepts_priced_options, so a field with both flags goes only to variantFields.
         */
        val fields = template.fields
        return FieldBuckets(
            variantFields = fields.filter { it.generates_variants },
            optionGroupFields = fields.filter { it.accepts_priced_options && !it.generates_variants },
            plainFields = fields.filter { !it.generates_variants && !it.accepts_priced_options },
        )
    }

    /** A blank default variant row carrying an empty key per variant field. */
    fun defaultVariant(variantFields: List<TemplateField>): VariantRowState = VariantRowState(
        attributeValues = variantFields.associate { it.key to "" },
        isDefault = true,
    )

    /**
     * Rebuilds variant rows from [product]'s saved variants. A product
     * without variants falls back to a single blank row.
     */
    fun variantRowsFromProduct(
        product: ProductListItem,
        variantFields: List<TemplateField>,
    ): List<VariantRowState> {
        // An empty variant list still yields one blank default row, so the form always has a row
        // to edit.
        if (product.variants.isEmpty()) return listOf(defaultVariant(variantFields))
        return product.variants.map { variant ->
            VariantRowState(
                id = variant.id,
                attributeValues = variantFields.associate { field ->
                    field.key to variant.combination
                        .firstOrNull { it.field_key == field.key }
                        ?.key.orEmpty()
                },
                priceInput = variant.price.amount_minor
                    ?.let(PriceParser::formatMinorToInput).orEmpty(),
                compareAtInput = variant.price.compare_at_minor
                    ?.let(PriceParser::formatMinorToInput).orEmpty(),
                isAvailable = variant.availability.is_available,
                isDefault = variant.is_default,
            )
        }
    }

    /**
     * Whether applying [newAmountMinor] to variant [variantId] would put a
     * *published* product into a half-priced state: at least one variant
     * priced and at least one unpriced. Drafts are never reported.
     */
    fun leavesPublishedProductHalfPriced(
        product: ProductListItem,
        variantId: String,
        newAmountMinor: Int?,
    ): Boolean {
        // Only an exact "published" status is checked. Any other status returns false.
        if (product.status != "published") return false
        val prices = product.variants.map { variant ->
            if (variant.id == variantId) newAmountMinor else variant.price.amount_minor
        }
        // Both checks must hold. For example, prices [500, null] give true, while all-null or
        // empty variants give false.
        return prices.any { it != null } && prices.any { it == null }
    }

    /**
     * Rebuilds the priced rows for one priced-option field from the
     * product's option groups; empty when the product has no group for it.
     */
    fun optionRowsFromProduct(
        product: ProductListItem,
        field: TemplateField,
    ): List<PricedOptionRowState> {
        // Only the first group matching the field key is used.
        val group = product.option_groups.firstOrNull { it.field_key == field.key }
            ?: return emptyList()
        return group.options.map { option ->
            PricedOptionRowState(
                value = option.key,
                label = option.label,
                extraAmountInput = PriceParser.formatMinorToInput(option.extra_amount_minor),
                isAvailable = option.is_available,
            )
        }
    }

    /**
     * Rebuilds plain (non-generating, non-extras) field state from the
     * product's saved template values. Single/multi-choice template fields
     * come back as option keys; free-text fields as plain text.
     */
    fun plainValueFromProduct(
        product: ProductListItem,
        field: TemplateField,
    ): PlainFieldValueState {
        val values = product.template_values.filter { it.field_key == field.key }
        if (values.isEmpty()) return PlainFieldValueState()
        // Choice fields prefer the option key and fall back to value_text for custom tokens.
        // Entries with neither are dropped. Free-text fields read only the first value.
        return when (field.value_type) {
            "single_choice",
            "multi_choice",
                -> PlainFieldValueState(
                selectedValues = values.mapNotNull { it.option?.key ?: it.value_text },
            )

            else -> PlainFieldValueState(text = values.first().value_text.orEmpty())
        }
    }

    /**
     * A pick is either one of the template field's own options (sent as
     * option key) or a typed custom token (sent as raw text).
     */
    private fun resolveToken(
        field: TemplateField,
        token: String,
    ): Pair<String?, String?> =
        if (field.options.any { it.key == token }) token to null else null to token

    /** Plain fields → FieldValueInput list (option picks carry option_key). */
    fun toFieldValueInputs(
        plainFields: List<TemplateField>,
        values: Map<String, PlainFieldValueState>,
    ): List<FieldValueInput> {
        val out = mutableListOf<FieldValueInput>()
        for (field in plainFields) {
            // A field with no state produces no input.
            val state = values[field.key] ?: continue
            when (field.value_type) {
                "single_choice" -> {
                    // Only the first selection is sent. An empty selection sends nothing for the
                    // field.
                    val selected = state.selectedValues.firstOrNull() ?: continue
                    val (optionKey, valueText) = resolveToken(field, selected)
                    out += FieldValueInput(
                        field_key = field.key,
                        option_key = optionKey,
                        merchant_value = valueText,
                    )
                }

                "multi_choice" -> {
                    // Each pick becomes its own input under the same field key. An empty selection
                    // sends nothing.
                    for (selected in state.selectedValues) {
                        val (optionKey, valueText) = resolveToken(field, selected)
                        out += FieldValueInput(
                            field_key = field.key,
                            option_key = optionKey,
                            merchant_value = valueText,
                        )
                    }
                }

                else -> {
                    // Blank text is not sent, and other text is sent trimmed.
                    if (state.text.isNotBlank()) {
                        out += FieldValueInput(
                            field.key,
                            state.text.trim(),
                        )
                    }
                }
            }
        }
        return out
    }


    /** Priced-option fields → option_groups; a row with a blank value is not sent. */
    fun toOptionGroupInputs(
        optionGroupFields: List<TemplateField>,
        rows: Map<String, List<PricedOptionRowState>>,
    ): List<OptionGroupInput> {
        val out = mutableListOf<OptionGroupInput>()
        for (field in optionGroupFields) {
            // Blank rows are dropped, and a field left with no rows sends no group at all.
            val options = rows[field.key].orEmpty().filter { it.value.isNotBlank() }
            if (options.isEmpty()) continue
            out += OptionGroupInput(
                field_key = field.key,
                options = options.map { row ->
                    val (optionKey, valueText) = resolveToken(field, row.value)
                    PricedOptionInput(
                        option_key = optionKey,
                        merchant_value = valueText,
                        extra_amount_minor = parseNonNegativeMinor(row.extraAmountInput),
                        is_available = row.isAvailable,
                    )
                },
            )
        }
        return out
    }

    /**
     * A blank or unparsable extra amount becomes 0 instead of failing the submission.
     */
    private fun parseNonNegativeMinor(input: String): Int {
        if (input.isBlank()) return 0
        return PriceParser.parseInputToMinor(input).getOrNull() ?: 0
    }

    /** Variant rows → VariantInput list (attribute token each, variant id, per-variant price/availability). */
    fun toVariantInputs(
        variants: List<VariantRowState>,
        variantFields: List<TemplateField>,
    ): List<VariantInput> =
        variants.map { row ->
            VariantInput(
                combination = variantFields.mapNotNull { field ->
                    val value = row.attributeValues[field.key]?.takeIf { it.isNotBlank() }
                        ?: return@mapNotNull null
                    // Blank attribute values were skipped above, so a row's combination can be
                    // shorter than variantFields.
                    val (optionKey, valueText) = resolveToken(field, value)
                    VariantCombinationEntryInput(
                        field_key = field.key,
                        option_key = optionKey,
                        merchant_value = valueText,
                    )
                },
                id = row.id,
                is_default = row.isDefault,
                // An unparsable price is sent as null. Validation guarantees
                // a compare-at only accompanies a non-blank price.
                amount_minor = PriceParser.parseOptionalInputToMinor(row.priceInput).getOrNull(),
                compare_at_minor = row.compareAtInput
                    .takeIf { it.isNotBlank() }
                    ?.let { PriceParser.parseInputToMinor(it).getOrNull() },
                is_available = row.isAvailable,
            )
        }

    /**
     * Full submission validation. The variant section checks that prices
     * are all-or-none, each filled price is valid, a compare-at price sits
     * strictly above its variant's price, and every row fills the same set
     * of fields as the first row.
     */
    fun validate(
        nameAr: String,
        categoryId: String?,
        variants: List<VariantRowState>,
    ): ProductFormErrors {
        // Maps an error key to a string resource id. A later write to the same key replaces the
        // earlier message.
        val errors = mutableMapOf<String, Int>()
        if (nameAr.isBlank()) errors[ERROR_KEY_NAME] = R.string.merchant_product_name_required
        if (categoryId.isNullOrBlank()) errors[ERROR_KEY_CATEGORY] = R.string.merchant_product_category_required

        // A product must always resolve to at least one variant.
        if (variants.isEmpty()) {
            // An empty list reuses the price-invalid message under the variants key, since there
            // are no rows to attach it to.
            errors[ERROR_KEY_VARIANTS] = R.string.merchant_price_invalid
        } else {
            // This counts non-blank inputs, not valid ones. With rows "10" and "" the count is 1,
            // so the blank row gets the all-or-none error.
            val pricedCount = variants.count { it.priceInput.isNotBlank() }
            variants.forEachIndexed { index, row ->
                val blank = row.priceInput.isBlank()

                // A parse failure is checked first, so a row carries at most one price error. The
                // blank-row branches below only apply when the optional parse succeeds.
                if (PriceParser.parseOptionalInputToMinor(row.priceInput).isFailure) {
                    errors[variantPriceErrorKey(index)] = R.string.merchant_price_invalid
                } else if (blank && row.compareAtInput.isNotBlank()) {
                    // A compare-at price needs a price to discount.
                    errors[variantPriceErrorKey(index)] =
                        R.string.merchant_price_compare_needs_price
                } else if (blank && pricedCount > 0) {
                    // Set mixing priced and unpriced rows.
                    errors[variantPriceErrorKey(index)] = R.string.merchant_price_all_or_none
                }

                if (!blank && row.compareAtInput.isNotBlank()) {
                    // Compare-at is checked only when the row's price has no error, so a bad price
                    // never also raises a compare-at error.
                    val priceValid = errors[variantPriceErrorKey(index)] == null
                    if (priceValid) {
                        val compareAt = PriceParser.parseInputToMinor(row.compareAtInput).getOrNull()
                        val price = PriceParser.parseInputToMinor(row.priceInput).getOrNull()
                        when {
                            compareAt == null ->
                                errors[variantCompareAtErrorKey(index)] =
                                    R.string.merchant_price_invalid

                            // Equal values are rejected too. A compare-at of 10.00 against a price
                            // of 10.00 fails.
                            price != null && compareAt <= price ->
                                errors[variantCompareAtErrorKey(index)] =
                                    R.string.merchant_price_compare_not_above_price
                        }
                    }
                }
            }

            // A single row has nothing to compare against.
            if (variants.size > 1) {
                // Field keys a row fills in (blank values excluded); every
                // row after the first must match the first row's set.
                fun VariantRowState.fieldKeys() =
                    attributeValues.filterValues { it.isNotBlank() }.keys

                // The first row is the reference and is never flagged itself. If row 0 fills size
                // and colour but row 1 fills only size, row 1 gets the error.
                val firstKeys = variants.first().fieldKeys()
                variants.forEachIndexed { index, row ->
                    if (index > 0 && row.fieldKeys() != firstKeys) {
                        errors[variantFieldsErrorKey(index)] =
                            R.string.merchant_product_variant_same_fields
                    }
                }
            }
        }

        return ProductFormErrors(errors)
    }
}
