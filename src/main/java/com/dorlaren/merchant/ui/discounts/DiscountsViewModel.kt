/*
 * Loads a merchant's discounts, coupons, products and product categories, and drives one shared
 * form that creates or edits either a discount or a coupon. All screen state lives in a single
 * MutableStateFlow that is exposed read-only, and every change is a copy applied through update.
 * The init block calls load(). An open*Form call fills the form fields, the setters change them,
 * and save() checks them before launching a coroutine that calls saveCoupon or saveDiscount. After
 * a successful save, endDiscount or setCouponEnabled, the code sets a success message and then
 * calls load() again. Errors carry both a fallback string resource and an optional message from
 * the server.
 */
package com.dorlaren.merchant.ui.discounts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlaren.core.network.ApiErrorMessage
import com.dorlaren.merchant.R
import com.dorlaren.merchant.data.model.CouponResponse
import com.dorlaren.merchant.data.model.CreateCouponRequest
import com.dorlaren.merchant.data.model.CreateDiscountRequest
import com.dorlaren.merchant.data.model.DiscountResponse
import com.dorlaren.merchant.data.model.PatchCouponRequest
import com.dorlaren.merchant.data.model.PatchDiscountRequest
import com.dorlaren.merchant.data.model.PriceParser
import com.dorlaren.merchant.data.remote.apiErrorFallbackRes
import com.dorlaren.merchant.data.repository.MerchantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DiscountsViewModel(private val repository: MerchantRepository) : ViewModel() {

    /**
     * update applies each copy as an atomic compare-and-set, so the launched coroutines do not
     * overwrite each other's changes.
     */
    private val _uiState = MutableStateFlow(DiscountsUiState())
    val uiState: StateFlow<DiscountsUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // successRes is not cleared here, so a message set just before a reload still shows
            // after it.
            _uiState.update { it.copy(isLoading = true, errorRes = null, errorMessage = null, loadFailed = false) }
            // The requests run one after another. The store comes first because its store_type id
            // decides which categories to fetch. A failed store request does not fail the load;
            // the currency keeps its previous value.
            val storeResult = repository.getStoreDetails()
            val store = storeResult.getOrNull()
            val discountsResult = repository.getDiscounts()
            val couponsResult = repository.getCoupons()
            val productsResult = repository.getStoreProducts()
            // A blank id counts as missing, so no categories request is made and categoriesResult
            // stays null.
            val categoryId = store?.store_type?.id?.takeIf { it.isNotBlank() }
            val categoriesResult = if (categoryId != null) repository.getProductCategories(categoryId) else null
            // Only a failure of the discounts or coupons request fails the whole load, and the
            // discounts error wins when both fail. A products or categories failure is silent.
            val error = discountsResult.exceptionOrNull() ?: couponsResult.exceptionOrNull()
            if (error != null) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        loadFailed = true,
                        errorRes = apiErrorFallbackRes(error),
                        errorMessage = ApiErrorMessage.from(error),
                    )
                }
                // On failure the lists already on screen are left unchanged.
                return@launch
            }
            // A failed products request empties the product list, while a failed or skipped
            // categories request keeps the earlier categories.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    currency = store?.currency ?: it.currency,
                    discounts = discountsResult.getOrNull()?.items.orEmpty(),
                    coupons = couponsResult.getOrNull()?.items.orEmpty(),
                    products = productsResult.getOrNull()?.items.orEmpty(),
                    categories = categoriesResult?.getOrNull() ?: it.categories,
                )
            }
        }
    }

    fun selectTab(tab: DiscountsTab) {
        _uiState.update { it.copy(selectedTab = tab) }
    }

    fun clearMessages() {
        _uiState.update { it.copy(errorRes = null, errorMessage = null, successRes = null) }
    }

    /**
     * The coupon-only fields are not reset here. save() reads them only when formIsCoupon is true.
     */
    fun openCreateDiscountForm() {
        _uiState.update {
            it.copy(
                isFormOpen = true,
                formIsCoupon = false,
                editingDiscountId = null,
                editingCouponId = null,
                formErrorRes = null,
                formError = null,
                formDiscountType = "percentage",
                formValueInput = "",
                formStartsAt = "",
                formEndsAt = "",
                formScope = DiscountScopeOption.STORE,
                formScopeRef = null,
            )
        }
    }

    /**
     * take(10) keeps the first ten characters of each timestamp, the date part that toUtcDayStart
     * and toUtcDayEnd later extend again. Any scope string other than "product" or "category"
     * opens as STORE.
     */
    fun openEditDiscountForm(discount: DiscountResponse) {
        _uiState.update {
            it.copy(
                isFormOpen = true,
                formIsCoupon = false,
                editingDiscountId = discount.id,
                editingCouponId = null,
                formErrorRes = null,
                formError = null,
                formDiscountType = discount.discount_type,
                formValueInput = formatValueInput(discount.discount_type, discount.value),
                formStartsAt = discount.starts_at.take(10),
                formEndsAt = discount.ends_at?.take(10).orEmpty(),
                formScope = when (discount.scope) {
                    "product" -> DiscountScopeOption.PRODUCT
                    "category" -> DiscountScopeOption.CATEGORY
                    else -> DiscountScopeOption.STORE
                },
                formScopeRef = discount.scope_ref,
            )
        }
    }

    /**
     * Coupons have no scope, so formScope and formScopeRef keep whatever they held.
     */
    fun openCreateCouponForm() {
        _uiState.update {
            it.copy(
                isFormOpen = true,
                formIsCoupon = true,
                editingDiscountId = null,
                editingCouponId = null,
                formErrorRes = null,
                formError = null,
                formDiscountType = "percentage",
                formValueInput = "",
                formStartsAt = "",
                formEndsAt = "",
                formCode = "",
                formMinimumInput = "",
                formMaxDiscountInput = "",
                formTotalUsageLimitInput = "",
                formPerCustomerLimitInput = "",
            )
        }
    }

    /**
     * Optional amounts and limits that are absent become empty strings, which saveCoupon sends
     * back as null.
     */
    fun openEditCouponForm(coupon: CouponResponse) {
        _uiState.update {
            it.copy(
                isFormOpen = true,
                formIsCoupon = true,
                editingDiscountId = null,
                editingCouponId = coupon.id,
                formErrorRes = null,
                formError = null,
                formDiscountType = coupon.discount_type,
                formValueInput = formatValueInput(coupon.discount_type, coupon.value),
                formStartsAt = coupon.starts_at.take(10),
                formEndsAt = coupon.ends_at.take(10),
                formCode = coupon.code,
                formMinimumInput = coupon.minimum_order_minor?.let { PriceParser.formatMinorToInput(it) }.orEmpty(),
                formMaxDiscountInput = coupon.max_discount_minor?.let { PriceParser.formatMinorToInput(it) }.orEmpty(),
                formTotalUsageLimitInput = coupon.total_usage_limit?.toString().orEmpty(),
                formPerCustomerLimitInput = coupon.per_customer_limit?.toString().orEmpty(),
            )
        }
    }

    /**
     * Only hides the form. The field values stay until the next open*Form call sets them again.
     */
    fun closeForm() {
        _uiState.update { it.copy(isFormOpen = false) }
    }

    // Percentages are stored in hundredths of a percent; other types are minor currency units.
    private fun formatValueInput(discountType: String, value: Int): String =
        if (discountType == "percentage") {
            // Example: 1250 gives whole 12 and frac 50, which shows as "12.50". 1500 shows as
            // "15", and 5 shows as "0.05".
            val whole = value / 100
            val frac = value % 100
            if (frac == 0) whole.toString() else "%d.%02d".format(whole, frac)
        } else {
            PriceParser.formatMinorToInput(value)
        }

    fun setFormScope(scope: DiscountScopeOption) {
        // Switching to STORE drops the reference. Switching between product and category keeps it,
        // even though it may point at the other kind.
        _uiState.update { it.copy(formScope = scope, formScopeRef = if (scope == DiscountScopeOption.STORE) null else it.formScopeRef) }
    }

    fun setFormScopeRef(id: String) {
        _uiState.update { it.copy(formScopeRef = id) }
    }

    fun setFormDiscountType(type: String) {
        _uiState.update { it.copy(formDiscountType = type) }
    }

    fun setFormValueInput(value: String) {
        _uiState.update { it.copy(formValueInput = value) }
    }

    fun setFormStartsAt(date: String) {
        _uiState.update { it.copy(formStartsAt = date) }
    }

    fun setFormEndsAt(date: String) {
        _uiState.update { it.copy(formEndsAt = date) }
    }

    fun setFormCode(code: String) {
        _uiState.update { it.copy(formCode = code) }
    }

    fun setFormMinimumInput(value: String) {
        _uiState.update { it.copy(formMinimumInput = value) }
    }

    fun setFormMaxDiscountInput(value: String) {
        _uiState.update { it.copy(formMaxDiscountInput = value) }
    }

    fun setFormTotalUsageLimitInput(value: String) {
        _uiState.update { it.copy(formTotalUsageLimitInput = value) }
    }

    fun setFormPerCustomerLimitInput(value: String) {
        _uiState.update { it.copy(formPerCustomerLimitInput = value) }
    }

    // Percentages must lie in (0, 100] and become hundredths; other types parse as a price.
    private fun parseValue(discountType: String, input: String): Int? =
        if (discountType == "percentage") {
            // A comma is accepted as the decimal mark. "12,5" becomes 12.5 and then 1250. Values
            // of 0 or less, or above 100, give null. A tiny positive input such as 0.004 still
            // passes and rounds to 0.
            val percent = input.trim().replace(',', '.').toDoubleOrNull()
            if (percent == null || percent <= 0.0 || percent > 100.0) null
            else Math.round(percent * 100).toInt()
        } else {
            PriceParser.parseInputToMinor(input, allowZero = false).getOrNull()
        }

    /**
     * Expects a yyyy-MM-dd date and makes it midnight UTC.
     */
    private fun toUtcDayStart(date: String): String = "${date}T00:00:00.000Z"

    /**
     * The last second of the day in UTC, so the chosen end date counts as part of the range.
     */
    private fun toUtcDayEnd(date: String): String = "${date}T23:59:59.000Z"

    fun save() {
        // This snapshot is what gets sent. Edits made to the form while the request is running are
        // not included.
        val state = _uiState.value
        val value = parseValue(state.formDiscountType, state.formValueInput)
        // The checks run in this order: value, dates, scope reference, coupon code. Only the first
        // failure is reported. A discount needs only a start date, while a coupon needs both
        // dates.
        if (value == null) {
            _uiState.update { it.copy(formErrorRes = R.string.merchant_discounts_value_invalid) }
            return
        }
        if (state.formStartsAt.isBlank() || (state.formIsCoupon && state.formEndsAt.isBlank())) {
            _uiState.update { it.copy(formErrorRes = R.string.merchant_discounts_dates_required) }
            return
        }
        if (!state.formIsCoupon && state.formScope != DiscountScopeOption.STORE && state.formScopeRef.isNullOrBlank()) {
            _uiState.update { it.copy(formErrorRes = R.string.merchant_discounts_scope_ref_required) }
            return
        }
        if (state.formIsCoupon && state.formCode.isBlank()) {
            _uiState.update { it.copy(formErrorRes = R.string.merchant_coupons_code_required) }
            return
        }
        viewModelScope.launch {
            // Clears any earlier form error before the request, so a stale message does not sit
            // next to the saving indicator.
            _uiState.update { it.copy(formIsSaving = true, formErrorRes = null, formError = null) }
            val result = if (state.formIsCoupon) saveCoupon(state, value) else saveDiscount(state, value)
            val err = result.exceptionOrNull()
            if (err == null) {
                _uiState.update {
                    it.copy(
                        formIsSaving = false,
                        isFormOpen = false,
                        successRes = R.string.merchant_discounts_saved,
                    )
                }
                // Reloads the lists after a successful save. The saved message survives because
                // load() never clears successRes.
                load()
            } else {
                // The server's message wins when there is one. The fallback resource is set only
                // when the server sent none, so the form shows at most one error.
                _uiState.update {
                    it.copy(
                        formIsSaving = false,
                        formErrorRes = if (ApiErrorMessage.from(err) == null) apiErrorFallbackRes(err) else null,
                        formError = ApiErrorMessage.from(err),
                    )
                }
            }
        }
    }

    private suspend fun saveDiscount(state: DiscountsUiState, value: Int): Result<DiscountResponse> {
        // The when covers every enum value, so adding a scope option forces a mapping to be added
        // here.
        val scope = when (state.formScope) {
            DiscountScopeOption.PRODUCT -> "product"
            DiscountScopeOption.CATEGORY -> "category"
            DiscountScopeOption.STORE -> "store"
        }
        // STORE never sends a reference, even if one is still held in the state.
        val scopeRef = if (scope == "store") null else state.formScopeRef
        val starts = toUtcDayStart(state.formStartsAt)
        // A blank end date becomes null, meaning the discount has no end date.
        val ends = state.formEndsAt.takeIf { it.isNotBlank() }?.let(::toUtcDayEnd)
        return if (state.editingDiscountId == null) {
            repository.createDiscount(CreateDiscountRequest(scope, scopeRef, state.formDiscountType, value, starts, ends))
        } else {
            repository.patchDiscount(state.editingDiscountId, PatchDiscountRequest(scope, scopeRef, state.formDiscountType, value, starts, ends))
        }
    }

    private suspend fun saveCoupon(state: DiscountsUiState, value: Int): Result<CouponResponse> {
        // Input that is blank or cannot be parsed becomes null and is sent as absent. The minimum
        // order may be zero, but the maximum discount may not.
        val minimum = state.formMinimumInput.takeIf { it.isNotBlank() }?.let { PriceParser.parseInputToMinor(it, allowZero = true).getOrNull() }
        val maxDiscount = state.formMaxDiscountInput.takeIf { it.isNotBlank() }?.let { PriceParser.parseInputToMinor(it, allowZero = false).getOrNull() }
        // Text that is not an integer, such as "5.5", gives null in the same way as a blank field.
        val totalLimit = state.formTotalUsageLimitInput.takeIf { it.isNotBlank() }?.toIntOrNull()
        val perCustomer = state.formPerCustomerLimitInput.takeIf { it.isNotBlank() }?.toIntOrNull()
        val starts = toUtcDayStart(state.formStartsAt)
        val ends = toUtcDayEnd(state.formEndsAt)
        // Only the code is trimmed. The blank check in save() already rejects a code that is all
        // whitespace.
        val code = state.formCode.trim()
        return if (state.editingCouponId == null) {
            repository.createCoupon(CreateCouponRequest(code, state.formDiscountType, value, minimum, maxDiscount, starts, ends, totalLimit, perCustomer))
        } else {
            repository.patchCoupon(state.editingCouponId, PatchCouponRequest(code, state.formDiscountType, value, minimum, maxDiscount, starts, ends, totalLimit, perCustomer))
        }
    }

    /**
     * Errors from here go to the screen-level errorRes and errorMessage, not to the form error.
     */
    fun endDiscount(discountId: String) {
        viewModelScope.launch {
            val err = repository.endDiscount(discountId).exceptionOrNull()
            if (err == null) {
                _uiState.update { it.copy(successRes = R.string.merchant_discounts_ended) }
                load()
            } else {
                _uiState.update { it.copy(errorRes = apiErrorFallbackRes(err), errorMessage = ApiErrorMessage.from(err)) }
            }
        }
    }

    fun setCouponEnabled(couponId: String, enabled: Boolean) {
        viewModelScope.launch {
            // The patch carries only is_enabled, so no other coupon fields are changed.
            val err = repository.patchCoupon(couponId, PatchCouponRequest(is_enabled = enabled)).exceptionOrNull()
            if (err == null) {
                _uiState.update {
                    it.copy(
                        successRes = if (enabled) R.string.merchant_coupons_enabled else R.string.merchant_coupons_ended,
                    )
                }
                load()
            } else {
                _uiState.update { it.copy(errorRes = apiErrorFallbackRes(err), errorMessage = ApiErrorMessage.from(err)) }
            }
        }
    }
}
