/*
 * Backs the merchant's product add/edit screen with one view model whose entire screen state is a
 * single ProductEditUiState copied through MutableStateFlow.update. The constructor seeds add or
 * edit mode and starts load, which resolves the store type and its template, then either seeds a
 * blank add form or builds the form from an existing product's Arabic and Hebrew reads. Setters
 * are synchronous copies, some of which also drop the field error they address. Network actions
 * such as availability, images, save, publish, hide and delete launch coroutines and write their
 * Result back into the same state. Image and lifecycle actions return early until productId is
 * set, either by the constructor or by a first successful create.
 */
package com.dorlaren.merchant.ui.products

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.CategoryItem
import com.dorlaren.merchant.data.model.ExtraSpecRowState
import com.dorlaren.merchant.data.model.ExtraSpecsLogic
import com.dorlaren.merchant.data.model.FieldBuckets
import com.dorlaren.merchant.data.model.ImageCompressor
import com.dorlaren.merchant.data.model.PlainFieldValueState
import com.dorlaren.merchant.data.model.PricedOptionRowState
import com.dorlaren.merchant.data.model.ProductFormLogic
import com.dorlaren.merchant.data.model.ProductImage
import com.dorlaren.merchant.data.model.ProductImageLogic
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.model.ProductRequest
import com.dorlaren.merchant.data.model.SectionPatch
import com.dorlaren.merchant.data.model.StoreSectionResponse
import com.dorlaren.merchant.data.model.TemplateField
import com.dorlaren.merchant.data.model.TranslatedNameInput
import com.dorlaren.merchant.data.model.TypeTemplateResponse
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import com.dorlaren.merchant.ui.sections.SectionsLogic
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the product add/edit form: loads the store-type template, the product categories and
 * the owner's store sections, pre-fills an existing product (an Arabic read plus a best-effort
 * Hebrew read for the optional second name and description), and handles field edits, images,
 * availability, save and lifecycle actions.
 *
 * It depends only on the [MerchantRepository]. State is a single immutable [ProductEditUiState]
 * held in a [MutableStateFlow]; every coroutine is scoped to [viewModelScope]. Domain logic lives
 * in [ProductFormLogic] / [ExtraSpecsLogic]; this holds only the orchestration.
 */
internal class ProductEditViewModel(
    initialProductId: String?,
    private val repository: MerchantRepository,
) : ViewModel() {

    /**
     * A null constructor id gives add mode (isNew true, productId null), and a non-null id starts
     * edit mode. load later reads productId back from this state, not from the constructor
     * argument, to pick its branch.
     */
    private val _uiState = MutableStateFlow(
        ProductEditUiState(isNew = initialProductId == null, productId = initialProductId),
    )

    /** The single immutable UI state the screen renders. */
    val uiState: StateFlow<ProductEditUiState> = _uiState.asStateFlow()

    /** Key source for extra-spec row identity. */
    private var nextExtraSpecKey = 0L

    init {
        // Runs load as soon as the view model exists, so the first emitted state already has
        // isLoading set to true. load returns at once and does its work inside a coroutine.
        load()
    }

    /** (Re)load the template + categories, then the existing product for an edit. */
    fun load() {
        viewModelScope.launch {
            // Clears the failure flag and both error channels before any request, so a retry after
            // a failed load starts without stale errors. Every other field keeps its current
            // value.
            _uiState.update { it.copy(isLoading = true, loadFailed = false, errorText = null, errorRes = null) }
            // getOrNull folds a failed lookup and a missing store type into the same null, so this
            // path shows the generic load-error resource and carries no server detail.
            val storeTypeId = repository.getStoreTypeId().getOrNull()
            if (storeTypeId == null) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        loadFailed = true,
                        errorRes = R.string.merchant_products_load_error,
                    )
                }
                return@launch
            }
            val template = repository.getStoreTypeTemplate(storeTypeId)
            val resolvedTemplate = template.getOrNull()
            // Unlike the store-type step, the template failure keeps its exception, which is
            // passed to apiErrorFallbackRes to choose the error resource.
            if (resolvedTemplate == null) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        loadFailed = true,
                        errorRes = apiErrorFallbackRes(template.exceptionOrNull()!!),
                    )
                }
                return@launch
            }
            // Categories and the owner's store sections load best-effort; a failure leaves an
            // empty list.
            val categories = repository.getProductCategories(storeTypeId).getOrNull().orEmpty()
            // The whole Result is kept rather than collapsed right away, because two things are
            // taken from it: the items for the picker and isFailure for sectionsLoadFailed. That
            // flag is what lets the screen offer retrySections.
            val sectionsResult = repository.getSections()
            val sections =
                sectionsResult.getOrNull()?.items?.let(SectionsLogic::inOwnerOrder).orEmpty()
            val sectionsFailed = sectionsResult.isFailure
            // classifyFields splits the template into the plainFields, optionGroupFields and
            // variantFields buckets. Setters and save later look up fields and values by key in
            // these buckets.
            val buckets = ProductFormLogic.classifyFields(resolvedTemplate)
            // Read from current state so that a reload after a successful first save, which stores
            // the created id here, takes the edit branch instead of resetting to a blank form.
            val existingId = _uiState.value.productId
            // In add mode sellingMode falls back to "per_item" when the template lists no selling
            // modes. Every plain field gets an empty PlainFieldValueState and every option group
            // an empty row list, so each template key starts with an entry.
            if (existingId == null) {
                // Add mode: one blank variant, defaults seeded, no read.
                _uiState.update { state ->
                    state.copy(
                        isLoading = false,
                        template = resolvedTemplate,
                        fieldBuckets = buckets,
                        categories = categories,
                        sections = sections,
                        sectionsLoadFailed = sectionsFailed,
                        sellingMode = resolvedTemplate.selling_modes.firstOrNull() ?: "per_item",
                        variants = listOf(ProductFormLogic.defaultVariant(buckets.variantFields)),
                        plainFieldValues = buckets.plainFields.associate { it.key to PlainFieldValueState() },
                        optionGroupRows = buckets.optionGroupFields.associate { it.key to emptyList() },
                    )
                }
            } else {
                // Hands over the template, buckets, categories and sections that were already
                // resolved, so loadExisting can write them together with the product values in one
                // state update.
                loadExisting(
                    productId = existingId,
                    template = resolvedTemplate,
                    buckets = buckets,
                    categories = categories,
                    sections = sections,
                    sectionsLoadFailed = sectionsFailed,
                )
            }
        }
    }

    /**
     * Issues two product reads one after the other. Only the Arabic read can fail the load; the
     * Hebrew read only fills the optional second-language fields.
     */
    private suspend fun loadExisting(
        productId: String,
        template: TypeTemplateResponse,
        buckets: FieldBuckets,
        categories: List<CategoryItem>,
        sections: List<StoreSectionResponse>,
        sectionsLoadFailed: Boolean,
    ) {
        // The form is built from this Arabic read. If it fails, loadFailed is set even though the
        // template and categories have already loaded, and none of them are written into state.
        val arRead = repository.getProduct(productId, "ar")
        val product = arRead.getOrNull()
        if (product == null) {
            _uiState.update {
                it.copy(
                    isLoading = false,
                    loadFailed = true,
                    errorRes = apiErrorFallbackRes(arRead.exceptionOrNull()!!),
                )
            }
            return
        }
        // Best-effort Hebrew read for the optional second name and description; each is used
        // only when it comes back tagged as Hebrew.
        val hebrewRead = repository.getProduct(productId, "he").getOrNull()
        // The language tag is checked, not just presence. If the Hebrew read returns a name tagged
        // with any language other than "he", hebrewName stays empty, so that text never lands in
        // the Hebrew box and is never later saved as the Hebrew name.
        val hebrewName = hebrewRead?.takeIf { it.name.language == "he" }?.name?.value.orEmpty()
        val hebrewDescription =
            hebrewRead?.description?.takeIf { it.language == "he" }?.value.orEmpty()
        // initialSectionId stores the loaded section so save can tell whether the picker changed.
        // currency keeps the state's current value when the product has no variants or its first
        // variant has no price.
        _uiState.update { state ->
            state.copy(
                isLoading = false,
                template = template,
                fieldBuckets = buckets,
                categories = categories,
                sections = sections,
                sectionsLoadFailed = sectionsLoadFailed,
                nameAr = product.name.value,
                nameHe = hebrewName,
                descriptionAr = product.description?.value.orEmpty(),
                descriptionHe = hebrewDescription,
                categoryId = product.category_id,
                sectionId = product.section_id,
                initialSectionId = product.section_id,
                sellingMode = product.selling_mode,
                sellingUnitInput = product.selling_unit.orEmpty(),
                plainFieldValues = buckets.plainFields.associate {
                    // Builds one entry per plain-field key from the product's stored values, so
                    // the plain-field controls below find every template field already present.
                    it.key to ProductFormLogic.plainValueFromProduct(product, it)
                },
                optionGroupRows = buckets.optionGroupFields.associate {
                    // Each option-group key gets the rows rebuilt from the product, replacing the
                    // empty lists that add mode would seed.
                    it.key to ProductFormLogic.optionRowsFromProduct(product, it)
                },
                variants = ProductFormLogic.variantRowsFromProduct(product, buckets.variantFields),
                extraSpecs = extraSpecRowsOf(product),
                extraSpecLimits = product.extra_spec_limits,
                images = product.images,
                imageLimit = product.max_images,
                status = product.status,
                isAvailable = product.availability.is_available,
                currency = product.variants.firstOrNull()?.price?.currency ?: state.currency,
            )
        }
    }

    // ── Field setters ───────────────────────────────────────────────────────────────────────

    fun updateNameAr(value: String) = updateAndClearError("name") { it.copy(nameAr = value) }

    /**
     * Unlike updateNameAr, the Hebrew name and both description setters remove no field error.
     * save's validate call receives only the Arabic name, the category and the variants.
     */
    fun updateNameHe(value: String) {
        _uiState.update { it.copy(nameHe = value) }
    }

    fun updateDescriptionAr(value: String) {
        _uiState.update { it.copy(descriptionAr = value) }
    }

    fun updateDescriptionHe(value: String) {
        _uiState.update { it.copy(descriptionHe = value) }
    }

    /**
     * Removes any "category" entry from fieldErrors in the same atomic update that stores the new
     * id.
     */
    fun updateCategory(categoryId: String) =
        updateAndClearError("category") { it.copy(categoryId = categoryId) }

    /** Retry just a failed sections load, leaving the rest of the form untouched. */
    fun retrySections() {
        // On failure the sections already shown are kept through the it.sections fallback, and
        // only the flag is raised again. A failed retry therefore never empties a list that loaded
        // earlier.
        viewModelScope.launch {
            val result = repository.getSections()
            _uiState.update {
                it.copy(
                    sections = result.getOrNull()?.items?.let(SectionsLogic::inOwnerOrder)
                        ?: it.sections,
                    sectionsLoadFailed = result.isFailure,
                )
            }
        }
    }

    /** The storefront section picker; null leaves the product without a section. */
    fun updateSection(sectionId: String?) {
        // This only changes the picker state. The change reaches the server on save, where
        // sectionId is compared with initialSectionId to decide whether to send it.
        _uiState.update { it.copy(sectionId = sectionId) }
    }

    fun updateSellingMode(mode: String) {
        _uiState.update { it.copy(sellingMode = mode) }
    }

    /**
     * Stored as typed. save trims it and sends null when it is blank.
     */
    fun updateSellingUnit(value: String) {
        _uiState.update { it.copy(sellingUnitInput = value) }
    }

    /**
     * Runs transform and then the error removal inside one update call, so the edit and the
     * cleared error are published together. For example, with fieldErrors {"name", "category"},
     * updateNameAr leaves {"category"}.
     */
    private fun updateAndClearError(
        errorKey: String,
        transform: (ProductEditUiState) -> ProductEditUiState,
    ) {
        _uiState.update { state ->
            val next = transform(state)
            // The key is tested on the transformed state, so a transform that itself changes
            // fieldErrors is respected. When the key is absent, the state is returned without
            // another copy.
            if (errorKey in next.fieldErrors) {
                next.copy(fieldErrors = next.fieldErrors - errorKey)
            } else {
                next
            }
        }
    }

    // ── Plain-field controls ────────────────────────────────────────────────────────────────

    fun updatePlainFieldText(fieldKey: String, text: String) {
        // A key with no entry yet gets a fresh PlainFieldValueState, so typing into a field that
        // was never seeded creates its entry instead of being dropped.
        _uiState.update { state ->
            val current = state.plainFieldValues[fieldKey] ?: PlainFieldValueState()
            state.copy(
                plainFieldValues = state.plainFieldValues + (fieldKey to current.copy(text = text)),
            )
        }
    }

    /** Single choice: select [token], replacing any prior selection. */
    fun setPlainFieldSingleChoice(fieldKey: String, token: String) {
        // A single choice always becomes a one-element list, so the selection replaces whatever
        // was there, whether one value or several.
        _uiState.update { state ->
            val current = state.plainFieldValues[fieldKey] ?: PlainFieldValueState()
            state.copy(
                plainFieldValues = state.plainFieldValues +
                    (fieldKey to current.copy(selectedValues = listOf(token))),
            )
        }
    }

    /**
     * Membership decides between add and remove. For example, with selected [a, b], token b gives
     * [a] and token c gives [a, b, c].
     */
    fun togglePlainFieldMultiChoice(fieldKey: String, token: String) {
        _uiState.update { state ->
            val current = state.plainFieldValues[fieldKey] ?: PlainFieldValueState()
            val toggled = if (token in current.selectedValues) {
                current.selectedValues - token
            } else {
                current.selectedValues + token
            }
            state.copy(
                plainFieldValues = state.plainFieldValues +
                    (fieldKey to current.copy(selectedValues = toggled)),
            )
        }
    }

    /** Add a custom value to a choice field (a no-op for blank input). */
    fun addCustomPlainFieldValue(field: TemplateField, customLabel: String) {
        // Both the blank check and the stored value use the trimmed label, so "  x " is stored as
        // "x" and input made only of spaces changes nothing.
        val trimmed = customLabel.trim()
        if (trimmed.isEmpty()) return
        _uiState.update { state ->
            val current = state.plainFieldValues[field.key] ?: PlainFieldValueState()
            // Only the value_type "single_choice" replaces the selection with the custom value.
            // Every other value type appends it after the existing selections.
            val next = if (field.value_type == "single_choice") {
                listOf(trimmed)
            } else {
                current.selectedValues + trimmed
            }
            state.copy(
                plainFieldValues = state.plainFieldValues + (field.key to current.copy(selectedValues = next)),
            )
        }
    }

    // ── Option-group control (priced + custom additives) ────────────────────────────────────

    fun addOptionRow(field: TemplateField, token: String, label: String) {
        // Rows are matched by their value, which is the trimmed token. The label is stored as
        // passed in.
        val trimmed = token.trim()
        if (trimmed.isEmpty()) return
        _uiState.update { state ->
            val current = state.optionGroupRows[field.key].orEmpty()
            // A token that is already present returns the untouched state, so the list keeps one
            // row per value and StateFlow emits nothing new for the equal state.
            if (current.any { it.value == trimmed }) return@update state
            state.copy(
                optionGroupRows = state.optionGroupRows +
                    (field.key to (current + PricedOptionRowState(value = trimmed, label = label))),
            )
        }
    }

    /**
     * Drops every row whose value matches. For a key with no rows, this writes an empty list under
     * that key.
     */
    fun removeOptionRow(fieldKey: String, value: String) {
        _uiState.update { state ->
            val current = state.optionGroupRows[fieldKey].orEmpty()
            state.copy(
                optionGroupRows = state.optionGroupRows +
                    (fieldKey to current.filterNot { it.value == value }),
            )
        }
    }

    /**
     * The extra amount is kept as raw input text on the matching row. Nothing here parses or
     * checks it.
     */
    fun updateOptionExtraAmount(fieldKey: String, value: String, extraAmountInput: String) {
        _uiState.update { state ->
            val current = state.optionGroupRows[fieldKey].orEmpty()
            state.copy(
                optionGroupRows = state.optionGroupRows +
                    (fieldKey to current.map { if (it.value == value) it.copy(extraAmountInput = extraAmountInput) else it }),
            )
        }
    }

    /**
     * Flips isAvailable only on rows whose value matches. The others are carried over unchanged.
     */
    fun toggleOptionAvailability(fieldKey: String, value: String) {
        _uiState.update { state ->
            val current = state.optionGroupRows[fieldKey].orEmpty()
            state.copy(
                optionGroupRows = state.optionGroupRows +
                    (fieldKey to current.map { if (it.value == value) it.copy(isAvailable = !it.isAvailable) else it }),
            )
        }
    }

    // ── Variants ────────────────────────────────────────────────────────────────────────────

    fun addVariant() {
        // The appended row is forced to isDefault = false, so adding variants never moves the
        // default away from the row that already holds it.
        _uiState.update { state ->
            val fresh = ProductFormLogic.defaultVariant(state.fieldBuckets.variantFields).copy(isDefault = false)
            state.copy(variants = state.variants + fresh)
        }
    }

    /** Remove a variant; the last remaining one is kept. A removed default passes to the first row. */
    fun removeVariant(index: Int) {
        // With one variant or none, the update returns the current state unchanged, so the form
        // always keeps at least one variant row.
        _uiState.update { current ->
            if (current.variants.size <= 1) return@update current
            // getOrNull makes the default check false for an index past the end, instead of
            // throwing.
            val removedWasDefault = current.variants.getOrNull(index)?.isDefault == true
            val updated = current.variants.toMutableList().apply { removeAt(index) }
            // For example, removing index 0 from [A default, B, C] leaves [B, C] with B promoted
            // to default. Removing a non-default row leaves the flags as they were.
            if (removedWasDefault && updated.isNotEmpty()) {
                updated[0] = updated[0].copy(isDefault = true)
            }
            current.copy(
                variants = updated,
                // Row errors are keyed by index, so those of the removed row and of the rows that
                // move up are dropped rather than left on the wrong rows.
                fieldErrors = current.fieldErrors - (index until current.variants.size).flatMap { i ->
                    listOf(
                        ProductFormLogic.variantPriceErrorKey(i),
                        ProductFormLogic.variantCompareAtErrorKey(i),
                        ProductFormLogic.variantFieldsErrorKey(i),
                    )
                }.toSet(),
            )
        }
    }

    /**
     * Editing the price drops both the price and the compare-at error of that row. Editing the
     * compare-at price, by contrast, clears only its own error.
     */
    fun updateVariantPrice(index: Int, priceInput: String) {
        _uiState.update { current ->
            val updated = current.variants.mapIndexed { i, row ->
                if (i == index) row.copy(priceInput = priceInput) else row
            }
            current.copy(
                variants = updated,
                fieldErrors = current.fieldErrors - ProductFormLogic.variantPriceErrorKey(index)
                    - ProductFormLogic.variantCompareAtErrorKey(index),
            )
        }
    }

    /** Sets a variant's compare-at (was) price and clears that variant's compare-at error. */
    fun updateVariantCompareAt(index: Int, compareAtInput: String) {
        _uiState.update { current ->
            val updated = current.variants.mapIndexed { i, row ->
                if (i == index) row.copy(compareAtInput = compareAtInput) else row
            }
            current.copy(
                variants = updated,
                fieldErrors = current.fieldErrors - ProductFormLogic.variantCompareAtErrorKey(index),
            )
        }
    }

    /**
     * Availability changes touch only the row's flag and clear no field error.
     */
    fun toggleVariantAvailability(index: Int) {
        _uiState.update { current ->
            val updated = current.variants.mapIndexed { i, row ->
                if (i == index) row.copy(isAvailable = !row.isAvailable) else row
            }
            current.copy(variants = updated)
        }
    }

    /**
     * Rows other than index are returned as they are. Only the targeted row's attribute map is
     * rebuilt.
     */
    fun setVariantAttribute(index: Int, fieldKey: String, token: String) {
        _uiState.update { current ->
            val updated = current.variants.mapIndexed { i, row ->
                if (i != index) return@mapIndexed row
                // Tapping the selected token again stores "" rather than removing the key. For
                // example, {size: "L"} with L tapped becomes {size: ""}, and with M tapped becomes
                // {size: "M"}.
                val isDeselect = row.attributeValues[fieldKey] == token
                row.copy(attributeValues = row.attributeValues + (fieldKey to if (isDeselect) "" else token))
            }
            current.copy(
                variants = updated,
                fieldErrors = current.fieldErrors - ProductFormLogic.variantFieldsErrorKey(index),
            )
        }
    }

    /** Mark one variant as the default (clears it from the others). */
    fun setDefaultVariant(index: Int) {
        // Every row is rewritten, so for an index within range exactly one row ends with isDefault
        // true.
        _uiState.update { state ->
            val updated = state.variants.mapIndexed { i, row -> row.copy(isDefault = i == index) }
            state.copy(variants = updated)
        }
    }

    // ── Extra specs ─────────────────────────────────────────────────────────────────────────

    /** Append a blank row when another extra spec may be added. */
    fun addExtraSpec() {
        // canAddExtraSpec is checked on the current state inside the update. When it is false, the
        // state is returned unchanged and the key counter does not advance.
        _uiState.update { current ->
            if (!current.canAddExtraSpec) return@update current
            current.copy(
                extraSpecs = current.extraSpecs + ExtraSpecRowState(key = nextExtraSpecKey++),
            )
        }
    }

    /**
     * The limit is read from _uiState.value while the transform runs inside update. Names longer
     * than name_max_length are clamped before they are stored.
     */
    fun updateExtraSpecName(index: Int, name: String) = updateExtraSpecs {
        ExtraSpecsLogic.updateName(it, index, ExtraSpecsLogic.clamp(name, _uiState.value.extraSpecLimits.name_max_length))
    }

    /**
     * Values are clamped to value_max_length in the same way before they are stored.
     */
    fun updateExtraSpecValue(index: Int, value: String) = updateExtraSpecs {
        ExtraSpecsLogic.updateValue(it, index, ExtraSpecsLogic.clamp(value, _uiState.value.extraSpecLimits.value_max_length))
    }

    fun removeExtraSpec(index: Int) = updateExtraSpecs { ExtraSpecsLogic.remove(it, index) }

    /**
     * delta is passed straight to ExtraSpecsLogic.move, which returns the reordered list.
     */
    fun moveExtraSpec(index: Int, delta: Int) = updateExtraSpecs { ExtraSpecsLogic.move(it, index, delta) }

    /**
     * Every extra-spec edit, whether rename, value change, removal or move, empties
     * extraSpecErrors and strips spec-related entries from fieldErrors. As a result, no earlier
     * error survives on a row that was edited or shifted.
     */
    private fun updateExtraSpecs(transform: (List<ExtraSpecRowState>) -> List<ExtraSpecRowState>) {
        _uiState.update { current ->
            current.copy(
                extraSpecs = transform(current.extraSpecs),
                extraSpecErrors = emptyMap(),
                fieldErrors = ExtraSpecsLogic.withoutErrors(current.fieldErrors),
            )
        }
    }

    /** Derive extra-spec rows from [product], advancing the row key source past them. */
    private fun extraSpecRowsOf(product: ProductListItem): List<ExtraSpecRowState> {
        // The row key counter moves forward by the number of rows built. For example, with the
        // counter at 3 and a product holding two specs, the counter ends at 5, so rows appended
        // later by addExtraSpec get new keys.
        val rows = ExtraSpecsLogic.rowsFromProduct(product, nextExtraSpecKey)
        nextExtraSpecKey += rows.size.toLong()
        return rows
    }

    // ── Availability (one-tap quick action) ─────────────────────────────────────────────────

    fun toggleAvailability() {
        val current = _uiState.value
        // In add mode there is no server product yet, so the quick toggle does nothing.
        val productId = current.productId ?: return // no existing product to toggle
        // A tap while a request is in flight is ignored, so only one availability request runs at
        // a time.
        if (current.isAvailabilityPending) return
        // The target is the opposite of the displayed value. However, the value finally stored
        // comes from the server's reply, not from target.
        val target = !current.isAvailable
        _uiState.update { it.copy(isAvailabilityPending = true) }
        viewModelScope.launch {
            repository.setProductAvailability(productId, target)
                .onSuccess { updated ->
                    _uiState.update {
                        // isAvailable is taken from the returned product, so the screen shows what
                        // the server recorded even if it differs from the requested target.
                        it.copy(
                            isAvailabilityPending = false,
                            isAvailable = updated.availability.is_available,
                            message = R.string.merchant_availability_updated,
                        )
                    }
                }
                .onFailure { error ->
                    val details = ApiErrorMessage.from(error)
                    // On failure isAvailable keeps its old value. Exactly one of errorText and
                    // errorRes is set: the server detail when one exists, otherwise a fallback
                    // resource.
                    _uiState.update {
                        it.copy(
                            isAvailabilityPending = false,
                            errorText = details,
                            errorRes = if (details == null) apiErrorFallbackRes(error) else null,
                        )
                    }
                }
        }
    }

    // ── Images ──────────────────────────────────────────────────────────────────────────────

    /**
     * Compress then upload the picked gallery images one by one, within the remaining slots.
     * A limit-reached failure sets [ProductEditUiState.imageLimitHit] and skips the rest.
     */
    fun uploadImages(contentResolver: ContentResolver, uris: List<Uri>) {
        // Uploads need a product id, so images picked in add mode are ignored until the first save
        // has created the product.
        val productId = _uiState.value.productId ?: return
        // ProductImageLogic.withinRemaining cuts the picked list against remainingImages. If
        // nothing fits, no coroutine starts.
        val candidates = ProductImageLogic.withinRemaining(uris, _uiState.value.remainingImages)
        if (candidates.isEmpty()) return
        viewModelScope.launch {
            _uiState.update {
                // The counter goes up by the whole batch first, and each candidate then takes it
                // down by exactly one on every path: skipped, failed to compress, uploaded, or
                // rejected. For example, three candidates move it +3 and then -1, -1, -1, back to
                // where it started.
                it.copy(uploadingImageCount = it.uploadingImageCount + candidates.size, imageError = null)
            }
            var limitReached = false
            for (uri in candidates) {
                // Once a limit failure has been seen, the remaining URIs are neither compressed
                // nor uploaded. They only release their counter slot.
                if (limitReached) {
                    // The quota is spent; skip the rest without uploading.
                    _uiState.update { it.copy(uploadingImageCount = it.uploadingImageCount - 1) }
                    continue
                }
                // A null result fails only this image, which sets the generic upload error. The
                // loop continues with the next URI.
                val bytes = ImageCompressor.compress(contentResolver, uri)
                if (bytes == null) {
                    _uiState.update {
                        it.copy(
                            uploadingImageCount = it.uploadingImageCount - 1,
                            imageError = R.string.merchant_image_upload_failed,
                        )
                    }
                    continue
                }
                // Checked per image against the current state. Uploads run one after another, so
                // only the first success into an empty gallery is flagged primary.
                val isPrimary = _uiState.value.images.isEmpty() // first image becomes primary
                repository.uploadProductImage(productId, bytes, isPrimary)
                    .onSuccess { response ->
                        val image = ProductImage(
                            id = response.id,
                            is_primary = isPrimary,
                            renditions = response.renditions,
                            dominant_color = response.dominant_color,
                            alt_text = response.alt_text,
                        )
                        _uiState.update {
                            it.copy(
                                uploadingImageCount = it.uploadingImageCount - 1,
                                images = it.images + image,
                            )
                        }
                    }
                    .onFailure { error ->
                        val code = ApiErrorMessage.details(error)?.code
                        // limitReached is set by each failure's code, and once true it stays true
                        // for the rest of the loop, because every later candidate is skipped.
                        limitReached = ProductImageLogic.isLimitReached(code)
                        // imageLimitHit is OR-ed, so an earlier hit is never cleared by a later
                        // failure. A limit failure shows no generic imageError.
                        _uiState.update {
                            it.copy(
                                uploadingImageCount = it.uploadingImageCount - 1,
                                imageLimitHit = it.imageLimitHit || limitReached,
                                imageError = if (limitReached) null else R.string.merchant_image_upload_failed,
                            )
                        }
                    }
            }
        }
    }

    /**
     * The image leaves the local list only after the server confirms the deletion. Success also
     * resets imageLimitHit, since a slot has been freed.
     */
    fun removeImage(imageId: String) {
        viewModelScope.launch {
            repository.deleteImage(imageId)
                .onSuccess {
                    _uiState.update { state ->
                        val remaining = state.images.filterNot { it.id == imageId }
                        state.copy(images = remaining, imageLimitHit = false)
                    }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(errorRes = apiErrorFallbackRes(error)) }
                }
        }
    }

    /**
     * On success the whole image list is replaced by the server's copy, so primary flags on every
     * image follow the server rather than being toggled locally.
     */
    fun setPrimaryImage(imageId: String) {
        viewModelScope.launch {
            repository.setPrimaryImage(imageId)
                .onSuccess { list ->
                    _uiState.update { it.copy(images = list.items) }
                }
                .onFailure { error ->
                    _uiState.update { it.copy(errorRes = apiErrorFallbackRes(error)) }
                }
        }
    }

    // ── Save (create or edit) ───────────────────────────────────────────────────────────────

    /**
     * Validate then create (first save) or edit (subsequent saves) the product. On a create
     * success the new id is mirrored into [ProductEditUiState.productId] and `isNew` flips so a
     * retry edits in place.
     */
    fun save(onSaved: (String) -> Unit) {
        // The request is built synchronously from this snapshot, so edits made after tapping save
        // are not part of this request.
        val state = _uiState.value
        val validation = ProductFormLogic.validate(
            nameAr = state.nameAr,
            categoryId = state.categoryId,
            variants = state.variants,
        )
        val specErrors = ExtraSpecsLogic.validate(state.extraSpecs)
        // Form and extra-spec errors are merged and replace fieldErrors as a whole. Nothing is
        // sent, and isSaving is not touched.
        if (!validation.isValid || specErrors.isNotEmpty()) {
            _uiState.update { it.copy(fieldErrors = validation.fieldErrors + specErrors) }
            return
        }

        // The Arabic name is always sent trimmed. A blank Hebrew name becomes null, so no empty
        // Hebrew translation is sent.
        val name = TranslatedNameInput(ar = state.nameAr.trim(), he = state.nameHe.trim().ifBlank { null })
        // The description is sent like the name: an entirely blank description is omitted, and
        // an Arabic-only one carries no Hebrew part.
        val description = if (state.descriptionAr.isNotBlank() || state.descriptionHe.isNotBlank()) {
            // For example, an Arabic description of "  " with a Hebrew one of "x" sends ar "" with
            // he "x".
            TranslatedNameInput(
                ar = state.descriptionAr.trim(),
                he = state.descriptionHe.trim().ifBlank { null },
            )
        } else {
            null
        }
        // In edit mode the section is sent only when the picker changed; create sends the
        // picked section as is.
        val sectionPatch = if (state.productId != null && state.sectionId == state.initialSectionId) {
            // For example, when the product loaded with section "s1" and the picker still shows
            // "s1", the section is omitted. If the picker was cleared, Set(null) is sent instead.
            SectionPatch.Absent
        } else {
            SectionPatch.Set(state.sectionId)
        }
        // Only sellingUnit, name and description are trimmed here. The plain fields, extra specs,
        // option groups and variants go through their logic helpers, which build the inputs from
        // the template buckets.
        val request = ProductRequest(
            name = name,
            categoryId = state.categoryId,
            description = description,
            sellingMode = state.sellingMode,
            sellingUnit = state.sellingUnitInput.trim().ifBlank { null },
            fieldValues = ProductFormLogic.toFieldValueInputs(state.fieldBuckets.plainFields, state.plainFieldValues),
            extraSpecs = ExtraSpecsLogic.toInputs(state.extraSpecs),
            optionGroups = ProductFormLogic.toOptionGroupInputs(state.fieldBuckets.optionGroupFields, state.optionGroupRows),
            variants = ProductFormLogic.toVariantInputs(state.variants, state.fieldBuckets.variantFields),
            sectionId = sectionPatch,
        )
        // Each sent row's original form index, since the payload drops invalid rows.
        val sentRowIndices: List<Int> = ExtraSpecsLogic.sentRowIndices(state.extraSpecs)

        // isSaving is raised and old server errors are cleared before the coroutine starts, so the
        // screen is busy from the moment of the tap.
        _uiState.update {
            it.copy(isSaving = true, errorText = null, errorRes = null, extraSpecErrors = emptyMap())
        }
        viewModelScope.launch {
            // Both the create and the update branch report failures through this function. The
            // extra-spec row errors it rebuilds use the sentRowIndices captured before launch.
            fun applySaveFailure(error: Throwable) {
                val details = ApiErrorMessage.from(error)
                _uiState.update {
                    // Only one of errorText and errorRes is set: the server text wins, and the
                    // fallback resource covers its absence. Extra spec errors are matched to the
                    // row indexes that were sent.
                    it.copy(
                        isSaving = false,
                        errorText = details,
                        errorRes = if (details == null) apiErrorFallbackRes(error) else null,
                        extraSpecErrors = ApiErrorMessage.details(error)
                            ?.let { d -> ExtraSpecsLogic.serverErrors(d.envelope, sentRowIndices) }
                            ?: emptyMap(),
                    )
                }
            }

            // The branch is chosen from the snapshot's productId, not from the live state.
            if (state.productId == null) {
                // First save: create and mirror the new id so a retry edits in place.
                repository.createProduct(request)
                    .onSuccess { created ->
                        // Re-derive extra-spec rows from the returned record.
                        _uiState.update {
                            // Besides the new id, the returned record replaces status, sectionId,
                            // availability, images and the extra-spec rows and limits, so the form
                            // shows what the server stored.
                            it.copy(
                                isSaving = false,
                                productId = created.id,
                                isNew = false,
                                status = created.status,
                                sectionId = created.section_id,
                                isAvailable = created.availability.is_available,
                                extraSpecs = extraSpecRowsOf(created),
                                extraSpecLimits = created.extra_spec_limits,
                                images = created.images,
                                imageLimit = created.max_images,
                                currency = created.variants.firstOrNull()?.price?.currency ?: it.currency,
                                message = R.string.merchant_product_saved,
                            )
                        }
                        // Limits not known yet: load the full product to fill them in. If this
                        // fetch fails the limits stay at zero until the form loads the product again.
                        if (_uiState.value.imageLimit == 0 || _uiState.value.extraSpecLimits.max_lines == 0) {
                            // Only a successful fetch writes the limits. A failure is ignored, and
                            // the created product still counts as saved.
                            repository.getProduct(created.id, "ar").onSuccess { fresh ->
                                _uiState.update {
                                    it.copy(
                                        extraSpecLimits = fresh.extra_spec_limits,
                                        imageLimit = fresh.max_images,
                                    )
                                }
                            }
                        }
                        // onSaved runs only after the optional limits fetch has finished, so the
                        // caller hears of the save after that extra request completes.
                        onSaved(created.id)
                    }
                    .onFailure { error -> applySaveFailure(error) }
            } else {
                // Subsequent save: update the existing product in place.
                repository.updateProduct(state.productId, request)
                    .onSuccess { updated ->
                        // A clean save re-derives rows from the returned record; a rejected spec
                        // merges into the submitted rows.
                        val spec = updated.extra_spec_outcome
                        // With an ok outcome the rows come from the returned record. Otherwise the
                        // submitted rows are kept and merged with the rejection outcome.
                        val reconciled = if (spec.ok) {
                            extraSpecRowsOf(updated)
                        } else {
                            // The key counter is advanced by the number of returned rows, so rows
                            // added later cannot share keys with the reconciled ones.
                            ExtraSpecsLogic.reconcileRejected(state.extraSpecs, sentRowIndices, spec)
                                .also { nextExtraSpecKey += it.size.toLong() }
                        }
                        _uiState.update {
                            // The cap is recomputed from the returned specs on top of the current
                            // limits. Images and the image limit are taken from the response.
                            it.copy(
                                isSaving = false,
                                extraSpecs = reconciled,
                                extraSpecLimits = it.extraSpecLimits.recomputeCap(updated.extra_specs),
                                images = updated.images,
                                imageLimit = updated.max_images,
                                message = R.string.merchant_product_saved,
                            )
                        }
                        // A rejected spec leaves the typed rows visible so the owner can correct them.
                        if (spec.ok) onSaved(updated.id)
                    }
                    .onFailure { error -> applySaveFailure(error) }
            }
        }
    }

    // ── Lifecycle actions ───────────────────────────────────────────────────────────────────

    fun publish() = runProductAction(PublishProductAction(repository)) { it.copy(status = "published") }

    /**
     * The same pattern as publish, but setting status to "hidden".
     */
    fun hide() = runProductAction(HideProductAction(repository)) { it.copy(status = "hidden") }

    /**
     * Both outcomes clear isLifecyclePending, so the screen never stays busy after an action.
     * onSuccessState runs first, so the saved message and returned status override anything it
     * sets.
     */
    private fun runProductAction(
        action: suspend (String) -> Result<ProductListItem>,
        onSuccessState: (ProductEditUiState) -> ProductEditUiState,
    ) {
        // Lifecycle actions need an existing product. In add mode nothing runs and no pending flag
        // is set.
        val productId = _uiState.value.productId ?: return
        _uiState.update { it.copy(isLifecyclePending = true) }
        viewModelScope.launch {
            // The id captured before launch is passed to the action, so a later change of
            // productId does not redirect the call.
            action(productId)
                .onSuccess { item ->
                    _uiState.update {
                        onSuccessState(it.copy(isLifecyclePending = false))
                            .copy(message = R.string.merchant_product_saved, status = item.status)
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLifecyclePending = false,
                            errorRes = apiErrorFallbackRes(error),
                        )
                    }
                }
        }
    }

    /** Delete the product; [onDeleted] fires only on success. */
    fun delete(onDeleted: () -> Unit) {
        // Without a product id nothing is deleted. On success isDeleting is left true, and only
        // onDeleted runs.
        val productId = _uiState.value.productId ?: return
        _uiState.update { it.copy(isDeleting = true) }
        viewModelScope.launch {
            repository.deleteProduct(productId)
                .onSuccess { onDeleted() }
                .onFailure { error ->
                    _uiState.update {
                        // A failed delete clears the busy flag and shows a fallback resource
                        // chosen from the error.
                        it.copy(
                            isDeleting = false,
                            errorRes = apiErrorFallbackRes(error),
                        )
                    }
                }
        }
    }

    fun clearMessages() {
        // Only the transient messages are cleared. fieldErrors, extraSpecErrors, imageLimitHit and
        // loadFailed keep their values.
        _uiState.update { it.copy(errorText = null, errorRes = null, message = null, imageError = null) }
    }
}

/**
 * Wraps the repository publish call in the same suspend shape runProductAction takes as its
 * action.
 */
private class PublishProductAction(
    private val repository: MerchantRepository,
) : suspend (String) -> Result<ProductListItem> {
    /**
     * Passes the id straight to publishProduct and returns its Result unchanged.
     */
    override suspend fun invoke(productId: String): Result<ProductListItem> =
        repository.publishProduct(productId)
}

/**
 * Wraps the repository hide call in the same suspend shape runProductAction takes as its
 * action.
 */
private class HideProductAction(
    private val repository: MerchantRepository,
) : suspend (String) -> Result<ProductListItem> {
    /**
     * Passes the id straight to hideProduct and returns its Result unchanged.
     */
    override suspend fun invoke(productId: String): Result<ProductListItem> =
        repository.hideProduct(productId)
}
