// A replacement of the merchant backend for running the app here (not the real server): sign-in by
// emailed code, sessions, devices, the app manifest, the own phone and email, and the staff list.
package com.dorlaren.stub.backend

import com.dorlaren.core.auth.OtpRequest
import com.dorlaren.core.auth.OtpRequestResponse
import com.dorlaren.core.auth.SessionResponse
import com.dorlaren.core.auth.UserResponse
import com.dorlaren.core.device.DeviceRegisterRequest
import com.dorlaren.core.device.DeviceResponse
import com.dorlaren.merchant.data.model.AddStaffRequest
import com.dorlaren.merchant.data.model.MerchantEmailChangeConfirmRequest
import com.dorlaren.merchant.data.model.MerchantEmailChangeRequest
import com.dorlaren.merchant.data.model.MerchantPhoneRequest
import com.dorlaren.merchant.data.model.MerchantPhoneResponse
import com.dorlaren.merchant.data.model.MerchantSigninRequest
import com.dorlaren.merchant.data.model.MerchantSigninResponse
import com.dorlaren.merchant.data.model.RenameStaffRequest
import com.dorlaren.merchant.data.model.SessionListResponse
import com.dorlaren.merchant.data.model.SessionSummary
import com.dorlaren.merchant.data.model.StaffListResponse
import com.dorlaren.merchant.data.model.StaffMemberResponse
import com.dorlaren.merchant.data.model.StorePermission
import java.security.SecureRandom
import java.util.UUID

private val random = SecureRandom()
private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

fun permissionsOf(user: User) =
    if (user.role == "owner") listOf(StorePermission.MANAGE_OWN, StorePermission.ORDERS_MANAGE)
    else listOf(StorePermission.ORDERS_MANAGE)

fun Call.userResponse(u: User) = UserResponse(u.id, u.email, world.regionId, u.language)

/** Makes, keeps and prints a fresh 6-digit code for [email]. */
private fun Call.newCode(email: String, purpose: String, userId: String?): OtpRequestResponse {
    val code = "%06d".format(random.nextInt(1_000_000))
    val req = CodeRequest(world.nextId("otp"), email, code, purpose, userId)
    world.codes += req
    println("sign-in code for $email: $code")
    return OtpRequestResponse(req.id)
}

private fun Call.takeCode(email: String, code: String, requestId: String?, purpose: String): CodeRequest {
    val req = world.codes.lastOrNull { it.email.equals(email.trim(), true) && it.purpose == purpose }
    if (req == null || req.code != code.trim() || (requestId != null && requestId != req.id)) {
        fail(422, "invalid_code", "The code is wrong or has expired")
    }
    world.codes.remove(req)
    return req
}

private fun staffOf(u: User) = StaffMemberResponse(u.id, u.email, u.name, u.status, iso(u.createdAt))

/** `+972…` from a local or international number; null when it is not one. */
fun normalisePhone(raw: String): String? {
    val s = raw.replace(Regex("[\\s\\-()]"), "")
    return when {
        Regex("^0\\d{8,9}$").matches(s) -> "+972" + s.drop(1)
        Regex("^\\+\\d{9,15}$").matches(s) -> s
        else -> null
    }
}

fun RouteTable.authRoutes() {
    on("POST", "v1/auth/otp/request", Access.PUBLIC) {
        val b = body<OtpRequest>()
        val u = world.users.firstOrNull { it.email.equals(b.email.trim(), true) }
            ?: fail(404, "account_not_found", "No merchant account uses this email")
        if (u.status != "active") fail(403, "account_disabled", "This account was stopped by the store owner")
        u.language = b.preferred_language.takeIf { it == "he" } ?: "ar"
        ok(newCode(u.email, b.purpose, u.id).copy(terms_required = !u.termsAccepted))
    }
    on("POST", "v1/auth/merchant/signin", Access.PUBLIC) {
        val b = body<MerchantSigninRequest>()
        val req = takeCode(b.email, b.code, b.request_id, "merchant_signin")
        val u = world.user(req.userId)?.takeIf { it.status == "active" } ?: fail(403, "account_disabled", "This account is not active")
        if (!u.termsAccepted && b.terms_accepted != true) fail(422, "terms_required", "Accept the terms to continue")
        u.termsAccepted = true
        val s = Session(world.nextId("sess"), UUID.randomUUID().toString(), u.id, b.device_label, now, now)
        world.sessions += s
        ok(MerchantSigninResponse(s.token, SessionResponse(s.id, permissionsOf(u)), userResponse(u), store.id, permissionsOf(u)))
    }
    on("GET", "v1/auth/session") { ok(SessionResponse(session!!.id, permissionsOf(user))) }
    on("GET", "v1/auth/sessions") {
        ok(SessionListResponse(world.sessions.filter { it.userId == user.id }.sortedByDescending { it.lastSeenAt }.map {
            SessionSummary(it.id, it.deviceLabel, iso(it.createdAt), iso(it.lastSeenAt), it.id == session!!.id)
        }))
    }
    on("DELETE", "v1/auth/sessions/{id}") {
        if (!world.sessions.removeIf { it.id == p(0) && it.userId == user.id }) notFound("Session")
        NO_CONTENT
    }
    on("POST", "v1/devices") {
        val b = body<DeviceRegisterRequest>()
        need(b.token.isNotBlank(), "token", "The token is required")
        val id = world.devices.entries.firstOrNull { it.value == b.token }?.key ?: world.nextId("device")
        world.devices[id] = b.token
        ok(DeviceResponse(id))
    }
    on("DELETE", "v1/devices/{id}") { world.devices.remove(p(0)) ?: notFound("Device"); NO_CONTENT }
    on("GET", "v1/merchant-app/manifest", Access.PUBLIC) { ok(world.manifest) }

    on("GET", "v1/merchant/me/phone") { ok(MerchantPhoneResponse(user.phone)) }
    on("PUT", "v1/merchant/me/phone") {
        val phone = normalisePhone(body<MerchantPhoneRequest>().phone) ?: invalid("phone" to "Enter a valid phone number")
        user.phone = phone
        ok(MerchantPhoneResponse(phone))
    }
    on("POST", "v1/merchant/me/email-change") {
        val email = body<MerchantEmailChangeRequest>().new_email.trim()
        need(EMAIL.matches(email), "new_email", "Enter a valid email address")
        if (world.users.any { it.email.equals(email, true) }) conflict("email_taken", "This email is already in use")
        ok(newCode(email, "email_change", user.id))
    }
    on("POST", "v1/merchant/me/email-change/confirm") {
        val b = body<MerchantEmailChangeConfirmRequest>()
        val req = takeCode(b.new_email, b.code, b.request_id, "email_change")
        if (req.userId != user.id) fail(422, "invalid_code", "The code is wrong or has expired")
        user.email = req.email
        ok(userResponse(user))
    }

    on("GET", "v1/stores/{storeId}/staff", Access.MANAGER) {
        ownStore(); ok(StaffListResponse(world.users.filter { it.role == "staff" }.map(::staffOf)))
    }
    on("POST", "v1/stores/{storeId}/staff", Access.MANAGER) {
        ownStore()
        val b = body<AddStaffRequest>()
        val email = b.email.trim()
        need(EMAIL.matches(email), "email", "Enter a valid email address")
        need(b.name.isNotBlank(), "name", "The name is required")
        if (world.users.any { it.email.equals(email, true) }) conflict("staff_already_exists", "This email already has an account")
        val u = User(world.nextId("user"), email, b.name.trim(), "staff", createdAt = now)
        world.users += u
        ok(staffOf(u), 201)
    }
    on("PATCH", "v1/stores/{storeId}/staff/{id}", Access.MANAGER) {
        ownStore()
        val u = world.users.firstOrNull { it.id == p(1) && it.role == "staff" } ?: notFound("Staff member")
        val name = body<RenameStaffRequest>().name.trim()
        need(name.isNotEmpty(), "name", "The name is required")
        u.name = name
        ok(staffOf(u))
    }
    on("POST", "v1/stores/{storeId}/staff/{id}/stop", Access.MANAGER) {
        ownStore()
        val u = world.users.firstOrNull { it.id == p(1) && it.role == "staff" } ?: notFound("Staff member")
        u.status = "stopped"
        world.sessions.removeIf { it.userId == u.id }
        ok(staffOf(u))
    }
}
