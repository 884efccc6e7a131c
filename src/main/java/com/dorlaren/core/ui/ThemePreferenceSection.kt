/*
 * Renders the theme choice as a heading, then a card holding one selectable row per
 * ThemePreference entry. It keeps no state of its own: the checked row comes from
 * selectedPreference, and a tap only reports that row's preference through onPreferenceChange. The
 * caller must store the new value and pass it back before the radio moves.
 */
package com.dorlaren.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import com.dorlaren.core.R
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.ThemePreference

/** The appearance section: one radio row per [ThemePreference]. */
@Composable
fun ThemePreferenceSection(
    selectedPreference: ThemePreference,
    onPreferenceChange: (ThemePreference) -> Unit,
) {
    // The md gap separates the heading from the card.
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
        // Marked as a heading, so screen readers can jump to this section.
        SectionHeading(stringResource(R.string.core_theme_section_title))
        DorlarenCard(modifier = Modifier.fillMaxWidth()) {
            // The whole row is the tap target; the radio button only shows the state.
            Column(Modifier.selectableGroup().padding(vertical = DorlarenSpacing.xs)) {
                // Rows follow enum declaration order: FollowDevice, Light, Dark. A new entry adds
                // a row here automatically, but the exhaustive when below then needs a case for it
                // or the code won't compile.
                ThemePreference.entries.forEach { preference ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = DorlarenSize.touch)
                            .selectable(
                                selected = preference == selectedPreference,
                                role = Role.RadioButton,
                                onClick = { onPreferenceChange(preference) },
                            )
                            .padding(horizontal = DorlarenSpacing.lg),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                    ) {
                        // A null onClick keeps the radio from handling taps, so the row's
                        // selectable is the only clickable node for each option.
                        RadioButton(selected = preference == selectedPreference, onClick = null)
                        Text(
                            text = stringResource(
                                when (preference) {
                                    // Maps each preference to its label resource.
                                    ThemePreference.FollowDevice -> R.string.core_theme_follow_device
                                    ThemePreference.Light -> R.string.core_theme_light
                                    ThemePreference.Dark -> R.string.core_theme_dark
                                },
                            ),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
        }
    }
}
