/*
 * Renders the product add/edit form from the uiState of ProductEditViewModel. The body is either a
 * loading skeleton, a full-screen load error with retry, or a scrolling column of cards built by
 * the private composables below. Every card reads the same ProductEditUiState snapshot and sends
 * each edit back to the view model, keyed by field key or by row index. The screen itself keeps
 * only UI-local state: the delete confirmation flag, the image id awaiting removal, and the text
 * and menu state inside small helpers. Transient messages move from state into a snackbar and are
 * then cleared through clearMessages. Save, publish or hide, delete and image uploads are all
 * delegated to the view model, with onSaved and onBack passed through as callbacks.
 */
package com.dorlaren.merchant.ui.products

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.RemoteThumbnail
import com.dorlaren.core.ui.SectionHeading
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.ExtraSpecsLogic
import com.dorlaren.merchant.data.model.PricedOptionRowState
import com.dorlaren.merchant.data.model.ProductFormLogic
import com.dorlaren.merchant.data.model.TemplateField
import com.dorlaren.merchant.data.model.VariantRowState
import com.dorlaren.merchant.ui.components.BackNavigationIcon
import com.dorlaren.merchant.ui.components.DorlarenIconButton
import com.dorlaren.merchant.ui.components.DorlarenSwitch
import com.dorlaren.merchant.ui.components.ErrorSupportingText
import com.dorlaren.merchant.ui.components.StatusPill
import com.dorlaren.merchant.ui.components.StatusTone

/**
 * The product add/edit form. [onSaved] runs after a successful save with the product id; a
 * delete leaves through [onBack].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProductEditScreen(
    viewModel: ProductEditViewModel,
    onBack: () -> Unit,
    onSaved: (String) -> Unit,
) {
    // One collected snapshot drives the whole form, so any field change recomposes the cards that
    // read it.
    val state by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // The context resolves string ids inside the effect, where stringResource cannot be called,
    // and supplies the content resolver for uploads.
    val context = LocalContext.current
    // Both dialog triggers use plain remember, so they survive recomposition but not activity
    // recreation. imageToRemove serves as both the dialog flag and the id to delete; null means no
    // dialog.
    var confirmDelete by remember { mutableStateOf(false) }
    var imageToRemove by remember { mutableStateOf<String?>(null) }
    // Picked gallery images go to the view model, which uploads them within the free slots.
    val pickImages = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        viewModel.uploadImages(context.contentResolver, uris)
    }

    // One transient message per pass: the server text, then the error, the image error and the
    // success message. A failed load shows its error full-screen instead.
    LaunchedEffect(state.errorText, state.errorRes, state.imageError, state.message) {
        // The elvis chain takes the first non-null source, so if errorRes and message are both
        // set, only the errorRes text is shown on this pass.
        val text = state.errorText
            ?: state.errorRes?.let { context.getString(it) }
            ?: state.imageError?.let { context.getString(it) }
            ?: state.message?.let { context.getString(it) }
        if (text != null && !state.loadFailed) {
            // showSnackbar suspends until the snackbar is dismissed or times out, and
            // clearMessages runs only after that. If any key changes meanwhile, the effect is
            // cancelled and restarted before clearMessages runs.
            snackbarHostState.showSnackbar(text)
            viewModel.clearMessages()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(stringResource(if (state.isNew) R.string.merchant_product_new_title else R.string.merchant_product_edit_title))
                },
                navigationIcon = { BackNavigationIcon(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        when {
            // isLoading is checked before loadFailed, so the skeleton wins if both are set, and
            // the form only appears when neither is.
            state.isLoading -> Column(Modifier.padding(padding)) { SkeletonList() }
            state.loadFailed -> Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(DorlarenSpacing.xxl),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // Server text in errorText is preferred, then errorRes, then the generic products
                // load error.
                Text(
                    text = state.errorText ?: stringResource(state.errorRes ?: R.string.merchant_products_load_error),
                    color = MaterialTheme.colorScheme.error,
                )
                Spacer(Modifier.padding(DorlarenSpacing.xs))
                // Retry calls load again on the same view model.
                Button(onClick = viewModel::load, modifier = Modifier.heightIn(min = DorlarenSize.touch)) {
                    Text(stringResource(R.string.merchant_retry_button))
                }
            }
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(DorlarenSpacing.lg),
                verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
            ) {
                // The status card only appears once productId is set; without it there is no
                // status or availability to show.
                if (state.productId != null) StatusCard(state, viewModel)
                BasicsCard(state, viewModel)
                // A FormCard with a null title draws no heading, and the card is skipped entirely
                // when the template has no plain fields.
                if (state.fieldBuckets.plainFields.isNotEmpty()) {
                    FormCard(null) {
                        state.fieldBuckets.plainFields.forEach { field -> PlainFieldEditor(field, state, viewModel) }
                    }
                }
                if (state.fieldBuckets.optionGroupFields.isNotEmpty()) {
                    FormCard(stringResource(R.string.merchant_product_option_groups_section_title)) {
                        // Each group's rows come from optionGroupRows by field key, with an empty
                        // list when none exist yet, so a group without rows still shows its add
                        // controls.
                        state.fieldBuckets.optionGroupFields.forEach { field ->
                            OptionGroupEditor(field, state.optionGroupRows[field.key].orEmpty(), viewModel)
                        }
                    }
                }
                VariantsCard(state, viewModel)
                ExtraSpecsCard(state, viewModel)
                // onRemove only records the id, which opens the confirmation dialog below. The
                // picker request is limited to images, and its result goes to uploadImages.
                ImagesCard(
                    state = state,
                    onAdd = { pickImages.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                    onRemove = { imageToRemove = it },
                    onSetPrimary = viewModel::setPrimaryImage,
                )
                // Save is disabled while isSaving, so repeated taps cannot start a second save;
                // onSaved is passed to the view model to call with the product id.
                Button(
                    onClick = { viewModel.save(onSaved) },
                    enabled = !state.isSaving,
                    modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.buttonLarge),
                ) { Text(stringResource(R.string.merchant_product_save_button)) }
                if (state.canPublishOrDelete) {
                    Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                        // A published product can be hidden; any other status can be published.
                        val published = state.status == "published"
                        // The button is disabled while isLifecyclePending, so publish and hide
                        // cannot overlap.
                        OutlinedButton(
                            onClick = if (published) viewModel::hide else viewModel::publish,
                            enabled = !state.isLifecyclePending,
                            modifier = Modifier.heightIn(min = DorlarenSize.touch),
                        ) {
                            Text(stringResource(if (published) R.string.merchant_product_hide_action else R.string.merchant_product_publish_action))
                        }
                        // The weighted spacer pushes the delete action to the far end of the row.
                        Spacer(Modifier.weight(1f))
                        // The delete action only raises the confirmation flag; the actual delete
                        // happens in the dialog's confirm handler.
                        TextButton(
                            onClick = { confirmDelete = true },
                            enabled = !state.isDeleting,
                            modifier = Modifier.heightIn(min = DorlarenSize.touch),
                        ) {
                            Text(stringResource(R.string.merchant_product_delete_action), color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
    }

    // The dialogs sit outside the Scaffold's content. On confirm, the flag is cleared first so the
    // dialog closes at once, then delete is given onBack to leave the screen.
    if (confirmDelete) {
        ConfirmDialog(
            title = stringResource(R.string.merchant_product_delete_confirm_title),
            body = stringResource(R.string.merchant_product_delete_confirm_body),
            confirmLabel = stringResource(R.string.merchant_product_delete_action),
            onConfirm = {
                confirmDelete = false
                viewModel.delete(onBack)
            },
            onDismiss = { confirmDelete = false },
        )
    }
    // The captured imageId stays fixed for this dialog; clearing imageToRemove before removeImage
    // closes the dialog immediately.
    imageToRemove?.let { imageId ->
        ConfirmDialog(
            title = stringResource(R.string.merchant_product_image_delete_confirm_title),
            body = stringResource(R.string.merchant_product_image_delete_confirm_body),
            confirmLabel = stringResource(R.string.merchant_product_image_remove),
            onConfirm = {
                imageToRemove = null
                viewModel.removeImage(imageId)
            },
            onDismiss = { imageToRemove = null },
        )
    }
}

/**
 * Wraps content in a full-width card with padded, evenly spaced children; a null title skips the
 * heading.
 */
@Composable
private fun FormCard(title: String?, content: @Composable ColumnScope.() -> Unit) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        ) {
            title?.let { SectionHeading(it) }
            content()
        }
    }
}

@Composable
private fun StatusCard(state: ProductEditUiState, viewModel: ProductEditViewModel) {
    FormCard(null) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only "published", "hidden" and "deleted" get their own pill; any other status,
            // including null or unknown values, shows as a neutral draft.
            val (statusRes, tone) = when (state.status) {
                "published" -> R.string.merchant_product_status_published to StatusTone.Success
                "hidden" -> R.string.merchant_product_status_hidden to StatusTone.Warning
                "deleted" -> R.string.merchant_product_status_deleted to StatusTone.Danger
                else -> R.string.merchant_product_status_draft to StatusTone.Neutral
            }
            StatusPill(text = stringResource(statusRes), tone = tone)
            Spacer(Modifier.weight(1f))
            // While an availability change is pending, the label switches to the pending text and
            // the switch is disabled.
            Text(
                stringResource(
                    if (state.isAvailabilityPending) R.string.merchant_availability_pending else R.string.merchant_product_availability_label,
                ),
            )
            // The new checked value is dropped; toggleAvailability takes no argument, so the view
            // model flips the state from its own data.
            DorlarenSwitch(
                checked = state.isAvailable,
                onCheckedChange = { viewModel.toggleAvailability() },
                enabled = !state.isAvailabilityPending,
                contentDescription = stringResource(R.string.merchant_product_availability_label),
            )
        }
    }
}

@Composable
private fun BasicsCard(state: ProductEditUiState, viewModel: ProductEditViewModel) {
    FormCard(null) {
        // Only the Arabic name reads an error from fieldErrors; the Hebrew name shows a fixed hint
        // instead.
        val nameError = state.fieldErrors[ProductFormLogic.ERROR_KEY_NAME]?.let { stringResource(it) }
        OutlinedTextField(
            value = state.nameAr,
            onValueChange = viewModel::updateNameAr,
            label = { Text(stringResource(R.string.merchant_product_name_ar_label)) },
            singleLine = true,
            isError = nameError != null,
            supportingText = nameError?.let { { ErrorSupportingText(it) } },
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.nameHe,
            onValueChange = viewModel::updateNameHe,
            label = { Text(stringResource(R.string.merchant_product_name_he_label)) },
            singleLine = true,
            supportingText = { Text(stringResource(R.string.merchant_product_name_he_hint)) },
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.descriptionAr,
            onValueChange = viewModel::updateDescriptionAr,
            label = { Text(stringResource(R.string.merchant_product_description_ar_label)) },
            minLines = 2,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.descriptionHe,
            onValueChange = viewModel::updateDescriptionHe,
            label = { Text(stringResource(R.string.merchant_product_description_he_label)) },
            minLines = 2,
            modifier = Modifier.fillMaxWidth(),
        )
        // If categoryId matches no loaded category, selectedText is empty and the placeholder
        // shows. Every option carries a category id, and the null guard in onSelect means the
        // category can be changed but never cleared.
        PickerField(
            label = stringResource(R.string.merchant_product_category_label),
            selectedText = state.categories.firstOrNull { it.id == state.categoryId }?.let { categoryLabel(it) }.orEmpty(),
            placeholder = stringResource(R.string.merchant_product_category_placeholder),
            options = state.categories.map { it.id to categoryLabel(it) },
            onSelect = { id -> id?.let(viewModel::updateCategory) },
            error = state.fieldErrors[ProductFormLogic.ERROR_KEY_CATEGORY]?.let { stringResource(it) },
        )
        val noSection = stringResource(R.string.merchant_product_section_none)
        // A null id leads the options as the "none" choice. selectedText falls back to that label
        // both when sectionId is null and when it matches no loaded section.
        PickerField(
            label = stringResource(R.string.merchant_product_section_label),
            selectedText = state.sections.firstOrNull { it.id == state.sectionId }?.let { bidiIsolate(it.name.value) } ?: noSection,
            options = listOf(null to noSection) + state.sections.map { it.id to bidiIsolate(it.name.value) },
            onSelect = viewModel::updateSection,
            supporting = stringResource(R.string.merchant_product_section_hint),
        )
        // When sections failed to load, an error with a retry appears under the picker while the
        // rest of the form stays usable.
        if (state.sectionsLoadFailed) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.merchant_product_section_load_failed),
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = viewModel::retrySections) { Text(stringResource(R.string.merchant_retry_button)) }
            }
        }
        val modes = state.template?.selling_modes.orEmpty()
        // Chips only appear when the template offers more than one selling mode; with zero or one
        // there is nothing to choose. Unrecognised mode tokens are shown as their raw text.
        if (modes.size > 1) {
            Text(stringResource(R.string.merchant_product_selling_mode_label), style = MaterialTheme.typography.labelLarge)
            ChoiceChips(
                options = modes.map { mode ->
                    mode to when (mode) {
                        "per_item" -> stringResource(R.string.merchant_selling_mode_per_item)
                        "by_weight" -> stringResource(R.string.merchant_selling_mode_by_weight)
                        else -> mode
                    }
                },
                isSelected = { it == state.sellingMode },
                onClick = viewModel::updateSellingMode,
            )
        }
        // The selling unit is stored as raw input text.
        OutlinedTextField(
            value = state.sellingUnitInput,
            onValueChange = viewModel::updateSellingUnit,
            label = { Text(stringResource(R.string.merchant_product_selling_unit_label)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** A read-only field opening a menu of [options] (id to label); a null id is a valid choice. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PickerField(
    label: String,
    selectedText: String,
    options: List<Pair<String?, String>>,
    onSelect: (String?) -> Unit,
    placeholder: String? = null,
    supporting: String? = null,
    error: String? = null,
) {
    // Whether the menu is open is local to each picker instance and resets when it leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field is read-only with a no-op onValueChange; with the PrimaryNotEditable anchor,
        // tapping it only opens the menu.
        OutlinedTextField(
            value = selectedText,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            placeholder = placeholder?.let { { Text(it) } },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            isError = error != null,
            supportingText = when {
                // An error replaces the supporting hint rather than showing beside it.
                error != null -> { { ErrorSupportingText(error) } }
                supporting != null -> { { Text(supporting) } }
                else -> null
            },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Choosing an item closes the menu first, then reports the id, which may be null.
            options.forEach { (id, text) ->
                DropdownMenuItem(
                    text = { Text(text) },
                    onClick = {
                        expanded = false
                        onSelect(id)
                    },
                )
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ChoiceChips(
    options: List<Pair<String, String>>,
    isSelected: (String) -> Boolean,
    onClick: (String) -> Unit,
) {
    // Chips keep no state: selection comes from the isSelected predicate on each recomposition,
    // and FlowRow wraps chips onto new rows when they overflow.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        options.forEach { (token, text) ->
            FilterChip(selected = isSelected(token), onClick = { onClick(token) }, label = { Text(text) })
        }
    }
}

/** A text field with an add button that hands over the trimmed text and then clears it. */
@Composable
private fun AddTextRow(placeholder: String, onAdd: (String) -> Unit) {
    // The typed text lives only in this row and is lost when the row leaves composition.
    var text by remember { mutableStateOf("") }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            placeholder = { Text(placeholder) },
            singleLine = true,
            modifier = Modifier.weight(1f),
        )
        // onAdd receives the field text as it stands, and the field is then emptied; the button is
        // disabled while the text is blank.
        TextButton(
            onClick = {
                onAdd(text)
                text = ""
            },
            enabled = text.isNotBlank(),
        ) { Text(stringResource(R.string.merchant_product_add_option)) }
    }
}

@Composable
private fun PlainFieldEditor(field: TemplateField, state: ProductEditUiState, viewModel: ProductEditViewModel) {
    // A field the owner has not touched has no entry, so value is null and shows as empty text or
    // no selection.
    val value = state.plainFieldValues[field.key]
    when (field.value_type) {
        "single_choice", "multi_choice" -> {
            Text(bidiIsolate(field.label), style = MaterialTheme.typography.labelLarge)
            val selected = value?.selectedValues.orEmpty()
            // Custom values the owner typed show next to the template's own options.
            val custom = selected.filter { token -> field.options.none { it.key == token } }
            // Template options come first, then custom tokens, each using itself as its label.
            // With options s and m and a selection of m and XXL, the chips read s, m, XXL, with m
            // and XXL selected.
            ChoiceChips(
                options = field.options.map { it.key to it.label } + custom.map { it to it },
                isSelected = { it in selected },
                onClick = { token ->
                    if (field.value_type == "single_choice") {
                        viewModel.setPlainFieldSingleChoice(field.key, token)
                    } else {
                        viewModel.togglePlainFieldMultiChoice(field.key, token)
                    }
                },
            )
            // The whole field is passed along with the text, so the view model can see its type
            // and options.
            AddTextRow(stringResource(R.string.merchant_product_custom_value_placeholder)) {
                viewModel.addCustomPlainFieldValue(field, it)
            }
        }
        else -> OutlinedTextField(
            value = value?.text.orEmpty(),
            onValueChange = { viewModel.updatePlainFieldText(field.key, it) },
            label = { Text(bidiIsolate(field.label)) },
            suffix = field.unit?.let { { Text(it) } },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun OptionGroupEditor(field: TemplateField, rows: List<PricedOptionRowState>, viewModel: ProductEditViewModel) {
    Text(bidiIsolate(field.label), style = MaterialTheme.typography.labelLarge)
    // key(row.value) ties each row's composed state, such as its text field, to its option value,
    // so removing one row does not shift input into its neighbour.
    rows.forEach { row ->
        key(row.value) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
            ) {
                Text(bidiIsolate(row.label), modifier = Modifier.weight(1f))
                // The extra amount stays a raw string; the decimal keyboard only suggests input
                // and does not validate it.
                OutlinedTextField(
                    value = row.extraAmountInput,
                    onValueChange = { viewModel.updateOptionExtraAmount(field.key, row.value, it) },
                    label = { Text(stringResource(R.string.merchant_product_option_extra_amount_label)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.weight(1f),
                )
                // The switch label reuses the product availability wording with the option's
                // label.
                DorlarenSwitch(
                    checked = row.isAvailable,
                    onCheckedChange = { viewModel.toggleOptionAvailability(field.key, row.value) },
                    contentDescription = stringResource(R.string.merchant_product_availability_toggle_name, row.label),
                )
            }
            TextButton(onClick = { viewModel.removeOptionRow(field.key, row.value) }) {
                Text(stringResource(R.string.merchant_product_extra_spec_remove))
            }
        }
    }
    // The template's options not yet added, then a free-text option.
    val unused = field.options.filter { option -> rows.none { it.value == option.key } }
    if (unused.isNotEmpty()) {
        // Only options not yet added appear here, all shown unselected. The tapped token's label
        // is looked up in the same unused list, so first always finds it.
        ChoiceChips(
            options = unused.map { it.key to it.label },
            isSelected = { false },
            onClick = { token -> viewModel.addOptionRow(field, token, unused.first { it.key == token }.label) },
        )
    }
    // A free-text option passes the typed text as its value and the trimmed text as its label.
    AddTextRow(stringResource(R.string.merchant_product_add_option_placeholder)) {
        viewModel.addOptionRow(field, it, it.trim())
    }
}

@Composable
private fun VariantsCard(state: ProductEditUiState, viewModel: ProductEditViewModel) {
    FormCard(stringResource(R.string.merchant_product_variants_section_title)) {
        // A variants-level error from fieldErrors shows above all rows.
        state.fieldErrors[ProductFormLogic.ERROR_KEY_VARIANTS]?.let { ErrorSupportingText(stringResource(it)) }
        // Rows are addressed by position: every callback in VariantEditor passes index, and there
        // is no key, so composed state follows the position rather than the row.
        state.variants.forEachIndexed { index, row ->
            VariantEditor(index, row, state, viewModel)
        }
        // Without variant fields every row would offer the same choice, so one row is enough.
        if (state.fieldBuckets.variantFields.isNotEmpty()) {
            OutlinedButton(onClick = viewModel::addVariant) {
                Text(stringResource(R.string.merchant_product_add_variant))
            }
        }
    }
}

@Composable
private fun VariantEditor(index: Int, row: VariantRowState, state: ProductEditUiState, viewModel: ProductEditViewModel) {
    val variantFields = state.fieldBuckets.variantFields
    // The row is named by its chosen options, else by the product name.
    val name = variantFields.mapNotNull { field ->
        row.attributeValues[field.key]?.takeIf { it.isNotBlank() }?.let { token ->
            field.options.firstOrNull { it.key == token }?.label ?: token
        }
    }.joinToString(" · ").ifEmpty { state.nameAr }
    // For example, a colour token "red" with option label Red and a size token "XL" that is not
    // among the options give "Red · XL". Blank tokens are skipped, and if all are blank the Arabic
    // name is used, which may itself be empty.
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(bidiIsolate(name), style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            // The default row shows a muted label in place of a button. Other rows get a
            // set-default button whose spoken description includes the row name.
            if (row.isDefault) {
                Text(
                    stringResource(R.string.merchant_product_default_variant_label),
                    color = MaterialTheme.dorlarenColors.textMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
            } else {
                val description = stringResource(R.string.merchant_variant_set_default_toggle_name, name)
                TextButton(
                    onClick = { viewModel.setDefaultVariant(index) },
                    modifier = Modifier.semantics { contentDescription = description },
                ) { Text(stringResource(R.string.merchant_product_set_default_variant)) }
            }
        }
        variantFields.forEach { field ->
            Text(bidiIsolate(field.label), style = MaterialTheme.typography.labelLarge)
            // A chip is selected only when its key equals the stored token for that field, so at
            // most one chip per field is selected.
            ChoiceChips(
                options = field.options.map { it.key to it.label },
                isSelected = { row.attributeValues[field.key] == it },
                onClick = { viewModel.setVariantAttribute(index, field.key, it) },
            )
        }
        // Per-row error keys come from ProductFormLogic helpers built from the index, so errors
        // follow the row's position.
        state.fieldErrors[ProductFormLogic.variantFieldsErrorKey(index)]?.let { ErrorSupportingText(stringResource(it)) }
        val priceError = state.fieldErrors[ProductFormLogic.variantPriceErrorKey(index)]?.let { stringResource(it) }
        // Price carries an optional-price hint when there is no error; compare-at gets no hint.
        PriceField(
            value = row.priceInput,
            onValueChange = { viewModel.updateVariantPrice(index, it) },
            label = stringResource(R.string.merchant_product_variant_price_label),
            currency = state.currency,
            error = priceError,
            hint = stringResource(R.string.merchant_price_optional_hint),
        )
        PriceField(
            value = row.compareAtInput,
            onValueChange = { viewModel.updateVariantCompareAt(index, it) },
            label = stringResource(R.string.merchant_product_variant_compare_price_label),
            currency = state.currency,
            error = state.fieldErrors[ProductFormLogic.variantCompareAtErrorKey(index)]?.let { stringResource(it) },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.merchant_product_available), modifier = Modifier.weight(1f))
            DorlarenSwitch(
                checked = row.isAvailable,
                onCheckedChange = { viewModel.toggleVariantAvailability(index) },
                contentDescription = stringResource(R.string.merchant_variant_availability_toggle_name, name),
            )
        }
        // The last remaining variant cannot be removed.
        if (state.variants.size > 1) {
            TextButton(onClick = { viewModel.removeVariant(index) }) {
                Text(stringResource(R.string.merchant_product_remove_variant))
            }
        }
    }
}

@Composable
private fun PriceField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    currency: String,
    error: String?,
    hint: String? = null,
) {
    // The currency suffix is hidden when the currency string is empty, and an error replaces the
    // hint. The value is kept exactly as typed.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        placeholder = { Text(stringResource(R.string.merchant_price_input_placeholder)) },
        suffix = currency.takeIf { it.isNotEmpty() }?.let { { Text(it) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        isError = error != null,
        supportingText = when {
            error != null -> { { ErrorSupportingText(error) } }
            hint != null -> { { Text(hint) } }
            else -> null
        },
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun ExtraSpecsCard(state: ProductEditUiState, viewModel: ProductEditViewModel) {
    FormCard(stringResource(R.string.merchant_product_extra_specs_section_title)) {
        Text(
            stringResource(R.string.merchant_product_extra_specs_hint),
            color = MaterialTheme.dorlarenColors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        // Usage shows only when max_lines is positive; with 3 specs and a maximum of 10, the
        // resource gets 3 and 10.
        val maxLines = state.extraSpecLimits.max_lines
        if (maxLines > 0) {
            Text(
                stringResource(R.string.merchant_product_extra_specs_usage, state.extraSpecs.size, maxLines),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Server errors for the list as a whole, then each row's own errors under its fields.
        state.extraSpecErrors[ExtraSpecsLogic.LIST_ERROR_KEY]?.let { ErrorSupportingText(it) }
        // key(row.key) keeps each row's field state with its row when it moves. Errors are still
        // looked up by index, so they follow position.
        state.extraSpecs.forEachIndexed { index, row ->
            key(row.key) {
                // extraSpecErrors holds ready-made strings, while fieldErrors below holds resource
                // ids that are resolved with stringResource.
                val nameError = state.extraSpecErrors[ExtraSpecsLogic.nameErrorKey(index)]
                val valueError = state.extraSpecErrors[ExtraSpecsLogic.valueErrorKey(index)]
                OutlinedTextField(
                    value = row.name,
                    onValueChange = { viewModel.updateExtraSpecName(index, it) },
                    label = { Text(stringResource(R.string.merchant_product_extra_spec_name_label)) },
                    singleLine = true,
                    isError = nameError != null,
                    supportingText = nameError?.let { { ErrorSupportingText(it) } },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = row.value,
                    onValueChange = { viewModel.updateExtraSpecValue(index, it) },
                    label = { Text(stringResource(R.string.merchant_product_extra_spec_value_label)) },
                    isError = valueError != null,
                    supportingText = valueError?.let { { ErrorSupportingText(it) } },
                    modifier = Modifier.fillMaxWidth(),
                )
                state.fieldErrors[ExtraSpecsLogic.errorKey(index)]?.let { ErrorSupportingText(stringResource(it)) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Move-up is disabled for the first row and move-down for the last, so
                    // moveExtraSpec only gets -1 or 1 where a neighbour exists.
                    DorlarenIconButton(onClick = { viewModel.moveExtraSpec(index, -1) }, enabled = index > 0) {
                        Icon(Icons.Filled.KeyboardArrowUp, stringResource(R.string.merchant_product_extra_spec_move_up))
                    }
                    DorlarenIconButton(
                        onClick = { viewModel.moveExtraSpec(index, 1) },
                        enabled = index < state.extraSpecs.lastIndex,
                    ) {
                        Icon(Icons.Filled.KeyboardArrowDown, stringResource(R.string.merchant_product_extra_spec_move_down))
                    }
                    Spacer(Modifier.weight(1f))
                    TextButton(onClick = { viewModel.removeExtraSpec(index) }) {
                        Text(stringResource(R.string.merchant_product_extra_spec_remove))
                    }
                }
            }
        }
        // When canAddExtraSpec is false, the add button is replaced by the limit-reached text.
        if (state.canAddExtraSpec) {
            OutlinedButton(onClick = viewModel::addExtraSpec) {
                Text(stringResource(R.string.merchant_product_extra_spec_add))
            }
        } else {
            Text(stringResource(R.string.merchant_product_extra_specs_limit_reached), style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun ImagesCard(
    state: ProductEditUiState,
    onAdd: () -> Unit,
    onRemove: (String) -> Unit,
    onSetPrimary: (String) -> Unit,
) {
    FormCard(stringResource(R.string.merchant_product_images_section_title)) {
        // Images attach to a saved product only.
        if (!state.canManageImages) {
            Text(
                stringResource(R.string.merchant_product_images_disabled_until_saved),
                color = MaterialTheme.dorlarenColors.textMuted,
            )
        } else {
            ImageTiles(state, onAdd, onRemove, onSetPrimary)
        }
    }
}

@Composable
private fun ImageTiles(
    state: ProductEditUiState,
    onAdd: () -> Unit,
    onRemove: (String) -> Unit,
    onSetPrimary: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        // The tiles scroll sideways, so any number of images fits in one row; each tile is keyed
        // by image id.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
        ) {
            state.images.forEach { image ->
                key(image.id) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        val description = stringResource(
                            if (image.is_primary) R.string.merchant_product_image_thumbnail_primary_label
                            else R.string.merchant_product_image_thumbnail_label,
                        )
                        Box(Modifier.size(DorlarenSize.photoTile).semantics { contentDescription = description }) {
                            // Only the first rendition is used; with none, the url is empty and
                            // the fallback is null.
                            val rendition = image.renditions.firstOrNull()
                            RemoteThumbnail(url = rendition?.url.orEmpty(), fallbackUrl = rendition?.fallback_url)
                        }
                        // The primary image gets no set-primary button; its description announces
                        // it as primary instead.
                        if (!image.is_primary) {
                            TextButton(onClick = { onSetPrimary(image.id) }) {
                                Text(stringResource(R.string.merchant_product_image_set_primary))
                            }
                        }
                        TextButton(onClick = { onRemove(image.id) }) {
                            Text(stringResource(R.string.merchant_product_image_remove))
                        }
                    }
                }
            }
        }
        // When remainingImages is null, no count is shown; otherwise the number both picks the
        // plural form and fills the text.
        state.remainingImages?.let { Text(pluralStringResource(R.plurals.merchant_product_images_remaining, it, it)) }
        // The upload notice shows while any upload is counted, whatever the number.
        if (state.uploadingImageCount > 0) {
            Text(stringResource(R.string.merchant_product_image_upload_in_progress))
        }
        when {
            // imageLimitHit takes precedence over the general limit-reached text, and neither
            // shows while images can still be added.
            state.imageLimitHit -> Text(stringResource(R.string.merchant_product_images_limit_hit))
            !state.canAddImages -> Text(stringResource(R.string.merchant_product_images_limit_reached))
        }
        // The add button follows canAddImages, the same flag that shows the limit text.
        OutlinedButton(onClick = onAdd, enabled = state.canAddImages) {
            Text(stringResource(R.string.merchant_product_add_image))
        }
    }
}

@Composable
private fun ConfirmDialog(
    title: String,
    body: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Tapping outside and cancel both call onDismiss, while only the confirm button calls
    // onConfirm; each caller resets its own trigger state in these handlers.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.merchant_action_cancel)) } },
        title = { Text(title) },
        text = { Text(body) },
    )
}
