package com.dorlaren.core.auth

import android.content.SharedPreferences
import com.dorlaren.core.session.SessionStore
import kotlin.coroutines.cancellation.CancellationException

/**
 * Email-code sign-in: request a code, exchange it for a session through the app's own route, and
 * save that session in [session]. [purpose] and [clientId] go with the code request.
 */
class EmailCodeSignIn(
    private val api: AuthApi,
    private val session: SessionStore,
    private val purpose: String,
    private val clientId: String,
) {
    suspend fun requestCode(email: String, preferredLanguage: String): Result<OtpRequestResponse> = try {
        Result.success(api.requestOtp(OtpRequest(email, purpose, preferredLanguage, clientId)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Runs [exchange], then [prepareForNewSession], saves the session with [persistSession] adding
     * the app's keys to the same edit, then [afterSessionSaved]. Any failure becomes a failed Result.
     */
    suspend fun <R : SignInResult> verifyCode(
        email: String,
        code: String,
        exchange: suspend (email: String, code: String) -> R,
        prepareForNewSession: suspend () -> Unit,
        persistSession: SharedPreferences.Editor.(R) -> Unit,
        afterSessionSaved: suspend (R) -> Unit,
    ): Result<R> = try {
        val result = exchange(email, code)
        prepareForNewSession()
        session.saveSession(
            token = result.sessionToken,
            sessionId = result.session.id,
            userId = result.user.id,
            email = result.user.email ?: email,
            regionId = result.user.region_id,
            preferredLanguage = result.user.preferred_language,
        ) { persistSession(result) }
        afterSessionSaved(result)
        Result.success(result)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** [revokeAtServer] runs while the token is still stored; then the local data and session go. */
    suspend fun signOut(revokeAtServer: suspend () -> Unit, clearLocalCache: suspend () -> Unit) {
        revokeAtServer()
        clearLocalCache()
        session.clearSession()
    }
}
