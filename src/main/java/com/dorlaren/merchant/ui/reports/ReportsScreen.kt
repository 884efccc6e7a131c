/*
 * Renders the merchant reports screen from a view model's state: a period toggle, an export
 * button, and, once a report for the selected period has loaded, cards for sales, outcomes,
 * cancellation reasons, acceptance time, top products and reviews. ReportsScreen collects the view
 * model's uiState, starts loading, and hands a finished export file to a share intent before
 * calling exportShared. ReportsScreenContent is stateless and picks one of four branches: report
 * cards, an empty message, an error with retry, or a spinner. The sales chart turns daily amounts
 * into bar heights through ReportsLogic.barFractions and exposes the whole series to screen
 * readers as one description. Chart dimensions are derived from theme tokens at the end of the
 * file.
 */
package com.dorlaren.merchant.ui.reports

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.dorlaren.core.theme.DorlarenRadius
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.theme.dorlarenColors
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SectionHeading
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.MoneyFormatter
import com.dorlaren.merchant.data.model.OrdersExport
import com.dorlaren.merchant.data.model.ReportPeriod
import com.dorlaren.merchant.data.model.StoreReportCancellationReason
import com.dorlaren.merchant.data.model.StoreReportDailySales
import com.dorlaren.merchant.data.model.StoreReportOutcomeCount
import com.dorlaren.merchant.data.model.StoreReportResponse
import com.dorlaren.merchant.data.model.StoreReportTopProduct
import java.io.File

/** Merchant performance reports screen. */
@Composable
fun ReportsScreen(
    viewModel: ReportsViewModel,
    shareIntentFor: (Context, File, String) -> Intent = OrdersExport::shareIntent,
) {
    // Every new uiState emission recomposes the screen with the latest ReportsUiState.
    val state by viewModel.uiState.collectAsState()
    // Keyed on the view model, so load runs when the screen enters composition and again only if a
    // different view model is passed in, not on every recomposition.
    LaunchedEffect(viewModel) { viewModel.load() }

    val context = LocalContext.current
    // Resolved here during composition because stringResource is composable and cannot be called
    // inside the LaunchedEffect coroutine below.
    val shareTitle = stringResource(R.string.merchant_reports_export_share_title)
    // Keyed on exportedFile, so the effect restarts only when the file reference changes; a null
    // file returns early without sharing. The same file does not trigger a second share on
    // recomposition, since the key has not changed.
    LaunchedEffect(state.exportedFile) {
        val file = state.exportedFile ?: return@LaunchedEffect
        // shareIntentFor defaults to OrdersExport::shareIntent but is a parameter so callers can
        // substitute the intent. exportShared is called only after startActivity returns, telling
        // the view model the file has been handed off.
        context.startActivity(shareIntentFor(context, file, shareTitle))
        viewModel.exportShared()
    }
    // The content receives only state and callbacks, so it can be rendered with a fixed
    // ReportsUiState without a view model.
    ReportsScreenContent(
        uiState = state,
        onPeriodSelected = viewModel::selectPeriod,
        onRetry = viewModel::load,
        onExport = viewModel::exportOrders,
    )
}

/** Stateless content, driven entirely by [ReportsUiState] and callbacks. */
@Composable
fun ReportsScreenContent(
    uiState: ReportsUiState,
    onPeriodSelected: (ReportPeriod) -> Unit = {},
    onRetry: () -> Unit = {},
    onExport: () -> Unit = {},
) {
    // A report fetched for another period is not shown.
    val report = uiState.report?.takeIf { it.period_days == uiState.period.days }
    // Branch order matters. A usable report wins over loadFailed, and the spinner is the fallback
    // for both a load in progress and a state where nothing has loaded yet.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = DorlarenSpacing.lg).testTag(ReportsTestTags.LIST),
        contentPadding = PaddingValues(top = DorlarenSpacing.sm, bottom = DorlarenSpacing.xxl),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        item {
            Text(
                stringResource(R.string.merchant_tab_reports),
                style = MaterialTheme.typography.headlineSmall,
            )
        }
        // The period toggle and export section are always shown, whatever the load state, so the
        // period can be changed or an export started while a report is loading or has failed.
        item(content = PeriodToggleItem(uiState, onPeriodSelected))
        item(content = ExportSectionItem(uiState, onExport))
        // Cards need a report whose period_days matches the selected period, no load in progress,
        // and ReportsLogic.hasActivity true. Example: switching from a 7-day to a 30-day period
        // while the 7-day report is still in state makes report null, so the spinner shows until
        // the 30-day report arrives, unless loadFailed is set.
        if (report != null && !uiState.isLoading && ReportsLogic.hasActivity(report)) {
            item(content = SalesCardItem(report))
            item(content = OutcomesCardItem(report))
            item(content = CancellationReasonsItem(report))
            item(content = AcceptanceTimeItem(report))
            item(content = TopProductsItem(report))
            item(content = ReviewsCardItem(report))
        } else if (report != null && !uiState.isLoading) {
            // A matching, loaded report without activity shows one message instead of six cards
            // full of zeros.
            item {
                Text(
                    stringResource(R.string.merchant_reports_empty),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else if (uiState.loadFailed) {
            // Reached only when no usable report is present or a load is in progress while
            // loadFailed is set.
            item(content = ReportsErrorItem(uiState, onRetry))
        } else {
            item {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(DorlarenSpacing.xxl),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}

@Composable
internal fun PeriodToggle(period: ReportPeriod, onPeriodSelected: (ReportPeriod) -> Unit) {
    // Draws one FilterChip per ReportPeriod entry in declaration order. Only the entry equal to
    // the current period is marked selected, and each chip keeps at least the touch-target height.
    Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        ReportPeriod.entries.forEach { option ->
            FilterChip(
                selected = option == period,
                onClick = { onPeriodSelected(option) },
                label = { Text(stringResource(option.labelRes)) },
                modifier = Modifier.heightIn(min = DorlarenSize.touch),
            )
        }
    }
}

@Composable
internal fun ExportSection(uiState: ReportsUiState, onExport: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
        // The button is disabled while isExporting is true, so a second export cannot start until
        // the first finishes.
        Button(
            onClick = onExport,
            enabled = !uiState.isExporting,
            modifier = Modifier.fillMaxWidth().heightIn(min = DorlarenSize.touch).testTag(ReportsTestTags.EXPORT_BUTTON),
        ) {
            if (uiState.isExporting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(DorlarenSize.icon).testTag(ReportsTestTags.EXPORT_PROGRESS),
                )
                Spacer(Modifier.size(DorlarenSpacing.sm))
                Text(stringResource(R.string.merchant_reports_export_in_progress))
            } else {
                // The idle label inserts the selected period's label, so the button names the
                // range that will be exported.
                Text(stringResource(R.string.merchant_reports_export_button, stringResource(uiState.period.labelRes)))
            }
        }
        val exportError = uiState.exportError
        if (exportError != null) {
            // A non-null message from the export error is shown as is; otherwise the error's
            // messageRes string is used. The assertive live region makes screen readers announce
            // the error as soon as it appears.
            Text(
                text = exportError.message ?: stringResource(exportError.messageRes),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .semantics { liveRegion = LiveRegionMode.Assertive }
                    .testTag(ReportsTestTags.EXPORT_ERROR),
            )
        } else {
            // The hint takes the error's place, so exactly one line is shown under the button.
            Text(
                text = stringResource(R.string.merchant_reports_export_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun ReportCard(heading: String, content: @Composable () -> Unit) {
    // Shared shell for every report card: a full-width card with padding, a section heading, then
    // the caller's content spaced by md.
    DorlarenCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(DorlarenSpacing.lg), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md)) {
            SectionHeading(heading)
            content()
        }
    }
}

@Composable
internal fun SalesCard(report: StoreReportResponse) {
    ReportCard(stringResource(R.string.merchant_reports_sales_heading)) {
        // total_sales_minor is an amount in minor units, formatted together with the report's
        // currency.
        Text(
            bidiIsolate(MoneyFormatter.format(report.total_sales_minor, report.currency)),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
        )
        SalesBarChart(days = report.daily_sales, currency = report.currency)
        // Guards first() and last(), which throw NoSuchElementException on an empty list. The two
        // labels mark the first and last day under the chart.
        if (report.daily_sales.isNotEmpty()) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    bidiIsolate(ReportsLogic.dayLabel(report.daily_sales.first().date)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    bidiIsolate(ReportsLogic.dayLabel(report.daily_sales.last().date)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The peak line is shown only when ReportsLogic.peakDay returns a day; a null result omits
        // it.
        ReportsLogic.peakDay(report.daily_sales)?.let { peak ->
            Text(
                stringResource(
                    R.string.merchant_reports_sales_peak,
                    bidiIsolate(ReportsLogic.dayLabel(peak.date)),
                    bidiIsolate(MoneyFormatter.format(peak.amount_minor, report.currency)),
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Text(
            stringResource(R.string.merchant_reports_sales_definition),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Pure-Compose equal-width bar chart. The whole series is exposed to screen readers as one
 * description (day and amount per row).
 */
@Composable
fun SalesBarChart(days: List<StoreReportDailySales>, currency: String, modifier: Modifier = Modifier) {
    // Resources are read from the composition context so the description can be built with
    // getString inside remember, where stringResource is not available.
    val resources = LocalContext.current.resources
    val total = days.sumOf { it.amount_minor }
    // Rebuilt only when currency, days or resources change. Example: three days of 100, 0 and 250
    // minor units give a summary line with the count 3 and the formatted total of 350, then one
    // line per day with its label and amount.
    val tableDescription = remember(currency, days, resources) {
        buildString {
            append(resources.getString(R.string.merchant_reports_chart_description, days.size, MoneyFormatter.format(total, currency)))
            days.forEach { day ->
                append('\n')
                append(resources.getString(R.string.merchant_reports_chart_day_description, ReportsLogic.dayLabel(day.date), MoneyFormatter.format(day.amount_minor, currency)))
            }
        }
    }
    // Recomputed only when the days list changes; one bar is drawn for each element of fractions,
    // in order.
    val fractions = remember(days) { ReportsLogic.barFractions(days) }
    val brand = MaterialTheme.dorlarenColors.brand
    val baseline = MaterialTheme.dorlarenColors.borderStrong
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(ChartHeight)
            .background(MaterialTheme.dorlarenColors.surface2, RoundedCornerShape(DorlarenRadius.medium))
            .padding(horizontal = DorlarenSpacing.sm, vertical = DorlarenSpacing.sm)
            .testTag(ReportsTestTags.SALES_CHART)
            .semantics { contentDescription = tableDescription },
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(ChartBarGap),
    ) {
        // A positive fraction fills that share of the row's height inside its padding, in the
        // brand colour. Example: 0.5 gives a half-height bar. Zero or below draws a short baseline
        // in borderStrong, so a day without sales still has a visible slot. weight(1f) gives every
        // bar the same width.
        fractions.forEach { fraction ->
            val barColor = if (fraction > 0f) brand else baseline
            Box(
                modifier = Modifier
                    .weight(1f)
                    .then(if (fraction > 0f) Modifier.fillMaxHeight(fraction) else Modifier.height(ChartBaselineHeight))
                    .background(barColor, RoundedCornerShape(topStart = DorlarenRadius.small, topEnd = DorlarenRadius.small))
                    .testTag(ReportsTestTags.SALES_BAR),
            )
        }
    }
}

@Composable
internal fun OutcomesCard(report: StoreReportResponse) {
    ReportCard(stringResource(R.string.merchant_reports_outcomes_heading)) {
        // The total order count is shown above the per-outcome rows.
        Text(
            stringResource(R.string.merchant_reports_orders_total, report.orders_total),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // One row per outcome, in the order the report lists them, labelled through
        // ReportsLogic.outcomeLabelRes.
        report.outcomes.forEach { entry ->
            OutcomeRow(entry)
        }
    }
}

@Composable
private fun OutcomeRow(count: StoreReportOutcomeCount) {
    LabelValueRow(stringResource(ReportsLogic.outcomeLabelRes(count.outcome)), count.count.toString())
}

@Composable
internal fun CancellationReasonsCard(report: StoreReportResponse) {
    ReportCard(stringResource(R.string.merchant_reports_cancellations_heading)) {
        // An empty reasons list shows a message instead of an empty card body.
        if (report.cancellation_reasons.isEmpty()) {
            Text(
                stringResource(R.string.merchant_reports_cancellations_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            report.cancellation_reasons.forEach { reason ->
                CancellationReasonRow(reason)
            }
        }
    }
}

@Composable
private fun CancellationReasonRow(reason: StoreReportCancellationReason) {
    // The reason label is shown as it appears in the report rather than from a string resource.
    LabelValueRow(reason.label, reason.count.toString())
}

@Composable
internal fun AcceptanceTimeCard(averageSeconds: Int?) {
    ReportCard(stringResource(R.string.merchant_reports_acceptance_heading)) {
        // A null average means no acceptance time is available and shows the "none" text; any
        // value goes through ReportsLogic.durationOf and is rendered as one of the duration
        // strings.
        if (averageSeconds == null) {
            Text(
                stringResource(R.string.merchant_reports_acceptance_none),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            Text(
                reportDurationText(ReportsLogic.durationOf(averageSeconds)),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * The when has no else branch, so adding a ReportDuration subtype stops this from compiling until
 * a matching string is added. Each variant picks the resource whose arguments match its fields.
 */
@Composable
private fun reportDurationText(duration: ReportDuration): String = when (duration) {
    is ReportDuration.Seconds -> stringResource(R.string.merchant_reports_duration_seconds, duration.seconds)
    is ReportDuration.Minutes -> stringResource(R.string.merchant_reports_duration_minutes, duration.minutes)
    is ReportDuration.MinutesAndSeconds -> stringResource(R.string.merchant_reports_duration_minutes_seconds, duration.minutes, duration.seconds)
    is ReportDuration.Hours -> stringResource(R.string.merchant_reports_duration_hours, duration.hours)
    is ReportDuration.HoursAndMinutes -> stringResource(R.string.merchant_reports_duration_hours_minutes, duration.hours, duration.minutes)
}

@Composable
internal fun TopProductsCard(products: List<StoreReportTopProduct>) {
    ReportCard(stringResource(R.string.merchant_reports_top_products_heading)) {
        // An empty product list shows a message; otherwise each product is listed with its name
        // and a quantity string.
        if (products.isEmpty()) {
            Text(
                stringResource(R.string.merchant_reports_top_products_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            products.forEach { product ->
                LabelValueRow(
                    bidiIsolate(product.name),
                    stringResource(R.string.merchant_reports_top_products_quantity, product.quantity),
                )
            }
        }
    }
}

@Composable
internal fun ReviewsCard(report: StoreReportResponse) {
    ReportCard(stringResource(R.string.merchant_reports_reviews_heading)) {
        // Copied to a local val so the null check smart-casts average for averageStarsText.
        val average = report.reviews.average_stars
        // Both a non-zero count and a non-null average are required; either one alone falls
        // through to the "none" text.
        if (report.reviews.count != 0 && average != null) {
            val averageText = ReportsLogic.averageStarsText(average)
            Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm), verticalAlignment = Alignment.CenterVertically) {
                // The icon is decorative with a null contentDescription, because the text next to
                // it carries the value for screen readers.
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                    tint = MaterialTheme.dorlarenColors.starFilled,
                    modifier = Modifier.size(DorlarenSize.icon),
                )
                Text(
                    stringResource(R.string.merchant_reviews_average_value, averageText),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                )
            }
            Text(
                stringResource(R.string.merchant_reviews_count, report.reviews.count),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            Text(
                stringResource(R.string.merchant_reports_reviews_none),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun LabelValueRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes all remaining width through weight(1f). A long label wraps instead of
        // pushing the end-aligned value off the row.
        Text(
            label,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.weight(1f),
        )
        Text(
            bidiIsolate(value),
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
        )
    }
}

@Composable
internal fun ReportsErrorState(message: String, onRetry: () -> Unit) {
    // Centres the error message above a retry button that keeps at least the touch-target height.
    Column(
        modifier = Modifier.fillMaxWidth().padding(DorlarenSpacing.xxl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            message,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.error,
        )
        Spacer(Modifier.height(DorlarenSpacing.md))
        Button(onClick = onRetry, modifier = Modifier.heightIn(min = DorlarenSize.touch)) {
            Text(stringResource(R.string.merchant_retry_button))
        }
    }
}

/**
 * Chart height is three touch targets, the bar gap is half of xs, and the zero-sales baseline is
 * two border widths.
 */
private val ChartHeight = DorlarenSize.touch * CHART_HEIGHT_IN_TOUCH_TARGETS
private val ChartBarGap = DorlarenSpacing.xs / CHART_BAR_GAP_DIVISOR
private val ChartBaselineHeight = DorlarenSize.border * CHART_BASELINE_IN_BORDERS

/**
 * These are const vals, which the compiler inlines, so the vals above can use them even though
 * they are declared later in the file.
 */
private const val CHART_HEIGHT_IN_TOUCH_TARGETS = 3
private const val CHART_BAR_GAP_DIVISOR = 2
private const val CHART_BASELINE_IN_BORDERS = 2
