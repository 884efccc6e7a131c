// A replacement of the merchant backend for running the app here (not the real server):
// the in-memory world it serves, seeded in code. What one call writes, the next call reads.
package com.dorlaren.stub.backend

import com.dorlaren.core.geo.TranslatedText
import com.dorlaren.merchant.data.model.ComplaintMessageResponse
import com.dorlaren.merchant.data.model.ComplaintResponse
import com.dorlaren.merchant.data.model.CouponResponse
import com.dorlaren.merchant.data.model.DiscountResponse
import com.dorlaren.merchant.data.model.ExtraSpec
import com.dorlaren.merchant.data.model.FieldValueInput
import com.dorlaren.merchant.data.model.MerchantAppManifestResponse
import com.dorlaren.merchant.data.model.OptionGroupInput
import com.dorlaren.merchant.data.model.OrderItemSelectedOption
import com.dorlaren.merchant.data.model.PricedOptionInput
import com.dorlaren.merchant.data.model.ReviewReplyResponse
import com.dorlaren.merchant.data.model.ReviewReportResponse
import com.dorlaren.merchant.data.model.ServiceTownResponse
import com.dorlaren.merchant.data.model.StoreOpeningPeriod
import com.dorlaren.merchant.data.model.TemplateField
import com.dorlaren.merchant.data.model.TemplateFieldOption
import com.dorlaren.merchant.data.model.TemplateWeight
import com.dorlaren.merchant.data.model.TranslatedNameInput
import com.dorlaren.merchant.data.model.TypeTemplateResponse
import com.dorlaren.merchant.data.model.VariantCombinationEntryInput
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import javax.imageio.ImageIO

/** A text in Arabic with an optional Hebrew form; [pick] resolves it with an Arabic fallback. */
class Names(var ar: String, var he: String? = null) {
    fun pick(lang: String?): Pair<String, String> =
        if (lang == "he" && !he.isNullOrBlank()) he!! to "he" else ar to "ar"
}

/** The trimmed names of a request; a blank Hebrew form is left out. */
fun TranslatedNameInput.toNames() = Names(ar.trim(), he?.trim()?.ifEmpty { null })

class User(val id: String, var email: String, var name: String, var role: String, var phone: String? = null,
           var status: String = "active", val createdAt: Instant, var language: String = "ar",
           var termsAccepted: Boolean = true)
class Session(val id: String, val token: String, val userId: String, val deviceLabel: String?, val createdAt: Instant,
              var lastSeenAt: Instant)
class CodeRequest(val id: String, val email: String, val code: String, val purpose: String, val userId: String?)
class Governorate(val id: String, val names: Names, val sortOrder: Int)
class Town(val id: String, val names: Names, val governorateId: String, val lat: Double, val lng: Double,
           val active: Boolean = true)
class Sector(val id: String, val key: String, val names: Names, val storeTypeId: String)
class Category(val id: String, val key: String, val names: Names, val sectorId: String, val order: Int)
class StoreType(val id: String, val key: String, val names: Names, val template: TypeTemplateResponse)
class ScheduleExc(val id: String, val startsAt: Instant, val endsAt: Instant, val fullyClosed: Boolean,
                  val opensAt: String?, val closesAt: String?, val reason: Names?, val createdAt: Instant)

class Store(
    val id: String, val regionId: String, val merchantId: String, val storeTypeId: String, var names: Names,
    var description: Names?, var status: String, var phone: String?, var townId: String, var lat: Double?,
    var lng: Double?, var landmark: String?, var minimumOrder: Int?, val currency: String, val createdAt: Instant,
) {
    val branchId = "$id-branch"
    var acceptsPickup = true
    var acceptsDelivery = true
    var pauseReason: String? = null
    var expectedReturnAt: String? = null
    var hours = mutableListOf<StoreOpeningPeriod>()
    val exceptions = mutableListOf<ScheduleExc>()
    var serviceTowns = listOf<ServiceTownResponse>()
    var logoId: String? = null
    var coverId: String? = null
    var firstPublishedAt: Instant? = createdAt
    var updatedAt: Instant = createdAt
}

class Section(val id: String, val names: Names, var order: Int)

class Variant(val id: String, var combination: List<VariantCombinationEntryInput>, var isDefault: Boolean,
              var amount: Int?, var compareAt: Int? = null, var available: Boolean = true)

class Product(val id: String, var categoryId: String, var sectionId: String?, var names: Names, val createdAt: Instant) {
    var description: Names? = null
    var sellingMode = "per_item"
    var sellingUnit: String? = null
    var fieldValues = listOf<FieldValueInput>()
    var extraSpecs = listOf<ExtraSpec>()
    var optionGroups = listOf<OptionGroupInput>()
    var variants = mutableListOf<Variant>()
    var status = "draft"
    var available = true
    var unavailableUntil: String? = null
    var firstPublishedAt: Instant? = null
    var updatedAt: Instant = createdAt
}

class Image(val id: String, val ownerType: String, val ownerId: String, val purpose: String?, val bytes: ByteArray,
            val width: Int, val height: Int, val color: String, var isPrimary: Boolean)

class OrderLine(val id: String, val productId: String, val name: Names, val variantDescription: String,
                val unitPrice: Int, val quantity: Int, val options: List<OrderItemSelectedOption> = emptyList(),
                val note: String? = null) {
    val lineTotal get() = (unitPrice + options.sumOf { it.price_delta_minor }) * quantity
}

class Order(
    val id: String, val number: Int, var status: String, val fulfilment: String, val createdAt: Instant,
    val lines: List<OrderLine>, val customerName: String, val customerPhoneMasked: String,
    val townId: String? = null, val deliveryFee: Int = 0, val discount: Int = 0, val coupon: Int = 0,
) {
    var acceptanceDeadline: Instant? = null
    var acceptedAt: Instant? = null
    var acceptedBy: String? = null
    var deliveredAt: Instant? = null
    var objectionDeadline: Instant? = null
    var cancellationCode: String? = null
    var cancellationReason: String? = null
    var cancelledBy: String? = null
    var viewed = false
    var note: String? = null
    var landmark: String? = null
    var lat: Double? = null
    var lng: Double? = null
    val itemsTotal get() = lines.sumOf { it.lineTotal }
    val total get() = itemsTotal - discount - coupon + deliveryFee
}

class Review(val id: String, val orderId: String, val stars: Int, val text: String?, val author: String,
             val createdAt: Instant, var status: String = "published", var reply: ReviewReplyResponse? = null)

/** The whole state. Public so in-process tests can read and bend it (e.g. move a deadline). */
class StubWorld {
    private var seq = 1000
    fun nextId(prefix: String) = "$prefix-${++seq}"

    var regionId = "region-1"
    var timezone = "Asia/Jerusalem"
    val zone: ZoneId get() = ZoneId.of(timezone)
    val governorates = mutableListOf<Governorate>()
    val towns = mutableListOf<Town>()
    val storeTypes = mutableListOf<StoreType>()
    val sectors = mutableListOf<Sector>()
    val categories = mutableListOf<Category>()
    val users = mutableListOf<User>()
    val sessions = mutableListOf<Session>()
    val codes = mutableListOf<CodeRequest>()
    val devices = mutableMapOf<String, String>()
    lateinit var store: Store
    val sections = mutableListOf<Section>()
    val products = mutableListOf<Product>()
    val images = mutableListOf<Image>()
    val orders = mutableListOf<Order>()
    val reviews = mutableListOf<Review>()
    val reviewReports = mutableListOf<ReviewReportResponse>()
    val discounts = mutableListOf<DiscountResponse>()
    val coupons = mutableListOf<CouponResponse>()
    val complaints = mutableListOf<ComplaintResponse>()
    var maxSections = 10
    var maxImages = 5

    /** What `v1/merchant-app/manifest` answers; set a newer version_code here to force an update. */
    var manifest = MerchantAppManifestResponse(
        available = true, version_name = "1.16.0", version_code = 21, min_supported_version_code = 1,
        released_at = "2025-01-15T09:00:00Z", whats_new = "Bug fixes",
    )

    fun user(id: String?) = users.firstOrNull { it.id == id }

    /** The last sign-in (or email-change) code made for [email], for in-process tests. */
    fun lastCode(email: String): String? = codes.lastOrNull { it.email.equals(email, true) }?.code

    /** Lapses that happen with time alone: overdue orders expire, objection windows close, pauses end. */
    fun tick(now: Instant = Instant.now()) {
        for (o in orders) {
            if (o.status == "pending_merchant" && o.acceptanceDeadline?.isBefore(now) == true) o.status = "expired_no_response"
            if (o.status == "delivered" && o.objectionDeadline?.isBefore(now) == true) o.status = "closed"
        }
        val back = store.expectedReturnAt?.let { Instant.parse(it) }
        if (store.status == "paused" && back != null && back.isBefore(now)) {
            store.status = "published"; store.pauseReason = null; store.expectedReturnAt = null
        }
    }

    companion object {
        fun seeded(now: Instant = Instant.now().truncatedTo(ChronoUnit.SECONDS)): StubWorld = StubWorld().apply { seed(now) }
    }
}

/** A small solid-colour JPEG, so seeded images can be served like uploaded ones. */
fun solidJpeg(rgb: Int, w: Int = 64, h: Int = 64): ByteArray {
    val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
    val g = img.createGraphics(); g.color = Color(rgb); g.fillRect(0, 0, w, h); g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
}

private fun StubWorld.seed(now: Instant) {
    governorates += Governorate("gov-1", Names("حيفا", "חיפה"), 1)
    governorates += Governorate("gov-2", Names("الناصرة", "נצרת"), 2)
    towns += Town("town-1", Names("الناصرة", "נצרת"), "gov-2", 32.7019, 35.2971)
    towns += Town("town-2", Names("يافة الناصرة", "יפיע"), "gov-2", 32.6920, 35.2770)
    towns += Town("town-3", Names("كفر كنا", "כפר כנא"), "gov-2", 32.7467, 35.3422)
    towns += Town("town-4", Names("حيفا", "חיפה"), "gov-1", 32.7940, 34.9896)
    towns += Town("town-5", Names("عسفيا", "עספיא"), "gov-1", 32.7178, 35.0639)
    towns += Town("town-6", Names("دالية الكرمل", "דאלית אל-כרמל"), "gov-1", 32.6930, 35.0467)

    val size = TemplateField("size", "الحجم", "single_choice", required = true, generates_variants = true,
        options = listOf(TemplateFieldOption("small", "صغير"), TemplateFieldOption("medium", "وسط"), TemplateFieldOption("large", "كبير")))
    val filling = TemplateField("filling", "الحشوة", "multi_choice", accepts_priced_options = true,
        options = listOf(TemplateFieldOption("cheese", "جبنة"), TemplateFieldOption("zaatar", "زعتر"), TemplateFieldOption("chocolate", "شوكولاتة")))
    val origin = TemplateField("origin", "المنشأ", "text")
    storeTypes += StoreType("st-bakery", "bakery", Names("مخبز", "מאפייה"), TypeTemplateResponse(
        store_type_id = "st-bakery", version = 1, selling_modes = listOf("per_item", "by_weight"),
        weight = TemplateWeight(), allows_item_note = true, fields = listOf(size, filling, origin)))
    storeTypes += StoreType("st-grocery", "grocery", Names("بقالة", "מכולת"), TypeTemplateResponse(
        store_type_id = "st-grocery", version = 1, fields = listOf(origin)))
    sectors += Sector("sector-1", "baked_goods", Names("مخبوزات", "מאפים"), "st-bakery")
    sectors += Sector("sector-2", "drinks", Names("مشروبات", "משקאות"), "st-bakery")
    sectors += Sector("sector-3", "pantry", Names("مواد تموينية", "מזווה"), "st-grocery")
    categories += Category("cat-1", "bread", Names("خبز", "לחם"), "sector-1", 1)
    categories += Category("cat-2", "pastries", Names("معجنات", "מאפים"), "sector-1", 2)
    categories += Category("cat-3", "sweets", Names("حلويات", "מתוקים"), "sector-1", 3)
    categories += Category("cat-4", "hot_drinks", Names("مشروبات ساخنة", "משקאות חמים"), "sector-2", 1)
    categories += Category("cat-5", "dairy", Names("ألبان", "מוצרי חלב"), "sector-3", 1)

    val owner = User("user-owner", "owner@dorlaren.test", "سامي حداد", "owner", "+972501234567", createdAt = now.minus(Duration.ofDays(200)))
    val staff = User("user-staff", "staff@dorlaren.test", "ليلى خوري", "staff", createdAt = now.minus(Duration.ofDays(90)))
    users += owner; users += staff
    sessions += Session("sess-seed", "seed-session-token", owner.id, "Pixel 7", now.minus(Duration.ofDays(12)), now.minus(Duration.ofDays(2)))

    store = Store("store-1", regionId, owner.id, "st-bakery", Names("مخبز الجليل", "מאפיית הגליל"),
        Names("خبز طازج كل صباح", "לחם טרי כל בוקר"), "published", "+97246001122", "town-1", 32.7025, 35.2980,
        "قرب العين", 3000, "ILS", now.minus(Duration.ofDays(180)))
    store.hours = (0..6).flatMap { d ->
        if (d == 5) listOf(StoreOpeningPeriod(d, "07:00", "14:00"))
        else listOf(StoreOpeningPeriod(d, "07:00", "13:00"), StoreOpeningPeriod(d, "16:00", "22:00"))
    }.toMutableList()
    store.serviceTowns = listOf(
        ServiceTownResponse("town-1", 1000, free_delivery_above_minor = 15000, estimated_minutes = 30),
        ServiceTownResponse("town-2", 1500, minimum_order_minor = 5000, estimated_minutes = 40),
    )
    val holiday = now.atZone(zone).toLocalDate().plusDays(9).atStartOfDay(zone).toInstant()
    store.exceptions += ScheduleExc("exc-1", holiday, holiday.plus(Duration.ofDays(1)), true, null, null,
        Names("عطلة", "חג"), now.minus(Duration.ofDays(3)))

    sections += Section("section-1", Names("الأكثر طلباً", "הכי מבוקשים"), 1)
    sections += Section("section-2", Names("الصباح", null), 2)

    fun product(id: String, cat: String, sec: String?, name: Names, status: String, build: Product.() -> Unit) =
        Product(id, cat, sec, name, now.minus(Duration.ofDays(100))).apply {
            this.status = status; if (status == "published") firstPublishedAt = createdAt; build()
        }.also { products += it }
    val manakish = product("prod-1", "cat-2", "section-1", Names("مناقيش", "מנאקיש"), "published") {
        description = Names("مخبوزة على الحطب", "אפויה בתנור עצים")
        fieldValues = listOf(FieldValueInput("origin", text = "محلي"))
        optionGroups = listOf(OptionGroupInput("filling", listOf(PricedOptionInput("cheese", extra_amount_minor = 300),
            PricedOptionInput("zaatar"), PricedOptionInput(merchant_value = "لبنة", extra_amount_minor = 400))))
        extraSpecs = listOf(ExtraSpec("الوزن", "200 غرام"))
        variants = mutableListOf(
            Variant("var-1", listOf(VariantCombinationEntryInput("size", "small")), true, 800),
            Variant("var-2", listOf(VariantCombinationEntryInput("size", "medium")), false, 1200),
            Variant("var-3", listOf(VariantCombinationEntryInput("size", "large")), false, 1600, 1800, available = false))
    }
    val bread = product("prod-2", "cat-1", "section-2", Names("خبز طابون", "לחם טאבון"), "published") {
        variants = mutableListOf(Variant("var-4", emptyList(), true, 500))
    }
    product("prod-3", "cat-4", null, Names("قهوة عربية", "קפה ערבי"), "draft") {
        variants = mutableListOf(Variant("var-5", emptyList(), true, null))
    }
    images += Image("img-1", "product", manakish.id, null, solidJpeg(0xC8873A), 64, 64, "#C8873A", true)
    images += Image("img-2", "product", manakish.id, null, solidJpeg(0x6B8E23), 64, 64, "#6B8E23", false)
    images += Image("img-3", "product", bread.id, null, solidJpeg(0xD2B48C), 64, 64, "#D2B48C", true)
    images += Image("img-logo", "store", store.id, "logo", solidJpeg(0x8B4513), 64, 64, "#8B4513", true)
    store.logoId = "img-logo"

    fun line(n: Int, p: Product, v: Variant, qty: Int, opts: List<OrderItemSelectedOption> = emptyList()) =
        OrderLine("line-$n", p.id, p.names, v.combination.joinToString { sizeLabel(it.option_key) }, v.amount ?: 0, qty, opts)
    val cheese = OrderItemSelectedOption("opt-filling-cheese", tt("جبنة", "ar"), 300)
    fun order(n: Int, status: String, method: String, ago: Duration, lines: List<OrderLine>, customer: String,
              build: Order.() -> Unit = {}) = Order("ord-$n", n, status, method, now.minus(ago), lines, customer,
        "05*-***-**${10 + n}", if (method == "delivery") "town-1" else null, if (method == "delivery") 1000 else 0).apply {
            if (method == "delivery") { lat = 32.70 + n / 1000.0; lng = 35.29; landmark = "بجانب المدرسة" }
            if (status != "pending_merchant" && !status.startsWith("cancelled_by_c") && status != "expired_no_response") {
                acceptedAt = createdAt.plusSeconds(60L + n * 15); acceptedBy = owner.id
            }
            build(); orders += this
        }
    val v = manakish.variants
    order(1, "pending_merchant", "delivery", Duration.ofMinutes(2), listOf(line(1, manakish, v[1], 2, listOf(cheese)), line(2, bread, bread.variants[0], 3)), "أحمد") {
        acceptanceDeadline = now.plus(Duration.ofMinutes(15)); note = "بدون بصل"
    }
    order(2, "pending_merchant", "pickup", Duration.ofMinutes(1), listOf(line(3, bread, bread.variants[0], 4)), "مريم") {
        acceptanceDeadline = now.plus(Duration.ofMinutes(15))
    }
    order(3, "accepted", "delivery", Duration.ofMinutes(30), listOf(line(4, manakish, v[0], 5)), "يوسف") { viewed = true }
    order(4, "preparing", "pickup", Duration.ofMinutes(50), listOf(line(5, manakish, v[2], 1), line(6, bread, bread.variants[0], 2)), "هدى") {
        viewed = true; acceptedBy = staff.id
    }
    order(5, "delivered", "delivery", Duration.ofHours(20), listOf(line(7, manakish, v[1], 3, listOf(cheese))), "خالد") {
        viewed = true; deliveredAt = createdAt.plus(Duration.ofMinutes(45)); objectionDeadline = deliveredAt!!.plus(Duration.ofHours(24))
    }
    order(6, "closed", "pickup", Duration.ofDays(3), listOf(line(8, bread, bread.variants[0], 10)), "رنا") {
        viewed = true; deliveredAt = createdAt.plus(Duration.ofMinutes(30)); objectionDeadline = deliveredAt!!.plus(Duration.ofHours(24))
    }
    order(7, "cancelled_by_customer", "delivery", Duration.ofDays(2), listOf(line(9, manakish, v[0], 2)), "سليم") {
        viewed = true; cancelledBy = "customer"; cancellationCode = "changed_mind"; cancellationReason = "Customer changed their mind"
    }
    order(8, "cancelled_by_merchant", "pickup", Duration.ofDays(5), listOf(line(10, manakish, v[2], 2)), "نور") {
        viewed = true; cancelledBy = "merchant"; cancellationCode = "out_of_stock"; cancellationReason = "Out of stock"
    }
    order(9, "expired_no_response", "delivery", Duration.ofDays(10), listOf(line(11, bread, bread.variants[0], 1)), "عمر") {
        acceptanceDeadline = createdAt.plus(Duration.ofMinutes(15))
    }
    order(10, "closed", "delivery", Duration.ofDays(20), listOf(line(12, manakish, v[1], 4), line(13, bread, bread.variants[0], 2)), "فادي") {
        viewed = true; deliveredAt = createdAt.plus(Duration.ofMinutes(50)); objectionDeadline = deliveredAt!!.plus(Duration.ofHours(24))
    }

    reviews += Review("rev-1", "ord-10", 5, "أطيب مناقيش في البلد", "فادي ع.", now.minus(Duration.ofDays(19)),
        reply = ReviewReplyResponse("reply-1", "شكراً لك!", "merchant", iso(now.minus(Duration.ofDays(18)))))
    reviews += Review("rev-2", "ord-6", 4, "الخبز طازج", "رنا م.", now.minus(Duration.ofDays(2)))
    reviews += Review("rev-3", "ord-5", 2, "وصل الطلب بارداً", "خالد س.", now.minus(Duration.ofHours(10)))
    reviews += Review("rev-4", "ord-8", 1, null, "نور ح.", now.minus(Duration.ofDays(4)))
    reviewReports += ReviewReportResponse("rr-1", "rev-4", "kept", "unrelated_to_order_or_store", "لم يستلم الطلب",
        iso(now.minus(Duration.ofDays(3))), iso(now.minus(Duration.ofDays(1))))

    discounts += DiscountResponse("disc-1", store.id, "product", manakish.id, "percentage", 1000,
        iso(now.minus(Duration.ofDays(7))), iso(now.plus(Duration.ofDays(23))), created_at = iso(now.minus(Duration.ofDays(8))),
        updated_at = iso(now.minus(Duration.ofDays(8))))
    coupons += CouponResponse("coup-1", store.id, "WELCOME10", "fixed_amount", 1000, minimum_order_minor = 5000,
        starts_at = iso(now.minus(Duration.ofDays(10))), ends_at = iso(now.plus(Duration.ofDays(50))), total_usage_limit = 100,
        per_customer_limit = 1, created_at = iso(now.minus(Duration.ofDays(11))), updated_at = iso(now.minus(Duration.ofDays(11))))

    val c1At = now.minus(Duration.ofHours(8))
    complaints += ComplaintResponse("comp-1", "ord-5", store.id, "customer", "missing_items", "لم تصل الحشوة الإضافية",
        "awaiting_party", awaited_role = "merchant", awaiting_deadline_at = iso(now.plus(Duration.ofHours(40))),
        messages = listOf(
            ComplaintMessageResponse("cmsg-1", "comp-1", "customer", "طلبت جبنة إضافية ولم تصل", "all", iso(c1At)),
            ComplaintMessageResponse("cmsg-2", "comp-1", "platform_operator", "نرجو من المتجر الرد", "all", iso(c1At.plus(Duration.ofHours(1))))),
        created_at = iso(c1At), updated_at = iso(c1At.plus(Duration.ofHours(1))))
    complaints += ComplaintResponse("comp-2", "ord-10", store.id, "customer", "quality_issue", "الخبز محروق قليلاً", "closed",
        outcome = "resolved", decision_summary = "Store apologised", created_at = iso(now.minus(Duration.ofDays(19))),
        updated_at = iso(now.minus(Duration.ofDays(17))))
}

private fun sizeLabel(key: String?) = when (key) { "small" -> "صغير"; "medium" -> "وسط"; "large" -> "كبير"; else -> key.orEmpty() }

fun iso(i: Instant): String = i.truncatedTo(ChronoUnit.SECONDS).toString()

/** A text resolved to one language, as the app reads names and descriptions. */
fun tt(value: String, language: String) = TranslatedText(value, language)
fun Names.tt(lang: String?): TranslatedText = pick(lang).let { (v, l) -> TranslatedText(v, l) }
