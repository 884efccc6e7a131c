package com.dorlaren.merchant.data.model

import com.dorlaren.merchant.R
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Free-form key → value specs of a product (`extra_specs`). */
object ExtraSpecsLogic {
    /** Top-level error key, also used for server errors that can't be
     *  attributed to a single cell. */
    const val LIST_ERROR_KEY = "extra_specs"

    /** Per-cell keys: `extra_spec_name_0`, `extra_spec_value_0`,
     *  `extra_spec_name_1`, … */
    fun nameErrorKey(index: Int): String = "${ERROR_KEY_PREFIX}${API_PART_NAME}_${index}"
    fun valueErrorKey(index: Int): String = "${ERROR_KEY_PREFIX}${API_PART_VALUE}_${index}"

    /** Row-level error key for `index`. */
    fun errorKey(index: Int): String = "$ERROR_KEY_PREFIX${index}"
    /**
     * Per-cell and per-row keys share the `extra_spec_` prefix and are dropped, while
     * `extra_specs` differs at the eleventh character and is kept.
     */
    fun withoutErrors(errors: Map<String, Int>): Map<String, Int> = errors.filterKeys { !it.startsWith(ERROR_KEY_PREFIX) }

    fun rowsFromProduct(product: ProductListItem, firstKey: Long): List<ExtraSpecRowState> =
        product.extra_specs.mapIndexed { index, spec ->
            ExtraSpecRowState(key = firstKey + index, name = spec.name, value = spec.value)
        }

    /**
     * A non-positive `maxLines` means no limit, giving null. Otherwise it never goes below zero: 5
     * allowed with 7 held gives 0.
     */
    fun remaining(maxLines: Int, held: Int): Int? = if (maxLines > 0) (maxLines - held).coerceAtLeast(0) else null
    fun canAddMore(remaining: Int?): Boolean = remaining == null || remaining > 0

    /**
     * A non-positive `maxLength` leaves the text unchanged.
     */
    fun clamp(text: String, maxLength: Int): String = if (maxLength > 0) text.take(maxLength) else text

    fun updateName(rows: List<ExtraSpecRowState>, index: Int, name: String): List<ExtraSpecRowState> =
        rows.mapIndexed { i, row -> if (i == index) row.copy(name = name) else row }

    fun updateValue(rows: List<ExtraSpecRowState>, index: Int, value: String): List<ExtraSpecRowState> =
        rows.mapIndexed { i, row -> if (i == index) row.copy(value = value) else row }

    fun remove(rows: List<ExtraSpecRowState>, index: Int): List<ExtraSpecRowState> {
        // An out-of-range index returns the same list untouched.
        if (index !in rows.indices) return rows
        return rows.filterIndexed { i, _ -> i != index }
    }

    fun move(rows: List<ExtraSpecRowState>, index: Int, delta: Int): List<ExtraSpecRowState> {
        val target = index + delta
        // This swaps with the row `delta` away and does nothing if either end is out of range.
        // Index 2 with delta -1 swaps rows 1 and 2.
        if (index !in rows.indices || target !in rows.indices) return rows
        val list = rows.toMutableList()
        val moved = list[index]
        list[index] = list[target]
        list[target] = moved
        return list
    }

    /** Flags rows where exactly one of name / value is filled in. */
    fun validate(rows: List<ExtraSpecRowState>): Map<String, Int> =
        rows.mapIndexedNotNull { index, row ->
            if (row.name.isNotBlank() == row.value.isNotBlank()) null
            else errorKey(index) to R.string.merchant_product_extra_spec_incomplete
        }.toMap()

    /** Rows that go over the wire: blanks skipped, indices preserved. */
    fun sentRowIndices(rows: List<ExtraSpecRowState>): List<Int> =
        rows.indices.filter { rows[it].name.isNotBlank() || rows[it].value.isNotBlank() }

    /** After a rejected save: the rows as sent (blanks dropped, keys kept) stay for correcting. */
    fun reconcileRejected(
        rows: List<ExtraSpecRowState>,
        sentRowIndices: List<Int>,
        outcome: ExtraSpecOutcome,
    ): List<ExtraSpecRowState> = if (outcome.ok) rows else sentRowIndices.map { rows[it] }

    /** The payload to send: blank rows dropped, order preserved, text trimmed. */
    fun toInputs(rows: List<ExtraSpecRowState>): List<ExtraSpec> =
        sentRowIndices(rows).map { ExtraSpec(name = rows[it].name.trim(), value = rows[it].value.trim()) }

    /** Server details with field `extra_specs/{k}/name` / `extra_specs/{k}/value`
     *  index into the rows *as sent*, which skip blanks. Map them back onto the
     *  editor's row indices; anything else under `extra_specs` stays top-level. */
    fun serverErrors(envelope: JsonObject, sentRows: List<Int>): Map<String, String> {
        val details = envelope["details"] ?: return emptyMap()
        val array = details as? JsonArray ?: return emptyMap()
        val errors = linkedMapOf<String, String>()
        array.forEach { element ->
            val item = element as? JsonObject ?: return@forEach
            val field = (item["field"] as? JsonPrimitive)?.contentOrNull ?: return@forEach
            val message = (item["message"] as? JsonPrimitive)?.contentOrNull ?: return@forEach
            if (message.isBlank()) return@forEach
            // The field must be `extra_specs` itself or start with `extra_specs/`, so
            // `extra_specsX` is ignored.
            if (field != LIST_ERROR_KEY && !field.startsWith("$LIST_ERROR_KEY/")) return@forEach
            val parts = field.split('/')
            // For rows [A, blank, C], the sent rows are [0, 2], so `extra_specs/1/value` maps to
            // `extra_spec_value_2`. A bad or out-of-range index falls back to the top-level key.
            val sentIndex = parts.getOrNull(1)?.toIntOrNull()
            // Attribute to the exact offending cell: `name` vs `value`. A bare
            // `extra_specs` detail (no cell) stays top-level.
            val cellKey = sentIndex?.let { sentRows.getOrNull(it) }?.let { row ->
                when (parts.getOrNull(2)) {
                    API_PART_NAME -> nameErrorKey(row)
                    API_PART_VALUE -> valueErrorKey(row)
                    else -> null
                }
            } ?: LIST_ERROR_KEY
            // The first message for a key wins, and later ones for the same cell are dropped.
            errors.putIfAbsent(cellKey, message)
        }
        return errors
    }

    private const val API_FIELD = "extra_specs"
    private const val API_PART_NAME = "name"
    private const val API_PART_VALUE = "value"
    private const val ERROR_KEY_PREFIX = "extra_spec_"
}
