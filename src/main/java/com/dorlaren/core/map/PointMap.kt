// A stand-in for the map renderer: no tiles are drawn. It shows the point as a marker with its
// coordinates and moves it with four nudge buttons, reporting each move through onMoved the way a
// dragged map would. It never fails, so onFailed is not called.
package com.dorlaren.core.map

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.East
import androidx.compose.material.icons.filled.North
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.South
import androidx.compose.material.icons.filled.West
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.dorlaren.core.R
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import java.util.Locale

/** The point-picking map: `(center, zoom, onMoved, onFailed, modifier)`. */
val openFreeMapPointMap: @Composable (
    center: Coordinates,
    zoom: MapZoom,
    onMoved: (Coordinates) -> Unit,
    onFailed: () -> Unit,
    modifier: Modifier,
) -> Unit = { center, zoom, onMoved, _, modifier ->
    PointMapStandIn(center, zoom, onMoved, modifier)
}

@Composable
private fun PointMapStandIn(
    center: Coordinates,
    zoom: MapZoom,
    onMoved: (Coordinates) -> Unit,
    modifier: Modifier,
) {
    // The shown point starts at the centre and then follows the nudges, like a map's camera.
    var point by remember(center) { mutableStateOf(center) }
    // About 16 px of a web map at this zoom (360° span 256 × 2^zoom px).
    val step = 22.5 / (1 shl zoom.level)
    fun nudge(dLat: Double, dLon: Double) {
        point = Coordinates(point.latitude + dLat, point.longitude + dLon)
        onMoved(point)
    }
    Box(modifier.background(MaterialTheme.dorlarenColors.surface2)) {
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs),
        ) {
            Icon(
                imageVector = Icons.Filled.Place,
                contentDescription = null,
                tint = MaterialTheme.dorlarenColors.brand,
                modifier = Modifier.size(DorlarenSize.iconLarge),
            )
            Text(
                text = String.format(Locale.ROOT, "%.6f, %.6f", point.latitude, point.longitude),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.dorlarenColors.textMuted,
            )
        }
        // Compass directions keep their physical sides in right-to-left layouts.
        NudgeButton(Icons.Filled.North, R.string.core_map_move_north, Modifier.align(Alignment.TopCenter)) {
            nudge(step, 0.0)
        }
        NudgeButton(Icons.Filled.South, R.string.core_map_move_south, Modifier.align(Alignment.BottomCenter)) {
            nudge(-step, 0.0)
        }
        NudgeButton(Icons.Filled.East, R.string.core_map_move_east, Modifier.align(AbsoluteAlignment.CenterRight)) {
            nudge(0.0, step)
        }
        NudgeButton(Icons.Filled.West, R.string.core_map_move_west, Modifier.align(AbsoluteAlignment.CenterLeft)) {
            nudge(0.0, -step)
        }
    }
}

@Composable
private fun NudgeButton(icon: ImageVector, label: Int, modifier: Modifier, onClick: () -> Unit) {
    IconButton(onClick = onClick, modifier = modifier) {
        Icon(imageVector = icon, contentDescription = stringResource(label))
    }
}
