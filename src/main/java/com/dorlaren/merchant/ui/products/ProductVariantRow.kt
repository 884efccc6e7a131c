/*
 * Renders one product variant as a stateless row: a header with the variant label, an optional
 * default badge and either an availability switch or a progress spinner, and below it either the
 * formatted price or an inline price editor. All state arrives as parameters, and every user
 * action leaves through callbacks keyed by the variant id, so the caller owns both the editing
 * state and the set of pending availability toggles. The isEditing flag picks which lower half is
 * shown, and editingPriceInput and editingPriceErrorRes are read only while it is true.
 */
package com.dorlaren.merchant.ui.products

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.MoneyFormatter
import com.dorlaren.merchant.data.model.ProductVariant
import com.dorlaren.merchant.ui.components.DorlarenIcon
import com.dorlaren.merchant.ui.components.DorlarenIconButton
import com.dorlaren.merchant.ui.components.DorlarenIcons
import com.dorlaren.merchant.ui.components.DorlarenSwitch

/**
 * The row never enters edit mode by itself; it only reports the request through
 * onStartEditingPrice with the id and the current minor-unit amount, which may be null, and waits
 * for the caller to pass isEditing as true.
 */
@Composable
internal fun ProductVariantRow(
    isEditing: Boolean,
    editingPriceInput: String,
    variant: ProductVariant,
    editingPriceErrorRes: Int?,
    onPriceInputChange: (String) -> Unit,
    onConfirmPriceEdit: (String) -> Unit,
    onCancelPriceEdit: () -> Unit,
    onStartEditingPrice: (String, Int?) -> Unit,
    pendingVariantIds: Set<String>,
    onToggleVariantAvailability: (String) -> Unit,
    variantLabel: String,
) {
    Column(modifier = Modifier.padding(DorlarenSpacing.sm)) {
        // Variant header: name with default badge (left), availability switch or progress (right)
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // Weight 1f lets the label side take all leftover width, so the switch or spinner on
            // the right keeps its own size.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The label's own weight pushes the default badge to the end of the left side and
                // makes a long label give up space before the badge does.
                Text(
                    text = variantLabel,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = if (variant.is_default) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.weight(1f),
                )
                if (variant.is_default) {
                    Spacer(Modifier.width(6.dp))
                    Surface(
                        shape = MaterialTheme.shapes.extraSmall,
                        color = MaterialTheme.colorScheme.secondaryContainer,
                    ) {
                        Text(
                            text = stringResource(R.string.merchant_default_variant),
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                        )
                    }
                }
            }

            // While this variant's id is in pendingVariantIds, the switch is swapped for a 20dp
            // spinner, so no second toggle can be sent until the caller removes the id.
            if (variant.id in pendingVariantIds) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp))
            } else {
                // The new checked value from the switch is dropped and only the id is reported, so
                // the caller decides the new availability from its own data.
                DorlarenSwitch(
                    variant.availability.is_available,
                    onCheckedChange = { onToggleVariantAvailability(variant.id) },
                    contentDescription =
                        stringResource(
                            R.string.merchant_product_availability_toggle_name,
                            variantLabel,
                        ),
                )
            }
        }

        Spacer(Modifier.height(DorlarenSpacing.xs))

        if (isEditing) {
            // The confirm callback receives only the id, not the text; the caller reads the
            // entered value from the editingPriceInput it already holds.
            InlinePriceEditor(
                value = editingPriceInput,
                currency = variant.price.currency,
                errorRes = editingPriceErrorRes,
                onValueChange = onPriceInputChange,
                onConfirm = { onConfirmPriceEdit(variant.id) },
                onCancel = onCancelPriceEdit,
            )
        } else {
            // Price (Right)
            Row(
                modifier = Modifier.fillMaxWidth().clickable {
                    // Tapping anywhere on the price row starts editing, with the same arguments as
                    // the edit button below.
                    onStartEditingPrice(variant.id, variant.price.amount_minor)
                },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End,
            ) {
                // A null amount_minor shows the price-on-request string instead of a number;
                // otherwise the formatted amount is bidi-isolated so its symbol and digits keep
                // their order inside right-to-left text.
                val priceText = variant.price.amount_minor?.let {
                    bidiIsolate(MoneyFormatter.format(it, variant.price.currency))
                } ?: stringResource(R.string.merchant_price_on_request)

                Text(
                    text = priceText,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(DorlarenSpacing.xs))
                // The explicit edit button calls the same callback as the row click, so both paths
                // start editing the same way.
                DorlarenIconButton(
                    onClick = { onStartEditingPrice(variant.id, variant.price.amount_minor) },
                    content = { DorlarenIcon(DorlarenIcons.Edit, null, Modifier.size(18.dp)) },
                )
            }
        }
    }
}
