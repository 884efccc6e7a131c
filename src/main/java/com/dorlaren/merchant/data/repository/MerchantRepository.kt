/*
 * Connects the merchant app's screens to the remote merchant API, the local order cache and the
 * stored session. Most methods read the store or region ID from the session, call one API
 * endpoint, and return a Result. Coroutine cancellation is rethrown rather than returned as a
 * failure. Every order read or action writes the returned order into the DAO that getOrdersFlow
 * reads, and both sign-in and sign-out clear that cache. Some reads also copy values into the
 * session: the dashboard summary, store details, permissions and the device ID.
 * getCachedStoreOrderSummary and getStoreTypeId can then answer from those copies without a
 * network call.
 */
package com.dorlaren.merchant.data.repository

import com.dorlaren.core.auth.EmailCodeSignIn
import com.dorlaren.core.auth.OtpRequestResponse
import com.dorlaren.core.auth.UserResponse
import com.dorlaren.core.device.DeviceRegisterRequest
import com.dorlaren.core.network.CursorPage
import com.dorlaren.core.network.readAllPages
import com.dorlaren.core.network.requireSuccess
import com.dorlaren.core.update.AppUpdateCheck
import com.dorlaren.core.update.AppUpdateStatus
import com.dorlaren.merchant.data.local.OrderDao
import com.dorlaren.merchant.data.local.OrderEntity
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.AddStaffRequest
import com.dorlaren.merchant.data.model.CategoryChoices
import com.dorlaren.merchant.data.model.CategoryItem
import com.dorlaren.merchant.data.model.ComplaintMessageResponse
import com.dorlaren.merchant.data.model.ComplaintResponse
import com.dorlaren.merchant.data.model.ComplaintsListResponse
import com.dorlaren.merchant.data.model.CouponListResponse
import com.dorlaren.merchant.data.model.CouponResponse
import com.dorlaren.merchant.data.model.CreateComplaintMessageRequest
import com.dorlaren.merchant.data.model.CreateComplaintRequest
import com.dorlaren.merchant.data.model.CreateCouponRequest
import com.dorlaren.merchant.data.model.CreateDiscountRequest
import com.dorlaren.merchant.data.model.CreateProductRequest
import com.dorlaren.merchant.data.model.CreateReviewReplyRequest
import com.dorlaren.merchant.data.model.CreateReviewReportRequest
import com.dorlaren.merchant.data.model.CreateScheduleExceptionRequest
import com.dorlaren.merchant.data.model.CreateSectionRequest
import com.dorlaren.merchant.data.model.DiscountActionRequest
import com.dorlaren.merchant.data.model.DiscountListResponse
import com.dorlaren.merchant.data.model.DiscountResponse
import com.dorlaren.merchant.data.model.ImageUploadResponse
import com.dorlaren.merchant.data.model.MerchantEmailChangeConfirmRequest
import com.dorlaren.merchant.data.model.MerchantEmailChangeRequest
import com.dorlaren.merchant.data.model.MerchantPhoneRequest
import com.dorlaren.merchant.data.model.MerchantPhoneResponse
import com.dorlaren.merchant.data.model.MerchantSigninRequest
import com.dorlaren.merchant.data.model.MerchantSigninResponse
import com.dorlaren.merchant.data.model.OpeningHoursResponse
import com.dorlaren.merchant.data.model.OpeningStatusResponse
import com.dorlaren.merchant.data.model.OrderActionRequest
import com.dorlaren.merchant.data.model.OrderResponse
import com.dorlaren.merchant.data.model.PatchCouponRequest
import com.dorlaren.merchant.data.model.PatchDiscountRequest
import com.dorlaren.merchant.data.model.PatchProductRequest
import com.dorlaren.merchant.data.model.PatchStoreRequest
import com.dorlaren.merchant.data.model.PauseStoreRequest
import com.dorlaren.merchant.data.model.ProductImagesListResponse
import com.dorlaren.merchant.data.model.ProductListItem
import com.dorlaren.merchant.data.model.ProductListResponse
import com.dorlaren.merchant.data.model.ProductRequest
import com.dorlaren.merchant.data.model.PutOpeningHoursRequest
import com.dorlaren.merchant.data.model.PutServiceTownsRequest
import com.dorlaren.merchant.data.model.RenameSectionNameInput
import com.dorlaren.merchant.data.model.RenameSectionRequest
import com.dorlaren.merchant.data.model.RenameStaffRequest
import com.dorlaren.merchant.data.model.ReorderProductImagesRequest
import com.dorlaren.merchant.data.model.ReorderSectionsRequest
import com.dorlaren.merchant.data.model.ResumeStoreRequest
import com.dorlaren.merchant.data.model.ReviewReplyResponse
import com.dorlaren.merchant.data.model.ReviewReportResponse
import com.dorlaren.merchant.data.model.ReviewReportsSnapshot
import com.dorlaren.merchant.data.model.ReviewResponse
import com.dorlaren.merchant.data.model.ScheduleException
import com.dorlaren.merchant.data.model.ServiceTownInput
import com.dorlaren.merchant.data.model.ServiceTownListResponse
import com.dorlaren.merchant.data.model.SessionListResponse
import com.dorlaren.merchant.data.model.SetProductAvailabilityRequest
import com.dorlaren.merchant.data.model.SetVariantAvailabilityRequest
import com.dorlaren.merchant.data.model.SetVariantPriceRequest
import com.dorlaren.merchant.data.model.StaffListResponse
import com.dorlaren.merchant.data.model.StaffMemberResponse
import com.dorlaren.merchant.data.model.StoreDetailsResponse
import com.dorlaren.merchant.data.model.StoreOpeningPeriod
import com.dorlaren.merchant.data.model.StoreOrderSummaryResponse
import com.dorlaren.merchant.data.model.StoreOrderSummarySales
import com.dorlaren.merchant.data.model.StoreOrderSummaryTopProduct
import com.dorlaren.merchant.data.model.StoreReportResponse
import com.dorlaren.merchant.data.model.StoreResponse
import com.dorlaren.merchant.data.model.StoreReviewsListResponse
import com.dorlaren.merchant.data.model.StoreSectionListResponse
import com.dorlaren.merchant.data.model.StoreSectionResponse
import com.dorlaren.merchant.data.model.StoreWriteResponse
import com.dorlaren.merchant.data.model.TownResponse
import com.dorlaren.merchant.data.model.TranslatedNameInput
import com.dorlaren.merchant.data.model.TypeTemplateResponse
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import java.io.File
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * Keeps no mutable state of its own; everything that persists goes through sessionManager or
 * orderDao, so several instances built over the same collaborators see the same data.
 */
class MerchantRepository(
  private val api: DorlarenMerchantApi,
  private val orderDao: OrderDao,
  private val sessionManager: SessionManager,
) {

    /** Email-code sign-in flow scoped to the merchant sign-in purpose. */
    private val emailCodeSignIn = EmailCodeSignIn(
        api,
        sessionManager,
        MERCHANT_SIGNIN_PURPOSE,
        "00000000-0000-0000-0000-000000000000",
    )

    /**
     * Delegates straight to the email-code flow and returns its Result unchanged. When the caller
     * gives no language, "ar" is sent.
     */
    suspend fun requestOtp(email: String, preferredLanguage: String = "ar"): Result<OtpRequestResponse> =
        emailCodeSignIn.requestCode(email = email, preferredLanguage = preferredLanguage)

    /**
     * Signs in with the emailed code. The exchange lambda builds the merchant sign-in request from
     * the email and code it is handed, plus this call's requestId, device label and terms flag.
     * The other lambdas clear cached orders, so a previous store's orders cannot show up under the
     * new session. They then store the store reference, replace the stored permissions with the
     * response's list, and register an FCM token saved earlier if one is present. The order in
     * which these run is decided by EmailCodeSignIn.
     */
    suspend fun verifyOtp(
        email: String,
        code: String,
        requestId: String,
        deviceLabel: String? = null,
        termsAccepted: Boolean? = null,
    ): Result<MerchantSigninResponse> = emailCodeSignIn.verifyCode(
        email = email,
        code = code,
        exchange = { challengeEmail, challengeCode ->
            api.merchantSignin(
                MerchantSigninRequest(
                    email = challengeEmail,
                    code = challengeCode,
                    request_id = requestId,
                    device_label = deviceLabel,
                    terms_accepted = termsAccepted,
                ),
            )
        },
        prepareForNewSession = {
            orderDao.clearAll()
        },
        persistSession = { response: MerchantSigninResponse ->
            // The receiver is the preferences editor the session is written with.
            with(sessionManager) { putStore(response.store_ref, "") }
        },
        afterSessionSaved = { response ->
            // Refresh permissions and register any FCM token already cached on
            // this device.
            sessionManager.permissions = response.permissions.toSet()
            sessionManager.fcmDeviceToken?.takeIf { it.isNotBlank() }?.let { token ->
                registerDevice(token)
            }
        },
    )

    /**
     * Fetches the current session permissions and persists them.
     */
    suspend fun refreshSessionPermissions(): Result<Set<String>> = try {
        // Duplicate permission strings in the response collapse when turned into a Set.
        val perms = api.getSession().permissions.toSet()
        // Written before returning, so any later reader of sessionManager.permissions sees the
        // same set as this Result.
        sessionManager.permissions = perms
        Result.success(perms)
    } catch (e: CancellationException) {
        // Rethrowing lets a cancelled caller stop at once instead of getting a failed Result and
        // carrying on. Every method below repeats this pattern.
        throw e
    } catch (e: Exception) {
        // Any other error, network or parsing, becomes a failure, and the previously stored
        // permissions stay as they were.
        Result.failure(e)
    }

    /**
     * Best-effort device unregistration; failures other than cancellation are ignored.
     */
    suspend fun signOut() = emailCodeSignIn.signOut(
        revokeAtServer = {
            val rid = sessionManager.registeredDeviceId
            if (!rid.isNullOrBlank()) {
                // Unregistering is tried only when a server device ID was stored by
                // registerDevice. If none was stored, nothing is sent and only local clearing
                // happens.
                try {
                    // Swallowing errors here keeps a failed network call from stopping sign-out;
                    // clearLocalCache is passed separately, so whether it runs does not depend on
                    // this call.
                    api.unregisterDevice(rid)
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    // Ignored; the local cache is still cleared.
                }
            }
        },
        clearLocalCache = { orderDao.clearAll() },
    )

    /**
     * Saves the push token and, when signed in, registers it with the server. The server-issued
     * device ID it stores is what signOut later unregisters.
     */
    suspend fun registerDevice(token: String): Result<String> {
        // Persist the token even when no session exists yet.
        sessionManager.fcmDeviceToken = token
        // When signed out, the Result carries the token itself, not a device ID. The stored token
        // is registered later from verifyOtp's afterSessionSaved step.
        if (!sessionManager.isLoggedIn()) return Result.success(token)

        return try {
            // The platform is fixed to "android", and the language falls back to "ar" when no
            // preference is stored.
            val response = api.registerDevice(
                DeviceRegisterRequest(
                    token,
                    "android",
                    "1.16.0",
                    sessionManager.getPreferredLanguage() ?: "ar"
                )
            )
            // Overwrites any earlier ID, so only the most recent registration is unregistered at
            // sign-out.
            sessionManager.registeredDeviceId = response.id
            Result.success(response.id)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Reads straight from the DAO. The methods below that fetch or change orders write into the
     * same DAO, so this list covers everything they have stored.
     */
    fun getOrdersFlow(): Flow<List<OrderEntity>> = orderDao.getAllOrdersFlow()

    /**
     * Fetches one page of recent orders and writes them into the cache.
     */
    suspend fun refreshOrders(): Result<List<OrderEntity>> {
        return try {
            // Only the first page of at most 50 orders is requested; no cursor is followed.
            val page = api.getOrders(limit = 50)
            val entities = page.items.map { OrderEntity.fromOrderResponse(it) }
            // Inserted without clearing first, so cached orders missing from this page stay in the
            // cache.
            orderDao.insertOrders(entities)
            // The fetch time is updated only after the insert succeeds; a failed fetch leaves the
            // old time in place.
            sessionManager.lastOrdersFetchTime = System.currentTimeMillis()
            Result.success(entities)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Network first, cache second. Example: offline with the order cached gives success from the
     * cache; offline with no cached copy gives the original exception.
     */
    suspend fun getOrder(orderId: String): Result<OrderResponse> {
        return try {
            // On success the fresh copy replaces the cached one before it is returned.
            val order = api.getOrder(orderId)
            orderDao.insertOrder(OrderEntity.fromOrderResponse(order))
            Result.success(order)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Fallback to cached local order
            val cached = orderDao.getOrderById(orderId)
            // The fallback applies to every non-cancellation error, HTTP error responses included,
            // not only connectivity failures.
            if (cached != null) {
                // This response is rebuilt from the cached entity, so it holds only what
                // OrderEntity keeps.
                Result.success(OrderEntity.toOrderResponse(cached))
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Same write-through as getOrder, but with no cache fallback: a failed open is always reported
     * as a failure.
     */
    suspend fun openOrder(orderId: String): Result<OrderResponse> {
        return try {
            val order = api.openOrder(orderId)
            orderDao.insertOrder(OrderEntity.fromOrderResponse(order))
            Result.success(order)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Loads the dashboard summary for a given store or, by default, the session's store, and
     * mirrors it into the session.
     */
    suspend fun getStoreOrderSummary(targetStoreId: String? = null): Result<StoreOrderSummaryResponse> {
        // An explicit targetStoreId wins over the session's store. With neither, the call fails
        // without a request.
        val sid = targetStoreId ?: sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            val summary = api.getStoreOrderSummary(sid)
            // Cache the dashboard values, including the week-sales
            // minor units and currency.
            sessionManager.cachedTodayOrdersCount = summary.today_orders_count
            // The amount stays in minor units; no conversion happens here, and
            // getCachedStoreOrderSummary hands it back the same way.
            sessionManager.cachedWeekSalesAmountMinor = summary.week_sales.amount_minor
            sessionManager.cachedWeekSalesCurrency = summary.week_sales.currency
            sessionManager.cachedWeekWindowDays = summary.week_window_days
            // A summary with no top product stores null, so the cached copy will also have no top
            // product.
            sessionManager.cachedTopProductName = summary.top_product?.name
            sessionManager.cachedTopProductWindowDays = summary.top_product_window_days
            // The flag is set only after every field above is written, so a failure partway
            // through never marks a half-filled cache as valid.
            sessionManager.hasCachedSummary = true
            Result.success(summary)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Passes periodDays through unchecked; any range rules are the server's.
     */
    suspend fun getStoreReport(periodDays: Int): Result<StoreReportResponse> {
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getStoreReport(storeId, periodDays))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Downloads the store's orders for [periodDays] into [directory] and returns the
     * written [File]. A partially written file is deleted on failure.
     */
    suspend fun exportStoreOrders(periodDays: Int, directory: File): Result<File> {
        // Checked before the try, so a missing store gives a failure and no file is ever created.
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        // Set through the callback passed to exportedOrdersFile, which lets both catch blocks
        // delete a file that was created before the write failed.
        var file: File? = null
        return try {
            val response = api.exportStoreOrders(storeId, periodDays)
            // A non-2xx response is turned into an HttpException, which ends up as a failed Result
            // below.
            if (!response.isSuccessful) throw HttpException(response)
            // A successful response with no body counts as a failure, not an empty file.
            val body = response.body() ?: throw IllegalStateException("Empty export")

            // The file write runs on the IO dispatcher so the blocking disk work stays off the
            // caller's dispatcher.
            val written = withContext(Dispatchers.IO) {
                exportedOrdersFile(directory, response, periodDays, { file = it }, body)
            }
            Result.success(written)
        } catch (e: CancellationException) {
            // Cancellation must propagate; the partial file is still removed.
            file?.delete()
            throw e
        } catch (e: Exception) {
            // If no file was created yet, file is still null and nothing is deleted.
            file?.delete()
            Result.failure(e)
        }
    }

    /**
     * Rebuilds the last summary saved by getStoreOrderSummary, with no network call.
     */
    fun getCachedStoreOrderSummary(): StoreOrderSummaryResponse? {
        // Returns null while the flag is unset, for example before any summary has been fetched.
        if (!sessionManager.hasCachedSummary) return null
        // A missing cached currency becomes an empty string, so the returned object is never
        // null-valued there.
        return StoreOrderSummaryResponse(
            today_orders_count = sessionManager.cachedTodayOrdersCount,
            week_sales = StoreOrderSummarySales(
                amount_minor = sessionManager.cachedWeekSalesAmountMinor,
                currency = sessionManager.cachedWeekSalesCurrency ?: "",
            ),
            top_product = sessionManager.cachedTopProductName?.let {
                // Only the product name is cached, so the ID and quantity here are fixed values
                // that hold no cached data.
                StoreOrderSummaryTopProduct(product_id = "", name = it, quantity = 0)
            },
            week_window_days = sessionManager.cachedWeekWindowDays,
            top_product_window_days = sessionManager.cachedTopProductWindowDays,
        )
    }

    /**
     * Maps an action string to one order endpoint and caches the resulting order.
     */
    suspend fun executeTransition(
        orderId: String,
        action: String,
        reasonCode: String? = null,
        reasonText: String? = null,
    ): Result<OrderResponse> {
        return try {
            // Example: "reject" calls rejectOrder with the reason code and text. Only "reject" and
            // "cancel" send reasons; for the other actions, reasonCode and reasonText are ignored.
            val response = when (action) {
                "accept" -> api.acceptOrder(orderId)
                "reject" -> api.rejectOrder(orderId, OrderActionRequest(reasonCode, reasonText))
                "cancel" -> api.cancelOrder(orderId, OrderActionRequest(reasonCode, reasonText))
                "ready" -> api.readyOrder(orderId)
                "preparing" -> api.preparingOrder(orderId)
                "out-for-delivery" -> api.outForDeliveryOrder(orderId)
                "delivered" -> api.deliveredOrder(orderId)
                else -> throw IllegalArgumentException("Unknown transition action: $action")
            }
            // Upsert the updated order into the local cache.
            orderDao.insertOrder(OrderEntity.fromOrderResponse(response))
            // Any other action string throws inside the try, so it returns a failed Result and
            // makes no network request.
            Result.success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── Push notifications ───────────────────────────────────────────────────

    /**
     * Writes a bare-bones entity for an incoming push order so it exists in
     * the local DB.
     *
     * Idempotent: if the order already exists locally we leave it untouched.
     * No network call is made here.
     */
    suspend fun saveIncomingPushOrder(orderId: String, displayNumber: String?) {
        // Checks the cache first, so a fuller copy already stored is never overwritten by this
        // bare entry.
        if (orderDao.getOrderById(orderId) != null) return
        // Instant.toString gives an ISO-8601 UTC timestamp, so createdAt is the time the push was
        // handled, not when the order was created.
        val now = Instant.now().toString()
        // Status and delivery type are fixed values here, whatever the push carried; the total
        // starts at zero.
        orderDao.insertOrder(
            OrderEntity(
                id              = orderId,
                displayNumber   = displayNumber.orEmpty(),
                status          = "pending_merchant",
                fulfilmentMethod = "delivery",
                totalMinor      = 0,
                note            = null,
                customerName    = null,
                deliveryLandmark = null,
                customerPhoneMasked = null,
                deliveryTownName = null,
                createdAt       = now,
                payloadJson     = "",
            ),
        )
    }

    // ─── Store ────────────────────────────────────────────────────────────────

    suspend fun getStoreDetails(): Result<StoreDetailsResponse> {
        // Fetches the store and refreshes several session fields from it.
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            val details = api.getStore(storeId)
            // Persist to session
            if (details.currency.isNotBlank())  sessionManager.storeCurrency = details.currency
            if (details.name.value.isNotBlank()) {
                sessionManager.storeName = details.name.value
            }
            // Status and open-now are always overwritten, unlike the guarded fields above.
            sessionManager.cachedStoreStatus = details.status
            sessionManager.cachedIsOpenNow = details.is_open_now
            // Caching the type ID here is what lets getStoreTypeId skip the network on later
            // calls.
            if (details.store_type.id.isNotBlank()) {
                sessionManager.storeTypeId = details.store_type.id
            }
            Result.success(details)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Uses the region stored in the session, not the store, to look up the timezone.
     */
    suspend fun getRegionTimezone(): Result<String> {
        val regionId = sessionManager.getRegionId()
            ?: return Result.failure(IllegalStateException("No region ID"))
        return try {
            Result.success(api.getRegion(regionId).timezone)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── Reviews ──────────────────────────────────────────────────────────────

    /**
     * One page of the store's reviews. [cursor] selects the page; null
     * requests it without a cursor.
     */
    suspend fun getStoreReviews(cursor: String? = null): Result<StoreReviewsListResponse> {
        // Fetches a single page; following cursor values is left to the caller.
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getStoreReviews(storeId, cursor = cursor))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Posts a reply from the store; the text is sent trimmed.
     */
    suspend fun createReviewReply(reviewId: String, text: String): Result<ReviewReplyResponse> =
        try {
            // Only surrounding whitespace is trimmed. An all-space reply is sent as an empty
            // string and any rejection is the server's.
            Result.success(api.createReviewReply(reviewId, CreateReviewReplyRequest(text.trim())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Updates the store's existing reply and returns the updated
     * [ReviewResponse].
     */
    suspend fun updateReviewReply(reviewId: String, text: String): Result<ReviewResponse> =
        try {
            // Uses the same request type as creating a reply, but returns the whole review rather
            // than the reply alone.
            Result.success(api.updateReviewReply(reviewId, CreateReviewReplyRequest(text.trim())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Reports a customer review. A blank [note] is sent as null.
     */
    suspend fun reportReview(
        reviewId: String,
        reason: String,
        note: String?,
    ): Result<ReviewReportResponse> = try {
        // Example: a note of "  x " is sent as "x", and "   " or null is sent as null.
        Result.success(
            api.reportReview(
                reviewId,
                CreateReviewReportRequest(
                    reason = reason,
                    note = note?.trim()?.takeIf { it.isNotEmpty() },
                ),
            ),
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Collects all pages of review reports; the last page's reasons and note limit win.
    suspend fun getReviewReports(): Result<ReviewReportsSnapshot> {
        // Pages through every report for the store and returns them as one snapshot.
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            val items = mutableListOf<ReviewReportResponse>()
            var reasons: List<String> = emptyList()
            // Stays 0 unless some page supplies a limit. A later page that supplies one replaces
            // an earlier value, and a page that omits it keeps the earlier one.
            var noteMaxLength = 0
            var cursor: String? = null
            do {
                // The first request has a null cursor; later requests pass the cursor from the
                // previous page.
                val response = api.getReviewReports(storeId, cursor)
                items.addAll(response.items)
                reasons = response.reasons
                response.note_max_length?.let { noteMaxLength = it }
                // The loop continues only when has_more is true and next_cursor is non-null.
                // Example: page one has has_more true and a cursor, so a second request is made;
                // page two has has_more false, so the loop stops even if it still names a cursor.
                cursor = response.page.next_cursor.takeIf { response.page.has_more }
            } while (cursor != null)
            // If any page fails, reports already collected are discarded and only the failure is
            // returned.
            Result.success(ReviewReportsSnapshot(items, reasons, noteMaxLength))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only sends the trimmed address. The session email is not changed until confirmEmailChange
     * succeeds.
     */
    suspend fun requestEmailChange(newEmail: String): Result<OtpRequestResponse> {
        return try {
            Result.success(api.requestEmailChange(MerchantEmailChangeRequest(newEmail.trim())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Confirms the email change with the code and the request ID from the earlier request step.
     */
    suspend fun confirmEmailChange(
        newEmail: String,
        code: String,
        requestId: String,
    ): Result<UserResponse> {
        return try {
            // The email and code are trimmed, and the request ID is sent exactly as given.
            val user =
                api.confirmEmailChange(
                    MerchantEmailChangeConfirmRequest(
                        newEmail.trim(),
                        code.trim(),
                        requestId,
                    ),
                )
            // The session email changes only when the server returns one; a null email leaves the
            // stored value as it was.
            user.email?.let { sessionManager.setUserEmail(it) }
            Result.success(user)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Not tied to a store ID; the endpoint takes no identifier from here.
     */
    suspend fun getOwnPhone(): Result<MerchantPhoneResponse> {
        return try {
            Result.success(api.getOwnPhone())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only surrounding whitespace is trimmed; the phone format is not checked on this side.
     */
    suspend fun saveOwnPhone(phone: String): Result<MerchantPhoneResponse> {
        return try {
            Result.success(api.saveOwnPhone(MerchantPhoneRequest(phone.trim())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Lists the staff of the session's store.
     */
    suspend fun getStaff(): Result<StaffListResponse> {
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getStaff(storeId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Wraps the merchant API calls for the store held in the session and returns every outcome as a
     * Result, so callers never see a thrown exception except on cancellation.
     */
    // --- Staff ---

    suspend fun addStaff(email: String, name: String): Result<StaffMemberResponse> {
        // Email and name are trimmed before sending; neither is checked here for being empty.
        val sid = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.addStaff(sid, AddStaffRequest(email.trim(), name.trim())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The store comes from the session and the staff member from staffId; both go into the path.
     */
    suspend fun renameStaff(staffId: String, name: String): Result<StaffMemberResponse> {
        val sid = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.renameStaff(sid, staffId, RenameStaffRequest(name.trim())))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the updated staff member instead of a bare success.
     */
    suspend fun stopStaff(staffId: String): Result<StaffMemberResponse> {
        val sid = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.stopStaff(sid, staffId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // --- Store Sections ---

    suspend fun getSections(): Result<StoreSectionListResponse> {
        // Returns the store's sections as the server sends them, in the server's order.
        val sid = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getSections(sid))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The Arabic name is always sent trimmed, even when blank. A blank or missing Hebrew name is
     * sent as null.
     */
    suspend fun createSection(nameAr: String, nameHe: String?): Result<StoreSectionResponse> {
        val sid = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(
                api.createSection(
                    sid,
                    CreateSectionRequest(
                        TranslatedNameInput(ar = nameAr.trim(), he = nameHe?.trim()?.takeIf { it.isNotBlank() }),
                    ),
                ),
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Takes no store ID, unlike createSection and reorderSections; the section ID alone identifies
     * the target.
     */
    suspend fun renameSection(
        sectionId: String,
        name: RenameSectionNameInput,
    ): Result<StoreSectionResponse> {
        return try {
            Result.success(api.renameSection(sectionId, RenameSectionRequest(name)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The list order is the new order; the ids are sent exactly as given.
     */
    suspend fun reorderSections(sectionIds: List<String>): Result<StoreSectionListResponse> {
        val sid = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.reorderSections(sid, ReorderSectionsRequest(sectionIds)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Suspending operations that wrap their outcome in a Result; coroutine cancellation
    // is rethrown rather than captured as a failure.
    suspend fun deleteSection(sectionId: String): Result<Unit> = try {
        // Whatever requireSuccess throws for the response is caught below and returned as a
        // failure.
        requireSuccess(api.deleteSection(sectionId))
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ----- Complaints -----

    suspend fun createComplaint(
        orderId: String,
        category: String,
        text: String,
    ): Result<ComplaintResponse> = try {
        // The category is sent unchanged; only the text is trimmed.
        Result.success(api.createComplaint(orderId, CreateComplaintRequest(category, text.trim())))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Not tied to the session's store, and a null cursor requests the list with no cursor.
     */
    suspend fun getComplaints(cursor: String? = null): Result<ComplaintsListResponse> = try {
        Result.success(api.getComplaints(cursor = cursor))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Fetches one complaint by its ID.
     */
    suspend fun getComplaint(complaintId: String): Result<ComplaintResponse> = try {
        Result.success(api.getComplaint(complaintId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Only the message text is trimmed before sending.
     */
    suspend fun addComplaintMessage(
        complaintId: String,
        text: String,
    ): Result<ComplaintMessageResponse> = try {
        Result.success(api.createComplaintMessage(complaintId, CreateComplaintMessageRequest(text.trim())))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Success carries no body; only requireSuccess's check matters.
     */
    suspend fun withdrawComplaint(complaintId: String): Result<Unit> = try {
        requireSuccess(api.withdrawComplaint(complaintId))
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Fetches the store's product list in a single request; no paging happens here.
     */
    suspend fun getStoreProducts(): Result<ProductListResponse> {
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getStoreProducts(storeId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Answers from the session when a type ID is stored; otherwise fetches the store.
     */
    suspend fun getStoreTypeId(): Result<String> {
        // The cached value returns at once with no request, even if the store's type has changed
        // on the server.
        sessionManager.storeTypeId?.let { return Result.success(it) }
        // mapCatching turns the error raised for a blank type ID into a failed Result. A
        // successful fetch with a non-blank ID also fills the cache through getStoreDetails.
        return getStoreDetails().mapCatching { store ->
            store.store_type.id.ifBlank { error("No store type") }
        }
    }

    /**
     * Takes the type ID as a parameter, so callers usually get it from getStoreTypeId first.
     */
    suspend fun getStoreTypeTemplate(storeTypeId: String): Result<TypeTemplateResponse> = try {
        Result.success(api.getStoreTypeTemplate(storeTypeId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) { Result.failure(e) }

    // Puts the region's own categories first when they can be loaded; otherwise returns
    // every category of the store type, flattened across sectors.
    suspend fun getProductCategories(storeTypeId: String): Result<List<CategoryItem>> {
        // Without a region neither list can be fetched, so this fails before any request.
        val regionId = sessionManager.getRegionId() ?: return Result.failure(IllegalStateException("No region ID"))
        val global = try {
            // A failure here ends the method, because this list is needed.
            api.getCategories(regionId, storeTypeId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(e)
        }
        val mine = try {
            // Failures here are tolerated and become null, so the region's own list is optional.
            api.getRegionCategories(regionId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // With the region list, CategoryChoices.ownFirst combines the two; without it, each
        // sector's categories are joined into one flat list in the order the server sent them.
        val items = mine?.let { CategoryChoices.ownFirst(global, it) }
            ?: global.items.flatMap { it.categories }
        return Result.success(items)
    }

    /**
     * A null lang is passed through to the API as null.
     */
    suspend fun getProduct(productId: String, lang: String? = null): Result<ProductListItem> = try {
        Result.success(api.getProduct(productId, lang))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) { Result.failure(e) }

    /**
     * Creating a product needs the session's store; the later product calls need only the product
     * ID.
     */
    suspend fun createProduct(body: CreateProductRequest): Result<ProductListItem> {
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.createProduct(storeId, body))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Only the fields present in the patch body are sent.
     */
    suspend fun patchProduct(productId: String, body: PatchProductRequest): Result<ProductListItem> = try {
        Result.success(api.patchProduct(productId, body))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) { Result.failure(e) }

    /** The product form's first save. */
    suspend fun createProduct(request: ProductRequest): Result<ProductListItem> =
        createProduct(request.toCreateRequest())

    /** The product form's later saves, sent as a patch of the product. */
    suspend fun updateProduct(productId: String, request: ProductRequest): Result<ProductListItem> =
        patchProduct(productId, request.toPatchRequest())

    // Each call rethrows cancellation and wraps any other exception in a failed Result.
    suspend fun publishProduct(productId: String): Result<ProductListItem> = try {
        // Returns the product as the server reports it after publishing.
        Result.success(api.publishProduct(productId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Returns the product as the server reports it after hiding.
     */
    suspend fun hideProduct(productId: String): Result<ProductListItem> = try {
        Result.success(api.hideProduct(productId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * The result holds no value; requireSuccess alone decides success.
     */
    suspend fun deleteProduct(productId: String): Result<Unit> = try {
        requireSuccess(api.deleteProduct(productId))
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Uploads raw image bytes as a product image.
     */
    suspend fun uploadProductImage(
        productId: String,
        bytes: ByteArray,
        isPrimary: Boolean,
    ): Result<ImageUploadResponse> = try {
        // The bytes are always labelled JPEG, whatever their real format.
        val filePart = bytes.toRequestBody(MIME_JPEG.toMediaType())
        // The form field is always "file" and the filename is always "photo.jpg".
        val multipart = MultipartBody.Part.createFormData(
            name = "file",
            filename = "photo.jpg",
            body = filePart,
        )
        // Each metadata value is sent as its own text/plain part. isPrimary becomes the string
        // "true" or "false".
        Result.success(
            api.uploadImage(
                ownerType = "product".toRequestBody("text/plain".toMediaType()),
                ownerId = productId.toRequestBody("text/plain".toMediaType()),
                isPrimary = isPrimary.toString().toRequestBody("text/plain".toMediaType()),
                file = multipart,
            )
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Deletes by image ID alone, whether it is a product or store image.
     */
    suspend fun deleteImage(imageId: String): Result<Unit> = try {
        requireSuccess(api.deleteImage(imageId))
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * The list order gives the new image order; the updated image list comes back.
     */
    suspend fun reorderProductImages(
        productId: String,
        imageIds: List<String>,
    ): Result<ProductImagesListResponse> = try {
        Result.success(api.reorderProductImages(productId, ReorderProductImagesRequest(imageIds)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Returns the product's full image list after the change.
     */
    suspend fun setPrimaryImage(imageId: String): Result<ProductImagesListResponse> = try {
        Result.success(api.setPrimaryImage(imageId))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Sets availability for the whole product.
     */
    suspend fun setProductAvailability(productId: String, isAvailable: Boolean): Result<ProductListItem> = try {
        Result.success(api.setProductAvailability(productId, SetProductAvailabilityRequest(isAvailable)))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * Sets availability for one variant but returns its parent product.
     */
    suspend fun setVariantAvailability(variantId: String, isAvailable: Boolean): Result<ProductListItem> = try {
        Result.success(api.setVariantAvailability(variantId, SetVariantAvailabilityRequest(isAvailable)))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // A null amount is sent as JSON null.
    suspend fun setVariantPrice(variantId: String, amountMinor: Int?): Result<ProductListItem> = try {
        // Example: 1500 is sent as the number 1500, and null as an explicit JSON null rather than
        // a missing field.
        val jsonPrice: JsonElement = amountMinor?.let { JsonPrimitive(it) } ?: JsonNull
        Result.success(api.setVariantPrice(variantId, SetVariantPriceRequest(jsonPrice)))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * The given periods are sent in one PUT to the store's opening-hours endpoint.
     */
    suspend fun putOpeningHours(periods: List<StoreOpeningPeriod>): Result<OpeningHoursResponse> {
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.putOpeningHours(storeId, PutOpeningHoursRequest(periods)))
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * By default this is a fully closed exception with no opening or closing times.
     */
    suspend fun createScheduleException(
        startsAt: String,
        endsAt: String,
        fullyClosed: Boolean = true,
        opensAt: String? = null,
        closesAt: String? = null,
        reasonArabic: String? = null,
    ): Result<ScheduleException> {
        // Needs the session's store; without it, no request is made.
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            // A blank reason is left out of the request.
            Result.success(api.createScheduleException(
                storeId,
                CreateScheduleExceptionRequest(
                    startsAt,
                    endsAt,
                    fullyClosed,
                    opensAt,
                    closesAt,
                    reasonArabic?.takeIf { it.isNotBlank() }?.let { TranslatedNameInput(it) },
                ),
            ))
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Both the store ID and the exception ID go into the request.
     */
    suspend fun deleteScheduleException(exceptionId: String): Result<Unit> {
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            requireSuccess(api.deleteScheduleException(storeId, exceptionId))
            Result.success(Unit)
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    // Each store call runs against the stored store ID and returns its outcome as a Result;
    // cancellation is rethrown instead of being wrapped.
    // ─── Store ────────────────────────────────────────────────────────

    suspend fun pauseStore(pauseReason: String, expectedReturnAt: String?): Result<StoreResponse> {
        // PauseStoreRequest takes the return time first and the reason second, the reverse of this
        // method's parameters.
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.pauseStore(storeId, PauseStoreRequest(expectedReturnAt, pauseReason)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends an empty ResumeStoreRequest; the method takes no options.
     */
    suspend fun resumeStore(): Result<StoreResponse> {
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.resumeStore(storeId, ResumeStoreRequest()))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Reads the status live from the server and does not update the cached status that
     * getStoreDetails writes.
     */
    suspend fun getOpeningStatus(): Result<OpeningStatusResponse> {
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getOpeningStatus(storeId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the write response, not the full store details.
     */
    suspend fun patchStore(body: PatchStoreRequest): Result<StoreWriteResponse> {
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.patchStore(storeId, body))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike getStoreDetails, this fetch in a chosen language writes nothing to the session.
     */
    suspend fun getStoreInLanguage(lang: String): Result<StoreDetailsResponse> {
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getStore(storeId, lang))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── Service towns ────────────────────────────────────────────────

    suspend fun getServiceTowns(): Result<ServiceTownListResponse> {
        // Lists the towns the session's store serves.
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getServiceTowns(storeId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The given towns are sent in one PUT to the store's service-towns endpoint.
     */
    suspend fun putServiceTowns(towns: List<ServiceTownInput>): Result<ServiceTownListResponse> {
        val storeId = sessionManager.storeId
            ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.putServiceTowns(storeId, PutServiceTownsRequest(towns)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * activeOnly is passed through to the server, which does the filtering.
     */
    suspend fun getDiscounts(activeOnly: Boolean = false): Result<DiscountListResponse> {
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            Result.success(api.getDiscounts(storeId, activeOnly))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Uploads a store image, with purpose as an extra text part.
     */
    suspend fun uploadStoreImage(purpose: String, bytes: ByteArray): Result<ImageUploadResponse> {
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try {
            // Uses the same fixed "file" field name, "photo.jpg" filename and JPEG type as product
            // uploads.
            val part = MultipartBody.Part.createFormData(
                "file", "photo.jpg", bytes.toRequestBody(MIME_JPEG.toMediaType())
            )
            // The primary flag is always sent as "true" for store images.
            Result.success(api.uploadImage(
                "store".toRequestBody("text/plain".toMediaType()),
                storeId.toRequestBody("text/plain".toMediaType()),
                "true".toRequestBody("text/plain".toMediaType()),
                part, purpose.toRequestBody("text/plain".toMediaType())
            ))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Lists the account's sessions; no store or region ID is needed.
     */
    suspend fun getSessions(): Result<SessionListResponse> {
        return try {
            Result.success(api.getSessions())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Whatever requireSuccess throws for the response is returned as a failure.
     */
    suspend fun deleteSession(sessionId: String): Result<Unit> {
        return try {
            requireSuccess(api.deleteSession(sessionId))
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns an AppUpdateStatus rather than a Result, and does not catch exceptions here;
     * AppUpdateCheck gets the manifest through the lambda.
     */
    suspend fun checkForAppUpdate(): AppUpdateStatus {
        return AppUpdateCheck.check(21) { api.getMerchantAppManifest() }
    }

    /**
     * Collects every town in the session's region across all pages.
     */
    suspend fun getAllTowns(): Result<List<TownResponse>> {
        val regionId = sessionManager.getRegionId() ?: return Result.failure(IllegalStateException("No region ID"))
        return try {
            // Fetch towns page by page (1000 per page) until the server reports no more pages
            val towns = readAllPages { cursor ->
                val page = api.getTowns(regionId, 1000, cursor)
                // A page whose has_more is false gets a null next cursor, even if the server sent
                // one.
                CursorPage(
                    items = page.items,
                    nextCursor = if (page.page.has_more) page.page.next_cursor else null,
                )
            }
            // All pages are combined in one list; a failure on any page fails the whole call.
            Result.success(towns)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Suspending calls that create, patch and end discounts, and that list, create and patch
    // coupons. Each call wraps its remote request and returns the outcome as a Result.
    // Discounts
    suspend fun createDiscount(body: CreateDiscountRequest): Result<DiscountResponse> {
        // The discount is created under the session's store.
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try { Result.success(api.createDiscount(storeId, body)) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Takes only the discount ID, with no store check.
     */
    suspend fun patchDiscount(discountId: String, body: PatchDiscountRequest): Result<DiscountResponse> {
        return try { Result.success(api.patchDiscount(discountId, body)) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * The optional reason is sent in the request body.
     */
    suspend fun endDiscount(discountId: String, reason: String? = null): Result<Unit> {
        return try {
            // The response is not checked or used; success means only that the call did not throw.
            api.deleteDiscount(discountId, DiscountActionRequest(reason))
            Result.success(Unit)
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    // Coupons
    suspend fun getCoupons(activeOnly: Boolean = false): Result<CouponListResponse> {
        // activeOnly is passed through to the server, which does the filtering.
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try { Result.success(api.getCoupons(storeId, activeOnly)) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * The coupon is created under the session's store.
     */
    suspend fun createCoupon(body: CreateCouponRequest): Result<CouponResponse> {
        val storeId = sessionManager.storeId ?: return Result.failure(IllegalStateException("No store ID"))
        return try { Result.success(api.createCoupon(storeId, body)) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Takes only the coupon ID, with no store check.
     */
    suspend fun patchCoupon(couponId: String, body: PatchCouponRequest): Result<CouponResponse> {
        return try { Result.success(api.patchCoupon(couponId, body)) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }
    }

  /**
   * Holds the constants shared by the sign-in and upload code.
   */
  companion object {
    /** Purpose passed to the email-code sign-in. */
    private const val MERCHANT_SIGNIN_PURPOSE: String = "merchant_signin"
    /**
     * Used for the file part of both product and store image uploads.
     */
    private const val MIME_JPEG = "image/jpeg"
    }
  }
