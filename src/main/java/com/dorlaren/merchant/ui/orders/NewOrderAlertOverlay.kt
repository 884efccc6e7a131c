/*
 * Shows a full-screen alert for a new order whenever OrderAlertCenter.current holds one, and loads
 * a compact summary of that order through the repository. NewOrderAlertOverlay collects the alert,
 * keeps its summary state and loading effect keyed by the order id, and hands plain values plus
 * two callbacks to NewOrderAlertCardContent. The card chooses between the loaded summary, an
 * unavailable message and a spinner, and NewOrderAlertSummary draws the fulfilment method, town,
 * item count and total. Opening dismisses the alert before navigating, while muting only cancels
 * the system notification and does not dismiss the alert here.
 */
package com.dorlaren.merchant.ui.orders

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeliveryDining
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.MoneyFormatter
import com.dorlaren.merchant.data.model.OrderNumberLogic
import com.dorlaren.merchant.data.model.OrderResponse
import com.dorlaren.merchant.data.repository.MerchantRepository
import com.dorlaren.merchant.notification.NotificationHelper
import com.dorlaren.merchant.notification.OrderAlertCenter

/**
 * Full-screen in-app alert shown while an alert is active in [OrderAlertCenter.current].
 * Shows nothing when there is no current alert.
 */
@Composable
fun NewOrderAlertOverlay(
    repository: MerchantRepository,
    /** The merchant currency for the compact order summary, or null while unknown. */
    currency: String?,
    onOpenOrder: (String) -> Unit,
) {
    // Each new emission recomposes the overlay; when the current alert is null, the early return
    // emits no UI at all.
    val alert = OrderAlertCenter.current.collectAsState().value ?: return
    val context = LocalContext.current
    // Keying remember on the order id resets the summary to null when a different alert arrives,
    // so a previous order's summary never appears under the new number.
    var summary by remember(alert.orderId) { mutableStateOf<OrderResponse?>(null) }
    // Reset together with the summary for the same reason, so a failure for one order does not
    // mark the next order's summary as unavailable.
    var summaryUnavailable by remember(alert.orderId) { mutableStateOf(false) }

    // Best-effort compact summary; on failure the card shows that the summary
    // is unavailable, while the alert and its buttons stay usable.
    LaunchedEffect(alert.orderId) {
        // The effect is keyed on the same id, so a new alert cancels any load still running for
        // the old one and starts a fresh load; success fills summary and failure only sets the
        // flag.
        repository.getOrder(alert.orderId)
            .onSuccess { summary = it }
            .onFailure { summaryUnavailable = true }
    }

    // The scrim colour at 70% alpha dims whatever is behind the card, and fillMaxSize stretches
    // this layer over the whole screen.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.scrim.copy(alpha = 0.70f)) {
        Box(Modifier.fillMaxSize().padding(DorlarenSpacing.xxl), contentAlignment = Alignment.Center) {
            // Until the load succeeds, summary is null and the number comes from the alert itself;
            // once it loads, OrderNumberLogic.display derives the number from the order's
            // store_order_number and display_number instead.
            NewOrderAlertCardContent(
                // The alert payload's display number, refined by the loaded summary
                // when available.
                displayNumber = summary?.let { OrderNumberLogic.display(it.store_order_number, it.display_number) }
                    ?: alert.displayNumber,
                order = summary,
                summaryUnavailable = summaryUnavailable,
                currency = currency,
                onOpenClick = {
                    // Dismiss first so the overlay hides as soon as the order opens.
                    OrderAlertCenter.dismiss(alert.orderId)
                    onOpenOrder(alert.orderId)
                },
                onMuteClick = {
                    // Mutes only the notification; does not dismiss the alert or open the order.
                    NotificationHelper.cancelOrderNotification(context, alert.orderId)
                },
            )
        }
    }
}

/**
 * Stateless card that takes every value and action as a parameter, so it can be rendered with
 * fixed inputs, independent of the alert center or the repository.
 */
@Composable
fun NewOrderAlertCardContent(
    displayNumber: String,
    order: OrderResponse?,
    summaryUnavailable: Boolean,
    currency: String?,
    onOpenClick: () -> Unit,
    onMuteClick: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(Modifier.padding(DorlarenSpacing.xxl)) {
            Text(
                // Bidi-isolated so the display number renders correctly inside translated text.
                stringResource(R.string.merchant_order_card_number, bidiIsolate(displayNumber)),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )

            Spacer(Modifier.height(DorlarenSpacing.lg))

            // Branch order matters: a loaded order wins over the flag. For example, summary null
            // with the flag false shows the spinner, and a failed load sets the flag to true,
            // which shows the unavailable text.
            when {
                order != null -> NewOrderAlertSummary(order, currency)
                // The order couldn't be loaded; the order can still be opened below.
                summaryUnavailable -> Text(
                    stringResource(R.string.merchant_new_order_alert_summary_unavailable),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> Row(verticalAlignment = Alignment.CenterVertically) {
                    // The 18.dp size matches the icons in the summary rows, so the spinner takes
                    // up roughly one row of the summary.
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                }
            }

            Spacer(Modifier.height(DorlarenSpacing.xxl))

            // Primary: open the order.
            Button(
                onClick = onOpenClick,
                modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.touch),
            ) { Text(stringResource(R.string.merchant_new_order_alert_open_button)) }

            Spacer(Modifier.height(DorlarenSpacing.sm))

            // Secondary: mute only the system notification.
            OutlinedButton(
                onClick = onMuteClick,
                modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.touch),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
            ) { Text(stringResource(R.string.merchant_new_order_alert_mute)) }
        }
    }
}

/**
 * Renders two icon rows and the total for a loaded order; it takes the order and currency as
 * parameters and keeps no state of its own.
 */
@Composable
fun NewOrderAlertSummary(order: OrderResponse, currency: String?) {
    // Only the exact string "delivery" counts as delivery; any other value, including a different
    // letter case, gets the pickup icon and label.
    val isDelivery = order.fulfilment_method == "delivery"
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = if (isDelivery) Icons.Outlined.DeliveryDining else Icons.Outlined.ShoppingBag,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(DorlarenSpacing.sm))
            // weight(1f) gives the text column whatever width is left after the icon and spacer,
            // so long town names wrap rather than push past the card.
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(if (isDelivery) R.string.merchant_order_fulfilment_delivery else R.string.merchant_order_fulfilment_pickup),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The town line depends only on delivery_town being non-null, not on isDelivery,
                // so a pickup order that carries a town still shows it.
                order.delivery_town?.let {
                    Text(
                        it.name,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        Spacer(Modifier.height(DorlarenSpacing.sm))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.Receipt, contentDescription = null, modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(DorlarenSpacing.sm))
            // The count is the number of entries in the items list, passed as the format argument
            // of the string resource.
            Text(stringResource(R.string.merchant_order_items_count, order.items.size), Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(DorlarenSpacing.sm))
        // The total is kept in minor units and formatted with the merchant currency passed down
        // from the overlay, which may still be null here.
        Text(
            // Bidi-isolated so the formatted total keeps its order inside RTL text.
            bidiIsolate(MoneyFormatter.format(order.total_minor, currency)),
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )
    }
}
