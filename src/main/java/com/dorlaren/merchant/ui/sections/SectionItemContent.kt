package com.dorlaren.merchant.ui.sections

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.dorlaren.merchant.data.model.StoreSectionResponse

/**
 * Draws one section row. Only the section whose id matches the rename target swaps its card for
 * the rename editor.
 */
internal class SectionItemContent(
    private val items: List<StoreSectionResponse>,
    private val uiState: SectionsUiState,
    private val onRenameArChange: (String) -> Unit,
    private val onRenameHeChange: (String) -> Unit,
    private val onConfirmRename: () -> Unit,
    private val onCancelRename: () -> Unit,
    private val onMoveUp: (StoreSectionResponse) -> Unit,
    private val onMoveDown: (StoreSectionResponse) -> Unit,
    private val onRenameClick: (StoreSectionResponse) -> Unit,
    private val onDeleteClick: (StoreSectionResponse) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val section = items[index]
        if (uiState.renameTarget?.id == section.id) {
            RenameSectionCard(
                uiState = uiState,
                onRenameArChange = onRenameArChange,
                onRenameHeChange = onRenameHeChange,
                onConfirmRename = onConfirmRename,
                onCancelRename = onCancelRename,
            )
        } else {
            SectionCard(
                section = section,
                isFirst = index == 0,
                isLast = index == uiState.sections.lastIndex,
                enabled = !uiState.isReordering,
                onMoveUp = remember(onMoveUp, section) { SectionMoveUpAction(onMoveUp, section) },
                onMoveDown = remember(onMoveDown, section) { SectionMoveDownAction(onMoveDown, section) },
                onRename = remember(onRenameClick, section) { SectionRenameAction(onRenameClick, section) },
                onDelete = remember(onDeleteClick, section) { SectionDeleteAction(onDeleteClick, section) },
            )
        }
    }
}
