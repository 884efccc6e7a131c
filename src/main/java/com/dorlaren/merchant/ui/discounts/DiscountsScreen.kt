/*
 * Shows the store's discounts and coupons from one view model state. DiscountsScreen chooses the
 * body: the open form, a skeleton while loading, a full-screen error with retry, or a tab row over
 * a lazy list. DiscountCard and CouponCard draw single offers through the shared helpers
 * valueText, datesText and OfferStatus. Tapping a card or the floating button opens DiscountForm.
 * Every field in the form reads from the state and writes back through a view model setter, so the
 * view model owns all form data. Messages from the view model reach a snackbar through one effect,
 * which calls clearMessages after each snackbar.
 */
package com.dorlaren.merchant.ui.discounts

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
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
import androidx.compose.ui.text.input.KeyboardType
import com.dorlaren.core.theme.DorlarenSize
import com.dorlaren.core.theme.DorlarenSpacing
import com.dorlaren.core.ui.DorlarenCard
import com.dorlaren.core.ui.SkeletonList
import com.dorlaren.core.ui.bidiIsolate
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.CouponResponse
import com.dorlaren.merchant.data.model.DiscountResponse
import com.dorlaren.merchant.data.model.PriceParser
import com.dorlaren.merchant.ui.components.BackNavigationIcon
import com.dorlaren.merchant.ui.components.ErrorSupportingText
import com.dorlaren.merchant.ui.components.StatusPill
import com.dorlaren.merchant.ui.components.StatusTone

/**
 * Discounts and coupons of the store: two tabs of lists, and one create/edit form that replaces
 * the lists while it is open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiscountsScreen(viewModel: DiscountsViewModel, onBack: () -> Unit) {
    // Every part of the screen, including the form, reads this one collected state.
    val uiState by viewModel.uiState.collectAsState()
    // remember keeps the same host across recompositions, so a snackbar already showing survives
    // them.
    val snackbarHostState = remember { SnackbarHostState() }
    // The context is captured here because stringResource is composable and cannot be called
    // inside the effect's coroutine.
    val context = LocalContext.current

    // One message per pass, cleared once seen; a failed load shows its error full-screen instead.
    LaunchedEffect(uiState.errorMessage, uiState.errorRes, uiState.successRes) {
        // Precedence is errorMessage, then errorRes, then successRes: with both errorRes and
        // successRes set, only the error text is shown.
        val message = uiState.errorMessage
            ?: uiState.errorRes?.let { context.getString(it) }
            ?: uiState.successRes?.let { context.getString(it) }
        // showSnackbar suspends until the snackbar goes away, so clearMessages runs afterwards. If
        // any key changes first, the effect is cancelled before clearing and restarts with the
        // newer message.
        if (message != null && !uiState.loadFailed) {
            snackbarHostState.showSnackbar(message)
            viewModel.clearMessages()
        }
    }
    // Back from the form returns to the lists.
    BackHandler(enabled = uiState.isFormOpen) { viewModel.closeForm() }

    // Coupon-ness is checked before the editing ids. For example, formIsCoupon false with a
    // non-null editingDiscountId gives the discount edit title, and editingCouponId is looked at
    // only for coupons.
    val formTitle = when {
        uiState.formIsCoupon && uiState.editingCouponId != null -> R.string.merchant_coupons_edit_title
        uiState.formIsCoupon -> R.string.merchant_coupons_add_title
        uiState.editingDiscountId != null -> R.string.merchant_discounts_edit_title
        else -> R.string.merchant_discounts_add_title
    }
    // When the form is open, the top bar's back icon calls closeForm, as the BackHandler does;
    // otherwise it calls onBack and leaves the screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(stringResource(if (uiState.isFormOpen) formTitle else R.string.merchant_discounts_title))
                },
                navigationIcon = { BackNavigationIcon(if (uiState.isFormOpen) viewModel::closeForm else onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            if (!uiState.isFormOpen && !uiState.isLoading && !uiState.loadFailed) {
                // The button follows the selected tab: COUPONS opens the coupon form and DISCOUNTS
                // the discount form. It is hidden while the form is open, while loading and after
                // a failed load.
                val coupons = uiState.selectedTab == DiscountsTab.COUPONS
                ExtendedFloatingActionButton(
                    onClick = if (coupons) viewModel::openCreateCouponForm else viewModel::openCreateDiscountForm,
                    icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                    text = {
                        Text(
                            stringResource(
                                if (coupons) R.string.merchant_coupons_add_title
                                else R.string.merchant_discounts_add_action,
                            ),
                        )
                    },
                )
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Order decides ties: an open form wins over isLoading, so starting a reload does not
            // replace the form, and loading wins over loadFailed.
            when {
                uiState.isFormOpen -> DiscountForm(uiState, viewModel)
                uiState.isLoading -> SkeletonList()
                // A failed load takes the whole body, and the snackbar effect above stays silent
                // in this state.
                uiState.loadFailed -> Column(
                    modifier = Modifier.fillMaxSize().padding(DorlarenSpacing.xxl),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Uses the server text first, then the resource, and falls back to the generic
                    // error when neither is set.
                    Text(
                        uiState.errorMessage ?: stringResource(uiState.errorRes ?: R.string.merchant_error_generic),
                        color = MaterialTheme.colorScheme.error,
                    )
                    // Retry calls load again.
                    Button(onClick = viewModel::load, modifier = Modifier.padding(top = DorlarenSpacing.md)) {
                        Text(stringResource(R.string.merchant_retry_button))
                    }
                }
                else -> Column(Modifier.fillMaxSize()) {
                    // The index is the enum ordinal, and tabs are emitted in entries order below,
                    // so the position of each tab always matches its ordinal.
                    SecondaryTabRow(selectedTabIndex = uiState.selectedTab.ordinal) {
                        DiscountsTab.entries.forEach { tab ->
                            Tab(
                                selected = tab == uiState.selectedTab,
                                onClick = { viewModel.selectTab(tab) },
                                text = {
                                    Text(
                                        stringResource(
                                            if (tab == DiscountsTab.DISCOUNTS) R.string.merchant_discounts_tab_discounts
                                            else R.string.merchant_discounts_tab_coupons,
                                        ),
                                    )
                                },
                            )
                        }
                    }
                    // Both tabs share this list; only the items emitted inside it change with the
                    // selected tab.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(DorlarenSpacing.lg),
                        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
                    ) {
                        if (uiState.selectedTab == DiscountsTab.DISCOUNTS) {
                            // The empty text is added as its own item before items(); with an
                            // empty list items() adds nothing, so only this line shows.
                            if (uiState.discounts.isEmpty()) {
                                item { Text(stringResource(R.string.merchant_discounts_empty)) }
                            }
                            // Keys are offer ids, which keeps each card's state with its offer
                            // when the list changes. Lazy lists throw on a repeated key, so ids
                            // must be unique within the list.
                            items(uiState.discounts, key = { it.id }) { discount ->
                                DiscountCard(
                                    discount,
                                    uiState,
                                    onEdit = { viewModel.openEditDiscountForm(discount) },
                                    onEnd = { viewModel.endDiscount(discount.id) },
                                )
                            }
                        } else {
                            // Coupons mirror the discount branch, with their own empty text.
                            if (uiState.coupons.isEmpty()) {
                                item { Text(stringResource(R.string.merchant_coupons_empty)) }
                            }
                            // Keyed by coupon id under the same uniqueness rule. Toggling the
                            // switch passes the new checked value to setCouponEnabled for this
                            // coupon.
                            items(uiState.coupons, key = { it.id }) { coupon ->
                                CouponCard(
                                    coupon,
                                    uiState.currency,
                                    onEdit = { viewModel.openEditCouponForm(coupon) },
                                    onEnabledChange = { viewModel.setCouponEnabled(coupon.id, it) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Percentages are hundredths of a percent; other values are minor currency units. */
private fun valueText(discountType: String, value: Int, currency: String): String =
    if (discountType == "percentage") "${PriceParser.formatMinorToInput(value)}%"
    else PriceParser.formatMinorToDisplay(value, currency)

/**
 * take(10) keeps the leading yyyy-MM-dd part of a timestamp string, and shorter strings are kept
 * whole. A null end leaves nothing after the dash, so an open-ended offer reads as its start date
 * followed by a bare dash.
 */
private fun datesText(startsAt: String, endsAt: String?): String =
    "${startsAt.take(10)} – ${endsAt?.take(10).orEmpty()}"

/**
 * Shared by both cards: enabled shows the active label in the Success tone, otherwise the ended
 * label in the Neutral tone.
 */
@Composable
private fun OfferStatus(enabled: Boolean) {
    StatusPill(
        text = stringResource(
            if (enabled) R.string.merchant_discounts_status_active else R.string.merchant_discounts_status_ended,
        ),
        tone = if (enabled) StatusTone.Success else StatusTone.Neutral,
    )
}

/**
 * A tap anywhere on the card opens it for editing; the end action appears only while the discount
 * is enabled.
 */
@Composable
private fun DiscountCard(
    discount: DiscountResponse,
    uiState: DiscountsUiState,
    onEdit: () -> Unit,
    onEnd: () -> Unit,
) {
    // Any scope other than "product" or "category" falls back to the store label.
    val scopeLabel = stringResource(
        when (discount.scope) {
            "product" -> R.string.merchant_discounts_scope_product
            "category" -> R.string.merchant_discounts_scope_category
            else -> R.string.merchant_discounts_scope_store
        },
    )
    // The target's name, when the product or category is among the loaded ones.
    val target = when (discount.scope) {
        "product" -> uiState.products.firstOrNull { it.id == discount.scope_ref }?.name?.value
        "category" -> uiState.categories.firstOrNull { it.id == discount.scope_ref }?.name
        else -> null
    }
    // The clickable modifier covers the whole card, so tapping anywhere on it calls onEdit.
    DorlarenCard(Modifier.fillMaxWidth().clickable(onClick = onEdit)) {
        Column(Modifier.padding(DorlarenSpacing.lg), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the value text the remaining width, which pushes the status
                // pill to the end of the row.
                Text(
                    valueText(discount.discount_type, discount.value, uiState.currency),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f),
                )
                OfferStatus(discount.is_enabled)
            }
            // With a resolved target this reads as the scope label, a colon and the target's name;
            // without one, only the scope label is shown.
            Text(if (target != null) "$scopeLabel: ${bidiIsolate(target)}" else scopeLabel)
            Text(datesText(discount.starts_at, discount.ends_at), style = MaterialTheme.typography.bodySmall)
            // Ended discounts get no end button; they are still shown, with the ended pill.
            if (discount.is_enabled) {
                TextButton(onClick = onEnd, modifier = Modifier.heightIn(min = DorlarenSize.touch)) {
                    Text(stringResource(R.string.merchant_discounts_end_action))
                }
            }
        }
    }
}

/**
 * Shows the coupon's code, value, status switch, optional limits and dates; a tap on the card
 * opens it for editing.
 */
@Composable
private fun CouponCard(
    coupon: CouponResponse,
    currency: String,
    onEdit: () -> Unit,
    onEnabledChange: (Boolean) -> Unit,
) {
    // Only the limits the coupon has, each as "label: value".
    val money = { minor: Int -> PriceParser.formatMinorToDisplay(minor, currency) }
    // listOfNotNull drops each absent limit. For example, a coupon with only total_usage_limit 50
    // yields one pair, the total-limit label with "50". Money limits are formatted with the store
    // currency, and counts with toString.
    val limits = listOfNotNull(
        coupon.minimum_order_minor?.let { R.string.merchant_coupons_minimum_order_label to money(it) },
        coupon.max_discount_minor?.let { R.string.merchant_coupons_max_discount_label to money(it) },
        coupon.total_usage_limit?.let { R.string.merchant_coupons_total_limit_label to it.toString() },
        coupon.per_customer_limit?.let { R.string.merchant_coupons_per_customer_limit_label to it.toString() },
    )
    // The whole card opens the edit form, while the Switch inside handles enabling on its own.
    DorlarenCard(Modifier.fillMaxWidth().clickable(onClick = onEdit)) {
        Column(Modifier.padding(DorlarenSpacing.lg), verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.xs)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm),
            ) {
                // weight(1f) lets the code and value take the free width, leaving the pill and
                // switch at their natural sizes.
                Column(Modifier.weight(1f)) {
                    Text(
                        bidiIsolate(coupon.code),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(valueText(coupon.discount_type, coupon.value, currency))
                }
                OfferStatus(coupon.is_enabled)
                // The checked state comes from the coupon itself, so the switch moves only once
                // the view model's list reports the new is_enabled.
                Switch(checked = coupon.is_enabled, onCheckedChange = onEnabledChange)
            }
            // Labels are resolved here, in composition, because the pairs above hold resource ids.
            limits.forEach { (label, value) ->
                Text("${stringResource(label)}: $value", style = MaterialTheme.typography.bodySmall)
            }
            Text(datesText(coupon.starts_at, coupon.ends_at), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Every input reads its value from uiState and sends edits through a view model setter. The only
 * local state is the picker's expanded flag.
 */
@Composable
private fun DiscountForm(uiState: DiscountsUiState, viewModel: DiscountsViewModel) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(DorlarenSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(DorlarenSpacing.md),
    ) {
        // Coupons take a code field in place of the scope choice.
        if (uiState.formIsCoupon) {
            FormField(uiState.formCode, viewModel::setFormCode, R.string.merchant_coupons_code_label)
        } else {
            Text(stringResource(R.string.merchant_discounts_scope_label), style = MaterialTheme.typography.labelLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
                // One chip per scope option; the chip equal to formScope shows as selected.
                DiscountScopeOption.entries.forEach { scope ->
                    FilterChip(
                        selected = uiState.formScope == scope,
                        onClick = { viewModel.setFormScope(scope) },
                        label = {
                            Text(
                                stringResource(
                                    when (scope) {
                                        DiscountScopeOption.STORE -> R.string.merchant_discounts_scope_store
                                        DiscountScopeOption.PRODUCT -> R.string.merchant_discounts_scope_product
                                        DiscountScopeOption.CATEGORY -> R.string.merchant_discounts_scope_category
                                    },
                                ),
                            )
                        },
                    )
                }
            }
            // A target picker appears only for product and category scopes; the store scope has no
            // target.
            when (uiState.formScope) {
                // Options are id and name pairs; picking one passes its id to setFormScopeRef.
                DiscountScopeOption.PRODUCT -> ScopeRefPicker(
                    label = R.string.merchant_discounts_scope_product,
                    options = uiState.products.map { it.id to it.name.value },
                    selectedId = uiState.formScopeRef,
                    onSelect = viewModel::setFormScopeRef,
                )
                DiscountScopeOption.CATEGORY -> ScopeRefPicker(
                    label = R.string.merchant_discounts_scope_category,
                    options = uiState.categories.map { it.id to it.name },
                    selectedId = uiState.formScopeRef,
                    onSelect = viewModel::setFormScopeRef,
                )
                DiscountScopeOption.STORE -> Unit
            }
        }
        // The type chips send the raw strings "percentage" and "fixed_amount" to
        // setFormDiscountType; valueText tests for the same "percentage" value.
        Text(stringResource(R.string.merchant_discounts_type_label), style = MaterialTheme.typography.labelLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
            listOf(
                "percentage" to R.string.merchant_discounts_type_percentage,
                "fixed_amount" to R.string.merchant_discounts_type_fixed_amount,
            ).forEach { (type, label) ->
                FilterChip(
                    selected = uiState.formDiscountType == type,
                    onClick = { viewModel.setFormDiscountType(type) },
                    label = { Text(stringResource(label)) },
                )
            }
        }
        // The type picks the value label and the suffix: "%" for percentage, otherwise the store
        // currency.
        val percentage = uiState.formDiscountType == "percentage"
        FormField(
            uiState.formValueInput,
            viewModel::setFormValueInput,
            if (percentage) R.string.merchant_discounts_value_percentage_label
            else R.string.merchant_discounts_value_amount_label,
            KeyboardType.Decimal,
            suffix = if (percentage) "%" else uiState.currency,
        )
        // Date fields use the default text keyboard and show the date placeholder while empty.
        FormField(
            uiState.formStartsAt, viewModel::setFormStartsAt, R.string.merchant_discounts_starts_at_label, date = true,
        )
        // For coupons the end-date label says the date is required; for discounts it says
        // optional.
        FormField(
            uiState.formEndsAt,
            viewModel::setFormEndsAt,
            if (uiState.formIsCoupon) R.string.merchant_discounts_ends_at_label_required
            else R.string.merchant_discounts_ends_at_label_optional,
            date = true,
        )
        // Coupon-only limits: the money fields use the Decimal keyboard with a currency suffix,
        // the count fields the Number keyboard with no suffix.
        if (uiState.formIsCoupon) {
            FormField(
                uiState.formMinimumInput, viewModel::setFormMinimumInput,
                R.string.merchant_coupons_minimum_order_label, KeyboardType.Decimal, uiState.currency,
            )
            FormField(
                uiState.formMaxDiscountInput, viewModel::setFormMaxDiscountInput,
                R.string.merchant_coupons_max_discount_label, KeyboardType.Decimal, uiState.currency,
            )
            FormField(
                uiState.formTotalUsageLimitInput, viewModel::setFormTotalUsageLimitInput,
                R.string.merchant_coupons_total_limit_label, KeyboardType.Number,
            )
            FormField(
                uiState.formPerCustomerLimitInput, viewModel::setFormPerCustomerLimitInput,
                R.string.merchant_coupons_per_customer_limit_label, KeyboardType.Number,
            )
        }
        // A server message wins over the local validation resource.
        (uiState.formError ?: uiState.formErrorRes?.let { stringResource(it) })?.let { ErrorSupportingText(it) }
        // Cancel stays enabled during a save; only the save button is gated.
        Row(horizontalArrangement = Arrangement.spacedBy(DorlarenSpacing.sm)) {
            TextButton(onClick = viewModel::closeForm, modifier = Modifier.heightIn(min = DorlarenSize.touch)) {
                Text(stringResource(R.string.merchant_action_cancel))
            }
            // Disabled while formIsSaving is true, so a save in progress cannot be started a
            // second time from this button.
            Button(
                onClick = viewModel::save,
                enabled = !uiState.formIsSaving,
                modifier = Modifier.heightIn(min = DorlarenSize.touch),
            ) { Text(stringResource(R.string.merchant_discounts_save_action)) }
        }
    }
}

/** Dates are typed as yyyy-MM-dd, the form the view model turns into UTC day bounds. */
@Composable
private fun FormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: Int,
    keyboardType: KeyboardType = KeyboardType.Text,
    suffix: String? = null,
    date: Boolean = false,
) {
    // The placeholder is set only for date fields and the suffix only when one is passed;
    // otherwise both slots stay empty.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(label)) },
        placeholder = if (date) {
            { Text(stringResource(R.string.merchant_discounts_date_placeholder)) }
        } else {
            null
        },
        suffix = suffix?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * A read-only dropdown of id and name pairs that reports the chosen id through onSelect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ScopeRefPicker(
    label: Int,
    options: List<Pair<String, String>>,
    selectedId: String?,
    onSelect: (String) -> Unit,
) {
    // The open or closed state lives only in this composable, and the view model never sees it.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // Shows the name whose id equals selectedId. When selectedId is null or not among the
        // options the field is empty. PrimaryNotEditable makes the field open the menu instead of
        // taking typed text.
        OutlinedTextField(
            value = options.firstOrNull { it.first == selectedId }?.second.orEmpty(),
            onValueChange = {},
            readOnly = true,
            label = { Text(stringResource(label)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        // Dismissing the menu, for example by tapping outside it, only closes it without a
        // selection.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Picking an item reports its id and then closes the menu.
            options.forEach { (id, name) ->
                DropdownMenuItem(
                    text = { Text(bidiIsolate(name)) },
                    onClick = {
                        onSelect(id)
                        expanded = false
                    },
                )
            }
        }
    }
}
