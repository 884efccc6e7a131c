package com.dorlaren.merchant.data.model

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Currency
import java.util.Locale

/**
 * Formats monetary amounts for display based on the store's configured currency
 * and the UI language.
 *
 * Amounts are stored in minor units (cents) and converted to a plain number with
 * 2 decimal places using western digits. The currency symbol is looked up for the
 * store's currency in a locale of the UI language (ILS always shows as "₪"), and is
 * placed after the number (separated by a no-break space) in most languages, or
 * directly before the number in Hebrew.
 *
 * If the store has no configured currency, only the bare number is returned and no
 * symbol is invented.
 */
object MoneyFormatter {

    private const val NO_BREAK_SPACE = "\u00A0"

    /**
     * Locale.US symbols give western digits, comma grouping and a dot decimal, whatever the device
     * locale.
     */
    private val amountFormat = DecimalFormat(
        "#,##0.00",
        DecimalFormatSymbols(Locale.US),
    )

    fun format(amountMinor: Int, currency: String? = null, uiLanguage: String = Locale.getDefault().language): String =
        format(amountMinor.toLong(), currency, uiLanguage)

    fun format(amountMinor: Long, currency: String? = null, uiLanguage: String = Locale.getDefault().language): String {
        // Converts minor units to major: 123456 becomes "1,234.56" and -1050 becomes "-10.50".
        val amount = amountFormat.format(amountMinor / 100.0)
        if (currency.isNullOrBlank()) return amount
        val symbol = currencySymbol(currency, uiLanguage)
        return if (uiLanguage == "iw" || uiLanguage == "he") {
            // RTL: symbol on the left of the number
            "$symbol$amount"
        } else {
            "$amount${NO_BREAK_SPACE}$symbol"
        }
    }

    private fun currencySymbol(currencyCode: String, uiLanguage: String): String {
        val code = currencyCode.uppercase(Locale.ROOT)
        // ILS is always shown as the shekel sign, whatever the UI language.
        if (code == "ILS") return "₪"
        val currency = try {
            Currency.getInstance(code)
        } catch (_: Throwable) {
            // Codes that Currency cannot resolve are shown as the uppercased code itself.
            return code
        }
        // Treats both "iw" and "he" as Hebrew when matching locales.
        val language = if (uiLanguage == "iw") "he" else uiLanguage
        // Prefer a locale of the UI language whose own currency is this one.
        val locale = Locale.getAvailableLocales().firstOrNull { candidate ->
            candidate.language == language &&
                runCatching { Currency.getInstance(candidate) == currency }.getOrDefault(false)
        }
        // Without a matching locale, falls back to a locale built from the language tag alone.
        return currency.getSymbol(locale ?: Locale.forLanguageTag(language))
    }
}
