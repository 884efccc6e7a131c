package com.dorlaren.merchant.data.model

/**
 * The three states a progression step can be in, derived from the current
 * position.
 */
enum class OrderProgressStepState { COMPLETED, CURRENT, UPCOMING }
