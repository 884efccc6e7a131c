package com.dorlaren.merchant.data.repository

import com.dorlaren.core.auth.EmailCodeSignIn
import com.dorlaren.core.auth.OtpRequestResponse
import com.dorlaren.merchant.data.local.OrderDao
import com.dorlaren.merchant.data.local.SessionManager
import com.dorlaren.merchant.data.model.MerchantSigninRequest
import com.dorlaren.merchant.data.model.MerchantSigninResponse
import com.dorlaren.merchant.data.remote.DorlarenMerchantApi
import kotlin.coroutines.cancellation.CancellationException

/**
 * Order data is cleared on both sign-in and sign-out.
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
     * Uses "ar" when no language is passed.
     */
    suspend fun requestOtp(email: String, preferredLanguage: String = "ar"): Result<OtpRequestResponse> =
        emailCodeSignIn.requestCode(email = email, preferredLanguage = preferredLanguage)

    /**
     * Cached orders are cleared through prepareForNewSession; requestId, deviceLabel and
     * termsAccepted go only into the sign-in request.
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
            sessionManager.putStore(this, response.store_ref, "")
        },
        afterSessionSaved = { response ->
            // Refresh permissions and register any FCM token already cached on
            // this device.
            sessionManager.setPermissions(response.permissions.toSet())
            sessionManager.getFcmDeviceToken()?.takeIf { it.isNotBlank() }?.let { token ->
                registerDevice(token)
            }
        },
    )

    /**
     * Fetches the current session permissions and persists them.
     */
    suspend fun refreshSessionPermissions(): Result<Set<String>> = try {
        // Duplicate permissions collapse into one set entry.
        val perms = api.getSession().permissions.toSet()
        // A failure while storing is caught below, so the caller gets a failure Result rather than
        // success.
        sessionManager.setPermissions(perms)
        Result.success(perms)
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the generic catch, so a cancelled coroutine stops
        // instead of becoming a failed Result.
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Best-effort device unregistration; failures other than cancellation are ignored.
     */
    suspend fun signOut() = emailCodeSignIn.signOut(
        revokeAtServer = {
            val rid = sessionManager.getRegisteredDeviceId()
            if (!rid.isNullOrBlank()) {
                // Reached only when a non-blank registered device id is stored; otherwise no
                // server call is made.
                try {
                    api.unregisterDevice(rid)
                } catch (e: CancellationException) {
                    // Rethrown so cancellation still ends sign-out; every other unregister error
                    // is swallowed.
                    throw e
                } catch (_: Exception) {
                    // Ignored; the local cache is still cleared.
                }
            }
        },
        clearLocalCache = { orderDao.clearAll() },
    )

  companion object {
    /** Purpose passed to the email-code sign-in. */
    private const val MERCHANT_SIGNIN_PURPOSE: String = "merchant_signin"
    }
  }
