/*
 * Lists three fixed scope choices in declared order: STORE is ordinal 0, PRODUCT 1, CATEGORY 2.
 */
package com.dorlaren.merchant.ui.discounts

enum class DiscountScopeOption { STORE, PRODUCT, CATEGORY }
