/*
 * Supplies shared Compose building blocks for the merchant screens: a switch and an icon button
 * with a minimum size of DorlarenSize.touch, a coloured status pill, and a settings row that
 * arranges them. StatusPill and SettingsRow both take a StatusTone, which statusVisuals turns into
 * a background colour, a foreground colour and an icon. SettingsRow hands its tone straight to
 * StatusPill when it is given a status string. Nothing here holds state: each component draws from
 * its current arguments and from the theme read through MaterialTheme.
 */
package com.dorlaren.merchant.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight

import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors

/**
 * Draws a Material3 switch inside a box that handles the clicks and measures at least
 * DorlarenSize.touch each way, so the whole box is the tap target rather than the switch alone. If
 * onCheckedChange is null, the box gets no toggleable and the switch only shows its state.
 */
@Composable
fun DorlarenSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentDescription: String? = null,
) {
    // The chain is applied in order: the caller's modifier, then the minimum size, then the
    // optional toggleable, then the optional description. When contentDescription is null, no
    // label is set here.
    val toggleModifier = modifier
        .heightIn(min = DorlarenSize.touch)
        .widthIn(min = DorlarenSize.touch)
        .let { base ->
            if (onCheckedChange == null) base else base.toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = onCheckedChange,
            )
        }
        .let { base ->
            if (contentDescription == null) base else base.semantics {
                // The explicit this is needed because the parameter of the same name shadows the
                // semantics property. Without it, the line would try to assign to the read-only
                // parameter and would not compile.
                this.contentDescription = contentDescription
            }
        }
    // Centre alignment spreads any extra space from the minimum size evenly around the switch.
    Box(
        modifier = toggleModifier,
        contentAlignment = Alignment.Center,
    ) {
        // Toggling is handled by the enclosing box.
        Switch(
            checked = checked,
            onCheckedChange = null,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colorScheme.onPrimary,
                checkedTrackColor = MaterialTheme.colorScheme.primary,
                checkedBorderColor = MaterialTheme.colorScheme.primary,
                uncheckedThumbColor = MaterialTheme.colorScheme.outline,
                uncheckedTrackColor = MaterialTheme.colorScheme.surfaceVariant,
                uncheckedBorderColor = MaterialTheme.colorScheme.outline,
            ),
        )
    }
}

/**
 * Wraps IconButton with the same minimum width and height as DorlarenSwitch, and passes onClick,
 * enabled and content through unchanged.
 */
@Composable
fun DorlarenIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    // The caller's modifier comes first, then the minimum touch size, so a smaller size passed in
    // cannot shrink the target below DorlarenSize.touch.
    IconButton(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = DorlarenSize.touch)
            .widthIn(min = DorlarenSize.touch),
        enabled = enabled,
        content = content,
    )
}

/**
 * Holds the three values a StatusTone decides, so statusVisuals can return them together from a
 * single when.
 */
private data class StatusVisuals(
    val background: Color,
    val foreground: Color,
    val icon: ImageVector,
)

/**
 * Has to be composable because it reads MaterialTheme during composition. The when has no else
 * branch, so a new StatusTone value will not compile until it gets its own branch here.
 */
@Composable
private fun statusVisuals(tone: StatusTone): StatusVisuals {
    return when (tone) {
        StatusTone.Success -> StatusVisuals(
            background = MaterialTheme.dorlarenColors.successSoft,
            foreground = MaterialTheme.dorlarenColors.successText,
            icon = Icons.Outlined.CheckCircle,
        )
        StatusTone.Warning -> StatusVisuals(
            background = MaterialTheme.dorlarenColors.warningSoft,
            foreground = MaterialTheme.dorlarenColors.warningText,
            icon = Icons.Outlined.WarningAmber,
        )
        StatusTone.Danger -> StatusVisuals(
            background = MaterialTheme.dorlarenColors.dangerSoft,
            foreground = MaterialTheme.dorlarenColors.dangerText,
            icon = Icons.Outlined.ErrorOutline,
        )
        StatusTone.Info -> StatusVisuals(
            background = MaterialTheme.dorlarenColors.infoSoft,
            foreground = MaterialTheme.dorlarenColors.infoText,
            icon = Icons.Outlined.Info,
        )
        // Neutral takes theme colours instead of dorlarenColors and reuses the Info icon, so it
        // looks like Info apart from colour.
        StatusTone.Neutral -> StatusVisuals(
            background = MaterialTheme.colorScheme.surfaceVariant,
            foreground = MaterialTheme.colorScheme.onSurfaceVariant,
            icon = Icons.Outlined.Info,
        )
    }
}

/**
 * Draws a small rounded label. The background is applied before the padding, so the tone colour
 * also fills the padded area around the icon and text.
 */
@Composable
fun StatusPill(
    text: String,
    tone: StatusTone,
    modifier: Modifier = Modifier,
    showIcon: Boolean = true,
) {
    val visuals = statusVisuals(tone)
    Row(
        modifier = modifier
            .background(
                color = visuals.background,
                shape = RoundedCornerShape(DorlarenRadius.small),
            )
            .padding(horizontal = DorlarenSpacing.sm, vertical = DorlarenSpacing.xs),
        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When showIcon is false, the text is the only child, so spacedBy adds no gap and the pill
        // shrinks to the text plus padding.
        if (showIcon) {
            // The icon is decorative and has no description, so screen readers announce only the
            // text.
            Icon(
                imageVector = visuals.icon,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.iconSmall),
                tint = visuals.foreground,
            )
        }
        Text(
            text = text,
            color = visuals.foreground,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * Lays out a full-width row with a fixed slot for the leading icon, a text column that takes the
 * remaining width, and an optional trailing slot. The tone is used only when status is non-null;
 * otherwise it has no effect.
 */
@Composable
fun SettingsRow(
    title: String,
    leadingIcon: ImageVector,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    status: String? = null,
    tone: StatusTone = StatusTone.Neutral,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = DorlarenSize.touch)
            .padding(vertical = DorlarenSpacing.sm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon sits in a box of DorlarenSize.touch, so titles start at the same offset in
        // every row, whatever size the icon itself is drawn at.
        Box(
            modifier = Modifier.size(DorlarenSize.touch),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = leadingIcon,
                contentDescription = null,
                modifier = Modifier.size(DorlarenSize.icon),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
        Spacer(Modifier.width(DorlarenSpacing.sm))
        // Because of weight(1f), the column is measured after the icon slot and the trailing
        // content. It gets only the width they leave, so long text wraps instead of pushing the
        // trailing content out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                title,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge,
            )
            if (subtitle != null) {
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The pill goes in the column under the title and subtitle and takes the row's tone,
            // which defaults to Neutral.
            if (status != null) StatusPill(status, tone)
        }
        // The spacer is added only together with trailing content, so a row without trailing
        // content ends at the column with no gap.
        if (trailing != null) {
            Spacer(Modifier.width(DorlarenSpacing.sm))
            trailing()
        }
    }
}
