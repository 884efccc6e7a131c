/*
 * Shows an order status as a small coloured label. The status string is looked up once in
 * OrderStatusPresentations, which supplies both the label resource and a tone. colorsForTone then
 * turns that tone into a container and content colour pair from the current Material colour
 * scheme.
 */
package com.dorlaren.merchant.ui.orders

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dorlaren.merchant.data.model.OrderStatusPresentations
import com.dorlaren.merchant.data.model.OrderStatusTone

@Composable
fun StatusChip(status: String) {
    // Label and colours come from this one presentation, so they cannot disagree for a given
    // status.
    val presentation = OrderStatusPresentations.forStatus(status)
    // The first colour fills the Surface and the second colours the text.
    val (containerColor, contentColor) = colorsForTone(presentation.tone)
    Surface(
        shape = MaterialTheme.shapes.small,
        color = containerColor,
    ) {
        Text(
            text = stringResource(presentation.labelRes),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.SemiBold,
            color = contentColor,
        )
    }
}

@Composable
private fun colorsForTone(tone: OrderStatusTone): Pair<Color, Color> {
    val scheme = MaterialTheme.colorScheme
    // This when has no else branch, so adding an OrderStatusTone fails to compile until it gets a
    // colour pair here.
    return when (tone) {
        OrderStatusTone.PRIMARY ->
            scheme.primaryContainer to scheme.onPrimaryContainer

        OrderStatusTone.SECONDARY ->
            scheme.secondaryContainer to scheme.onSecondaryContainer

        OrderStatusTone.ATTENTION ->
            scheme.tertiaryContainer to scheme.onTertiaryContainer

        // DONE uses the neutral surface variant rather than an accent colour.
        OrderStatusTone.DONE ->
            scheme.surfaceVariant to scheme.onSurfaceVariant

        OrderStatusTone.NEGATIVE ->
            scheme.errorContainer to scheme.onErrorContainer
    }
}
