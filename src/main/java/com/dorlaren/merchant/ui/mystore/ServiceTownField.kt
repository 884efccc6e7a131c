package com.dorlaren.merchant.ui.mystore

/**
 * The control of a town row that a validation error points at: the fee, its free-above
 * threshold, or the row's minimum override.
 */
enum class ServiceTownField { Fee, FreeAbove, MinimumOverride }
