/*
 * Checks and converts the editable delivery settings of service towns. validate parses the
 * store-wide minimum first. It then parses each active row's fee, free-above and minimum-override
 * inputs in that order and returns on the first failure. toServiceTownInputs parses the same
 * fields again for active rows, but it puts in 0 or null on a failed parse instead of reporting
 * it, so it relies on validate having returned Valid. Blank optional inputs mean unset and are
 * never parsed.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.core.geo.GovernorateSummary
import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TranslatedText

object ServiceTownsLogic {

    fun townEntries(rows: List<ServiceTownRow>): List<TownEntry> = rows.map { it.toTownEntry() }

    /**
     * Returns only the first problem found, so a caller sees one error at a time rather than a
     * list.
     */
    fun validate(rows: List<ServiceTownRow>, storeMinimumInput: String): ServiceTownsValidationResult {
        val storeMinimum =
            if (storeMinimumInput.isBlank()) {
                null
            } else {
                PriceParser.parseInputToMinor(storeMinimumInput, true).getOrElse {
                    return ServiceTownsValidationResult.InvalidStoreMinimum
                }
            }
        for (row in rows) {
            // Inactive rows are skipped, so bad input in them never fails validation.
            if (!row.isActive) continue
            // The fee has no blank shortcut, so it always goes to the parser; its parsed value is
            // only checked here, not kept.
            PriceParser.parseInputToMinor(row.feeInput, true).getOrElse {
                return ServiceTownsValidationResult.InvalidFee(row.townId)
            }
            val freeAbove =
                if (row.freeAboveInput.isBlank()) {
                    null
                } else {
                    PriceParser.parseInputToMinor(row.freeAboveInput, true).getOrElse {
                        return ServiceTownsValidationResult.InvalidFreeAbove(row.townId)
                    }
                }
            val override =
                if (row.minimumOverrideInput.isBlank()) {
                    null
                } else {
                    PriceParser.parseInputToMinor(row.minimumOverrideInput, true).getOrElse {
                        return ServiceTownsValidationResult.InvalidMinimumOverride(row.townId)
                    }
                }
            // Effective min for this area: per-town override if set, else store-wide minimum.
            // Rule: free-above must meet or exceed this effective minimum.
            val effectiveMinimum = override ?: storeMinimum
            // Example: a store minimum of 5000, no override and a free-above of 3000 fails; adding
            // an override of 2000 makes the same row pass. With no minimum at all, the check is
            // skipped.
            if (effectiveMinimum != null && freeAbove != null && freeAbove < effectiveMinimum) {
                return ServiceTownsValidationResult.FreeAboveBelowMinimum(row.townId)
            }
        }
        return ServiceTownsValidationResult.Valid
    }

    fun toServiceTownInputs(rows: List<ServiceTownRow>): List<ServiceTownInput> =
        rows
            .filter { it.isActive }
            .map { row ->
                ServiceTownInput(
                    town_id = row.townId,
                    delivery_fee_minor = PriceParser.parseInputToMinor(row.feeInput, true).getOrNull() ?: 0,
                    minimum_order_minor =
                        if (row.minimumOverrideInput.isBlank()) {
                            null
                        } else {
                            PriceParser.parseInputToMinor(row.minimumOverrideInput, true).getOrNull()
                        },
                    free_delivery_above_minor =
                        if (row.freeAboveInput.isBlank()) {
                            null
                        } else {
                            PriceParser.parseInputToMinor(row.freeAboveInput, true).getOrNull()
                        },
                    is_active = true,
                )
            }

    /**
     * Blank input and input that fails to parse both give null, so a caller cannot tell them
     * apart.
     */
    fun parseStoreMinimum(input: String): Int? = if (input.isBlank()) {
        null
    } else {
        PriceParser.parseInputToMinor(input, true).getOrNull()
    }

    /**
     * Without a governorate id the entry has no governorate at all; a missing governorate name
     * becomes empty text.
     */
    private fun ServiceTownRow.toTownEntry(): TownEntry = TownEntry(
        id = townId,
        name = townName,
        governorate = governorateId?.let { id ->
            GovernorateSummary(
                id = id,
                name = TranslatedText(governorateName.orEmpty()),
                sort_order = governorateSortOrder,
            )
        },
    )
}
