package com.dorlaren.core.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownGroup
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing

/**
 * One governorate of a town list: a header row that toggles the section, then, while [isOpen],
 * the [items] the caller draws for [group]'s towns. A headingless group (towns without a
 * governorate) has no header and is always shown.
 */
fun LazyListScope.governorateSection(
    group: TownGroup,
    isOpen: Boolean,
    onToggle: () -> Unit,
    itemKey: (TownEntry) -> Any,
    items: @Composable () -> Unit,
) {
    if (!group.headingless) {
        item(key = "governorate:${group.governorateId}") {
            GovernorateHeader(
                title = group.towns.firstNotNullOfOrNull { it.governorateName }.orEmpty(),
                isOpen = isOpen,
                onToggle = onToggle,
            )
        }
        if (!isOpen) return
    }
    // Keyed on the towns shown, so a changed filter gives the section a fresh item.
    item(key = group.towns.map(itemKey)) {
        Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.lg)) {
            items()
        }
    }
}

@Composable
private fun GovernorateHeader(title: String, isOpen: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = DorlarenSize.touch)
            .clickable(role = Role.Button, onClick = onToggle)
            .semantics {
                heading()
                // Tells screen readers the section state, which the chevron only shows.
                if (isOpen) collapse { onToggle(); true } else expand { onToggle(); true }
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f),
        )
        Icon(
            imageVector = if (isOpen) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            contentDescription = null,
        )
    }
}
