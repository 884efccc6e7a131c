/*
 * Shows a count of found results as small, muted text, with the wording taken from a plural string
 * resource.
 */
package com.dorlaren.merchant.ui.mystore

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

import com.dorlaren.core.ui.formatCount
import com.dorlaren.merchant.R

@Composable
internal fun FoundCountText(foundCount: Int) {
    // foundCount picks the plural form and formatCount gives the number shown; the polite live
    // region makes screen readers announce a changed count without cutting off current speech.
    Text(
        text = pluralStringResource(
            R.plurals.merchant_town_picker_result_count,
            foundCount,
            foundCount.formatCount(),
        ),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
    )
}
