/*
 * Draws a loading placeholder as a padded column of fixed-height rounded blocks, coloured with the
 * palette's skeletonBase so it follows DorlarenTheme's light or dark choice.
 */
package com.dorlaren.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors

/**
 * Number of blocks drawn when the caller passes no count.
 */
private const val DEFAULT_SKELETON_COUNT = 5

/** Loading placeholder: [count] card-sized blocks in the skeleton colour. */
@Composable
fun SkeletonList(count: Int = DEFAULT_SKELETON_COUNT) {
    // Read from the composition local; outside DorlarenTheme this falls back to the light palette.
    val color = MaterialTheme.dorlarenColors.skeletonBase
    Column(
        modifier = Modifier.fillMaxWidth().padding(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        // A count of zero or less draws no blocks and leaves an empty padded column.
        repeat(count) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .background(color, RoundedCornerShape(DorlarenRadius.medium)),
            )
        }
    }
}
