/*
 * Lists two fixed tab choices in declared order: DISCOUNTS is ordinal 0, COUPONS 1.
 */
package com.dorlaren.merchant.ui.discounts

enum class DiscountsTab { DISCOUNTS, COUPONS }
