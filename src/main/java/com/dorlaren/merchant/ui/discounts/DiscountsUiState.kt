/*
 * Holds one immutable snapshot of the discounts screen: the loaded discount, coupon, product and
 * category lists, the selected tab, status messages and an add/edit form shared by discounts and
 * coupons. Being a data class, it gets copy(), so one field can change while the rest carry over.
 * Numeric form inputs are kept as raw strings, and formIsCoupon decides whether the coupon-only or
 * discount-only fields apply.
 */
package com.dorlaren.merchant.ui.discounts

import com.dorlaren.merchant.data.model.CategoryItem
import com.dorlaren.merchant.data.model.CouponResponse
import com.dorlaren.merchant.data.model.DiscountResponse
import com.dorlaren.merchant.data.model.ProductListItem

/**
 * The defaults describe a screen that is still loading, on the discounts tab, with the form
 * closed, a "percentage" type and store scope.
 */
data class DiscountsUiState(
    val isLoading: Boolean = true,
    val loadFailed: Boolean = false,
    val errorRes: Int? = null,
    val errorMessage: String? = null,
    val successRes: Int? = null,
    val selectedTab: DiscountsTab = DiscountsTab.DISCOUNTS,
    val currency: String = "",
    val discounts: List<DiscountResponse> = emptyList(),
    val coupons: List<CouponResponse> = emptyList(),
    val products: List<ProductListItem> = emptyList(),
    val categories: List<CategoryItem> = emptyList(),

    // ── Form state ───────────────────────────────────────────────────────
    val isFormOpen: Boolean = false,
    /** True = coupon form, false = discount form. */
    val formIsCoupon: Boolean = false,
    val editingDiscountId: String? = null,
    val editingCouponId: String? = null,
    val formIsSaving: Boolean = false,
    val formErrorRes: Int? = null,
    val formError: String? = null,
    // Shared
    val formDiscountType: String = "percentage",
    val formValueInput: String = "",
    val formStartsAt: String = "",
    val formEndsAt: String = "",
    // Discount-only
    val formScope: DiscountScopeOption = DiscountScopeOption.STORE,
    val formScopeRef: String? = null,
    // Coupon-only
    val formCode: String = "",
    val formMinimumInput: String = "",
    val formMaxDiscountInput: String = "",
    val formTotalUsageLimitInput: String = "",
    val formPerCustomerLimitInput: String = ""
)
