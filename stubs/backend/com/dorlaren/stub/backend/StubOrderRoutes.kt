// A replacement of the merchant backend for running the app here (not the real server): orders and
// their transitions, and the summary, report and CSV export, all computed from the orders held.
package com.dorlaren.stub.backend

import com.dorlaren.core.map.Coordinates
import com.dorlaren.merchant.data.model.AvailableCancellationReason
import com.dorlaren.merchant.data.model.DeliveryTown
import com.dorlaren.merchant.data.model.OrderAcceptedBy
import com.dorlaren.merchant.data.model.OrderActionRequest
import com.dorlaren.merchant.data.model.OrderItemResponse
import com.dorlaren.merchant.data.model.OrderResponse
import com.dorlaren.merchant.data.model.OrdersListResponse
import com.dorlaren.merchant.data.model.StoreOrderSummaryResponse
import com.dorlaren.merchant.data.model.StoreOrderSummarySales
import com.dorlaren.merchant.data.model.StoreOrderSummaryTopProduct
import com.dorlaren.merchant.data.model.StoreReportCancellationReason
import com.dorlaren.merchant.data.model.StoreReportDailySales
import com.dorlaren.merchant.data.model.StoreReportOutcomeCount
import com.dorlaren.merchant.data.model.StoreReportResponse
import com.dorlaren.merchant.data.model.StoreReportReviews
import com.dorlaren.merchant.data.model.StoreReportTopProduct
import java.time.Duration
import java.time.Instant
import java.time.LocalDate

private val ACTIVE = setOf("accepted", "preparing", "ready_for_pickup", "out_for_delivery")
private val SOLD = setOf("delivered", "closed")
private val LOST = setOf("cancelled_by_customer", "cancelled_by_merchant", "cancelled_by_platform", "expired_no_response")

private val REASON_LABELS = mapOf(
    "out_of_stock" to "Out of stock", "store_busy" to "Store busy", "outside_delivery_area" to "Outside delivery area",
    "order_error" to "Order error", "customer_did_not_collect" to "Customer did not collect", "other" to "Other",
    "changed_mind" to "Customer changed their mind",
)

private fun reason(code: String, againstCustomer: Boolean = false, disclosure: String? = null) =
    AvailableCancellationReason(code, REASON_LABELS.getValue(code), againstCustomer, disclosure)

/** The actions the order's state allows, named as the app's routes name them. */
fun transitionsOf(o: Order): List<String> {
    val onward = if (o.fulfilment == "pickup") "ready" else "out-for-delivery"
    return when (o.status) {
        "pending_merchant" -> listOf("accept", "reject")
        "accepted" -> listOf("preparing", onward, "cancel")
        "preparing" -> listOf(onward, "cancel")
        "ready_for_pickup", "out_for_delivery" -> listOf("delivered", "cancel")
        else -> emptyList()
    }
}

fun reasonsOf(o: Order): List<AvailableCancellationReason>? = when (o.status) {
    "pending_merchant" -> listOfNotNull(reason("out_of_stock"), reason("store_busy"),
        reason("outside_delivery_area").takeIf { o.fulfilment == "delivery" }, reason("order_error"), reason("other"))
    in ACTIVE -> listOfNotNull(reason("out_of_stock"), reason("order_error"),
        reason("customer_did_not_collect", true, "The customer will be told this counts against them")
            .takeIf { o.fulfilment == "pickup" }, reason("other"))
    else -> null
}

fun Call.renderOrder(o: Order): OrderResponse {
    val town = world.towns.firstOrNull { it.id == o.townId }
    val min = if (o.fulfilment == "delivery") store.serviceTowns.firstOrNull { it.town_id == o.townId }?.minimum_order_minor
        ?: store.minimumOrder else null
    return OrderResponse(
        id = o.id, display_number = "DL-${10000 + o.number}", store_order_number = o.number, status = o.status,
        fulfilment_method = o.fulfilment,
        items = o.lines.map {
            OrderItemResponse(it.id, tt(it.name.ar, "ar"), it.variantDescription, it.unitPrice, it.quantity, it.options,
                it.lineTotal, it.note)
        },
        items_total_minor = o.itemsTotal, discount_minor = o.discount, coupon_minor = o.coupon,
        delivery_fee_minor = o.deliveryFee, applied_minimum_minor = min, total_minor = o.total,
        customer_name = o.customerName, customer_phone_masked = o.customerPhoneMasked,
        delivery_coordinates = o.lat?.let { Coordinates(it, o.lng ?: 0.0) }, delivery_landmark = o.landmark,
        delivery_town = town?.let { DeliveryTown(it.id, it.names.ar) },
        delivery_point_source = if (o.lat != null) "customer_pin" else null, note = o.note,
        created_at = iso(o.createdAt), acceptance_deadline_at = o.acceptanceDeadline?.let(::iso),
        objection_deadline_at = o.objectionDeadline?.let(::iso), cancellation_reason_code = o.cancellationCode,
        cancellation_reason = o.cancellationReason, cancelled_by = o.cancelledBy, allowed_transitions = transitionsOf(o),
        available_cancellation_reasons = reasonsOf(o), accepted_by = world.user(o.acceptedBy)?.let { OrderAcceptedBy(it.name) },
    )
}

private fun Call.order(id: String) = world.orders.firstOrNull { it.id == id } ?: notFound("Order")

private fun Call.transition(action: String): Reply {
    val o = order(p(0))
    val acceptedBy = world.user(o.acceptedBy)
    if (action == "accept" && o.status != "pending_merchant" && acceptedBy != null && acceptedBy.id != user.id) {
        throw ApiError(409, "order_already_accepted", "${acceptedBy.name} already accepted this order", acceptedBy = acceptedBy.name)
    }
    if (action !in transitionsOf(o)) conflict("transition_not_allowed", "This order can no longer be changed this way")
    when (action) {
        "accept" -> { o.status = "accepted"; o.acceptedAt = now; o.acceptedBy = user.id }
        "reject", "cancel" -> {
            val b = body<OrderActionRequest>()
            val r = reasonsOf(o).orEmpty().firstOrNull { it.code == b.reason_code }
                ?: invalid("reason_code" to "Choose one of the offered reasons")
            o.status = "cancelled_by_merchant"; o.cancelledBy = "merchant"; o.cancellationCode = r.code
            o.cancellationReason = b.reason?.trim()?.takeIf { it.isNotEmpty() } ?: r.label
        }
        "preparing" -> o.status = "preparing"
        "ready" -> o.status = "ready_for_pickup"
        "out-for-delivery" -> o.status = "out_for_delivery"
        "delivered" -> { o.status = "delivered"; o.deliveredAt = now; o.objectionDeadline = now.plus(Duration.ofHours(24)) }
    }
    o.viewed = true
    return ok(renderOrder(o))
}

private fun Call.localDate(i: Instant): LocalDate = i.atZone(world.zone).toLocalDate()

private fun Call.ordersBetween(from: LocalDate, to: LocalDate) =
    world.orders.filter { localDate(it.createdAt) in from..to }.sortedBy { it.createdAt }

private fun Call.topProducts(orders: List<Order>): List<StoreReportTopProduct> =
    orders.filter { it.status !in LOST }.flatMap { it.lines }.groupBy { it.productId }
        .map { (id, lines) ->
            StoreReportTopProduct(id, world.products.firstOrNull { it.id == id }?.names?.ar ?: lines[0].name.ar, lines.sumOf { it.quantity })
        }
        .sortedWith(compareByDescending<StoreReportTopProduct> { it.quantity }.thenBy { it.name })

private fun Call.periodDays(): Int {
    val days = q("period_days")?.toIntOrNull()
    need(days != null && days in 1..90, "period_days", "period_days must be between 1 and 90")
    return days!!
}

private fun csvCell(s: String) = if (s.any { it == ',' || it == '"' || it == '\n' }) "\"" + s.replace("\"", "\"\"") + "\"" else s

fun RouteTable.orderRoutes() {
    on("GET", "v1/orders") {
        val status = q("status")
        ok(OrdersListResponse(world.orders.filter { status == null || it.status == status }
            .sortedByDescending { it.createdAt }.take(limit(50, 100)).map { renderOrder(it) }))
    }
    on("GET", "v1/orders/{id}") { ok(renderOrder(order(p(0)))) }
    on("POST", "v1/orders/{id}/open") { ok(renderOrder(order(p(0)).apply { viewed = true })) }
    for (action in listOf("accept", "reject", "cancel", "preparing", "ready", "out-for-delivery", "delivered")) {
        on("POST", "v1/orders/{id}/$action") { transition(action) }
    }

    on("GET", "v1/stores/{storeId}/order-summary", Access.MANAGER) {
        ownStore()
        val today = localDate(now)
        val week = ordersBetween(today.minusDays(6), today)
        ok(StoreOrderSummaryResponse(
            today_orders_count = ordersBetween(today, today).size,
            week_sales = StoreOrderSummarySales(week.filter { it.status in SOLD }.sumOf { it.total }, store.currency),
            top_product = topProducts(week).firstOrNull()?.let { StoreOrderSummaryTopProduct(it.product_id, it.name, it.quantity) },
            week_window_days = 7, top_product_window_days = 7,
        ))
    }
    on("GET", "v1/stores/{storeId}/reports", Access.MANAGER) {
        ownStore()
        val days = periodDays()
        val to = localDate(now)
        val from = to.minusDays(days - 1L)
        val orders = ordersBetween(from, to)
        val daily = (0 until days).map { d ->
            val date = from.plusDays(d.toLong())
            StoreReportDailySales(date.toString(), orders.filter { it.status in SOLD && localDate(it.createdAt) == date }.sumOf { it.total.toLong() })
        }
        val outcomes = orders.groupBy {
            when (it.status) { in SOLD -> "delivered"; in LOST -> it.status; "objected", "disputed" -> "objected"; else -> "in_progress" }
        }.map { (k, v) -> StoreReportOutcomeCount(k, v.size) }.sortedByDescending { it.count }
        val cancelled = orders.filter { it.cancellationCode != null }.groupBy { it.cancellationCode!! }
            .map { (code, v) -> StoreReportCancellationReason(code, REASON_LABELS[code] ?: code, v.size) }
        val acceptance = orders.mapNotNull { o -> o.acceptedAt?.let { Duration.between(o.createdAt, it).seconds } }
        val reviews = world.reviews.filter { localDate(it.createdAt) in from..to }
        ok(StoreReportResponse(
            period_days = days, timezone = world.timezone, currency = store.currency, from = from.toString(), to = to.toString(),
            daily_sales = daily, total_sales_minor = daily.sumOf { it.amount_minor }, orders_total = orders.size,
            outcomes = outcomes, cancellation_reasons = cancelled,
            average_acceptance_seconds = if (acceptance.isEmpty()) null else acceptance.average().toInt(),
            top_products = topProducts(orders).take(5),
            reviews = StoreReportReviews(reviews.size, if (reviews.isEmpty()) null else reviews.map { it.stars }.average()),
        ))
    }
    on("GET", "v1/stores/{storeId}/reports/orders.csv", Access.MANAGER) {
        ownStore()
        val days = periodDays()
        val to = localDate(now)
        val rows = ordersBetween(to.minusDays(days - 1L), to).map { o ->
            listOf(o.number.toString(), "DL-${10000 + o.number}", iso(o.createdAt), o.status, o.fulfilment,
                o.lines.joinToString("; ") { "${it.quantity} x ${it.name.ar}" }, o.itemsTotal.toString(),
                o.deliveryFee.toString(), (o.discount + o.coupon).toString(), o.total.toString(), store.currency,
                o.cancellationCode.orEmpty()).joinToString(",", transform = ::csvCell)
        }
        val csv = (listOf("store_order_number,display_number,created_at,status,fulfilment_method,items,items_total_minor," +
            "delivery_fee_minor,discount_minor,total_minor,currency,cancellation_reason_code") + rows).joinToString("\n", postfix = "\n")
        Reply(200, csv.toByteArray(), "text/csv; charset=utf-8",
            mapOf("Content-Disposition" to "attachment; filename=\"orders-${days}d.csv\""))
    }
}
