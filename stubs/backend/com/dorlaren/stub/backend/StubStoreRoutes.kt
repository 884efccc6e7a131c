// A replacement of the merchant backend for running the app here (not the real server): the store,
// its hours, pause, schedule exceptions and service towns, and the region's timezone and towns.
package com.dorlaren.stub.backend

import com.dorlaren.core.geo.GovernorateSummary
import com.dorlaren.core.map.Coordinates
import com.dorlaren.merchant.data.model.CreateScheduleExceptionRequest
import com.dorlaren.merchant.data.model.OpeningHoursResponse
import com.dorlaren.merchant.data.model.OpeningStatusResponse
import com.dorlaren.merchant.data.model.PatchStoreRequest
import com.dorlaren.merchant.data.model.PauseStoreRequest
import com.dorlaren.merchant.data.model.PutOpeningHoursRequest
import com.dorlaren.merchant.data.model.PutServiceTownsRequest
import com.dorlaren.merchant.data.model.RegionTimezoneResponse
import com.dorlaren.merchant.data.model.ScheduleException
import com.dorlaren.merchant.data.model.ServiceTownListResponse
import com.dorlaren.merchant.data.model.ServiceTownResponse
import com.dorlaren.merchant.data.model.StoreBranch
import com.dorlaren.merchant.data.model.StoreDetailsResponse
import com.dorlaren.merchant.data.model.StorePauseNotice
import com.dorlaren.merchant.data.model.StoreResponse
import com.dorlaren.merchant.data.model.StoreTypeBrief
import com.dorlaren.merchant.data.model.StoreWriteBranch
import com.dorlaren.merchant.data.model.StoreWriteResponse
import com.dorlaren.merchant.data.model.TownPageInfo
import com.dorlaren.merchant.data.model.TownResponse
import com.dorlaren.merchant.data.model.TownsListResponse
import java.time.Instant
import java.time.temporal.ChronoUnit

private val PAUSE_LABELS = mapOf("temporarily_closed" to "Temporarily closed", "maintenance" to "Maintenance", "vacation" to "Vacation")
private val TIME = Regex("^([01]\\d|2[0-3]):[0-5]\\d$|^24:00$")

/** Minutes since midnight of an `HH:mm` time (`24:00` is 1440). */
private fun minutes(t: String) = t.substringBefore(':').toInt() * 60 + t.substringAfter(':').toInt()

/** Whether the hours and exceptions (not the pause) have the store open at [t], and the exception in force. */
private fun Call.openAt(t: Instant): Pair<Boolean, ScheduleExc?> {
    val z = t.atZone(world.zone)
    val m = z.hour * 60 + z.minute
    val exc = store.exceptions.firstOrNull { !t.isBefore(it.startsAt) && t.isBefore(it.endsAt) }
    if (exc != null) {
        return (!exc.fullyClosed && exc.opensAt != null && exc.closesAt != null && m >= minutes(exc.opensAt) && m < minutes(exc.closesAt)) to exc
    }
    val day = z.dayOfWeek.value % 7
    return store.hours.any { it.weekday == day && m >= minutes(it.opens_at) && m < minutes(it.closes_at) } to null
}

fun Call.openingStatus(): OpeningStatusResponse {
    val paused = store.status != "published"
    val (open, exc) = openAt(now)
    if (open && !paused) return OpeningStatusResponse(true)
    val from = if (paused) store.expectedReturnAt?.let(Instant::parse)?.takeIf { store.status == "paused" } else now
    val next = from?.let { start ->
        val first = start.truncatedTo(ChronoUnit.MINUTES).let { if (it.isBefore(start)) it.plusSeconds(60) else it }
        (0L..8 * 24 * 60).asSequence().map { first.plusSeconds(it * 60) }.firstOrNull { openAt(it).first }
    }
    return OpeningStatusResponse(false, next?.let(::iso), exc?.reason?.pick(lang)?.first)
}

private fun Call.renderException(e: ScheduleExc) = ScheduleException(e.id, iso(e.startsAt), iso(e.endsAt), e.fullyClosed,
    e.opensAt, e.closesAt, e.reason?.tt(lang), iso(e.createdAt))

private fun Call.storeType() = world.storeTypes.first { it.id == store.storeTypeId }

fun Call.renderStore(): StoreDetailsResponse {
    val s = store
    val status = openingStatus()
    val rated = world.reviews.filter { it.status == "published" }
    return StoreDetailsResponse(
        id = s.id, name = s.names.tt(lang), short_description = s.description?.tt(lang),
        store_type = storeType().let { StoreTypeBrief(it.id, it.key, it.names.pick(lang).first) }, status = s.status,
        branch = StoreBranch(s.lat?.let { Coordinates(it, s.lng ?: 0.0) }, if (s.lat != null) "merchant_pin" else null,
            s.landmark, s.phone, s.townId),
        is_open_now = status.is_open_now, next_opens_at = status.next_opens_at,
        pause_notice = if (s.status == "paused") StorePauseNotice(s.pauseReason, PAUSE_LABELS[s.pauseReason], s.expectedReturnAt) else null,
        opening_hours = s.hours, schedule_exceptions = s.exceptions.filter { it.endsAt.isAfter(now) }.sortedBy { it.startsAt }.map { renderException(it) },
        accepts_pickup = s.acceptsPickup, accepts_delivery = s.acceptsDelivery, minimum_order_minor = s.minimumOrder,
        currency = s.currency, logo = imageOf(s.logoId), cover = imageOf(s.coverId),
        rating_average = if (rated.isEmpty()) null else rated.map { it.stars }.average(), rating_count = rated.size,
    )
}

private fun Call.writeShape(): StoreWriteResponse {
    val s = store
    return StoreWriteResponse(
        id = s.id, region_id = s.regionId, merchant_id = s.merchantId,
        store_type = storeType().let { StoreTypeBrief(it.id, it.key, it.names.ar) }, name = s.names.ar,
        short_description = s.description?.ar, status = s.status, pause_reason = s.pauseReason,
        expected_return_at = s.expectedReturnAt, accepts_pickup = s.acceptsPickup, accepts_delivery = s.acceptsDelivery,
        minimum_order_minor = s.minimumOrder, currency = s.currency,
        branch = StoreWriteBranch(s.branchId, s.townId, s.lat, s.lng, s.landmark, s.phone, true, "active"),
        logo = imageOf(s.logoId), cover = imageOf(s.coverId), first_published_at = s.firstPublishedAt?.let(::iso),
        created_at = iso(s.createdAt), updated_at = iso(s.updatedAt),
    )
}

private fun Call.storeState() = StoreResponse(store.id, store.status, store.pauseReason, store.expectedReturnAt)

private fun Call.renderTown(t: Town) = TownResponse(t.id, world.regionId, t.names.tt(lang),
    world.governorates.firstOrNull { it.id == t.governorateId }?.let { GovernorateSummary(it.id, it.names.tt(lang), it.sortOrder) },
    Coordinates(t.lat, t.lng), t.active)

fun RouteTable.storeRoutes() {
    on("GET", "v1/stores/{storeId}") { ownStore(); ok(renderStore()) }
    on("PATCH", "v1/stores/{storeId}", Access.MANAGER) {
        val s = ownStore()
        val b = body<PatchStoreRequest>()
        b.name?.let { need(it.ar.isNotBlank(), "name.ar", "The Arabic name is required") }
        val phone = b.phone?.let { if (it.isBlank()) null else normalisePhone(it) ?: invalid("phone" to "Enter a valid phone number") }
        b.coordinates?.let { need(it.latitude in -90.0..90.0 && it.longitude in -180.0..180.0, "coordinates", "The point is not on the map") }
        b.minimum_order_minor?.let { need(it >= 0, "minimum_order_minor", "The minimum cannot be negative") }
        b.name?.let { s.names = it.toNames() }
        b.short_description?.let { s.description = it.toNames() }
        if (b.phone != null) s.phone = phone
        b.coordinates?.let { s.lat = it.latitude; s.lng = it.longitude }
        b.landmark?.let { s.landmark = it.trim().ifEmpty { null } }
        b.minimum_order_minor?.let { s.minimumOrder = it }
        b.accepts_pickup?.let { s.acceptsPickup = it }
        b.accepts_delivery?.let { s.acceptsDelivery = it }
        s.updatedAt = now
        ok(writeShape())
    }
    on("GET", "v1/stores/{storeId}/opening-status") { ownStore(); ok(openingStatus()) }
    on("PUT", "v1/stores/{storeId}/opening-hours", Access.MANAGER) {
        val s = ownStore()
        val periods = body<PutOpeningHoursRequest>().periods
        periods.forEachIndexed { i, p ->
            need(p.weekday in 0..6, "periods/$i/weekday", "The weekday must be 0 (Sunday) to 6")
            need(TIME.matches(p.opens_at) && p.opens_at != "24:00" && TIME.matches(p.closes_at), "periods/$i", "Times are HH:mm")
            need(minutes(p.opens_at) < minutes(p.closes_at), "periods/$i", "A period must open before it closes")
        }
        periods.groupBy { it.weekday }.forEach { (day, list) ->
            need(list.size <= 2, "periods", "At most two periods a day (weekday $day)")
            val sorted = list.sortedBy { minutes(it.opens_at) }
            need(sorted.zipWithNext().all { (a, b) -> minutes(a.closes_at) <= minutes(b.opens_at) }, "periods", "Periods overlap on weekday $day")
        }
        s.hours = periods.sortedWith(compareBy({ it.weekday }, { minutes(it.opens_at) })).toMutableList()
        ok(OpeningHoursResponse(s.hours))
    }
    on("POST", "v1/stores/{storeId}/pause", Access.MANAGER) {
        val s = ownStore()
        val b = body<PauseStoreRequest>()
        val reason = b.pause_reason ?: "temporarily_closed"
        need(reason in PAUSE_LABELS, "pause_reason", "Unknown pause reason")
        val back = instant(b.expected_return_at, "expected_return_at")
        back?.let { need(it.isAfter(now), "expected_return_at", "The return time must be in the future") }
        s.status = "paused"; s.pauseReason = reason; s.expectedReturnAt = back?.let(::iso); s.updatedAt = now
        ok(storeState())
    }
    on("POST", "v1/stores/{storeId}/resume", Access.MANAGER) {
        val s = ownStore()
        if (s.status == "paused") { s.status = "published"; s.pauseReason = null; s.expectedReturnAt = null; s.updatedAt = now }
        ok(storeState())
    }
    on("POST", "v1/stores/{storeId}/schedule-exceptions", Access.MANAGER) {
        val s = ownStore()
        val b = body<CreateScheduleExceptionRequest>()
        val start = instant(b.starts_at, "starts_at")!!
        val end = instant(b.ends_at, "ends_at")!!
        need(end.isAfter(start), "ends_at", "The end must come after the start")
        if (!b.fully_closed) {
            need(b.opens_at != null && b.closes_at != null && TIME.matches(b.opens_at!!) && TIME.matches(b.closes_at!!) &&
                minutes(b.opens_at!!) < minutes(b.closes_at!!), "opens_at", "Give the opening and closing times")
        }
        val e = ScheduleExc(world.nextId("exc"), start, end, b.fully_closed, b.opens_at, b.closes_at,
            b.reason?.let { Names(it.ar, it.he) }, now)
        s.exceptions += e
        ok(renderException(e), 201)
    }
    on("DELETE", "v1/stores/{storeId}/schedule-exceptions/{id}", Access.MANAGER) {
        if (!ownStore().exceptions.removeIf { it.id == p(1) }) notFound("Schedule exception")
        NO_CONTENT
    }
    on("GET", "v1/stores/{storeId}/service-towns", Access.MANAGER) { ok(ServiceTownListResponse(ownStore().serviceTowns)) }
    on("PUT", "v1/stores/{storeId}/service-towns", Access.MANAGER) {
        val s = ownStore()
        val towns = body<PutServiceTownsRequest>().towns
        towns.forEachIndexed { i, t ->
            need(world.towns.any { it.id == t.town_id && it.active }, "towns/$i/town_id", "Unknown town")
            need(t.delivery_fee_minor >= 0, "towns/$i/delivery_fee_minor", "The fee cannot be negative")
            t.minimum_order_minor?.let { need(it >= 0, "towns/$i/minimum_order_minor", "The minimum cannot be negative") }
            val min = t.minimum_order_minor ?: s.minimumOrder ?: 0
            t.free_delivery_above_minor?.let { need(it >= min, "towns/$i/free_delivery_above_minor", "Free delivery must start at or above the minimum order") }
        }
        need(towns.map { it.town_id }.toSet().size == towns.size, "towns", "A town is listed twice")
        s.serviceTowns = towns.map {
            ServiceTownResponse(it.town_id, it.delivery_fee_minor, it.minimum_order_minor, it.free_delivery_above_minor, it.estimated_minutes, it.is_active)
        }
        ok(ServiceTownListResponse(s.serviceTowns))
    }
    on("GET", "v1/regions/{id}") {
        if (p(0) != world.regionId) notFound("Region")
        ok(RegionTimezoneResponse(world.timezone))
    }
    on("GET", "v1/towns") {
        if (q("region_id") != world.regionId) invalid("region_id" to "Unknown region")
        val (items, next, more) = pageOf(world.towns, q("cursor"), limit(100, 1000))
        ok(TownsListResponse(items.map { renderTown(it) }, TownPageInfo(next, more, limit(100, 1000))))
    }
}
