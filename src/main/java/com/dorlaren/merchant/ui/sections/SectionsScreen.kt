/*
 * Renders a store-sections management screen: a list of sections with an add form, up and down
 * reordering, inline rename and a delete confirmation dialog. SectionsScreen collects the view
 * model's state, turns its one-off messages into snackbars and binds each view model method to a
 * callback of SectionsScreenContent. SectionsScreenContent builds everything from the state it is
 * given and shows exactly one of a skeleton, a full-screen error or the list. The row whose id
 * matches renameTarget is replaced by an edit card, and a non-null deleteTarget opens a dialog
 * over the screen. Per-row callbacks are small callable objects that bind one section to a
 * list-level handler.
 */
package com.dorlaren.merchant.ui.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SectionHeading
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.StoreSectionResponse
import com.dorlaren.merchant.ui.components.BackNavigationIcon
import com.dorlaren.merchant.ui.components.DorlarenIconButton

@Composable
fun SectionsScreen(
    viewModel: SectionsViewModel,
    onBack: () -> Unit,
) {
    // collectAsState with no initial value reads from a StateFlow, and every new state it emits
    // recomposes this screen.
    val state by viewModel.uiState.collectAsState()
    // Remembered so that the same host survives recomposition; the effect below and the Scaffold's
    // SnackbarHost must share this one instance.
    val snackbarHostState = remember { SnackbarHostState() }
    // The context is read here because stringResource is composable and cannot be called inside
    // the effect's coroutine, so the effect resolves resource ids with context.getString instead.
    val context = LocalContext.current

    // The effect restarts whenever any of the three message fields changes. Only one message is
    // shown per pass: error first, then errorRes, then messageRes. showSnackbar suspends
    // until the snackbar goes away, so clearMessages runs only after it has been seen. If a key
    // changes while a message is showing, the effect restarts and the older message is never
    // cleared here.
    LaunchedEffect(state.error, state.errorRes, state.messageRes) {
        val message = state.error
            ?: state.errorRes?.let { context.getString(it) }
            ?: state.messageRes?.let { context.getString(it) }
        // When loadFailed is set, the error is already rendered full-screen by SectionsErrorState,
        // so no snackbar is shown and clearMessages is not called. The error text therefore stays
        // in the state for that screen to read.
        if (message != null && !state.loadFailed) {
            snackbarHostState.showSnackbar(message)
            viewModel.clearMessages()
        }
    }

    // Every callback is a method reference into the view model, so SectionsScreenContent depends
    // only on plain state and lambdas.
    SectionsScreenContent(
        uiState = state,
        snackbarHostState = snackbarHostState,
        onBack = onBack,
        onRetry = viewModel::load,
        onNameArChange = viewModel::setNameAr,
        onNameHeChange = viewModel::setNameHe,
        onAdd = viewModel::add,
        onMoveUp = viewModel::moveUp,
        onMoveDown = viewModel::moveDown,
        onRenameClick = viewModel::requestRename,
        onRenameArChange = viewModel::setRenameAr,
        onRenameHeChange = viewModel::setRenameHe,
        onConfirmRename = viewModel::confirmRename,
        onCancelRename = viewModel::cancelRename,
        onDeleteClick = viewModel::requestDelete,
        onConfirmDelete = viewModel::confirmDelete,
        onCancelDelete = viewModel::cancelDelete,
    )
}

/**
 * SectionsScreenContent has a no-op default for every callback and a fresh SnackbarHostState
 * default, so it can be called with only a SectionsUiState. The delete dialog is composed outside
 * the Scaffold. It therefore appears whenever deleteTarget is set, whichever body branch is
 * showing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SectionsScreenContent(
    uiState: SectionsUiState,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onNameArChange: (String) -> Unit = {},
    onNameHeChange: (String) -> Unit = {},
    onAdd: () -> Unit = {},
    onMoveUp: (StoreSectionResponse) -> Unit = {},
    onMoveDown: (StoreSectionResponse) -> Unit = {},
    onRenameClick: (StoreSectionResponse) -> Unit = {},
    onRenameArChange: (String) -> Unit = {},
    onRenameHeChange: (String) -> Unit = {},
    onConfirmRename: () -> Unit = {},
    onCancelRename: () -> Unit = {},
    onDeleteClick: (StoreSectionResponse) -> Unit = {},
    onConfirmDelete: () -> Unit = {},
    onCancelDelete: () -> Unit = {},
) {
    // The Scaffold's inner padding is applied to the Box, so the body does not draw under the top
    // bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.merchant_sections_title)) },
                navigationIcon = { BackNavigationIcon(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The branches are checked in order. A state with both isLoading and loadFailed set
            // shows the skeleton, and the list appears only when neither is set.
            when {
                uiState.isLoading -> SkeletonList()
                // The message falls back from error to errorRes and then to the generic
                // load-failed string, so the error state never renders without text.
                uiState.loadFailed -> SectionsErrorState(
                    message = uiState.error
                        ?: stringResource(uiState.errorRes ?: R.string.merchant_sections_load_failed),
                    onRetry = onRetry,
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = DorlarenSpacing.lg),
                    contentPadding = PaddingValues(top = DorlarenSpacing.sm, bottom = DorlarenSpacing.xxl),
                    verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                ) {
                    item {
                        Text(
                            text = stringResource(R.string.merchant_sections_intro),
                            color = MaterialTheme.dorlarenColors.textMuted,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    // The add card is always the second item, so it is still shown when the
                    // section list is empty.
                    item {
                        AddSectionCard(
                            uiState = uiState,
                            onNameArChange = onNameArChange,
                            onNameHeChange = onNameHeChange,
                            onAdd = onAdd,
                        )
                    }

                    if (uiState.sections.isEmpty()) {
                        item {
                            Text(
                                text = stringResource(R.string.merchant_sections_empty),
                                color = MaterialTheme.dorlarenColors.textMuted,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    } else {
                        // Items are keyed by section id, so Compose moves each row's state with
                        // its section after a reorder instead of reusing it by position. The ids
                        // must be unique, because LazyColumn rejects duplicate keys.
                        items(
                            uiState.sections.size,
                            key = { uiState.sections[it].id },
                            contentType = SectionsItemsContentType(uiState.sections),
                        ) { index ->
                            val response = uiState.sections[index]
                            // The match is by id rather than by object equality, so the edit card
                            // stays in place even if the list reloads the section with new data,
                            // such as a new product count.
                            val isRenamingThis = uiState.renameTarget?.id == response.id
                            if (isRenamingThis) {
                                // The edit card takes its field values from the rename inputs in
                                // uiState, not from response, so typed text survives
                                // recomposition.
                                RenameSectionCard(
                                    uiState = uiState,
                                    onNameArChange = onRenameArChange,
                                    onNameHeChange = onRenameHeChange,
                                    onConfirm = onConfirmRename,
                                    onCancel = onCancelRename,
                                )
                            } else {
                                // Move buttons are disabled at the ends: with one section, isFirst
                                // and isLast are both true, so neither move works. All row
                                // controls are also disabled while an add, rename or move is
                                // running.
                                SectionCard(
                                    response = response,
                                    isFirst = index == 0,
                                    isLast = index == uiState.sections.lastIndex,
                                    controlsEnabled = !uiState.isAdding && !uiState.isRenaming && !uiState.isReordering,
                                    onMoveUp = remember(onMoveUp, response) { SectionMoveUpAction(onMoveUp, response) },
                                    onMoveDown = remember(onMoveDown, response) { SectionMoveDownAction(onMoveDown, response) },
                                    onRenameClick = remember(onRenameClick, response) { SectionRenameAction(onRenameClick, response) },
                                    onDeleteClick = remember(onDeleteClick, response) { SectionDeleteAction(onDeleteClick, response) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog shows the name held in deleteTarget, not the row in the list. Dismissing it by
    // tapping outside or pressing back calls the same handler as the cancel button.
    uiState.deleteTarget?.let { response ->
        AlertDialog(
            onDismissRequest = onCancelDelete,
            confirmButton = { SectionsDeleteConfirmButton(uiState, onConfirmDelete) },
            dismissButton = { SectionsCancelDeleteButton(onCancelDelete) },
            title = { Text(stringResource(R.string.merchant_sections_delete_confirm_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                    Text(bidiIsolate(response.name.value), fontWeight = FontWeight.Medium)
                    Text(stringResource(R.string.merchant_sections_delete_confirm_body))
                }
            },
        )
    }
}

/**
 * With isAtCap set, the whole form is replaced by the cap message, so the inputs and the add
 * button disappear. Otherwise the name error shows under the first field, and the add error shows
 * under the second.
 */
@Composable
private fun AddSectionCard(
    uiState: SectionsUiState,
    onNameArChange: (String) -> Unit,
    onNameHeChange: (String) -> Unit,
    onAdd: () -> Unit,
) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        ) {
            SectionHeading(stringResource(R.string.merchant_sections_add_title))

            // The usage line appears only for a positive limit. With 3 sections and maxSections
            // 10, the usage string is filled with 3 and 10; a maxSections of 0 hides it.
            if (uiState.maxSections > 0) {
                Text(
                    text = stringResource(
                        R.string.merchant_sections_usage,
                        uiState.sections.size,
                        uiState.maxSections,
                    ),
                    color = MaterialTheme.dorlarenColors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            if (uiState.isAtCap) {
                Text(
                    text = stringResource(R.string.merchant_sections_cap_reached, uiState.maxSections),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                val nameError = uiState.nameArErrorRes?.let { stringResource(it) }
                // A server-supplied addError string takes priority over the addErrorRes resource,
                // and it is shown only when the addError string is null.
                val addError = uiState.addError ?: uiState.addErrorRes?.let { stringResource(it) }

                OutlinedTextField(
                    value = uiState.nameArInput,
                    onValueChange = onNameArChange,
                    label = { Text(stringResource(R.string.merchant_sections_name_ar_label)) },
                    singleLine = true,
                    isError = nameError != null,
                    supportingText = nameError?.let { { Text(it) } },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = uiState.nameHeInput,
                    onValueChange = onNameHeChange,
                    label = { Text(stringResource(R.string.merchant_sections_name_he_label)) },
                    singleLine = true,
                    isError = addError != null,
                    supportingText = addError?.let { { Text(it) } },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Disabling the button while isAdding is true stops a second tap from starting
                // another add during the running one.
                Button(
                    onClick = onAdd,
                    enabled = !uiState.isAdding,
                    modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.touch),
                ) { AddButtonLabel(uiState.isAdding) }
            }
        }
    }
}

/**
 * SectionCard takes no-argument callbacks because the section is already bound into each action
 * object. Its first row holds the name and product count, and its second row holds the controls.
 */
@Composable
private fun SectionCard(
    response: StoreSectionResponse,
    isFirst: Boolean,
    isLast: Boolean,
    controlsEnabled: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRenameClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(horizontal = DorlarenSpacing.lg, vertical = DorlarenSpacing.sm),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.touch),
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name all the width the count does not use, so the count
                // stays at the row's end.
                Text(
                    text = bidiIsolate(response.name.value),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    text = stringResource(R.string.merchant_sections_product_count, response.product_count),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.dorlarenColors.textMuted,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The name is computed once and used in the accessibility text of all four
                // controls, so a screen reader can tell one row's buttons from another's.
                val sectionName = bidiIsolate(response.name.value)
                val renameDescription = stringResource(R.string.merchant_sections_rename_for, sectionName)
                val deleteDescription = stringResource(R.string.merchant_sections_delete_for, sectionName)

                // controlsEnabled gates only the two move buttons. For example, in a list of three
                // rows, the first row's up button is disabled by isFirst, the last row's down
                // button is disabled by isLast (index 2 equals lastIndex 2), and the middle row
                // can move both ways.
                DorlarenIconButton(
                    onClick = onMoveUp,
                    enabled = controlsEnabled && !isFirst,
                ) { MoveUpIcon(sectionName) }
                DorlarenIconButton(
                    onClick = onMoveDown,
                    enabled = controlsEnabled && !isLast,
                ) { MoveDownIcon(sectionName) }
                // The weighted spacer pushes the rename and delete buttons to the far end of the
                // row, away from the arrows.
                Spacer(Modifier.weight(1f))
                // The semantics contentDescription gives screen readers the name-specific string
                // in place of the bare button label.
                TextButton(
                    onClick = onRenameClick,
                    modifier = Modifier
                        .heightIn(min = DorlarenSize.touch)
                        .semantics { contentDescription = renameDescription },
                ) { Text(stringResource(R.string.merchant_sections_rename_action)) }
                TextButton(
                    onClick = onDeleteClick,
                    modifier = Modifier
                        .heightIn(min = DorlarenSize.touch)
                        .semantics { contentDescription = deleteDescription },
                ) { Text(stringResource(R.string.merchant_sections_delete_action)) }
            }
        }
    }
}

/**
 * The cancel button is always enabled, while confirm is disabled during isRenaming, so the user
 * can leave the edit card but cannot submit twice.
 */
@Composable
private fun RenameSectionCard(
    uiState: SectionsUiState,
    onNameArChange: (String) -> Unit,
    onNameHeChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(DorlarenSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
        ) {
            SectionHeading(stringResource(R.string.merchant_sections_rename_title))

            // "Name required" shows under the first field; every other error under the second.
            val nameError = uiState.renameErrorRes
                ?.takeIf { it == R.string.merchant_sections_name_required }
                ?.let { stringResource(it) }
            // The name-required resource is filtered out here so it is never shown twice. With
            // renameErrorRes set to name-required and no renameError, only the first field shows
            // an error. A non-null renameError string shows under the second field next to it.
            val renameError = uiState.renameError
                ?: uiState.renameErrorRes
                    ?.takeIf { it != R.string.merchant_sections_name_required }
                    ?.let { stringResource(it) }

            OutlinedTextField(
                value = uiState.renameArInput,
                onValueChange = onNameArChange,
                label = { Text(stringResource(R.string.merchant_sections_name_ar_label)) },
                singleLine = true,
                isError = nameError != null,
                supportingText = nameError?.let { { Text(it) } },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = uiState.renameHeInput,
                onValueChange = onNameHeChange,
                label = { Text(stringResource(R.string.merchant_sections_name_he_label)) },
                singleLine = true,
                isError = renameError != null,
                supportingText = renameError?.let { { Text(it) } },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(
                    onClick = onCancel,
                    modifier = Modifier.heightIn(min = DorlarenSize.touch),
                ) { Text(stringResource(R.string.merchant_action_cancel)) }
                Button(
                    onClick = onConfirm,
                    enabled = !uiState.isRenaming,
                    modifier = Modifier.heightIn(min = DorlarenSize.touch),
                ) { Text(stringResource(R.string.merchant_sections_rename_save)) }
            }
        }
    }
}

/**
 * SectionsErrorState is used only for a failed load. Retry calls the view model's load, and
 * isLoading then takes priority in the branch above.
 */
@Composable
private fun SectionsErrorState(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(DorlarenSpacing.xxl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Padding on an empty Spacer gives it a size of twice DorlarenSpacing.xs in both
        // directions, which acts as the gap between the text and the button.
        Spacer(Modifier.padding(DorlarenSpacing.xs))
        Button(onClick = onRetry, modifier = Modifier.heightIn(min = DorlarenSize.touch)) {
            Text(stringResource(R.string.merchant_retry_button))
        }
    }
}

/**
 * The label's content changes with isAdding, while the button itself stays the same.
 */
@Composable
private fun AddButtonLabel(isAdding: Boolean) {
    if (isAdding) {
        // The spinner takes the label's place while the add is running.
        CircularProgressIndicator(
            modifier = Modifier.size(DorlarenSize.iconSmall),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = DorlarenSize.border,
        )
    } else {
        Text(stringResource(R.string.merchant_sections_add_action))
    }
}

/**
 * The content description includes the section name, so each row's arrow is announced with the
 * section it moves.
 */
@Composable
private fun MoveUpIcon(sectionName: String) {
    Icon(
        Icons.Filled.KeyboardArrowUp,
        contentDescription = stringResource(R.string.merchant_sections_move_up_for, sectionName),
    )
}

/**
 * The content description includes the section name, as in MoveUpIcon, so each row's down arrow is
 * announced with its own section.
 */
@Composable
private fun MoveDownIcon(sectionName: String) {
    Icon(
        Icons.Filled.KeyboardArrowDown,
        contentDescription = stringResource(R.string.merchant_sections_move_down_for, sectionName),
    )
}

/** A card's move-up handler, remembered per section so the card keeps one stable callback. */
private class SectionMoveUpAction(
    private val onMoveUp: (StoreSectionResponse) -> Unit,
    private val section: StoreSectionResponse,
) : () -> Unit {
    /**
     * The section is fixed when the object is built. Because remember is keyed on response, a new
     * response object for the row builds a new action that holds the new data.
     */
    override fun invoke() = onMoveUp(section)
}

/**
 * This class forwards a move-down click for one fixed section, remembered per row in the same way
 * as the move-up action.
 */
private class SectionMoveDownAction(
    private val onMoveDown: (StoreSectionResponse) -> Unit,
    private val section: StoreSectionResponse,
) : () -> Unit {
    override fun invoke() = onMoveDown(section)
}

/**
 * This class forwards a rename click for its section. The view model decides which row becomes the
 * edit card through renameTarget.
 */
private class SectionRenameAction(
    private val onRenameClick: (StoreSectionResponse) -> Unit,
    private val section: StoreSectionResponse,
) : () -> Unit {
    override fun invoke() = onRenameClick(section)
}

/**
 * This class forwards a delete click for its section. The confirmation dialog appears only once
 * deleteTarget is set in the state.
 */
private class SectionDeleteAction(
    private val onDeleteClick: (StoreSectionResponse) -> Unit,
    private val section: StoreSectionResponse,
) : () -> Unit {
    override fun invoke() = onDeleteClick(section)
}
