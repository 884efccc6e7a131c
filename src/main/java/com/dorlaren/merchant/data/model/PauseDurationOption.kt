package com.dorlaren.merchant.data.model

import com.dorlaren.merchant.R

/**
 * RU: Варианты длительности паузы магазина.
 * EN: Store pause duration options.
 * AR: خيارات مدة إيقاف المتجر.
 */
enum class PauseDurationOption(val labelRes: Int) {
    /**
     * Each option carries only a string resource id for its label, not a duration.
     */
    ONE_HOUR(R.string.merchant_pause_duration_one_hour),
    UNTIL_END_OF_DAY(R.string.merchant_pause_duration_today),
    INDEFINITE(R.string.merchant_pause_duration_indefinite),
}
