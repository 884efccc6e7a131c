package com.dorlaren.merchant.ui.products

import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.CreateProductRequest
import com.dorlaren.merchant.data.model.ExtraSpec
import com.dorlaren.merchant.data.model.ExtraSpecsLogic
import com.dorlaren.merchant.data.model.FieldValueInput
import com.dorlaren.merchant.data.model.OptionGroupInput
import com.dorlaren.merchant.data.model.PatchProductRequest
import com.dorlaren.merchant.data.model.TranslatedNameInput
import com.dorlaren.merchant.data.model.VariantInput
import com.dorlaren.merchant.data.model.sectionIdForPatch
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import kotlinx.coroutines.flow.update

private suspend fun ProductEditViewModel.saveProductBody(
    state: ProductEditUiState,
    name: TranslatedNameInput,
    description: TranslatedNameInput,
    fieldValues: List<FieldValueInput>,
    extraSpecs: List<ExtraSpec>,
    optionGroups: List<OptionGroupInput>,
    variants: List<VariantInput>,
    onSaved: (String) -> Unit,
    sentExtraSpecRows: List<Int>,
) {
    // Create omits extra_specs when the list is empty; patch below always sends the list, empty or
    // not.
    val result = if (state.isNew) {
        // A new product needs categoryId set beforehand; a null throws here before any request.
        repository.createProduct(
            CreateProductRequest(
                category_id = state.categoryId!!,
                section_id = state.sectionId,
                selling_mode = state.sellingMode,
                unit = state.sellingUnit.trim().takeIf { it.isNotBlank() },
                name = name,
                custom_description = description,
                custom_field_values = fieldValues,
                extra_specs = extraSpecs.takeIf { it.isNotEmpty() },
                option_groups = optionGroups,
                variants = variants,
            ),
        )
    } else {
        // Editing requires productId; section_id goes through sectionIdForPatch, which compares
        // the current and saved section.
        repository.patchProduct(
            state.productId!!,
            PatchProductRequest(
                category_id = state.categoryId,
                section_id = sectionIdForPatch(state.sectionId, state.savedSectionId),
                selling_mode = state.sellingMode,
                unit = state.sellingUnit.trim().takeIf { it.isNotBlank() },
                name = name,
                custom_description = description,
                custom_field_values = fieldValues,
                extra_specs = extraSpecs,
                option_groups = optionGroups,
                variants = variants,
            ),
        )
    }
    result.fold(
        onSuccess = { item ->
            _uiState.update {
                // Switching to isNew = false with the returned id makes the next save a patch
                // instead of another create.
                it.copy(
                    isNew = false,
                    productId = item.id,
                    isLoading = false,
                    messageRes = R.string.merchant_product_saved,
                    sectionId = item.section_id,
                    extraSpecRows = extraSpecRowsOf(item),
                    images = item.images,
                    status = item.status,
                    isAvailable = item.availability.is_available,
                )
            }
            // Limits not known yet: load the full product to fill them in
            if (_uiState.value.maxImages == 0 || _uiState.value.extraSpecLimits.max_lines == 0) {
                // If this fetch fails the limits stay at zero, so the next successful save tries
                // again.
                repository.getProduct(item.id, "ar").onSuccess { fresh ->
                    _uiState.update {
                        it.copy(
                            extraSpecLimits = fresh.extra_spec_limits,
                            maxImages = fresh.max_images,
                        )
                    }
                }
            }
            onSaved(item.id)
        },
        onFailure = { throwable ->
            val details = ApiErrorMessage.details(throwable)
            val message = details?.message
            _uiState.update {
                // Only one of message and errorRes is set: the server text wins, and the fallback
                // resource covers its absence. Extra spec errors are matched to the row indexes
                // that were sent.
                it.copy(
                    isLoading = false,
                    message = message,
                    errorRes = if (message == null) apiErrorFallbackRes(throwable) else null,
                    serverErrors = details
                        ?.let { d -> ExtraSpecsLogic.serverErrors(d.envelope, sentExtraSpecRows) }
                        ?: emptyMap(),
                )
            }
        },
    )
}
