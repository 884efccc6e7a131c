/*
 * Checks, under Robolectric, that EmailCodeSignIn saves a verified session and the app's own keys
 * through a SessionStore, and that sign-out revokes first, then clears only the session and the
 * keys the app names. AppSession subclasses SessionStore: it reads raw preference keys so tests
 * can see what was written, removes only "store" in removeAppSessionKeys and counts
 * onSessionCleared calls. Every sign-in goes through verify, which hands verifyCode an exchange
 * lambda. Both AuthApi methods throw, so the sign-in result comes only from that lambda.
 */
package com.dorlaren.core.session

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.test.core.app.ApplicationProvider
import com.dorlaren.core.auth.AuthApi
import com.dorlaren.core.auth.EmailCodeSignIn
import com.dorlaren.core.auth.OtpRequest
import com.dorlaren.core.auth.SessionResponse
import com.dorlaren.core.auth.SignInResult
import com.dorlaren.core.auth.UserResponse
import com.dorlaren.core.theme.ThemePreference
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionStoreTest {
    private class AppSession(context: Context) : SessionStore(context, "secure", "fallback") {
        /**
         * Counts onSessionCleared calls; one sign-out is expected to raise it to exactly 1.
         */
        var cleared = 0
        val store: String? get() = prefs.getString("store", null)
        val deviceToken: String? get() = prefs.getString("fcm", null)
        /**
         * Writes a key that removeAppSessionKeys does not name, to show that sign-out keeps such
         * keys.
         */
        fun putDeviceToken(token: String) = prefs.edit().putString("fcm", token).apply()
        /**
         * Only "store" is removed here, which is why "fcm" is still there after sign-out.
         */
        override fun removeAppSessionKeys(editor: SharedPreferences.Editor) {
            editor.remove("store")
        }
        override fun onSessionCleared() {
            cleared++
        }
    }

    private data class SignIn(
        override val sessionToken: String,
        override val session: SessionResponse = SessionResponse("s1"),
        override val user: UserResponse = UserResponse("u1", null, "r1", "he"),
    ) : SignInResult

    /**
     * Either call fails the test with "unused", so reaching the network through AuthApi would show
     * up at once.
     */
    private val api = object : AuthApi {
        override suspend fun requestOtp(body: OtpRequest) = error("unused")
        override suspend fun getSession() = error("unused")
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val session = AppSession(context)
    private val signIn = EmailCodeSignIn(api, session, "signin", "0")

    private fun verify(exchange: suspend (String, String) -> SignIn) = runBlocking {
        signIn.verifyCode("a@b.c", "123456", exchange, {}, { putString("store", "st1") }, {})
    }

    @Test
    fun signInSavesSessionAndAppKeysInOneStore() {
        // Starts signed out, so the true values after verify come from the sign-in itself.
        assertFalse(session.signedIn.value)
        assertTrue(verify { _, _ -> SignIn("tok") }.isSuccess)
        assertTrue(session.isLoggedIn())
        assertTrue(session.signedIn.value)
        // The user's email falls back to the one the code was sent to.
        assertEquals("a@b.c", session.getUserEmail())
        assertEquals("r1", session.getRegionId())
        assertEquals("he", session.getPreferredLanguage())
        assertEquals("st1", session.store)
        // A new instance on the same file sees the stored session.
        assertTrue(AppSession(context).signedIn.value)
    }

    @Test
    fun failedExchangeSavesNothing() {
        // The exchange throws IOException, so verifyCode returns a failed Result and neither the
        // session nor "st1" is written.
        assertTrue(verify { _, _ -> throw IOException("offline") }.isFailure)
        assertFalse(session.isLoggedIn())
        assertNull(session.store)
    }

    @Test
    fun signOutRevokesWhileSignedInThenClearsSessionAndAppKeysOnly() = runBlocking {
        // Signs in with token tok so that sign-out has a token to revoke.
        verify { _, _ -> SignIn("tok") }
        session.putDeviceToken("fcm1")
        session.setThemePreference(ThemePreference.Dark)
        val steps = mutableListOf<String>()
        // revokeAtServer records the token it can still read, so the expected list shows it runs
        // before the cache clear and before the token is removed.
        signIn.signOut(
            revokeAtServer = { steps += "revoke:${session.sessionToken}" },
            clearLocalCache = { steps += "cache" },
        )
        assertEquals(listOf("revoke:tok", "cache"), steps)
        // Sign-out also clears the email, region and language that sign-in stored.
        assertFalse(session.isLoggedIn())
        assertFalse(session.signedIn.value)
        assertNull(session.getUserEmail())
        assertNull(session.getRegionId())
        assertNull(session.getPreferredLanguage())
        assertNull(session.store)
        assertEquals(1, session.cleared)
        // Keys the app leaves out of removeAppSessionKeys, and the theme, survive.
        assertEquals("fcm1", session.deviceToken)
        // A new instance reads the theme, so it was kept in storage and not only in memory.
        assertEquals(ThemePreference.Dark, AppSession(context).themePreference.value)
    }
}
