// A replacement of the merchant backend for running the app here (not the real server): the store
// type template, categories, sections, products with variants and option groups, and images.
package com.dorlaren.stub.backend

import com.dorlaren.merchant.data.model.CategoriesResponse
import com.dorlaren.merchant.data.model.CategoryItem
import com.dorlaren.merchant.data.model.CreateProductRequest
import com.dorlaren.merchant.data.model.CreateSectionRequest
import com.dorlaren.merchant.data.model.ExtraSpec
import com.dorlaren.merchant.data.model.ExtraSpecLimits
import com.dorlaren.merchant.data.model.FieldValueInput
import com.dorlaren.merchant.data.model.ImageRendition
import com.dorlaren.merchant.data.model.ImageUploadResponse
import com.dorlaren.merchant.data.model.OptionGroupInput
import com.dorlaren.merchant.data.model.PatchProductRequest
import com.dorlaren.merchant.data.model.ProductAvailability
import com.dorlaren.merchant.data.model.ProductImage
import com.dorlaren.merchant.data.model.ProductImagesListResponse
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.model.ProductListResponse
import com.dorlaren.merchant.data.model.ProductOptionGroup
import com.dorlaren.merchant.data.model.ProductOptionItem
import com.dorlaren.merchant.data.model.ProductPrice
import com.dorlaren.merchant.data.model.ProductStoreBrief
import com.dorlaren.merchant.data.model.ProductTemplateValue
import com.dorlaren.merchant.data.model.ProductTemplateValueOption
import com.dorlaren.merchant.data.model.ProductVariant
import com.dorlaren.merchant.data.model.ProductWeight
import com.dorlaren.merchant.data.model.ReorderProductImagesRequest
import com.dorlaren.merchant.data.model.ReorderSectionsRequest
import com.dorlaren.merchant.data.model.SectorWithCategories
import com.dorlaren.merchant.data.model.SetProductAvailabilityRequest
import com.dorlaren.merchant.data.model.SetVariantAvailabilityRequest
import com.dorlaren.merchant.data.model.StoreSectionListResponse
import com.dorlaren.merchant.data.model.StoreSectionResponse
import com.dorlaren.merchant.data.model.TemplateField
import com.dorlaren.merchant.data.model.TranslatedNameInput
import com.dorlaren.merchant.data.model.VariantAvailability
import com.dorlaren.merchant.data.model.VariantCombinationValue
import com.dorlaren.merchant.data.model.VariantInput
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

private val SPEC_LIMITS = ExtraSpecLimits(max_lines = 10, name_max_length = 40, value_max_length = 120)

private fun Call.template() = world.storeTypes.first { it.id == store.storeTypeId }.template
private fun TemplateField.optionLabel(key: String?) = options.firstOrNull { it.key == key }?.label

private fun Call.renditions(i: Image) = listOf("thumbnail", "full").map {
    ImageRendition(it, stub.imageUrl(i.id), stub.imageUrl(i.id), i.width, i.height, i.bytes.size)
}
fun Call.renderImage(i: Image) = ProductImage(i.id, i.isPrimary, renditions(i), i.color)
fun Call.imageOf(id: String?): ProductImage? = world.images.firstOrNull { it.id == id }?.let { renderImage(it) }
private fun Call.imagesOf(p: Product) = world.images.filter { it.ownerType == "product" && it.ownerId == p.id }

/** The price after the best discount running now for the product, its category or the whole store. */
private fun Call.discounted(p: Product, amount: Int?): Int? {
    if (amount == null) return null
    val running = world.discounts.filter { d ->
        d.runningAt(now) &&
            (d.scope == "store" || (d.scope == "product" && d.scope_ref == p.id) || (d.scope == "category" && d.scope_ref == p.categoryId))
    }
    return running.minOfOrNull { d ->
        if (d.discount_type == "percentage") amount - amount * d.value / 10000 else (amount - d.value).coerceAtLeast(0)
    }
}

fun Call.renderProduct(p: Product, lang: String? = this.lang): ProductListItem {
    val fields = template().fields.associateBy { it.key }
    return ProductListItem(
        id = p.id, store = ProductStoreBrief(store.id, store.names.tt(lang), store.status), category_id = p.categoryId,
        section_id = p.sectionId, name = p.names.tt(lang), description = p.description?.tt(lang),
        selling_mode = p.sellingMode, selling_unit = p.sellingUnit,
        weight = if (p.sellingMode == "by_weight") template().weight?.let { ProductWeight(it.unit, it.step_grams, it.min_grams) } else null,
        template_values = p.fieldValues.map { v ->
            val f = fields[v.field_key]
            val opt = f?.options?.firstOrNull { it.key == v.option_key }
            ProductTemplateValue(v.field_key, f?.label ?: v.field_key, f?.value_type ?: "text",
                if (opt == null) v.text ?: v.merchant_value else null,
                opt?.let { ProductTemplateValueOption("opt-${v.field_key}-${it.key}", it.key, it.label) })
        },
        extra_specs = p.extraSpecs, status = p.status,
        variants = p.variants.map { v ->
            ProductVariant(v.id, v.combination.map { c ->
                val f = fields[c.field_key]
                VariantCombinationValue(c.field_key, f?.label ?: c.field_key, c.option_key ?: c.merchant_value.orEmpty(),
                    f?.optionLabel(c.option_key) ?: c.merchant_value ?: c.option_key.orEmpty())
            }, v.isDefault, ProductPrice(v.amount, v.compareAt, discounted(p, v.amount), store.currency, true), VariantAvailability(v.available))
        },
        option_groups = p.optionGroups.map { g ->
            val f = fields[g.field_key]
            ProductOptionGroup(g.field_key, f?.label ?: g.field_key, f?.required ?: false, 0, null, g.options.map { o ->
                val key = o.option_key ?: o.merchant_value.orEmpty()
                ProductOptionItem("opt-${g.field_key}-$key", key, f?.optionLabel(o.option_key) ?: key, o.extra_amount_minor, o.is_available)
            })
        },
        availability = ProductAvailability(p.available, p.unavailableUntil), images = imagesOf(p).map { renderImage(it) },
        max_images = world.maxImages, extra_spec_limits = SPEC_LIMITS, first_published_at = p.firstPublishedAt?.let(::iso),
        created_at = iso(p.createdAt), updated_at = iso(p.updatedAt),
    )
}

private fun Call.product(id: String) = world.products.firstOrNull { it.id == id } ?: notFound("Product")
private fun Call.variant(id: String): Pair<Product, Variant> = world.products.firstNotNullOfOrNull { p ->
    p.variants.firstOrNull { it.id == id }?.let { p to it }
} ?: notFound("Variant")

/** Collects `{field, message}` problems and answers 422 with all of them. */
private class Problems {
    val list = mutableListOf<Pair<String, String>>()
    fun need(ok: Boolean, field: String, message: String) { if (!ok) list += field to message }
    fun throwIfAny() { if (list.isNotEmpty()) invalid(*list.toTypedArray()) }
}

/** Validates then writes the given parts of a product; null means "leave as it is". */
private fun Call.saveProduct(
    p: Product, categoryId: String?, sectionId: String?, setSection: Boolean, sellingMode: String?, sellingUnit: String?,
    name: TranslatedNameInput?, description: TranslatedNameInput?, fieldValues: List<FieldValueInput>?,
    extraSpecs: List<ExtraSpec>?, optionGroups: List<OptionGroupInput>?, variants: List<VariantInput>?,
) {
    val t = template()
    val byKey = t.fields.associateBy { it.key }
    val e = Problems()
    categoryId?.let { id -> e.need(world.categories.any { it.id == id }, "category_id", "Unknown category") }
    if (setSection && sectionId != null) e.need(world.sections.any { it.id == sectionId }, "section_id", "Unknown section")
    sellingMode?.let { e.need(it in t.selling_modes, "selling_mode", "This store type does not sell that way") }
    name?.let { e.need(it.ar.isNotBlank(), "name/ar", "The Arabic name is required"); e.need(it.ar.length <= 80, "name/ar", "The name is too long") }
    fieldValues?.forEachIndexed { i, v ->
        val f = byKey[v.field_key]
        e.need(f != null && !f.generates_variants && !f.accepts_priced_options, "field_values/$i/field_key", "Unknown field")
        if (f != null && v.option_key != null) e.need(f.optionLabel(v.option_key) != null, "field_values/$i/option_key", "Unknown option")
    }
    extraSpecs?.let { specs ->
        e.need(specs.size <= SPEC_LIMITS.max_lines, "extra_specs", "At most ${SPEC_LIMITS.max_lines} lines")
        specs.forEachIndexed { i, s ->
            e.need(s.name.isNotBlank() && s.name.length <= SPEC_LIMITS.name_max_length, "extra_specs/$i/name",
                "A name of 1 to ${SPEC_LIMITS.name_max_length} characters is required")
            e.need(s.value.isNotBlank() && s.value.length <= SPEC_LIMITS.value_max_length, "extra_specs/$i/value",
                "A value of 1 to ${SPEC_LIMITS.value_max_length} characters is required")
        }
        e.need(specs.map { it.name.trim() }.toSet().size == specs.size, "extra_specs", "Each name may appear once")
    }
    optionGroups?.forEachIndexed { i, g ->
        val f = byKey[g.field_key]
        e.need(f != null && f.accepts_priced_options && !f.generates_variants, "option_groups/$i/field_key", "Unknown field")
        g.options.forEachIndexed { j, o ->
            e.need(o.extra_amount_minor >= 0, "option_groups/$i/options/$j/extra_amount_minor", "The extra amount cannot be negative")
            e.need(o.option_key != null || !o.merchant_value.isNullOrBlank(), "option_groups/$i/options/$j", "Choose or type an option")
        }
    }
    variants?.forEachIndexed { i, v ->
        v.combination.forEach { c ->
            e.need(byKey[c.field_key]?.generates_variants == true, "variants/$i/combination", "Unknown variant field")
        }
        v.amount_minor?.let { e.need(it >= 0, "variants/$i/amount_minor", "The price cannot be negative") }
        v.compare_at_minor?.let { e.need(v.amount_minor != null && it > v.amount_minor!!, "variants/$i/compare_at_minor", "The old price must be above the price") }
    }
    variants?.let { vs ->
        e.need(vs.map { v -> v.combination.map { it.field_key to (it.option_key ?: it.merchant_value) }.toSet() }.toSet().size == vs.size,
            "variants", "Two variants have the same combination")
    }
    e.throwIfAny()

    categoryId?.let { p.categoryId = it }
    if (setSection) p.sectionId = sectionId
    sellingMode?.let { p.sellingMode = it }
    if (sellingMode != null || sellingUnit != null) p.sellingUnit = sellingUnit
    name?.let { p.names = it.toNames() }
    description?.let { p.description = if (it.ar.isBlank() && it.he.isNullOrBlank()) null else it.toNames() }
    fieldValues?.let { p.fieldValues = it }
    extraSpecs?.let { specs -> p.extraSpecs = specs.map { ExtraSpec(it.name.trim(), it.value.trim()) } }
    optionGroups?.let { p.optionGroups = it.filter { g -> g.options.isNotEmpty() } }
    variants?.let { vs ->
        val old = p.variants.associateBy { it.id }
        val list = (vs.ifEmpty { listOf(VariantInput(is_default = true)) }).map { v ->
            Variant(v.id?.takeIf { it in old } ?: world.nextId("var"), v.combination, v.is_default, v.amount_minor, v.compare_at_minor, v.is_available)
        }
        if (list.count { it.isDefault } != 1) list.forEachIndexed { i, v -> v.isDefault = i == 0 }
        p.variants = list.toMutableList()
    }
    p.updatedAt = now
}

private fun Call.renderSection(s: Section) = StoreSectionResponse(s.id, store.id, s.names.tt(lang), TranslatedNameInput(s.names.ar, s.names.he),
    s.order, world.products.count { it.sectionId == s.id })
private fun Call.sectionList() = StoreSectionListResponse(world.sections.sortedBy { it.order }.map { renderSection(it) }, world.maxSections)
private fun Call.section(id: String) = world.sections.firstOrNull { it.id == id } ?: notFound("Section")
private fun Call.checkSectionName(ar: String, except: String?) {
    need(ar.isNotBlank() && ar.trim().length <= 40, "name/ar", "An Arabic name of 1 to 40 characters is required")
    need(world.sections.none { it.id != except && it.names.ar == ar.trim() }, "name/ar", "Another section has this name")
}

/** The named parts of a multipart/form-data body: name to (filename, bytes). */
private fun multipart(body: ByteArray, contentType: String?): Map<String, Pair<String?, ByteArray>> {
    val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
        ?: fail(400, "bad_request", "Expected multipart/form-data")
    val text = String(body, Charsets.ISO_8859_1) // one char per byte, so indices match
    val parts = text.split("--$boundary").drop(1).takeWhile { !it.startsWith("--") }
    return parts.associate { part ->
        val headEnd = part.indexOf("\r\n\r\n")
        val head = part.substring(0, headEnd)
        val content = part.substring(headEnd + 4).removeSuffix("\r\n")
        val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
        name to (Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) to content.toByteArray(Charsets.ISO_8859_1))
    }
}

fun RouteTable.catalogRoutes() {
    on("GET", "v1/store-types/{id}/template", Access.MANAGER) {
        ok(world.storeTypes.firstOrNull { it.id == p(0) }?.template ?: notFound("Store type"))
    }
    on("GET", "v1/categories", Access.MANAGER) {
        if (q("region_id") != world.regionId) invalid("region_id" to "Unknown region")
        val type = q("store_type_id")
        ok(CategoriesResponse(world.sectors.filter { type == null || it.storeTypeId == type }.map { s ->
            SectorWithCategories(s.names.pick(lang).first, world.categories.filter { it.sectorId == s.id }.sortedBy { it.order }
                .map { CategoryItem(it.id, it.key, it.names.pick(lang).first, it.order) })
        }))
    }

    on("GET", "v1/stores/{storeId}/sections", Access.MANAGER) { ownStore(); ok(sectionList()) }
    on("POST", "v1/stores/{storeId}/sections", Access.MANAGER) {
        ownStore()
        val name = body<CreateSectionRequest>().name
        if (world.sections.size >= world.maxSections) conflict("section_limit_reached", "A store can have at most ${world.maxSections} sections")
        checkSectionName(name.ar, null)
        val s = Section(world.nextId("section"), name.toNames(), world.sections.size + 1)
        world.sections += s
        ok(renderSection(s), 201)
    }
    on("PATCH", "v1/store-sections/{id}", Access.MANAGER) {
        val s = section(p(0))
        val name = obj()["name"] as? JsonObject ?: invalid("name" to "The name is required")
        val ar = (name["ar"] as? JsonPrimitive)?.content ?: invalid("name/ar" to "The Arabic name is required")
        checkSectionName(ar, s.id)
        s.names.ar = ar.trim()
        if ("he" in name) s.names.he = (name["he"] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content?.trim()?.ifEmpty { null }
        ok(renderSection(s))
    }
    on("DELETE", "v1/store-sections/{id}", Access.MANAGER) {
        val s = section(p(0))
        world.sections.remove(s)
        world.products.filter { it.sectionId == s.id }.forEach { it.sectionId = null }
        world.sections.sortedBy { it.order }.forEachIndexed { i, x -> x.order = i + 1 }
        NO_CONTENT
    }
    on("PUT", "v1/stores/{storeId}/sections/order", Access.MANAGER) {
        ownStore()
        val ids = body<ReorderSectionsRequest>().section_ids
        need(ids.size == world.sections.size && ids.toSet() == world.sections.map { it.id }.toSet(), "section_ids", "List every section once")
        ids.forEachIndexed { i, id -> section(id).order = i + 1 }
        ok(sectionList())
    }

    on("GET", "v1/stores/{storeId}/products", Access.MANAGER) {
        ownStore(); ok(ProductListResponse(world.products.sortedByDescending { it.updatedAt }.map { renderProduct(it) }))
    }
    on("GET", "v1/products/{id}", Access.MANAGER) { ok(renderProduct(product(p(0)), q("lang") ?: "ar")) }
    on("POST", "v1/stores/{storeId}/products", Access.MANAGER) {
        ownStore()
        val b = body<CreateProductRequest>()
        val p = Product(world.nextId("prod"), b.category_id, null, Names(""), now)
        saveProduct(p, b.category_id, b.section_id, true, b.selling_mode, b.selling_unit, b.name, b.description,
            b.field_values, b.extra_specs ?: emptyList(), b.option_groups, b.variants)
        world.products += p
        ok(renderProduct(p, "ar"), 201)
    }
    on("PATCH", "v1/products/{id}", Access.MANAGER) {
        val p = product(p(0))
        val raw = obj()
        val b = body<PatchProductRequest>()
        val section = raw["section_id"]
        saveProduct(p, b.category_id, (section as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content, section != null,
            b.selling_mode, b.selling_unit, b.name, b.description, b.field_values, b.extra_specs, b.option_groups, b.variants)
        ok(renderProduct(p, "ar"))
    }
    on("PUT", "v1/products/{id}/availability", Access.MANAGER) {
        val p = product(p(0))
        val b = body<SetProductAvailabilityRequest>()
        p.available = b.is_available; p.unavailableUntil = if (b.is_available) null else b.unavailable_until; p.updatedAt = now
        ok(renderProduct(p))
    }
    on("PUT", "v1/product-variants/{id}/price", Access.MANAGER) {
        val (p, v) = variant(p(0))
        val raw = obj()
        val amount = raw["amount_minor"].let { if (it == null || it is JsonNull) null else (it as? JsonPrimitive)?.intOrNull ?: invalid("amount_minor" to "Not a whole number") }
        val compare = (raw["compare_at_minor"] as? JsonPrimitive)?.intOrNull
        amount?.let { need(it >= 0, "amount_minor", "The price cannot be negative") }
        compare?.let { need(amount != null && it > amount, "compare_at_minor", "The old price must be above the price") }
        val prices = p.variants.map { if (it === v) amount else it.amount }
        if (p.status == "published") need(prices.all { it != null }, "amount_minor", "A published product needs a price on every variant")
        v.amount = amount; v.compareAt = compare; p.updatedAt = now
        ok(renderProduct(p))
    }
    on("PUT", "v1/product-variants/{id}/availability", Access.MANAGER) {
        val (p, v) = variant(p(0))
        v.available = body<SetVariantAvailabilityRequest>().is_available; p.updatedAt = now
        ok(renderProduct(p))
    }
    on("POST", "v1/products/{id}/publish", Access.MANAGER) {
        val p = product(p(0))
        need(p.variants.isNotEmpty() && p.variants.all { it.amount != null }, "variants", "Price every variant before publishing")
        p.status = "published"; p.firstPublishedAt = p.firstPublishedAt ?: now; p.updatedAt = now
        ok(renderProduct(p))
    }
    on("POST", "v1/products/{id}/hide", Access.MANAGER) {
        val p = product(p(0)); p.status = "hidden"; p.updatedAt = now; ok(renderProduct(p))
    }
    on("DELETE", "v1/products/{id}", Access.MANAGER) {
        val p = product(p(0))
        world.products.remove(p)
        world.images.removeIf { it.ownerType == "product" && it.ownerId == p.id }
        NO_CONTENT
    }

    on("POST", "v1/images", Access.MANAGER) {
        val parts = multipart(bytes, header("Content-Type"))
        fun text(name: String) = parts[name]?.second?.toString(Charsets.UTF_8)?.trim()
        val ownerType = text("owner_type")
        val ownerId = text("owner_id") ?: invalid("owner_id" to "owner_id is required")
        val file = parts["file"]?.second?.takeIf { it.isNotEmpty() } ?: invalid("file" to "Attach an image file")
        val decoded = runCatching { ImageIO.read(ByteArrayInputStream(file)) }.getOrNull() ?: invalid("file" to "The file is not an image")
        val purpose = text("purpose")
        when (ownerType) {
            "product" -> {
                val p = product(ownerId)
                if (imagesOf(p).size >= world.maxImages) fail(422, "image_limit_reached", "A product can have at most ${world.maxImages} images")
            }
            "store" -> {
                if (ownerId != store.id) notFound("Store")
                need(purpose == "logo" || purpose == "cover", "purpose", "purpose must be logo or cover")
            }
            else -> invalid("owner_type" to "owner_type must be product or store")
        }
        var r = 0L; var g = 0L; var bl = 0L
        val step = maxOf(1, decoded.width / 16)
        var n = 0
        for (x in 0 until decoded.width step step) for (y in 0 until decoded.height step step) {
            val c = decoded.getRGB(x, y); r += (c shr 16) and 255; g += (c shr 8) and 255; bl += c and 255; n++
        }
        val color = "#%02X%02X%02X".format(r / n, g / n, bl / n)
        val siblings = world.images.filter { it.ownerType == ownerType && it.ownerId == ownerId && (ownerType == "product" || it.purpose == purpose) }
        val primary = ownerType == "store" || text("is_primary") == "true" || siblings.none { it.isPrimary }
        if (primary) siblings.forEach { it.isPrimary = false }
        if (ownerType == "store") world.images.removeAll(siblings.toSet())
        val img = Image(world.nextId("img"), ownerType, ownerId, purpose, file, decoded.width, decoded.height, color, primary)
        world.images += img
        if (ownerType == "store") { if (purpose == "logo") store.logoId = img.id else store.coverId = img.id }
        ok(ImageUploadResponse(img.id, renditions(img), color, file.size, true), 201)
    }
    on("DELETE", "v1/images/{id}", Access.MANAGER) {
        val img = world.images.firstOrNull { it.id == p(0) } ?: notFound("Image")
        world.images.remove(img)
        if (store.logoId == img.id) store.logoId = null
        if (store.coverId == img.id) store.coverId = null
        if (img.isPrimary && img.ownerType == "product") world.images.firstOrNull { it.ownerType == "product" && it.ownerId == img.ownerId }?.isPrimary = true
        NO_CONTENT
    }
    on("POST", "v1/images/{id}/primary", Access.MANAGER) {
        val img = world.images.firstOrNull { it.id == p(0) && it.ownerType == "product" } ?: notFound("Image")
        val p = product(img.ownerId)
        imagesOf(p).forEach { it.isPrimary = it === img }
        ok(ProductImagesListResponse(imagesOf(p).map { renderImage(it) }))
    }
    on("PATCH", "v1/products/{id}/images/order", Access.MANAGER) {
        val p = product(p(0))
        val ids = body<ReorderProductImagesRequest>().image_ids
        val mine = imagesOf(p)
        need(ids.size == mine.size && ids.toSet() == mine.map { it.id }.toSet(), "image_ids", "List every image once")
        world.images.removeAll(mine.toSet())
        world.images += ids.map { id -> mine.first { it.id == id } }
        ok(ProductImagesListResponse(imagesOf(p).map { renderImage(it) }))
    }
}
