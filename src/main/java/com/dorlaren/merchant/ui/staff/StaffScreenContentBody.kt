package com.dorlaren.merchant.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.StaffMemberResponse

internal class StaffScreenContentBody(
    private val uiState: StaffUiState,
    private val onRetry: () -> Unit,
    private val onNameChange: (String) -> Unit,
    private val onEmailChange: (String) -> Unit,
    private val onAdd: () -> Unit,
    private val onRenameClick: (StaffMemberResponse) -> Unit,
    private val onStopClick: (StaffMemberResponse) -> Unit,
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            // Order matters. While isLoading is true the skeleton shows even if loadFailed is also
            // set.
            when {
                uiState.isLoading -> SkeletonList()
                uiState.loadFailed -> {
                    // Message precedence is the literal errorMessage, then the errorRes resource,
                    // then the generic load-failed text.
                    val message = uiState.errorMessage
                        ?: uiState.errorRes?.let { stringResource(it) }
                        ?: stringResource(R.string.merchant_staff_load_failed)
                    StaffErrorState(
                        message = message,
                        onRetry = onRetry,
                    )
                }
                else -> LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = DorlarenSpacing.lg),
                    contentPadding = PaddingValues(top = DorlarenSpacing.sm, bottom = DorlarenSpacing.xxl),
                    verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                ) {
                    item { StaffHeaderItem() }
                    item {
                        StaffFormItem(
                            state = uiState,
                            onNameChange = onNameChange,
                            onEmailChange = onEmailChange,
                            onAdd = onAdd,
                        )
                    }
                    // Only the member rows switch to the empty state. The header and form stay
                    // visible, so the first member can still be added.
                    if (uiState.members.isEmpty()) {
                        item { StaffEmptyState() }
                    } else {
                        // Keys come from keyOrId, so each card's state follows its member when the
                        // list reorders. LazyColumn rejects duplicate keys, so each value must be
                        // unique.
                        items(
                            items = uiState.members,
                            key = StaffMemberResponse::keyOrId,
                        ) { member ->
                            val onRename = remember(onRenameClick, member) {
                                { onRenameClick(member) }
                            }
                            val onStop = remember(onStopClick, member) {
                                { onStopClick(member) }
                            }
                            StaffMemberCard(
                                member = member,
                                onRename = onRename,
                                onStop = onStop,
                            )
                        }
                    }
                }
            }
        }
    }
}
