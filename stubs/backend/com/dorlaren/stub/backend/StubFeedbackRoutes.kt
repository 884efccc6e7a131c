// A replacement of the merchant backend for running the app here (not the real server): reviews,
// replies and review reports, discounts and coupons, and complaints with their messages.
package com.dorlaren.stub.backend

import com.dorlaren.merchant.data.model.ComplaintMessageResponse
import com.dorlaren.merchant.data.model.ComplaintPageInfo
import com.dorlaren.merchant.data.model.ComplaintResponse
import com.dorlaren.merchant.data.model.ComplaintsListResponse
import com.dorlaren.merchant.data.model.CouponListResponse
import com.dorlaren.merchant.data.model.CouponResponse
import com.dorlaren.merchant.data.model.CreateComplaintMessageRequest
import com.dorlaren.merchant.data.model.CreateComplaintRequest
import com.dorlaren.merchant.data.model.CreateCouponRequest
import com.dorlaren.merchant.data.model.CreateDiscountRequest
import com.dorlaren.merchant.data.model.CreateReviewReplyRequest
import com.dorlaren.merchant.data.model.CreateReviewReportRequest
import com.dorlaren.merchant.data.model.DiscountListResponse
import com.dorlaren.merchant.data.model.DiscountResponse
import com.dorlaren.merchant.data.model.PatchCouponRequest
import com.dorlaren.merchant.data.model.PatchDiscountRequest
import com.dorlaren.merchant.data.model.ReviewPageInfo
import com.dorlaren.merchant.data.model.ReviewReplyResponse
import com.dorlaren.merchant.data.model.ReviewReportResponse
import com.dorlaren.merchant.data.model.ReviewReportsListResponse
import com.dorlaren.merchant.data.model.ReviewResponse
import com.dorlaren.merchant.data.model.StoreReviewsListResponse
import java.time.Duration
import java.time.Instant

private val REPORT_REASONS = listOf("abuse_or_profanity", "personal_data", "unrelated_to_order_or_store",
    "advertising_or_fraud", "conflict_of_interest")
private const val NOTE_MAX = 500
private val COMPLAINT_CATEGORIES = setOf("did_not_arrive", "missing_items", "quality_issue", "unexpected_fee", "behavior", "other")
private val COUPON_CODE = Regex("^[A-Z0-9_-]{3,20}$")

private fun Call.renderReview(r: Review) =
    ReviewResponse(r.id, r.orderId, store.id, r.stars, r.text, r.author, r.status, r.reply, iso(r.createdAt))
private fun Call.review(id: String) = world.reviews.firstOrNull { it.id == id } ?: notFound("Review")
private fun Call.complaint(id: String) = world.complaints.firstOrNull { it.id == id } ?: notFound("Complaint")

/** Whether the discount is enabled and [now] falls within its period. */
fun DiscountResponse.runningAt(now: Instant) =
    is_enabled && !Instant.parse(starts_at).isAfter(now) && ends_at?.let { Instant.parse(it).isAfter(now) } != false

/** Checks a discount or coupon's money fields: type, value and period. */
private fun Call.checkOffer(type: String, value: Int, startsAt: String, endsAt: String?) {
    need(type == "percentage" || type == "fixed_amount", "discount_type", "discount_type must be percentage or fixed_amount")
    need(value > 0 && (type != "percentage" || value <= 10000), "value", "Enter a value above 0 (at most 100%)")
    val start = instant(startsAt, "starts_at")!!
    instant(endsAt, "ends_at")?.let { need(it.isAfter(start), "ends_at", "The end must come after the start") }
}

private fun Call.checkScope(scope: String, ref: String?) {
    when (scope) {
        "store" -> need(ref == null, "scope_ref", "A store-wide discount has no scope_ref")
        "product" -> need(world.products.any { it.id == ref }, "scope_ref", "Unknown product")
        "category" -> need(world.categories.any { it.id == ref }, "scope_ref", "Unknown category")
        else -> invalid("scope" to "scope must be store, product or category")
    }
}

private fun Call.checkCoupon(code: String, minimum: Int?, maxDiscount: Int?, total: Int?, perCustomer: Int?, except: String?) {
    need(COUPON_CODE.matches(code), "code", "Use 3 to 20 letters, digits, - or _")
    minimum?.let { need(it >= 0, "minimum_order_minor", "The minimum cannot be negative") }
    maxDiscount?.let { need(it > 0, "max_discount_minor", "The cap must be above 0") }
    total?.let { need(it > 0, "total_usage_limit", "The limit must be above 0") }
    perCustomer?.let { need(it > 0, "per_customer_limit", "The limit must be above 0") }
    if (world.coupons.any { it.id != except && it.code == code }) conflict("coupon_code_taken", "Another coupon already uses this code")
}

fun RouteTable.feedbackRoutes() {
    on("GET", "v1/stores/{storeId}/reviews", Access.MANAGER) {
        ownStore()
        val limit = limit(20, 100)
        val (items, next, more) = pageOf(world.reviews.sortedByDescending { it.createdAt }, q("cursor"), limit)
        ok(StoreReviewsListResponse(items.map { renderReview(it) }, ReviewPageInfo(next, more, limit)))
    }
    on("POST", "v1/reviews/{id}/reply", Access.MANAGER) {
        val r = review(p(0))
        if (r.reply != null) conflict("review_reply_exists", "This review already has a reply")
        val text = body<CreateReviewReplyRequest>().text.trim()
        need(text.isNotEmpty() && text.length <= 1000, "text", "Write a reply of 1 to 1000 characters")
        val reply = ReviewReplyResponse(world.nextId("reply"), text, "merchant", iso(now))
        r.reply = reply
        ok(reply, 201)
    }
    on("PATCH", "v1/reviews/{id}/reply", Access.MANAGER) {
        val r = review(p(0))
        val reply = r.reply ?: notFound("Reply")
        val text = body<CreateReviewReplyRequest>().text.trim()
        need(text.isNotEmpty() && text.length <= 1000, "text", "Write a reply of 1 to 1000 characters")
        r.reply = reply.copy(text = text)
        ok(renderReview(r))
    }
    on("POST", "v1/reviews/{id}/reports", Access.MANAGER) {
        val r = review(p(0))
        val b = body<CreateReviewReportRequest>()
        world.reviewReports.lastOrNull { it.review_id == r.id }?.let {
            if (it.status == "pending") conflict("review_report_already_pending", "This review is already reported and waits for a decision")
            conflict("review_report_already_decided", "A report on this review was already decided")
        }
        need(b.reason in REPORT_REASONS, "reason", "Unknown reason")
        need((b.note?.length ?: 0) <= NOTE_MAX, "note", "The note may have at most $NOTE_MAX characters")
        val report = ReviewReportResponse(world.nextId("rr"), r.id, "pending", b.reason, b.note?.trim()?.ifEmpty { null }, iso(now))
        world.reviewReports += report
        ok(report, 201)
    }
    on("GET", "v1/stores/{storeId}/review-reports", Access.MANAGER) {
        ownStore()
        val limit = limit(20, 100)
        val (items, next, more) = pageOf(world.reviewReports.sortedByDescending { it.created_at }, q("cursor"), limit)
        ok(ReviewReportsListResponse(items, REPORT_REASONS, NOTE_MAX, ReviewPageInfo(next, more, limit)))
    }

    on("GET", "v1/stores/{storeId}/discounts", Access.MANAGER) {
        ownStore()
        val active = q("active_only") == "true"
        ok(DiscountListResponse(world.discounts.filter { d ->
            !active || d.runningAt(now)
        }.sortedByDescending { it.created_at }))
    }
    on("POST", "v1/stores/{storeId}/discounts", Access.MANAGER) {
        ownStore()
        val b = body<CreateDiscountRequest>()
        checkScope(b.scope, b.scope_ref)
        checkOffer(b.discount_type, b.value, b.starts_at, b.ends_at)
        val d = DiscountResponse(world.nextId("disc"), store.id, b.scope, b.scope_ref, b.discount_type,
            b.value, b.starts_at, b.ends_at, created_at = iso(now), updated_at = iso(now))
        world.discounts += d
        ok(d, 201)
    }
    on("PATCH", "v1/discounts/{id}", Access.MANAGER) {
        val i = world.discounts.indexOfFirst { it.id == p(0) }.takeIf { it >= 0 } ?: notFound("Discount")
        val old = world.discounts[i]
        val b = body<PatchDiscountRequest>()
        val scope = b.scope ?: old.scope
        val d = old.copy(scope = scope, scope_ref = if (b.scope == "store") null else b.scope_ref ?: old.scope_ref,
            discount_type = b.discount_type ?: old.discount_type, value = b.value ?: old.value, starts_at = b.starts_at ?: old.starts_at,
            ends_at = b.ends_at ?: old.ends_at, is_enabled = b.is_enabled ?: old.is_enabled, updated_at = iso(now))
        checkScope(d.scope, d.scope_ref)
        checkOffer(d.discount_type, d.value, d.starts_at, d.ends_at)
        world.discounts[i] = d
        ok(d)
    }
    on("DELETE", "v1/discounts/{id}", Access.MANAGER) {
        val i = world.discounts.indexOfFirst { it.id == p(0) }.takeIf { it >= 0 } ?: notFound("Discount")
        val d = world.discounts[i]
        val ended = d.ends_at?.let { Instant.parse(it).isBefore(now) } == true
        world.discounts[i] = d.copy(is_enabled = false, ends_at = if (ended) d.ends_at else iso(now), updated_at = iso(now))
        NO_CONTENT
    }
    on("GET", "v1/stores/{storeId}/coupons", Access.MANAGER) {
        ownStore()
        val active = q("active_only") == "true"
        ok(CouponListResponse(world.coupons.filter { c ->
            !active || (c.is_enabled && !Instant.parse(c.starts_at).isAfter(now) && Instant.parse(c.ends_at).isAfter(now))
        }.sortedByDescending { it.created_at }))
    }
    on("POST", "v1/stores/{storeId}/coupons", Access.MANAGER) {
        ownStore()
        val b = body<CreateCouponRequest>()
        val code = b.code.trim().uppercase()
        checkCoupon(code, b.minimum_order_minor, b.max_discount_minor, b.total_usage_limit, b.per_customer_limit, null)
        checkOffer(b.discount_type, b.value, b.starts_at, b.ends_at)
        val c = CouponResponse(world.nextId("coup"), store.id, code, b.discount_type, b.value,
            b.minimum_order_minor, b.max_discount_minor, b.starts_at, b.ends_at, b.total_usage_limit, b.per_customer_limit,
            created_at = iso(now), updated_at = iso(now))
        world.coupons += c
        ok(c, 201)
    }
    on("PATCH", "v1/coupons/{id}", Access.MANAGER) {
        val i = world.coupons.indexOfFirst { it.id == p(0) }.takeIf { it >= 0 } ?: notFound("Coupon")
        val old = world.coupons[i]
        val b = body<PatchCouponRequest>()
        val c = old.copy(code = b.code?.trim()?.uppercase() ?: old.code, discount_type = b.discount_type ?: old.discount_type,
            value = b.value ?: old.value, minimum_order_minor = b.minimum_order_minor ?: old.minimum_order_minor,
            max_discount_minor = b.max_discount_minor ?: old.max_discount_minor, starts_at = b.starts_at ?: old.starts_at,
            ends_at = b.ends_at ?: old.ends_at, total_usage_limit = b.total_usage_limit ?: old.total_usage_limit,
            per_customer_limit = b.per_customer_limit ?: old.per_customer_limit, is_enabled = b.is_enabled ?: old.is_enabled,
            updated_at = iso(now))
        checkCoupon(c.code, c.minimum_order_minor, c.max_discount_minor, c.total_usage_limit, c.per_customer_limit, c.id)
        checkOffer(c.discount_type, c.value, c.starts_at, c.ends_at)
        world.coupons[i] = c
        ok(c)
    }

    on("GET", "v1/complaints") {
        val statuses = query["status"].orEmpty()
        val order = q("order_id")
        val limit = limit(20, 100)
        val list = world.complaints.filter { (statuses.isEmpty() || it.status in statuses) && (order == null || it.order_id == order) }
            .sortedByDescending { it.created_at }
        val (items, next, more) = pageOf(list, q("cursor"), limit)
        ok(ComplaintsListResponse(items.map { withCount(it) }, ComplaintPageInfo(next, more, limit)))
    }
    on("GET", "v1/complaints/{id}") { ok(withCount(complaint(p(0)))) }
    on("POST", "v1/orders/{id}/complaints") {
        val o = world.orders.firstOrNull { it.id == p(0) } ?: notFound("Order")
        val b = body<CreateComplaintRequest>()
        need(b.category in COMPLAINT_CATEGORIES, "category", "Unknown category")
        need(b.text.isNotBlank() && b.text.length <= 2000, "text", "Describe the problem (up to 2000 characters)")
        if (world.complaints.any { it.order_id == o.id && it.opened_by_role == "merchant" && it.status != "closed" }) {
            conflict("complaint_already_open", "This order already has an open complaint from the store")
        }
        val c = ComplaintResponse(world.nextId("comp"), o.id, store.id, "merchant", b.category, b.text.trim(), "open",
            created_at = iso(now), updated_at = iso(now))
        world.complaints += c
        ok(withCount(c), 201)
    }
    on("POST", "v1/complaints/{id}/messages") {
        val c = complaint(p(0))
        if (c.status == "closed") conflict("complaint_closed", "This complaint is closed")
        val text = body<CreateComplaintMessageRequest>().text.trim()
        need(text.isNotEmpty() && text.length <= 2000, "text", "Write a message of 1 to 2000 characters")
        val m = ComplaintMessageResponse(world.nextId("cmsg"), c.id, "merchant", text, "all", iso(now))
        val waitedOnUs = c.status == "awaiting_party" && c.awaited_role == "merchant"
        world.complaints[world.complaints.indexOf(c)] = c.copy(messages = c.messages + m, updated_at = iso(now),
            status = if (waitedOnUs) "in_progress" else c.status, awaited_role = if (waitedOnUs) null else c.awaited_role,
            awaiting_deadline_at = if (waitedOnUs) null else c.awaiting_deadline_at)
        ok(m, 201)
    }
    on("DELETE", "v1/complaints/{id}") {
        val c = complaint(p(0))
        if (c.opened_by_role != "merchant" || c.status != "open") conflict("complaint_not_withdrawable", "Only an open complaint of the store can be withdrawn")
        world.complaints[world.complaints.indexOf(c)] = c.copy(status = "closed", withdrawn = true, outcome = "withdrawn", updated_at = iso(now))
        NO_CONTENT
    }
}

private fun Call.withCount(c: ComplaintResponse) = c.copy(store_complaints_count_90d = world.complaints.count {
    Instant.parse(it.created_at).isAfter(now.minus(Duration.ofDays(90)))
})
