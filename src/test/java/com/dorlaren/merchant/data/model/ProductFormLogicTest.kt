/*
 * Tests ProductFormLogic. It validates the product form and sorts a type template's fields into
 * variant, priced-option and plain fields. It also turns form state into request inputs. validate
 * returns field errors keyed by ProductFormLogic's key constants and functions, each pointing at a
 * string resource. row builds a variant row from price text, compare-at text and attribute pairs.
 * size is a single_choice field with options s and m that generates variants, and several tests
 * reuse it.
 */
package com.dorlaren.merchant.data.model

import com.dorlaren.merchant.R
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductFormLogicTest {
    /**
     * The two price strings come first, so the vararg attribute pairs can follow them
     * positionally.
     */
    private fun row(price: String = "", compareAt: String = "", vararg attrs: Pair<String, String>) =
        VariantRowState(attributeValues = attrs.toMap(), priceInput = price, compareAtInput = compareAt)

    /**
     * Name defaults to "Name" and category to c1, so each test changes only what it checks.
     */
    private fun errors(vararg rows: VariantRowState, name: String = "Name", category: String? = "c1") =
        ProductFormLogic.validate(name, category, rows.toList()).fieldErrors

    private val size = TemplateField(
        key = "size", value_type = "single_choice", generates_variants = true,
        options = listOf(TemplateFieldOption("s"), TemplateFieldOption("m")),
    )

    @Test
    fun validFormHasNoErrors() {
        // Price 10 with compare-at 12 is valid; two rows with no prices at all raise no errors
        // either.
        assertTrue(ProductFormLogic.validate("Name", "c1", listOf(row("10", "12"))).isValid)
        assertTrue(errors(row(), row()).isEmpty())
    }

    @Test
    fun nameAndCategoryAreRequired() {
        // A blank name and an empty category each get an error under their own key.
        val e = errors(row("5"), name = " ", category = "")
        assertEquals(R.string.merchant_product_name_required, e[ProductFormLogic.ERROR_KEY_NAME])
        assertEquals(R.string.merchant_product_category_required, e[ProductFormLogic.ERROR_KEY_CATEGORY])
    }

    @Test
    fun noVariantsIsAnError() {
        // With no rows, the error sits under the variants key and uses the invalid-price string.
        assertEquals(R.string.merchant_price_invalid, errors()[ProductFormLogic.ERROR_KEY_VARIANTS])
    }

    @Test
    fun pricesAreAllOrNone() {
        // With one priced row and one unpriced row, the only error is on the unpriced row, index
        // 1.
        val e = errors(row("10"), row(""))
        assertEquals(mapOf(ProductFormLogic.variantPriceErrorKey(1) to R.string.merchant_price_all_or_none), e)
    }

    @Test
    fun unparsablePriceIsInvalidAndRaisesNoCompareAtError() {
        // The unparsable abc gives only the price error; the compare-at of 5 raises nothing of its
        // own.
        val e = errors(row("abc", "5"))
        assertEquals(mapOf(ProductFormLogic.variantPriceErrorKey(0) to R.string.merchant_price_invalid), e)
    }

    @Test
    fun compareAtNeedsAPrice() {
        // A compare-at with no price is reported under the price key, not the compare-at key.
        assertEquals(R.string.merchant_price_compare_needs_price, errors(row("", "5"))[ProductFormLogic.variantPriceErrorKey(0)])
    }

    @Test
    fun compareAtMustBeAbovePrice() {
        val key = ProductFormLogic.variantCompareAtErrorKey(0)
        // A compare-at equal to the price fails as not above it; an unparsable compare-at fails as
        // invalid under the compare-at key.
        assertEquals(R.string.merchant_price_compare_not_above_price, errors(row("10", "10"))[key])
        assertEquals(R.string.merchant_price_invalid, errors(row("10", "x"))[key])
    }

    @Test
    fun everyRowFillsTheFieldsOfTheFirst() {
        // The first row sets size and color. Row 1 lacks color and is flagged. Row 2 has both keys
        // in the other order and passes.
        val e = errors(row("1", "", "size" to "s", "color" to "red"), row("1", "", "size" to "m"), row("1", "", "color" to "b", "size" to "m"))
        assertEquals(mapOf(ProductFormLogic.variantFieldsErrorKey(1) to R.string.merchant_product_variant_same_fields), e)
    }

    @Test
    fun generatingFieldGoesOnlyToVariants() {
        // both generates variants and accepts priced options, yet it appears only among the
        // variant fields.
        val both = size.copy(key = "both", accepts_priced_options = true)
        val extras = TemplateField(key = "extras", accepts_priced_options = true)
        val plain = TemplateField(key = "note")
        val b = ProductFormLogic.classifyFields(TypeTemplateResponse(fields = listOf(both, extras, plain)))
        assertEquals(listOf("both"), b.variantFields.map { it.key })
        assertEquals(listOf("extras"), b.optionGroupFields.map { it.key })
        assertEquals(listOf("note"), b.plainFields.map { it.key })
    }

    @Test
    fun variantInputsCarryOptionKeysCustomTokensAndPrices() {
        // xl is not one of size's options, so its entry has a null option key and xl in the third
        // slot. 12.5 and 15 become 1250 and 1500.
        val rows = listOf(VariantRowState(id = "v1", attributeValues = mapOf("size" to "xl"), priceInput = "12.5", compareAtInput = "15", isDefault = true))
        val input = ProductFormLogic.toVariantInputs(rows, listOf(size)).single()
        assertEquals(VariantInput("v1", listOf(VariantCombinationEntryInput("size", null, "xl")), true, 1250, 1500, true), input)
        // The known option s goes into option_key, and with no price text amount_minor stays null.
        val picked = ProductFormLogic.toVariantInputs(listOf(row("", "", "size" to "s")), listOf(size)).single()
        assertEquals(listOf(VariantCombinationEntryInput("size", option_key = "s")), picked.combination)
        assertEquals(null, picked.amount_minor)
    }

    @Test
    fun plainFieldValuesFollowTheFieldType() {
        val color = TemplateField(key = "color", value_type = "multi_choice", options = listOf(TemplateFieldOption("red")))
        val note = TemplateField(key = "note")
        val single = size.copy(generates_variants = false)
        // For single_choice only the first selected value, m, is sent. For multi_choice a known
        // option goes as option_key and the unknown teal as merchant_value. Text is trimmed.
        val inputs = ProductFormLogic.toFieldValueInputs(
            listOf(single, color, note),
            mapOf(
                "size" to PlainFieldValueState(selectedValues = listOf("m", "s")),
                "color" to PlainFieldValueState(selectedValues = listOf("red", "teal")),
                "note" to PlainFieldValueState(text = "  soft "),
            ),
        )
        assertEquals(
            listOf(
                FieldValueInput("size", option_key = "m"),
                FieldValueInput("color", option_key = "red"),
                FieldValueInput("color", merchant_value = "teal"),
                FieldValueInput("note", text = "soft"),
            ),
            inputs,
        )
    }

    @Test
    fun optionGroupsDropBlankRowsAndDefaultBadExtraToZero() {
        val extras = TemplateField(key = "extras", accepts_priced_options = true, options = listOf(TemplateFieldOption("cheese")))
        // cheese priced 2 becomes 200 and the blank-name row is dropped. egg, not a known option,
        // goes by name: its price x becomes 0 and its false flag is kept. The "empty" field has no
        // rows and produces no group.
        val groups = ProductFormLogic.toOptionGroupInputs(
            listOf(extras, extras.copy(key = "empty")),
            mapOf("extras" to listOf(PricedOptionRowState("cheese", "", "2"), PricedOptionRowState(" ", ""), PricedOptionRowState("egg", "", "x", false))),
        )
        assertEquals(
            listOf(OptionGroupInput("extras", listOf(PricedOptionInput("cheese", null, 200), PricedOptionInput(null, "egg", 0, false)))),
            groups,
        )
    }

    @Test
    fun halfPricedCheckOnlyForPublished() {
        // Both variants are priced 500 and the product is published.
        val product = ProductListItem(
            id = "p", name = com.dorlaren.core.geo.TranslatedText("x"), status = "published",
            variants = listOf(ProductVariant("a", price = ProductPrice(amount_minor = 500)), ProductVariant("b", price = ProductPrice(amount_minor = 500))),
        )
        // Clearing variant a's price (null) leaves the published product half priced. Pricing it
        // at 700, or checking a draft, does not.
        assertTrue(ProductFormLogic.leavesPublishedProductHalfPriced(product, "a", null))
        assertFalse(ProductFormLogic.leavesPublishedProductHalfPriced(product, "a", 700))
        assertFalse(ProductFormLogic.leavesPublishedProductHalfPriced(product.copy(status = "draft"), "a", null))
    }

    @Test
    fun saveRequestPatchesSectionOnlyWhenSetAndNullClears() {
        // The default Json encoder shows which keys end up in the patch body.
        val json = Json
        fun body(patch: SectionPatch) = json.encodeToString(
            ProductRequest(TranslatedNameInput("n"), "c1", null, "per_item", null, emptyList(), emptyList(), emptyList(), emptyList(), patch)
                .toPatchRequest(),
        )
        // Absent leaves section_id out of the body, Set(null) writes it as JSON null and Set("s1")
        // writes the id.
        assertFalse(body(SectionPatch.Absent).contains("section_id"))
        assertTrue(body(SectionPatch.Set(null)).contains("\"section_id\":null"))
        assertTrue(body(SectionPatch.Set("s1")).contains("\"section_id\":\"s1\""))
        // The create request carries the category c1, the section from Set and the selling unit
        // kg.
        val create = ProductRequest(TranslatedNameInput("n"), "c1", null, "per_item", "kg", emptyList(), emptyList(), emptyList(), emptyList(), SectionPatch.Set("s1"))
            .toCreateRequest()
        assertEquals(listOf("c1", "s1", "kg"), listOf(create.category_id, create.section_id, create.selling_unit))
    }
}
